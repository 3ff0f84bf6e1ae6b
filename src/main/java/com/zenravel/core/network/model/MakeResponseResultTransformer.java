/*
 * Maps each Retrofit response to its raw body string. Any status outside 200 to 299 becomes an
 * UNSUCCESSFUL_REQUEST MobyNetworkException, which RxJava delivers through onError.
 */
package com.zenravel.core.network.model;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import retrofit2.Response;

public class MakeResponseResultTransformer implements ObservableTransformer<Response<String>,String>{

    @Override
    public ObservableSource<String> apply(Observable<Response<String>> upstream) {

        return upstream.map(new Function<Response<String>, String>() {
            @Override
            public String apply(@NonNull Response<String> response) throws Exception {
                String result;


                // isSuccessful means a status from 200 to 299; for example, a 404 throws with
                // statusCode 404 instead of passing on the error page body.
                if(response.isSuccessful()){
                    result = response.body() ;
                } else {
                    // Error
                    throw new MobyNetworkException(MobyNetworkException.ErrorType.UNSUCCESSFUL_REQUEST,response.code());
                }

                return result;
            }
        });

    }

}
