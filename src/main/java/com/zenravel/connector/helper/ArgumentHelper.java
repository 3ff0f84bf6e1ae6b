/*
 * Name-based lookups over the argument list of an IArgumentHelper, used for both request
 * parameters and settings.
 */
package com.zenravel.connector.helper;

import com.zenravel.connector.model.ArgumentValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cette classe contiens un ensemble de méthodes d'aide pour manipuler les paramètres criteria ou settings
 *
 */
public class ArgumentHelper {

    IArgumentHelper args;

    public ArgumentHelper(IArgumentHelper request){
        this.args = request;
    }


    /**
     * Linear scan returning the first argument with an equal name; a null name, helper or list, or
     * no match, yields an empty string rather than null.
     */
    public Object getValueByName(String name){
        if(name!=null && args!=null && args.getArguments()!=null && !args.getArguments().isEmpty()) {
            Iterator<ArgumentValue> iterator = args.getArguments().iterator();
            while( iterator.hasNext()) {
                ArgumentValue argument = iterator.next();
                if(argument!=null && name.equals(argument.getName())){
                    return argument.getValue();
                }
            }
        }
        return "";
    }

    public String getStringByName(String name) {
        Object value = getValueByName(name);
        // A stored null value also comes back as an empty string.
        return  value!=null ? value.toString() : "";
    }
    /**
     * Same scan as getValueByName; use it to tell a missing argument from one whose value is
     * empty.
     */
    public boolean hasArgumentByName(String name){
        if(name!=null && args!=null && args.getArguments()!=null && !args.getArguments().isEmpty()) {
            Iterator<ArgumentValue> iterator = args.getArguments().iterator();
            while( iterator.hasNext()) {
                ArgumentValue argument = iterator.next();
                if(argument!=null && name.equals(argument.getName())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When names repeat, the last one wins here, while getValueByName returns the first.
     */
    public Map<? extends String, ? extends Object> getAllArgs() {
        Map<String,Object> map = new HashMap< String, Object>(); 

        for (ArgumentValue a : args.getArguments()) {
            map.put(a.getName(), a.getValue());
        }
        return map;
    }
}
