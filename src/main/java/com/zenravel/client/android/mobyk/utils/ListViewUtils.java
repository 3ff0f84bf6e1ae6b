/*
 * Gets the row view for a list position: the on-screen child if visible, else a fresh row built by
 * the adapter.
 */
package com.zenravel.client.android.mobyk.utils;

import android.view.View;
import android.widget.ListView;

public class ListViewUtils {

    public static View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition )
            return listView.getAdapter().getView(pos, null, listView);
        else {
            // E.g. position 12 with first visible 10 is child 2.
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
}
