/*
 * Marks a history position by another context's key, which getLastHistoryView follows; it caches
 * nothing, so clearCache and notifyAddToHistories do nothing.
 */
package com.zenravel.client.android.mobyk.object.history;

public class HistorySection implements IHistory {
    private int sectionRef;

    @Override
    public HistoryType getHistoryType() {
        return HistoryType.SECTION;
    }

    @Override
    public void clearCache() {

    }

    @Override
    public void notifyAddToHistories() {

    }

    public int getSectionRef() {
        return sectionRef;
    }

    public void setSectionRef(int sectionRef) {
        this.sectionRef = sectionRef;
    }
}
