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
import com.zenravel.core.ui.deprecated.autocomplete.adapter.AutocompleteMobytConfig;
import com.zenravel.core.ui.deprecated.autocomplete.element.AutoCompleteField;

/**
 * Search bar placed over an AutoCompleteMobytView list. Every text change runs executeSearch with
 * the config. Back, Enter, close and focus loss broadcast INTENT_EMPTY with this view's tag.
 */
public class AutoCompleteSearchBarView extends AutoCompleteMobytView {

	/**
	 * Tag par défaut appliqué sur la vue de recherche
	 */
	public static String AUTOCOMPLETE_SEARCHBOX_DEFAULT_TAG = "com.plugin.autocomplete.searchbox.tag.default";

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
	public AutoCompleteSearchBarView(Context context, final AutocompleteMobytConfig config) {
		// super creates the list and adapter first; the layout step below reads the list's params.
		// The view is then tagged with the default tag, which must stay a String.
		super(context, config);

    	// Par défaut, on donne le tag par défaut à la search bar
    	this.setTag(AUTOCOMPLETE_SEARCHBOX_DEFAULT_TAG);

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
				// Submit is reported as handled and does nothing else; results already follow the
				// typed text.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Runs on every change, including clearing to empty. In online mode an empty text
				// sends no request.
				executeSearch(newText);
				return true;
			}
		});

		// ************************************
		// positioning the input and the list
		// ************************************
		RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightTextField);
    	addView(input, inputLayoutParams);

    	// The params were set when super added the list, so the cast holds.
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
