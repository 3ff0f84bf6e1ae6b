/*
 * Serves as the cell view for one mobyt in a list body, holding that mobyt's uid and the activity
 * through a weak reference. When one of its elements is selected, it tells the body module which
 * mobyt and which cell are selected. The background can be a plain color, a gradient, or a skin
 * loaded asynchronously through the skin proxy, and each of these clears the previous background
 * first.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;

public class MobyKAdapterView extends RelativeLayout implements ElementViewListener{


	private static final String TAG = "MobyKAdapterView";

	private String mobytUid;
	/**
	 * Skin id of the latest request; it is compared in the callback so that older requests
	 * finishing later are ignored.
	 */
	private int waitingSkinId = 0;	
	
	public MobyKAdapterView(Context context){
		super(context);
	}

	WeakReference<IMobyActivity> mMobyActivityWeakReference;
	
	public MobyKAdapterView(IMobyActivity context, int height){
		super(context.getContext());
		// A weak reference, so the cell does not keep the activity alive; getMobyContext returns
		// null once the activity is gone.
		mMobyActivityWeakReference = new WeakReference<IMobyActivity>(context);
		// Used as a minimum height, so content can make the cell taller.
		this.setMinimumHeight(height);
	}
	
	@Deprecated
	public MobyKActivity getRootActivity(){
		return  ((MobyKActivity)getContext());
	}

	public IMobyActivity getMobyContext() {
		return mMobyActivityWeakReference.get();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void elementIsSelected(ElementViewInterface element){

		// The selection is stored on the body module, first the mobyt uid and then this cell.
		getRootActivity().getBodyModule().setSelectedMobyt(getMobytUid());
		getRootActivity().getBodyModule().setSelectedCell(this);
	}

	/**
	 * MobyKAdapterView cannot change state
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void stateHasChanged(boolean newValue) {}

	public String getMobytUid() {
		return mobytUid;
	}

	public void setMobytUid(String uid) {
		mobytUid = uid;
	}
	
	private void clearBg() {
		CompatibilityUtils.setDrawable(this, null); // remove it
	}
	
	public void drawBGSkinId(final int skinId) 
	{
		waitingSkinId = skinId;

		SkinManagerProxy proxy = (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");

		proxy.executeCommand(getMobyContext(), "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
			@Override
			public void commandWillCanceled(Command command) {
			}
			@Override
			public void commandStarted(Command command) {
			}

			@Override
			public void commandFinished(Command command, Object data) 
			{
				// For example, after drawBGSkinId(3) and then drawBGSkinId(7), if skin 3 finishes
				// last, waitingSkinId is 7 and its drawable is dropped. Null data also leaves the
				// background unchanged.
				if (null != data && waitingSkinId == skinId) 
				{
			    	// The result data is cast to String and turned into a drawable by MediaUtils.
			    	drawBGSkin(MediaUtils.getSkinDrawable(getMobyContext(), (String) data, -1, -1));
				}
			}
		});
	}

	private void drawBGSkin(Drawable drawable) {
		clearBg();

		CompatibilityUtils.setDrawable(this, drawable);
	}
	
	public void drawBGColor(Integer color) {
		clearBg();
		
		this.setBackgroundColor(color);
	}
	
	public void drawBGShade(BGShadeVo shadeVo) {
		clearBg();
		
		ViewUtils.addGradientToView(this, shadeVo);
	}

}
