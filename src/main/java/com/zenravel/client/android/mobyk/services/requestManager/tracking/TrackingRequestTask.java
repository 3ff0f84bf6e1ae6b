/*
 * Sends GET requests to the tracker endpoints under the API builder URL and forwards a successful
 * result to the delegate. getTracking takes the application id, snapshot uid and auth token from
 * the static fields on MobyKActivity. getTracker takes the same three values as arguments, so it
 * can report for an application other than the current one.
 */
package com.zenravel.client.android.mobyk.services.requestManager.tracking;

import android.content.Context;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.TrackerType;
import com.zenravel.client.android.mobyk.services.requestManager.MobyApiRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;

import org.apache.http.client.methods.HttpGet;

public class TrackingRequestTask extends MobyApiRequestTask {
    private static final String TAG = "GetTrackingRequestTask";

    /*
     * METHODS
     */
    // CONSTRUCT
    public TrackingRequestTask(Context pContext) {
        super(pContext);
    }

    public void getTracking(TrackerType type){
        // This yields, for example, <base>tracker/client/tracking?appId=12&snapshot=abc&type=
        // followed by the enum constant's name. The values are appended as they are, with no URL
        // encoding.
        StringBuilder urlRequest = new StringBuilder(RequestTask.getApiBuilderUrl(getContext()))
                .append("tracker/client/tracking")
                .append("?appId=").append(MobyKActivity.currentApplicationId)
                .append("&snapshot=").append(MobyKActivity.currentSnapshotUid)
                .append("&type=").append(type.name());

		HttpGet get = new HttpGet(urlRequest.toString());
		get.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        execute(get);
    }
    public void getTracker(TrackerType type, String appId, String snapshot, String token){
        StringBuilder urlRequest = new StringBuilder(RequestTask.getApiBuilderUrl(getContext()))
                .append("tracker/client/tracker")
                .append("?appId=").append(appId)
                .append("&snapshot=").append(snapshot)
                .append("&type=").append(type.name());

        HttpGet get = new HttpGet(urlRequest.toString());
        get.setHeader(MobyKActivity.headerTokenKey, token);
        execute(get);
    }

    @Override
    protected void makeSuccess(Object pResult) {
        super.makeSuccess(pResult);
        if (delegate != null) {
            // Results reach the delegate tagged with the literal "TrackingRequestTask", not the
            // TAG value, so a delegate that checks the method name must match this string.
            delegate.receiveResult("TrackingRequestTask", pResult);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType pError, int pCodeStatus) {
        super.makeError(pError, pCodeStatus);
        // This override passes no error on to the delegate.
        if (delegate != null) {
            // TODO error
        }
    }


}
