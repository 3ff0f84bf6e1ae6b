/*
 * Declares the factory contract that ComponentFactory stores and returns. It turns JSON objects
 * into element and module value objects, then turns those value objects into views for a given
 * activity. It also supplies parsers, a mobyt customiser, tracking configuration, a connector
 * controller, authentication adapters, a custom delegate and a collect-form manager. Only
 * getModuleVo declares a checked exception, MobyKException, which its callers must handle.
 */
package com.zenravel.client.android.mobyk.factory;

import android.content.Context;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.object.tracking.TrackingConfVo;
import com.zenravel.client.android.mobyk.object.tracking.event.TrackerVo;
import com.zenravel.client.android.mobyk.services.auth.MurAuthentificationAdapter;
import com.zenravel.client.android.mobyk.services.collect.CollectFormManager;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.FooterModuleView;
import com.zenravel.client.android.mobyk.view.module.HeaderModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.client.android.mobyk.view.module.submodule.EmptyModuleView;
import com.zenravel.client.android.mobyk.view.module.submodule.SubHeaderModuleView;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.parser.builder.ICustomParser;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface IComponentFactory {
	
	/**
	 * Custom parsers come back in a map keyed by Integer, with the keys chosen by the
	 * implementation.
	 */
	public HashMap<Integer, ICustomParser> loadCustomParser();

	public ElementVo getElementVo(JSONObject e);
	
	public ModuleVo getModuleVo(JSONObject m) throws MobyKException;
	
	/**
	 * Element views are built from an already-parsed ElementVo, so JSON input passes through
	 * getElementVo first.
	 */
	public ElementViewInterface getElementView(IMobyActivity context, ElementVo element);
	
	public ModuleView getCustomModuleView(IMobyActivity activity, ModuleVo module);
	
	public BodyModuleView getBodyView(IMobyActivity activity, ModuleVo module);
	
	/**
	 * The empty, header, sub-header and footer builders take their specific module subtypes. The
	 * body and custom builders take the general ModuleVo.
	 */
	public EmptyModuleView getEmptyView(IMobyActivity activity, EmptyModuleVo module);

	public HeaderModuleView getHeaderView(IMobyActivity activity, HeaderModuleVo module);
	
	public SubHeaderModuleView getSubHeaderView(IMobyActivity activity, SubHeaderModuleVo module);

	public FooterModuleView getFooterView(IMobyActivity activity, FooterModuleVo module);
	
	public IMobytCustomiser loadMobytCustomiser();
	
	/**
	 * Tracking configuration and tracker lists are both built from a Context passed in as
	 * dbContext.
	 */
	public TrackingConfVo getTrackingConf(Context dbContext);
	
	public List<TrackerVo> getTrackers(Context dbContext);
	
	/**
	 * The connector controller is created for a given context and tracking id.
	 */
	public ConnectorController getConnectorController(Context context, String trackingId);
	
	/**
	 * Two authentication adapters are offered: one configured from a DrupalConfigVo, and one that
	 * takes no arguments.
	 */
	public MurAuthentificationAdapter getDrupalAuthService(DrupalConfigVo drupalConfig);
	
	public MurAuthentificationAdapter getZenravelAuthService();
	
	public ICustomDelegate getCustomContext();

	/**
	 * The collect-form manager is created per IMobyContext rather than per activity.
	 */
	public CollectFormManager getCollectFormManager(IMobyContext context);

}
