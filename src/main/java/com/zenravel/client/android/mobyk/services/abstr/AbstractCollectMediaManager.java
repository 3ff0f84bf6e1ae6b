/*
 * Base for uploading a picked image: submitMedia signals the start to the listener and hands the
 * bitmap to the subclass's executeRequest. The request task's result or error callbacks are then
 * relayed to the same listener.
 */
package com.zenravel.client.android.mobyk.services.abstr;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;

import java.lang.ref.WeakReference;

public abstract class AbstractCollectMediaManager implements RequestTaskDelegate {

	public interface OnLoadListener {
		void onStarted();
		void onFinished(MediaDescriptorVo media);
		void onFailed(RequestTask.RequestTaskErrorType errorType, int errorCode);
	}

	/**
	 * Held weakly so the manager does not keep the Context alive; getContext returns null once it
	 * has been collected.
	 */
	protected WeakReference<Context> context;
	protected OnLoadListener listener;

	public AbstractCollectMediaManager(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public OnLoadListener getListener() {
		return listener;
	}

	public void setListener(OnLoadListener listener) {
		this.listener = listener;
	}

	public Context getContext() {
		return context.get();
	}

	public void submitMedia(Bitmap media, final ImagePickerActionVo mediaPickerAction) {
		if (listener!=null) {
			// The listener is optional; with none set, events are dropped.
			listener.onStarted();
		}

		executeRequest(media, mediaPickerAction);
	}

	@Override
	public void receiveResult(String functionName, Object data) {
		if (listener!=null) {
			// The result data must be a MediaDescriptorVo, else the cast throws.
			listener.onFinished((MediaDescriptorVo)data);
		}
	}

	@Override
	public void receiveError(String functionName, RequestTask.RequestTaskErrorType errorType, int statusCode) {
		if (listener!=null) {
			listener.onFailed(errorType,statusCode);
		}
	}

	public abstract void executeRequest(Bitmap bitmap, ImagePickerActionVo mediaPickerAction);
}
