/*
 * Holds the variable definitions parsed from a context JSON and the application-scope container,
 * and resolves variable names or paths to their definitions. loadContextDefinition fills the map
 * and creates the container, so it has to run before lookups or getApplicationContext. Until it
 * runs, definitions is empty and the container is null. A deprecated static helper broadcasts a
 * local intent carrying a variable path.
 */
package com.zenravel.plugin.context;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zenravel.plugin.context.model.ScopeTypeEnum;
import com.zenravel.plugin.context.model.VariableDefinitionVo;
import com.zenravel.plugin.path.utils.PathHelper;
import com.zenravel.plugin.proxy.BaseProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextProxy extends BaseProxy {
    public static final String NAME = "com.zenravel.plugin.context.ContextProxy";

    /**
     * PARAMS is the intent extra key under which sendContextUpdatedNotification puts the variable
     * path.
     */
    public static final String PARAMS = "params";
    public static final String RESULT_STATE = "error_state";

    public static final Integer STATE_OK = 0;
    public static final Integer STATE_KO = -1;

    @Deprecated
    public static final String STATE_CONTEXT_UPDATED = "com.zenravel.plugin.context.state.updated";

    /**
     * Keyed by variable key. getDefinitions returns this same map, so callers see reloads, and
     * changes they make land here.
     */
    protected final Map<String, VariableDefinitionVo> definitions = new HashMap<>();
    /**
     * Replaced by a new SimpleContext on every load, so values stored in the previous application
     * context are dropped.
     */
    private IContextContainer applicationContext;

    public ContextProxy(String name)
    {
        super(name);
    }

    public Map<String, VariableDefinitionVo> getDefinitions() {
        return definitions;
    }

    @Override
    public boolean start()
    {
        return super.start();
    }

    @Override
    public boolean stop()
    {
        return super.stop();
    }

    public void loadContextDefinition(JSONObject jsonContext) throws JSONException
    {
        // Clearing before parsing makes a reload replace the definitions rather than merge them.
        // The application context is reset even when jsonContext is null.
        definitions.clear();
        applicationContext = new SimpleContext(ScopeTypeEnum.APPLICATION);
        if(jsonContext!=null){
            // Expects {"context":{"variables":{key:{...}}}}. A missing object throws JSONException
            // after the map was cleared. An exception inside the loop leaves only the entries
            // parsed so far.
            JSONObject jsonVar = jsonContext.getJSONObject("context").getJSONObject("variables");
            // names() gives null for an object with no keys, hence the null check.
            JSONArray keys = jsonVar.names();
            if(keys!=null){
                for(int i=0;i<keys.length();i++){
                    VariableDefinitionVo definition = new VariableDefinitionVo(keys.getString(i),jsonVar.getJSONObject(keys.getString(i)));
                    definitions.put(definition.getKey(), definition);
                }
            }
        }
    }

    /**
     *
     * @param variableName the variable key, optionally followed by an index in brackets
     * @return the matching definition or null
     */
    public VariableDefinitionVo getVariableDefinitionByName(String variableName)
    {
        // Strips a bracketed index before the lookup. "items[2]" splits into "items" and "2]", and
        // only "items" is used as the key. A null name throws NullPointerException.
        String[] splitVarName=variableName.split("\\[");
        final String s=(splitVarName.length>0)?splitVarName[0]:variableName;
        return definitions.get(s);
    }

    public VariableDefinitionVo getVariableDefinitionByPath(String path)
    {
        // The name taken from the path still goes through the bracket stripping in
        // getVariableDefinitionByName. A null name from PathHelper gives null without a lookup.
        String variableName = PathHelper.getKeyContextWithPath(path);
        if(variableName != null)
        {
            return getVariableDefinitionByName(variableName);
        }
        return null;
    }

    public IContextContainer getApplicationContext()
    {
        return applicationContext;
    }

    /* START block of deprecated method */

    @Deprecated
    public static String getStateContextUpdatedNotification()
    {
        return STATE_CONTEXT_UPDATED;
    }

    @Deprecated
    public static void sendContextUpdatedNotification(Context context, String variablePath)
    {
        // Sent through LocalBroadcastManager, so only receivers registered in this app get it;
        // they read the path from the PARAMS extra.
        Intent intent = new Intent(ContextProxy.getStateContextUpdatedNotification());
        intent.putExtra(ContextProxy.PARAMS, variablePath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /* END block of deprecated method */
}
