/*
 * Checks AppletManager against an in-memory SeConnection that answers the select, the GET STATUS
 * listing and the PUT DATA commands. The fake records each command it receives as hex, and logs
 * each open and close, so the test can assert both the manager's parsed results and the exact
 * APDUs it built. Applets are kept in insertion order, which fixes the order the listing returns
 * them in and so the order of AIDs and instance ids the manager exposes.
 */
package com.calrolix.cardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.calrolix.secureelement.SeConnection;
import com.calrolix.secureelement.SeConnectionException;
import com.calrolix.utilities.ByteArray;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** AppletManager over a simulated secure element that holds the card-manager applet. */
public class AppletManagerTest {

    /**
     * The secure element: the card-manager applet (A00000015143525300) with its select answer,
     * a table of installed applets (AID to instance id) that GET STATUS lists one entry per
     * answer (6310 while more follow), and PUT DATA that makes an installed applet the default.
     */
    static class SimulatedSecureElement implements SeConnection {
        /**
         * Maps each AID in hex to its instance id; the LinkedHashMap keeps the insertion order
         * that the listing follows.
         */
        final Map<String, Integer> applets = new LinkedHashMap<>();
        final List<String> log = new ArrayList<>();
        final List<String> commands = new ArrayList<>();
        String defaultApplet;
        /**
         * Index of the next applet the listing answers with; it is reset when a listing command
         * has P2 zero and advanced after each answer.
         */
        private int listed;

        @Override
        public void open(String aid) {
            log.add("open " + aid);
        }

        @Override
        public void close(String aid) {
            log.add("close " + aid);
        }

        @Override
        public byte[] getSelectResponse(String aid) {
            // 6F { 80: version 1.3, A5 { 9F08: identifier DEADBEEF } }
            return ByteArray.hexStrToBytes("6F0D80020103A5079F0804DEADBEEF9000");
        }

        @Override
        public byte[] exchange(String aid, byte[] apdu) {
            commands.add(ByteArray.bytesToHexString(apdu));
            // The instruction is the second byte of the APDU; masking with 0xFF compares it as an
            // unsigned value against 0xF2 and 0xF0.
            int ins = apdu[1] & 0xFF;
            if (ins == 0xF2) {
                // P2 of zero starts a new listing from the first applet; any other P2 continues
                // from where the last answer stopped.
                if (apdu[3] == 0) {
                    listed = 0;
                }
                List<String> aids = new ArrayList<>(applets.keySet());
                String entry = aids.get(listed);
                byte[] aidBytes = ByteArray.hexStrToBytes(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x61);
                // The entry length covers the 4F tag and its length byte, the AID, and tag 87 with
                // its length and one-byte value: for an 8-byte AID that is 8 + 5 = 13.
                out.write(aidBytes.length + 5);
                out.write(0x4F);
                out.write(aidBytes.length);
                out.write(aidBytes, 0, aidBytes.length);
                out.write(0x87);
                out.write(1);
                // The instance id is written as a single byte, so only its low 8 bits reach the
                // manager.
                out.write(applets.get(entry));
                listed++;
                // With three applets, answers one and two end in 63 10 and the third ends in 90
                // 00.
                boolean more = listed < aids.size();
                out.write(more ? 0x63 : 0x90);
                out.write(more ? 0x10 : 0x00);
                return out.toByteArray();
            }
            if (ins == 0xF0 && apdu[2] == 0x01) {
                // The target AID starts at byte 7, and byte 6 gives its length. In
                // 80F001010A4F08F000000001000101, byte 6 is 08, so the next eight bytes give
                // F000000001000101.
                String target = ByteArray.bytesToHexString(apdu, 7, apdu[6], "");
                if (!applets.containsKey(target)) {
                    // An AID that is not in the table gets status 6A88, which the manager raises
                    // as an SeConnectionException.
                    return new byte[]{0x6A, (byte) 0x88};
                }
                defaultApplet = target;
                return new byte[]{(byte) 0x90, 0x00};
            }
            // P1 of 04 clears the default; manager.reset reaches this branch, as the check after
            // it shows.
            if (ins == 0xF0 && apdu[2] == 0x04) {
                defaultApplet = null;
                return new byte[]{(byte) 0x90, 0x00};
            }
            // Any other instruction is answered with 6D00.
            return new byte[]{0x6D, 0x00};
        }
    }

    @Test
    public void readsVersionListsAppletsSetsTheDefaultAndRefusesAnUnknownAid() {
        SimulatedSecureElement se = new SimulatedSecureElement();
        se.applets.put("A0000001514352530101", 1);
        se.applets.put("A0000001514352530102", 2);
        se.applets.put("F000000001000101", 7);
        // Three applets with AIDs of two lengths: two have 10 bytes and one has 8 bytes.
        AppletManager manager = AppletManager.getInstance(se);

        assertEquals(0x0103, manager.getVersion());
        assertEquals("DEADBEEF", manager.getIdentifier());

        // three answers: two end in 6310, the continuation commands carry P2 = 01
        assertEquals(new ArrayList<>(se.applets.keySet()), Collections.list(manager.getAppletAids()));
        // Only the first listing command has P2 00; the two continuations repeat it with P2 01,
        // and the fake moves to the next applet for each.
        assertEquals(List.of("80F24000054F005C014F00", "80F24001054F005C014F00", "80F24001054F005C014F00"), se.commands);
        assertEquals(List.of(1, 2, 7), Collections.list(manager.getInstanceIds()));

        manager.putData("F000000001000101", true);
        assertEquals("F000000001000101", se.defaultApplet);
        // The last command sent is the PUT DATA carrying the 8-byte AID; its byte 2 is 01, so the
        // fake takes the set-default branch.
        assertEquals("80F001010A4F08F000000001000101", se.commands.get(se.commands.size() - 1));
        manager.reset();
        assertEquals(null, se.defaultApplet);

        try {
            manager.putData("A0000001519999", false);
            fail("an AID the element doesn't hold is refused");
        } catch (SeConnectionException e) {
            assertEquals(0x6A88, e.getStatus());
        }
        // After the refused PUT DATA, the last logged event is the close of the card-manager
        // applet, so the channel is closed even when a command fails.
        assertEquals("close A00000015143525300", se.log.get(se.log.size() - 1));
    }
}
