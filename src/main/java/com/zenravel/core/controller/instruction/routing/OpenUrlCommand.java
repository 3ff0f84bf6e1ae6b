/*
 * Opens the link of the ActionVo under "PARAM_ACTION" in one of two ways: inside the app when the
 * deep-linking EndpointProxy claims the uri, or otherwise with an ACTION_VIEW intent. execute
 * requires a MobyKActivity, delegates to openUrl and turns its boolean into a result. true reports
 * the url under "PARAM_RESULT" and as "result_url", false reports internal_error 705, and a wrong
 * context reports 602. Each branch of execute ends in finished().
 */
package com.zenravel.core.controller.instruction.routing;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.RootControllerActivity;
import com.zenravel.client.android.mobyk.enums.ArgumentType;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.plugin.endpoint.EndpointProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * Command for opening a url in the app or in a web browser.
 */
public class OpenUrlCommand extends SimpleCommand {
    private static final String TAG = "OpenUrlCommand";

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);

        ActionVo action = (ActionVo) ((Map<String, Object>) data).get("PARAM_ACTION");
        String url = action.getLinkValue();
        boolean isOk = true;
        int errorCode = 0;
        if (context.getContext() instanceof MobyKActivity) {

            isOk = openUrl((MobyKActivity) context.getContext(), url);
            if (!isOk) {
                // 705 covers every false result of openUrl: a null or empty url, an app-handled
                // uri outside a RootControllerActivity, or a uri that is not absolute.
                errorCode = 705;
                Log.e(TAG, "Error : Bad url " + url);
            }
        } else {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            errorCode = 602;
            isOk = false;
        }

        if (isOk) {
            actionSucceeded(url);
        } else {
            actionFailed("internal_error", errorCode);
        }
    }

    /**
     * Open specific url, through an app endpoint or a web browser.
     *
     * @param activity the current activity.
     * @param urlOriginal original url.
     * @return TRUE if the url was opened.
     */
    protected boolean openUrl(MobyKActivity activity, String urlOriginal) {
        boolean isTrue = false;
        String url = urlOriginal != null ? urlOriginal.replaceFirst("(?i)http://", "http://") : null;

        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            // The url is assumed opened from here on, and each branch below clears the flag when
            // it cannot open the uri.
            isTrue = true;
            // The proxy is looked up by its class name from the facade on every call.
            EndpointProxy pr = (EndpointProxy) CustomContextApiFacade.getInstance()
                    .retrieveProxy("com.zenravel.plugin.deeplinking.EndpointProxy");
            // Urls the app handles are routed to executeEndpoint. If the activity is not a
            // RootControllerActivity, the url is reported as not opened.
            if (pr.uriIsManageByApp(uri)) {
                if (activity instanceof RootControllerActivity) {
                    ((RootControllerActivity) activity).executeEndpoint(uri);
                } else {
                    isTrue = false;
                }
            } else {
                if (uri != null && uri.isAbsolute()) {
                    // The url is parsed a second time here, so the intent gets a uri with the same
                    // value as uri.
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    activity.startActivity(browserIntent);
                } else {
                    isTrue = false;
                }
            }
        }
        return isTrue;
    }

    /**
     * The url is stored twice: under the URL argument name in "PARAM_RESULT" and as "result_url"
     * in the events map.
     */
    protected void actionSucceeded(String url) {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put(ArgumentType.URL.name(), url);
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("result_url", url);
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }

    protected void actionFailed(String error_type, int error_code) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();
    }
}
