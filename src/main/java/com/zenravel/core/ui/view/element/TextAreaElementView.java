/*
 * Multi-line text input built on InputFieldElementView: it turns off single-line mode, aligns text
 * to the top with the element's horizontal alignment, answers to the $TEXTAREA tag, and publishes
 * a user-changed-value event when the back key is released.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.elements.form.TextAreaElementVo;

public class TextAreaElementView extends InputFieldElementView {

    /**
     * Default constructor
     */
    public TextAreaElementView(Context context) {
        super(context);
        // This constructor always throws, so instances must be created with the IMobyActivity
        // constructor.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Constructor to use.
     * 
     * @param mobyContext - default context.
     * @param elementVo - ElementVo to parse.
     */
    public TextAreaElementView(IMobyActivity mobyContext, TextAreaElementVo elementVo) {
        super(mobyContext, elementVo);
        this.setSingleLine(false);
        this.setGravity(Gravity.TOP | elementVo.getHAlign());
    }
    
    
    @Override
    public boolean containTag(String tag) {
        return "$ALL".equals(tag) || "$TEXTAREA".equals(tag)
                || this.getTags().contains(tag);
    }
    
    
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Get the status of the key code (pressed) !!! Return 4 = KEY_BACK
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            publishOnUserChangeValue();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
