/*
 * Text input element that broadcasts an "empty" intent carrying its element uid whenever it loses
 * focus or the back key is released, so whatever shows its dropdown can hide it. The search bar
 * views send the same action and extra, using their view tag instead of a uid.
 */
package com.zenravel.core.ui.deprecated.autocomplete.element;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.zenravel.client.android.mobyk.activity.SimpleActivityDelegate;
import com.zenravel.client.android.mobyk.object.elements.form.InputFieldElementVo;
import com.zenravel.core.ui.view.element.InputFieldElementView;

public class AutoCompleteField extends InputFieldElementView {

	public static String INTENT_EMPTY = "AutoCompleteField EMPTY";
	public static String ELEMENT_NAME = "AutoCompleteField ELEMENT_NAME";

	public AutoCompleteField(Context context) {
		super(context);
		// Only the delegate-and-element constructor yields a usable field; this one always throws
		// once the superclass is built.
		throw new UnsupportedOperationException();
	}

	public AutoCompleteField(SimpleActivityDelegate activityDelegate, InputFieldElementVo elementFacade) {
		super(activityDelegate, elementFacade);
	}

	/**
	 * La perte du focus cache la liste déroulante
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,	Rect previouslyFocusedRect) {
		if (!gainFocus)
			hidePredicativeList();
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * Touche retour ferme le keyboard et la liste déroulante
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(hasFocus())
				clearFocus();
			hidePredicativeList();
		}
		// The event still goes to the superclass, so the default back handling runs as well.
		return super.onKeyPreIme(keyCode, event);
	}

	/**
	 * Indique que le champ est vide, la liste déroulante n'est plus utile
	 */
	private void hidePredicativeList() {
		Intent intent = new Intent(INTENT_EMPTY);
		intent.putExtra(ELEMENT_NAME, this.getElementVo().getUid());
		this.getContext().sendBroadcast(intent);
	}

}
