/*
 * Acts as the activity delegate for the core UI plugin. When it is attached, it installs the
 * module factory that the application stores under MBVCoreUi/modulefactory. Between onCreate and
 * onDestroy it listens for popup-message broadcasts, which go to the activity's showMessage, and
 * for autocomplete text changes, which add, reload or drop a suggestions list under the focused
 * field. openAccessoryActivity launches an accessory screen for a form row and remembers that row,
 * so that onActivityResult can hand the chosen items back to it.
 */
package com.zenravel.core.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.activity.MobyKApplication;
import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiver;
import com.zenravel.client.android.mobyk.broadcast.MobyKBroadcastReceiverListener;
import com.zenravel.client.android.mobyk.exception.CoreError;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielListVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.AccessoryViewInterface;
import com.zenravel.core.ui.accessory.AccessoryActivity;
import com.zenravel.core.ui.accessory.view.AutoCompleteListView;

import java.util.ArrayList;

public class CoreUiDelegate extends SimpleActivityDelegate implements MobyKBroadcastReceiverListener
{
	public final String TAG = CoreUiDelegate.class.getSimpleName();
	
	private MobyKBroadcastReceiver mMSReceiver;
	private IntentFilter filter;
	
	/**
	 * Référence vers l'accessory en cours
	 */
	private AccessoryViewInterface mActualAccessoryFormRowSelected;

	/**
	 * Suggestions list shown under the focused search box while its text changes
	 * (AutoCompleteListView.CHANGE_STRING); an empty text removes it.
	 */
	private AutoCompleteListView mAutoCompleteList;
	/**
	 * Suggestions are anchored to whatever view holds focus in the window when each CHANGE_STRING
	 * broadcast arrives.
	 */
	private final BroadcastReceiver mAutoCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String text = intent.getStringExtra(AutoCompleteListView.STRING_CHANGE_EXTRA);
			View box = getActivity().getWindow().getDecorView().findFocus();
			// Removes the current list when the text is null or empty, when nothing has focus, or
			// when the focused field sits in a different parent, so a list does not stay behind
			// after its field is cleared or left.
			if (mAutoCompleteList != null && (text == null || text.isEmpty() || box == null || mAutoCompleteList.getParent() != box.getParent())) {
				mAutoCompleteList.clear();
				((ViewGroup) mAutoCompleteList.getParent()).removeView(mAutoCompleteList);
				mAutoCompleteList = null;
			}
			// A list is shown only for non-empty text and a focused field whose parent is a
			// RelativeLayout, because the list is placed using RelativeLayout margins in that same
			// parent.
			if (text != null && !text.isEmpty() && box != null && box.getParent() instanceof RelativeLayout) {
				if (mAutoCompleteList == null) {
					RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) box.getLayoutParams();
					// room for four of the adapter's rows (45 high): a list in a scroll view can't wrap its rows
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(boxParams.width, SizeUtils.getOptimalHeight(getActivity(), 4 * 45));
					params.leftMargin = boxParams.leftMargin;
					// Places the list directly below the field. For example, a field with
					// topMargin 100 and height 40 gets a list with topMargin 140, the same left
					// margin and the same width.
					params.topMargin = boxParams.topMargin + boxParams.height;
					mAutoCompleteList = new AutoCompleteListView(getActivity());
					((RelativeLayout) box.getParent()).addView(mAutoCompleteList, params);
				}
				// The field id defaults to 0 when the extra is absent, and the list reloads on
				// every change, whether it was just created or reused.
				mAutoCompleteList.loadListWithString(intent.getIntExtra(AutoCompleteListView.FIELD_ID_EXTRA, 0), text);
			}
		}
	};
	
	@Override
	protected void setActivity(Activity activity) 
	{
		super.setActivity(activity);
		
		ModuleGenerator moduleFactory = (ModuleGenerator)((MobyKApplication)activity.getApplication()).getCustomObject("MBVCoreUi", "modulefactory");
	 
		if(moduleFactory !=null)
		{
			((MobyKActivity)activity).setModuleFactory(moduleFactory);
		}
		else
		{
			throw new CoreError("Error : Missing Core Module Factory");
		}
	}
	
	/**
	 * Ajout de l'action d'envoi de message popup
	 */
	private void doAddReceiver()
	{
		// Requires filter to exist already, which onCreate ensures just before calling this. The
		// popup receiver reports back through this delegate's receive methods, while the
		// autocomplete receiver gets its own single-action filter.
		filter.addAction(MobyKBroadcastReceiver.SEND_MESSAGE);

		mMSReceiver = new MobyKBroadcastReceiver(this);
		getActivity().registerReceiver(mMSReceiver, filter);
		getActivity().registerReceiver(mAutoCompleteReceiver, new IntentFilter(AutoCompleteListView.CHANGE_STRING));
	}
	
	/**
	 * Desinscription du recepteur de broadcast
	 */
	private void removeReceiver()
	{
		// Both receivers registered in doAddReceiver are unregistered here. Clearing the listener
		// afterwards stops the popup receiver from calling back into this delegate.
		getActivity().unregisterReceiver(mMSReceiver);
		getActivity().unregisterReceiver(mAutoCompleteReceiver);
		mMSReceiver.setListener(null);
		mMSReceiver = null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		
		filter = new IntentFilter();
		
		doAddReceiver();
	}
	@Override
	public void onDestroy()
	{
		removeReceiver();
		super.onDestroy();
	}
	/**
	 * Login-failure and referentiel callbacks are accepted but do nothing in this delegate.
	 */
	@Override
	public void receiveLoginFailed() {
		
	}
	
	@Override
	public void receiveReferentiel(ReferentielListVo value) {
		
	}
	
	@Override
	public void receiveSendMessage(String value) 
	{
		((MobyKActivity)getActivity()).showMessage(value);
	}


	@Deprecated
	public boolean bodyIsInActivity() { return false; }
	
	
	/**
	 * Ouvers l'accessory correspondant au formfield passé en paramètre
	 * @param accessoryRowFormSelected accessory en cours
	 */
	public void openAccessoryActivity(AccessoryViewInterface accessoryRowFormSelected)
	{
		// The row is kept so onActivityResult can write the chosen items back to it; a second call
		// before the result arrives replaces it.
		mActualAccessoryFormRowSelected = accessoryRowFormSelected;
		
		Intent intent = new Intent(getActivity(),mActualAccessoryFormRowSelected.getAccessoryActivityClass());
		intent.putExtra(AccessoryActivity.INTENT_EXTRA_REFERENTIEL_DATA_VALUES, mActualAccessoryFormRowSelected.getReferentiel());
		intent.putParcelableArrayListExtra(AccessoryActivity.INTENT_EXTRA_VALUES, mActualAccessoryFormRowSelected.getActualValues());
		
		intent.putExtra(AccessoryActivity.INTENT_EXTRA_IS_MULTI_CHOICE, mActualAccessoryFormRowSelected.isMultiChoice());
		intent.putExtra(AccessoryActivity.INTENT_EXTRA_IS_REQUIRED, mActualAccessoryFormRowSelected.isRequired());
		
		
		// Optional parameters are put only when set, so the accessory screen finds the key absent
		// rather than mapped to null.
		if(accessoryRowFormSelected.getStringParams1()!=null){
			intent.putExtra(AccessoryActivity.INTENT_EXTRA_STRING_PARAMS_1, accessoryRowFormSelected.getStringParams1());
		}
		if(accessoryRowFormSelected.getParcelableParams1()!=null){
			intent.putExtra(AccessoryActivity.INTENT_EXTRA_PARCELABLE_PARAMS_1, accessoryRowFormSelected.getParcelableParams1());
		}
		if(accessoryRowFormSelected.getParcelableParams2()!=null){
			intent.putExtra(AccessoryActivity.INTENT_EXTRA_PARCELABLE_PARAMS_2, accessoryRowFormSelected.getParcelableParams2());
		}
		
		// Subclasses can add extras through addParameter just before launch. The launch uses the
		// row's own request code, but onActivityResult only routes results that return with
		// ACTIVITY_REQUEST_CODE.
		addParameter(intent);
		getActivity().startActivityForResult(intent, accessoryRowFormSelected.getRequestCode());
	}
	
	protected void addParameter(Intent intent)
	{
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
			// Accessory
			case AccessoryActivity.ACTIVITY_REQUEST_CODE:
				// A missing row or null data leaves the row's selection unchanged; null data is
				// what arrives when the accessory closes without validating.
				if(mActualAccessoryFormRowSelected!=null)
				{
					if(data!=null)
					{
						ArrayList<Parcelable> result = data.getParcelableArrayListExtra(AccessoryActivity.INTENT_EXTRA_RESULT);
						mActualAccessoryFormRowSelected.setSelected(result);
					}
				}
			break;
		}
		
		
	}
}
