/*
 * Holds the mappings of a form-submitting action and resolves each mapping's source path into a
 * value just before the action runs. The constructor builds one item per entry of the required
 * "mappings" array and sets the post action to SUBMIT. getElementMappings filters those items,
 * getWaitingMobytFieldsId adds their waiting field ids to the base ones, and preExecuteAction
 * writes each resolved result back into its item, so item values stay unset until it runs.
 */
package com.zenravel.client.android.mobyk.object.action;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.facade.accessor.RootContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.collect.CollectActionVo;
import com.zenravel.client.android.mobyk.object.action.collect.CollectMappingItemVo;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.path.utils.PathHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFormSubmitVo extends ActionVo implements Cloneable {

	public enum FormActionElementValueType{
		TYPE_DEFAULT, TYPE_MEDIA, TYPE_REFERENTIEL
	}

	private List <CollectMappingItemVo> mappings = new ArrayList<CollectMappingItemVo>();
	/**
	 * Set to SUBMIT by the JSON constructor; stays null when the protected no-argument constructor
	 * is used.
	 */
	protected CollectActionVo.PostActionType collectActionType;
	private static final String TAG = AbstractFormSubmitVo.class.getSimpleName();
	
	protected AbstractFormSubmitVo() {
		
	}

	public AbstractFormSubmitVo(JSONObject action) throws MobyKException {
		super(action);
		try {
			JSONArray arr = action.getJSONArray("mappings");
			
			for ( int i = 0; i < arr.length(); i++) {
				CollectMappingItemVo item = new CollectMappingItemVo( arr.getJSONObject(i) ) ;
				mappings.add( item ) ;
			}
			collectActionType = CollectActionVo.PostActionType.SUBMIT;
			
		} catch (JSONException e) {
			throw new MobyKException( e.getMessage(), e );
		}
	}

	public CollectActionVo.PostActionType getCollectActionType() {
		return collectActionType;
	}



	public List <CollectMappingItemVo> getMappings() {
		return mappings;
	}
	
	/**
	 * Returns a new list on each call, in mapping order, holding only items whose source path has
	 * the element content source; the stored list is not changed.
	 */
	public List <CollectMappingItemVo> getElementMappings() {
		List <CollectMappingItemVo> ret = new ArrayList<CollectMappingItemVo>();
		
		Iterator<CollectMappingItemVo> iterator = mappings.iterator() ;
		while ( iterator.hasNext() ) {
			CollectMappingItemVo i = iterator.next() ;
			if ( PathHelper.hasContentSource( i.getSourcePath() , ContentSource.ELEMENT) ) {
				ret.add( i ) ;
			}
		}
		
		return ret;
	}
	
	
	@Override
	public List<Integer> getWaitingMobytFieldsId() {
		List<Integer> ret = super.getWaitingMobytFieldsId();
		
		for ( CollectMappingItemVo item : mappings ) {
			ret.addAll( item.getSourcePath().getWaitingFieldsId() );
		}
		
		return ret;
	}
	
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Items stay shared with the original, so values that preExecuteAction writes on one
		// copy's items show on the other's.
		AbstractFormSubmitVo c = (AbstractFormSubmitVo) super.clone();
		if (c != null) {
			// new list, same mapping items
			c.mappings = new ArrayList<CollectMappingItemVo>(
					this.mappings);
		}
		return c;
	}
	
	
	
	@Override
	public void preExecuteAction(IMobyContext context, IContentAccessor contentAccessor) {
		super.preExecuteAction(context, contentAccessor);
		
		// Mappings are resolved through the context's accessor, with this action's locales set on
		// it, while the base call above uses the accessor passed in.
		RootContentAccessorFacade accessor = (RootContentAccessorFacade) context.getContentAccessor();
		
		accessor.setLocales( getLocales() );
		PathParser parser = new PathParser(accessor);
		
		for ( CollectMappingItemVo item : mappings) {
			Object res = parser.parseContentPath( item.getSourcePath() );
			// A String result fills value; a HashMap result gives its keys as a JSON array in
			// values; any other result, null included, is cast straight into values.
			if (res instanceof  String) {
				item.value = (String)res;
			} else if (res instanceof HashMap) {
				Set<String> myKeys = ((HashMap)res).keySet();
				item.values =  new JSONArray(myKeys);
			} else {
				item.values = (JSONArray)res;
			}

		}
	}
}
