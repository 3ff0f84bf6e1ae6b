package com.calrolix.cardmanager;

import com.calrolix.utilities.ByteArray;
import com.calrolix.utilities.TlvParser;

/**
 * One entry (the value of a 0x61 template) of the card-manager applet's GET STATUS answer: tag
 * 0x4F holds the AID, tag 0x87 the instance id.
 */
final class AppletInfo extends TlvParser {

    /** The AID as upper-case hex, as putData takes it. */
    String aid;
    int instanceId;

    @Override
    public void onTlv(int tag, int len, byte[] value, int offset) {
        switch (tag) {
            case 0x4F:
                aid = ByteArray.bytesToHexString(value, offset, len, "");
                break;
            case 0x87:
                int id = 0;
                for (int i = 0; i < len; i++) {
                    id = (id << 8) | (value[offset + i] & 0xFF);
                }
                instanceId = id;
                break;
        }
    }
}
