package com.zenravel.client.android.mobyk.factory;

/** Receives an object that a factory has built asynchronously. */
public interface FactoryListener {

    void objectIsConstruct(Object result);
}
