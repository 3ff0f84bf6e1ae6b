package com.zenravel.client.android.mobyk.object.history;

/** An entry of a context's history stack. */
public interface IHistory {
    HistoryType getHistoryType();

    /** Drops the views this entry keeps. */
    void clearCache();

    /** Called when the entry is pushed on a history stack. */
    void notifyAddToHistories();
}
