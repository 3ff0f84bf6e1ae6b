// Stand-in for the LEGIC Connect server that com.legic.core.ConnectCore talks to (no server can be
// had here): in memory, a hotel issues cards under an invitation code; a wallet registered with a
// phone number and confirmed with that code receives those cards when it synchronises.
package com.legic.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SimulatedServer {

    /** A card the hotel issued: its id, secure-element qualifier and metadata. */
    static final class IssuedCard {
        final String walletAppId;
        final int qualifier;
        final Map<String, Object> customParameters;

        IssuedCard(String walletAppId, int qualifier, Map<String, Object> customParameters) {
            this.walletAppId = walletAppId;
            this.qualifier = qualifier;
            this.customParameters = customParameters;
        }
    }

    private static final Map<String, List<IssuedCard>> invitations = new HashMap<>();
    private static final Map<String, String> pendingRegistrations = new HashMap<>();
    private static final Map<String, String> wallets = new HashMap<>();

    private SimulatedServer() {
    }

    /** The hotel issues a card to whoever confirms a registration with invitationCode. */
    public static synchronized void issueCard(String invitationCode, String walletAppId, int qualifier, Map<String, Object> customParameters) {
        invitations.computeIfAbsent(invitationCode, c -> new ArrayList<>())
                .add(new IssuedCard(walletAppId, qualifier, customParameters));
    }

    /** Forgets every invitation and wallet. */
    public static synchronized void reset() {
        invitations.clear();
        pendingRegistrations.clear();
        wallets.clear();
    }

    static synchronized void startRegistration(String walletId, String phoneNumber) {
        pendingRegistrations.put(walletId, phoneNumber);
    }

    /** Confirms the wallet's pending registration; false when the code or registration is unknown. */
    static synchronized boolean confirmRegistration(String walletId, String invitationCode) {
        if (!pendingRegistrations.containsKey(walletId) || !invitations.containsKey(invitationCode)) {
            return false;
        }
        pendingRegistrations.remove(walletId);
        wallets.put(walletId, invitationCode);
        return true;
    }

    static synchronized boolean isRegistered(String walletId) {
        return wallets.containsKey(walletId);
    }

    static synchronized void unregister(String walletId) {
        wallets.remove(walletId);
        pendingRegistrations.remove(walletId);
    }

    /** The cards the wallet holds on the server. */
    static synchronized List<IssuedCard> cardsOf(String walletId) {
        String code = wallets.get(walletId);
        return code == null ? new ArrayList<>() : new ArrayList<>(invitations.get(code));
    }

    static synchronized void removeCard(String walletId, String walletAppId) {
        String code = wallets.get(walletId);
        if (code != null) {
            invitations.get(code).removeIf(c -> c.walletAppId.equals(walletAppId));
        }
    }
}
