package com.zenravel.client.android.mobyk.object.history;

/** Kind of a history entry: a shown view or a section mark. */
public enum HistoryType {
    VIEW, SECTION
}
