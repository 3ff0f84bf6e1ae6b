package com.zenravel.appconnector.task.generic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs one HTTP request off the main thread and yields the body as a String. makeSuccess and
 * makeError are empty hooks for subclasses to fill.
 */
public class RequestTask extends AsyncTask<HttpUriRequest, String, String> {

    private static final String TAG = "RequestTaskConnector";
    public static final String CONNECTOR_SEARCH_METHOD = "connector/search";
    public static final String CONNECTOR_COLLECT_METHOD = "connector/sendMobyt";
    public static final String CONNECTOR_SETTING_METHOD = "connector/settings/config";
    public static final String CONNECTOR_SETTING_ACCOUNT_METHOD = "connector/settings/setting";

    protected Context context;
    /**
    Url de la requête concernée, utilisée pour distribuer le resultat à la fonction appropriée
     */
    protected String actualUrl;
    /**
    Objet retour => listener
     */
    public RequestTaskDelegate delegate;
    /**
     * Types d'erreurs possibles
     */
    public enum RequestTaskErrorType {
        CONNEXION_ERROR, FALSE_RESULT_ERROR, PARSE_ERROR, CONNECTOR_ERROR;
    }

    /**
     * Constructeur
     * @param context Context, Contexte de l'application
     */
    public RequestTask(Context context) {
        this.context = context;
    }

    /*
        AsyncTask
         */
    /**
     * Construction de la requete
     */
    @Override
    protected String doInBackground(HttpUriRequest... uri) {

        // A new client is built on every run, and only uri[0] is executed. Any further requests
        // passed in are ignored.
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(uri[0]);
            StatusLine statusLine = response.getStatusLine();
            // Only status 200 counts as success. The whole body is buffered in memory, and
            // toString() decodes it with the platform default charset.
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                // The IOException thrown next is caught just below, so a non-200 response also
                // reports the error and ends with a null return.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
        	Log.e(TAG, "[doInBackground], Failed to execute task", e);
            // makeError runs here on the background thread, also when no response arrived at all
            // (no network, timeout).
            makeError(RequestTaskErrorType.CONNEXION_ERROR);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // Null whenever the request failed or the status was not 200.
        return responseString;
    }

    /**
     * Récupération du resultat
     */
    @Override
    protected void onPostExecute(String result) {
        // The result is not passed to the delegate here.
        super.onPostExecute(result);
    }

    /**
     * Objet résultat
     * @param response Object
     */
    protected void makeSuccess(Object response){}

    /**
     * Survenue d'une erreur pendant le traitement
     * @param Type RequestTaskErrorType, erreur produite
     */
    protected void makeError(RequestTaskErrorType Type){}
}
