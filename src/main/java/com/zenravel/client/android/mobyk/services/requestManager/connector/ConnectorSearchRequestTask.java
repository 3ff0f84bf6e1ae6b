package com.zenravel.client.android.mobyk.services.requestManager.connector;

import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.controller.ConnectorController;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.settings.action.SearchActionSetting;
import com.zenravel.appconnector.task.ConnectorLocalRequestTask;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestParamsVo;
import com.zenravel.client.android.mobyk.object.mobyt.RequestVo;
import com.zenravel.client.android.mobyk.services.requestManager.MobytRequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.ConnectorUtils;
import com.zenravel.client.android.mobyk.utils.RequestParamFactory;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.pojo.response.MakeSearchReponse;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.user.IUserSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * This class execute the request of the search of connector
 */
public class ConnectorSearchRequestTask extends MobytRequestTask {

	private final String TAG = "ConnectorSearchRequest";
	private String tokenPaginate;
	private ConnectorCache cache;
	private IUserSession userSession;

	/**
	 * a MobytTaskRequest create with context of the application and the cached
	 * used
	 * 
	 * @param context
	 */
	public ConnectorSearchRequestTask(Context context, String tokenPag,
			IUserSession userSession) {
		super(context);
		this.tokenPaginate = tokenPag;
		this.userSession = userSession;
		// The cache is a shared instance, so settings, families and service settings already
		// loaded by any other task are reused here instead of being fetched again.
		this.cache = ConnectorCache.getInstance();
	}

	/**
	 * This function get moBytList, using the cache where possible:
	 * 
	 * 1. Check if connectorSetting is in the cache 1.1 if yes: Get
	 * connectorSetting from the cache 1.2 if no: Load connectorSetting 2.
	 * Check if family is in the cache 2.1 if yes: Get mobytFamily from the
	 * cache 2.2 if no: Load mobytFamily 3. Check if connectorSettings has a
	 * ServiceSetting 3.1 if yes: Check if ServiceSetting is in the cache 3.1.1
	 * if yes: Get ServiceSetting from the cache 3.1.2 if no: Load
	 * ServiceSetting 3.2 if no: don't load the ServiceSetting 4. Execute the
	 * connector and return the list of Mobyt
	 * 
	 * @param context
	 * @param params
	 */
	@Override
	public void getMobyts(final IMobyContext context, RequestParamsVo params) {

		// The request must carry a connector action. Its uid is the key for the connector setting
		// in the cache.
		final String connectorUid = params.getRequest().getConnectorAction()
				.getConnectorUid();
		// Check if connectorSetting is in the cache
		if (!cache.isConnectorSettingExist(connectorUid)) {
			// Loading is asynchronous, so getMobyts returns before any result. The chain continues
			// to getFamily only from receiveResult, and a failure ends it with makeError.
			RequestTaskDelegate taskDelegate = new RequestTaskDelegate() {

				@Override
				public void receiveResult(String url, Object result) {
					Log.d(TAG, "[getConnectorSetting][receiveResult]"
							+ " connectorUid: " + connectorUid);
					getFamily(context, (ConnectorSetting) result,
							params.getAppId(), params.getStart(),
							params.getMax(), params.getRequest());
				}

				@Override
				public void receiveError(String url,
						RequestTask.RequestTaskErrorType errorType, int statusCode) {
					Log.e(TAG, "[getConnectorSetting][receiveError]"
							+ " connectorUid: " + connectorUid 
							+ " , error: " + errorType);
					makeError(errorType, statusCode);
				}
			};
			// a. Load connectorSetting
			cache.getConnectorSetting(getContext(),
					getApiBuilderUrl(getContext()), params.getAppId(),
					connectorUid, MobyKActivity.currentTokenAuth, null,
					userSession, taskDelegate);
		} else {
			// b. Get connectorSettings from the cache
			ConnectorSetting connectorSetting = cache
					.getCacheConnectorSetting(connectorUid);
			// On a cache hit the chain runs synchronously on the calling thread.
			getFamily(context, connectorSetting, params.getAppId(),
					params.getStart(), params.getMax(), params.getRequest());
		}
	}

	/**
	 * Use it to redefine the mobyt before added (list --> mobyt)
	 * @param mb
	 * @return
	 */
	protected MobytVo beforeAddMobyt(MobytVo mb) {
		return mb;
	}
	
	/**
	 * Get the mapping family of the connector, then its settings
	 * 
	 * @param context
	 * @param connectorSetting
	 * @param appId
	 * @param start
	 * @param max
	 * @param request
	 */
	private void getFamily(final IMobyContext context,
			final ConnectorSetting connectorSetting, final int appId,
			final int start, final int max, final RequestVo request) {
		Log.d(TAG, "[getMobyts] connectorUid:"
				+ request.getConnectorAction().getConnectorUid());

		// Check if family is in the cache
		if (!cache.isFamilyExist(((SearchActionSetting) connectorSetting
				.getAction()).getMappingFamily().getFamId())) {
			RequestTaskDelegate mydelegate = new RequestTaskDelegate() {
				@Override
				public void receiveResult(String url, Object result) {
					Log.d(TAG,
							"[getMobyts][receiveResult]"
									+ " receive MobytFamilies FamId :"
									+ ((SearchActionSetting) connectorSetting
											.getAction()).getMappingFamily()
											.getFamId());
					// The family passed on here becomes the task's mapping family. Its uid later
					// names the result list.
					getSettings(context, appId, request.getConnectorAction(),
							connectorSetting, (MobytFamilyVo) result, start, max);
				}

				@Override
				public void receiveError(String url,
						RequestTask.RequestTaskErrorType errorType, int statusCode) {
					Log.e(TAG,
							"[getMobyts][receiveError]"
									+ " Failed to receive MobytFamilies FamId :"
									+ ((SearchActionSetting) connectorSetting
											.getAction()).getMappingFamily()
											.getFamId());
					makeError(errorType, statusCode);
				}
			};
			cache.getFamilies(getContext(), mydelegate, appId,
					((SearchActionSetting) connectorSetting.getAction())
							.getMappingFamily().getFamId());
		} else {
			getSettings(context, appId, request.getConnectorAction(),
					connectorSetting, cache.getCacheFamilies(
							((SearchActionSetting) connectorSetting.getAction())
									.getMappingFamily().getFamId()), start, max);
		}
	}

	/**
	 * Get Settings of Connector Settings
	 * 
	 * @param context
	 * @param appId
	 * @param action
	 * @param connectorSetting
	 * @param mobytFamily
	 * @param start
	 * @param max
	 */
	private void getSettings(final IMobyContext context, final int appId,
			final ConnectorAction action,
			final ConnectorSetting connectorSetting,
			final MobytFamilyVo mobytFamily, final int start, final int max) {

		// Check if connectorSettings has a ServiceSetting
		if (connectorSetting.getCommon().getSettingId() != null) {
			// A null setting id means the connector has no service setting, and the connector then
			// runs with null settings.
			final Integer settingId = connectorSetting.getCommon()
					.getSettingId();
			// Check if ServiceSetting is in the cache
			if (!cache.isIServiceSetting(settingId)) {
				RequestTaskDelegate taskDelegate = new RequestTaskDelegate() {

					@Override
					public void receiveResult(String url, Object result) {
						// Only a non-null result continues to executeConnector. A null result is
						// logged as a warning and reported as an error.
						if (result != null) {
							Log.d(TAG,
									"[getSettings][receiveResult]"
											+ " settingID: "
											+ String.valueOf(settingId));
							executeConnector(appId, action, connectorSetting,
									(Settings) result, mobytFamily, start, max);
						} else {
							Log.w(TAG,
									"[getSettings][receiveResult]"
											+ " Failed to get Settings WS,"
											+ " settingID: "
											+ String.valueOf(settingId));
							makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
						}
					}

					@Override
					public void receiveError(String url,
							RequestTask.RequestTaskErrorType errorType, int statusCode) {
						Log.e(TAG,
								"[getSettings][receiveError]"
										+ " Failed to get Settings WS,"
										+ " settingID: "
										+ String.valueOf(settingId)
										+ ", error: " + errorType);
						makeError(errorType, statusCode);
					}
				};
				// b. Load settings
				cache.getSettings(context, appId, settingId, taskDelegate);
			} else {
				Settings settings = cache.getCacheSetting(connectorSetting
						.getCommon().getSettingId());
				// The setting id can be marked as present in the cache while its value is null.
				// That case is logged and reported as an error, and the connector does not run.
				if (settings != null) {
					executeConnector(appId, action, connectorSetting, settings,
							mobytFamily, start, max);
				} else {
					Log.w(TAG, "[getSettings]"
							+ " Failed to get Settings locally,"
							+ " settingID: " + settingId);
					makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, 0);
				}
			}
		} else {
			// c. execute without settings
			executeConnector(appId, action, connectorSetting, null, mobytFamily,
					start, max);
		}
	}

	/**
	 * Execute Connector to get MobytVo
	 * 
	 * @param appId
	 * @param action
	 * @param connectorSetting
	 * @param setting
	 * @param mobytFamily
	 * @param start
	 * @param max
	 */
	private void executeConnector(final int appId,
			final ConnectorAction action,
			final ConnectorSetting connectorSetting, Settings setting,
			final MobytFamilyVo mobytFamily, final int start, final int max) {
		
		final Date t0 = new Date();
		// The pagination token given to the constructor goes into the connector request
		// parameters, so every run of this instance asks for the same page position.
		final RequestParam request = RequestParamFactory.buildParams(action,
				tokenPaginate);

		ICustomDelegate customDelegate = ComponentFactory.getInstance()
		.getCustomContext();

		// build the local connector task
		ConnectorController connectorCon = ComponentFactory.getInstance()
				.getConnectorController(getContext(),
						action.getConnectorUid());
		ConnectorLocalRequestTask task = new ConnectorLocalRequestTask(
				connectorCon, appId, connectorSetting, request,
				customDelegate, userSession);

		// Settings
		task.setSettings(setting);
		// mapping family
		task.setMappingFamily(mobytFamily);

		// custom parser and mobyt customiser
		task.setCustomParser(ConnectorUtils.loadCustomParser(getContext()));
		task.setMobytCustomiser(ConnectorUtils.loadMobytCustomiser(getContext()));

		com.zenravel.appconnector.task.generic.RequestTaskDelegate taskDelegate = new com.zenravel.appconnector.task.generic.RequestTaskDelegate() {

			@Override
			public void receiveResult(String url, Object result) {

				// The elapsed time covers only executeTask, since t0 is taken at the start of
				// executeConnector.
				Log.d(TAG, "[getMobyts] Finished, time: "
						+ (new Date().getTime() - t0.getTime()) + " ms");
	
				MakeSearchReponse response = (MakeSearchReponse) result;
	
				int famId = mobytFamily.getFamilyAttribute().getUid();
				// The list id is "#" followed by the family uid, so family 12 gives "#12". Start
				// is the offset of the first returned item.
				MobytListVo listReturn = new MobytListVo("#" + famId, start);
	
				// transform result into MobytVo and add it to MobytListVo
				List<MobytVo> mobyListResult = new ArrayList<MobytVo>();
				
				// Each element of getMobyts() is assumed to be a JSONObject. Any other element
				// type fails here with ClassCastException.
				for (JSONObject json : response.getMobyts()) {
					mobyListResult.add(beforeAddMobyt(new MobytVo(json)));
				}
				
				listReturn.pushMobyts(mobyListResult);
				// Appending "" turns any value type into text first. A count such as 57 parses to
				// 57, while non-numeric text throws NumberFormatException.
				listReturn.setCountTotal(Integer.parseInt(response
						.getNumberResults()
						+ ""));
				listReturn.setNextToken(response.getNextToken());
				listReturn.setPreviousToken(response.getPreviousToken());
	
				// Without a delegate the finished list is dropped.
				if (delegate != null)
					delegate.receiveResult("search/execute", listReturn);
			}

			@Override
			public void receiveError(String url,
					com.zenravel.appconnector.task.generic.RequestTask.RequestTaskErrorType arg1,
					int statusCode) {
				// Every connector error type is reported as CONNEXION_ERROR. Only the status code
				// is passed on.
				makeError(RequestTask.RequestTaskErrorType.CONNEXION_ERROR, statusCode);
			}
		};
		task.setRequestDelegate(taskDelegate);
		// Start and max go to the connector unchanged. The same start is used as the list offset
		// above.
		task.executeTask(start, max);
		
	}
}
