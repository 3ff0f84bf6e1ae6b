package com.zenravel.client.android.mobyk.factory.impl;

import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.factory.FactoryListener;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses the authentication service from the MUR configuration.
 */
public class MurFactory {

    protected static final String TAG = "MurFactory";

    /**
     * Asynchronous: the listener is called from the resolver callback. A failed config load still
     * hands the listener the Zenravel service.
     */
    public static void getAuthService(final IMobyContext context, final FactoryListener listener) {

        context.getResourcesResolver().getMurConfig(context, new IResourcesResolver.ResourcesResolverCallback<MurConfigVo>() {
            @Override
            public void onSuccess(MurConfigVo object) {
                generateMurService(object, listener);
            }

            @Override
            public void onFailed(Throwable error) {
                Log.e(TAG, error.getLocalizedMessage(), error);
                // A null config makes generateMurService fall back to the Zenravel service.
                generateMurService(null, listener);
            }
        });
    }

    /**
     * Returns null when "settings" is absent or JSON null. Without "sourceMur" the type defaults
     * to ZENRAVEL. The whole json, not just "settings", is passed to the config constructors.
     */
    public static MurConfigVo generateConfig(JSONObject json) throws JSONException {
        MurConfigVo config = null;
        if(!json.isNull("settings")){

            MurConfigVo.ConfigType configType = MurConfigVo.ConfigType.ZENRAVEL;

            if(json.getJSONObject("settings").has("sourceMur")){
                configType = MurConfigVo.ConfigType.getConfigType(json.getJSONObject("settings").getString("sourceMur"));
            }

            // Only DRUPAL gets the Drupal-specific config class; every other type uses
            // MurConfigVo.
            switch(configType){
                case DRUPAL:
                    config = new DrupalConfigVo(json);
                    break;
                default:
                    config = new MurConfigVo(json);
            }
        }

        return config;
    }

    private static void generateMurService(MurConfigVo config, final FactoryListener listener) {

        // A null config and every non-DRUPAL type both yield the Zenravel service.
        if(config != null){
            MurConfigVo.ConfigType type = config.getConfigType();
            switch(type){
                case DRUPAL:
                    // The cast relies on DRUPAL configs being built as DrupalConfigVo, as
                    // generateConfig does.
                    listener.objectIsConstruct(ComponentFactory.getInstance().getDrupalAuthService((DrupalConfigVo)config));
                    break;
                default:
                    listener.objectIsConstruct(ComponentFactory.getInstance().getZenravelAuthService());
            }
        } else {
            listener.objectIsConstruct(ComponentFactory.getInstance().getZenravelAuthService());
        }
    }
}
