/*
 * Holds the app's customisation data, read from raw JSON resources, and looks up fully qualified
 * class names for views, value objects, adapters, commands, services and controllers.
 * loadAllCustom must run first: it fills the seven JSON structures, resets the per-service
 * settings cache and sets the loaded flag. The class-name lookups check that flag and throw
 * IllegalStateException or return null when it is unset. Lookups share one chain: getCustomClasses
 * picks a section, getObjectClass picks an entry and reads one string item from it, and getClass
 * performs each object step. One shared instance is created lazily by getInstance.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zenravel.appconnector.model.mobyt.family.MobytFamiliesVo;
import com.zenravel.client.android.mobyk.enums.ConnectorModeEnum;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.enums.ServiceType;
import com.zenravel.connector.model.settings.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage custom class
 */
public class CustomProperties {

    private static final String TAG = "CustomProperties";
    /**
     * Shared instance returned by getInstance, null until the first call.
     */
    private static CustomProperties instance = null;
    /** To store settings */
    private HashMap<Integer, Settings> requestSettings;
    /** Custom values store as settings */
    private HashMap<String, String> customSettings;
    /** Structures of the json file */
    private JSONObject services;
    /**
     * Once loadAllCustom has run, each of these holds the parsed raw resource of the same name, or
     * an empty object when that resource is missing or unreadable. Before that they are null.
     */
    private JSONObject actions;
    private JSONObject modules;
    private JSONObject elements;
    private JSONObject advertisment;
    private JSONObject commands;
    private JSONObject connector;
    /**
     * Set only at the end of loadAllCustom and never reset.
     */
    private boolean isLoaded = false;
    /**
     * Filled only when loadAllCustom runs in PROD connector mode. Otherwise it keeps its earlier
     * value, which is null on a fresh instance.
     */
    private MobytFamiliesVo mobytFamiliesVo;

    /**
     * Only the custom settings map is created here. requestSettings and the JSON structures wait
     * for loadAllCustom, so getAccountSetting needs that call to have happened first.
     */
    public CustomProperties() {
        customSettings = new HashMap<>();
    }

    /**
     * Singleton pattern
     */
    public static CustomProperties getInstance() {
        // Created on the first call and reused afterwards. The constructor is public, so an
        // instance built directly has its own separate state.
        if (instance == null) {
            instance = new CustomProperties();
        }
        return instance;
    }

    public boolean isInit() {
        return isLoaded;
    }

    /**
     * Entries live only in memory, and a repeated key replaces its earlier value.
     */
    public void addCustomSettings(String key, String value) {
        customSettings.put(key, value);
    }

    /**
     * Returns the field itself, so changes made by the caller show up in later reads.
     */
    public HashMap<String, String> getCustomSettings() {
        return customSettings;
    }

    /**
     * Calling this again re-reads every file and empties the settings cache. It leaves the
     * customSettings map untouched, and outside PROD mode it also leaves the families untouched.
     */
    public void loadAllCustom(Context context) {
        requestSettings = new HashMap<>();
        actions = loadJsonFile(context, "actions");
        elements = loadJsonFile(context, "elements");
        modules = loadJsonFile(context, "modules");
        services = loadJsonFile(context, "services");
        advertisment = loadJsonFile(context, "advertisment");
        commands = loadJsonFile(context, "commands");
        connector = loadJsonFile(context, "connector");
        // compareTo returning zero means the configured connector mode is PROD.
        if (ConnectorModeEnum.PROD.compareTo(PropertiesUtil.getConnectorMode(context)) == 0) {
            mobytFamiliesVo = AssetJsonLoader.loadMobytFamilies(context);
        }
        isLoaded = true;
    }

    /** Method to return the ad view qualified name */
    public String getAdsView() {
        String ads = null;
        // Returns null when the advertisment resource has no ads entry or loading has not
        // happened.
        if (advertisment != null && advertisment.has("ads")) {
            try {
                ads = advertisment.getString("ads");
            } catch (JSONException e) {
                Log.e(TAG, "[getAdsView] failed to parse advertisment.json");
            }
        }
        return ads;
    }

    /**
     * Method to return a object with all the custom resources needed
     *
     * @return JSONObject customContext with the relevant information
     */
    public JSONObject getCustomContext() {
        // Unlike getRestController, this throws when not loaded. The context entry must be a JSON
        // object; any other value is logged and gives null.
        if (isInit()) {
            JSONObject customContext = null;
            try {
                customContext = getClass(connector, "context");
            } catch (JSONException e) {
                Log.w(TAG, "[getCustomContext] failed to get customContext", e);
            }
            return customContext;
        } else {
            throw new IllegalStateException("Connector Custom Class not init");
        }
    }

    /**
     * Method to return the custom connector parser fields
     *
     * @return JSONArray customConnectorFields with the relevant information
     */
    public JSONArray getCustomConnectorFields() {
        if (isInit()) {
            JSONArray customConnectorFields = null;
            try {
                // The parser entry must be an array; any other value is logged and yields null.
                if (connector != null && connector.has("parser")) {
                    customConnectorFields = connector.getJSONArray("parser");
                }
            } catch (JSONException e) {
                Log.w(TAG, "[getCustomConnectorFields] failed to get customConnectorFields", e);
            }
            return customConnectorFields;
        } else {
            throw new IllegalStateException("Connector Custom Connector Fields not init");
        }
    }

    /**
     * Method to return mobyt families
     *
     * @return mobyt families
     */
    public MobytFamiliesVo getMobytFamilies() {
        return mobytFamiliesVo;
    }

    /**
     * Method to return settings by service
     *
     * @param serviceId service Id
     * @return Settings
     */
    public Settings getAccountSetting(Context context, int serviceId) {
        Settings settings;
        if (requestSettings.containsKey(serviceId)) {
            settings = requestSettings.get(serviceId);
        } else {
            settings = AssetJsonLoader.getAccountSettings(context, serviceId);
            if (settings != null) {
                requestSettings.put(serviceId, settings);
            }
        }
        return settings;
    }

    /**
     * Method to return a Class extension able to perform communication calls
     *
     * @return qualified name of the rest controller
     */
    public String getRestController() {
        // Before loading this returns null instead of throwing. It reads connector.rest.name, so a
        // connector resource of {"rest":{"name":"a.b.Rest"}} gives a.b.Rest.
        if (isInit()) {
            String restController = null;
            try {
                if (connector != null && connector.has("rest")) {
                    restController = getObjectClass(connector, "rest", "name");
                }
            } catch (JSONException e) {
                Log.w(TAG, "[getRestController] failed to get CustomRestController", e);
            }
            return restController;
        }
        return null;
    }

    /**
     * Method to return the controller class of a connector
     *
     * @return qualified name of the connector controller
     */
    public String getConnectorController(String connectorId) {
        if (isInit()) {
            String controller = null;
            try {
                // The controller object maps connector ids to class names, so the id is used as
                // the item key. For example, {"controller":{"42":"a.b.Ctrl"}} gives a.b.Ctrl for
                // id 42.
                if (connector != null && connector.has("controller")) {
                    controller = getObjectClass(connector, "controller", connectorId);
                }
            } catch (JSONException e) {
                Log.w(TAG, "[getConnectorController] failed to get getConnectorController", e);
            }
            return controller;
        }
        return null;
    }

    /**
     * Method to return the service qualified name
     *
     * @param type Service type
     * @return qualified name
     */
    public String getService(ServiceType type) {
        String className = null;
        if (isInit()) {
            try {
                // Every case reads services.<key>.name. A type with no entry gives null. A value
                // that is not an object is logged and also gives null.
                switch (type) {
                    case MUR:
                        className = getObjectClass(services, "mur", "name");
                        break;
                    case MEDIA:
                        className = getObjectClass(services, "media", "name");
                        break;
                    case BEACON:
                        className = getObjectClass(services, "beacon", "name");
                        break;
                    case SHARE:
                        className = getObjectClass(services, "share", "name");
                        break;
                    case COLLECT:
                        className = getObjectClass(services, "collect", "name");
                        break;
                    case MOBYT:
                        className = getObjectClass(services, "mobyt", "name");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to get class name for type: " + type, e);
            }
        } else {
            throw new IllegalStateException("Service Custom Class not init");
        }
        return className;
    }

    /**
     * Method to return the command qualified name
     *
     * @param uidType type the Type of the command (action/command)
     * @param uid     action or command
     * @return qualified name
     */
    public String getCommandClassName(CustomType uidType, String uid) {
        String className = null;
        if (isInit()) {
            try {
                // Only ACTION has commands; any other type is logged and gives null.
                switch (uidType) {
                    case ACTION:
                        className = getCustomClasses(actions, "actions", uid, "command");
                        break;
                    default:
                        Log.w(TAG, "[getCommandClassName] can not retrieve command for type: " + uidType + ", uid: " + uid);
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to get class name for type: " + uidType + ", uid: " + uid, e);
            }
        } else {
            throw new IllegalStateException("Command Custom Class not init");
        }
        return className;
    }

    /**
     * Method to return the adapter qualified name
     *
     * @param uidType the Type of the adapter (module)
     * @param uid     module uid
     * @return qualified name
     */
    public String getAdapterClassName(CustomType uidType, String uid) {
        String className = null;
        if (isInit()) {
            try {
                // Only MODULE defines adapters; other types give null without logging.
                switch (uidType) {
                    case MODULE:
                        className = getCustomClasses(modules, "modules", uid, "adapter");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to get class name for type: " + uidType + ", uid: " + uid, e);
            }
        } else {
            throw new IllegalStateException("View Custom Class not init");
        }
        return className;
    }

    /**
     * Method to return the view qualified name
     *
     * @param uidType type the Type of the view (action/module/element/command)
     * @param uid     action or uid
     * @return qualified name
     */
    public String getViewClassName(CustomType uidType, String uid) {
        String className = null;
        if (isInit()) {
            try {
                // Each type reads its own resource, whose top-level key repeats the resource name.
                // For example, an elements resource of {"elements":{"<uid>":{"view":"a.b.V"}}}
                // gives a.b.V for that uid.
                switch (uidType) {
                    case ACTION:
                        className = getCustomClasses(actions, "actions", uid, "view");
                        break;
                    case MODULE:
                        className = getCustomClasses(modules, "modules", uid, "view");
                        break;
                    case ELEMENT:
                        className = getCustomClasses(elements, "elements", uid, "view");
                        break;
                    case COMMAND:
                        className = getCustomClasses(commands, "commands", uid, "view");
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to get class name for type: " + uidType + ", uid: " + uid, e);
            }
        } else {
            throw new IllegalStateException("View Custom Class not init");
        }
        return className;
    }

    /**
     * Method to return the value object qualified name
     *
     * @param uidType type the Type of the Vo (action/module/element)
     * @param uid     action or uid
     * @return qualified name
     */
    public String getVoClassName(CustomType uidType, String uid) {
        String className = null;
        if (isInit()) {
            try {
                // The item key is Vo with this exact case. COMMAND and other types give null.
                switch (uidType) {
                    case ACTION:
                        className = getCustomClasses(actions, "actions", uid, "Vo");
                        break;

                    case MODULE:
                        className = getCustomClasses(modules, "modules", uid, "Vo");
                        break;

                    case ELEMENT:
                        className = getCustomClasses(elements, "elements", uid, "Vo");
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Failed to get Vo class name for type: " + uidType + ", uid: " + uid, e);
            }
        } else {
            throw new IllegalStateException("Custom Class not init");
        }
        return className;
    }

    /** Common method to receive a type of file and return the specific class aimed */
    private String getCustomClasses(JSONObject object, String type, String uid, String typeObject)
            throws JSONException {
        // Returns null when the section key is absent. A section or entry that is not an object
        // throws JSONException to the public caller, which logs it.
        String className = null;
        if (object != null && object.has(type)) {
            JSONObject array = object.getJSONObject(type);
            className = getObjectClass(array, uid, typeObject);
        }
        return className;
    }

    /** Returns the string value of an item inside a referenced object, or null */
    private String getObjectClass(JSONObject object, String refObject, String refObjectItem)
            throws JSONException {
        String className = null;
        // A missing item gives null, but a refObject entry that is not an object throws
        // JSONException from getClass.
        JSONObject element = getClass(object, refObject);
        if (element != null && element.has(refObjectItem)) {
            className = element.getString(refObjectItem);
        }
        return className;
    }

    /**
     * Returns null when the parent is null or lacks the key, so callers can chain lookups on
     * sections that were never loaded.
     */
    private JSONObject getClass(JSONObject object, String refObject) throws JSONException {
        JSONObject element = null;
        if (object != null && object.has(refObject)) {
            element = object.getJSONObject(refObject);
        }
        return element;
    }

    /**
     * Never returns null: a missing resource, a read failure or invalid JSON each give an empty
     * object, so a bad file only makes its own lookups return null.
     */
    private JSONObject loadJsonFile(Context context, String fileName) {
        JSONObject jsonObjects;
        try {
            Resources res = context.getResources();

            // getIdentifier returns 0 when no raw resource of that name exists. openRawResource
            // then throws Resources.NotFoundException, which is handled below.
            int idRef =
                    res.getIdentifier(fileName, "raw", context.getPackageName());
            InputStream is = context.getResources().openRawResource(idRef);
            try {
                String json = IOUtils.toString(is);
                jsonObjects = new JSONObject(json);
            } finally {
                // The stream is closed even when JSON parsing fails.
                IOUtils.closeQuietly(is);
            }

        } catch (Resources.NotFoundException e) {
            jsonObjects = new JSONObject();

            Log.d(TAG, "Resource not found: " + fileName);

        } catch (IOException e) {
            Log.w(TAG, "Failed to open resource file" + fileName, e);
            jsonObjects = new JSONObject();
        } catch (JSONException e) {
            jsonObjects = new JSONObject();
            Log.e(TAG, "Failed to build json "+fileName, e);
        }
        return jsonObjects;
    }
}
