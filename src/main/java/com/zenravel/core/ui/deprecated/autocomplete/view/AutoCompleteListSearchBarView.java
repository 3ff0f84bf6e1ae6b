package com.zenravel.core.ui.deprecated.autocomplete.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.core.ui.accessory.view.AutoCompleteListView;
import com.zenravel.core.ui.deprecated.autocomplete.element.AutoCompleteField;

/**
 * Search bar placed above a list. Each text change reloads the list for filterId. Back, Enter,
 * close and focus loss broadcast INTENT_EMPTY to hide the list.
 */
public class AutoCompleteListSearchBarView extends AutoCompleteListView {

	/**
	 * Tag par défaut appliqué sur la vue de recherche
	 */
	public static String AUTOCOMPLETELIST_SEARCHBOX_DEFAULT_TAG = "com.plugin.autocomplete.list.searchbox.tag.default";

	/**
	 * Champ de saisie servant à la recherche
	 */
	protected SearchView input;

	public SearchView getSearchInput() {
		return input;
	}

	public ListView getList() {
		return list;
	}

	/**
	 * Constructeur
	 */
	public AutoCompleteListSearchBarView(Context context, final int filterId) {
		// After super, the view is tagged with the default tag. That tag is sent as ELEMENT_NAME,
		// so any replacement tag must be a String.
		super(context);

    	// Par défaut, on donne le tag par défaut à la search bar
    	this.setTag(AUTOCOMPLETELIST_SEARCHBOX_DEFAULT_TAG);

    	// ************************************
    	// Creating a SearchView
    	// ************************************
		input = new SearchView(context) {

			/**
			 * Touche retour ferme le keyboard et la liste déroulante
			 */
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// Acts only on the key-up of Back. The event still reaches the superclass.
				if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(hasFocus())
						clearFocus();
					hidePredicativeList();
				}
				return super.onKeyPreIme(keyCode, event);
			}
		};

		input.setBackgroundColor(Color.WHITE);
		// The same height is used for the input and for the list's top margin, so the list starts
		// right below the input.
		int heightTextField = SizeUtils.getOptimalHeight(context, 60);

    	// ************************************
    	// Gestion des evenements
    	// ************************************

		// Gestion de la perte du focus (cache la liste déroulante)
		input.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) hidePredicativeList();
			}
		});

		// Gestion de la fermeture du keyboard (cache la liste déroulante)
		input.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				hidePredicativeList();
				// Returning true tells SearchView the close was handled, so it keeps its own
				// default clearing and collapsing from running.
				return true;
			}
		});

		// Gestion de la touche entrée
		input.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean handled = false;
				// La touche entrée cache la liste déroulante
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					hidePredicativeList();
					// Enter is consumed on key-down, so the SearchView does not get it.
					handled = true;
				}
				return handled;
			}
		});

		// Gère le changement de contenu
		input.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submit is reported as handled and does nothing else, so SearchView launches no
				// search of its own.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every text change reloads the list, including clearing the text to empty.
				loadListWithString(filterId, newText);
				return true;
			}
		});

		// ************************************
		// positioning the input and the list
		// ************************************
		RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightTextField);
    	addView(input, inputLayoutParams);

    	// The list must already have RelativeLayout params from the superclass, or this cast
    	// fails.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) list.getLayoutParams();
    	layoutParams.topMargin = heightTextField;
	}

    /**
     * Indique que le champ est vide, la liste déroulante n'est plus utile
     */
    private void hidePredicativeList() {
    	Intent intent = new Intent(AutoCompleteField.INTENT_EMPTY);
    	// The tag is cast to String; a tag of any other type throws ClassCastException.
    	intent.putExtra(AutoCompleteField.ELEMENT_NAME, (String) this.getTag());
    	this.getContext().sendBroadcast(intent);
    }
}
