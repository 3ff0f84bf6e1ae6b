/*
 * Turns parsed layout JSON into module and element value objects, and finds the view classes that
 * render them. Both builders read the type from the "@attributes" object under "module" or
 * "element". They use the "type" string if present, otherwise they map the numeric "id" through
 * the matching enum, then switch on the string constants declared here to pick a constructor.
 * Module building reports unknown or malformed input as MobyKException, while element building
 * logs and returns null. The two class lookups ask an IResolverClass for a class under "mbvcoreui"
 * and throw ClassNotFoundException when none comes back.
 */
package com.zenravel.client.android.mobyk.factory.impl;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.elements.ButtonElementVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.ImageElementVo;
import com.zenravel.client.android.mobyk.object.elements.LabelElementVo;
import com.zenravel.client.android.mobyk.object.elements.RectElementVo;
import com.zenravel.client.android.mobyk.object.elements.SearchBoxElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.ComboBoxElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.DatePickerElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.InputFieldElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.LocalisationElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.SwitchElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.TextAreaElementVo;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.object.modules.GalleryModuleVo;
import com.zenravel.client.android.mobyk.object.modules.HeaderModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.object.modules.MapModuleVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.object.modules.submodules.SubHeaderModuleVo;
import com.zenravel.client.android.mobyk.plugin.IResolverClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and static methods, so no state is shared between calls.
 */
public class DefaultComponentFactory {

	/**
	 * Log tag used by getElementVo when it swallows a failure.
	 */
	private static final String TAG = "DefaultComponentFactory";
	
	/**
	 * Module type names compared with the "type" attribute or with ModuleType.getKey(). Only
	 * header, blankpage, custombar, footer, list, map, gallery and noresult have a case in
	 * buildModuleVo, so the other values reach its default and throw.
	 */
	public static final String UNKNOW_MODULE_TYPE 			= "unknow";
	public static final String CUSTOM_MODULE_TYPE 			= "custom";
	public static final String BLANK_MODULE_TYPE            = "blankpage";
	public static final String HEADER_MODULE_TYPE 			= "header";
	public static final String SUBHEADER_MODULE_TYPE 		= "custombar";
	public static final String FOOTER_MODULE_TYPE 			= "footer";
	public static final String LIST_MODULE_TYPE 			= "list";
	public static final String ADS_MODULE_TYPE 				= "ads";
	public static final String MAP_MODULE_TYPE 				= "map";
	public static final String GALLERY_MODULE_TYPE 			= "gallery";
	public static final String EMPTY_MODULE_TYPE 			= "noresult";

	public static final String UNKNOW_ELEMENT_TYPE 			= "";
	public static final String CUSTOM_ELEMENT_TYPE 			= "";
	public static final String NAV_ELEMENT_ELEMENT_TYPE 	= "";
	/**
	 * Element type names compared with the "type" attribute or with ElementType.getRef(); each
	 * non-empty one below has its own case in getElementVo.
	 */
	public static final String LABEL_ELEMENT_TYPE 			= "label";
	public static final String IMAGE_ELEMENT_TYPE 			= "image";
	public static final String BUTTON_ELEMENT_TYPE 			= "button";
	public static final String INPUTFIELD_ELEMENT_TYPE 		= "inputfield";
	public static final String RECT_ELEMENT_TYPE 			= "rect";
	public static final String SEARCHBOX_ELEMENT_TYPE 		= "searchbox";
	public static final String COMBO_BOX_ELEMENT_TYPE 		= "combobox";
	public static final String TEXT_AREA_ELEMENT_TYPE 		= "textarea";
	public static final String DATE_PICKER_ELEMENT_TYPE 	= "datepicker";
	public static final String LOCALISATION_ELEMENT_TYPE 	= "localisation";
	public static final String SWITCH_ELEMENT_TYPE 			= "switch";

	/**
	 * Action identifier strings; the part before the underscore groups them, for example routing_,
	 * user_ and internal_.
	 */
	public static final String CUSTOM_ACTION_OPEN_URL 		= "action_openWebsite";
	@Deprecated
	public static final String CUSTOM_ACTION_SEARCH 		= "action_formSearch";
	@Deprecated
	public static final String CUSTOM_ACTION_COLLECT 		= "action_formCollect";
	public static final String CUSTOM_ACTION_SENS_EMAIL 	= "action_sendEmail";
	public static final String CUSTOM_ACTION_IMAGE_PICKER 	= "action_imagePicker";
	public static final String CUSTOM_ACTION_TRACKING 		= "tracking_sendEvent";

	public static final String CUSTOM_ACTION_RUN_VIDEO 	= "action_readVideo";
	public static final String CUSTOM_ACTION_CALL_PHONE 	= "action_callPhone";
    public static final String CUSTOM_ACTION_SEND_SMS 	    = "internal_sendSMS";
	public static final String CUSTOM_ACTION_SHARE 			= "action_share";
	public static final String CUSTOM_ACTION_REFRESH 		= "routing_refresh";
	public static final String CUSTOM_ACTION_DISPATCH		= "routing_dispatchEvent";
	public static final String CUSTOM_ACTION_NEXT		    = "routing_next";
	public static final String CUSTOM_ACTION_PREV		    = "routing_previous";
	public static final String CUSTOM_ACTION_NOTIFICATION	= "routing_notification";
	public static final String CUSTOM_ACTION_BACK			= "routing_back";
	public static final String CUSTOM_ACTION_GO_TO_MODULE	= "routing_linkView";
	public static final String CUSTOM_ACTION_ALERT		    = "routing_alert";
    public static final String CUSTOM_ACTION_GO_TO_FOOTER_ITEM = "internal_goToFooterItem";
    public static final String CUSTOM_ACTION_SELECT_FOOTER_ITEM = "internal_selectFooterItem";

    public static final String CUSTOM_ACTION_LOGOUT         = "user_logout";
    public static final String CUSTOM_ACTION_REGISTER       = "user_register";
    public static final String CUSTOM_ACTION_AUTHENTICATE   = "user_authenticate";
    public static final String CUSTOM_ACTION_FACEBOOK_CONNECT   = "facebook_facebookConnect";
    public static final String CUSTOM_ACTION_FORGOT   = "user_forgotPassword";
    public static final String CUSTOM_ACTION_UPDATE_PROFILE = "user_updateProfile";
    public static final String CUSTOM_ACTION_UPDATE_PASSWORD = "user_updatePassword";

	
	/**
	 * Construct object module from json object
	 */
	public static ModuleVo buildModuleVo(JSONObject moduleJSON) throws MobyKException {
		
		// Every JSON read sits inside this try, so a missing "module" or "@attributes" object
		// surfaces as MobyKException rather than JSONException.
		try{
			String moduleType = null;
			
			// "type" wins over "id": when an attributes object carries both, the id is never read.
			if(moduleJSON.getJSONObject("module").getJSONObject("@attributes").has("type")){
				moduleType = moduleJSON.getJSONObject("module").getJSONObject("@attributes").getString("type");
			}else if(moduleJSON.getJSONObject("module").getJSONObject("@attributes").has("id")){
				// The numeric id is turned into a ModuleType, and its key becomes the same kind of
				// string the switch compares below.
				ModuleType modType = ModuleType.getModuleType(moduleJSON.getJSONObject("module").getJSONObject("@attributes").getInt("id"));
				moduleType = modType.getKey();
			}
			
			// find module type
			switch (moduleType) {
				// header module
				case HEADER_MODULE_TYPE:
					return new HeaderModuleVo(moduleJSON);
					
                    // blank page module
                case BLANK_MODULE_TYPE:
                    return new BlankPageModuleVo(moduleJSON);

					// subheader module
				case SUBHEADER_MODULE_TYPE:
					return new SubHeaderModuleVo(moduleJSON);

					// footer module
				case FOOTER_MODULE_TYPE:
					return new FooterModuleVo(moduleJSON);

					// list modules
				case LIST_MODULE_TYPE:
					return new ListModuleVo(moduleJSON);

					// map module
				case MAP_MODULE_TYPE:
					return new MapModuleVo(moduleJSON);

					// gallery module
				case GALLERY_MODULE_TYPE:
					return new GalleryModuleVo(moduleJSON);

					// empty module
				case EMPTY_MODULE_TYPE:
					return new EmptyModuleVo(moduleJSON);
                // Reached for any name without a case, including "ads", "custom" and "unknow", so
                // the caller always gets either a module or an exception.
                default:
                    throw new MobyKException("Unknow module type "+moduleType);
			}
			
		} catch (JSONException e) {
			// The original JSONException is kept as the cause so its stack trace survives the
			// wrapping.
			throw new MobyKException(e.getMessage(), e);
		}


	}

	/**
	 * Never throws to its caller. A missing JSON key, or a MobyKException raised inside the try,
	 * is logged and turned into null, so callers must check the result for null.
	 */
	public static ElementVo getElementVo (JSONObject elementJson) {
		
		try {
			
		    // Stays null when neither "type" nor "id" is present, in which case null is
		    // returned before the switch.
		    String elementType = null;
		    
		    // Same precedence as buildModuleVo: "type" first, "id" only when "type" is absent.
		    if(elementJson.getJSONObject("element").getJSONObject("@attributes").has("type")){
    			elementType = elementJson.getJSONObject("element").getJSONObject("@attributes").getString("type");
    		}else if(elementJson.getJSONObject("element").getJSONObject("@attributes").has("id")){
    			ElementType elemType = ElementType.getElementType(elementJson.getJSONObject("element").getJSONObject("@attributes").getInt("id"));
    			// The element reference string from the enum is what the switch cases match, so an
    			// id only yields an element when its ref equals one of the constants.
    			elementType = elemType.getRef();
    		}
		    
			// This check comes before the switch because switching on a null String would throw
			// NullPointerException, which is not among the caught exceptions.
			if (elementType == null) {
				return null;
			}

			// find element type
			switch (elementType) {
			//label
			case LABEL_ELEMENT_TYPE:
				return new LabelElementVo(elementJson);
				
			//image
			case IMAGE_ELEMENT_TYPE:
				return new ImageElementVo(elementJson);
				
				// button
			case BUTTON_ELEMENT_TYPE:
				return new ButtonElementVo(elementJson);
				//searchbox
			case SEARCHBOX_ELEMENT_TYPE:
			    return new SearchBoxElementVo(elementJson);
			    			
			case INPUTFIELD_ELEMENT_TYPE:
				return new InputFieldElementVo(elementJson);
				
			case RECT_ELEMENT_TYPE:
				return new RectElementVo(elementJson);
				
			case COMBO_BOX_ELEMENT_TYPE:
			    return new ComboBoxElementVo(elementJson);
			    
			case TEXT_AREA_ELEMENT_TYPE:
			    return new TextAreaElementVo(elementJson);
			case DATE_PICKER_ELEMENT_TYPE:
                return new DatePickerElementVo(elementJson);
            case LOCALISATION_ELEMENT_TYPE:
                return new LocalisationElementVo(elementJson);
            case SWITCH_ELEMENT_TYPE:
                return new SwitchElementVo(elementJson);
			}
			
		} catch (MobyKException e) {
			// Failures are logged rather than rethrown, so the caller learns of them only through
			// the null result.
			Log.e(TAG, "[getElementVo] Failed to find element @attributes id", e);
		} catch (JSONException e) {
			Log.e(TAG, "[getElementVo] Failed to find element @attributes id", e);
		}
		
		// Shared exit for unmatched type names and for both caught exceptions.
		return null;
	}
	
	/**
	 * Return the default class configured for the type of module expected
	 * 
	 * @param moduleType type of module
	 * @return the default class
	 * @throws ClassNotFoundException default class not found 
	 */
	public static Class getDefaultModuleClass(final IResolverClass resolver, final ModuleType moduleType) throws ClassNotFoundException {
		
		// The lookup path is "views/" followed by the module key: if getKey() returns "header",
		// the resolver is asked for "views/header" under "mbvcoreui".
		final Class moduleClass = resolver.getCustomClass("mbvcoreui", "views/"+moduleType.getKey());
		
		// A null from the resolver becomes a checked exception, so a successful return never hands
		// back null; the message uses the enum's string form.
		if(moduleClass == null){
			throw new ClassNotFoundException("View Type not found: "+moduleType);
		}

		return moduleClass;
		
	}
	
	/**
	 * Return the default class configured for the type of element expected
	 * 
	 * @param elementType type of element
	 * @return the default class
	 * @throws ClassNotFoundException default class not found 
	 */
	public static Class getDefaultElementClass(final IResolverClass resolver, final ElementType elementType) throws ClassNotFoundException {
	    
		// Mirrors the module lookup with "elements/" plus the element ref: a ref of "button" asks
		// for "elements/button" under "mbvcoreui".
		final Class elementClass = resolver.getCustomClass("mbvcoreui", "elements/"+elementType.getRef());
		
		// Same rule as for modules: no registered class means ClassNotFoundException instead of a
		// null result.
		if(elementClass == null){
		       throw new ClassNotFoundException("Element Type not found: "+elementType);
		}
		
		return elementClass;
	}
}
