/*
 * Builds the action model from JSON. getAction picks an action class by a uid or customClass key,
 * using a class configured in CustomProperties when one exists and otherwise the type-based switch
 * of getDefaultAction. generateInstructions walks an array and builds context, view or action
 * instructions, and the other generate methods map an operation or selector type string through
 * its enum to a value-object class. The factories differ on failure: getAction wraps JSON and
 * reflection errors in MobyKException, getDefaultAction logs and returns null, and unknown
 * selector, view and math types yield null.
 */
package com.zenravel.client.android.mobyk.services.action;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.AlertActionVo;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.object.action.NotificationActionVo;
import com.zenravel.client.android.mobyk.object.action.ShareActionVo;
import com.zenravel.client.android.mobyk.object.action.TrackingActionVo;
import com.zenravel.client.android.mobyk.object.action.VideoActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurAuthenticateActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurForgotPasswordActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurGenericActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurLogoutActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurRegisterActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdatePasswordActionVo;
import com.zenravel.client.android.mobyk.object.action.auth.MurUpdateProfileActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.object.action.instruction.context.CalculateOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextInstructionVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.ContextOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.CreateItemOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.GetItemOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.IContextOperation;
import com.zenravel.client.android.mobyk.object.action.instruction.context.RequestOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.context.UpdateItemOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.math.IMathOperation;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationFormulaVo;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationNumberVo;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationTypeEnum;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.ISelector;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByFilterVo;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByIdVo;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorByTagVo;
import com.zenravel.client.android.mobyk.object.action.instruction.selector.SelectorTypeEnum;
import com.zenravel.client.android.mobyk.object.action.instruction.view.IViewOperation;
import com.zenravel.client.android.mobyk.object.action.instruction.view.PutTagsOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.RefreshDisplayOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.RemoveTagsOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundCellOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundViewOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetContentOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetFontStyleOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetRectOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetResetElementOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetVisibilityOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.ViewInstructionVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.ViewOperationTypeEnum;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.plugin.context.ContextOperationType;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

	private static final String TAG = "ActionFactory";

	public static ActionVo getAction(JSONObject json) throws MobyKException {
		ActionVo action = null;
		try {
			// The lookup key is the uid unless a non-null customClass attribute exists; for
			// example, uid "a1" with customClass "Promo" looks up "Promo", while a missing or
			// JSON-null customClass keeps "a1".
			String key = json.getJSONObject("@attributes").getString("uid");
			if (!json.getJSONObject("@attributes").isNull("customClass")) {
				key = json.getJSONObject("@attributes").getString("customClass");
			}
			// The action type is read for validation only; the custom class lookup uses the uid/customClass key
			ActionType actionType = null;
			if (json.getJSONObject("@attributes").has("type")) {
				json.getJSONObject("@attributes").getString("type");
			} else {
				// The id is parsed with Integer.valueOf, so a non-numeric string throws
				// NumberFormatException, which is not among the caught types and reaches the
				// caller as is.
				actionType = ActionType.getActionType(Integer.valueOf(json.getJSONObject("@attributes").getString("id")));
				actionType.getKey();
			}
			// The configured class must be an ActionVo with a public constructor taking the
			// JSONObject; an unknown class name or a missing constructor becomes a MobyKException.
			String className = CustomProperties.getInstance().getViewClassName(CustomType.ACTION, key);
			// An empty class name counts as no mapping.
			if (className != null && !className.equals("")) {
				Class<?> factoryClass = Class.forName(className);
				Constructor<?> constructor = factoryClass.getConstructor(JSONObject.class);
				return (ActionVo) constructor.newInstance(json);
			}  else {
				// Falls back to the built-in classes; the result may be null, since
				// getDefaultAction handles its own errors.
				action = getDefaultAction(json);
			}
		} catch (JSONException | InstantiationException
				| InvocationTargetException | NoSuchMethodException
				| IllegalAccessException | ClassNotFoundException e) {
			Log.e(TAG, "[getModuleVo] failed to load moduleVo", e);
			throw new MobyKException(e.getMessage(), e);
		}
		return action;
	}

	public static ActionVo getDefaultAction(JSONObject json){
		ActionVo action = null;
		ActionType actionType = null;
		String key = null;
		try {
			// A type attribute wins over id; an id is turned into the same kind of key through
			// ActionType, so both forms reach the switch below.
			if (json.getJSONObject("@attributes").has("type")) {
				key = json.getJSONObject("@attributes").getString("type");
			} else {
				actionType = ActionType.getActionType(json.getJSONObject("@attributes").getInt("id"));
				key = actionType.getKey();
			}
			// Each known key picks its own value object, for example "action_share" gives
			// ShareActionVo; any other key falls to the plain ActionVo.
			switch (key) {
                case "tracking_sendEvent":
                    action = new TrackingActionVo(json);
                    break;
				case "action_share":
					action = new ShareActionVo(json);
					break;
				case "action_readVideo":
					action = new VideoActionVo(json);
					break;
				case "action_formCollect":
					action = new CollectActionVo(json);
					break;
				case "action_imagePicker":
					action = new ImagePickerActionVo(json);
					break;
				case "user_authenticate":
					action = new MurAuthenticateActionVo(json);
					break;
				case "user_logout":
					action = new MurLogoutActionVo(json);
					break;
				case "user_updatePassword":
					action = new MurUpdatePasswordActionVo(json);
					break;
				case "user_forgotPassword":
					action = new MurForgotPasswordActionVo(json);
					break;
				case "user_updateProfile":
					action = new MurUpdateProfileActionVo(json);
					break;
				// The connect key uses the generic user-action class.
				case "facebook_facebookConnect":
					action = new MurGenericActionVo(json);
					break;
				case "user_register":
					action = new MurRegisterActionVo(json);
					break;
                case "routing_alert":
                    action = new AlertActionVo(json);
                    break;
                case "routing_notification":
                    action = new NotificationActionVo(json);
                    break;
				default:
					action = new ActionVo(json);
					break;

			}
		} catch (MobyKException | JSONException e) {
			// Construction errors are logged and null is returned instead of thrown, so callers
			// must accept a null action.
			Log.e(TAG, "[getAction] Failed to create Action : " + key, e);
		}
		return action;
	}

	public static List<IInstruction> generateInstructions(JSONArray instructionsArray) throws MobyKException {
		try {
			List<IInstruction> instructions = new ArrayList<>();
			// Order is kept, and any JSON error aborts the whole list rather than skipping the bad
			// entry.
			for (int i=0; i<instructionsArray.length(); i++) {
				JSONObject jsonObject = instructionsArray.getJSONObject(i);
				IInstruction instruction = generateInstruction(jsonObject);
				// Null instructions are dropped: entries with none of the context, view or action
				// keys, and actions the default factory could not build.
				if(instruction != null)
					instructions.add(instruction);
			}
			return instructions;
		} catch (JSONException e) {
			throw new MobyKException(e.getMessage(), e);
		}
	}

	public static IInstruction generateInstruction(JSONObject jsoninstruction) throws MobyKException{
		IInstruction instruction = null;
		try{
			// Keys are checked in the order context, view, action, so an object holding more than
			// one is built from the first found.
			if (jsoninstruction.has("context")) {
				instruction = new ContextInstructionVo(jsoninstruction.getJSONObject("context"));
			} else if (jsoninstruction.has("view")) {
				instruction = new ViewInstructionVo(jsoninstruction.getJSONObject("view"));
			} else if (jsoninstruction.has("action")){
				// Action instructions go through the full getAction path, custom classes included,
				// and its MobyKException passes straight through.
				instruction = ActionFactory.getAction(jsoninstruction.getJSONObject("action"));
			}
		}catch(JSONException je){
			throw new MobyKException(je.getMessage(), je);
		}
		return instruction;
	}

	/**
	 * utilisation d'un selector
	 * @param selectorJsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ISelector generateSelector(JSONObject selectorJsonObject) throws JSONException {
		// Accepts either a wrapper holding a "selector" object or the selector object itself; both
		// give the same result.
		if(selectorJsonObject.has("selector"))
			selectorJsonObject = selectorJsonObject.getJSONObject("selector");

		SelectorTypeEnum selectorType = SelectorTypeEnum.getSelectorType(selectorJsonObject.getString("type"));
		ISelector selector;
		switch (selectorType) {
		case BY_ID:
			selector = new SelectorByIdVo(selectorJsonObject);
			break;
		case TAG:
			selector = new SelectorByTagVo(selectorJsonObject);
			break;
		case FILTER:
			selector = new SelectorByFilterVo(selectorJsonObject);
			break;
		// Unrecognised selector types give null, so callers must check.
		default:
			selector = null;
			break;
		}
		return selector;
	}

	public static IContextOperation generateContextOperation(JSONObject operationJsonObject) throws JSONException {

		// A missing operation key throws JSONException to the caller.
		ContextOperationType type = ContextOperationType.getObjectType(operationJsonObject.getString("operation"));
		IContextOperation operation;
		switch (type) {
		case CALCULATE:
			operation = new CalculateOperationVo(operationJsonObject);
			break;
		case REQUEST:
			operation = new RequestOperationVo(operationJsonObject);
			break;
		case GET_ITEM:
			operation = new GetItemOperationVo(operationJsonObject);
			break;
		case CREATE_ITEM:
			operation = new CreateItemOperationVo(operationJsonObject);
			break;
		case UPDATE_ITEM:
			operation = new UpdateItemOperationVo(operationJsonObject);
			break;
		default:
			// Unlike the other factories, an unrecognised context operation still yields the
			// generic ContextOperationVo rather than null.
			operation = new ContextOperationVo(operationJsonObject);
			break;
		}
		return operation;
	}

	public static IViewOperation generateViewOperation(JSONObject operationJsonObject) throws JSONException {

		ViewOperationTypeEnum type = ViewOperationTypeEnum.getOperationType(operationJsonObject.getString("operation"));
		IViewOperation operation;
		switch (type) {
		// Move and resize both build a SetRectOperationVo.
		case MOVE:
			operation = new SetRectOperationVo(operationJsonObject);
			break;
		case RESIZE:
			operation = new SetRectOperationVo(operationJsonObject);
			break;
		case SET_VISIBILITY:
			operation = new SetVisibilityOperationVo(operationJsonObject);
			break;
		case RESET_ELEMENT:
			operation = new SetResetElementOperationVo(operationJsonObject);
			break;
		case SET_CONTENT:
			operation = new SetContentOperationVo(operationJsonObject);
			break;
		case SET_FONT_STYLE:
			operation = new SetFontStyleOperationVo(operationJsonObject);
			break;
		case SET_BACKGROUND:
			operation = new SetBackgroundOperationVo(operationJsonObject);
			break;
		case SET_BACKGROUND_VIEW:
			operation = new SetBackgroundViewOperationVo(operationJsonObject);
			break;
		case SET_BACKGROUND_CELL:
			operation = new SetBackgroundCellOperationVo(operationJsonObject);
			break;
		case REFRESH_DISPLAY:
			operation = new RefreshDisplayOperationVo(operationJsonObject);
			break;
		case PUT_TAGS:
			operation = new PutTagsOperationVo(operationJsonObject);
			break;
		case REMOVE_TAGS:
			operation = new RemoveTagsOperationVo(operationJsonObject);
			break;
		// Unknown view operations give null.
		default:
			operation = null;
			break;
		}
		return operation;
	}

	public static IMathOperation generateMathOperation(JSONObject mathJsonObject) throws JSONException {
		MathOperationTypeEnum type = MathOperationTypeEnum.getOperationType(mathJsonObject.getString("operation"));
		IMathOperation operation;
		// Only formula and number operations are built; any other type gives null.
		switch (type) {
			case FORMULA:
				operation = new MathOperationFormulaVo(mathJsonObject);
				break;
			case NUMBER:
				operation = new MathOperationNumberVo(mathJsonObject);
				break;
			default:
				operation = null;
				break;
		}
		return operation;

	}
}
