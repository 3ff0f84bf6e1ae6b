package keystore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.licel.jcardsim.base.Simulator;

import java.util.Arrays;

import javacard.framework.AID;
import javacard.framework.APDU;
import javacard.framework.Applet;
import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.JCSystem;
import javacard.framework.Util;

import org.junit.Test;

/**
 * KeyStoreApplet installed in jcardsim under its own AID. Its process() takes no commands: the
 * store is reached by the other applets of the card through its Shareable PageStore. The test
 * card therefore also holds a small client applet that turns APDUs into PageStore calls.
 */
public class KeyStoreAppletTest {

    static final byte[] STORE_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x01};
    static final byte[] CLIENT_AID = {(byte) 0xF0, 0x00, 0x00, 0x00, 0x01, 0x00, 0x01, 0x02};

    static final byte INS_LOAD_KEY = 0x10; // data: 16 byte AES key
    static final byte INS_STORE = 0x20;    // P1 page, P2 offset, data: plain bytes (stored encrypted)
    static final byte INS_READ_RAW = 0x30; // P1 page, P2 offset, data: length
    static final byte INS_READ = 0x32;     // P1 page, P2 offset, data: length (decrypted)
    static final byte INS_NEW_PAGE = 0x40; // answers the page count
    static final byte INS_REMOVE_PAGE = 0x42; // P1 page

    /** The client applet: one APDU, one PageStore call. */
    public static class PageClient extends Applet {
        private final byte[] scratch = JCSystem.makeTransientByteArray((short) 48, JCSystem.CLEAR_ON_DESELECT);

        public static void install(byte[] buf, short off, byte len) {
            new PageClient().register();
        }

        @Override
        public void process(APDU apdu) {
            if (selectingApplet()) {
                return;
            }
            byte[] buf = apdu.getBuffer();
            short lc = apdu.setIncomingAndReceive();
            AID storeAid = JCSystem.lookupAID(STORE_AID, (short) 0, (byte) STORE_AID.length);
            PageStore store = (PageStore) JCSystem.getAppletShareableInterfaceObject(storeAid, (byte) 0);
            short page = (short) (buf[ISO7816.OFFSET_P1] & 0xFF);
            short offset = (short) (buf[ISO7816.OFFSET_P2] & 0xFF);
            short cdata = ISO7816.OFFSET_CDATA;
            switch (buf[ISO7816.OFFSET_INS]) {
                case INS_LOAD_KEY:
                    store.loadKey(buf, cdata);
                    return;
                case INS_STORE:
                    store.copyToPage(buf, cdata, page, offset, lc);
                    store.encryptPageBlock(page, offset, lc, scratch, (short) 0);
                    return;
                case INS_READ_RAW: {
                    short len = (short) (buf[cdata] & 0xFF);
                    store.readPageRange(page, offset, buf, (short) 0, len);
                    apdu.setOutgoingAndSend((short) 0, len);
                    return;
                }
                case INS_READ: {
                    short len = (short) (buf[cdata] & 0xFF);
                    store.decryptPage(page, offset, buf, (short) 0, len);
                    apdu.setOutgoingAndSend((short) 0, len);
                    return;
                }
                case INS_NEW_PAGE:
                    store.movePage((short) 0, store.getNextPageIndex());
                    Util.setShort(buf, (short) 0, store.getPageCount());
                    apdu.setOutgoingAndSend((short) 0, (short) 2);
                    return;
                case INS_REMOVE_PAGE:
                    store.removePage(page);
                    return;
                default:
                    ISOException.throwIt(ISO7816.SW_INS_NOT_SUPPORTED);
            }
        }
    }

    private static byte[] apdu(byte ins, int p1, int p2, byte[] data) {
        byte[] cmd = new byte[5 + data.length];
        cmd[1] = ins;
        cmd[2] = (byte) p1;
        cmd[3] = (byte) p2;
        cmd[4] = (byte) data.length;
        System.arraycopy(data, 0, cmd, 5, data.length);
        return cmd;
    }

    private static int sw(byte[] response) {
        return ((response[response.length - 2] & 0xFF) << 8) | (response[response.length - 1] & 0xFF);
    }

    private static byte[] body(byte[] response) {
        return Arrays.copyOf(response, response.length - 2);
    }

    @Test
    public void storesEncryptedPagesReadsThemBackAndReportsAFullStore() {
        Simulator card = new Simulator();
        // install data: AID length, AID, no control info, 3 bytes of applet data (page count 3)
        byte[] install = new byte[STORE_AID.length + 6];
        install[0] = (byte) STORE_AID.length;
        System.arraycopy(STORE_AID, 0, install, 1, STORE_AID.length);
        install[STORE_AID.length + 2] = 3;
        install[STORE_AID.length + 5] = 3;
        AID storeAid = new AID(STORE_AID, (short) 0, (byte) STORE_AID.length);
        card.installApplet(storeAid, KeyStoreApplet.class, install, (short) 0, (byte) install.length);
        AID clientAid = new AID(CLIENT_AID, (short) 0, (byte) CLIENT_AID.length);
        card.installApplet(clientAid, PageClient.class);
        assertEquals(0x9000, sw(card.selectAppletWithResult(clientAid)));

        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (0x30 + i);
        assertEquals(0x9000, sw(card.transmitCommand(apdu(INS_LOAD_KEY, 0, 0, key))));

        // 37 bytes: not a whole number of AES blocks, so the store steals ciphertext for the tail
        byte[] record = new byte[37];
        for (int i = 0; i < record.length; i++) record[i] = (byte) i;
        assertEquals(0x9000, sw(card.transmitCommand(apdu(INS_STORE, 1, 8, record))));

        byte[] raw = body(card.transmitCommand(apdu(INS_READ_RAW, 1, 8, new byte[]{37})));
        assertFalse("the page holds ciphertext", Arrays.equals(record, raw));
        byte[] back = card.transmitCommand(apdu(INS_READ, 1, 8, new byte[]{37}));
        assertEquals(0x9000, sw(back));
        assertArrayEquals(record, body(back));

        // page count 3 leaves room for two pages in use; a third is refused with 6A84
        assertArrayEquals(new byte[]{0, 1}, body(card.transmitCommand(apdu(INS_NEW_PAGE, 0, 0, new byte[0]))));
        assertArrayEquals(new byte[]{0, 2}, body(card.transmitCommand(apdu(INS_NEW_PAGE, 0, 0, new byte[0]))));
        assertEquals(0x6A84, sw(card.transmitCommand(apdu(INS_NEW_PAGE, 0, 0, new byte[0]))));
        // the header page can't be removed: 6A82
        assertEquals(0x6A82, sw(card.transmitCommand(apdu(INS_REMOVE_PAGE, 0, 0, new byte[0]))));
    }
}
