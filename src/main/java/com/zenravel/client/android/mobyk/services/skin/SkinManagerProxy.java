/*
 * Proxy that ties LoadSkinCommand to the COMMAND_LOAD notification name. The command is registered
 * only when the base start succeeds, and it is removed before the base stop runs.
 */
package com.zenravel.client.android.mobyk.services.skin;

import com.zenravel.client.android.mobyk.services.skin.command.LoadSkinCommand;
import com.zenravel.plugin.proxy.BaseProxy;

/**
 * <b>Class</b> : SkinManagerProxy<br/>
 *     Registers the skin loading command
 */
public class SkinManagerProxy extends BaseProxy {
    /*
     * CONSTANTES
     */
    public static final String NAME = "SkinManagerProxy";
    // Error
    public static final int ERROR_SKIN_NOT_FOUND = 2001;
    /**
     * LoadSkinCommand passes 2001 to its failure path when no skin file is found or written, and
     * 2002 when it is given no skin id.
     */
    public static final int ERROR_SKIN_ID_NULL = 2002;

    // Notifications name
    public static final String COMMAND_LOAD = "com.zenravel.proxy.skin.command";

    /**
     * CONSTRUCTOR
     * @param proxyName
     */
    public SkinManagerProxy(String proxyName) {
        super(proxyName);
    }

    @Override
    public boolean start(){
        boolean res = super.start();
        if(res){
            registerCommand(new LoadSkinCommand(), COMMAND_LOAD);
        }
        return res;
    }
    @Override
    public boolean stop(){
        removeCommand(COMMAND_LOAD);
        return super.stop();
    }

}
