/*
 * Drives KabaManager end to end against an in-memory server and a simulated door reader. Each test
 * starts from a freshly issued card and an initialised manager, then exercises registration, key
 * synchronisation and door scanning. Results are observed only through callback recordings, so
 * each assertion compares the exact sequence of events a callback received, including the empty
 * sequence when nothing is reported.
 */
package com.zenravel.ariane.kaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrevia.params.ProfileIDs;
import com.elrevia.params.PushTypes;
import com.legic.core.SimulatedReader;
import com.legic.core.SimulatedServer;
import com.telnodex.ana.model.IMetaKey;
import com.zenravel.ariane.kaba.callback.KabaResultCallback;
import com.zenravel.ariane.kaba.model.Config;
import com.zenravel.ariane.kaba.model.DataKey;
import com.zenravel.ariane.kaba.model.KabaException;
import com.zenravel.ariane.kaba.model.UnlockEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * KabaManager over IDConnectFactory and IDConnectManagerImpl, whose LEGIC core is the stand-in
 * with an in-memory server (SimulatedServer) and a BLE door reader (SimulatedReader).
 */
@RunWith(RobolectricTestRunner.class)
public class KabaManagerTest {

    private static final String PHONE = "+33600000001";

    /** Records every event a callback receives. */
    static class Events implements KabaResultCallback {
        /**
         * Events are kept in arrival order: data is stored as is, a dataless success as the word
         * success, and a failure as code, colon and message, so a test can compare whole lists at
         * once.
         */
        final List<Object> seen = new ArrayList<>();

        @Override
        public void onSuccess(Object data) {
            seen.add(data);
        }

        @Override
        public void onSuccess() {
            seen.add("success");
        }

        @Override
        public void onFail(KabaException e) {
            seen.add(e.getCode() + ": " + e.getMessage());
        }
    }

    private KabaManager kaba;

    @Before
    public void hotelIssuedACardAndTheAppStarted() {
        // Server and reader are driven through static calls and keep their state between tests, so
        // each test resets the server and moves the reader out of range before issuing its own
        // card.
        SimulatedServer.reset();
        SimulatedReader.outOfRange();
        Map<String, Object> metadata = new HashMap<>();
        metadata.put(DataKey.META_RES_NUMBER, "4567");
        metadata.put(DataKey.META_ROOM_ID, "101");
        // The card carries reservation 4567 and room 101 as metadata, which the manager's keys
        // later expose; INV-42 is the invitation code register must be given to claim it.
        SimulatedServer.issueCard("INV-42", "card-101", 1, metadata);

        kaba = new KabaManager();
        Events init = new Events();
        Config config = new Config("wallet-1", "http://127.0.0.1/connect", "guest", "secret", PushTypes.NONE, List.of(ProfileIDs.BLE));
        // Initialisation must report exactly one dataless success before any test body runs, or
        // every test fails here.
        kaba.initManager(RuntimeEnvironment.getApplication(), config, init);
        assertEquals(List.of("success"), init.seen);
    }

    @Test
    public void registersWithTheInvitationCodeAndSynchronisesTheKeys() {
        Events early = new Events();
        // Synchronising before any registration fails with the system error code, whose message
        // here equals the code itself.
        kaba.synchronise(early);
        assertEquals(List.of("KABA_ERROR_SYSTEM: KABA_ERROR_SYSTEM"), early.seen);

        Events wrongCode = new Events();
        // An unknown invitation code fails with the server's error text, and afterwards the key
        // list is null rather than empty.
        kaba.register(PHONE, "INV-00", wrongCode);
        assertEquals(List.of("KABA_ERROR_SYSTEM: 404=unknown registration or code"), wrongCode.seen);
        assertEquals(null, kaba.getMetasKey());

        Events registered = new Events();
        kaba.register(PHONE, "INV-42", registered);
        assertEquals(List.of("success"), registered.seen);

        // registering synchronised the wallet: the hotel's card is a key of this endpoint
        List<IMetaKey> keys = kaba.getMetasKey();
        assertEquals(1, keys.size());
        assertEquals("4567", keys.get(0).getReservationNumber());
        assertEquals("101", keys.get(0).getRoomId());
        // The key's endpoint is the phone number passed to register, and the manager reports the
        // same endpoint.
        assertEquals(PHONE, keys.get(0).getEndpointId());
        assertEquals(PHONE, kaba.getEndpointId());

        // a second synchronisation within 10 s is skipped: its callback hears nothing
        Events again = new Events();
        kaba.synchronise(again);
        assertEquals(List.of(), again.seen);
    }

    @Test
    public void opensTheDoorWithTheReservationsKeyAndNotWithoutOne() throws Exception {
        // The registration result is not awaited; the card count is checked immediately and must
        // already be one.
        kaba.register(PHONE, "INV-42", new Events());
        assertEquals(1, kaba.countCards());
        SimulatedReader.placeInRange("card-101");

        Events noKey = new Events();
        // No key matches reservation 9999, so no scan starts and the callback hears nothing, not
        // even a failure.
        kaba.startScanByReservationNumber(List.of("9999"), noKey);
        assertEquals(List.of(), noKey.seen);
        assertFalse(kaba.isRunning());

        Events unlock = new Events();
        // A key is needed for only one listed reservation: 1111 has none but 4567 does, so the
        // scan runs and reports two progress events followed by unlock success.
        kaba.startScanByReservationNumber(List.of("1111", "4567"), unlock);
        assertTrue(kaba.isRunning());
        assertEquals(List.of(UnlockEnum.UNLOCK_PROGRESS, UnlockEnum.UNLOCK_PROGRESS, UnlockEnum.UNLOCK_OK), unlock.seen);
        // the app's reply after the reader read the card file
        assertEquals(List.of("0:000101"), SimulatedReader.received());

        Events stopped = new Events();
        // Stopping reports a dataless success and clears the running flag.
        kaba.stopScan(stopped);
        assertEquals(List.of("success"), stopped.seen);
        assertFalse(kaba.isRunning());
    }
}
