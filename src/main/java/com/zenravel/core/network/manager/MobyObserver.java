/*
 * Adapts an RxJava Observer so subclasses handle just two callbacks: each emitted item goes to
 * onResult, and any stream error is wrapped in a new INTERNAL_ERROR MobyNetworkException.
 */
package com.zenravel.core.network.manager;

import com.zenravel.core.network.model.MobyNetworkException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class MobyObserver<T> implements Observer<T>{

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        // Overload resolution picks the more specific abstract onError(MobyNetworkException), so
        // this does not recurse; an upstream MobyNetworkException ends up as the cause of the new
        // one.
        onError(new MobyNetworkException(MobyNetworkException.ErrorType.INTERNAL_ERROR, e));
    }

    @Override
    public void onComplete() {

    }


    public abstract void onResult(Object result);
    public abstract void onError(MobyNetworkException error);
}
