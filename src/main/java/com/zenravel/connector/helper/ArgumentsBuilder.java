/*
 * Builds the name-to-value map sent for a connector call from a config, request parameters,
 * settings and universal fields. The setters must run first: build dereferences the config and the
 * parameters helper, and reaches the settings helper when a linked value is not found. It gathers
 * a context of request values, resolves each linked common parameter from universal fields, that
 * context, settings or a default, then lets an optional delegate rewrite the result.
 */
package com.zenravel.connector.helper;

import android.content.Context;

import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.model.Parameter;
import com.zenravel.connector.model.SearchArgument;
import com.zenravel.connector.model.action.ISearchActionSetting;
import com.zenravel.connector.model.protocol.ConnectorFieldUniversel;
import com.zenravel.connector.model.protocol.ModePaginateEnum;
import com.zenravel.connector.model.settings.IConnectorSetting;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ArgumentsBuilder {
    protected ArgumentHelper parametersHelper;
    private ArgumentHelper settingsHelper;

    /**
     * Kept by reference, so a page token added during build also lands in the caller's map.
     */
    private HashMap<String,Object> universalFields;

    protected IConnectorSetting config;

    private ICustomDelegate delegate;

    public void setSettings(IArgumentHelper settings) {
        this.settingsHelper =  new ArgumentHelper(settings);
    }

    public void setParameters(IArgumentHelper parameters) {
        this.parametersHelper =  new ArgumentHelper(parameters);
    }

    public  void setConfig(IConnectorSetting config){
        this.config = config;
    }

    public  void setUniversalFields(HashMap<String,Object> universalFields){
        this.universalFields = universalFields;
    }

    public void setCustomDelegate(ICustomDelegate delegate) {
        this.delegate = delegate;
    }

    public  HashMap<String,Object> build(Context ctx) throws ConnectorException {
        HashMap<String,Object>  context  = new HashMap<String,Object>();

        // Search actions keep only the parameters they declare; other actions pass every parameter
        // through.
        if(config.getAction() instanceof  ISearchActionSetting){
            ISearchActionSetting action = (ISearchActionSetting) config.getAction();
            List<SearchArgument> args = action.getArguments();
            for(SearchArgument par : args){
                if(par!=null && parametersHelper.hasArgumentByName(par.getName())){
                    context.put(par.getName(),parametersHelper.getValueByName(par.getName()));
                }
            }
            // With token pagination the incoming page token is exposed as a universal field, or as
            // an empty string when absent.
            if(ModePaginateEnum.TOKEN.is(action.getModePaginate())){
                if(universalFields==null){
                    universalFields = new HashMap<String,Object>();
                }
                universalFields.put(ConnectorFieldUniversel.PAGE_TOKEN.getValue(),parametersHelper.getValueByName(ConnectorFieldUniversel.PAGE_TOKEN.getValue()));
            }

        } else {
            context.putAll(parametersHelper.getAllArgs());

        }

         HashMap<String,Object>  out
                 = new HashMap<String,Object>();

        // Without a common section the result stays empty and the delegate is not called.
        if(config.getCommon() != null) {
            for (Parameter ar : config.getCommon().getParameters()) {
                Object value;
                // Parameters without a link are left out of the result entirely.
                if (ar != null && ar.getLink() != null) {

                    String key = ar.getLink() != null ? ar.getLink().getKeyString() : null;

                    // Universal links win; a key missing from universalFields gives a null value,
                    // not a fallback.
                    if (ar.getLink().isUniversal() && universalFields != null && ar.getLink().getKey() != null) {
                        value = universalFields.get(ar.getLink().getKey().toString());

                    } else if (key != null && context.containsKey(key)) {

                        value = context.get(key);
                        // LAT and LON split a "lat,lon" string: "48.8,2.3" gives 48.8 for LAT and
                        // 2.3 for LON; anything not in exactly two parts is kept whole.
                        if (ar.getLink() != null && ar.getLink().getExtra() != null) {
                            if (ar.getLink().getExtra().equals("LON")) {
                                String[] splitKey = ((String) context.get(key)).split(",");
                                if (splitKey.length == 2) {
                                    value = splitKey[1];
                                }
                            } else if (ar.getLink().getExtra().equals("LAT")) {
                                String[] splitKey = ((String) context.get(key)).split(",");
                                if (splitKey.length == 2) {
                                    value = splitKey[0];
                                }
                            }
                        }
                    } else {
                        // Settings are looked up by the parameter's own name, not by the link key.
                        value = settingsHelper.hasArgumentByName(ar.getName()) ?
                                settingsHelper.getValueByName(ar.getName()) : getDefaultValue(ar);
                    }

                    out.put(ar.getName(), value);
                }
            }
            // The delegate sees the full context and may return a different map, which replaces
            // the result.
            if(delegate!=null){
                out = delegate.modifyContext(ctx, config.getCommon().getUid(),context,out);
            }
        }

        return out;
    }

    private Object getDefaultValue(Parameter parameter) {
        Object value;
        if (parameter.getDefaultValue() != null) {
            String tmp = parameter.getDefaultValue().toString();
            // A default such as "$currency" is read from the setting named currency; if that
            // setting is missing, the raw default object is returned.
            if (settingsHelper != null && StringUtils.startsWith(tmp, "$")) {
                String keySettings = tmp.substring(1, tmp.length());
                if (settingsHelper.hasArgumentByName(keySettings)) {
                    return settingsHelper.getStringByName(keySettings);
                }
            }
            value = parameter.getDefaultValue();
        } else {
            // Parameters with no default resolve to an empty string.
            value = "";
        }
        return value;
    }
}
