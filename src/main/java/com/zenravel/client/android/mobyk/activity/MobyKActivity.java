/*
 * Base screen that passes lifecycle, configuration, permission, activity-result and back-press
 * callbacks to a list of delegates, which subclasses fill in initializePluginComponents during
 * onCreate. A loader overlay is started and stopped by broadcasts or direct calls, and it stays up
 * until every tagged request has been released. Session broadcasts are routed to the abstract
 * login, logout and profile hooks. When the settings screen is enabled, shaking the device opens
 * it. Published events run the macro scripts registered for the matching event id and are then
 * forwarded to the delegates that are also event handlers.
 */
package com.zenravel.client.android.mobyk.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.history.HistoryStack;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingConfVo;
import com.zenravel.client.android.mobyk.services.GeoPositionManager;
import com.zenravel.client.android.mobyk.services.action.ActionEvent;
import com.zenravel.client.android.mobyk.services.action.ActionProxy;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.MurUserSessionManager;
import com.zenravel.client.android.mobyk.services.generator.connect.IModuleFactory;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.IntentUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.LoaderView;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;
import com.zenravel.mobyk.R;
import com.zenravel.plugin.context.ContextEvent;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses supply module rendering, history navigation, permission requests and tracking, and
 * must assign container before any loader is shown.
 */
public abstract class MobyKActivity extends AppCompatActivity implements IEventHandler, IMobyActivity {

    protected IModuleFactory mModuleFactory;
    protected IResourcesResolver mRessourcesResolver;
    private static final String TAG = "MobyKActivity";

    /**
     * Maps an event id built from event type and subscriber to the scripts to run; created lazily
     * by the first registerEvent call.
     */
    private Map<String, List<MacroScriptVo>> registerEvents;

    protected GeoPositionManager geoPosition;

    /**
     * Public, mutable and static, so the values are shared by every instance of every subclass.
     */
    public static int BASE_SCREEN_WIDTH = 320;
    public static int BASE_SCREEN_HEIGHT = 480;

    public static final int ANIMATION_DEFAULT_DURATION = 350;

    /**
     * Overwritten from properties in each onCreate, so the last created activity decides the value
     * for all of them.
     */
    public static boolean activateTrack = false;

    public static String headerTokenKey = "token";

    /**
     * Like activateTrack, reset from properties in every onCreate.
     */
    public static boolean useLocalPackage = false;

    protected TrackingConfVo trackerConf;

    public static int currentApplicationId;
    public static String currentSnapshotUid;

    public static String currentTokenAuth;

    /**
     * Created in onCreate before initializePluginComponents, so subclasses can add delegates from
     * that hook; cleared again in onDestroy.
     */
    private List<IActivityDelegate> delegates;
    /**
     * Holds only delegates that were present when onCreate ran and that implement IEventHandler;
     * delegates added later are never added here.
     */
    private List<IEventHandler> mHandlers;

    /**
     * Stays null unless the settings screen is enabled, which also keeps the shake listener from
     * being registered.
     */
    private SensorManager sensor = null;
    private SensorEventListener shakeListener = null;
    /**
     * Compared with the scaled acceleration change computed in onSensorChanged; see the worked
     * example there.
     */
    private final int SHAKE_THRESHOLD = 4000;

    public static String googleApiKey;

    /**
     * True while a loader is requested; onBackPressed ignores the back key entirely while it is
     * set.
     */
    protected boolean isLoading;

    protected RelativeLayout container;
    protected LoaderView load;
    /**
     * Static and replaced in each onCreate.
     */
    public static String deviceId;
    protected String userId;

    protected BroadcastReceiver murReceiver;
    BroadcastReceiver loaderReceiver;


    MurAuthentificationAdapter authManager;

    //--------------------------------------------------------------------------------------------
    //Abstract method to implements the right bahavior
    //--------------------------------------------------------------------------------------------


    protected abstract void initializePluginComponents();


    protected abstract void receiveUserLogin();

    protected abstract void receiveUserLogout();

    protected abstract void receiveUserUpdate();

    /**
     * refresh content about user profile, this information are often presented in Header module.
     */
    protected abstract void refreshUserProfileContentDisplay();

    public abstract BodyModuleVo getPreviousBody();

    protected abstract void bodyModuleWillBeReady();

    public abstract void bodyModuleIsReady();

    public abstract void requestBluetoothPermission(@NonNull RequestPermissionListener callback);

    public abstract void requestCallPhonePermission(@NonNull RequestPermissionListener callback);

    public abstract void requestCameraPermission(@NonNull RequestPermissionListener callback);

    public abstract boolean isExecActionInsideApp();

    //--------------------------------------------------------------------------------------------
    //Empty method to have a default behavior
    //--------------------------------------------------------------------------------------------

    /**
     * Launch after service initialization
     */
    protected void servicesIsReady() {

    }

    //--------------------------------------------------------------------------------------------
    //Abstract method to render module such as Header, Footer, Body
    //--------------------------------------------------------------------------------------------

    @Deprecated
    public abstract HeaderModuleView getHeaderModule();

    @Deprecated
    public abstract BodyModuleView getBodyModule();

    @Deprecated
    public abstract FooterModuleView getFooterModule();

    //--------------------------------------------------------------------------------------------
    //Body Accessor Abstract to render body
    //--------------------------------------------------------------------------------------------

    public abstract boolean backToOldModule();


    public abstract boolean bodyIsRoot();


    public abstract HistoryStack getHistory();


    public abstract int getActualContextHistory();

    public abstract void trackingAction(ActionVo aCurrentAction, HashMap<String, String> params);

    /**
     * Mobyt getter, list of mobyt in the body
     */
    @Deprecated
    public abstract MobytListVo getMobyts();

    /**
     * Mobyt setter, list of mobyt in the body
     */
    @Deprecated
    public abstract void setMobyts(MobytListVo mobyts);

    public abstract String getBodyModuleId();

    /**
     * For mobyt fashion, append the next page of mobyts
     */
    public abstract void loadNextMobyts();

    public abstract boolean isNotifyInsideApp();

    //--------------------------------------------------------------------------------------------
    //Public Accessor for deleguate
    //--------------------------------------------------------------------------------------------
    public IModuleFactory getModuleFactory() {
        return mModuleFactory;
    }

    public void setModuleFactory(IModuleFactory moduleFactory) {
        mModuleFactory = moduleFactory;
    }

    @Override
    public IResourcesResolver getResourcesResolver() {
        return mRessourcesResolver;
    }

    public void setResourcesResolver(IResourcesResolver resourcesResolver) {
        mRessourcesResolver = resourcesResolver;
    }

    //--------------------------------------------------------------------------------------------
    //Override method of Activity
    //--------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so the window is built without an action
        // bar.
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        super.onCreate(savedInstanceState);
        // The status bar height is read here, so the metrics are set up before any delegate or
        // module can use them.
        SizeUtils.initMetrics(this, getStatusBarHeight());
        useLocalPackage = PropertiesUtil.isLocalPackageEnabled(this);
        activateTrack = PropertiesUtil.isTrackingEnabled(this);

        delegates = new ArrayList<IActivityDelegate>();
        mHandlers =new ArrayList<IEventHandler>();

        // Delegates added by the subclass here get onCreate next; the same loop sorts out which of
        // them also receive published events.
        initializePluginComponents();
        for (IActivityDelegate item : delegates) {
            item.onCreate();
            if(item instanceof IEventHandler){
                mHandlers.add((IEventHandler)item);
            }
        }

        geoPosition = new GeoPositionManager();

        // Read or generated before the receivers are registered, so userId is set before any login
        // broadcast can arrive.
        userId = loadUserId();
        deviceId = ApplicationUtils.loadDeviceId(getPreferences(Context.MODE_PRIVATE), getContentResolver());

        // The loader broadcast carries an optional ACTION_LOADER tag; a tagged start must be
        // matched by a stop with the same tag before the loader can stop.
        loaderReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(Objects.equals(intent.getAction(), IntentUtils.START_LOADER)) {
                    if (intent.hasExtra("ACTION_LOADER")) {
                        showLoader(intent.getStringExtra("ACTION_LOADER"));

                    } else {
                        showLoader();
                    }
                }else{
                    if (intent.hasExtra("ACTION_LOADER")) {
                        stopLoader(intent.getStringExtra("ACTION_LOADER"));
                    } else {
                        stopLoader();
                    }
                }
            }
        };
        IntentFilter pFilter = new IntentFilter();
        pFilter.addAction(IntentUtils.START_LOADER);
        pFilter.addAction(IntentUtils.STOP_LOADER);
        //registering our receiver
        registerReceiver(loaderReceiver, pFilter);



        // Maps each session broadcast to one abstract hook; an action matching none of the three
        // is ignored.
        murReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(Objects.equals(intent.getAction(), MurUserSessionManager.LOGIN)) {
                    receiveUserLogin();
                }else if(intent.getAction().equals(MurUserSessionManager.LOGOUT)){
                    receiveUserLogout();
                }else if(intent.getAction().equals(MurUserSessionManager.UPDATE_PROFILE)){
                    receiveUserUpdate();
                }

            }
        };

        IntentFilter uFilter = new IntentFilter();
        uFilter.addAction(MurUserSessionManager.LOGIN);
        uFilter.addAction(MurUserSessionManager.LOGOUT);
        uFilter.addAction(MurUserSessionManager.UPDATE_PROFILE);
        //registering our receiver
        registerReceiver(murReceiver, uFilter);

        // Global shake listener
        if (PropertiesUtil.isSettingsScreenEnabled(this)) {
            sensor = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Log.i(TAG, "Settings Activity enabled");
            // The listener is created here but only registered in onResume and removed in onPause,
            // so shakes are detected only while the screen is in the foreground.
            shakeListener = new SensorEventListener() {
                float last_x,last_y,last_z;
                float x = 0, y = 0, z = 0;
                long lastUpdate = 0;

                public void onSensorChanged(SensorEvent event) {
                    if (event.sensor.getType() == (Sensor.TYPE_ACCELEROMETER)) {
                        long curTime = System.currentTimeMillis();
                        // Samples are taken at most once per 100 ms. On the first event lastUpdate
                        // is 0, so diffTime is the whole epoch time and the speed is close to
                        // zero, which keeps the first event from counting as a shake.
                        if ((curTime - lastUpdate) > 100) {
                            long diffTime = curTime - lastUpdate;
                            lastUpdate = curTime;
                            x = event.values[0];
                            y = event.values[1];
                            z = event.values[2];
                            // The change in the sum of the three axes is divided by elapsed
                            // milliseconds and scaled by 10000. For example, a change of 50 over
                            // 110 ms gives 50 / 110 * 10000 ≈ 4545, which is above 4000 and opens
                            // settings, while the same change over 200 ms gives 2500 and does not.
                            float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;
                            if (speed > SHAKE_THRESHOLD) {
                                // Call to settings page
                                Intent i = new Intent(MobyKActivity.this, SettingsActivity.class);
                                MobyKActivity.this.startActivity(i);
                            }
                            // The previous values are updated even after a shake has been
                            // detected, so the next sample is compared with this one.
                            last_x = x;
                            last_y = y;
                            last_z = z;
                        }
                    }
                }
                public void onAccuracyChanged(Sensor sensor, int accuracy) {}
            };
        }
    }

    @Override
    public void onStop() {
        // Delegates stop before super.onStop, while onStart notifies them after super, so
        // delegates run inside the activity's started state.
        for (IActivityDelegate item : delegates) {
            item.onStop();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        for (IActivityDelegate item : delegates) {
            item.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Location updates and the shake sensor are active only between onResume and onPause.
        if (geoPosition != null) {
            geoPosition.startUpdateLocalisation(this);
        }
        if (sensor != null && shakeListener != null) {
            sensor.registerListener(shakeListener, sensor.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        }
        for (IActivityDelegate item : delegates) {
            item.onResume();
        }
        // The static flag is shared by all instances, so it reflects whichever activity resumed or
        // paused last.
        isBackground = false;
    }

    @Override
    protected void onPause() {
        for (IActivityDelegate item : delegates) {
            item.onPause();
        }

        if (geoPosition != null) {
            geoPosition.stopUpdateLocalisation();
        }
        if (sensor != null && shakeListener != null) {
            sensor.unregisterListener(shakeListener);
        }
        isBackground = true;

        super.onPause();
    }

    /**
     * Starts false and is flipped by onResume and onPause of any subclass instance.
     */
    protected static boolean isBackground = false;
    public static boolean isBackground() {
        return isBackground;
    }

    /**
     * The key is kept in this activity's own preferences file, so each activity class keeps its
     * own id. The first call generates and stores a key with apply, and later launches reuse it.
     */
    private String loadUserId() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        String userId = prefs.getString(USER_ID, null);

        if (userId == null) {
            userId = ApplicationUtils.generateUserKey();

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(USER_ID, userId);
            editor.apply();
        }

        return userId;
    }

    private static final String USER_ID = "mobyk.userId";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (IActivityDelegate item : delegates) {
            item.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // While loading, back presses are dropped, not queued.
        if (!isLoading) {
            boolean backIsCatched = false;
            // Every delegate is asked, even after one has already handled the event, so each one
            // sees every back press.
            for (IActivityDelegate item : delegates) {
                if (item.onBackPressed()) {
                    backIsCatched = true;
                }
            }
            if (!backIsCatched) {
                // Without a delegate handling it, the subclass tries its own history first; the
                // default back behaviour, usually finishing the activity, runs only when
                // backToOldModule returns false.
                if (!backToOldModule()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Delegates are destroyed first and then dropped, so no callback reaches them after this
        // point.
        for (IActivityDelegate item : delegates) {
            item.onDestroy();
        }
        delegates.clear();
        if (authManager != null) {
            authManager.disable();
        }
        if (geoPosition != null) {
            geoPosition.stopUpdateLocalisation();
            geoPosition = null;
        }
        // Both receivers were registered unconditionally in onCreate, so they are always
        // unregistered here.
        unregisterReceiver(murReceiver);
        unregisterReceiver(loaderReceiver);


        if (sensor != null && shakeListener != null) {
            sensor.unregisterListener(shakeListener);
        }


        super.onDestroy();
    }

    @Deprecated
    public boolean isWaitingABody() {
        return false;
    }


    /**
     * The tags of pending loader requests. Duplicates are allowed, and a matching stop removes one
     * occurrence per call.
     */
    private final List<String> waitingLoaderAction = new ArrayList<String>();

    /**
     * Records the tag so that an untagged stopLoader cannot hide the loader while this request is
     * still pending.
     */
    public void showLoader(String s) {
        waitingLoaderAction.add(s);
        showLoader();
    }
    public void showLoader() {
        isLoading = true;

        // The loader view is created once and added to container on the first call; container must
        // already be assigned by then.
        if (load == null) {
            load = new LoaderView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            container.addView(load, params);
        }
        // When the body module refreshes on its own, the overlay animation is stopped, but
        // isLoading remains true, so back presses stay blocked until stopLoader succeeds.
        if(getBodyModule()!=null && getBodyModule().hasInternalRefresh()){
            load.stopLoader();
        }else {
            load.startLoader();
        }

    }

    /**
     * Removing a tag that was never added changes nothing; the loader then stops only if no tags
     * remain.
     */
    public void stopLoader(String s) {
        waitingLoaderAction.remove(s);
        stopLoader();
    }
    public void stopLoader() {
        // Only an empty list clears the loading state. For example, after showLoader("a") and
        // showLoader("b"), stopLoader("a") keeps the loader running and stopLoader("b") stops it.
        if(waitingLoaderAction.size()==0) {
            isLoading = false;
            if (load != null) {
                load.stopLoader();
            }
        }
    }

    @Deprecated
    public void showMessage(final String message) {
        AlertDialog messageBox = new AlertDialog.Builder(this).create();
        // The OK label is looked up by the resource name "ok" in the app package at runtime, not
        // through a compiled R constant.
        messageBox.setButton(AlertDialog.BUTTON_POSITIVE, getString(this.getResources().getIdentifier("ok", "string", this.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        });
        messageBox.setMessage(message);
        // The dialog is skipped while the activity is finishing, so nothing is shown on a closing
        // window.
        if (!isFinishing()) {
            messageBox.show();
        }
    }

    /**
     * The title is optional and the cancel button is added only for a non-empty label. Both
     * buttons only dismiss the dialog, so the caller gets no result back.
     */
    public void showAlert(final String title, final String comment, final String ok, final String cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(title !=null) {
            builder.setTitle(title);
        }
        builder.setMessage(comment);
        if(cancel!=null && !cancel.isEmpty()) {
            builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public Location getUserPosition() {
        // Reads the static location held by GeoPositionManager, not the geoPosition instance,
        // which onDestroy sets to null.
        return GeoPositionManager.getActualLocation();
    }

    public MurAuthentificationAdapter getAuthenticateService() {
        return this.authManager;
    }

    /**
     * Validates the body form against the given element mapping
     *
     * @param elementMapping List of element and their associated sub element
     * @return result of the body module validation, null when there is no body module
     */
    public String validBodyForm(final List<? extends FormActionVo> elementMapping) {
        return getBodyModule() != null ? getBodyModule().validForm(elementMapping) : null;
    }

    /**
     * Returns true when there is no body module, while validBodyForm returns null in that case.
     */
    public boolean validBodyElements(final List<String> elementsToValid) {
        return getBodyModule() != null ? getBodyModule().validElements(elementsToValid) : true;
    }

    /**
     * Get content of element body, id should be unique in the page
     *
     * @param id          uid of the element to find
     * @param contentName type of content to read from the element
     * @return String representation of the content to find
     */
    public abstract String getContentOfBodyElementUid(String id, ElementContentTypeEnum contentName);

    @Deprecated
    public RootContentAccessorFacade getFacadeAccessor() {
        // Each call builds a new facade bound to this activity.
        return new RootContentAccessorFacade(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, then every delegate receives the same request code, so each one has to
        // filter out the codes it did not start.
        for (IActivityDelegate item : delegates) {
            item.onActivityResult(requestCode, resultCode, data);
        }
    }

    //--------------------------------------------------------------------------------------------
    //Activity delegate implementations
    //--------------------------------------------------------------------------------------------
    public List<IActivityDelegate> getActivityListeners() { return delegates; }

    /**
     * Delegates added after onCreate receive later lifecycle callbacks but not onCreate, and they
     * are not added to the event handler list.
     */
    public void addActivityListener(IActivityDelegate delegate) {
        delegates.add(delegate);
    }

    public void removeActivityListener(IActivityDelegate delegate) {
        delegates.remove(delegate);
    }


    //--------------------------------------------------------------------------------------------
    //Event delegate implementations
    //--------------------------------------------------------------------------------------------

    @Override
    public void registerEvent(final String eventType, final ISubscriber subscriber, final List<MacroScriptVo> triggers) {
        // Registering the same event type and subscriber again replaces the earlier trigger list
        // instead of appending to it.
        if(registerEvents == null) {
            registerEvents = new HashMap<String, List<MacroScriptVo>>();
        }
        registerEvents.put(Event.generateEventId(eventType, subscriber), triggers);
    }

    @Override
    public void unRegisterEvent(final String eventType, final ISubscriber subscriber) {
        // Before any registration this does nothing, and removing an unknown pair is harmless.
        if(registerEvents != null) {
            registerEvents.remove(Event.generateEventId(eventType, subscriber));
        }
    }

    @Override
    public void publish(final Event event, final Map<String, Object> eventParams) {
        // The scripts registered on this activity run first, and then each event-handling delegate
        // gets the event with the same parameters.
        publish(event, eventParams, null);
        //On informe aussi les gestionnaires :
        for(IEventHandler handler : mHandlers){
            handler.publish(event,eventParams);
        }
    }

    @Override
    public void publish(final Event event, final Map<String, Object> eventParams, IContextContainer scriptContextContainer) {
        if(registerEvents != null){
            // The lookup uses event.getEventId(), so an event only reaches scripts whose
            // registration produced the same id through Event.generateEventId.
            final List<MacroScriptVo> toSend = registerEvents.get(event.getEventId());
            if(toSend != null) {
                // The proxy is fetched by name only when scripts are found, so events with no
                // registrations never touch it.
                ActionProxy proxy = ((ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy"));

                // An explicit script context wins. Otherwise the context is taken from the event,
                // and if the event is both a ContextEvent and an ActionEvent, the ActionEvent
                // context is used because it is checked last.
                if(scriptContextContainer == null) {
                    if (ContextEvent.class.isAssignableFrom(event.getClass())) {
                        scriptContextContainer = ((ContextEvent) event).getScriptContextContainer();
                    }
                    if (ActionEvent.class.isAssignableFrom(event.getClass())) {
                        scriptContextContainer = ((ActionEvent) event).getScriptContextContainer();
                    }
                }

                proxy.executeScript(this, toSend, eventParams, scriptContextContainer);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each delegate sees every permission result and has to match the request code itself.
        for (IActivityDelegate item : delegates) {
            item.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Reads the platform dimension by name; when it is absent the id is 0 and the method
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The gap between the top of the visible display frame and the top of the content view. For
     * example, a frame top of 24 px and a content top of 80 px give 56.
     */
    public int getTitleBarHeight() {
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop =
                window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return contentViewTop - statusBarHeight;
    }

    /**
     * Callback for the permission requests; the request code is 0 until setWaitingRequestCode
     * stores one, and receiveResult reports whether access was granted.
     */
    public static abstract class RequestPermissionListener{
        private int waitingRequestCode = 0;

        public abstract void receiveResult(final boolean isAuthorized);

        public int getWaitingRequestCode() {
            return waitingRequestCode;
        }

        public void setWaitingRequestCode(int waitingRequestCode) {
            this.waitingRequestCode = waitingRequestCode;
        }
    }
}
