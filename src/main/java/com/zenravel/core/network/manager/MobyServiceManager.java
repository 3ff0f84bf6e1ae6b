package com.zenravel.core.network.manager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Process-wide holder of the single Retrofit service. init must run before getInstance or any
 * Moby*Service call.
 */
public class MobyServiceManager {

    public static String headerTokenKey;


    // Error Type
    public enum ErrorType {

        UNSUCCESSFUL_REQUEST,   //Request was unsuccessful (e.g. server returned status 500 internal server error or 404 not found)
        RETROFIT_ERROR,         //Retrofit threw an exception (e.g. mobile is offline and no network access could be established)
        PARSE_ERROR             //Could not parse the received response, might be an xml response if json is requested

    }

    static int GENERIC_ERROR_CODE = 418; //I'm a teapot


    /**
     * Only the first call has effect, and later calls keep the first base URL and token key.
     * setHeaderTokenKey can still change the key afterwards.
     */
    public static void init(String baseURL,String tokenKey) {
        if(instance == null){
            MobyServiceManager.setHeaderTokenKey(tokenKey);
            instance = new MobyServiceManager(baseURL);
        }
    }

    public static void setHeaderTokenKey(String tokenKey_) {
        headerTokenKey = tokenKey_;
    }


    private static MobyServiceManager instance = null;
    private MobyRestService restService;

    private MobyServiceManager(String baseURL) {
        // The scalars converter delivers bodies as String, and the RxJava2 adapter sends the
        // request on subscription. Retrofit requires baseURL to end in "/".
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(baseURL)
                .build();

        restService = retrofit.create(MobyRestService.class);

    }


    public static synchronized MobyServiceManager getInstance() {

        if (instance == null) {
            throw new IllegalStateException(String.format("Cannot construct %s, init() hasn't been called.", MobyServiceManager.class.getName()));
        } else {
            return instance;
        }
    }


    public MobyRestService getRestService() {
        return restService;
    }
}
