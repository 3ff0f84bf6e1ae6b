/*
 * Defines what every analytics event supplies: an EventType, a map of numeric properties and a map
 * of general properties. The nested enum pairs each event constant with the display label that is
 * shown when the event is reported.
 */
package app.keystore;

import java.util.Map;

public interface AnalyticsEvent {

	enum EventType {
        UNLOCK("Unlock"),
        UNLOCK_FAILED("Unlock failed"),

        KEY_ISSUED("Key issued"),
        KEY_REVOKED("Key revoked"),
        KEY_UPDATED("Key updated"),

        CORRUPT_ENCRYPTION_KEY("Corrupt encryption key"),

        STARTED("Started"),
        PERSONALIZATION("Personalization"),
        PERSONALIZATION_FAILED("Personalization failed"),

        SETUP_INIT("Setup INIT"),
        SETUP_CDM("Setup CDM"),

        SETUP_AKE_1("Setup AKE Challenge"),
        SETUP_AKE_2(""),
        SETUP_AKE_OVERFLOW("Setup AKE Overflow"),
        SETUP_PERSONALIZE("Setup PERSONALIZE"),

        FILE_SYSTEM_PROTECTION_FAILED("Filesystem protection failed"),

        ;

        /**
         * Looks up a constant by its name, not its label, so fromName("UNLOCK") works but
         * fromName("Unlock") throws IllegalArgumentException.
         */
        public static EventType fromName(String name) {
            return Enum.valueOf(EventType.class, name);
        }

        private final String label;

		EventType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    EventType getType();

	Map<String, ? extends Number> getNumericProperties();

	Map<String, Object> getProperties();
	
}
