package com.zenravel.client.android.mobyk.view.element;

/** Listens to an element view's selection and state. */
public interface ElementViewListener {
    void elementIsSelected(ElementViewInterface element);

    void stateHasChanged(boolean newValue);
}
