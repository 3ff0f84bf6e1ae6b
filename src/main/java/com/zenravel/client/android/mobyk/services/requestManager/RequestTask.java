package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.PropertiesEnum;
import com.zenravel.client.android.mobyk.enums.ServerType;
import com.zenravel.client.android.mobyk.utils.PreferenceUtils;
import com.zenravel.client.android.mobyk.utils.PropertiesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Classe qu'il faut étendre pour exécuter des requêtes vers les API.
 * Cette classe contient la définition des URLs pour toutes les methods utilisé par les api.
 */
public class RequestTask extends AsyncTask<HttpUriRequest, Integer, String> {

    private static final String TAG = "RequestTask";

    /***
     * Url des API
     ****/
    public static final String FOOTER_METHOD = "view/client/getFooter";
    public static final String FAMILLY_METHOD = "family/list";
    public static final String SKIN_METHOD = "skin/client/getSkin";
    public static final String TRACKING_METHOD = "tracker/client/tracking";
    public static final String MOBYT_METHOD = "search/execute";
    public static final String VIEW_METHOD = "view/client/getView";
    public static final String REPORT_BUG_METHOD = "contact/incident";
    public static final String CONTEXT_METHOD_VARS_GET = "context/client/get";
    public static final String AUTOCOMPLETE_METHOD = "search/autocomplete";
    public static final String REFERENTIELS_METHOD = "form/listAll";
    public static final String AUTHENTICATE_METHOD = "authentificate/login";
    public static final String ENDPOINT_METHOD = "endpoint/client/get";
    public static final String TRACKER_METHOD = "tracker/client/tracker";
    public static final String PUSH_REGISTER_METHOD = "registration/registerV2";
    public static final String PUSH_UNREGISTER_METHOD = "registration/unregisterV2";
    public static final String COLLECT_MEDIA_METHOD = "collect/media/upload";
    public static final String COLLECT_MOBYT_METHOD = "collect/send";
    public static final String CONNECTOR_SEARCH_METHOD = "connector/search";
    public static final String CONNECTOR_COLLECT_METHOD = "connector/sendMobyt";
    public static final String MUR_USER_REGISTER_METHOD = "mur/client/register";
    public static final String MUR_VALIDATE_SESSION_METHOD = "mur/client/session";
    public static final String MUR_AUTHENTICATE_METHOD = "mur/client/authenticate";
    public static final String MUR_LOGOUT_METHOD = "mur/client/logout";
    public static final String MUR_UPDATE_PROFILE_METHOD = "mur/client/updateProfile";
    public static final String MUR_REQUEST_UPDATE_PASSWORD_TOKEN_METHOD= "mur/client/requestPasswordToken";
    public static final String MUR_UPATE_PASSWORD_METHOD= "mur/client/updatePassword";
    public static final String MUR_UPDATE_PASSWORD_WITH_TOKEN_METHOD= "mur/client/updatePasswordWithToken";
    public static final String MUR_FORGOT_PASSWORD_METHOD= "mur/client/resetPassword";
    public static final String MUR_UNLINK_PUSH_PROFIL_METHOD= "mur/client/unlinkPushProfil";
    public static final String MUR_LINK_PUSH_PROFIL_METHOD = "mur/client/linkPushProfil";
    public static final String MUR_CONFIG_METHOD = "mur/client/config";
    public static final String TRACKING_COLLECT_METHOD = "stats/collect";

    public static final int PROGRESS_ERROR = -1;
    public static final String UNKNOW_METHOD = "unknow";

    /**
     * The task holds the Context weakly so it does not keep it alive. getContext may therefore
     * return null after the Context is collected.
     */
    private WeakReference<Context> context;

    /**
     * May be null; subclasses check it before each callback.
     */
    public RequestTaskDelegate delegate;

    /**
     * Cookie client ajouté à la requête
     */
    protected Cookie cookieAddInRequest;

    protected String actualUrl;

    /**
     * 0 until a response arrives. It is written on the background thread.
     */
    private int statusCode;

    /**
     * Enum definissant les types d'erreur qui peuvent arriver lors de l'execution du RequestTask
     */
    public enum RequestTaskErrorType {
        CONNEXION_ERROR,
        INTERNAL_ERROR,
        PARSE_ERROR,
    }

    /**
     * @param c : context necessaire pour utiliser les services coté UI (PreferencesUtils, PropertiesUtils, Translate ...)
     */
    public RequestTask(Context c) {
        context = new WeakReference<>(c);
    }

    public Context getContext() {
        return context.get();
    }

    /**
     * The server id saved in preferences chooses the property. Any id other than AMERICAS, BETA or
     * DEV falls back to API_SOLR.
     */
    public static String getApiUrl(Context c) {
        String apiUrl;
        ServerType serverId = PreferenceUtils.loadServerId(c);
        if (serverId.getValue() == ServerType.AMERICAS.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_US);
        } else if (serverId.getValue() == ServerType.BETA.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_BETA);
        } else if (serverId.getValue() == ServerType.DEV.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_DEV);
        } else {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_SOLR);
        }
        return apiUrl;
    }

    /**
     * Same choice as getApiUrl, except that the fallback is API_BUILDER.
     */
    protected static String getApiBuilderUrl(Context c) {
        String apiUrl;
        ServerType serverId = PreferenceUtils.loadServerId(c);
        if (serverId.getValue() == ServerType.AMERICAS.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_US);
        } else if (serverId.getValue() == ServerType.BETA.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_BETA);
        } else if (serverId.getValue() == ServerType.DEV.getValue()) {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_DEV);
        } else {
            apiUrl = PropertiesUtil.getProperties(c, PropertiesEnum.API_BUILDER);
        }
        return apiUrl;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Unknown server ids fall back to MEDIA_URL.
     */
    public static String getMediasUrl(Context c) {
        String mediaUrl;
        ServerType serverId = PreferenceUtils.loadServerId(c);
        if (serverId.getValue() == ServerType.AMERICAS.getValue()) {
            mediaUrl = PropertiesUtil.getProperties(c, PropertiesEnum.MEDIA_US);
        } else if (serverId.getValue() == ServerType.BETA.getValue()) {
            mediaUrl = PropertiesUtil.getProperties(c, PropertiesEnum.MEDIA_BETA);
        } else if (serverId.getValue() == ServerType.DEV.getValue()) {
            mediaUrl = PropertiesUtil.getProperties(c, PropertiesEnum.MEDIA_DEV);
        } else {
            mediaUrl = PropertiesUtil.getProperties(c, PropertiesEnum.MEDIA_URL);
        }
        return mediaUrl;
    }

    /**
     * Methode appele apres l'execution de la RequestTask pour indiquer la reussite
     * Cette methode doit etre override par les classes qui etendent le requestTask
     *
     * @param obj : la donnee apres l'execution (convertir en ArrayList, Json Objet, Json Array)
     */
    protected void makeSuccess(Object obj) {

    }

    /**
     * Methode appele apres l'execution de la RequestTask pour indiquer l'echec
     * Cette methode doit etre override par les classes qui etendent le requestTask
     *
     * @param type   : de l'erreur (soit une erreur de parsage, soit une erreur de connexion)
     * @param status : status code de la réponse http
     */
    protected void makeError(RequestTaskErrorType type, int status) {

    }

    /**
     * Appelée dès réception du code status de la réponse http.
     *
     * @param status : code status reçu par la réponse http
     */
    protected void receivedStatusCode(int status) {

    }

    @Override
    protected String doInBackground(HttpUriRequest... urls) {
        String response = null;
        // A new client is created per task, so cookies and connections are not shared between
        // requests.
        DefaultHttpClient httpclient = new DefaultHttpClient();

        try {
            if (cookieAddInRequest != null) {
                httpclient.getCookieStore().addCookie(cookieAddInRequest);
            }
            // Only the first request passed to execute is sent.
            HttpResponse hResonse = httpclient.execute(urls[0]);
            StatusLine statusLine = hResonse.getStatusLine();
            statusCode = statusLine.getStatusCode();
            // Called on the background thread for every status, before the body is read.
            this.receivedStatusCode(statusLine.getStatusCode());
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                hResonse.getEntity().writeTo(out);
                out.close();
                // Decoded with the platform default charset.
                response = out.toString();
            } else {
                ByteArrayOutputStream errorOut = new ByteArrayOutputStream();
                hResonse.getEntity().writeTo(errorOut);
                errorOut.close();
                String error = errorOut.toString();
                // This makes onProgressUpdate report CONNEXION_ERROR on the UI thread. The
                // IOException thrown below then leaves response null for onPostExecute.
                this.publishProgress(PROGRESS_ERROR);
                Log.w(TAG, "[doBackground] status: " + statusLine.getStatusCode());
                Log.e(TAG, "[doBackground] response: " + error);
                if (hResonse != null && hResonse.getEntity() != null) {
                    hResonse.getEntity().getContent().close();
                }
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (Exception e) {
            Log.e(TAG, "[doBackground] failed to execute request, url: " + urls[0].getURI() + ", response: " + response, e);
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return response;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // PROGRESS_ERROR is the only progress value ever published.
        if (values.length > 0 && values[0] == PROGRESS_ERROR) {
            this.makeError(RequestTaskErrorType.CONNEXION_ERROR, getStatusCode());
        }
    }

    /**
     * Cette methode doit etre override par les classes qui etendent le requestTask.
     * Il s'agit d'un pre traitement du resultat obtenu.
     *
     * @param s : chaine de caractere decrivant les donnees recu apres l'execution de la resquestTask
     */
    @Override
    protected void onPostExecute(String s) {
        // Subclasses parse s, which is null when the request failed.
        super.onPostExecute(s);
    }
}
