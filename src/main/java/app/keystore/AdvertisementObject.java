/*
 * Holds one advertisement element as a tag byte and a byte-array value, passing the value through
 * ArrayUtils.copy both when it is stored and when it is returned, and prints both in hex for
 * logging.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

public class AdvertisementObject {

    private final byte tag;

    private final byte[] value;

    public AdvertisementObject(byte tag, byte[] value) {
        this.tag = tag;
        this.value = ArrayUtils.copy(value);
    }

    public byte getTag() {
        return tag;
    }

    public byte[] getValue() {
        return ArrayUtils.copy(value);
    }

    @Override
    public String toString() {
        return "AdvertisementObject{" +
            "tag=" + HexUtils.toHex(tag) +
            ", value=" + HexUtils.toHex(value) +
            '}';
    }
}
