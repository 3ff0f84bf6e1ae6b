/*
 * Shows a referentiel as a list from which the user picks one item, or several when the
 * multi-choice flag is set. The list is framed by a title bar on top and a footer holding Cancel
 * and OK buttons. The list adapter keeps selections as a map from item uid to a checked flag, and
 * getResults turns the checked uids back into referentiel items when the screen validates. The
 * screen spans the full width and 80% of the screen height.
 */
package com.zenravel.core.ui.accessory;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.object.referentiels.ItemReferentielVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.core.ui.accessory.adapter.ComboBoxAdapterInteface;
import com.zenravel.core.ui.accessory.adapter.ComboBoxListAdapter;
import com.zenravel.core.ui.accessory.adapter.MultiComboBoxListAdapter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Accessory de saisie basique avec une liste (choix simple ou multiple) sur le referentiel
 */
public class ComboBoxAccessoryActivity extends AccessoryActivity {
	
	/**
	 * Referentiel correspondant au champ
	 */
	private ReferentielVo referentiel;
	
	/**
	 * ListView contenant le referentiel
	 */
	private ListView list;
	
	/**
	 * Holds either the single-choice or the multi-choice adapter; both expose getSelectedValues,
	 * which getResults reads.
	 */
	private ComboBoxAdapterInteface listAdapter;
	
	
	@Override
	public void onCreate(Bundle icicle) 
	{
	
		// The base onCreate builds layout_2 first, and every view below is added into it.
		super.onCreate(icicle);
		
		// Gestion du multi choix
		boolean isMulti = getIntent().getBooleanExtra(INTENT_EXTRA_IS_MULTI_CHOICE, false);
		// Both flags default to false, so a launch without them gives a single-choice list built
		// with isRequired false.
		boolean isRequired = getIntent().getBooleanExtra(INTENT_EXTRA_IS_REQUIRED, false);
		
		// Dim du background
		layout_2.setBackgroundColor(Color.parseColor("#F5F5F5"));
		
		list = new ListView(this);
		list.setBackgroundColor(Color.WHITE);
		list.setCacheColorHint(Color.parseColor("#F5F5F5"));
		list.setDivider(null);
		
		// Must be set before the adapters are built, since both receive the referentiel. A missing
		// extra leaves it null and the title blank.
		setReferentiel((ReferentielVo) getIntent().getParcelableExtra(INTENT_EXTRA_REFERENTIEL_DATA_VALUES));
		
		// Gestion MULTI
		
		if(isMulti)
		{
			listAdapter = new MultiComboBoxListAdapter(this,referentiel);
			list.setAdapter(listAdapter);
			
			// Only the multi-choice adapter receives the row's current values to preselect; the
			// single-choice adapter takes isRequired instead.
			ArrayList<ItemReferentielVo> listValues = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_VALUES);
			if(listValues!=null)
			{
				((MultiComboBoxListAdapter)list.getAdapter()).setValues(listValues);
			}
		}
		else
		{
			listAdapter = new ComboBoxListAdapter(this, referentiel,isRequired);
			list.setAdapter(listAdapter);
		}
		
		// Ajout de la liste
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The list starts one scaled unit below the 66-high title bar and ends one unit above the
		// 52-high footer, so thin strips of the grey background can show as dividers.
		listParams.topMargin = SizeUtils.getOptimalHeight(this, 67);
		listParams.bottomMargin = SizeUtils.getOptimalHeight(this, 53);
		
		layout_2.addView(list,listParams);

		
		// Ajout de la couche au dessus de la liste
		View titleBar = new View(this);
		titleBar.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.getOptimalHeight(this, 66));
		layout_2.addView(titleBar, titleBarParams);
		
		
		// Ajout du titre
		TextView titre = new TextView(this);
		titre.setBackgroundColor(Color.WHITE);
		titre.setGravity(Gravity.CENTER_VERTICAL);
		titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(this, 16));
		titre.setTextColor(Color.parseColor("#565050"));
		titre.setTypeface(null, Typeface.BOLD);
		
		// Uses the same 66 height as the white bar behind it, so CENTER_VERTICAL puts the text in
		// the middle of the bar.
		RelativeLayout.LayoutParams titreParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.getOptimalHeight(this, 66));
		titreParams.leftMargin = SizeUtils.getOptimalWidth(this, 24);
		
		if(referentiel!=null)
		{
			titre.setText(referentiel.getTitle());
		}
		layout_2.addView(titre,titreParams);
		
		// creation de la bar du bas
		RelativeLayout footer = new RelativeLayout(this);
		footer.setBackgroundColor(Color.WHITE);
		
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, SizeUtils.getOptimalHeight(this, 52));
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout_2.addView(footer, footerParams);
		
		// Ajout de la ligne
		View ligne = new View(this);
		ligne.setBackgroundColor(Color.parseColor("#F5F5F5"));
		
		RelativeLayout.LayoutParams ligneParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		footer.addView(ligne,ligneParams);
		
		// Ajout du bouton cancel
		final Button btCancel = new Button(this);
		CompatibilityUtils.setDrawable(btCancel, null);
		btCancel.setText(getString(android.R.string.cancel));
		btCancel.setTextColor(Color.parseColor("#2196f3"));
		
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SizeUtils.getOptimalHeight(this,52));
		// Both buttons are aligned to the bottom-right corner; this 80-unit right margin moves
		// Cancel to the left of OK so they sit side by side.
		cancelParams.rightMargin = SizeUtils.getOptimalWidth(this, 80); 
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		btCancel.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				// Finishes without calling validate, so no result is set and CoreUiDelegate leaves
				// the row's selection as it was.
				finish();
			}
		});
		layout_2.addView(btCancel,cancelParams);
		
		// Ajout du boutton Valider
		
		final Button btOk = new Button(this);
		CompatibilityUtils.setDrawable(btOk, null);
		btOk.setText(getString(android.R.string.ok));
		btOk.setTextColor(Color.parseColor("#2196f3"));
		
		RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, SizeUtils.getOptimalHeight(this,52));
		okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		btOk.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				validate();
				finish();
			}
		});
		layout_2.addView(btOk,okParams);
	}
	
	@Override
	protected int getWidthLayout()
	{
		// Replaces the base 80% width with MATCH_PARENT, while the height keeps the base 80% of
		// the screen.
		return LayoutParams.MATCH_PARENT;
	}
	
	protected ReferentielVo getReferentiel() {
		return referentiel;
	}
	
	protected void setReferentiel(ReferentielVo referentiel) 
	{
		this.referentiel = referentiel;
	}
	
	@Override
	protected ArrayList<Parcelable> getResults() 
	{
		ArrayList<Parcelable> result = new ArrayList<Parcelable>();
		
		// Entries whose flag is false are skipped. For example, a map {a=true, b=false} returns
		// only the item with uid a, and items come out in the map's iteration order.
		Map<String,Boolean > values = listAdapter.getSelectedValues();
		
		for (String uidItem : values.keySet()) 
		{
			if(values.get(uidItem))
			{
				result.add(referentiel.getItemByUid(uidItem));
			}
		}
		return result ;
	}
}
