/*
 * Turns a MobytVo into the text shown for it in an autocomplete row.
 */
package com.zenravel.core.ui.deprecated.autocomplete.adapter;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;

public interface LabelFunction {
    String getLabel(MobytVo m);
}
