package com.zenravel.client.android.mobyk.broadcast;

import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;

/**
 * Hears the app commands that MobyKBroadcastReceiver receives.
 */
public interface MobyKBroadcastReceiverListener {

	void receiveLoginFailed();

	void receiveReferentiel(ReferentielListVo value);

	void receiveSendMessage(String value);
}
