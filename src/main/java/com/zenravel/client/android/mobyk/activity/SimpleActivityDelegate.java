/*
 * Base implementation of the activity-delegate and moby-activity interfaces that plugins extend.
 * It holds the host activity, class resolver, event dispatcher and settings accessor only through
 * weak references, so it never keeps them from being collected. Most context and module getters
 * cast the host to MobyKActivity and forward to it, so the host must be a MobyKActivity. Callers
 * must set the activity and the other references before using the matching getters. The lifecycle
 * hooks do nothing here except track background state and drop references on destroy.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.plugin.IEventDispatcher;
import com.zenravel.client.android.mobyk.plugin.IPluginSettings;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;
import com.zenravel.client.android.mobyk.view.module.header.IBodyModule;
import com.zenravel.client.android.mobyk.view.module.header.IFooterModule;
import com.zenravel.client.android.mobyk.view.module.header.IHeaderModule;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.accessor.IContentAccessor;

import java.lang.ref.WeakReference;

public class SimpleActivityDelegate implements IActivityDelegate, IMobyActivity {

    /**
     * Each of these fields is null until its setter runs; the getters call get() on them directly.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<IResolverClass> mResolverCustomClass;
    private WeakReference<IEventDispatcher> mEventDispatcher;
    private WeakReference<IPluginSettings> mSettingsAccessor;
    /**
     * Set true in onPause and false in onResume, so subclasses can check whether the host is in
     * the background.
     */
    protected boolean isBackground;

    public SimpleActivityDelegate(){

    }

    /**
     * Clears the old reference before replacing it, so a held previous activity is released at
     * once.
     */
    protected void setActivity(Activity ctx){
        if(mActivity != null){
            mActivity.clear();
        }

        mActivity = new WeakReference<Activity>(ctx);

    }

    @Override
    public Activity getActivity(){
        // Returns null after onDestroy or once the activity has been collected.
        return mActivity.get();
    }

    @Override
    public IContextContainer getActualCellContext() {
        // The cast throws ClassCastException if the host is not a MobyKActivity; the same holds
        // for every forwarding getter here.
        return ((MobyKActivity)getActivity()).getActualCellContext();
    }

    @Override
    public IContextContainer getBodyContext() {
        return ((MobyKActivity)getActivity()).getBodyContext();
    }

    @Override
    public IBodyModule getActualBodyModule() {
        return ((MobyKActivity)getActivity()).getActualBodyModule();

    }

    @Override
    public IBodyModule getPreviousBodyModule() {
        return ((MobyKActivity)getActivity()).getPreviousBodyModule();

    }

    @Override
    public IHeaderModule getActualHeaderModule() {
        return ((MobyKActivity)getActivity()).getActualHeaderModule();
    }

    @Override
    public IFooterModule getActualFooterModule() {
        return ((MobyKActivity)getActivity()).getActualFooterModule();
    }

    @Override
    public int getApplicationId() {
        return ((MobyKActivity)getActivity()).getApplicationId();
    }

    @Override
    public String getSnapshotUid() {
        return ((MobyKActivity)getActivity()).getSnapshotUid();
    }

    @Override
    public boolean useLocalPackage() {
        return ((MobyKActivity)getActivity()).useLocalPackage();
    }

    @Override
    public IResolverClass getResolverCustomClass() {
        return mResolverCustomClass.get();
    }

    @Override
    public IResourcesResolver getResourcesResolver() {
        return ((MobyKActivity)getActivity()).getResourcesResolver();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {
        isBackground = true;
    }

    @Override
    public void onResume() {
        isBackground = false;
    }

    /**
     * Clears the activity, resolver and dispatcher references, so their getters return null from
     * here on.
     */
    @Override
    public void onDestroy() {

        if(mActivity != null){
            mActivity.clear();
        }
        if(mResolverCustomClass != null){
            mResolverCustomClass.clear();
        }
        if(mEventDispatcher != null){
            mEventDispatcher.clear();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void setResolverCustomClass(IResolverClass resolverCustomClass) {
        if(mResolverCustomClass != null){
            mResolverCustomClass.clear();
        }
        mResolverCustomClass = new WeakReference<IResolverClass>(resolverCustomClass);
    }

    public void setDispatcher(IEventDispatcher dispatcher) {
        if(mEventDispatcher != null){
            mEventDispatcher.clear();
        }
        mEventDispatcher = new WeakReference<IEventDispatcher>(dispatcher);

    }

    @Override
    public IEventDispatcher getEventDispatcher() {
        return mEventDispatcher.get();
    }

    @Override
    public IContentAccessor getContentAccessor() {
        return ((MobyKActivity)getActivity()).getContentAccessor();
    }

    /**
     * Unlike getContentAccessor, it reports a missing activity as a checked MobyKException instead
     * of returning through a null host.
     */
    @Override
    public IContentAccessor getNotNullContentAccessor() throws MobyKException {
        if( getActivity() != null){
            return ((MobyKActivity)getActivity()).getContentAccessor();
        }else{
            throw new MobyKException("Root Activity is destroy");
        }
    }

    @Override
    public IPluginSettings getSettingsAccessor() {
        return mSettingsAccessor.get();
    }

    /**
     * Stores only a weak reference, so the caller must keep the accessor alive elsewhere.
     */
    public void setSettingsAccessor(IPluginSettings settingsAccessor){
        mSettingsAccessor = new WeakReference<IPluginSettings>(settingsAccessor);
    }

    @Override
    public Context getContext() {
        // Returns the same object as getActivity, typed as a Context.
        return mActivity.get();
    }
}
