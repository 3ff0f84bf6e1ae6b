/*
 * Reads JSON from raw resources and turns a pair of them into a Plugin instance by reflection.
 * loadPlugin reads a definition file and takes the plugin id from it. It builds the name of a
 * second "impl_" raw file from that id, loads it too, and hands both objects to
 * loadPluginFromJson. That method instantiates the class named by the impl's "main" key and gives
 * it both configs. The remaining helpers read JSONObject values with defaults instead of
 * exceptions, and the synchronized methods share the class lock, so plugin loads run one at a
 * time.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zenravel.client.android.mobyk.plugin.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtil {
	
	private static final String TAG = "PluginUtil";

    /**
     * A resource id of 0 or below returns null without touching resources; 0 is what getIdentifier
     * yields for an unknown name. Any read or parse failure is logged and also gives null.
     */
    public static synchronized JSONObject loadJsonFromFile (Resources resources, int resource) {
        Log.i(TAG, "[loadPlugin] " + resource);
        JSONObject json = null;
        if (resource > 0) {
            InputStream ins = null;
            try {
                ins = resources.openRawResource(resource);
                json = new JSONObject (AssetReaderUtil.getContentOfFile(ins, "UTF-8"));
            }
            catch (Exception e) {
                Log.e(TAG, "[loadPlugin] error (resId:" +resource+")", e);
            }
            finally {
                // The stream is closed here whether or not parsing succeeded, so a malformed file
                // still releases it.
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return json;
    }

  
    /**
     * Load plugin using id to get impl resource id. Plugin id must be define.
     * @throws JSONException
     */
	public static synchronized Plugin loadPlugin(Context context, int resource) throws JSONException
	{
        Log.i(TAG, "[loadPlugin] " + resource);
        Plugin plugin = null;
		if (resource > 0) {
			// def plugin
			JSONObject config = loadJsonFromFile(context.getResources(), resource);
			if (config == null) return null;
            // A missing "plugin" object or "id" string throws JSONException to the caller rather
            // than returning null.
            JSONObject pluginConfig = config.getJSONObject("plugin");
			String id = pluginConfig.getString("id");
            // resource impl plugin
            String pluginImplResourceName = "impl_"+id.toLowerCase();
            int pluginImplResourceId = context.getResources().getIdentifier(pluginImplResourceName, "raw", context.getPackageName());
            JSONObject pluginImpl = loadJsonFromFile(context.getResources(), pluginImplResourceId);
			plugin = loadPluginFromJson(pluginConfig, pluginImpl);
		}
		
		return plugin;
	}


	
	public static synchronized Plugin loadPluginFromJson (JSONObject config, JSONObject impl_config) throws JSONException {
		Plugin plugin = null;
		
		if (config != null && impl_config != null) {

			Log.i(TAG, "load plugin: " + config.optString("label"));
            // A missing "main" key throws JSONException out of this method, since this lookup sits
            // outside the try.
            String main = impl_config.getString("main");
			if (main != null && !main.isEmpty()) {
				try {
					Log.i(TAG, "try to instantiate " + main);
					Class<?> _class;
					_class = Class.forName(main);

				    // The class needs a public no-argument constructor. A missing class or
				    // constructor, or a class that is not a Plugin, is caught below and yields
				    // null.
				    Constructor<?> cons = _class.getConstructor();
				    plugin = (Plugin) cons.newInstance();
				    if (plugin != null) {
				    	Log.i(TAG, "Plugin is loaded: " + plugin.getClass().getName());
						// The definition's "plugin" object is set before the impl object.
						plugin.setConfig(config);
                        plugin.setImpl(impl_config);
				    }

				} catch (Exception e) {
                    Log.e(TAG, "loadPluginFromJson", e);
                    plugin = null;
				}
			}
		}
		
		return plugin;
	}

    
	
	public static JSONObject getItem (JSONObject item, String name)
	{
		if (item != null)
			return item.optJSONObject(name);
		return null;
	}

	public static Map<String,String> getMap (JSONObject item) {
		Map<String, String> maps = new HashMap<String, String>();
		if (item != null) {
			Iterator<String> iterKey = item.keys();

			while (iterKey.hasNext()) {
				String itemKey = iterKey.next();
				// Nested objects contribute their "and" value and plain values their string form,
				// and empty results are dropped. So {"a":"x","b":{"and":"y"},"c":""} gives {a=x,
				// b=y}.
				String result = item.optJSONObject(itemKey) == null ? item.optString(itemKey) :
						PluginUtil.getString(item.optJSONObject(itemKey), "and");
				if (result != null && !result.isEmpty()) {
					maps.put(itemKey, result);
				}
			}
		}
		return maps;
	}

	
	public static String getString (JSONObject item, String name)
	{
		if (item != null)
			return item.optString(name);
		// A null item reads as the empty string, the same as a missing key.
		return "";
	}
	
	public static int getInt (JSONObject item, String name)
	{
		if (item != null)
			return item.optInt(name, 0);
		return 0;
	}

    public static synchronized Map<String,String> loadPluginExtension (Resources res, int resId) {
        JSONObject json = loadJsonFromFile(res, resId);
        // Uses JsonUtil.getMap, not this class's getMap, and returns null rather than an empty map
        // when the file can't be read.
        return json != null ? JsonUtil.getMap(json) : null;
    }
}
