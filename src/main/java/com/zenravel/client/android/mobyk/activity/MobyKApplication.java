/*
 * Initialises the app process and serves as its central registry for plugins and analytics
 * trackers. On create it starts the image library, logs the device id, loads plugins into a
 * PluginManager, initialises ComponentFactory and then loads the tracker list. The tracker list
 * comes either synchronously from the local package or asynchronously from a network request whose
 * callback fills it later, so findTracker can return null until that arrives. Tracker instances
 * are built lazily per uid and cached in a map, and the plugin manager is exposed under two
 * interfaces for class resolution and settings.
 */
package com.zenravel.client.android.mobyk.activity;

import com.facebook.drawee.backends.pipeline.Fresco;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenravel.client.android.mobyk.enums.TrackerProvider;
import com.zenravel.client.android.mobyk.enums.TrackerType;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.tracking.TrackingHelper;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;
import com.zenravel.client.android.mobyk.plugin.IPluginSettings;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;
import com.zenravel.client.android.mobyk.plugin.PluginManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.tracking.TrackingRequestTask;
import com.zenravel.client.android.mobyk.services.tracking.ITracker;
import com.zenravel.client.android.mobyk.services.tracking.tracker.GATracker;
import com.zenravel.client.android.mobyk.utils.BuildConfigUtil;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.mobyk.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobyKApplication extends MultiDexApplication {

    private static final String  TAG              = "MobyKApplication";
    private static final String  TRACKER_UID_DEV  = "UA-00000000-0";

    /**
     * Created in loadPlugins during onCreate; every plugin accessor below depends on it, so they
     * must not be called before onCreate.
     */
    private PluginManager mPluginManager;
    /**
     * Cache of built trackers keyed by tracker uid, filled by getTracker and guarded by that
     * method's lock.
     */
    private HashMap<String, ITracker> mTrackers = new HashMap<>();
    /**
     * Stays null when tracking is disabled, while the remote request is pending, or when it fails
     * or returns a non-JSON result.
     */
    private List<TrackerVo> trackerVos = null;

    /**
     * Returns null in this class; being public and non-final, a subclass can override it.
     */
    public Class getBuildConfigClass(){
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);

        // ANDROID_ID is read only to log it at debug level.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(TAG, "DEVICE_ID=" + android_id);
        loadPlugins();

        // Must run before loadTrackers, because the local-package branch there calls
        // ComponentFactory.getInstance().
        ComponentFactory.initFactory(this);

        //// TRACKER
        loadTrackers();


    }

    /**
     * Matches uid case-insensitively against the loaded list and returns the first hit, e.g. "abc"
     * matches a tracker with uid "ABC"; returns null if nothing matches or the list is not loaded
     * yet.
     */
    public TrackerVo findTracker(String uid){
        if(trackerVos != null){

            for(TrackerVo t: trackerVos){
                if(uid.equalsIgnoreCase(t.getUid())){
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Supplies the raw resource class that loadPlugins hands to PluginManager; a subclass can
     * override it to point at its own raw resources.
     */
    protected Class getRaws(){
        return R.raw.class;
    }

    protected void loadPlugins(){
        mPluginManager = new PluginManager();
        mPluginManager.loadPlugins(getRaws(),this);
    }

    /**
     * Does nothing unless tracking is enabled in properties; otherwise it picks the local or the
     * remote source based on the local-package property.
     */
    private void loadTrackers(){
        if(PropertiesUtil.isTrackingEnabled(this)){
            if(PropertiesUtil.isLocalPackageEnabled(this)) {
                trackerVos = ComponentFactory.getInstance().getTrackers(this);
            }
            else {
                /// get all trackers
                TrackingRequestTask rq = new TrackingRequestTask(getBaseContext());
                //set onResponseResult
                rq.delegate = new RequestTaskDelegate() {

                    @Override
                    public void receiveResult(String url, Object object) {
                        try{
                            // Results that are not a JSONObject are ignored, leaving trackerVos
                            // unchanged.
                            if(object instanceof JSONObject){
                                JSONObject jsonObj = (JSONObject) object;
                                trackerVos = TrackingHelper.parseJsonTrackers(jsonObj);
                            }
                        }catch (JSONException e){
                            // A parse error is only logged, so trackerVos keeps its previous
                            // value.
                            Log.e(TAG,"[getTracker]", e);
                        }

                    }

                    @Override
                    public void receiveError(String url, RequestTask.RequestTaskErrorType type, int codeError) {
                        Log.e(TAG,"[getTracker][receiveError]Failed to obtain trackers :" + type.name() + " code Error : "+codeError);
                    }
                };
                // The application id, snapshot uid and token are read from the build config by
                // name and sent with the request for client trackers.
                rq.getTracker(TrackerType.CLIENT,
                        BuildConfigUtil.getBuildConfigValue(this,"APP_ID").toString(),
                        BuildConfigUtil.getBuildConfigValue(this,"SNAPSHOT_UID").toString(),
                        BuildConfigUtil.getBuildConfigValue(this,"TOKEN").toString());
            }
        }
    }

    /**
     * Synchronized so concurrent callers share one cached instance per uid. Only GOOGLE_ANALYTICS
     * builds a tracker; any other provider stores null under the uid, and later calls return that
     * cached null without retrying.
     */
    public synchronized ITracker getTracker(String trackerUid,TrackerProvider trackerProvider){
        if(!mTrackers.containsKey(trackerUid)){
            ITracker t = null;
            switch (trackerProvider){
                case GOOGLE_ANALYTICS:
                    t = createGoogleTracker(trackerUid);
                    break;
            }
            mTrackers.put(trackerUid,t);
        }
        return mTrackers.get(trackerUid);
    }

    /**
     * The app id and snapshot uid come from MobyKActivity's static fields at the moment the
     * tracker is first built, and later changes to them are not reflected in the cached tracker.
     */
    private ITracker createGoogleTracker(String trackerUid){
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
        Tracker t = googleAnalytics.newTracker(trackerUid);
        t.setAppName(getString(R.string.app_name));
        // Concatenating with an empty string turns the id into the String that setAppId takes.
        t.setAppId(""+MobyKActivity.currentApplicationId);
        t.set("snapshotUid",MobyKActivity.currentSnapshotUid);

        ITracker iTracker = new GATracker();
        iTracker.initTracker(t,trackerUid);
        return iTracker;
    }


    protected List<IActivityDelegate> getPluginsActivityDelegate(){
        return mPluginManager.getPluginsActivityDelegate();
    }

    public HashMap<String,String> getDefaultElements(){
        return mPluginManager.getDefaultElements();
    }

    /**
     * Forwards to the plugin manager, like the surrounding getters.
     */
    public HashMap<String,String> getDefaultModules(){ return mPluginManager.getDefaultModules();};

    public Class getDefaultMediaLoader(){
        // Asks the plugin manager for the class registered under this plugin id and alias.
        return mPluginManager.getCustomClass("MBVCoreUi","medialoader");
    }

    /**
     * find a plugin class by its alias and get an object of it
     * @param pluginId
     * @param alias
     * @return
     */
    public Object getCustomObject(String pluginId, String alias) {
        return mPluginManager.getCustomObject(pluginId,alias);
    }

    /**
     * Returns the same PluginManager instance as getSettingsAccessor, viewed through a different
     * interface.
     */
    public IResolverClass getResolverCustomClass(){
        return mPluginManager;
    }

    public IPluginSettings getSettingsAccessor(){
        return mPluginManager;
    }
}
