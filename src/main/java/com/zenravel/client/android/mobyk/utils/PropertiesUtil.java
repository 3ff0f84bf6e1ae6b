/*
 * Reads configuration values, each named by a PropertiesEnum constant, from the app's string
 * resources. getProperties maps each constant to one resource id. The typed getters wrap that text
 * by parsing it as an int, comparing it with "true", or matching it against ConnectorModeEnum.
 * getPushMode instead reads from build config through BuildConfigUtil and never throws. Any
 * constant without a case in getProperties yields null from every lookup here.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ConnectorModeEnum;
import com.zenravel.client.android.mobyk.enums.PropertiesEnum;
import com.zenravel.client.android.mobyk.enums.PushMode;
import com.zenravel.mobyk.R;

public class PropertiesUtil {

    public static boolean useGeoLocalisation(Context context) {
        return getBoolProperties(context, PropertiesEnum.USE_GEOLOCATION);
    }

    public static boolean isSettingsScreenEnabled(Context context) {
        return getBoolProperties(context, PropertiesEnum.SETTINGS_SCREEN_ENABLED);
    }

    public static boolean isLocalPackageEnabled(Context context) {
        return getBoolProperties(context, PropertiesEnum.LOCAL_PACKAGE);
    }

    public static String getPushSenderId(Context context) {
        return getProperties(context, PropertiesEnum.PUSH_SENDER_ID);
    }

    public static boolean isTrackingEnabled(Context context) {
        return getBoolProperties(context, PropertiesEnum.TRACKING);
    }

    public static boolean isOldScreenFormat(Context context) {
        return getBoolProperties(context, PropertiesEnum.OLD_SCREEN_FORMAT);
    }

    public static boolean isReferentialLoaded(Context context) {
        return getBoolProperties(context, PropertiesEnum.REFERENTIEL_LOADED);
    }

    public static boolean isProxyImageUsed(Context context) {
        return getBoolProperties(context, PropertiesEnum.PROXY_IMAGE_USED);
    }

	public static int getMediaCacheMax(Context context) {
		return getIntProperties(context, PropertiesEnum.CACHE_MEDIA_MAX);
    }

    public static int getProtocoleVersionCode(Context context) {
        return getIntProperties(context, PropertiesEnum.PROTOCOLE_VERSION_CODE);
    }

    public static int getSidebarWidth(Context context) {
        return getIntProperties(context, PropertiesEnum.SIDEBAR_WIDTH);
    }

    /**
     * Despite the get prefix this is a flag: it is true only when the sidebar_pushmode string is
     * exactly "true".
     */
    public static boolean getSidebarPushMode(Context context) {
        return getBoolProperties(context, PropertiesEnum.SIDEBAR_PUSHMODE);
    }

    public static int getIntProperties(Context context, PropertiesEnum properties) {
        // Parses with Integer.valueOf and unboxes the result. A non-numeric or null value, such as
        // one from a constant with no case below, throws NumberFormatException.
        return Integer.valueOf(getProperties(context, properties));
	}

	public static boolean getBoolProperties(Context context, PropertiesEnum properties) {
		// The comparison is exact and case-sensitive, so "True", " true" or a null value all give
		// false.
		return "true".equals(getProperties(context, properties));
	}

	public static PushMode getPushMode(Context context) {
		PushMode result;
		try {
			// The value is looked up by the enum constant's name. A missing entry, a null value,
			// or a name that isn't a PushMode constant all land in the catch and give PROD.
			result = PushMode.valueOf(BuildConfigUtil.getBuildConfigValue(context, PropertiesEnum.PUSH_MODE.name()).toString());
		} catch (Exception e) {
            Log.d("PUSH", "Push mode set by default to PROD, it can be modified in gradle.properties value PUSH_MODE");
			result = PushMode.PROD;
		}
		return result;
	}

    public static boolean isDeepLinkingEnabled(Context context) {
        return getBoolProperties(context, PropertiesEnum.PLUGIN_DEEP_LINKING);
    }

	public static ConnectorModeEnum getConnectorMode(Context context) {
		// The text is uppercased before matching, so the resource may use any case. A value naming
		// no ConnectorModeEnum constant throws IllegalArgumentException, and a null value throws
		// NullPointerException.
		return ConnectorModeEnum.valueOf(getProperties(context, PropertiesEnum.CONNECTOR_MODE).toUpperCase());
	}

	public static int getMaxMobyts(Context context) {
		// Like the other int getters, a non-numeric mobyts_max string throws
		// NumberFormatException.
		return getIntProperties(context, PropertiesEnum.MOBYT_MAX);
	}

	public static String getProperties(Context context, PropertiesEnum properties) {
		String result;
		// Each case reads one string resource, so a value can vary with the resource qualifiers
		// the app defines.
		switch (properties) {
			case API_BUILDER:
				result = context.getString(R.string.api_builder);
				break;
			case API_BETA:
				result = context.getString(R.string.api_beta);
				break;
			case API_DEV:
				result = context.getString(R.string.api_dev);
				break;
			case API_SOLR:
				result = context.getString(R.string.api);
				break;
			case API_US:
				result = context.getString(R.string.api_us);
				break;
			case BACKGROUND_COLOR:
				result = context.getString(R.string.background_color);
				break;
			case CACHE_IMAGE_ENABLED:
				result = context.getString(R.string.cache_image_enabled);
				break;
			case CACHE_MEDIA_MAX:
				result = context.getString(R.string.media_max_cache);
				break;
			case CONNECTOR_MODE:
				result = context.getString(R.string.connector_mode);
				break;
			case DISPLAY_ALERT_NOTIFICATION_IN_APP:
				result = context.getString(R.string.display_alert_notification_inside_application);
				break;
			case EXECUTE_NOTIFICATION_ACTION_IN_APP:
				result = context.getString(R.string.execute_notification_action_inside_application);
				break;
			case LOCAL_PACKAGE:
				result = context.getString(R.string.use_local_package);
				break;
			case MEDIA_BETA:
				result = context.getString(R.string.media_beta);
				break;
			case MEDIA_DEV:
				result = context.getString(R.string.media_dev);
				break;
			case MEDIA_US:
				result = context.getString(R.string.media_us);
				break;
			case MEDIA_URL:
				result = context.getString(R.string.media);
				break;
			case MEDIA_LOADER_MODE:
				result = context.getString(R.string.image_loader);
				break;
			case MOBYT_MAX:
				result = context.getString(R.string.mobyts_max);
				break;
			case OLD_SCREEN_FORMAT:
				result = context.getString(R.string.old_screen_format);
				break;
			case PROTOCOLE_VERSION_CODE:
				result = context.getString(R.string.protocole_version_code);
				break;
			case PROXY_IMAGE_HOST:
				result = context.getString(R.string.connector_proxy_server);
				break;
			case PROXY_IMAGE_USED:
				result = context.getString(R.string.connector_proxy_image);
				break;
			case PUSH_SENDER_ID:
				result = context.getString(R.string.sender_id);
				break;
			case REFERENTIEL_LOADED:
				result = context.getString(R.string.referentiel_loaded);
				break;
			case SETTINGS_SCREEN_ENABLED:
				result = context.getString(R.string.screen_settings);
				break;
            case SIDEBAR_WIDTH:
                result = context.getString(R.string.sidebar_width);
                break;
            case SIDEBAR_PUSHMODE:
                result = context.getString(R.string.sidebar_pushmode);
                break;
			case TRACKING:
				result = context.getString(R.string.tracking_enabled);
				break;
			case USE_GEOLOCATION:
				result = context.getString(R.string.geolocation);
				break;
			case TWITTER_CONSUMER_KEY:
				result = context.getString(R.string.twitter_key);
				break;
			case TWITTER_CONSUMER_SECRET:
				result = context.getString(R.string.twitter_secret);
				break;
			case GOOGLE_API:
				result = context.getString(R.string.google_api);
				break;
            case PLUGIN_DEEP_LINKING:
                result = context.getString(R.string.deep_linking);
                break;
			default:
				// Constants with no case land here, for example PUSH_MODE, which getPushMode reads
				// from build config instead.
				Log.w("PropertiesUtil", "String not found for enum: "+properties);
				result = null;
		}
		return result;
	}

}
