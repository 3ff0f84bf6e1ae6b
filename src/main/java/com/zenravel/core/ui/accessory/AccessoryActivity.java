/*
 * Base screen for accessory choosers. It creates a RelativeLayout root, layout_2, which subclasses
 * fill after calling super.onCreate. It returns the subclass's chosen items to the caller as a
 * parcelable list under INTENT_EXTRA_RESULT with RESULT_OK.
 */
package com.zenravel.core.ui.accessory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.utils.SizeUtils;

import java.util.ArrayList;

public abstract class AccessoryActivity extends FragmentActivity {

	
	public static final String INTENT_EXTRA_VALUES = "referentiel_values";
	
	public static final String INTENT_EXTRA_REFERENTIEL_DATA_VALUES = "accessory_referentiel_data_values";
	
	public static final String INTENT_EXTRA_RESULT = "referentiel_result";
	
	public static final String INTENT_EXTRA_PARCELABLE_PARAMS_1 = "parcelableParams1";
	public static final String INTENT_EXTRA_PARCELABLE_PARAMS_2 = "parcelableParams2";
	public static final String INTENT_EXTRA_STRING_PARAMS_1 = "stringParams1";
	
	public static final String INTENT_EXTRA_IS_MULTI_CHOICE = "multi";
	public static final String INTENT_EXTRA_IS_REQUIRED = "required";
	
	protected RelativeLayout layout_2;
	
	/**
	 * Request code under which CoreUiDelegate.onActivityResult routes results back to the form
	 * row.
	 */
	public static final int ACTIVITY_REQUEST_CODE = 67;
	
	@Override
	public void onCreate(Bundle icicle)
	{
	
		super.onCreate(icicle);
		layout_2 = new RelativeLayout(this);
		
		 setContentView(layout_2, new RelativeLayout.LayoutParams(getWidthLayout(), getHeightLayout()));
	}
	
	
	protected int getWidthLayout()
	{
		// Takes 80% of the screen width, truncated toward zero: a width of 1080 gives 864, and
		// getHeightLayout applies the same rule to the height.
		return (int)(SizeUtils.getScreenWidth(this)*0.8);
	}
	
	protected int getHeightLayout()
	{
		return (int)(SizeUtils.getScreenHeight(this)*0.8);
	}
	
	public void validate()
	{
		Intent intent = new Intent();
		intent.putParcelableArrayListExtra(AccessoryActivity.INTENT_EXTRA_RESULT, getResults());
		setResult(RESULT_OK, intent);
	}
	
	protected abstract ArrayList<Parcelable> getResults();
	
	
	
	@Override
	public void onBackPressed()
	{
		
		// Validating before super.onBackPressed means that leaving with back commits the current
		// selection instead of cancelling it.
		validate();
		
		super.onBackPressed();
	}
	
	public void terminateChoice() 
	{
		validate();
		finish();
	}
}
