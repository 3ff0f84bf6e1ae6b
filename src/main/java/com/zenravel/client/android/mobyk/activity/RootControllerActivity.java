/*
 * Builds the app's screen in steps (footer, reference data, authentication, header, then a body
 * module) and afterwards routes navigation, back presses, deep links, push notifications,
 * permissions and tracking. initApplicationStructure is re-entered from each asynchronous callback
 * and advances one step per call according to which of footerView, headerView and bodyView are
 * still null and which proxies are initialized, so those fields together act as the build state.
 * Body changes go through loadModule or goToFooterSection, which snapshot the shown body into a
 * HistoryStack keyed by the current context index; callNextBodyModule then fetches the new body
 * and initBodyActivity lays it out and animates it over the previous one. Tracking maps filled
 * from the tracker configuration decide which actions and screens start TrackingAnalyticsService
 * intents.
 */
package com.zenravel.client.android.mobyk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.PropertiesEnum;
import com.zenravel.client.android.mobyk.enums.ScreenFormat;
import com.zenravel.client.android.mobyk.enums.SourceTrackingType;
import com.zenravel.client.android.mobyk.enums.TrackerType;
import com.zenravel.client.android.mobyk.exception.BadProtocolException;
import com.zenravel.client.android.mobyk.exception.CoreError;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.factory.FactoryListener;
import com.zenravel.client.android.mobyk.factory.impl.MurFactory;
import com.zenravel.client.android.mobyk.object.AnimationVo;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurUserVo;
import com.zenravel.client.android.mobyk.object.history.History;
import com.zenravel.client.android.mobyk.object.history.HistorySection;
import com.zenravel.client.android.mobyk.object.history.HistoryStack;
import com.zenravel.client.android.mobyk.object.history.HistoryType;
import com.zenravel.client.android.mobyk.object.history.IHistory;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.modules.BodyModuleVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingConfVo;
import com.zenravel.client.android.mobyk.object.tracking.event.EventTrackVo;
import com.zenravel.client.android.mobyk.object.tracking.event.KeyEventTracked;
import com.zenravel.client.android.mobyk.object.tracking.event.ScreenTrackVo;
import com.zenravel.client.android.mobyk.plugin.IEventDispatcher;
import com.zenravel.client.android.mobyk.plugin.IPluginSettings;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;
import com.zenravel.client.android.mobyk.services.action.ActionProxy;
import com.zenravel.client.android.mobyk.services.action.ActionUtils;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.auth.exception.MurException;
import com.zenravel.client.android.mobyk.services.collect.CollectProxy;
import com.zenravel.client.android.mobyk.services.generator.connect.IModuleFactory;
import com.zenravel.client.android.mobyk.services.mobyts.MobytProxy;
import com.zenravel.client.android.mobyk.services.referentiels.ReferentielsProxy;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.services.requestManager.media.MediaLoaderFactory;
import com.zenravel.client.android.mobyk.services.requestManager.tracking.TrackingRequestTask;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.services.tracking.TrackingAnalyticsService;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.ApplicationUtils;
import com.zenravel.client.android.mobyk.utils.BuildConfigUtil;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.StringUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.client.android.mobyk.view.module.header.IBodyModule;
import com.zenravel.client.android.mobyk.view.module.header.IFooterModule;
import com.zenravel.client.android.mobyk.view.module.header.IHeaderModule;
import com.zenravel.core.network.manager.MobyServiceManager;
import com.zenravel.mobyk.R;
import com.zenravel.plugin.context.ContextProxy;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.endpoint.EndpointProxy;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.popmobytcontext.PopMobytContextProxy;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Main activity of the MobyKClient who permit to Log into Account, Navigate between section and launch action
 *
 */
public class RootControllerActivity extends MobyKActivity implements IEventDispatcher
{
	private static final String TAG = "RootControllerActivity";
	/**
	 * Request codes must stay distinct: onRequestPermissionsResult matches the pending listener by
	 * comparing its waiting code with the returned code, and only the location code also resumes
	 * the structure build.
	 */
	private static final int PERMISSION_REQUEST_CAMERA = 2;
    private static final int PERMISSION_REQUEST_BLUETOOTH = 5;
	private static final int PERMISSION_REQUEST_ACCESS_FINE_LOCATION = 4;
	private static final int PERMISSION_REQUEST_CALL_PHONE = 3;
	/**
	 * Intent extra keys; an intent carrying either one is handled as a push notification in
	 * onNewIntent and in the body step of initApplicationStructure, before plain intent data is
	 * considered.
	 */
	private static final String PUSH_ACTION = "actionEvent";
	private static final String PUSH_PATH = "path";

	ProgressDialog mDialog;

	/**
	 * Ensures initProxies runs once per structure build; clearAllContent resets it together with
	 * removing most proxies, so the next build registers them again.
	 */
	private boolean proxyInit = false;
	/**
	 * Full-screen image added in onCreate, faded out when the build reaches the body step, and its
	 * bitmap recycled in onDestroy.
	 */
	private ImageView splashscreen;

    /**
     * Becomes non-null only through the module factory callback in initApplicationStructure;
     * clearAllContent sets it back to null.
     */
    protected FooterModuleView footerView = null;
    protected HeaderModuleView headerView = null;

    /**
     * Holds one stack of history items per context index (footer section); every read and write
     * passes actualContextHistory or another index to pick the stack.
     */
    protected HistoryStack historical = new HistoryStack();
    /**
     * Zero means no section has been selected yet: changeHistory ignores indexes not greater than
     * zero, and goToFooterSection does not push a snapshot when leaving context zero.
     */
    protected int actualContextHistory = 0;
    /**
     * Id of the body module requested or restored; callNextBodyModule passes it to the module
     * factory and getBodyModuleId reports it to tracking.
     */
    protected String actualBodyModule = null;
	/**
	 * Animation used by the next body switch; loadModule and backToOldModule set it before a body
	 * is shown, and initBodyActivity reads its type without a null check.
	 */
	protected AnimationVo actualBodyAnimation;
	/** The body view (also can cache the old body view before loading the new one)*/
	private BodyModuleView bodyView = null;
	/**
	 * Previous body kept attached while the new one animates in; initBodyActivity removes it once
	 * the animation has been started.
	 */
	private BodyModuleView oldBodyView = null;
    @Deprecated
	protected int actualFamId = 0;

	/**
	 * Deep link waiting for the structure to be ready; set by onNewIntent or the dynamic-link
	 * callback, consumed and cleared by the body step of initApplicationStructure.
	 */
	protected Uri deeplinkingUrl = null;

	/**
	 * Registered in onResume and unregistered in onPause, so notification alerts appear only while
	 * this activity is in the foreground, and only when the in-app notify property is on.
	 */
	protected BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if(isNotifyInsideApp())
        	{
	            String id = intent.getStringExtra("NOTIF_EXTRA_ID");
	            String title = intent.getStringExtra("NOTIF_EXTRA_TITLE");
	            String message = intent.getStringExtra("NOTIF_EXTRA_MESSAGE");
	            String path = intent.getStringExtra("NOTIF_EXTRA_PATH");
				displayAlert(context, id, title, message, path);
        	}
        }
	};

	// Empty until the tracking set-up of the start fills them; an activity started on an already
	// loaded structure (tracking on) reads them before that.
	private HashMap<KeyEventTracked, EventTrackVo> eventsTracked = new HashMap<KeyEventTracked, EventTrackVo>();
	private HashMap<String, ScreenTrackVo> screensTracked = new HashMap<String, ScreenTrackVo>();

	@Override
	public int getActualContextHistory()
	{
		return actualContextHistory;
	}
	
	 /** onCreate (launch app) */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Sets a static flag read by all users of ScreenFormat, so it is updated before any layout
		// is inflated.
		ScreenFormat.OLD_FORMAT = PropertiesUtil.isOldScreenFormat(this);

        // Locks to portrait at start; bodyModuleIsReady releases the lock only for bodies that
        // allow orientation change.
        setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        // init the root layout
		setContentView(R.layout.root_activity);
        // Root layout that receives the splash image, header, body and footer views in turn.
        container = (RelativeLayout) findViewById(R.id.root_container);

		//Config the splashscreen
		splashscreen = new ImageView(this);
		splashscreen.setAdjustViewBounds(false);
		splashscreen.setBackgroundColor(Color.BLACK);
		splashscreen.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The drawable is looked up by resource name at runtime, so each app package can provide
		// its own splash image under that name.
		splashscreen.setImageBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("moby_viewer_splashscreen", "drawable", getPackageName())));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(splashscreen, params);

		// When Play services are missing but resolvable, an error dialog is shown and
		// onActivityResult retries manageDynamicLink on RESULT_OK.
		if(checkPlayServices()) {
			manageDynamicLink();
		}
	}

	/**
	 * Initialise components from plugins
	 */
	@Override
	protected void initializePluginComponents()
	{
		//Init Core Component
		initCoreComponents();
		//Load provider from plugins
		initDelegateFromPlugins();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Before the structure exists, shows the loader and fills identifiers still unset from
		// BuildConfig values; values already set, for example by the parent class, are kept.
		if (!applicationStructureIsReady()) {
			showLoader();
			// The BuildConfig value is turned into text and parsed with Integer.valueOf, so a
			// non-numeric APP_ID throws NumberFormatException here.
			if(currentApplicationId == 0 && BuildConfigUtil.getBuildConfigValue(this, "APP_ID") != null)
			{
				currentApplicationId = Integer.valueOf(BuildConfigUtil.getBuildConfigValue(this, "APP_ID").toString());
			}

			if(currentSnapshotUid == null && BuildConfigUtil.getBuildConfigValue(this, "SNAPSHOT_UID") != null)
			{
				currentSnapshotUid = BuildConfigUtil.getBuildConfigValue(this, "SNAPSHOT_UID").toString();
			}

			if(currentTokenAuth == null && BuildConfigUtil.getBuildConfigValue(this, "TOKEN") != null)
			{
				currentTokenAuth = BuildConfigUtil.getBuildConfigValue(this, "TOKEN").toString();
			}

			if(googleApiKey == null)
			{
				googleApiKey = PropertiesUtil.getProperties(this, PropertiesEnum.GOOGLE_API);
			}
		}

		//TRACKING
		if(activateTrack)
		{
			// The maps are recreated on every start so that configureTracking never merges entries
			// left from an earlier configuration.
			eventsTracked = new HashMap<KeyEventTracked, EventTrackVo>();
			screensTracked = new HashMap<String, ScreenTrackVo>();
			//region Init Tracking Core Context
			if(PropertiesUtil.isLocalPackageEnabled(this))
			{
				// With a local package the tracking configuration is read synchronously from
				// ComponentFactory; otherwise it is fetched over the network and configureTracking
				// runs later in the callback.
				trackerConf = ComponentFactory.getInstance().getTrackingConf(this);
				configureTracking();
			}
			else
			{
				TrackingRequestTask task = new TrackingRequestTask(getBaseContext());
				task.delegate = new RequestTaskDelegate() {

					@Override
					public void receiveResult(String service, Object content) {
						trackerConf = new TrackingConfVo((JSONObject) content);
						configureTracking();
					}

					// Errors are ignored, so the maps stay empty and no action or screen is
					// tracked for this start.
					@Override
					public void receiveError(String service, RequestTask.RequestTaskErrorType error, int HTTPErrorCode) {
					}
				};
				task.getTracking(TrackerType.CLIENT);
			}
			//endregion
		}
		//END TRACKING

		servicesIsReady();
	}

	/** configure Event and Screen Tracked */
	private void configureTracking()
	{
		// Without a configuration the maps are left as they are. Events are keyed by source type
		// plus source uid, screens by module uid; a later entry with the same key replaces an
		// earlier one, so two events for (GLOBAL_ACTION, "3") leave only the second.
		if(trackerConf != null)
		{
			List<EventTrackVo> events = trackerConf.getEvents();
			if(events != null)
			{
				for (EventTrackVo e : events)
				{
					eventsTracked.put(new KeyEventTracked(e.getSourceType(), e.getSourceUid()), e);
				}
			}
			List<ScreenTrackVo> screens = trackerConf.getScreens();
			if(screens != null)
			{
				for (ScreenTrackVo e : screens)
				{
					screensTracked.put(e.getModuleUid(), e);
				}
			}
			Log.d(TAG, "Events tracked : "+eventsTracked.size());
			Log.d(TAG, "Screens Custom tracked : "+screensTracked.size());
		}
	}

	/**
	 * Shows nothing when the message is null or empty; the title is set only when non-empty.
	 */
	protected void displayAlert(Context context, final String nid, final String title, final String message, final String path)
	{
		if (message != null && !message.isEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			if(title != null && title.length() > 0)
				builder.setTitle(title);
			builder.setMessage(message);

			// A Cancel button is offered only when a path exists, because OK then runs an endpoint
			// and the user needs a way to decline.
			if(path != null && !path.isEmpty())
			{
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.cancel();
					}
				});
			}
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// OK is always present, so the path is checked again here; the path passes
					// through StringUtils.isUrlEncoded before being parsed and executed as an
					// endpoint.
					if(path != null)
					{
						executeEndpoint(Uri.parse(StringUtils.isUrlEncoded(path)));
					}
					dialog.cancel();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        // ON_PAUSE reaches the footer module before the receiver is unregistered and the
        // superclass pauses.
        if(getFooterModule() != null)
        {
			ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_PAUSE, getFooterModule());
			getFooterModule().publish(event, null);
        }

	    unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(pushReceiver, new IntentFilter("INTENT_FILTER_NOTIF"));
		// Only after the structure is built; both refresh outcomes publish ON_RESUME. On first
		// start the body step of initApplicationStructure publishes ON_RESUME itself instead.
		if(applicationStructureIsReady())
		{
			authManager.refreshSession(false, new MurAuthentificationAdapter.MurCallback()
			{
				@Override
				public void commandSuccess(Boolean userIsLogged)
				{
					publishOnResumeEvent();
				}

				@Override
				public void commandFailed(MurException error)
				{
					publishOnResumeEvent();
				}
			});
		}

    }

	/**
	 * Calls publish on the footer module without a null check, so it relies on
	 * applicationStructureIsReady having been true when onResume started the refresh.
	 */
	protected void publishOnResumeEvent()
	{
		ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_RESUME, getFooterModule());
		getFooterModule().publish(event, null);
		verifyPushTokenUpdated();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		//Case push notif
		if (intent.hasExtra(PUSH_ACTION) || intent.hasExtra(PUSH_PATH))
		{
			// Stored with setIntent so that, when the structure is not ready yet, the body step of
			// initApplicationStructure finds the push extras through getIntent.
			setIntent(intent);
			if(applicationStructureIsReady())
			{
				goIntentNotification(intent);
			}
		}
		else if(intent.getData() != null)
		{
			deeplinkingUrl = intent.getData();
			// executeEndpoint returns false while the structure is not ready, in which case the
			// URL stays in deeplinkingUrl and the body step runs it later.
			if(executeEndpoint(deeplinkingUrl))
			{
				deeplinkingUrl = null;
			}
		}
	}

	private void verifyPushTokenUpdated()
	{
		// Runs only when a footer exists and the stored flag says the token changed; the flag is
		// cleared even when no token is stored, so the event fires at most once per update.
		if(getFooterModule() != null && PreferenceUtils.getPushTokenIsUpdated(this))
		{
			ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_PUSH_TOKEN_UPDATED, getFooterModule());
			String token = PreferenceUtils.getPushToken(this);
			if(token != null)
			{
				Map<String, Object> paramEvent = new HashMap<String, Object>();
				paramEvent.put("push-token", token);
				getFooterModule().publish(event, paramEvent);
			}
			PreferenceUtils.clearPushTokenUpdated(this);
		}
	}

	// region init Mobyk Components
	/**
	 * present in parent class
	 * allow to do something when all services are ready
	 */
	@Override
	protected void servicesIsReady()
	{
		// Entry into the build chain: builds the structure step by step when it is incomplete,
		// otherwise just hides the loader started elsewhere.
		if(!applicationStructureIsReady())
			initApplicationStructure();
		else
		{
			stopLoader();
		}
	}

	@Override
	public void onDestroy()
	{
		// Views are removed from the container before the splash bitmap is recycled, so the
		// recycled bitmap is no longer attached for drawing.
		clearAllContent();

		Drawable drawable = splashscreen.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if(bitmap != null)
				bitmap.recycle();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only the current body decides whether orientation changes resize the layout; other
		// bodies stay locked to portrait by bodyModuleIsReady.
		if (bodyView != null && bodyView.allowOrientationChange()) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				resizeToLandscape();
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				resizeToPortrait();
			}
		}
	}

	private void resizeToLandscape()
	{
		// Screen height and width from SizeUtils are passed in swapped order for the landscape
		// container and body; header and footer are not subtracted, so the body takes the whole
		// area.
		container.setLayoutParams(new FrameLayout.LayoutParams(SizeUtils.getScreenHeight(this), SizeUtils.getScreenWidth(this)));
		int widthBody = SizeUtils.getScreenHeight(this);
		int heightBody = SizeUtils.getScreenWidth(this);
		bodyView.setLayoutParams(new RelativeLayout.LayoutParams(widthBody, heightBody));

		bodyView.changeOrientationToLanscape(widthBody, heightBody);
	}

	private void resizeToPortrait()
	{
		container.setLayoutParams(new FrameLayout.LayoutParams(SizeUtils.getScreenWidth(this), SizeUtils.getScreenHeight(this)));

		// Body height is screen height minus footer and header heights, e.g. 1920 - 150 - 120 =
		// 1650, placed below the header by a top margin; this needs footerView and headerView to
		// be non-null.
		int widthBody = SizeUtils.getScreenWidth(this), heightBody = SizeUtils.getScreenHeight(this) - footerView.getLayoutParams().height - headerView.getLayoutParams().height;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthBody, heightBody);
		params.topMargin = SizeUtils.getOptimalHeight(this, headerView.getHeaderModule().getHeight());
		bodyView.setLayoutParams(params);

		bodyView.changeOrientationToPortrait(widthBody, heightBody);
	}

	protected void clearAllContent()
	{
		// Drops every view reference so the next build starts again from the footer step; the
		// removed proxy names cover all registrations of initProxies except ContextProxy and
		// PopMobytContextProxy, plus the referentials proxy.
		if (container != null)
			container.removeAllViews();
		if (footerView != null)
			footerView.removeAllViews();
		footerView = null;
		if (headerView != null)
			headerView.removeAllViews();
		headerView = null;
		if (bodyView != null)
		{
			bodyView.clearModule();
			bodyView.removeAllViews();
		}

		CustomContextApiFacade.getInstance().removeProxy("SkinManagerProxy");
		CustomContextApiFacade.getInstance().removeProxy("CollectProxy");
		CustomContextApiFacade.getInstance().removeProxy("ActionProxy");
		CustomContextApiFacade.getInstance().removeProxy("com.zenravel.proxy.referentiels");
		CustomContextApiFacade.getInstance().removeProxy("com.zenravel.mobyt.MobytProxy");
		CustomContextApiFacade.getInstance().removeProxy("com.zenravel.plugin.deeplinking.EndpointProxy");
		proxyInit = false;
		bodyView = null;
		stopLoader();

		mDialog = null;
	}

	public void receiveMobyts(MobytListVo mobyts)
	{
		// Completes a body load from the list held by the current body module rather than from the
		// argument, then initMobytDataContent hides the loader and signals readiness.
		initMobytDataContent(getBodyModule().getMobyts());
	}

	public void receiveMobytListVoError(int error_code)
	{
		// On error shows the localized HTTP error text with the code, then completes with no data
		// so the body still reaches bodyModuleIsReady.
		showMessage(getString(getResources().getIdentifier("http_error", "string", getPackageName())) + "\n Error code : " + error_code);
		initMobytDataContent(null);
		stopLoader();
	}
	// endregion

	/** try to load the body module from the Header and footer ID*/
	private void initApplicationStructure()
	{
		//region Proxy init
		if(!proxyInit)
		{
			proxyInit = true;
			initProxies();
		}
		// Each call runs one step in this order: location permission request, footer,
		// referentials, authentication, header, body, and each asynchronous step re-enters this
		// method when done. The referentials proxy is registered here if absent because
		// clearAllContent removes it.
		ReferentielsProxy refProxy = (ReferentielsProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.proxy.referentiels");

		if(refProxy == null)
		{
			refProxy = new ReferentielsProxy(this, "com.zenravel.proxy.referentiels");
			CustomContextApiFacade.getInstance().registerProxy(refProxy);
		}
		//endregion

		if(!hackAlreadyRequestLocalisation && PropertiesUtil.useGeoLocalisation(this) && !ApplicationUtils.shouldShowRequestPermissionsRationale(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}))
		{
			// The flag is set before asking so the re-entry from onRequestPermissionsResult goes
			// on to the footer step; the request is skipped entirely when a rationale should be
			// shown.
			hackAlreadyRequestLocalisation = true;
			initGPSPermission();
		}
		else if (footerView == null)
		{
			// Shows the loader and background colour, then fetches the footer asynchronously;
			// receiveModule stores it and re-enters for the next step.
			showLoader();
			initApplicationBackground();
			getModuleFactory().getFooterModule(this, new IModuleFactory.ModuleListener() {
				@Override
				public void receiveModule(ModuleView e) {
					footerView = (FooterModuleView) e;
					initApplicationStructure();
				}

				@Override
				public void receiveError(final Exception error) {
					// A protocol error only shows an alert and stops the chain; any other error is
					// rethrown as an Error from the callback.
					if (error instanceof BadProtocolException)
					{
						showAlert(null, error.getMessage(), "ok", null);
					}
					else
					{
						throw new Error(error);
					}
				}
			});
		}
		else if(!refProxy.isInitialized())
		{
			// loadReferentiels re-enters this method through its listener once the referentials
			// have been received.
			loadReferentiels();
		}
		else if (authManager == null)
		{
			// initMurService re-enters after the session refresh, whatever its outcome.
			initMurService();
		}
		else if (headerView == null && footerView.getFooterModule().getHeaderId()!= null)
		{
			// Runs only when the footer names a header; with no header id this step is skipped,
			// headerView stays null and applicationStructureIsReady keeps returning false.
			showLoader();

			getModuleFactory().getHeaderModule(this, footerView.getFooterModule().getHeaderId(), new IModuleFactory.ModuleListener() {
				@Override
				public void receiveModule(ModuleView e) {
					headerView = (HeaderModuleView) e;
					initApplicationStructure();
				}

				@Override
				public void receiveError(Exception error) {
					throw new Error(error);
				}
			});
		}
		else if (bodyView == null)
		{
			// Body step. The starting target is chosen in order: debug action in debug builds,
			// push extras, intent data, deferred deep link, then the footer's default section.
			AnimationUtils.animateDisappear(splashscreen, ANIMATION_DEFAULT_DURATION);
			initFooterAndHeaderActivity();
			ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_RESUME, getFooterModule());
			getFooterModule().publish(event, null);
			verifyPushTokenUpdated();

			Intent startIntent = getIntent();
			// The DEBUG BuildConfig value is cast and unboxed to a primitive boolean before use.
			boolean isDebug = (boolean) BuildConfigUtil.getBuildConfigValue(this, "DEBUG");
			if (isDebug && getDebugAction() != null)
			{
				//Debug Mode init Action Debug here
				ActionProxy proxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy");
				proxy.executeAction(this, getDebugAction());
				//Debug Mode End
			}
			// push notification selected
			else if (startIntent.hasExtra(PUSH_ACTION) || startIntent.hasExtra(PUSH_PATH))
			{
				goIntentNotification(startIntent);
			}

			else if(startIntent.getData() != null)
			{
				executeEndpoint(startIntent.getData());
			}
			else if(deeplinkingUrl != null)
			{
				// Cleared after use so a later pass through this step does not replay the same
				// link.
				executeEndpoint(deeplinkingUrl);
				deeplinkingUrl = null;
			}
			else if (footerView != null)
			{
				//Go to Default section
				footerView.selectDefaultIndex();
			}
		}
		else
		{
			// Every part is already present, so only the loader is hidden.
			stopLoader();
		}
	}

	private void initMurService() {
		// The adapter is built asynchronously and enabled with this activity before its session is
		// refreshed; success and failure both re-enter the build, so an authentication failure
		// does not block it.
		MurFactory.getAuthService(this, new FactoryListener() {
			@Override
			public void objectIsConstruct(Object result) {
				authManager = (MurAuthentificationAdapter) result;
				authManager.enable(RootControllerActivity.this);
				authManager.refreshSession(false, new MurAuthentificationAdapter.MurCallback()
				{
					@Override
					public void commandSuccess(Boolean userIsLogged)
					{
						initApplicationStructure();
					}

					@Override
					public void commandFailed(MurException error)
					{
						initApplicationStructure();
					}
				});
			}
		});
	}

	protected void initProxies()
    {
		// The service manager is set up with the API URL first; each proxy is then registered only
		// when none is found under its name, so existing instances are kept across calls.
		MobyServiceManager.init(RequestTask.getApiUrl(this), headerTokenKey);
		if(CustomContextApiFacade.getInstance().retrieveProxy(ContextProxy.NAME) == null)
			CustomContextApiFacade.getInstance().registerProxy(new ContextProxy(ContextProxy.NAME));
        // COLLECT PROXY
		if(CustomContextApiFacade.getInstance().retrieveProxy("CollectProxy") == null)
			CustomContextApiFacade.getInstance().registerProxy(new CollectProxy("CollectProxy"));
        // MOBYT PROXY
		if(CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.mobyt.MobytProxy") == null)
			CustomContextApiFacade.getInstance().registerProxy(new MobytProxy("com.zenravel.mobyt.MobytProxy"));
		// ACTION PROXY
		if(CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy") == null)
		{
			ActionProxy actionProxy = new ActionProxy(this, "ActionProxy");
			// ActionProxy is also added as an activity listener before being registered in the
			// facade.
			addActivityListener(actionProxy);
			CustomContextApiFacade.getInstance().registerProxy(actionProxy);
		}
		//ENDPOINT PROXY
		if(CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.deeplinking.EndpointProxy") == null)
			CustomContextApiFacade.getInstance().registerProxy(new EndpointProxy("com.zenravel.plugin.deeplinking.EndpointProxy", this));
        //SKINNING
		if(CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy") == null)
			CustomContextApiFacade.getInstance().registerProxy(new SkinManagerProxy("SkinManagerProxy"));
		if(CustomContextApiFacade.getInstance().retrieveProxy(PopMobytContextProxy.NAME) == null)
			CustomContextApiFacade.getInstance().registerProxy(new PopMobytContextProxy(PopMobytContextProxy.NAME));
    }

	protected void initMediaLoaderFactory() {
		// The default media loader class comes from the application object; a missing class or a
		// factory failure is raised as CoreError, with the MobyKException kept as cause.
		Class mediaLoader = ((MobyKApplication)getApplication()).getDefaultMediaLoader();
		if(mediaLoader == null)
			throw new CoreError("Error : Missing Core MediaLoader");
		else
		{
			try {
				MediaLoaderFactory.initializeMediaLoader(mediaLoader.getCanonicalName());
			} catch (MobyKException e) {
				throw new CoreError(e.getMessage(), e);
			}
		}
	}

	protected void initCoreComponents()
	{
		initMediaLoaderFactory();
	}

	protected void initDelegateFromPlugins()
	{
		List<IActivityDelegate> delegates = ((MobyKApplication)getApplication()).getPluginsActivityDelegate();
		// SimpleActivityDelegate instances receive this activity as activity and dispatcher before
		// being added as listeners; other delegates are added unchanged.
		if(delegates != null && delegates.size()>0)
		{
			for(IActivityDelegate delegate : delegates)
			{
				if(delegate instanceof SimpleActivityDelegate)
				{
					((SimpleActivityDelegate) delegate).setActivity(this);
					((SimpleActivityDelegate) delegate).setDispatcher(this);
				}

				addActivityListener(delegate);
			}
		}
	}

	/**
	 * Set once location permission has been asked, so initApplicationStructure asks at most once
	 * per activity instance.
	 */
	private boolean hackAlreadyRequestLocalisation = false;

	/** Init Permission obtain */
	private void initGPSPermission()
	{
		// When a rationale should be shown the system dialog is skipped and the build continues;
		// otherwise it continues from onRequestPermissionsResult.
		if (PropertiesUtil.useGeoLocalisation(this))
		{
			//hack to prevent doubled request
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
			{
				initApplicationStructure();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_ACCESS_FINE_LOCATION);
			}
		}
	}

	/**
	 * Single pending listener: a new request replaces any earlier one, and its waiting code tells
	 * which result it is waiting for.
	 */
	MobyKActivity.RequestPermissionListener permissionListener = null;
	@Override
	public void requestCameraPermission(@NonNull MobyKActivity.RequestPermissionListener permissionListener)
	{
		this.permissionListener = permissionListener;
		this.permissionListener.setWaitingRequestCode(PERMISSION_REQUEST_CAMERA);
		// The camera request also asks for external storage write permission under the same
		// request code.
		requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CAMERA);
	}

	@Override
	public void requestBluetoothPermission(@NonNull MobyKActivity.RequestPermissionListener permissionListener)
	{
		this.permissionListener = permissionListener;
		this.permissionListener.setWaitingRequestCode(PERMISSION_REQUEST_BLUETOOTH);
		requestPermission(new String[]{Manifest.permission.BLUETOOTH}, PERMISSION_REQUEST_BLUETOOTH);
	}

	@Override
	public void requestCallPhonePermission(@NonNull MobyKActivity.RequestPermissionListener permissionListener)
	{
		this.permissionListener = permissionListener;
		this.permissionListener.setWaitingRequestCode(PERMISSION_REQUEST_CALL_PHONE);
		requestPermission(new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST_CALL_PHONE);
	}

	private void requestPermission(String[] permissions, int requestCode)
	{
		// When a rationale should be shown no system dialog appears; the listener is answered
		// immediately with the current hasPermissions result. Otherwise the answer arrives through
		// onRequestPermissionsResult.
		if(ApplicationUtils.shouldShowRequestPermissionsRationale(this, permissions))
		{
			if(permissionListener != null)
				permissionListener.receiveResult(ApplicationUtils.hasPermissions(this, permissions));
		}
		else
		{
			ActivityCompat.requestPermissions(this, permissions, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// Location updates start and the build resumes whether the permission was granted or
			// denied.
			case PERMISSION_REQUEST_ACCESS_FINE_LOCATION:
				geoPosition.startUpdateLocalisation(this);
				initApplicationStructure();
				break;
			default:
				break;
		}

		// The listener is answered only for its own request code, with the permission state
		// re-read through hasPermissions rather than taken from grantResults.
		if(permissionListener != null && permissionListener.getWaitingRequestCode() == requestCode)
		{
			permissionListener.receiveResult(ApplicationUtils.hasPermissions(this, permissions));
		}
	}

	public boolean executeEndpoint(Uri uri)
	{
		boolean executed = false;
		// Returns false only when the structure is not ready or the uri is null, which callers use
		// to defer the link. A ready structure with a non-null uri returns true even when no
		// script matches; the default section is shown instead.
		if(!applicationStructureIsReady())
		{
			Log.w(TAG, "[executeEndpoint] application not loaded");
		}
		else if(uri != null)
		{
			Log.d(TAG, "[executeEndpoint] path : "+uri);
			EndpointProxy endpointproxy = (EndpointProxy)CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.plugin.deeplinking.EndpointProxy");
			List<MacroScriptVo> scriptsVo = endpointproxy.getMacroScript(this, uri);
            if(scriptsVo!=null && !scriptsVo.isEmpty()){
                ActionProxy proxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy");
                proxy.executeScript(this, scriptsVo, null, null);
            }
            else{
				Log.w(TAG, "[executeEndpoint] Failed to execute Endpoint, action is null");
				if (footerView != null)
					footerView.selectDefaultIndex();
            }
			executed = true;
		}
		else
		{
			Log.w(TAG, "[executeEndpoint] Failed to execute Endpoint, uri is null");
		}

		return executed;
	}

	protected ActionVo getDebugAction()
	{
		// Hook returning null; an override can return an action that the body step runs at start
		// in debug builds.
		return null;
	}

	/** Method called when user reopen the application via a push notification if */
	protected void goIntentNotification(Intent i)
	{
		//old push action
		if(i.hasExtra(PUSH_ACTION))
        {
            Log.w(TAG, "[goIntentNotification] PushAction are deprecated, please use PushPath");
		}

		//new push path
		else if(i.hasExtra(PUSH_PATH))
		{
			// Parsing or execution failures are caught and logged so a malformed notification path
			// cannot break the activity.
			try
			{
				executeEndpoint(Uri.parse(i.getStringExtra(PUSH_PATH)));
			}
			catch (Exception e)
			{
				Log.e(TAG, "[goIntentNotification] failed to get IntentPath from Notification", e);
			}
		}
	}

	/** load all Referentiels (request and load datas on network) and launch the Body LOADING when complete */
	private void loadReferentiels()
	{
		// The listener is set before initializeLastReferentiel is called; after the first delivery
		// it re-enters the build and then unsets itself, so later deliveries do not rebuild.
		final ReferentielsProxy proxy = (ReferentielsProxy) CustomContextApiFacade.getInstance().retrieveProxy("com.zenravel.proxy.referentiels");
		proxy.setListener(new ReferentielsProxy.ReferentielListener() {
			@Override
			public void receiveReferentiel(ReferentielListVo refs) {
				initApplicationStructure();
				proxy.setListener(null);
			}
		});

		proxy.initializeLastReferentiel();
	}

	/**
	 * init background of the root activity
	 */
	private void initApplicationBackground() {
		String background = PropertiesUtil.getProperties(this, PropertiesEnum.BACKGROUND_COLOR);
		if (background != null && background.length() > 0) {
			// The property must use a format accepted by Color.parseColor, otherwise it throws
			// IllegalArgumentException; an empty or missing property falls back to the fixed
			// default.
			container.setBackgroundColor(Color.parseColor(background));
		}
		else
		{
			container.setBackgroundColor(Color.parseColor("#ECECEC"));
		}
	}

	/** load and set header and footer */
	protected void initFooterAndHeaderActivity()
	{
		/** Header **/
		if (headerView != null && headerView.getParent() == null)
		{
			// Header is attached only once, at the top, with its height from
			// SizeUtils.getOptimalHeight of the module height; initUserContent reads authManager,
			// which the earlier authentication step has set.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this), SizeUtils.getOptimalHeight(this, headerView.getModule().getHeight()));
			params.topMargin = 0;
			container.addView(headerView, params);
			headerView.draw();
			headerView.initUserContent(authManager.getProfile());

            AnimationUtils.animateTranslateUp(headerView, ANIMATION_DEFAULT_DURATION, null);
		}

		/** Footer **/
		if (footerView != null && footerView.getParent() == null)
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this), SizeUtils.getOptimalHeight(this, footerView.getModule().getHeight()));
			// Pins the footer to the bottom: top margin is screen height minus footer height, e.g.
			// 1920 - 150 = 1770.
			params.topMargin = SizeUtils.getScreenHeight(this) - SizeUtils.getOptimalHeight(this, footerView.getModule().getHeight());
			container.addView(footerView, params);
			footerView.draw();

            AnimationUtils.animateTranslateDown(footerView, ANIMATION_DEFAULT_DURATION, null);
		}

		// ON_FOOTER_IS_READY goes through this activity's publish, not directly to the footer
		// module.
		ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_FOOTER_IS_READY, getFooterModule());
		publish(event, null);
	}

	/**
	 * load and set body
	 *
	 * @param isBodyReady true is the body contain datas
	 */
	protected void initBodyActivity(final boolean isBodyReady)
	{
		// Acts only on a body not yet attached, so repeated calls for the same view do nothing.
		if (bodyView != null && bodyView.getParent() == null)
		{
			ActionProxy actionProxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy");
			if(actionProxy != null)
				actionProxy.beforeBodyIsReady(bodyView);

			int headerOffset = 0, footerOffset = 0;

			// ***** HEADER *****

			if (headerView != null)
			{
				// The header gets the new body module and whether back navigation is possible,
				// which is true when the current context's history is not empty.
				headerView.updateWithBody(bodyView.getModule(), historical.size(actualContextHistory) > 0);
				if (bodyView.hasHeader())
				{
					headerOffset = headerView.getLayoutParams().height;
					headerView.setAlpha(1.0F);
					headerView.setVisibility(View.VISIBLE);
				}
				else
				{
					headerView.setAlpha(0);
					headerView.setVisibility(View.GONE);
				}
			}

			// ***** FOOTER *****

			if (bodyView.hasFooter())
			{
				// The footer is used without a null check here, so a body can only be shown once
				// the footer step has completed.
				footerOffset = footerView.getLayoutParams().height;
				footerView.setAlpha(1.0F);
				footerView.setClickable(true);
				footerView.setVisibility(View.VISIBLE);
			}
			else
			{
				footerView.setAlpha(0);
				footerView.setClickable(false);
				footerView.setVisibility(View.GONE);
			}

			// ***** BODY *****
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SizeUtils.getScreenWidth(this), SizeUtils.getScreenHeight(this) - footerOffset - (bodyView.hasCustomHeaderBar() ? 0 : headerOffset));
			if (!bodyView.hasCustomHeaderBar())
				params.topMargin = headerOffset;

			container.addView(bodyView, params);

			// The header is raised above the body when shown, and the loader view above
			// everything.
			if (bodyView.hasHeader())
				headerView.bringToFront();
			if (load != null)
				load.bringToFront();

			// ***** GENERATE *****
			if (!isBodyReady)
			{
				bodyView.draw();
				bodyView.initUserContent(authManager.getProfile());
			}

			bodyModuleWillBeReady();

			Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			    @Override
			    public void onAnimationStart(Animation animation) {}

			    @Override
			    public void onAnimationRepeat(Animation animation) {}

			    // After the transition, a newly drawn body with auto search loads its mobyts and
			    // signals readiness later; any other body is ready immediately.
			    @Override
			    public void onAnimationEnd(Animation animation) {
					// Should I load mobyts ?
					if (!isBodyReady && bodyView != null && bodyView.getBodyModule().isAutoSearch())
				        loadMobyts();
					else
						bodyModuleIsReady();
			    }
			};

			// Slide chooses the direction (left, bottom, top, otherwise right to left); fade uses
			// the configured duration; any other type switches instantly with a duration of 0.
			if(actualBodyAnimation.getType() == AnimationVo.AnimationType.ANIMATION_SLIDE){
				if(actualBodyAnimation.getDirection() == AnimationVo.AnimationDirection.ANIMATION_DIRECTION_LEFT)
					AnimationUtils.switchLeftToRight(bodyView, oldBodyView, actualBodyAnimation.getDuration(), animationListener);
				else if(actualBodyAnimation.getDirection() == AnimationVo.AnimationDirection.ANIMATION_DIRECTION_BOTTOM)
					AnimationUtils.switchBottomToTop(bodyView, oldBodyView, actualBodyAnimation.getDuration(), animationListener);
				else if(actualBodyAnimation.getDirection() == AnimationVo.AnimationDirection.ANIMATION_DIRECTION_TOP)
					AnimationUtils.switchTopToBottom(bodyView, oldBodyView, actualBodyAnimation.getDuration(), animationListener);
				else
					AnimationUtils.switchRightToLeft(bodyView, oldBodyView, actualBodyAnimation.getDuration(), animationListener);
			}
			else if(actualBodyAnimation.getType() == AnimationVo.AnimationType.ANIMATION_FADE){
				AnimationUtils.switchAppear(bodyView, oldBodyView, actualBodyAnimation.getDuration(), animationListener);
			}
			else{
				AnimationUtils.switchAppear(bodyView, oldBodyView, 0, animationListener);
			}

			// The old body is cleared only when no history item in the current context still
			// refers to it, because insertOldBodyModule reuses views kept in history.
			if(oldBodyView != null)
			{
				// Test if the old body module is not in an history...
				if(!historical.contains(actualContextHistory, oldBodyView))
				{
					oldBodyView.clearModule();
				}
				container.removeView(oldBodyView);
				oldBodyView = null;
			}
		}
	}

	public void loadMobyts()
	{
		// A body with an entity starts loading entities and reaches readiness through
		// receiveMobyts or receiveMobytListVoError; without an entity it is ready at once.
		String bodyEntity = bodyView.getModule().getEntity();
		if (bodyEntity != null)
		{
			bodyView.loadEntities();
		}
		else
		{
			stopLoader();
			bodyModuleIsReady();
		}
	}

	@Override
	public void loadNextMobyts()
	{
		// Requests the next page only when a list exists and not every mobyt is loaded yet; the
		// loader is shown until the page arrives.
		if(bodyView != null && bodyView.getMobyts() != null && !bodyView.getMobyts().allMobytLoad())
		{
			showLoader();
			bodyView.loadNextEntities();
		}
	}

	public void initMobytDataContent(MobytListVo mobyts) {
		// With no list or no body nothing is bound, but the loader is still hidden and readiness
		// is still signalled.
		if (mobyts != null && bodyView != null)
		{
			bodyView.setMobyts(mobyts);
			bodyView.updateViewWithMobyts(bodyView.getMobyts());

		}

		stopLoader();

		bodyModuleIsReady();
	}

	/**
	 * Only the first login since the last logout clears the other contexts' histories; later login
	 * notifications just refresh the displayed profile.
	 */
	private boolean mAlreadyLogged = false;

	@Override
	protected void receiveUserLogin()
	{
		if(!mAlreadyLogged)
		{
			mAlreadyLogged = true;
			historical.clearAllItemInOtherHistories(actualContextHistory);
		}
		refreshUserProfileContentDisplay();

		if(getFooterModule() != null)
		{
			ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_LOAD_PROFILE, getFooterModule());
			getFooterModule().publish(event, null);
		}
	}

	@Override
	protected void receiveUserLogout()
	{
		mAlreadyLogged = false;
		// Logout always clears other contexts' histories and re-arms the first-login clearing.
		historical.clearAllItemInOtherHistories(actualContextHistory);
		refreshUserProfileContentDisplay();
	}

	@Override
	protected void receiveUserUpdate()
	{
		refreshUserProfileContentDisplay();
		// Publishes on the footer module without a null check, so it expects the structure to
		// exist.
		ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_LOAD_PROFILE, getFooterModule());
		getFooterModule().publish(event, null);
	}

	@Override
	protected void refreshUserProfileContentDisplay()
	{

		// Profile stays null when no user is logged in, so body and header receive null user
		// content.
		MurUserVo profile = null;
		if (authManager.isLogged())
		{
			profile = authManager.getProfile();
		}

		if (bodyView != null)
			bodyView.initUserContent(profile);
		if (headerView != null)
			headerView.initUserContent(profile);
	}

	protected void refreshUserProfileBodyContentDisplay()
	{
		MurUserVo profile = null;
		if (authManager.isLogged())
		{
			profile = authManager.getProfile();
		}

		if (bodyView != null)
			bodyView.initUserContent(profile);
	}

	@Override
	protected void bodyModuleWillBeReady()
	{
		// Requires bodyView to be set; initBodyActivity calls it after the body is attached.
		bodyView.bodyWillBeReady();
	}

	@Override
	public void bodyModuleIsReady()
	{
		//**** UPDATED CONTEXT ****//
		if (footerView != null) {
			// Context content is refreshed in footer, header and body before the body is marked
			// ready, so ready handlers see updated values.
			footerView.updateContextContentOfView();
		}
		if (headerView != null) {
			headerView.updateContextContentOfView();
		}

		if (bodyView != null)
		{
			bodyView.updateContextContentOfView();
			refreshUserProfileBodyContentDisplay();

			if (bodyView != null && bodyView.allowOrientationChange())
			{
				// Orientation is released only for bodies that allow it; all others are locked
				// back to portrait.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			else
			{
				setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			}

			bodyView.bodyIsReady();
			stopLoader();
			// Module tracking uses the requested module id as a GO_TO_MODULE action, while screen
			// tracking uses the body module's uid.
			trackingModule(getBodyModuleId());
			trackingScreen(bodyView);

			ActionProxy actionProxy = (ActionProxy) CustomContextApiFacade.getInstance().retrieveProxy("ActionProxy");
			if(actionProxy != null){
				actionProxy.bodyIsReady(bodyView, bodyView.getMobyts());
			}

		}
	}

	/** true if application structure is ready (footer and header is no null) */
	private boolean applicationStructureIsReady()
	{
		// Both header and footer are required; the body is not part of the check.
		return footerView != null && headerView != null;
	}

	@Override
	@Deprecated
	public MobytListVo getMobyts() {
		return getBodyModule().getMobyts();
	}

	/** Deprecated, Mobyts display is depending of the ModuleView (section) */
	@Override
	@Deprecated
	public void setMobyts(MobytListVo mobyts) {
		getBodyModule().setMobyts(mobyts);
	}

	private void clearActualBodyModuleToOldBodyModule()
	{
		// Keeps at most two bodies: an old body still attached is removed and cleared before the
		// current one becomes the old one. Does nothing when no body is shown.
		if(bodyView != null)
		{
			//I don't want to have 3 BodyModule in memory
			if(oldBodyView != null && oldBodyView.getParent() != null)
			{
				container.removeView(oldBodyView);
				oldBodyView.clearModule();
				oldBodyView = null;
			}
			oldBodyView = bodyView;
			bodyView = null;
		}
	}

	/** call Body */
	private void callNextBodyModule()
	{
		// The loader is shown and the current body moved to oldBodyView before the asynchronous
		// request for actualBodyModule.
		showLoader();
        clearActualBodyModuleToOldBodyModule();

        getModuleFactory().getBodyModule(this, actualBodyModule, new IModuleFactory.ModuleListener() {
            @Override
            public void receiveModule(ModuleView e)
            {
				// Only the first module delivered while no body is set is used; load errors are
				// logged and rethrown as Error.
				if (bodyView == null)
				{
					bodyView = (BodyModuleView) e;
					initBodyActivity(false);
				}
            }

            @Override
            public void receiveError(Exception error) {
                Log.e(TAG, error.getMessage(), error);
                throw new Error(error);
            }
        });
	}

	/** called when we Back to Historical module (Old Body module) */
	private void insertOldBodyModule(History history)
	{
		// A cached view from history is reused as ready; otherwise a new view is built from the
		// stored module data and marked not ready so it is drawn. Request, mobyts and contexts are
		// restored before layout.
		clearActualBodyModuleToOldBodyModule();
		boolean bodyIsReady = true;
		bodyView = history.getBody();
		if(bodyView == null)
		{
			bodyIsReady = false;
			bodyView = getModuleFactory().buildBodyModule(this, history.getBodyVo());
		}
		bodyView.setRequest(history.getRequest());
		bodyView.setMobyts(history.getMobyts());
		bodyView.setViewContext(history.getViewContext());
        bodyView.setCellContext(history.getCellContext());
		initBodyActivity(bodyIsReady);
	}

	/** Return content of Sources Element (like Cell or Text) id present in the Body */
	@Override
	public String getContentOfBodyElementUid(String elementUid, ElementContentTypeEnum contentTypeEnum)
	{
		// getBodyModule falls back to the old body while a new one loads, so element content can
		// still be read during a transition.
		if(getBodyModule() != null)
        {
            Object content = getBodyModule().getElementContent(elementUid, contentTypeEnum);
            return content != null ? content.toString() : null;
        }

		return null;
	}

	// region TRACKING
	private List<EventTrackVo> getEvents(String uid, ActionType type)
	{
		// Collects events whose uid equals the given uid ignoring case, plus GLOBAL_ACTION events
		// whose uid, parsed as an integer action type, equals the given type; a global key whose
		// uid is not numeric throws NumberFormatException. With tracking off the list is empty.
		List<EventTrackVo> list = new ArrayList<EventTrackVo>();
		if(activateTrack)
		{
			for (Map.Entry<KeyEventTracked, EventTrackVo> entry : eventsTracked.entrySet())
			{
				KeyEventTracked key = entry.getKey();
				if (key.getUid().equalsIgnoreCase(uid))
					list.add(entry.getValue());
				else if(key.getType().compareTo(SourceTrackingType.GLOBAL_ACTION) == 0 && type.compareTo(ActionType.getActionType(Integer.valueOf(key.getUid()))) == 0)
					list.add(entry.getValue());
			}
		}
		return list;
	}

	@Override
	public void trackingAction(ActionVo action, HashMap<String, String> maps)
	{
		if(activateTrack)
		{
			// Every matching event is sent through trackIt.
			List<EventTrackVo> list = getEvents(action.getUid(), action.getType());
			if (!list.isEmpty())
			{
				for (EventTrackVo item : list)
				{
					Log.d(TAG, "[trackingAction] sourceUid: "+item.getSourceUid());
					trackIt(item);
				}
			}
		}
	}

	@Deprecated
	public void trackingElement(ElementViewInterface element)
	{
		if(activateTrack)
		{
			// Elements are matched by uid only, since ActionType.UNKNOW is passed for the
			// global-action comparison.
			List<EventTrackVo> list = getEvents(element.getElementVo().getUid(), ActionType.UNKNOW);
			if (!list.isEmpty())
			{
				for (EventTrackVo vo : list)
				{
					trackIt(vo);
				}
			}
		}
	}

	public void trackingModule(String moduleTarget)
	{
		if(activateTrack)
		{
			// Module ids are matched by uid or by GLOBAL_ACTION events registered for
			// GO_TO_MODULE.
			List<EventTrackVo> list = getEvents(moduleTarget, ActionType.GO_TO_MODULE);
			if (!list.isEmpty())
			{
				for (EventTrackVo vo : list)
				{
					Log.d(TAG, "[trackingModule] sourceUid: "+vo.getSourceUid());
					trackIt(vo);
				}
			}
		}
	}

	/** Parse event and send Broadcast AnalyticsService */
	private void trackIt(EventTrackVo trackVo)
	{
		// Category, action and label paths are resolved against the current content accessor;
		// trackingEvent is called once, then one service intent is started per tracker uid.
		PathParser parser = new PathParser(getContentAccessor());
		String source = parser.parseStringContentPath(trackVo.getCategoryPath());
		String action = parser.parseStringContentPath(trackVo.getActionPath());
		String label = parser.parseStringContentPath(trackVo.getLabelPath());

		Log.d(TAG, "[trackIt] source : " + source);
		Log.d(TAG, "[trackIt] action: " + action);
		Log.d(TAG, "[trackIt] label: " + label);

		trackingEvent(source, label, action);

		if (trackVo.getTrackers() != null)
		{
			for (String trackerUid : trackVo.getTrackers())
			{
				Intent i = new Intent(this, TrackingAnalyticsService.class);
				i.putExtra("com.zenravel.client.android.mobyk.services.tracking.LABEL", label);
				i.putExtra("com.zenravel.client.android.mobyk.services.tracking.ACTION", action);
				i.putExtra("com.zenravel.client.android.mobyk.services.tracking.CATEGORY", source);
				i.putExtra("com.zenravel.client.android.mobyk.services.tracking.TRACKER_UID", trackerUid);
				i.setAction("com.zenravel.client.android.mobyk.services.tracking.EVENT");
				Log.d(TAG, "[trackIt] uid: "+trackerUid);
				startService(i);
			}
		}
	}

	protected void trackingScreen(BodyModuleView v)
	{
		if(activateTrack)
		{
			// Only screens whose body module uid is in screensTracked are sent; the alias is used
			// when non-empty, otherwise the label.
			if (v != null && screensTracked.containsKey(v.getBodyModule().getUid()))
			{
				ScreenTrackVo vo = screensTracked.get(v.getBodyModule().getUid());
				String alias = vo.getAlias() != null && !vo.getAlias().isEmpty() ? vo.getAlias() : vo.getLabel();
				trackingScreenName(alias);
				if (vo.getTrackers() != null)
				{
					for (String trackerUid : vo.getTrackers())
					{
						Intent i = new Intent(this, TrackingAnalyticsService.class);
						i.putExtra("com.zenravel.client.android.mobyk.services.tracking.SCREEN_TAG", alias);
						i.putExtra("com.zenravel.client.android.mobyk.services.tracking.TRACKER_UID", trackerUid);
						i.setAction("com.zenravel.client.android.mobyk.services.tracking.SCREEN");
						startService(i);
						Log.d(TAG, "[trackingScreen] " + " send trackerUid: " + trackerUid + ",trackingScreenUid: " + vo.getModuleUid() + " , label:" + vo.getLabel());
					}
				}
			}
		}
	}

	/**
	 * For easily replace Tracking Service, Mobyk Tracking is not a Service
	 * Launch Callback Event when this layer Event and Broadcast Event for Trackers
	 *
	 * @param source category
	 * @param label label
	 * @param action action
	 */
	public void trackingEvent(String source, String label, String action)
	{
	}

	/**
	 * Empty hook called with the screen name chosen in trackingScreen, before the tracker service
	 * intents are started.
	 */
	public void trackingScreenName(String screenName)
	{
	}
	// endregion TRACKING

	/**
	 * Reset old mobyts and launch loading (only if the actual BodyModule have an entity)
	 *
	 * @return true if launch loader
	 */
	public boolean refresh()
	{
		boolean success = false;
		// Returns true only when the body has an entity: its mobyts are reset, the view refreshed,
		// and loading restarted under the loader. A body without an entity only hides the loader;
		// with no body nothing happens.
		if (bodyView != null)
		{
			String actualEntity = bodyView.getModule().getEntity();
			if (actualEntity != null)
			{
				success = true;
				bodyView.setMobyts(null);
				bodyView.updateViewWithMobyts(null);
				bodyView.refresh();
				showLoader();
				loadMobyts();
			}
			else
				stopLoader();
		}
		return success;
	}

	/** get the frame before pushed in the historic and launch the load of this body */
	@Override
	public boolean backToOldModule()
	{
		boolean success = true;
		// Without header or footer, or with neither a body nor history, everything is cleared and
		// false is returned. When the body handles back itself through internalBack, nothing else
		// happens and true is returned.
		if (footerView == null || headerView == null || (bodyView == null && historical.size(actualContextHistory) == 0))
		{
			clearAllContent();
			success = false;
		}
        else if(bodyView != null && !bodyView.internalBack())
        {
            //if selfBack is not implemented or doesn't swallow the back action
            if (!isWaitingABody())
            {
                // Going back forces portrait, since the restored body may not allow another
                // orientation.
                if (historical.size(actualContextHistory) > 0)
				{
					setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
					resizeToPortrait();
                    // The item is popped from the current context; section markers redirect to the
                    // context they refer to, e.g. a marker referring to context 1 pops context 1's
                    // last item and switches the footer to 1, repeated until a view item or an
                    // empty stack.
                    IHistory lastHistory = historical.getLastItem(actualContextHistory, true);
                    while(lastHistory != null && lastHistory.getHistoryType() == HistoryType.SECTION)
                    {
                        HistorySection section = (HistorySection) lastHistory;
                        lastHistory = historical.getLastItem(section.getSectionRef(), true);
                        if(lastHistory != null)
                            changeHistory(section.getSectionRef(), false, false);
                    }

				// A view item restores its back animation and module id before the body is
				// reinserted; anything else yields false.
				if (lastHistory != null && lastHistory.getHistoryType() == HistoryType.VIEW)
					{
                        History historyItem = (History) lastHistory;
						actualBodyAnimation = historyItem.getNavigationAnimation();
						actualBodyModule = historyItem.getModId();
						insertOldBodyModule(historyItem);
					}
					else
						success = false;
				}
                else
                    success = false;
            }
            else
                Log.e(TAG, "Back Action not autorized now");
        }

		return success;
	}

	// region Navigation Methods
	public void changeHistory(int contextNav, boolean clearHistory, boolean pushInHistory)
	{
		// Indexes not greater than zero only publish ON_CHANGE_HISTORY. Switching to a new context
		// without clearing and with pushInHistory stores a section marker there, so
		// backToOldModule can return to the previous context.
		if(contextNav > 0)
		{
			if(contextNav != actualContextHistory && !clearHistory && pushInHistory)
			{	//Save the section in history
				HistorySection historySection = new HistorySection();
				historySection.setSectionRef(actualContextHistory);
				historical.addItem(contextNav, historySection);
			}

			actualContextHistory = contextNav;

			// The target history is cleared only when the footer selection actually changes.
			if(getFooterModule().getActualIndex() != contextNav)
			{
				getFooterModule().changeSelectedIndex(contextNav);

				if(clearHistory)
				{
					historical.clearAllItemsInHistory(actualContextHistory);
				}
			}
		}

		ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_CHANGE_HISTORY, getFooterModule());
		Map<String, Object> params = new HashMap<String, Object>();
		// The event carries the resulting context index under current_history.
		params.put("current_history", actualContextHistory);
		publish(event, params);
	}

	/**
	 * Called to launch next Body (taken with modId)
	 *
	 * @param modId        The journey id
	 * @param nextAnimation
	 * @param backAnimation
	 * @param clearHistory true if we want to clear the historic
     * @param pushInHistory if true the body will be push in the actual history               
	 * @return true if the loading of the next body is launch successfully .
	 */
	public boolean loadModule(String modId, AnimationVo nextAnimation, AnimationVo backAnimation, boolean clearHistory, boolean pushInHistory)
	{
		// The snapshot is taken before the waiting check and is used only when pushInHistory is
		// set. Returns false and changes nothing while another body is still awaited.
		History oldH = makeBodySnapshot(backAnimation);
		boolean release = false;
		if (!isWaitingABody())
		{
			if (getCurrentFocus() != null)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				assert imm != null;
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Clearing history also clears the current body module, since no history item will
			// keep it for reuse.
			if(clearHistory){
				historical.clearAllItemsInHistory(actualContextHistory);
				if(bodyView != null)
					bodyView.clearModule();
			}
			else if(pushInHistory){
				pushSnapshotInHistory(oldH);
			}

			actualBodyAnimation = nextAnimation;
			actualBodyModule = modId;
			callNextBodyModule();
			release = true;
		}

		return release;
	}

	/**
	 * Refresh the body
	 * Changer le nom ce serait plutot valid formulaire
	 *
	 * @return true to refresh the body, false otherwise
	 */
	public boolean validEntitiesRequest(RequestParamsVo requestParams)
	{
		boolean validate = false;
		if (!isWaitingABody())
		{
			if (getCurrentFocus() != null)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				assert imm != null;
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// A request is valid when there is no body, no form, or validForm returns null; then
			// element filters found by ActionUtils must also pass validElementFilter. Returns
			// false while another body is awaited.
			if (bodyView == null || requestParams.getRequest().getForms() == null || bodyView.validForm(requestParams.getRequest().getForms()) == null)
			{
				// Check Elements Action FIlter
				if (bodyView != null && requestParams.getRequest().getFilters() != null)
				{
					List<FilterActionVo> fields = ActionUtils.getElementsFilters(requestParams.getRequest().getFilters());
					if (fields != null && fields.size() > 0)
					{
						if (!bodyView.validElementFilter(fields))
						{
							return validate;
						}
					}
				}
				validate = true;
			}
		}
		return validate;
	}

	/** When we change History Context we have to save the last known body position */
	protected void pushBodyInHistory(AnimationVo backAnimation)
	{
		// Stores a snapshot of the current body in the current context; nothing is stored when no
		// body is shown.
		History history = makeBodySnapshot(backAnimation);
		if(history != null)
			historical.addItem(actualContextHistory, history);
	}

	/** create History item with the actual display body */
	protected History makeBodySnapshot(AnimationVo backAnimation)
	{
		History history = null;
		// The snapshot keeps the live view together with its request, mobyts, contexts and the
		// animation used when returning, so insertOldBodyModule can reshow it without reloading.
		if(bodyView != null)
		{
			history = new History();
			history.historyPushActualBodyModule(bodyView);
			history.setRequest(bodyView.getRequest());
			history.setMobyts(bodyView.getMobyts());
			history.setBody(bodyView);
			history.setNavigationAnimation(backAnimation);
			history.setViewContext(bodyView.getViewContext());
            history.setCellContext(bodyView.getCellContext());
		}

		return history;
	}

	/** push the given snapshot in the actual history */
	protected void pushSnapshotInHistory(History history)
	{
		if(history != null)
			historical.addItem(actualContextHistory, history);
	}

	/**
	 * Change actual history and call the body at journeyId
	 * @param contextId the position of the history to change to
	 * @param modId the ID of the body module to call
	 * @param nextAnimation
	 * @param backAnimation
	 * @param clearHistory clear history
     * @param pushInHistory if true the body will be push in the actual history
	 * @return true if change successfully
	 */
	public boolean goToFooterSection(int contextId, String modId, AnimationVo nextAnimation, AnimationVo backAnimation, boolean clearHistory, boolean pushInHistory)
	{
		boolean result = false;
        // Without a module id nothing is loaded while another body is awaited.
        if (modId == null && isWaitingABody())
            result = false;
        else if (actualContextHistory != contextId && actualContextHistory != 0)
		{
			// Switching from a selected context to another: the current body is saved into the old
			// context, the footer selection follows, and the new context is cleared if asked. E.g.
			// from 1 to an empty 3, the body is pushed into 1 and modId loads into 3.
			pushBodyInHistory(backAnimation);
			actualContextHistory = contextId;
			if(getFooterModule().getActualIndex() != actualContextHistory)
				getFooterModule().changeSelectedIndex(actualContextHistory);

			if(clearHistory)
				historical.clearAllItemsInHistory(actualContextHistory);

			if(historical.size(actualContextHistory) == 0)
			{
				//We don't have any history in this context, Push the current module
				if (bodyView != null)
				{
					// The body is detached and unset so loadModule neither snapshots it nor moves
					// it into oldBodyView; the saved snapshot still holds it.
					container.removeView(bodyView);
					bodyView = null;
				}
                result = loadModule(modId, nextAnimation, backAnimation, clearHistory, false);
			}
			else
			{
				//we Already have an item in this context. Change the current display to the context history
				result = backToOldModule();
			}
		}
        else//an inconsistent behavior in case: modID different than the actual body and existing history of the new selected tab
            result = loadModule(modId, nextAnimation, backAnimation, clearHistory, pushInHistory);
		return result;
	}
	// endregion

	// region Getters
    @Override
	public BodyModuleView getBodyModule()
    {
		// Falls back to the old body while the new one loads, so callers still get a body during a
		// transition.
		return bodyView != null ? bodyView : oldBodyView;
	}

	@Override
	@Deprecated
	public BodyModuleVo getPreviousBody()
	{
		// Reads the last view item of the current context without removing it.
		History last = getHistory().getLastHistoryView(actualContextHistory);
		return last != null ? last.getBodyVo() : null;
	}

	@Override
	public HeaderModuleView getHeaderModule()
	{
		return headerView;
	}

	@Override
	public String getBodyModuleId()
	{
		return actualBodyModule;
	}

	@Override
	public FooterModuleView getFooterModule()
	{
		return footerView;
	}

	@Override
	public boolean bodyIsRoot()
	{
		// The body counts as root when the current context has no history items.
		return historical.size(actualContextHistory) == 0;
	}
	// endregion getters

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
			// Returning from the Play services resolution dialog with success retries the
			// dynamic-link lookup skipped in onCreate.
			case PLAY_SERVICES_RESOLUTION_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					manageDynamicLink();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public HistoryStack getHistory() {
		return historical;
	}

	@Override
	public boolean isExecActionInsideApp() {
		return PropertiesUtil.getBoolProperties(this, PropertiesEnum.EXECUTE_NOTIFICATION_ACTION_IN_APP);
	}

	@Override
	public boolean isNotifyInsideApp() {
		return PropertiesUtil.getBoolProperties(this, PropertiesEnum.DISPLAY_ALERT_NOTIFICATION_IN_APP);
	}

	@Override
	public void dispatch(String eventName, HashMap<String, Object> params)
	{
		// A named event is wrapped with the footer module as source; nothing is sent without an
		// event name or a footer.
		if(eventName != null && getFooterModule() != null)
		{
			ModuleEvent event = new ModuleEvent(eventName, getFooterModule());
			dispatch(event, params);
		}
	}

	@Override
	public void dispatch(ModuleEvent event, Map<String, Object> paramEvent)
	{
		// Delivers to the footer, then the header, then this activity's own publish.
		if(getFooterModule() != null)
			getFooterModule().publish(event, paramEvent);
		if(getHeaderModule() != null)
			getHeaderModule().publish(event, paramEvent);
		publish(event, paramEvent);
	}

	@Override
	public void publish(Event event, Map<String, Object> eventParams, IContextContainer scriptContextContainer)
	{
		// Next-page and refresh requests are handled here first; every event is then passed to the
		// superclass.
		switch(event.getEventType())
		{
			case "onRequestNextPage":
				loadNextMobyts();
				break;
			case "onRequestRefresh":
				refresh();
				break;
			default:
				break;
		}

		super.publish(event, eventParams, scriptContextContainer);
	}

	// region GOOGLE PLAY SERVICES
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	protected GoogleApiClient mGoogleApiClient;

	private boolean checkPlayServices()
	{
		// Returns false whenever Play services are not available; a resolvable error also shows
		// the resolution dialog, whose result arrives in onActivityResult.
		boolean available = true;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS)
		{
			if (googleAPI.isUserResolvableError(result))
			{
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			else
			{
				Log.e(TAG, "This device is not supported.");
			}
			available = false;
		}
		return available;
	}

	/**
	 * Google DynamicLink init for dynamicLink, token, other ...
	 */
	private void manageDynamicLink()
	{
		// The client is auto-managed by this activity, so it connects and disconnects with the
		// activity's lifecycle; connection failures are only logged.
		mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener()
		{
			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
				Log.e(TAG, "[manageDynamicLink] [onConnectionFailed] GoogleApiClient connectionResult: " + connectionResult.getErrorMessage());
			}
		}).addApi(AppInvite.API).build();

		// False keeps the system from launching the deep link itself, so it is handled in the
		// callback below.
		boolean autoLaunchDeepLink = false;
		AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink).setResultCallback(new ResultCallback<AppInviteInvitationResult>()
		{
			@Override
			public void onResult(@NonNull AppInviteInvitationResult result)
			{
				if (result.getStatus().isSuccess())
				{
					Intent intent = result.getInvitationIntent();
					String deepLink = AppInviteReferral.getDeepLink(intent);
					deepLink = StringUtils.isUrlEncoded(deepLink);
					Log.d(TAG, "[manageDynamicLink] [onResult] deepLink: " + deepLink);

					// Runs the link now when the structure is ready; otherwise keeps it for the
					// body step of initApplicationStructure.
					if (applicationStructureIsReady())
					{
						executeEndpoint(Uri.parse(deepLink));
					}
					else
					{
						Log.d(TAG, "[manageDynamicLink] application is not loaded, deeplinking is deferred");
						deeplinkingUrl = Uri.parse(deepLink);
					}
				}
				else
				{
					Log.d(TAG, "[manageDynamicLink] getInvitation: no deep link found.");
				}
			}
		});
	}
	// endregion

	/**
	 * Implements for PluginImplementation
	 */
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public IContextContainer getActualCellContext() {
		return getBodyModule() != null ? this.getBodyModule().getActualCellContext() : null;
	}
	@Override
	public IContextContainer getBodyContext() {
		return getBodyModule() != null ? this.getBodyModule().getViewContext() : null;
	}
	@Override
	public IBodyModule getActualBodyModule() {
		return this.getBodyModule();
	}
	@Override
	public IBodyModule getPreviousBodyModule() {
		return this.getPreviousBody();
	}
	@Override
	public IHeaderModule getActualHeaderModule() {
		return this.getHeaderModule();
	}
	@Override
	public IFooterModule getActualFooterModule() {
		return this.getFooterModule();
	}
	@Override
    public int getApplicationId() {
		return this.currentApplicationId;
	}

	@Override
	public String getSnapshotUid()
	{
		return this.currentSnapshotUid;
	}

	@Override
	public boolean useLocalPackage() {
		return this.useLocalPackage;
	}

	@Override
	public IResolverClass getResolverCustomClass() {
		return ((MobyKApplication)getApplication()).getResolverCustomClass();
	}

	@Override
	public IEventDispatcher getEventDispatcher() {
		return this;
	}
	@Override
	public IContentAccessor getContentAccessor() {
		return getFacadeAccessor();
	}

	@Override
	public IContentAccessor getNotNullContentAccessor() throws MobyKException {
		// Turns a null facade accessor into a checked MobyKException instead of returning null
		// like getContentAccessor.
		if(getFacadeAccessor() == null)
			throw new MobyKException("Facade accessor is null");
		return getFacadeAccessor();
	}

	@Override
	public IPluginSettings getSettingsAccessor() {
		return ((MobyKApplication)getApplication()).getSettingsAccessor();
	}
	/** End Implements for PluginImplementation */

	@Override
	public Context getContext() {
		return this;
	}
}
