/*
 * Holds one data request: its content source, target entity, forms, filters, sorts, extra event
 * parameters and an optional connector. The JSON constructor builds these from a request
 * definition, and setters can replace them later. prepareRequest resolves the value and radius
 * paths of the filters and the argument paths of the connector against a content accessor. It
 * stores each result as a translated value on those same objects, so it has to run before anything
 * reads the translated values. getWaitingMobytFieldsId gathers the field ids that the filter value
 * paths report as waiting.
 */
package com.zenravel.client.android.mobyk.object.mobyt;

import com.zenravel.client.android.mobyk.object.action.RequestTypeEnum;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorAction;
import com.zenravel.client.android.mobyk.object.action.connector.ConnectorParams;
import com.zenravel.client.android.mobyk.object.action.connector.MappingArg;
import com.zenravel.client.android.mobyk.object.action.filter.FilterActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.FormActionVo;
import com.zenravel.client.android.mobyk.object.action.filter.SortActionVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent a request with its forms, filters, sorts and optional connector.
 */
public class RequestVo {

	/**
	 * Stays null when the JSON has no usable "requestContentSource", and the other constructor may
	 * also pass null.
	 */
	protected RequestTypeEnum mRequestType = null; // Content source of the request
	protected String variableEntity; // Entity the request targets
	/**
	 * Unlike filters and sorts, which the JSON constructor always sets to a list, forms stays null
	 * when "forms" is absent, so callers of getForms must handle null.
	 */
	protected List<FormActionVo> forms; // Forms to use during a request
	/**
	 * No constructor sets this map; it is null until setEventParams is called.
	 */
	protected Map<String,Object> params; // Used to add extra params during the request
	protected List<FilterActionVo> filters ; // Filters used in request
	protected List<SortActionVo> sorts; // Sorts used in request
	protected ConnectorAction connectorAction; // Connector to use

	/**
	 * Leaves every other field null, including filters and sorts, which is why prepareRequest and
	 * getWaitingMobytFieldsId check for null before iterating.
	 */
	public RequestVo(RequestTypeEnum type){
		mRequestType = type;
	}

	public RequestVo(JSONObject jsonObject) throws JSONException{
		
		// org.json's isNull is true both for a missing key and for an explicit JSON null, so
		// either case leaves the field unset.
		if(!jsonObject.isNull("requestContentSource")){
			mRequestType = (RequestTypeEnum.getRequestType(jsonObject.getString("requestContentSource")));
		}

		if(!jsonObject.isNull("variableEntity")){
			variableEntity = (jsonObject.getString("variableEntity"));
		}
		
		// Forms
		if(!jsonObject.isNull("forms")){
			forms = new ArrayList<FormActionVo>();
			JSONArray array = jsonObject.getJSONArray("forms");
			for(int i=0;i<array.length();i++){
				// Each array entry must be a JSON object; otherwise getJSONObject throws a
				// JSONException that escapes the constructor.
				FormActionVo form = new FormActionVo(array.getJSONObject(i));
				forms.add(form);
			}
		}
		
		// Filters
		filters = new ArrayList<FilterActionVo>();
		// Without "filters" the list stays empty rather than null.
		if(!jsonObject.isNull("filters")){
			JSONArray array = jsonObject.getJSONArray("filters");
			for(int i=0;i<array.length();i++){
				FilterActionVo filter = new FilterActionVo(array.getJSONObject(i));
				filters.add(filter);
			}
		}
		
		// Sorts		
		sorts = new ArrayList<SortActionVo>();
		// A single "sort" object and a "sorts" array may both be given; the single sort goes
		// first, then the array in order, so {"sort":A,"sorts":[{"sort":B}]} yields [A, B].
		if(!jsonObject.isNull("sort")){
			SortActionVo sort = new SortActionVo(jsonObject.getJSONObject("sort"));
			sorts.add(sort);
		}
		// Sorts given as a list of "sort" entries
		if(!jsonObject.isNull("sorts")){
			JSONArray arr = jsonObject.getJSONArray("sorts");
			for(int i=0;i<arr.length();i++){
				// Each "sorts" entry wraps its sort under its own "sort" key; an entry without
				// that key throws a JSONException.
				SortActionVo sort = new SortActionVo(arr.getJSONObject(i).getJSONObject("sort"));
				sorts.add(sort);
			}
		}
		
		// Connector
		ConnectorAction connectorAction = null;
		// A connector is created only when "connectorUid" is present. A "connector" object without
		// a uid yields no connector, and its params and paginate values are ignored.
		if(!jsonObject.isNull("connector")){
			JSONObject conJson = jsonObject.getJSONObject("connector");
			if(!conJson.isNull("connectorUid")){
				connectorAction = new ConnectorAction();
				connectorAction.setConnectorUid(conJson.getString("connectorUid"));
				if(!conJson.isNull("connectorParams")){
					connectorAction.setConnectorParams(new ConnectorParams(conJson.getJSONArray("connectorParams")));
				}
				if(!conJson.isNull("connectorPaginate")){
					connectorAction.setConnectorPaginate(conJson.getString("connectorPaginate"));
				}
			}
		}
		
		// The field stays null unless a connector uid was found above.
		this.connectorAction = connectorAction;
	}
	
	public ConnectorAction getConnectorAction() {
		return connectorAction;
	}

	public void setConnectorAction(ConnectorAction connectorAction) {
		this.connectorAction = connectorAction;
	}

	protected Map<String, Object> params() {
		return params;
	}
	
	/**
	 * Stores the caller's map reference as is, so later changes the caller makes to it are visible
	 * through params().
	 */
	public void setEventParams(Map<String,Object> eventParams){
		params = eventParams;
	}
	
	public List<FilterActionVo> getFilters() {
		return filters;
	}

	public List<FormActionVo> getForms() {
		return forms;
	}

	public List<SortActionVo> getSorts() {
		return sorts;
	}

	public void setFilters(List<FilterActionVo> filters) {
		this.filters = filters;
	}

	public void setForms(List<FormActionVo> forms) {
		this.forms = forms;
	}

	public void setSorts(List<SortActionVo> sorts) {
		this.sorts = sorts;
	}

	public RequestTypeEnum getRequestType() {
		return mRequestType;
	}

	public String getVariableEntity() {
		return variableEntity;
	}

	// Resolves filter and connector argument paths with the given content accessor
	public void prepareRequest(IContentAccessor contentAccessor) {
		// A single parser, bound to the given accessor, resolves every path in this request.
		PathParser parser = new PathParser(contentAccessor);

		// Pass filters for translation
		if(getFilters() != null){
			for(FilterActionVo filterAction : getFilters()){
				// value1 and value2 are handled independently, each with an optional value path
				// and radius path. Only non-null paths are parsed, so a translated value whose
				// path is absent keeps whatever it held before.
				if(filterAction.getValue1() != null){
					if(filterAction.getValue1().getValuePath() != null){
						filterAction.getValue1().setTranslatedValue(parser.parseContentPath(filterAction.getValue1().getValuePath()));
					}
					if(filterAction.getValue1().getRadiusPath() != null){
						filterAction.getValue1().setTranslatedRadius(parser.parseContentPath(filterAction.getValue1().getRadiusPath()));
					}
				}
				if(filterAction.getValue2() != null){
					if(filterAction.getValue2().getValuePath() != null){
						filterAction.getValue2().setTranslatedValue(parser.parseContentPath(filterAction.getValue2().getValuePath()));
					}
					if(filterAction.getValue2().getRadiusPath() != null){
						filterAction.getValue2().setTranslatedRadius(parser.parseContentPath(filterAction.getValue2().getRadiusPath()));
					}
				}
			}
		}

		// Connector
		ConnectorParams connector = null;

		if(getConnectorAction() != null){
			connector = getConnectorAction().getConnectorParams();
		}

		if(connector != null){
			List<MappingArg> args = connector.getArgs();
			if(args != null){
				for(MappingArg arg : args){
					// Each argument's translated value is recomputed from its own value path on
					// every call.
					arg.getValueArgument().setTranslatedValue(parser.parseContentPath(arg.getValueArgument().getValuePath()));
				}
			}
		}
	}

	// Collects the field ids the filter value paths are waiting for
	public Collection<? extends Integer> getWaitingMobytFieldsId() {
		// Builds a new list on each call. Ids from value1 then value2 are appended in filter order
		// and duplicates are kept, so two filters each waiting on field 5 give [5, 5]. With no
		// filters the result is empty.
		List<Integer> fieldIds = new ArrayList<Integer>();
		if(getFilters() != null){
			for(FilterActionVo f : getFilters()){
				if(f.getValue1() != null && f.getValue1().getValuePath() != null){
					fieldIds.addAll(f.getValue1().getValuePath().getWaitingFieldsId()); 
				}
				if(f.getValue2() != null && f.getValue2().getValuePath() != null){
					fieldIds.addAll(f.getValue2().getValuePath().getWaitingFieldsId());
				}
			}
		}
		return fieldIds;
	}

}
