package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MixpanelTracker implements SecureElementHandler {

	private static String encodedStringOne = "";

	private static String encodedStringNine = "";

	private static String encodedStringFive = "";

	private static String encodedStringSeven = "";

    private static String encodedStringThree = "";

    private static String encodedStringEight = "";

    private static String encodedStringFour = "";

    private static String encodedStringSix = "";

    private static String encodedStringTwo = "";

    public static String encodedStringTen = "";

	static {
        encodedStringOne = StringDecoder.decode(encodedStringOne, ']', '\u0083', '\u0003');
        encodedStringTwo = StringDecoder.decodeByKeyInterned(encodedStringTwo, '\u00aa', '\u0001');
        encodedStringThree = StringDecoder.decode(encodedStringThree, '\u0097', '/', '\0');
        encodedStringFour = StringDecoder.decodeByKeyInterned(encodedStringFour, '\u0088', '\u0003');
        encodedStringFive = StringDecoder.decodeByKeyInterned(encodedStringFive, '\u007f', '\u0005');
        encodedStringSix = StringDecoder.decodeByKeyInterned(encodedStringSix, '\u00a2', '\u0001');
        encodedStringSeven = StringDecoder.decode(encodedStringSeven, '\u00a1', '\u0005', '\u0001');
        encodedStringEight = StringDecoder.decodeByKeyInterned(encodedStringEight, '$', '\u0004');
        encodedStringNine = StringDecoder.decodeByKeyInterned(encodedStringNine, '\n', '\u0005');
        encodedStringTen = StringDecoder.decodeByKeyInterned(encodedStringTen, '\u00df', '\u0003');
    }

    private static final Logger logger = LoggerFactory.getLogger(MixpanelTracker.class);

	private final MixpanelAPI mixpanel;

	private final DeviceInfo deviceInfo;

	private final StartupStateTracker throttle;

	private final ScanController settings;

	private final String projectToken;

	private final EventThrottleProvider eventFilter;

	public MixpanelTracker(Context context, DeviceInfo deviceInfo, ScanController settings, String projectToken) {
		super();
		this.deviceInfo = deviceInfo;
		this.projectToken = projectToken;
		this.settings = settings;

		eventFilter = new EventThrottleProvider(context, projectToken);
		mixpanel = initMixpanel(context);

		onReset();

        String deviceKey = buildDeviceKey(deviceInfo);
        SharedPreferences preferences = PreferencesProvider.getPreferences(context);
        throttle = new StartupStateTracker(deviceKey, preferences);
	}

	private String buildDeviceKey(DeviceInfo deviceInfo) {
	    return deviceInfo.getManufacturer() + deviceInfo.getModel() +
            deviceInfo.getOsRelease() + deviceInfo.getSerialNumber();
    }

	@Override
	public void onPhaseChange(AnalyticsEvent.EventType event) {
		mixpanel.timeEvent(event.getLabel());
	}

	@Override
	public void onMessage(String serial) {
		HashMap<String, Object> put = new HashMap<>();

		putUserIdentity(serial, put);

		mixpanel.registerSuperPropertiesMap(put);
	}

	private MixpanelAPI initMixpanel(Context context) {
		MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(context, StringDecoder.decode("", '\u0082', 'z', '\u0003'));

		String identity = getOrCreateUserId(context);
		mixpanelAPI.getPeople().identify(identity);
		mixpanelAPI.identify(identity);
		return mixpanelAPI;
	}

	private void putUserIdentity(String serial, Map<String, Object> put) {

		if (serial != null) {
			mixpanel.getPeople().set(StringDecoder.decode("", 'v', '\u001f', '\u0002'), serial);
			put.put(StringDecoder.decodeByKeyInterned("", '\u008e', '\u0001'), serial);
		}

		mixpanel.getPeople().set(StringDecoder.decodeByKeyInterned("", 'Y', '\u0003'), "");
		put.put(StringDecoder.decodeByKeyInterned("", '\u00f6', '\0'), "");
	}

	private String getOrCreateUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decodeByKeyInterned("", '\u0095', '\u0001'), Context.MODE_PRIVATE);
		String user = preferences.getString(StringDecoder.decode("", '9', 'n', '\u0002'), null);

		if( user == null ) {
            user = UUID.randomUUID().toString();
            preferences.edit().putString(StringDecoder.decodeByKeyInterned("", '_', '\u0004'), user).commit();
        }

		return user;
	}

	@Override
	public void onReset() {
		Map<String, Object> superProperties = new HashMap<>();
		superProperties.put(StringDecoder.decodeByKeyInterned("", 'd', '\u0001'), projectToken);

		String serialNumber = deviceInfo.getSerialNumber();
		superProperties.put(StringDecoder.decode("", '=', 'H', '\u0001'), serialNumber);

        String deviceKey = buildDeviceKey(deviceInfo);
        superProperties.put(StringDecoder.decodeByKeyInterned("", '\u00c4', '\u0002'), deviceKey);

		superProperties.put(StringDecoder.decodeByKeyInterned("", '\u00fb', '\u0003'), deviceInfo.getVersionName());
		mixpanel.registerSuperPropertiesMap(superProperties);
	}

	@Override
	public void onStateChange(AnalyticsEvent event) {
		if( eventFilter.isEventAllowed(event) ) {

			Map<String, ? extends Number> numeric = event.getNumericProperties();
			if( !numeric.isEmpty() )
				mixpanel.getPeople().increment(numeric);

			Map<String, Object> properties = event.getProperties();
			properties.put(StringDecoder.decodeByKeyInterned("", '\u00d0', '\u0002'), TimeUnit.MILLISECONDS.toHours(deviceInfo.getInstallTimeMillis()));
			properties.put(StringDecoder.decode("", '\\', '\u00e4', '\0'), settings.isActive());

			logger.debug(StringDecoder.decode("", 'G', '\u00b4', '\0'), event.getType());
			mixpanel.trackMap(event.getType().getLabel(), properties);
		}
	}

	@Override
	public void onProgress(String serial, int count) {
	    HashMap<String, Object> put = new HashMap<>();
	    putUserIdentity(serial, put);
		mixpanel.getPeople().set(StringDecoder.decodeByKeyInterned("", 'W', '\0'), count);
		mixpanel.registerSuperPropertiesMap(put);

		if( throttle.updateState(count) ) {
			onStateChange(new KeyCountEvent(count));
		}
	}

}
