/*
 * Resolves app resources (skins, connector settings, the MUR config, endpoints and modules) from
 * either the bundled local package or remote loader tasks, then patches the results with values
 * from an optional raw "override" JSON resource. initialize must run first: it fills the override
 * maps that every later callback reads. Each asynchronous getter picks a local or remote loader
 * task from the context flag, lets it load, applies the matching overrides to the loaded object in
 * place, and forwards it to the caller's callback. Failures from loader tasks go to the callback
 * untouched.
 */
package com.zenravel.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.IResourcesResolver;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.endpoint.HostEntry;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.JsonUtil;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.PluginUtil;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.connector.model.ArgumentValue;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.core.data.task.ILoaderConnectorSettingsTask;
import com.zenravel.core.data.task.ILoaderEndpointTask;
import com.zenravel.core.data.task.ILoaderModuleTask;
import com.zenravel.core.data.task.ILoaderMurConfigTask;
import com.zenravel.core.data.task.impl.local.LocalConnectorSettingsTask;
import com.zenravel.core.data.task.impl.local.LocalLoaderEndpointTask;
import com.zenravel.core.data.task.impl.local.LocalLoaderModuleTask;
import com.zenravel.core.data.task.impl.local.LocalMurConfigTask;
import com.zenravel.core.data.task.impl.remote.RemoteConnectorSettingsTask;
import com.zenravel.core.data.task.impl.remote.RemoteLoaderEndpointTask;
import com.zenravel.core.data.task.impl.remote.RemoteLoaderModuleTask;
import com.zenravel.core.data.task.impl.remote.RemoteMurConfigTask;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesManager implements IResourcesResolver {

    private static final String TAG = "ResourcesManager";


    /**
     * Skin overrides map a skin id, written as a string, to the name of a drawable resource in the
     * app package; getSkinPath turns that name into a resource id.
     */
    protected Map<String, String> mOverrideSkins = new ArrayMap<String, String>();
    /**
     * Keyed by lower-cased settings id; each inner map goes from argument name to the replacement
     * argument value.
     */
    protected Map<String, Map<String, String>> mOverrideConnectorSettings = new ArrayMap<>();
    protected Map<String, String> mOverrideMurConfig = new ArrayMap<>();
    /**
     * Module and element overrides are keyed by tag; each inner map holds property names such as
     * "bgColor" or "textColor" with the values to apply.
     */
    protected Map<String, Map<String, Object>> mOverrideModules = new ArrayMap<>();
    protected Map<String, Map<String, Object>> mOverrideElements = new ArrayMap<>();
    /**
     * Maps a host uid to the replacement URL for that host entry.
     */
    protected Map<String, String> mOverrideEndpoints = new ArrayMap<>();

    /**
     * Only reads the override resource, so it must be called before any getter for overrides to
     * take effect.
     */
    public void initialize(final IMobyContext context){
        loadOverride(context.getContext());
    }

    private void loadOverride(Context context){
        try{
            // getIdentifier returns 0 when no raw resource named "override" exists, so the whole
            // override step is skipped and every map stays empty.
            int resExtentions = context.getResources().getIdentifier("override", "raw", context.getPackageName());
            if (resExtentions > 0) {
                JSONObject overrides = PluginUtil.loadJsonFromFile(context.getResources(), resExtentions);
                if (overrides.has("skins")) {
                    loadOverrideSkins(overrides.getJSONObject("skins"));
                }
                if(overrides.has("connectorSettings")){
                    loadOverrideSettings(overrides.getJSONObject("connectorSettings"));

                }
                if(overrides.has("murConfig")){
                    loadOverrideMurConfig(overrides.getJSONObject("murConfig"));
                }
                if(overrides.has("endpoint")){
                    loadOverrideEndpoint(overrides.getJSONObject("endpoint"));
                }
                if(overrides.has("modules")){
                    loadOverrideModules(overrides.getJSONObject("modules"));
                }
                if(overrides.has("elements")){
                    loadOverrideElements(overrides.getJSONObject("elements"));
                }
            }
        }catch(JSONException e){
            Log.e(TAG,"error loading override",e);
        }
    }

    private void loadOverrideElements(JSONObject elementsOverride) throws JSONException {
        Iterator<String> iterator = elementsOverride.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The inner map is created on first use and then merged into, so a repeated key or a
            // second initialize call overwrites single properties rather than replacing the whole
            // set.
            if(mOverrideElements.get(key)==null){
                mOverrideElements.put(key,new HashMap<String, Object>());
            }
            mOverrideElements.get(key).putAll(JsonUtil.getMapObject(elementsOverride.getJSONObject(key)));
        }
    }

    private void loadOverrideModules(JSONObject modulesOverride) throws JSONException {
        Iterator<String> iterator = modulesOverride.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            if(mOverrideModules.get(key)==null){
                mOverrideModules.put(key,new HashMap<String, Object>());
            }
            mOverrideModules.get(key).putAll(JsonUtil.getMapObject(modulesOverride.getJSONObject(key)));
        }
    }

    private void loadOverrideMurConfig(JSONObject murConfig){
        // Flat string map; only the "urlEndpoint" entry is read later, by getMurConfig.
        mOverrideMurConfig.putAll(JsonUtil.getMap(murConfig));
    }

    private void loadOverrideEndpoint(JSONObject endpointOverride) throws JSONException {
        mOverrideEndpoints.putAll(JsonUtil.getMap(endpointOverride));
    }

    private void loadOverrideSettings(JSONObject settingsOverrides) throws JSONException{
        Iterator<String> iterator = settingsOverrides.keys();
        while (iterator.hasNext()) {
            String originalKey = iterator.next();
            // stored lower-cased, read with the key as written in the json
            String key = originalKey.toLowerCase();
            if(mOverrideConnectorSettings.get(key)==null){
                mOverrideConnectorSettings.put(key,new HashMap<String, String>());
            }
            mOverrideConnectorSettings.get(key).putAll(JsonUtil.getMap(settingsOverrides.getJSONObject(originalKey)));
        }

    }

    private void loadOverrideSkins(JSONObject skinJSON){
        mOverrideSkins.putAll(JsonUtil.getMap(skinJSON));
    }

    /**
     * get skin from android cache file, or from the local package assets
     */
    @Override
    public  Drawable getSkin(Context context,String path) {
        return getSkin(context,path,-1,-1);
    }


    @Override
    public Drawable getSkin(Context context, String path, int w, int h) {
        Drawable drawable;
        if (!MobyKActivity.useLocalPackage) {
            Bitmap b = MediaUtils.readBitmapFromCache(context, path);
            // Scaling happens only for a decoded bitmap and a positive width and height; the
            // one-argument overload passes -1, -1 and so always keeps the cached size.
            if (b != null && w>0 && h>0) {
                Bitmap c = Bitmap.createScaledBitmap(b, w, h, true);
                // createScaledBitmap can hand back the source bitmap when the size already
                // matches, so the source is recycled only when a new bitmap was made.
                if (c != b) b.recycle();
                drawable =  new BitmapDrawable(context.getResources(),c);
            } else {
                // Reached also when the cache has no bitmap, in which case the drawable wraps a
                // null bitmap.
                drawable =  new BitmapDrawable(context.getResources(),b);
            }
        } else {
            drawable = MediaUtils.readDrawableSkinFromAssetManager(context,path);
        }
        return drawable;
    }

    /**
     * return the path of skin, if local package arrange or resource
     * else return remote path
     */
    @Override
    public String getSkinPath(final Context context, final int skinId) {
        String skinPath;
        if(mOverrideSkins.containsKey(String.valueOf(skinId))){
            // An override name with no matching drawable gives resId 0, so the path becomes "##0".
            int resId = context.getResources().getIdentifier(mOverrideSkins.get(String.valueOf(skinId)),"drawable",context.getPackageName());
            skinPath = "##"+resId;
        }else if (MobyKActivity.useLocalPackage) {
            int resId = MediaUtils.getResourceIdBySkin(context, String.valueOf(skinId));
            if (resId > 0) {
                skinPath = "##"+resId;
            } else {
                int skinRes = ApplicationUtils.getScreenFormatId(context);
                // For example skinId 12 on screen format 3 gives "app/skins/3/skin3_12.png".
                skinPath = "app/skins/" + skinRes + File.separator + "skin" + skinRes + "_" + skinId + ".png";
            }
        } else {
            // Remote mode returns only a key such as "skin12" for skinId 12, with no folder or
            // extension.
            skinPath = "skin" + skinId;
        }
        return skinPath;
    }

    /**
     * A new task is built on every call, so switching the context's local-package flag takes
     * effect on the next request.
     */
    private ILoaderConnectorSettingsTask getConnectorSettingsLoaderTask(final IMobyContext context) {
        return !context.useLocalPackage()?new RemoteConnectorSettingsTask():new LocalConnectorSettingsTask();
    }

    private ILoaderMurConfigTask getMurConfigLoaderTask(final IMobyContext context){
        return !context.useLocalPackage()?new RemoteMurConfigTask():new LocalMurConfigTask();
    }

    /**
     * perform request to webservice or local package to get connector settings and override client configuration
     * before passing them to the callback
     */
    @Override
    public void getConnectorSettings(final IMobyContext context, final int settingsId, final ResourcesResolverCallback<Settings> callback) {
        ILoaderConnectorSettingsTask task = getConnectorSettingsLoaderTask(context);
        task.loadConnectorSettings(context, settingsId, new ILoaderConnectorSettingsTask.ILoaderSettingTaskListener() {
            @Override
            public void success(Settings setting) {
                // The lookup uses the numeric id as a string, for example id 7 gives key "7".
                if(mOverrideConnectorSettings.containsKey(String.valueOf(setting.getId()))){
                    Map<String,String> keys = mOverrideConnectorSettings.get(String.valueOf(setting.getId()));
                    if(keys!=null) {
                        // Only arguments that the loaded settings already contain are changed;
                        // override names with no matching argument are ignored.
                        for(ArgumentValue argumentValue : setting.getArguments()){
                            if(keys.containsKey(argumentValue.getName())){
                                argumentValue.setValue(keys.get(argumentValue.getName()));
                            }
                        }
                    }
                }
                callback.onSuccess(setting);
            }

            @Override
            public void failed(Throwable error) {
                callback.onFailed(error);
            }
        });
    }

    @Override
    public void getMurConfig(final IMobyContext iMobyContext, final ResourcesResolverCallback<MurConfigVo> callback) {
        ILoaderMurConfigTask task = getMurConfigLoaderTask(iMobyContext);
        task.loadMurConfig(iMobyContext,new ILoaderMurConfigTask.ILoaderMurConfigTaskListener(){

            @Override
            public void success(MurConfigVo result) {
                // Other MurConfigVo types pass through unchanged, and the URL is replaced only
                // when the override resource defines "urlEndpoint".
                if(result instanceof DrupalConfigVo) {
                    // override configuration with the raw override resource
                    if(mOverrideMurConfig.containsKey("urlEndpoint")) {
                        ((DrupalConfigVo)result).setUrlEndpoint(mOverrideMurConfig.get("urlEndpoint"));
                    }
                }
                callback.onSuccess(result);
            }

            @Override
            public void failed(Throwable error) {
                callback.onFailed(error);
            }
        });

    }

    private ILoaderModuleTask getModuleLoaderTask(final IMobyContext context) {
        return !context.useLocalPackage() ? new RemoteLoaderModuleTask(): new LocalLoaderModuleTask();
    }


    /**
     * Unknown property keys are ignored. A value that is not a String throws ClassCastException,
     * and Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
     */
    private ElementVo overrideElement(ElementVo elt, Map<String,Object> properties){
        for(String key : properties.keySet()) {
            switch (key){
                case "bgColor":
                    elt.setBGType("bgColor");
                    elt.setBackgroundColor((String)properties.get(key));
                    break;
                case "textColor" :
                    // Only the font for the VALUE content in the NORMAL state is recolored; other
                    // states keep their color.
                    FontVo font = elt.getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
                    font.setColor(Color.parseColor((String)properties.get(key)));
                    break;
            }
        }
        return elt;
    }

    /**
     * Mutates the module in place and returns the same object; "bgColor" is the only property
     * applied here.
     */
    private ModuleVo overrideModule(ModuleVo moduleVo, Map<String,Object> properties){
        for(String key : properties.keySet()) {
            switch (key) {
                case "bgColor":
                    moduleVo.setBgType("bgcolor");
                    moduleVo.setBackgroundColor((String) properties.get(key));
                    break;
            }
        }
        return moduleVo;
    }

    /**
     * Uids from the override map that match no host in the loaded config are skipped.
     */
    private EndpointVo overrideEndpoint(EndpointVo endpointVo){
        for(String uid : mOverrideEndpoints.keySet()){
            HostEntry entry = endpointVo.getHostByUid(uid);
            if(entry !=null){
                entry.setUrl(mOverrideEndpoints.get(uid));
            }
        }
        return endpointVo;
    }

    private ModuleVo overrideModule(ModuleVo moduleVo){

        // override module
        if(!Collections.disjoint(moduleVo.getTags(),mOverrideModules.keySet())){
            // When several tags match, each one's properties are applied in the map's iteration
            // order, so a later tag overwrites a property that an earlier tag also set.
            for(String tag : mOverrideModules.keySet()){
                if(moduleVo.getTags().contains(tag)){
                    overrideModule(moduleVo,mOverrideModules.get(tag));
                }
            }
        }

        // override Elements
        for(ElementVo elt : moduleVo.getElements()){
            if(!Collections.disjoint(elt.getTags(),mOverrideElements.keySet())){
                for(String tag : mOverrideElements.keySet()){
                    if(elt.getTags().contains(tag)) {
                        overrideElement(elt,mOverrideElements.get(tag));
                    }
                }
            }
        }

        return moduleVo;
    }

    /**
     * get module header
     */
    @Override
    public void getHeaderModuleVo(final IMobyContext context, String modId, final ResourcesResolverCallback<ModuleVo> listener) {
        ILoaderModuleTask moduleTask = getModuleLoaderTask(context);
        moduleTask.loadModule(context,modId,new ILoaderModuleTask.ILoaderModuleTaskListener(){

            @Override
            public void success(ModuleVo module) {
                // The loaded module is changed in place before the listener sees it.
                listener.onSuccess(overrideModule(module));
            }

            @Override
            public void failed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }


    /**
     * get module content
     */
    @Override
    public void getBodyModuleVo(final IMobyContext context, final String modId, final ResourcesResolverCallback<ModuleVo> listener) {
        ILoaderModuleTask moduleTask = getModuleLoaderTask(context);
        moduleTask.loadBodyModule(context,modId,new ILoaderModuleTask.ILoaderModuleTaskListener(){

            @Override
            public void success(ModuleVo module) {
                // The loaded module is cast to BodyModuleVo, so the body loader must deliver that
                // type. The sub-header and empty-state modules get the same tag overrides as the
                // body, and their return values can be dropped because overrideModule changes them
                // in place.
                if(((BodyModuleVo)module).subHeaderVo!=null){
                    overrideModule(((BodyModuleVo)module).subHeaderVo);
                }

                if(((BodyModuleVo)module).emptyVo!=null){
                    overrideModule(((BodyModuleVo)module).emptyVo);
                }

                listener.onSuccess(overrideModule(module));
            }

            @Override
            public void failed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Gets the footer module vo.
     *
     * @param context the context
     * @param listener   the listener
     */
    @Override
    public void getFooterModuleVo(final IMobyContext context, final ResourcesResolverCallback<ModuleVo> listener) {
        ILoaderModuleTask moduleTask = getModuleLoaderTask(context);
        // The footer needs no module id, unlike the header and body requests.
        moduleTask.loadFooterModule(context,new ILoaderModuleTask.ILoaderModuleTaskListener(){

            @Override
            public void success(ModuleVo module) {
                listener.onSuccess(overrideModule(module));
            }

            @Override
            public void failed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    private ILoaderEndpointTask getEndpointLoaderTask(final IMobyContext context) {
        return !context.useLocalPackage()? new RemoteLoaderEndpointTask(): new LocalLoaderEndpointTask();
    }

    /**
     * Gets the endpoint configuration.
     *
     * @param context the context
     * @param callback   the listener
     */
    @Override
    public   void getEndpointConfig(final IMobyContext context, final ResourcesResolverCallback<EndpointVo> callback) {
        ILoaderEndpointTask endpointTask = getEndpointLoaderTask(context);
        endpointTask.loadEndpoint(context,new ILoaderEndpointTask.ILoaderEndpointTaskListener(){

            @Override
            public void success(EndpointVo endpointVo) {
                // Host URLs are replaced before the caller receives the endpoint config.
                callback.onSuccess(overrideEndpoint(endpointVo));
            }

            @Override
            public void failed(Throwable error) {
                callback.onFailed(error);
            }
        });
    }

    @Override
    public Object getOverrideElementProperty(String tag, String property) {
        // Returns null when the tag has no overrides or the property is not set for it, so callers
        // must treat null as "keep the loaded value".
        return mOverrideElements !=null && mOverrideElements.get(tag)!=null ? mOverrideElements.get(tag).get(property) : null;
    }

}
