/*
 * Runs one connector call and turns the reply into a response object. Callers first fill the
 * controller's fields through the setters, then call makeCall, which builds a REST connector from
 * the stored settings and converts the paging start. It then builds the request context, gets the
 * raw reply from the delegate or over REST, and parses it with an XML or JSON parser. The field
 * mobytBuilder is shared state: each parsing path reassigns it before getStringResult and
 * getNumberResults read values through it.
 */
package com.zenravel.appconnector.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.zenravel.appconnector.ParserFactory;
import com.zenravel.appconnector.builder.JsonMobytBuilderAndroid;
import com.zenravel.appconnector.builder.MobytBuilder;
import com.zenravel.appconnector.builder.XmlMobytBuilderAndroid;
import com.zenravel.appconnector.mobyt.customiser.IMobytCustomiser;
import com.zenravel.appconnector.model.mobyt.family.MobytFamilyVo;
import com.zenravel.appconnector.model.mobyt.family.MobytFieldVo;
import com.zenravel.appconnector.parser.XmlParserAndroid;
import com.zenravel.appconnector.settings.ConnectorSetting;
import com.zenravel.appconnector.settings.action.SearchActionSetting;
import com.zenravel.appconnector.settings.protocol.RestConnectorFactory;
import com.zenravel.appconnector.settings.protocol.RestProtocolSetting;
import com.zenravel.appconnector.settings.protocol.impl.AndroidRestConnector;
import com.zenravel.connector.controller.IConnectorController;
import com.zenravel.connector.exception.ConnectorException;
import com.zenravel.connector.exception.DataException;
import com.zenravel.connector.exception.HttpException;
import com.zenravel.connector.helper.ArgumentsBuilder;
import com.zenravel.connector.helper.ICustomDelegate;
import com.zenravel.connector.model.AbstractRestConnector;
import com.zenravel.connector.model.RequestParam;
import com.zenravel.connector.model.action.ICollectActionSetting;
import com.zenravel.connector.model.action.ISearchActionSetting;
import com.zenravel.connector.model.mapping.MappingFamily;
import com.zenravel.connector.model.pojo.response.MakeCollectReponse;
import com.zenravel.connector.model.pojo.response.MakeResponse;
import com.zenravel.connector.model.pojo.response.MakeSearchReponse;
import com.zenravel.connector.model.protocol.ConnectorFieldUniversel;
import com.zenravel.connector.model.protocol.IRestProtocolSetting;
import com.zenravel.connector.model.protocol.ModePaginateEnum;
import com.zenravel.connector.model.settings.IActionSetting;
import com.zenravel.connector.model.settings.ICommonSetting;
import com.zenravel.connector.model.settings.IConnectorSetting;
import com.zenravel.connector.model.settings.IProtocolSetting;
import com.zenravel.connector.model.settings.Settings;
import com.zenravel.connector.parser.enumeration.ConnectorTypeEnum;
import com.zenravel.connector.user.IUserSession;
import com.zenravel.parser.builder.ICustomParser;
import com.zenravel.parser.exception.ParserException;
import com.zenravel.parser.model.Parser;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConnectorController implements IConnectorController {

	private final String TAG = "ConnectorController";
	/**
	 * Held weakly so the controller does not keep the Context alive; getContext returns null once
	 * it has been collected.
	 */
	private WeakReference<Context> context;
	private MobytFamilyVo mFamilly;
	/**
	 * Reassigned on every response build, so it always matches the parser of the reply being read.
	 */
	private MobytBuilder mobytBuilder;
	private HashMap<Integer, ICustomParser> customParser;
	private IMobytCustomiser mobytCustomiser;
	private ConnectorSetting connectorSetting;
	private Settings settings;
	private ICustomDelegate delegate;
	private AbstractRestConnector customRestConnector;
	private IUserSession userSession;

	public ConnectorController(Context context) {
		this.context = new WeakReference<Context>(context);
	}

	public Context getContext() {
		return context.get();
	}

	public void setUserSession(IUserSession user) {
		this.userSession = user;
	}

	public void setMobytFamily(MobytFamilyVo mFamilly) {
		this.mFamilly = mFamilly;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public void setConnectorSetting(ConnectorSetting connectorSetting) {
		this.connectorSetting = connectorSetting;
	}

	public void setCustomDelegate(ICustomDelegate delegate) {
		this.delegate = delegate;
	}

	public void setCustomParser(HashMap<Integer, ICustomParser> customParser) {
		this.customParser = customParser;
	}

	public void setMobytCustomiser(IMobytCustomiser mobytCustomiser) {
		this.mobytCustomiser = mobytCustomiser;
	}

	@Override
	public MakeResponse makeCall(Integer appId, Integer start, Integer max, IConnectorSetting item, RequestParam paramRequest) throws ConnectorException, HttpException, DataException {
		// Check Config
		if (item == null)
			throw new ConnectorException("Failed to execute connector, Setting is null");
		AndroidRestConnector restConnector = null;
		// Build Connector
		if ("REST".equalsIgnoreCase(item.getProtocol().getName()))
			restConnector = buildRestConnector(item);
		else
			throw new ConnectorException("Failed to execute connector, Protocol unknown: " + item.getProtocol().getName());

		// In "Page" pagination mode the start value is converted to a page number
		HashMap<String, Object> universalFields = new HashMap<String, Object>();
		// With PAGE pagination the stored START is a page number rather than an offset; see
		// convertStart.
		universalFields.put(ConnectorFieldUniversel.START.getValue() , convertStart(start, max, restConnector.getConfig().getAction()));
		universalFields.put(ConnectorFieldUniversel.MAX.getValue(), max);
		if (paramRequest != null){
			universalFields.put(ConnectorFieldUniversel.LANG.getValue(), paramRequest.getLang());
		}

		HashMap<String, Object> context = buildContext(restConnector, paramRequest, universalFields);
		String reponse = null;
		// The delegate may supply the raw reply itself; a null answer falls through to a real REST
		// call on the next line.
		if (delegate != null)
			reponse = delegate.makeCall(connectorSetting.getCommon().getUid(), context, userSession);
		if (reponse == null)
			reponse = restConnector.call(context, userSession);
		// The cast holds because only the REST protocol gets past the check above.
		RestProtocolSetting protocolSetting = (RestProtocolSetting) item.getProtocol();
		MakeResponse makeResponse = null;
		// PUT or DELETE on a collect action skips parsing and returns an empty MakeCollectReponse.
		if ((protocolSetting.getMethod().equals("PUT") || protocolSetting.getMethod().equals("DELETE"))  && item.getAction() instanceof ICollectActionSetting){
			makeResponse = new MakeCollectReponse();
		}
		else{
			makeResponse = buildResponse(item, reponse, start, max);
			if (delegate != null){
				// The delegate can replace the parsed result; a null return keeps the built one.
				MakeResponse customResp = delegate.updateResult(connectorSetting.getCommon().getUid(), context, reponse, makeResponse);
				if (customResp != null){
					makeResponse = customResp;					
				}
			}
		}
		return makeResponse;
	}

	/**
	 * Returns null when parsing fails or when the action is neither a search nor a collect action,
	 * so callers can receive null.
	 */
	protected MakeResponse buildResponse(IConnectorSetting config, String response, int start, int max) {
		MakeResponse mresponse = null;
		List<JSONObject> mobyts = null;
		Date t0 = new Date();
		Log.d(TAG, "Building Started, start: " + start + ", max: " + max);

		try {
			Parser parser = getParser(config.getProtocol(), response);

			if (config.getAction() instanceof ISearchActionSetting){
				SearchActionSetting action = (SearchActionSetting) config.getAction();
				MappingFamily mFamilly = action.getMappingFamily();
				MakeSearchReponse makeSearchReponse = new MakeSearchReponse();
				if (mFamilly != null) {
					try{
						// A ParserException here is only logged, leaving mobyts null; the result
						// count then comes from the count entity or falls back to zero.
						mobyts = buildMobyts(mFamilly, parser, config.getCommon(), config.getCommon().getAppId(), start, max);
					}catch (ParserException ex){
						Log.e(TAG, "[buildResponse] Failed to parse response : " + response, ex);
					}
				} else {
					// Without a mapping family no mobyts are built, but the builder is still
					// needed to read the count and token entities below.
					mobytBuilder = getMobytBuilder(parser);
				}
				makeSearchReponse.setMobyts(mobyts);
				makeSearchReponse.setStart(start);
				makeSearchReponse.setNumberResults(getNumberResults(action.getEntityNumResults(), parser, mobyts != null ? mobyts.size() : 0));
				if (action.getEntityNextToken() != null)
					makeSearchReponse.setNextToken(getStringResult(action.getEntityNextToken(), parser));
				if (action.getEntityPreviousToken() != null)
					makeSearchReponse.setPreviousToken(getStringResult(action.getEntityPreviousToken(), parser));
				mresponse =  makeSearchReponse;
			}
			else if (config.getAction() instanceof ICollectActionSetting){
				MakeCollectReponse makeCollectReponse = new MakeCollectReponse();
				// The collect result is the single value read from the mapping's out entity.
				makeCollectReponse.setCollect(buildStringReponse(parser, ((ICollectActionSetting)config.getAction()).getMappingString().getOut()));
				mresponse = makeCollectReponse;
			}
			Log.d(TAG, "Building Finished, time: " + (new Date().getTime() - t0.getTime()) + " ms");
		} catch (ParserException ex) {
			Log.e(TAG, "[buildResponse] Failed to build mobyt", ex);
		}

		return mresponse;
	}

	/**
	 * The data type is lower-cased before it is matched against the XML and JSON enum values. A
	 * non-REST protocol or any other data type throws ParserException, which buildResponse
	 * catches, so it then returns null.
	 */
	protected Parser getParser(IProtocolSetting protocol, String response) throws ParserException{
		// Pick the parser according to the data type of the REST protocol
		if (protocol instanceof IRestProtocolSetting){
			String dataType = ((IRestProtocolSetting) protocol).getDataType().toLowerCase();
			ParserFactory factory = new ParserFactory();
			if (ConnectorTypeEnum.XML.getValue().equals(dataType)) {
				return factory.createXmlParser(response);
			} else if (ConnectorTypeEnum.JSON.getValue().equals(dataType)){
				return factory.createJsonParser(response);
			}
		}
		throw new ParserException("Failed to find parser, Protocol unknown: " + protocol.getName());
	}

	/**
	 * Build MobytBuilder with correct parser
	 */
	protected MobytBuilder getMobytBuilder(Parser parser){
		// Any parser that is not XmlParserAndroid gets the JSON builder.
		if (parser instanceof XmlParserAndroid){
			return (new XmlMobytBuilderAndroid());
		}
		return (new JsonMobytBuilderAndroid());
	}

	/**
	 * The HashMap keyed by Integer is kept, and the lint advice to use a sparse array is
	 * suppressed.
	 */
	@SuppressLint("UseSparseArrays")
	public List<JSONObject> buildMobyts(MappingFamily mappingFamily, Parser parser, ICommonSetting common, Integer appId, Integer start, Integer max) throws ParserException {
		List<JSONObject> mobytVos = null;
		HashMap<Integer, MobytFieldVo> fieldsHashMap = new HashMap<Integer, MobytFieldVo>();
		// Fields come from the mFamilly field set through setMobytFamily, keyed by their attribute
		// uid; if two fields share a uid, the later one wins.
		for (MobytFieldVo mv : mFamilly.getMobytFields()) {
			fieldsHashMap.put(mv.getAttributes().getUid(), mv);
		}

		mobytBuilder = getMobytBuilder(parser);
		mobytBuilder.setMobytFamilies(fieldsHashMap);
		mobytBuilder.setTitleId(mFamilly.getFamilyAttribute().getTitleFieldId());
		mobytBuilder.setCustomParsing(customParser);
		mobytBuilder.setMobytCustomiser(mobytCustomiser);
		// Returns null when no mapping family is given, although the builder is still configured.
		if (mappingFamily != null) {
			mobytVos = mobytBuilder.getMobytsVo(mappingFamily, parser, common.getUid(), appId, common.getUseAddReferentiel(), common.getUseDefaultValue(), start, max);
		}
		return mobytVos;
	}

	/**
	 * Prepare the mobyt builder and read the value of the given entity as a string
	 */
	private Object buildStringReponse(Parser parser, String out) {
		HashMap<Integer, MobytFieldVo> fieldsHashMap = new HashMap<Integer, MobytFieldVo>();
		for (MobytFieldVo mv : mFamilly.getMobytFields()) {
			fieldsHashMap.put(mv.getAttributes().getUid(), mv);
		}
		mobytBuilder = getMobytBuilder(parser);
		mobytBuilder.setMobytFamilies(fieldsHashMap);
		mobytBuilder.setTitleId(mFamilly.getFamilyAttribute().getTitleFieldId());
		mobytBuilder.setCustomParsing(customParser);
		mobytBuilder.setMobytCustomiser(mobytCustomiser);
		return getStringResult(out, parser);
	}
	
	/**
	 * get String result for multiple parser
	 */
	protected String getStringResult(String e, Parser parser) {
		String value = null;
		// A blank entity or the literal text "null" means no entity, so null is returned without
		// calling the builder; lookup errors are logged and also give null.
		if (e.trim().length() > 0 && !e.equalsIgnoreCase("null")){
			try{
				Object o = mobytBuilder.getValue(e, parser);
				if (o != null)
					value = o.toString();
			}catch (Exception ex){
				Log.e(TAG, "[getStringResult] Failed to get string result", ex);
			}
		}
		return value;
	}

	/***
	 * Recupere le nombre resultat pour tout les parser
	 */
	private Integer getNumberResults(String entity, Parser parser, Integer sizeList) {
		// If an entity is given but its value is null or is not an integer, the count stays at
		// 1000000. If no entity is given, the size of the built list is used instead.
		Integer numberResult = 1000000;
		if (entity != null && entity.length() > 0 && !entity.equalsIgnoreCase("null")) {
			try{
				Object o = mobytBuilder.getValue(entity, parser);
				if (o != null){					
					numberResult = Integer.parseInt(o.toString());
				}
			} catch (Exception e) {
				Log.e(TAG, "[getNumberResults] Failed to get number results", e);
			}
		} else {
			numberResult = sizeList;
		}
		return numberResult;
	}

	private AndroidRestConnector buildRestConnector(IConnectorSetting setting) throws ConnectorException{
		setting.getCommon();
		AndroidRestConnector restConnector;
		// The connector is configured from the controller's connectorSetting and settings fields,
		// not from the setting argument.
		restConnector = RestConnectorFactory.getInstance(getContext());
		restConnector.setConfig(connectorSetting, settings);
		restConnector.setCustomDelegate(delegate);
		return restConnector;
	}

	/***
	 * Build Context request for all protocol connector
	 */
	protected HashMap<String, Object> buildContext(AndroidRestConnector customConnector, RequestParam paramRequest, HashMap<String, Object> universalFields) throws ConnectorException {
		ArgumentsBuilder builder = null;
		if (customConnector.getConfig().getAction() instanceof SearchActionSetting){
			builder = new ArgumentsBuilder();
		} else{
			builder = new ArgumentsBuilder();
		}
		builder.setParameters(paramRequest);
		builder.setSettings(customConnector.getSettings());
		builder.setConfig(customConnector.getConfig());
		builder.setUniversalFields(universalFields);
		builder.setCustomDelegate(delegate);
		return builder.build(getContext());
	}

	/**
	 * Convert Start is depend of ModePaginate and max per page
	 */
	private Object convertStart(Integer start, Integer max, IActionSetting action){
		// Offset-based modes, and actions that are not search actions, pass start through
		// unchanged.
		if (action != null && action instanceof ISearchActionSetting){
			ISearchActionSetting s = (ISearchActionSetting) action;
			if (ModePaginateEnum.PAGE.is(s.getModePaginate())){
				// Integer division happens before rounding. For example, start 40 and max 20 give
				// 40/20 = 2, so page 3, while start 30 gives 1, so page 2.
				int page = Math.round(start / max) + 1;
				int defautStartPage = s.getDefaultPageStart();
				// With a zero-based first page, start 40 and max 20 give page 2 instead of 3.
				if (defautStartPage == 0){
					page--;
				}
				// The page is never lower than the configured first page; for example, start 0
				// with first page 1 stays at page 1.
				if (page < defautStartPage){
					page = defautStartPage;
				}
				start = page;
			}
		}
		return start;
	}

}
