/*
 * Loads every plugin listed as a plugin_ field of a raw-resource class. It checks each one against
 * the app's protocol version and against the other plugins' dependency versions. Two registries
 * are built, both keyed by lowercased plugin id: alias-to-class-name extensions and setting
 * values. loadPlugins must run first, because it creates all four collections; the lookups then
 * resolve classes by reflection, build activity delegates, merge defaults and return typed
 * settings. App settings outrank plugin defaults, and app extensions, loaded last, overwrite any
 * plugin alias.
 */
package com.zenravel.client.android.mobyk.plugin;

import android.content.Context;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IActivityDelegate;
import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.exception.BadProtocolException;
import com.zenravel.client.android.mobyk.exception.CoreError;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.exception.SettingsException;
import com.zenravel.client.android.mobyk.services.generator.connect.IModuleFactory;
import com.zenravel.client.android.mobyk.utils.JsonUtil;
import com.zenravel.client.android.mobyk.utils.PluginUtil;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager implements IResolverClass,IPluginSettings {

    private static final String TAG = "PluginManager";

    /**
     * Lowercased plugin id mapped to a map from alias to fully qualified class name.
     */
    protected Map<String,Map<String,String>> pluginsExtensions;
    /**
     * Lowercased plugin id mapped to a map from setting key to value.
     */
    protected Map<String,Map<String,Object>> pluginsSettings;
    /**
     * Plugins that loaded and passed the protocol check, in the order raws.getFields returned
     * them.
     */
    protected List<Plugin> plugins;
    protected Map<String,String> overrideSkins;

    /**
     * Runs after loadAppSettings, so it only fills keys the app left unset. Example: the app sets
     * timeout=5, and the plugin defaults are timeout=10 and retries=3; the result is timeout=5,
     * retries=3. A key stored with a null value counts as unset.
     */
    private void loadSettings(Plugin p) {
        JSONObject extensions = p.getDefaultSettings();
        String extId = p.getId().toLowerCase();
        if (pluginsSettings.get(extId) == null) {
            pluginsSettings.put(extId, new HashMap<String, Object>());
        }
        Map<String, Object> elements = JsonUtil.getMapObject(extensions);
        for (String key : elements.keySet()) {
            if (pluginsSettings.get(extId).get(key) == null) {
                pluginsSettings.get(extId).put(key, elements.get(key));
            }
        }
    }

    /**
     * Definitions fill only aliases still missing under this plugin's own id. Extensions then
     * overwrite with putAll, so an extension beats a definition whichever plugin loads first.
     */
    private void loadExtension(Plugin p) throws JSONException {
        JSONObject extensions = p.getDefinitions();
        String extId = p.getId().toLowerCase();
        if (pluginsExtensions.get(extId) == null) {
            pluginsExtensions.put(extId, new HashMap<String, String>());
        }
        Map<String, String> elements = JsonUtil.getMap(extensions);
        for (String key : elements.keySet()) {
            if (pluginsExtensions.get(extId).get(key) == null) {
                pluginsExtensions.get(extId).put(key, elements.get(key));
            }
        }

        // load from impl
        JSONObject impl = p.getExtensions();
        // A plugin may register aliases into any plugin's map, including one not yet loaded,
        // because keys are lowercased target ids.
        if(impl != null) {
            Iterator<String> it = impl.keys();
            while (it.hasNext()) {
                String name = it.next();
                String key = name.toLowerCase();
                if (pluginsExtensions.get(key) == null) {
                    pluginsExtensions.put(key, new HashMap<String, String>());
                }
                // A non-object value throws JSONException, and loadPlugins then skips adding this
                // plugin. Entries merged before the failure stay in the registry.
                pluginsExtensions.get(key).putAll(JsonUtil.getMap(impl.getJSONObject(name)));
            }
        }

    }

    /**
     * Compares against the first loaded plugin whose id matches case-insensitively, and requires
     * an exact version. Example: a dependency foo:3 against a loaded Foo at version 4 gives false,
     * the same as absence.
     */
    private boolean hasDependency(String id, int version) {
        for (Plugin p : plugins) {
            if (p.getId().toLowerCase().equals(id.toLowerCase())) {
                return (p.getVersion() == version);
            }
        }
        return false;
    }

    /**
     * The first unmet dependency stops the scan and ends loadPlugins with CoreError.
     */
    private void verifyPluginDependencies() {
        try {
            for (Plugin p : plugins) {
                Map<String, String> deps = p.getDependencies();
                Set<String> keysDeps = deps.keySet();
                for (String key : keysDeps) {
                    // A non-numeric version string makes Integer.valueOf throw
                    // NumberFormatException, which this catch does not handle.
                    if (!hasDependency(key,Integer.valueOf(deps.get(key)))) {
                        throw new MobyKException("Missing Plugin <" + key + "><" + deps.get(key) + ">");
                    }
                }
            }
        } catch (MobyKException e) {
            throw new CoreError("Missing dependencies ", e);
        }
    }

    /**
     * getIdentifier returns 0 when the raw resource is absent, so the step is skipped. Each
     * top-level key is a plugin id whose object of values is merged with putAll.
     */
    private void loadAppSettings(Context context) {
        try {
            int resExtentions = context.getResources().getIdentifier("settings", "raw", context.getPackageName());
            if (resExtentions > 0) {
                JSONObject appExtentions = PluginUtil.loadJsonFromFile(context.getResources(), resExtentions);
                Iterator<String> it = appExtentions.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    String key = name.toLowerCase();
                    if (pluginsSettings.get(key) == null) {
                        pluginsSettings.put(key, new HashMap<String, Object>());
                    }
                    pluginsSettings.get(key).putAll(JsonUtil.getMapObject(appExtentions.getJSONObject(name)));
                }
            }
        } catch (JSONException e) {
            // A JSON error is logged, and settings merged before it stay in place.
            Log.e(TAG, "error loading app extensions", e);
        }

    }

    /**
     * Runs after every plugin is loaded, so putAll here overrides aliases from plugin definitions
     * and extensions.
     */
    private void loadAppExtensions(Context context) {
        try {
            int resExtentions = context.getResources().getIdentifier("extensions", "raw", context.getPackageName());
            if (resExtentions > 0) {
                JSONObject appExtentions = PluginUtil.loadJsonFromFile(context.getResources(), resExtentions);
                Iterator<String> it = appExtentions.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    String key = name.toLowerCase();
                    if (pluginsExtensions.get(key) == null) {
                        pluginsExtensions.put(key, new HashMap<String, String>());
                    }
                    pluginsExtensions.get(key).putAll(JsonUtil.getMap(appExtentions.getJSONObject(name)));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "error loading app extensions", e);
        }

    }

    /**
     * Requires a top-level skins object; if it is missing, JSONException is raised and logged, and
     * the map stays empty.
     */
    private void loadOverrideSkins(Context context) {
        try {
            int resExtentions = context.getResources().getIdentifier("skins_override", "raw", context.getPackageName());
            if (resExtentions > 0) {
                JSONObject appExtentions = PluginUtil.loadJsonFromFile(context.getResources(), resExtentions);
                overrideSkins.putAll(JsonUtil.getMap(appExtentions.getJSONObject("skins")));
            }
        } catch (JSONException e) {
            Log.e(TAG, "error loading override skins", e);
        }

    }

    /**
     * Resets all registries, so calling it again discards earlier results. The order matters: app
     * settings first so they outrank defaults, then plugins, then the dependency check, then app
     * extensions so they win, then skins.
     */
    public void loadPlugins(Class raws, Context context) {
        plugins = new ArrayList<Plugin>();
        pluginsExtensions = new HashMap<String, Map<String, String>>();
        pluginsSettings = new HashMap<String, Map<String,Object>>();
        overrideSkins = new HashMap<String, String>();

        loadAppSettings(context);

        Field[] fields = raws.getFields();

        for (Field field : fields) {
            // Only fields named plugin_... are read. getInt(null) reads the static resource id.
            if (StringUtils.startsWith(field.getName(), "plugin_")) {
                try {
                    Plugin p = PluginUtil.loadPlugin(context, field.getInt(null));

                    if (p != null) {
                        // The protocol must match exactly. A mismatch in any one plugin aborts all
                        // loading through CoreError.
                        if(PropertiesUtil.getProtocoleVersionCode(context) != p.getProtocol()){
                            throw new BadProtocolException(PropertiesUtil.getProtocoleVersionCode(context),p.getProtocol(), "Plugin <"+p.getLabel()+"><"+p.getVersion()+"> is not compatible with protocol "+PropertiesUtil.getProtocoleVersionCode(context));
                        }
                        Log.d(TAG, "plugin:"+p.toString());
                        // The registries are merged before add. If loadExtension throws,
                        // loadSettings and add are skipped for this plugin.
                        loadExtension(p);
                        loadSettings(p);
                        plugins.add(p);
                    }
                } catch (JSONException | IllegalAccessException e) {
                    Log.e(TAG, "error loading plugin:" + field.getName(), e);
                } catch (BadProtocolException e){
                    throw new CoreError("Plugins not loaded ", e);
                }
            }
        }

        // Runs only once the whole list is built, so the field order among dependent plugins does
        // not matter.
        verifyPluginDependencies();

        loadAppExtensions(context);

        loadOverrideSkins(context);
    }

    @Override
    public Object getCustomObject(String pluginId,String alias) {
        Class cl = getCustomClass(pluginId,alias);
        if (cl != null) {
            try {
                Constructor c = cl.getConstructor();
                return  c.newInstance();
            } catch (Exception e) {
                Log.e(TAG, "getCustomObject for " + pluginId + " alias:" + alias, e);
            }
        }
        return null;
    }

    @Override
    public Class getCustomClass(String pluginId,String alias) {
        if (pluginId != null) {
            String p = pluginId.toLowerCase();
            if (pluginsExtensions.containsKey(p)) {
                String ret = pluginsExtensions.get(p).get(alias);
                if (ret != null) {
                    try {
                        return Class.forName(ret);
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, "getCustomClass for " + pluginId + " alias:" + alias, e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each plugin first tries the class registered under alias delegate, then its own
     * getActivityDelegate class. The instance gets this manager as class resolver and settings
     * accessor. Reflection failures are printed and that plugin is skipped.
     */
    public List<IActivityDelegate> getPluginsActivityDelegate() {
        List<IActivityDelegate> ret = new ArrayList<>();
        if (plugins != null && plugins.size() > 0) {
            for (Plugin p : plugins) {
                if(p!=null) {
                    try {
                        // The cast throws ClassCastException, which is not caught, if the
                        // registered class is not a SimpleActivityDelegate.
                        SimpleActivityDelegate iad = (SimpleActivityDelegate) getCustomObject(p.getId(),"delegate");
                        if(iad == null && p.getActivityDelegate() != null) {
                            Class t = p.getActivityDelegate();
                            Constructor c = t.getConstructor();
                            iad = (SimpleActivityDelegate) c.newInstance();
                        }
                        if (iad != null) {
                            iad.setResolverCustomClass(this);
                            iad.setSettingsAccessor(this);
                            ret.add(iad);
                        }
                    } catch (InvocationTargetException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    public HashMap<String, String> getDefaultElements() {
        HashMap<String, String> ret = new HashMap<>();
        if(plugins != null && plugins.size()>0){
            // Walks backwards so that earlier plugins overwrite later ones. Example: with plugins
            // [A,B] both mapping button, B's value goes in first and A's then replaces it.
            for(int i=plugins.size()-1; i>=0; i--){
                Plugin p = plugins.get(i);
                Map<String, String> d = p.getDefaultElements();
                ret.putAll(d);
            }
        }
        return ret;
    }

    public HashMap<String, String> getDefaultModules() {
        HashMap<String, String> ret = new HashMap<>();
        if(plugins != null && plugins.size()>0){
            // Walks last to first, so the first-loaded plugin wins a shared key, as with elements.
            for(int i=plugins.size()-1; i>=0; i--){
                Plugin p = plugins.get(i);
                Map<? extends String, ? extends String> d = p.getDefaultModules();
                ret.putAll(d);
            }
        }
        return ret;
    }

    /**
     * Returns the class name itself, not an instance, from the first plugin in list order that
     * declares a non-empty one.
     */
    public String getDefaultMediaLoader() {
        if(plugins != null && plugins.size()>0){
            for(Plugin p : plugins){
                String d = p.getDefaultMediaLoader();
                if(d != null && !d.isEmpty()){
                    return d;
                }
            }
        }
        return null;
    }

    /**
     * Tries plugins in order. If a declared class cannot be found or built, the trace is printed
     * and the next plugin is tried. A class that is not an IModuleFactory throws an uncaught
     * ClassCastException.
     */
    public IModuleFactory getDefaultModuleFactory() {
        if(plugins != null && plugins.size()>0){
            for(Plugin p : plugins){
                String d = p.getDefaultModuleFactory();
                if(d != null && !d.isEmpty()){
                    Class<?> cl;
                    try {
                        cl = Class.forName(d);
                        Constructor<?> c = cl.getConstructor();
                        return  (IModuleFactory)c.newInstance();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Object getCustomSettingsObject(String pluginId, String key) throws SettingsException{
        if (pluginsSettings.get(pluginId.toLowerCase()) == null || pluginsSettings.get(pluginId.toLowerCase()).get(key) == null) {
            throw new SettingsException(SettingsException.Type.NOT_FOUND,"Settings not found. Plugin :"+pluginId+" key : "+key);
        }
        return pluginsSettings.get(pluginId.toLowerCase()).get(key);
    }

    @Override
    public String getCustomSettingsString(String pluginId, String key) throws SettingsException{
        Object data = getCustomSettingsObject(pluginId, key);
        // No conversion is done: a stored Integer asked for as a String gives BAD_TYPE.
        if(!(data instanceof String)) {
            throw new SettingsException(SettingsException.Type.BAD_TYPE,"Settings bad type. Plugin :"+pluginId+" key : "+key);
        }
        return (String)data;
    }

    @Override
    public int getCustomSettingsInt(String pluginId, String key) throws SettingsException{
        Object data = getCustomSettingsObject(pluginId, key);
        // Only an Integer passes, so a Long or Double value gives BAD_TYPE.
        if(!(data instanceof Integer)) {
            throw new SettingsException(SettingsException.Type.BAD_TYPE,"Settings bad type. Plugin :"+pluginId+" key : "+key);
        }
        return (Integer)data;
    }

    @Override
    public float getCustomSettingsFloat(String pluginId, String key) throws SettingsException{
        Object data = getCustomSettingsObject(pluginId, key);
        // Only a Float passes, so a Double or Integer value gives BAD_TYPE rather than being
        // widened or narrowed.
        if(!(data instanceof Float)) {
            throw new SettingsException(SettingsException.Type.BAD_TYPE,"Settings bad type. Plugin :"+pluginId+" key : "+key);
        }
        return (Float)data;
    }

    @Override
    public boolean getCustomSettingsBool(String pluginId, String key) throws SettingsException{
        Object data = getCustomSettingsObject(pluginId, key);
        if(!(data instanceof Boolean)) {
            throw new SettingsException(SettingsException.Type.BAD_TYPE,"Settings bad type. Plugin :"+pluginId+" key : "+key);
        }
        return (Boolean)data;
    }

}
