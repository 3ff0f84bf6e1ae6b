/*
 * Carries the outcome of an operation in one of two forms: a success holding an arbitrary result
 * object, or a failure holding an error type string and a numeric code. Whichever constructor is
 * used sets the state. getResponseDescription turns that outcome into a string-keyed map for
 * callers. The class also groups the string constants used as event names and event parameter
 * keys.
 */
package com.zenravel.client.android.mobyk.object.proxy;

import java.util.HashMap;
import java.util.Map;

/**
 * Response Vo object
 * 
 */
public class ResponseVo {

	/** Error Messages **/
	public final static String ERROR_TYPE_HTTP = "http_error";
	public final static String ERROR_TYPE_INTERNAL = "internal_error";

	/** Error Codes **/
	public final static int ERROR_CODE_APP_NOT_INIT = 601;
	public final static int ERROR_CODE_BAD_CONTEXT = 602;
	public final static int ERROR_CODE_OPERATION_CANCELED = 603;
	public final static int ERROR_CODE_PERMISSION = 604;
	public final static int ERROR_CODE_UKNOW = 600;
	public final static int ERROR_CODE_SHARE_FAILED = 701;
	public final static int ERROR_CODE_LOAD_MODULE_FAILED = 702;
	public final static int ERROR_CODE_INVALID_FORM = 703;
	public final static int ERROR_CODE_EVALID_EMAIL_ACCOUNT = 704;
	public final static int ERROR_CODE_BAD_DATA = 705;
	public final static int ERROR_BACK_FAILED = 706;

	public final static int MUR_ERROR_USER_NOT_LOGGED = 750;
	public final static int MUR_ERROR_RESPONSE_EXCEPTION = 751;

	/** Entity/Body error codes **/
	public final static int ERROR_UNABLE_TO_PUT_IN_CONTEXT = 800;
	public final static int ERROR_CODE_BAD_TYPE = 801;

	/**
	 * State values: 0 marks success and -1 marks failure; isOk compares the int state field
	 * against STATE_OK, unboxing it.
	 */
	public final static Integer STATE_OK = Integer.valueOf("0");
	public final static Integer STATE_KO = Integer.valueOf("-1");

	// Results keys
	public final static String RESULT_ERROR_TYPE = "error_type";
	/**
	 * These are the map keys used by getResponseDescription; the state is stored under
	 * "error_state" even when the response succeeded.
	 */
	public final static String RESULT_STATE = "error_state";
	public final static String RESULT_ERROR_CODE = "error_code";

	// Events Name
	public static final String EVENT_ON_REQUEST_REFRESH = "onRequestRefresh";
	public static final String EVENT_ON_REQUEST_NEXT_PAGE = "onRequestNextPage";
	public static final String EVENT_ON_CHANGE_HISTORY = "onChangeHistory";
	public static final String EVENT_ON_FOOTER_IS_READY = "onFooterIsReady";

	// Events Param Names
	public static final String EVENT_PARAMS_CHAR = "character";
	public static final String EVENT_PARAMS_CURRENT_BODY = "current_body";
	public static final String EVENT_PARAMS_CURRENT_ELEMENT = "current_element";
	public static final String EVENT_PARAMS_PREVIOUS_BODY = "previous_body";
	public static final String EVENT_PARAMS_CURRENT_HISTORY = "current_history";
	public static final String EVENT_PARAMS_URL = "url";
	public static final String EVENT_PARAMS_ENTITIES = "entities";
	public static final String EVENT_PARAMS_ENTITY_UID = "uid";
	public static final String EVENT_PARAMS_SELECTED_ENTITY = "selected_entity";
	public static final String EVENT_PARAMS_TOTAL = "total";
	public static final String EVENT_PARAMS_MAX = "max";
	public static final String EVENT_PARAMS_START = "start";
	public static final String EVENT_PARAMS_VALUE = "value";
	public static final String EVENT_PARAMS_SELECTED_CELL = "selectedCell";
	public static final String EVENT_PARAMS_PUSH_TOKEN = "push-token";
	public static final String EVENT_PARAMS_PHONE = "phone";
	public static final String EVENT_PARAMS_IS_BACKGROUND = "is-onbackground";

	/** Internal fields **/
	protected String errorType;
	protected int errorCode;
	protected Object result;

	/**
	 * On the success path errorType stays null and errorCode stays 0, so getErrorCode is
	 * meaningful only when isOk is false.
	 */
	public ResponseVo(Object result) {
		this.result = result;
		this.state = STATE_OK;
	}

	/**
	 * On the failure path result stays null and isOk returns false.
	 */
	public ResponseVo(String errorType, int errorCode) {
		this.errorType = errorType;
		this.errorCode = errorCode;
		this.state = STATE_KO;
	}

	/**
	 * This field is declared after the constructors but, as an instance field, it already exists
	 * when they assign it.
	 */
	protected int state;

	public boolean isOk() {
		return state == STATE_OK;
	}

	/**
	 * A new map is built on each call. Example: new ResponseVo(ERROR_TYPE_HTTP, 602) gives
	 * {error_state=-1, error_type=http_error, error_code=602}, while a success gives only
	 * {error_state=0}, without the result.
	 */
	public Map<String, Object> getResponseDescription() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(RESULT_STATE, state);
		if (!isOk()) {
			map.put(RESULT_ERROR_TYPE, errorType);
			map.put(RESULT_ERROR_CODE, errorCode);
		}

		return map;
	}

	/**
	 * @return the result
	 */
	public Object getResult() {
		// This is null for failed responses.
		return result;
	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
