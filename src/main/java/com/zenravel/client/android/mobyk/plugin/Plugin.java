/*
 * Holds a plugin's two JSON documents. The config holds id, label, version, protocol,
 * dependencies, settings, entities, contexts, events and commands; the impl holds definitions and
 * extensions. Every getter reads through JsonUtil on each call and caches nothing, so setConfig
 * and setImpl must run before any getter. Nested getters chain lookups: getExtensionsCommandsViews
 * reads impl.extensions.commands.views. Equality and hash use only the config id plus the runtime
 * class, so two versions of the same plugin compare equal.
 */
package com.zenravel.client.android.mobyk.plugin;

import com.zenravel.client.android.mobyk.utils.JsonUtil;

import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public abstract class Plugin implements IPlugin {
    private JSONObject mConfig;
    private JSONObject mImpl;

    public JSONObject getConfig() {
        return mConfig;
    }

    public JSONObject getImpl() {
        return mImpl;
    }

    /**
     * PluginManager lowercases this id before using it as a registry key.
     */
    public String getId() {
        return JsonUtil.getString(getConfig(), "id");
    }

    public String getLabel() {
        return JsonUtil.getString(getConfig(), "label");
    }

    public int getVersion() {
        return JsonUtil.getInt(getConfig(), "version");
    }

    public int getProtocol() {
        return JsonUtil.getInt(getConfig(), "protocol");
    }

    /**
     * Maps a required plugin id to a version string, which PluginManager parses with
     * Integer.valueOf and compares exactly.
     */
    public Map<String,String> getDependencies(){
        return JsonUtil.getMap(JsonUtil.getItem(getConfig(),"dependencies"));
    }

    @Deprecated
    public String getDefaultMediaLoader(){
        return JsonUtil.getString(getDefinitions(), "medialoader");
    }

    @Deprecated
    public String getDefaultModuleFactory(){
        return JsonUtil.getString(getDefinitions(), "modulefactory");
    }

    @Deprecated
    public Map<String, String> getDefaultElements() {
        return JsonUtil.getMap(JsonUtil.getItem(getDefinitions(),"elements"));
    }

    @Deprecated
    public Map<? extends String, ? extends String> getDefaultModules() {
        return JsonUtil.getMap(JsonUtil.getItem(getDefinitions(),"views"));
    }

    /**
     * Each key here names a target plugin id, and its object maps aliases to class names that
     * PluginManager merges into that plugin's registry.
     */
    public JSONObject getExtensions(){
        return JsonUtil.getItem(getImpl(),"extensions");
    }

    /**
     * Maps this plugin's own aliases to class names. PluginManager adds them under this plugin's
     * id only where the alias is not already set.
     */
    public JSONObject getDefinitions() {
        return JsonUtil.getItem(getImpl(), "definitions");
    }

    /**
     * Default setting values. PluginManager keeps them only for keys that the app's settings
     * resource did not already set.
     */
    public JSONObject getDefaultSettings() {return JsonUtil.getItem(getConfig(), "settings");}

    public Map<String,String> getExtensionsSDK() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensions(), "sdk"));
    }

    public JSONObject getExtensionsCommands() {
        return JsonUtil.getItem(getExtensions(),"commands");
    }

    public Map<String,String> getExtensionsCommandsContext() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensionsCommands(),"contexts"));
    }

    public Map<String,String> getExtensionsCommandsViews() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensionsCommands(),"views"));
    }
    public Map<String,String> getExtensionsCommandsActions() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensionsCommands(),"actions"));
    }

    public JSONObject getExtensionsUIs() {
        return JsonUtil.getItem(getExtensions(),"ui");
    }

    public Map<String,String> getExtensionsUIsViews() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensionsUIs(),"views"));
    }
    public Map<String,String> getExtensionsUIsElements() {
        return JsonUtil.getMap(JsonUtil.getItem(getExtensionsUIs(), "elements"));
    }

    public JSONObject getEntities() {
        return JsonUtil.getItem(getConfig(),"entities");
    }

    public JSONObject getContexts() {
        return JsonUtil.getItem(getConfig(),"contexts");
    }

    public JSONObject getEvents() {
        return JsonUtil.getItem(getConfig(),"events");
    }

    public JSONObject getCommands() {
        return JsonUtil.getItem(getConfig(),"commands");
    }

    public void setConfig(JSONObject json) {
        mConfig = json;
    }

    public void setImpl(JSONObject pluginImpl) {
        this.mImpl = pluginImpl;
    }

    @Override
    public String toString() {
        return "Plugin{" + "id=" + this.getId() + ',' +
                "label=" + this.getLabel() + ',' +
                "version=" + this.getVersion() + ',' +
                "sdk=" + this.getExtensionsSDK() + ',' +
                "sdk=" + this.getExtensionsSDK() + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Plugin plugin = (Plugin) o;
        return Objects.equals(this.getId(), plugin.getId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getId());
    }
}
