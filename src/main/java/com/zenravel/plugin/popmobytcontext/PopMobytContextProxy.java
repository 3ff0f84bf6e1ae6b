/*
 * Keeps a last-in, first-out stack of shown mobyts. While the proxy is started, it exposes the
 * stack through three commands: clear, pop and push. Start and stop register and remove those
 * commands only when the base state change succeeds.
 */
package com.zenravel.plugin.popmobytcontext;

import android.util.Log;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.plugin.proxy.BaseProxy;

import java.util.ArrayList;

public class PopMobytContextProxy extends BaseProxy {

	/**
	 * Commands look this proxy up in the facade by this key. The facade files proxies under
	 * getName(), so the proxy must be built with NAME as its name to be found.
	 */
	public static final String NAME = "com.zenravel.plugin.popmobycontext.proxy.name";

	private static String TAG ="com.zenravel.goldkey.proxy.PopMobytContextProxy";



	/**
	 * LIFO for showed mobyt
	 */
	private final ArrayList<MobytVo> mobytsLifo = new ArrayList<MobytVo>();

	private boolean isFromOffers = false;
	
	public PopMobytContextProxy(String name) {
		super(name);
	}

	@Override
	public boolean start() {
		boolean res = super.start();
		// Skipped when the base start reports the proxy already running, so commands are not
		// registered twice.
		if (res)
		{
			registerCommand(new ClearMobytCommand(), "com.zenravel.plugin.popmobycontext.proxy.command.clear");
			registerCommand(new PopMobytCommand(), "com.zenravel.plugin.popmobycontext.proxy.command.pop");
			registerCommand(new PushMobytCommand(), "com.zenravel.plugin.popmobycontext.proxy.command.push");
		}
		return res;
	}

	@Override
	public boolean stop() {
		boolean res = super.stop();
		// Commands are removed only on an actual running-to-stopped change.
		if (res)
		{
			removeCommand("com.zenravel.plugin.popmobycontext.proxy.command.clear");
			removeCommand("com.zenravel.plugin.popmobycontext.proxy.command.pop");
			removeCommand("com.zenravel.plugin.popmobycontext.proxy.command.push");
		}
		return res;
	}


	public void pushMobyt(MobytVo mobyt)
	{
		mobytsLifo.add(mobyt);
		Log.d(TAG, "SIZE : " +mobytsLifo.size());
	}
	
	public void popMobyt()
	{
		// Removes the last element, which is the top. The stack must be non-empty; PopMobytCommand
		// checks getActualMobyt() before calling this.
		mobytsLifo.remove(mobytsLifo.size()-1);
		Log.d(TAG, "SIZE : " +mobytsLifo.size());
	}
	
	public void clearMobyt()
	{
		mobytsLifo.clear();
		Log.d(TAG, "SIZE : " +mobytsLifo.size());
	}
	
	public MobytVo getActualMobyt()
	{
		// Returns the top element, or null for an empty stack.
		return mobytsLifo.size()>0?mobytsLifo.get(mobytsLifo.size()-1):null;
	}

}
