/*
 * Turns each Retrofit response into a RequestResultVo parsed from its JSON body, and the typed
 * service methods compose it onto their calls. Failures are thrown inside map and reach
 * subscribers through onError as MobyNetworkException, each carrying the HTTP status code. A
 * non-2xx status gives INTERNAL_ERROR. A body that does not parse as a JSON object gives
 * PARSE_ERROR. A parsed result whose success flag is false gives UNSUCCESSFUL_REQUEST.
 */
package com.zenravel.core.network.model;

import com.zenravel.client.android.mobyk.object.RequestResultVo;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RequestResultTransformer implements ObservableTransformer<Response<String>,RequestResultVo>{
    @Override
    public ObservableSource<RequestResultVo> apply(Observable<Response<String>> upstream) {



        return upstream.map(new Function<Response<String>, RequestResultVo>() {
            @Override
            public RequestResultVo apply(@NonNull Response<String> response) throws Exception {
                RequestResultVo result;


                if(response.isSuccessful()){

                    // The HTTP request succeeded, but the server response may still hold "success"="false",
                    // so the body is parsed and its success flag checked here.

                    String rawResult = response.body();




                    try {
                        // A body such as plain text or a JSON array makes the JSONObject
                        // constructor throw JSONException, which the catch below maps to
                        // PARSE_ERROR.
                        result = new RequestResultVo(new JSONObject(rawResult));

                        // An unsuccessful result in the body is also a failure
                        if(!result.isSuccess()){
                            // The catch only takes JSONException, so this passes straight out; a
                            // 200 reply with success false reaches the subscriber as
                            // UNSUCCESSFUL_REQUEST with statusCode 200.
                            throw new MobyNetworkException(MobyNetworkException.ErrorType.UNSUCCESSFUL_REQUEST,response.code());
                        }

                    } catch (JSONException e) {
                        // Parsing error
                        throw new MobyNetworkException(MobyNetworkException.ErrorType.PARSE_ERROR,response.code());
                    }

                } else {
                    // Error
                    throw new MobyNetworkException(MobyNetworkException.ErrorType.INTERNAL_ERROR,response.code());
                }

                return result;
            }
        });

    }
}
