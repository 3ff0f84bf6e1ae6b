/*
 * Maps each way of opening a lock to a BLE OpeningType, with NFC having none, and converts back
 * from a name or an opening type.
 */
package ssssss;

import com.assaabloy.mobilekeys.api.ble.OpeningType;

public enum OpeningChannel {
    NFC(null),
    BLE_TAP(OpeningType.PROXIMITY),
    BLE_TG(OpeningType.MOTION),
    BLE_SEAMLESS(OpeningType.SEAMLESS), BLE_APP(OpeningType.APPLICATION_SPECIFIC),;

    private final OpeningType openingType;

    OpeningChannel(OpeningType openingType) {
        this.openingType = openingType;
    }

    public static OpeningChannel fromName(String value) {
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for null.
        return valueOf(OpeningChannel.class, value);
    }

    public static OpeningChannel fromOpeningType(OpeningType openingType) {
        for (OpeningChannel channel : OpeningChannel.values()) {
            // Reference comparison lets a null opening type match NFC.
            if (openingType == channel.openingType) {
                return channel;
            }
        }
        // Reached only for a non-null type with no matching constant, so calling name() here is
        // safe from null.
        throw new EnumConstantNotPresentException(OpeningChannel.class, openingType.name());
    }
}
