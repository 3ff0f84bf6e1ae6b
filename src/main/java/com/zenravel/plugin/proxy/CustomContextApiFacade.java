package com.zenravel.plugin.proxy;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * A facade to communicate between parts of the application that do not share the same MobyContext.
 * Keeps a registry of proxies and executes their commands by name.
 */
public class CustomContextApiFacade {

    /**
     * constant for Intent
     */
    public static final String EXECUTE_COMMAND_INTENT = MobyKBroadcastReceiver.generateUniqueKey() + ".intent.execute.command";
    /**
     * Extra keys sent along with EXECUTE_COMMAND_INTENT; sendExecuteCommandIntent fills all three.
     */
    public static final String EXTRA_PROXY = "extraProxy";
    public static final String EXTRA_COMMAND = "extraCommand";
    public static final String EXTRA_DATA = "extraData";
    public static final String COMMAND_RESPONSE_OK_INTENT = MobyKBroadcastReceiver.generateUniqueKey() + ".intent.response.command.ok";
    public static final String EVENT_INTENT = MobyKBroadcastReceiver.generateUniqueKey() + ".intent.event";
    public static final String EXTRA_EVENT = "extraEvent";

    /**
     * component TAG
     */
    private static final String TAG = "customContextApiFacade";
    /*
      * Singleton instance
      */
    private static CustomContextApiFacade apiFacade = null;
    /**
     * Keyed by Proxy.getName(). Registering a different proxy under an existing name replaces the
     * entry without stopping the old proxy.
     */
    Map<String, Proxy> proxies;


    private CustomContextApiFacade() {
        //Singleton constructor
        proxies = new HashMap<String, Proxy>();
    }

    private static void initFacade() {
        apiFacade = new CustomContextApiFacade();
    }

    /**
     * @return unique instance of the CustomContextApiFacade
     */
    public static CustomContextApiFacade getInstance() {
        // Created on first use and then kept; removeAllProxy empties the registry but never
        // replaces the instance.
        if (apiFacade == null) {
            initFacade();
        }
        return apiFacade;
    }

    /**
     * Tool method to broadcast an Intent asking to execute a command on a proxy
     * @param context
     * @param proxy name of the proxy
     * @param command name of the command
     * @param data parcelable data
     */
    public static void sendExecuteCommandIntent(Context context, String proxy, String command, Parcelable data) {
        // Data must be Parcelable so it can travel as an Intent extra in the broadcast.
        Intent intent = new Intent(EXECUTE_COMMAND_INTENT);
        intent.putExtra(EXTRA_PROXY, proxy);
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_DATA, data);
        // Delivery is asynchronous; the command is not run before this method returns.
        context.sendBroadcast(intent);
    }

    /**
     * Tool method to broadcast an Event.
     * @param context
     * @param eventName
     */
    public static void sendEventIntent(Context context, String eventName) {
        Intent intent = new Intent(EVENT_INTENT);
        intent.putExtra(EXTRA_EVENT, eventName);
        context.sendBroadcast(intent);
    }

    /**
     * Register a Proxy and start it
     * @param proxy
     */
    public void registerProxy(Proxy proxy) {
        // A proxy that is already running is refused and not stored, so any entry under its name
        // is kept.
        if (!proxy.isRunning()) {
            proxies.put(proxy.getName(), proxy);
            // Stored before start, so the proxy is already reachable by name while it registers
            // its commands.
            proxy.start();
        } else {
            Log.e(TAG, "Error proxy already started :" + proxy.getName());
        }
    }

    /**
     * Stop the proxy and remove it from the registry
     * @param name
     */
    public void removeProxy(String name) {
        Proxy proxy = proxies.get(name);
        if (proxy != null) {
            // The result of stop is ignored, so a proxy that was already stopped is still removed.
            proxy.stop();
            proxies.remove(name);
        } else {
            Log.e(TAG, "Error remove proxy, not found :" + name);
        }
    }

    /**
     * Stop and remove all proxy
     */
    public void removeAllProxy() {
        // Every proxy is stopped before the registry is cleared, as in removeProxy.
        for (Proxy proxy : proxies.values()) {
            proxy.stop();
        }
        proxies.clear();
    }

    /**
     * @param name of the proxy
     * @return the proxy or null if not found
     */
    public Proxy retrieveProxy(String name) {
        Proxy proxy = null;
        // Missing names are logged at debug level only and yield null, which callers must check.
        if (proxies.containsKey(name)) {
            proxy = proxies.get(name);
        } else {
            Log.d(TAG, "Error proxy missing :" + name);
        }
        return proxy;
    }

    /**
     * Execute the command named <commandName> on the Proxy named <proxyName>
     * This kind of call is performed in the same MobyContext
     * 
     * @param proxyName
     * @param commandName
     * @param data
     */
    public void executeCommand(IMobyContext mobyContext, String proxyName, String commandName, Object data) {
        // Runs synchronously in the caller's MobyContext with no listener; a missing proxy is only
        // logged.
        Proxy proxy = retrieveProxy(proxyName);
        if (proxy != null) {
            proxy.executeCommand(mobyContext, commandName, data);
        } else {
            Log.e(TAG, "Command not executed, proxy missing :" + proxyName);
        }
    }

}
