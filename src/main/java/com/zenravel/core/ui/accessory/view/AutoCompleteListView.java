/*
 * Shows autocomplete suggestions in a full-size list backed by an AutoCompleteListAdapter.
 * loadListWithString cancels any pending request and, for non-empty text, starts a new
 * AutoCompleteRequestManager with this view as its delegate. receiveResult then pushes the
 * returned JSON array into the adapter. Only one request is tracked at a time.
 */
package com.zenravel.core.ui.accessory.view;

import android.content.Context;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.services.requestManager.AutoCompleteRequestManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.core.ui.deprecated.autocomplete.adapter.AutoCompleteListAdapter;

import org.json.JSONArray;

public class AutoCompleteListView extends RelativeLayout implements RequestTaskDelegate
{
	
	
	public static final String SELECT_AUTOCOMPLETE_STRING = "mobydwarf.intent.action.SELECT_AUTOCOMPLETE_STRING";
	public static final String FIELD_ID_EXTRA = "FIELD_ID_EXTRA";
	public static final String STRING_SELECTED_EXTRA = "STRING_SELECTED_EXTRA";

	
	public static final String STRING_CHANGE_EXTRA = "STRING_CHANGE_ACTION";

	
	public static String CHANGE_STRING = "mobydwarf.intent.action.CHANGE_STRING";
	
    protected ListView list;
    protected AutoCompleteListAdapter adapter;
    AutoCompleteRequestManager requestManager;
	
	public AutoCompleteListView(Context context)
	{
		super(context);
		
		list = new ListView(context);
		// A transparent cache colour hint lets the list draw over its parent's background while
		// scrolling.
		list.setCacheColorHint(0);
		adapter = new AutoCompleteListAdapter(context);
		list.setAdapter(adapter);

		addView(list,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		
		
	}
	
	public void loadListWithString(int fieldId, String newString)
	{
		// Cancelling first keeps a slower earlier request from overwriting the suggestions for
		// newer text.
		clear();
		
		if(newString!=null && !newString.equals(""))
		{
			requestManager = new AutoCompleteRequestManager(getContext());
			requestManager.delegate = this;
			requestManager.getAutoCompleteList(MobyKActivity.currentApplicationId, fieldId, newString);
		}
	}
	
	public void clear(){
		if(requestManager!=null){
			requestManager.cancel(true);
			// Clearing the delegate means a cancelled request that still completes cannot call
			// back into this view.
			requestManager.delegate = null;
			requestManager= null;
		}
	}

	@Override
	public void receiveError(String Method, RequestTask.RequestTaskErrorType error, int codeError)
	{
	}

	@Override
	public void receiveResult(String Method, Object result)
	{
		
		// The result is cast to JSONArray, so the request manager must deliver that type here.
		adapter.setArray((JSONArray) result);
	}
}
