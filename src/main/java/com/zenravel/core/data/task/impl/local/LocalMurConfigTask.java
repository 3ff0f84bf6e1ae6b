/*
 * Loads the bundled MUR configuration from app/config/murConf.json, builds a MurConfigVo with
 * MurFactory and reports it to the listener.
 */
package com.zenravel.core.data.task.impl.local;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.factory.impl.MurFactory;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.core.data.task.ILoaderMurConfigTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMurConfigTask implements ILoaderMurConfigTask {



    @Override
    public void loadMurConfig(IMobyContext context, ILoaderMurConfigTaskListener listener) {
        String confStr = ApplicationUtils.getContentOfFile(context.getContext(), "app/config/murConf.json");
        // If the file is missing, failed is called.
        if (confStr != null) {
            JSONObject json;
            try {
                json = new JSONObject(confStr);
                // An enveloped file keeps its config under response.result, and that inner object
                // is what MurFactory receives.
                if (json.has("response")) {
                    json = json.getJSONObject("response").getJSONObject("result");
                }
                MurConfigVo config = MurFactory.generateConfig(json);
                listener.success(config);
            } catch (JSONException e) {
                // Malformed JSON, or an envelope lacking result, reaches failed with the
                // JSONException.
                listener.failed(e);
            }
        } else {
            // The missing file is reported as a JSONException naming the path, so listeners see
            // one exception type for both failures.
            listener.failed(new JSONException("app/config/murConf.json not found"));
        }
    }
}
