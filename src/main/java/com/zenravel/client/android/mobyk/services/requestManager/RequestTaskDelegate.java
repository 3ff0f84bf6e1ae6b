package com.zenravel.client.android.mobyk.services.requestManager;

/**
 * Classe permettant d'utiliser la réponse d'un requestTask via la méthode receiveResult et de
 * gérer les erreurs via receiveError.
 */
public interface RequestTaskDelegate {

    /**
     * url is the method constant, such as MOBYT_METHOD, not the full request URL.
     */
    void receiveResult(String url, Object result);
    /**
     * statusCode is 0 when no response was received.
     */
    void receiveError(String url, RequestTask.RequestTaskErrorType type, int statusCode);
}
