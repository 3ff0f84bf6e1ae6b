/*
 * Models an opening advertisement. parse reads a little-endian protocol id, a version nibble, a
 * flag byte and two to four RSSI bytes into an instance, and falls back to a caller-supplied
 * default on anything it cannot read. encode writes a separate layout: a leading length value, a
 * flag byte and handle bytes. The static UUID helpers complete a string prefix into a UUID and OR
 * a mask into its low bits.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class OpeningAdvertisement {
    public static final short PROTOCOL_ID = (short) 0x012E;
    public static final byte VERSION_ZERO = (byte) 0x00;

    private static final int HEADER_LENGTH = 4;
    private static final byte RESERVED_MASK = (byte) 0b11110000;
    private static final byte FLAG_BIT_6 = (byte) 0b01000000;
    private static final byte FLAG_DISABLED_BIT = (byte) 0b10000000;
    private static final byte[] UUID_SUFFIX = new byte[]{ 0, 0, 0 };

    private Set<OpeningType> openingTypes;
    private RssiConfiguration rssiConfiguration;
    private byte protocolVersion = VERSION_ZERO;
    private boolean extended = false;

    public OpeningAdvertisement(byte protocolVersion, int firstRssi, int secondRssi, int thirdRssi, int fourthRssi, boolean extended, Set<OpeningType> openingTypes) {
        this.protocolVersion = protocolVersion;
        this.extended = extended;
        this.openingTypes = openingTypes;
        this.rssiConfiguration = new RssiConfiguration(firstRssi, secondRssi, thirdRssi, fourthRssi);
    }

    /**
     * Pads the given UUID prefix with zero bytes and ORs the mask into its low bits.
     *
     * @param originalUuid UUID prefix
     * @param byteMask     value ORed into the least significant bits
     * @return UUID resulting service UUID
     */
    public static UUID createServiceUuid(String originalUuid, int byteMask) {
        return uuidWithSuffix(originalUuid, byteMask);
    }

    /**
     * Same computation as createServiceUuid; the three public UUID methods differ only in name.
     */
    public static UUID buildServiceUuid(String originalUuid, int byteMask) {
        return uuidWithSuffix(originalUuid, byteMask);
    }

    public static UUID createDescriptorUuid(String originalUuid, int byteMask) {
        return uuidWithSuffix(originalUuid, byteMask);
    }

    public static byte[] encode(final Set<OpeningType> bitFlags,
                                final int apduServiceHandle, final int apduHandle,
                                final int eotHandle, final int otaHandle, final boolean extended,
                                final boolean enabled, final boolean isReserved) {

        ByteArrayOutputStream advertisement = new ByteArrayOutputStream();

        // Bit 7 (0x80) marks a disabled advertisement, and each requested type's supportedBitMask
        // is then ORed in, so overlapping masks merge.
        byte vRfu = enabled ? 0 : FLAG_DISABLED_BIT;

        for (OpeningType flag : bitFlags) {
            vRfu |= flag.supportedBitMask();
        }

        // The first byte is 21 when extended, else 20. ByteArrayOutputStream.write keeps only the
        // low 8 bits, so a handle of 0x1FF is written as 0xFF. The output is five bytes, or six
        // when extended adds otaHandle.
        advertisement.write(extended ? 21 : 20);
        advertisement.write(vRfu);
        advertisement.write(apduServiceHandle);
        advertisement.write(apduHandle);
        advertisement.write(eotHandle);

        if (extended) {
            advertisement.write(otaHandle);
        }

        return advertisement.toByteArray();
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        return openingTypes.contains(openingType);
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public ProtocolVersion getVersion() {
        // Only versions 0 and 1 map directly; every other byte value gives V1NA.
        return protocolVersion == 1 ? ProtocolVersion.V1 : protocolVersion == 0 ? ProtocolVersion.V0 : ProtocolVersion.V1NA;
    }

    public boolean isExtended() {
        return extended;
    }

    public RssiConfiguration getRssiConfiguration() {
        return rssiConfiguration;
    }

    public static OpeningAdvertisement parse(byte[] serviceData, OpeningAdvertisement defaultValue) {
        OpeningAdvertisement advertisement = defaultValue;
        try {
            // Null data makes wrap throw, and fewer than two bytes makes getShort throw; both are
            // caught below, so defaultValue is returned.
            ByteBuffer serviceDataBuffer = ByteBuffer.wrap(serviceData);
            short protocolId = serviceDataBuffer.getShort();

            // ByteBuffer reads big-endian, so the id bytes arrive swapped: data starting 2E 01
            // reads as 0x2E01 and reverses to 0x012E, matching PROTOCOL_ID.
            if (Short.reverseBytes(protocolId) == PROTOCOL_ID) {
                // Masking and shifting keep the upper nibble: a version byte of 0x1F gives 1 and
                // 0x0F gives 0. Only version 1 is parsed; other versions or ids leave
                // defaultValue.
                byte protocolVersion = (byte) ((serviceDataBuffer.get() & RESERVED_MASK) >>> 4);
                if (protocolVersion == 1) {
                    advertisement = parseBody(serviceDataBuffer, protocolVersion);
                }
            }
        } catch (Exception e) {
            // On any exception try treat it as not spec compliant and return original value
        }

        return advertisement;
    }

    private static UUID uuidWithSuffix(String originalUuid, Integer byteMask) {
        // The prefix plus the hex of UUID_SUFFIX must be a string that UUID.fromString accepts;
        // otherwise IllegalArgumentException reaches the caller.
        UUID base = UUID.fromString(originalUuid + HexUtils.toHex(UUID_SUFFIX));
        // Widening the int to long sign-extends, so a negative mask also sets the upper 32 bits of
        // the low half; a mask of 0x05 turns low bits ending 00 into 05.
        long mask = byteMask;
        return new UUID(base.getMostSignificantBits(), base.getLeastSignificantBits() | mask);
    }

    private static OpeningAdvertisement parseBody(ByteBuffer serviceDataBuffer, byte protocolVersion) {
        Set<OpeningType> bits = new HashSet<>();
        // This flag byte follows the version byte consumed in parse; bit 6 (0x40) marks extended,
        // and the opening-type masks are tested against the same byte.
        byte vRfu = serviceDataBuffer.get();

        boolean extended = (vRfu & FLAG_BIT_6) != 0;

        for (OpeningType bit : OpeningType.values()) {
            if ((bit.supportedBitMask() & vRfu) > 0) {
                bits.add(bit);
            }
        }

        // The first two RSSI bytes are required, and missing ones throw so that parse returns its
        // default. The third and fourth default to 0 and -75, and any further bytes are ignored.
        byte rssi1 = serviceDataBuffer.get();
        byte rssi2 = serviceDataBuffer.get();
        byte rssi3 = 0;
        byte rssi4 = -75;

        if (serviceDataBuffer.hasRemaining()) {
            rssi3 = serviceDataBuffer.get();

            if (serviceDataBuffer.hasRemaining()) {
                rssi4 = serviceDataBuffer.get();
            }
        }

        // EnumSet.copyOf rejects an empty HashSet with IllegalArgumentException, so a flag byte
        // with no opening-type bit makes parse return its default.
        return new OpeningAdvertisement(protocolVersion, rssi1, rssi2, rssi3, rssi4, extended, EnumSet.copyOf(bits));
    }
}
