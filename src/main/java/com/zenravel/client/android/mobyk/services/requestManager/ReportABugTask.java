/*
 * Sends a user feedback report as a URL-encoded form POST and decides success from the JSON reply.
 * feedback builds and executes the request. onPostExecute parses the returned body and routes it
 * to makeSuccess or makeError, and both forward to the delegate under REPORT_BUG_METHOD. No auth
 * token header is set on this request.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.object.FeedbackVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestTask pour envoyer un message aux service api.
 */
public class ReportABugTask extends MobyApiRequestTask {

    private static final String TAG = "ReportABugTask";

    public ReportABugTask(Context c) {
        super(c);
    }

    public void feedback(FeedbackVo feedback) {
        StringBuilder sb = new StringBuilder(getApiUrl(getContext()));
        sb.append(REPORT_BUG_METHOD);
        String url = sb.toString();
        // Values are URL-encoded into the form body. A null field becomes the
        // text "null".
        HttpPost post = new HttpPost(url);
        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
        post.setHeader("Accept", "application/json");
        try {
            // Each field passes through encode, so a message "a b&c" is sent as
            // description=a+b%26c and cannot split the form into extra fields.
            String messageToPost = String.format("email=%s&device=%s&description=%s&version=%s",
                    encode(feedback.getEmail()), encode(feedback.getDevice()),
                    encode(feedback.getMessage()), encode(feedback.getVersion()));
            post.setEntity(new StringEntity(messageToPost, "UTF-8"));
            execute(post);
        } catch (UnsupportedEncodingException e) {
            // The failure is only logged, and no makeError call is made, so the delegate gets no
            // notice.
            Log.e(TAG, "[feedback] Failed to post feedback : " + feedback, e);
        }
    }

    private static String encode(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Success needs a JSON body whose "Boolean" is true. If it is false, INTERNAL_ERROR is reported.
     * If the key is missing, getBoolean throws and PARSE_ERROR is reported with status -1.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getBoolean("Boolean")) {
                    makeSuccess(obj);
                } else {
                    // A body exists only after a 200 reply, so this error carries status 200.
                    makeError(RequestTaskErrorType.INTERNAL_ERROR, getStatusCode());
                }
            } catch (JSONException e) {
                Log.e(TAG, "[onPostExecute] Failed to build result : " + result, e);
                // Also reached when the body is not valid JSON at all.
                makeError(RequestTaskErrorType.PARSE_ERROR, -1);
            }
        } else {
            // A null result means doInBackground failed. After a non-200 reply, the base class has
            // already called makeError with CONNEXION_ERROR through onProgressUpdate, so the
            // delegate is told twice.
            makeError(RequestTaskErrorType.INTERNAL_ERROR, getStatusCode());
        }
    }

    @Override
    protected void makeSuccess(Object result) {
        super.makeSuccess(result);
        if (delegate != null) {
            delegate.receiveResult(REPORT_BUG_METHOD, result);
        }
    }

    @Override
    protected void makeError(RequestTaskErrorType type, int statusCode) {
        super.makeError(type, statusCode);
        if (delegate != null) {
            delegate.receiveError(REPORT_BUG_METHOD, type, statusCode);
        }
    }
}
