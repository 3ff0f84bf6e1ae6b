/*
 * A label view that renders its content as HTML.
 */
package com.telnodex.mykey.element;

import android.text.Html;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.elements.LabelElementVo;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.core.ui.view.element.LabelElementView;

public class HtmlElementView extends LabelElementView {
    public HtmlElementView(IMobyActivity activity, LabelElementVo elementVo) {
        super(activity, elementVo);
    }


    @Override
    public void setContent(Object content, ElementContentTypeEnum key) {
        super.setContent(content, key);
        // The parent sets the content first. Then, for non-null content, its toString() is parsed
        // as HTML and the styled result replaces the text. Null content keeps whatever the parent
        // set.
        if (content != null) {
            String value = content.toString();
            setText(Html.fromHtml(value));
        }
    }
}
