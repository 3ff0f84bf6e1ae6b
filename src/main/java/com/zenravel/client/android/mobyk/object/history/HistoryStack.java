/*
 * Keeps one ordered list of history entries per integer context key, newest at the end. A list is
 * created on first access through any method, including reads such as size, so asking about an
 * unknown key registers an empty list. Pushing beyond MAX_CACHING_VIEW entries clears the caches
 * of the older entries, but they stay in the list.
 */
package com.zenravel.client.android.mobyk.object.history;

import android.util.Log;
import android.util.SparseArray;

import com.zenravel.client.android.mobyk.view.module.BodyModuleView;

import java.util.ArrayList;
import java.util.List;

public class HistoryStack {
    private static final String TAG = "HistoryStack";
    /**
     * Number of newest entries per context that may keep their caches; the list itself has no size
     * limit.
     */
    public static final int MAX_CACHING_VIEW = 10;
    protected SparseArray<List<IHistory>> historyContexts = new SparseArray<List<IHistory>>();

    private List<IHistory> getHistoryContext(int contextKey) {
        List<IHistory> historyContext = historyContexts.get(contextKey);
        if (historyContext == null) {
            historyContext = new ArrayList<IHistory>();
            historyContexts.put(contextKey, historyContext);
        }
        return historyContext;
    }

    public int size(int contextKey) {
        return getHistoryContext(contextKey).size();
    }

    /**
     * Returns null for an empty context; with pop true the returned entry is also removed.
     */
    public IHistory getLastItem(int contextKey, boolean pop) {
        List<IHistory> historyContext = getHistoryContext(contextKey);
        IHistory history = null;
        if (historyContext.size() > 0) {
            history = historyContext.get(historyContext.size() - 1);
            if (pop) {
                historyContext.remove(historyContext.size() - 1);
            }
        }
        return history;
    }

    /**
     * Follows at most one section reference: if the referenced context also ends in a section, or
     * is empty, null is returned.
     */
    public History getLastHistoryView(int contextKey) {
        IHistory history = getLastItem(contextKey, false);
        if (history != null && history.getHistoryType() == HistoryType.SECTION) {
            history = getLastItem(((HistorySection) history).getSectionRef(), false);
        }
        if (history != null && history.getHistoryType() == HistoryType.VIEW) {
            return (History) history;
        }
        Log.d(TAG, "getLastHistoryView unable to get previous item:" + contextKey);
        return null;
    }

    public void clearAllItemsInHistory(int contextKey) {
        List<IHistory> historyContext = getHistoryContext(contextKey);
        // Each entry's cache is released before the list is emptied, so views are not left holding
        // module resources.
        for (int i = 0; i < historyContext.size(); i++) {
            IHistory hist = historyContext.get(i);
            hist.clearCache();
        }
        historyContext.clear();
    }

    public void clearAllItemInOtherHistories(int contextKey) {
        for (int i = 0; i < historyContexts.size(); i++) {
            // Iterating keys is stable here because clearAllItemsInHistory only looks up keys that
            // already exist and adds none.
            if (historyContexts.keyAt(i) != contextKey) {
                clearAllItemsInHistory(historyContexts.keyAt(i));
            }
        }
    }

    public void clearAllItemsInAllHistories() {
        for (int i = 0; i < historyContexts.size(); i++) {
            clearAllItemsInHistory(historyContexts.keyAt(i));
        }
    }

    public void addItem(int contextKey, IHistory history) {
        // A null entry is ignored, but the context list is still created.
        List<IHistory> historyContext = getHistoryContext(contextKey);
        if (history != null) {
            history.notifyAddToHistories();
            historyContext.add(history);
            if (size(contextKey) > MAX_CACHING_VIEW) {
                // On ne conserve que le cache des N BodyModuleView précédents
                for (int i = 0; i < size(contextKey) - MAX_CACHING_VIEW; i++) {
                    IHistory hist = historyContext.get(i);
                    hist.clearCache();
                }
            }
        }
    }

    /**
     * Matches by reference to the view; entries whose view was already cleared hold null and never
     * match a non-null view.
     */
    public boolean contains(int contextKey, BodyModuleView oldBodyView) {
        List<IHistory> historyContext = getHistoryContext(contextKey);
        // Entries are compared by the view they keep, not by History.equals.
        for (IHistory history : historyContext) {
            if (history.getHistoryType() == HistoryType.VIEW && ((History) history).getBody() == oldBodyView)
                return true;
        }
        return false;
    }
}
