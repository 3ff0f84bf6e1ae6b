package com.zenravel.client.android.mobyk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenravel.client.android.mobyk.enums.AppCommand;

import java.util.UUID;

/**
 * Receives the app commands sent by BroadcastUtils ("opcode" and "object" extras) and hands them to
 * its listener.
 */
public class MobyKBroadcastReceiver extends BroadcastReceiver {

	public static final String SEND_MESSAGE = AppCommand.SEND_MESSAGE.getFilter();

	/** One key per process, so the app's own intent actions are not shared with other apps. */
	private static final String UNIQUE_KEY = UUID.randomUUID().toString();

	private MobyKBroadcastReceiverListener listener;

	public MobyKBroadcastReceiver(MobyKBroadcastReceiverListener listener) {
		this.listener = listener;
	}

	public static String generateUniqueKey() {
		return UNIQUE_KEY;
	}

	public void setListener(MobyKBroadcastReceiverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null && intent.getSerializableExtra("opcode") == AppCommand.SEND_MESSAGE) {
			listener.receiveSendMessage(intent.getStringExtra("object"));
		}
	}
}
