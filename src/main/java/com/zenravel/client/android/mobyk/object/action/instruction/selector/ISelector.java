package com.zenravel.client.android.mobyk.object.action.instruction.selector;

/** Selects the element views of a container that a view instruction applies to. */
public interface ISelector {
    SelectorTypeEnum getSelectorType();

    String getPathContainer();
}
