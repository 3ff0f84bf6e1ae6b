/*
 * An input field view that adds sentence capitalization to the keyboard input type it already has,
 * when it is built from an activity and an element description.
 */
package com.telnodex.mykey.element;

import android.content.Context;
import android.text.InputType;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.elements.form.InputFieldElementVo;
import com.zenravel.core.ui.view.element.InputFieldElementView;

public class CapSentencesElementView extends InputFieldElementView{
    public CapSentencesElementView(Context context) {
        super(context);
    }

    public CapSentencesElementView(IMobyActivity activity, InputFieldElementVo elementVo) {
        super(activity, elementVo);
        int type = getInputType();
        // OR-ing keeps the class and flags set by the parent and only adds this flag. The
        // context-only constructor leaves the input type unchanged.
        type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        setInputType(type);
    }
}
