/*
 * Builds the app's value objects, views, connector controller, parsers, tracking settings and
 * authentication services. Most methods read a class name from the CustomProperties singleton,
 * load it with Class.forName and call the public constructor whose parameter types match the
 * arguments. When no name is configured, they fall back to DefaultComponentFactory or a built-in
 * class. initCustomClass fills those properties through loadAllCustom, and the lookups here read
 * from that same singleton. Most failures are logged and give null; getModuleVo throws
 * MobyKException instead, and getConnectorController falls back to a plain controller.
 */
package com.zenravel.client.android.mobyk.factory.impl;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.settings.protocol.RestConnectorFactory;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.enums.ServiceType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.IComponentFactory;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.endpoint.EndpointVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingConfVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingHelper;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;
import com.zenravel.client.android.mobyk.services.auth.DrupalAuthenticateActionService;
import com.zenravel.client.android.mobyk.services.auth.MurAuthenticateActionService;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.collect.CollectFormManager;
import com.zenravel.client.android.mobyk.utils.AssetReaderUtil;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.client.android.mobyk.view.module.submodule.EmptyModuleView;
import com.zenravel.client.android.mobyk.view.module.submodule.SubHeaderModuleView;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.parser.builder.ICustomParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComponentFactoryV2 implements IComponentFactory {


	/**
	 * Log tag shared by every Log.e call in this class.
	 */
	private static final String TAG = "VoFactoryV2" ;

	/**
	 * Loads every custom property from the context. If a REST controller class name is set, it is
	 * passed to RestConnectorFactory; when none is set, that factory is left untouched.
	 */
	public void initCustomClass(Context context){

		// Load Custom Properties
		CustomProperties.getInstance().loadAllCustom(context);
		if(CustomProperties.getInstance().getRestController() != null){
			RestConnectorFactory.setClassName(CustomProperties.getInstance().getRestController());
		}
	}

	@Override
	public ConnectorController getConnectorController(Context context, String connector){

        // The lookup is keyed by the connector name. A non-null name means a custom controller
        // class is wanted for that connector.
        if(CustomProperties.getInstance().getConnectorController(connector) != null){
            String className = CustomProperties.getInstance().getConnectorController(connector);
            try {
                Class<?> t = Class.forName(className);
                // getConstructor only finds a public constructor whose single parameter is
                // declared exactly as Context.
                Constructor<?> c = t.getConstructor(Context.class);
                return (ConnectorController) c.newInstance(context);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
		return new ConnectorController(context);
	}
	
	@Override
	public ModuleVo getModuleVo(JSONObject moduleJSON) throws MobyKException {
		ModuleVo moduleVo = null;
		try {
			// Expects the shape {"module":{"@attributes":{"uid":...}}}. A missing level throws
			// JSONException, which the catch below turns into MobyKException.
			String moduleUID = moduleJSON
					.getJSONObject("module")
					.getJSONObject("@attributes")
					.getString("uid");
			String voClassName = CustomProperties.getInstance().getVoClassName(CustomType.MODULE, moduleUID);
			// A null or empty configured name selects the default builder, keyed on the same JSON.
			if(voClassName==null || voClassName.equals("")){
				// get Default VO
				moduleVo = DefaultComponentFactory.buildModuleVo(moduleJSON);
			}else{
				Class<?> c = Class.forName(voClassName);
				// A custom module VO needs a public constructor taking JSONObject. It receives the
				// whole moduleJSON, including the outer "module" wrapper, not just the inner
				// object.
				Constructor<?> cons = c.getConstructor(JSONObject.class);
				moduleVo = (ModuleVo) cons.newInstance(moduleJSON);
			}
			
		} catch (JSONException | InstantiationException | InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
			// Unlike the other factory methods, this one rethrows, wrapping the cause and keeping
			// its message, so callers must handle MobyKException.
			Log.e(TAG, "[getModuleVo] failed to load moduleVo", e);
			throw new MobyKException(e.getMessage(), e);
		}
		return moduleVo;
	}

	@Override
	public ElementVo getElementVo(JSONObject elementJson) {
		ElementVo elementVo = null;
		try {
			// Same lookup as for modules, but under "element". Here a JSON shape error is
			// swallowed by the broad catch and gives a null result.
			String elementUID = elementJson
					.getJSONObject("element")
					.getJSONObject("@attributes")
					.getString("uid");
			String voClassName = CustomProperties.getInstance().getVoClassName(CustomType.ELEMENT, elementUID);
			if(voClassName==null || voClassName.equals("")){
				// get Default VO
				elementVo = DefaultComponentFactory.getElementVo(elementJson);
			}else{
				Class<?> c = Class.forName(voClassName);
				Constructor<?> cons = c.getConstructor(JSONObject.class);
				elementVo = (ElementVo) cons.newInstance(elementJson);
			}
			
		}catch(Exception e){
			Log.e(TAG, "[getElementVo] failed to load elementVo", e);
		}
		return elementVo;
	}

	@Override
	public ElementViewInterface getElementView(IMobyActivity mobyContext, ElementVo elementVo) {
		String elementUID = elementVo.getUid();
		String className = null;
		// Resolution order: first the VO's custom class key, unless it is null or the literal text
		// "null" in any letter case; then the uid. For example, customClass "NULL" is skipped and
		// the uid lookup decides.
		if(elementVo.getCustomClass() != null && !"null".equalsIgnoreCase(elementVo.getCustomClass())){
			className = CustomProperties.getInstance().getViewClassName(CustomType.ELEMENT, elementVo.getCustomClass());
		}
		// Only a null result falls back to the uid. An empty string from the custom class lookup
		// skips the uid lookup and leads to the default class below.
		if(className == null) {
			className = CustomProperties.getInstance().getViewClassName(CustomType.ELEMENT, elementUID);
		}
		ElementViewInterface evi = null;

		try {
			Class<?> evc = null;
			if(className!=null && !className.equals("")){
				evc = Class.forName(className);
			}else{
				evc = null;
			}
			if(evc == null){
				// The default view class is chosen from the element type through the activity's
				// resolver.
				evc = DefaultComponentFactory.getDefaultElementClass(mobyContext.getResolverCustomClass(), elementVo.getType());
			}
			// The constructor is matched on the runtime class of elementVo. A view must therefore
			// declare its second parameter as that exact VO subclass, not as a supertype.
			Constructor<?> cons = evc.getConstructor(IMobyActivity.class,elementVo.getClass());
			evi =  (ElementViewInterface) cons.newInstance(mobyContext, elementVo);
		} catch (InstantiationException | ClassNotFoundException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
			Log.e(TAG, "[getElementView] failed to load ElementView", e);
		}
		return evi;
	}
	
	@Override
	public CollectFormManager getCollectFormManager(IMobyContext context) {
		CollectFormManager cfm = null;
		try{
			// A configured COLLECT service replaces CollectFormManager. It needs a public
			// (IMobyContext) constructor and must be castable to CollectFormManager.
			String collectFormManagerClassName =  CustomProperties.getInstance().getService(ServiceType.COLLECT);
			if(collectFormManagerClassName==null||"".equals(collectFormManagerClassName)){
				cfm = new CollectFormManager(context);
			}else{
				Class<?> c = Class.forName(collectFormManagerClassName);
				Constructor<?> cons = c.getConstructor(IMobyContext.class);
				cfm = (CollectFormManager) cons.newInstance(context);
			}
		}catch (Exception ex) {
			Log.e(TAG, "[getCollectFormManager] failed to load CollectFormManager", ex);
		}
		
		return cfm;
	}

	/**
	 * Shared by every module view getter below. It checks the VO's custom class key first and then
	 * its uid. Unlike getElementView, it does not skip the literal text "null". If the name is
	 * null or empty, the class comes from the resolver by module type. asSubclass throws
	 * ClassCastException for a class that does not extend ModuleView.
	 */
	private Class<ModuleView> getModuleClass(IResolverClass resolverClass, ModuleVo moduleVo) throws ClassNotFoundException {
		String className = null;
		if(moduleVo.getCustomClass()!=null){
			className = CustomProperties.getInstance().getViewClassName(CustomType.MODULE, moduleVo.getCustomClass());
		}
		if(className == null) {
			className = CustomProperties.getInstance().getViewClassName(CustomType.MODULE, moduleVo.getUid());
		}

		if(className != null && !className.isEmpty()) {
			return (Class<ModuleView>) Class.forName(className).asSubclass(ModuleView.class);
		}else{
			return (Class<ModuleView>) DefaultComponentFactory.getDefaultModuleClass(resolverClass, moduleVo.getType());
		}
	}

	@Override
	public SubHeaderModuleView getSubHeaderView(IMobyActivity mobyContext, SubHeaderModuleVo subHeaderVo) {
		SubHeaderModuleView v = null;
		try {
			// The resolved class must have a public constructor taking (IMobyActivity, exact
			// runtime class of subHeaderVo). The result is then cast to SubHeaderModuleView.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), subHeaderVo);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class,subHeaderVo.getClass());
			v =  (SubHeaderModuleView) cons.newInstance(mobyContext, subHeaderVo);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[getSubHeaderView] failed to get SubHeaderModuleView ", e);
		}
		return v;
	}

	@Override
	public EmptyModuleView getEmptyView(IMobyActivity mobyContext, EmptyModuleVo emptyModuleVo) {
		EmptyModuleView v = null;
		try {
			// Same resolution as for the sub-header. Only the expected VO and view types differ.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), emptyModuleVo);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class, emptyModuleVo.getClass());
			v =  (EmptyModuleView) cons.newInstance(mobyContext, emptyModuleVo);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[EmptyModuleView] failed to get EmptyModuleView ", e);
		}
		return v;
	}

	@Override
	public ModuleView getCustomModuleView(IMobyActivity mobyContext, ModuleVo moduleVo) {
		ModuleView v = null;
		try {
			// The generic variant returns any ModuleView, so no subtype cast is applied beyond
			// ModuleView.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), moduleVo);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class, moduleVo.getClass());
			v =  (ModuleView) cons.newInstance(mobyContext, moduleVo);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[ModuleView] failed to get ModuleView ", e);
		}
		return v;
	}

	@Override
	public FooterModuleView getFooterView(IMobyActivity mobyContext, FooterModuleVo footerVo) {
		FooterModuleView v = null;
		try {

			// The footer class comes from the footer VO's own custom class or uid, as with the
			// other modules.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), footerVo);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class,footerVo.getClass());
			v =  (FooterModuleView) cons.newInstance(mobyContext, footerVo);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[getFooterView] failed to get FooterModuleView ", e);
		}

		return v;
	}

	@Override
	public HeaderModuleView getHeaderView(IMobyActivity mobyContext, HeaderModuleVo headerVo) {
		HeaderModuleView v = null;
		try {
			// Header lookup, identical in shape to the footer one.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), headerVo);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class,headerVo.getClass());
			v =  (HeaderModuleView) cons.newInstance(mobyContext, headerVo);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[getHeaderView] failed to get HeaderModuleView ", e);
		}

		return v;
	}

	@Override
	public BodyModuleView getBodyView(IMobyActivity mobyContext, ModuleVo module) {
		BodyModuleView v = null;
		try {
			// Any ModuleVo can be passed. The resolved class still has to be a BodyModuleView for
			// the cast to succeed.
			Class<?> class_ = getModuleClass(mobyContext.getResolverCustomClass(), module);
			Constructor<?> cons = class_.getConstructor(IMobyActivity.class,module.getClass());
			v =  (BodyModuleView) cons.newInstance(mobyContext, module);
		} catch (ClassNotFoundException | InvocationTargetException | InstantiationException | NoSuchMethodException | IllegalAccessException e) {
			Log.e(TAG, "[getBodyView] failed to get BodyModuleView ", e);
		}

		return v;
	}

	@Override
	public ICustomDelegate getCustomContext() {
		ICustomDelegate context = null;
		try {
			// The custom context is configured as a JSON object whose "name" holds a class with a
			// public no-arg constructor. If the object or its "name" key is absent, null is
			// returned without logging.
			JSONObject customContext = CustomProperties.getInstance().getCustomContext();
			if(customContext!=null && customContext.has("name")){
				String className =  customContext.getString("name");
				Class<?> t = Class.forName(className);
				Constructor<?> cons = t.getConstructor();
				context = (ICustomDelegate) cons.newInstance();
			}
			
		} catch (Exception e) {
			Log.e(TAG, "[getCustomContext] failed to get ICustomDelegate", e);
		}
		return context;
	}
	
	@Override
	public HashMap<Integer, ICustomParser> loadCustomParser() {
		// Null here means loading failed. An absent configuration array gives an empty map
		// instead.
		HashMap<Integer, ICustomParser> hmCustomParser = null;
		try {
			JSONArray customContext = CustomProperties.getInstance().getCustomConnectorFields();
			hmCustomParser = new HashMap<>();
			if(customContext!=null){
				// Each entry {"name":class,"field":int} becomes one parser keyed by field. A
				// repeated field keeps the last entry:
				// [{"name":"A","field":3},{"name":"B","field":3}] gives {3:B}.
				for (int i = 0; i < customContext.length(); i++) {
					JSONObject jsonObject = customContext.getJSONObject(i);
					String className =  jsonObject.getString("name");
					int field =  jsonObject.getInt("field");
					Class<?> t = Class.forName(className);
					Constructor<?> cons = t.getConstructor();
					ICustomParser customPArs = (ICustomParser) cons.newInstance();
					hmCustomParser.put(field, customPArs);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "[loadCustomParser] failed to get CustomParser", e);
			// One bad entry discards the whole map, including parsers already built from earlier
			// entries.
			hmCustomParser = null;
		}
		return hmCustomParser;
	}

	@Override
	public IMobytCustomiser loadMobytCustomiser() {
		// This factory never supplies a customiser; callers always receive null.
		return null;
	}

	@Override
	public TrackingConfVo getTrackingConf(Context context) {
		final String TRACKING_CONF_FILE = "app/analytics/tracking.json";
		TrackingConfVo trackingConfV0 = null;
		// A null file content skips parsing and returns null. Malformed JSON is logged and also
		// returns null.
		String trackingJson = AssetReaderUtil.getContentOfFile(context, TRACKING_CONF_FILE);
		if(trackingJson!=null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(trackingJson);
				trackingConfV0 = new TrackingConfVo(jsonObject);
			} catch (JSONException e) {
				Log.e(TAG, "[getTrackingConf] failed to get TrackingConfVo to "+TRACKING_CONF_FILE, e);
			}
		}
		return trackingConfV0;
	}

	/**
	 * Reads deep link settings, whether or not they are wrapped in a service response.
	 */
	public EndpointVo getEndpointVo(Context context){


		final String DEEPLINK_CONF_FILE = "app/config/deeplink.json";
		EndpointVo endpointVo = null;
		String deeplinkJson = AssetReaderUtil.getContentOfFile(context, DEEPLINK_CONF_FILE);
		if(deeplinkJson!=null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(deeplinkJson);
				// Accepts both {"response":{"result":{"endpoint":...}}} and a bare
				// {"endpoint":...}. A "response" without "result", or a missing "endpoint", throws
				// JSONException, which is logged and gives null.
				if(jsonObject.has("response")){
					jsonObject = jsonObject.getJSONObject("response").getJSONObject("result");
				}
				endpointVo = new EndpointVo(jsonObject.getJSONObject("endpoint"));
			} catch (JSONException e) {
				Log.e(TAG, "[getEndpointVo] failed to get EndpointVO to "+DEEPLINK_CONF_FILE, e);
			}
		}
		return endpointVo;
	}
	
	@Override
	public List<TrackerVo> getTrackers(Context context) {
		final String TRACKING_CONF_FILE = "app/analytics/trackers.json";
		List<TrackerVo> lTrackers = null;
		// Unlike getTrackingConf, this reads trackers.json, and TrackingHelper turns the parsed
		// object into the list.
		String trackingJson = AssetReaderUtil.getContentOfFile(context, TRACKING_CONF_FILE);
		
		if(trackingJson!=null){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(trackingJson);
				lTrackers = TrackingHelper.parseJsonTrackers(jsonObject); 
			} catch (JSONException e) {
				Log.e(TAG, "[getTrackers] failed to get List<TrackerVo> to "+TRACKING_CONF_FILE, e);
			}
		}
		
		return lTrackers;
	}

	@Override
	public MurAuthentificationAdapter getZenravelAuthService() {
		MurAuthentificationAdapter murAdapter = null;
		try {

			// A configured MUR service class needs a public no-arg constructor. When it is unset
			// or empty, the built-in MurAuthenticateActionService is used.
			String serviceMur = CustomProperties.getInstance().getService(ServiceType.MUR);
			if(serviceMur == null || serviceMur.equals("")){
				murAdapter = new MurAuthenticateActionService();
			}else {
				Class<?> class_ = Class.forName(serviceMur);
				Constructor<?> cons = class_.getConstructor();
				murAdapter = (MurAuthentificationAdapter) cons.newInstance();
			}
		} catch (Exception e) {
			Log.e(TAG, "[getZenravelAuthService] failed to get MurAuthentificationAdapter", e);
		}

		return murAdapter;

	}

	@Override
	public MurAuthentificationAdapter getDrupalAuthService(DrupalConfigVo config) {

		MurAuthentificationAdapter murAdapter = null;
		try {

			// This reads the same MUR key as getZenravelAuthService. A custom class named there
			// must offer a no-arg constructor for that method and a (DrupalConfigVo) constructor
			// for this one.
			String serviceMur = CustomProperties.getInstance().getService(ServiceType.MUR);
			if(serviceMur == null || serviceMur.equals("")){
				// The built-in Drupal service takes the config directly, so unlike
				// getZenravelAuthService both paths depend on config.
				murAdapter = new DrupalAuthenticateActionService(config);
			}else {
				Class<?> class_ = Class.forName(serviceMur);
				Constructor<?> cons = class_.getConstructor(DrupalConfigVo.class);
				murAdapter = (MurAuthentificationAdapter) cons.newInstance(config);
			}
		} catch (Exception e) {
			Log.e(TAG, "[getDrupalAuthService] failed to get MurAuthentificationAdapter", e);
		}

		return murAdapter;
	}
}
