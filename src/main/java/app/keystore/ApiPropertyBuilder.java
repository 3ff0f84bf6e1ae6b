/*
 * Collects the fields of an invitation setup request into an EnumMap keyed by EndpointApiProperty.
 * It adds the application id and description from the configuration, and the device maker, model
 * and OS release from Build. It then adds the access token from the AccessContext's TokenStore and
 * lays any caller-supplied properties over these.
 */
package app.keystore;

import android.os.Build;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.EnumMap;
import java.util.Map;

/** Builds the property map posted with an invitation setup request. */
public final class ApiPropertyBuilder {
    private ApiPropertyBuilder() {
    }

    /** Application, device and token properties; the application's own properties come last and win. */
    public static Map<EndpointApiProperty, String> buildProperties(AccessContext accessContext, ApplicationProperty... applicationProperties) {
        Map<EndpointApiProperty, String> properties = new EnumMap<>(EndpointApiProperty.class);
        ApiConfiguration configuration = accessContext.getApiConfiguration();
        // Without a configuration the two application entries are left out rather than stored as
        // null.
        if (configuration != null) {
            properties.put(EndpointApiProperty.APPLICATION_ID, configuration.getApplicationId());
            properties.put(EndpointApiProperty.APPLICATION_DESCRIPTION, configuration.getApplicationDescription());
        }
        properties.put(EndpointApiProperty.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        properties.put(EndpointApiProperty.DEVICE_MODEL, Build.MODEL);
        properties.put(EndpointApiProperty.OS_VERSION, Build.VERSION.RELEASE);
        // getAccessToken only reads the stored installation id, so before fetchAccessToken has
        // created one this stores null.
        properties.put(EndpointApiProperty.ACCESS_TOKEN, accessContext.getTokenStore().getAccessToken());
        if (applicationProperties != null) {
            // Entries are put in order, so of two properties with the same key the later one is
            // kept.
            for (ApplicationProperty property : applicationProperties) {
                properties.put(property.getKey(), property.getValue());
            }
        }
        return properties;
    }
}
