package com.zenravel.ariane.kaba.callback;

import com.zenravel.ariane.kaba.model.KabaException;

/** The outcome of a Kaba operation that gives no data. */
public interface KabaCallback {

    void onSuccess();

    void onFail(KabaException e);
}
