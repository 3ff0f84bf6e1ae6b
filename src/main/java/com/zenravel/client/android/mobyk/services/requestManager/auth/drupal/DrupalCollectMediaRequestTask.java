/*
 * Uploads a bitmap as an image file to a Drupal backend on a background thread and reports the
 * stored file's id and URL to a delegate. doInBackground shrinks images larger than 720 pixels on
 * a side, compresses them to JPEG, and Base64-encodes the bytes. It then makes sure a session
 * exists before calling uploadFile. The session is taken from the constructor, else from one
 * cached in preferences, else from a fresh login that is then cached, else from a session that
 * holds only a token. onPostExecute turns the returned DrupalFile into a MediaDescriptorVo, or
 * into an error chosen from statusCode, under "collect/media/upload".
 */
package com.zenravel.client.android.mobyk.services.requestManager.auth.drupal;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zenravel.appconnector.util.ConnectorPreferenceUtils;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.auth.DrupalConfigVo;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTaskDelegate;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.plugin.drupal.exception.AuthentificationException;
import com.zenravel.plugin.drupal.exception.ServiceNotAvailableException;
import com.zenravel.plugin.drupal.service.DrupalFileService;
import com.zenravel.plugin.drupal.service.DrupalUserService;
import com.zenravel.plugin.drupal.service.impl.DrupalFileServiceImpl;
import com.zenravel.plugin.drupal.service.impl.DrupalUserServiceImpl;
import com.zenravel.plugin.drupal.vo.DrupalAuthentication;
import com.zenravel.plugin.drupal.vo.DrupalFile;
import com.zenravel.plugin.drupal.vo.DrupalSession;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class DrupalCollectMediaRequestTask extends AsyncTask<Bitmap, Void, DrupalFile> {

    private static final String TAG = "DrupalCollectMediaTask";

    private WeakReference<Context> context;
    /**
     * Sent to uploadFile and used again in onPostExecute to pick the URL from the returned file.
     */
    private String preview;

    DrupalConfigVo config;
    /**
     * May be null on entry; doInBackground fills it in, so after a run it holds the session that
     * was used.
     */
    DrupalSession session;

    protected int statusCode;

    public RequestTaskDelegate delegate;

    public Context getContext() {
        return context.get();
    }

    public DrupalCollectMediaRequestTask(Context context, DrupalConfigVo config, DrupalSession session) {

        this.context = new WeakReference<Context>(context);
        this.config = config;
        this.session = session;
    }

    /**
     * preview is stored before execute so that both the background step and the UI step see it; a
     * task instance can be executed only once.
     */
    public void collectMedia(int appId, Bitmap bitmap, String preview) {
        this.preview = preview;

        execute(new Bitmap[] { bitmap });
    }

    @Override
    protected DrupalFile doInBackground(Bitmap... params) {
        Bitmap bitmap = params[0];

        // Example: a 1080x720 bitmap is over 720 in width and goes through getResizedBitmap with
        // 720x720 bounds, while a 720x720 bitmap is sent unchanged.
        if(bitmap.getWidth() > 720 || bitmap.getHeight() > 720) {
            bitmap = MediaUtils.getResizedBitmap(bitmap, 720, 720);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 40 out of 100 gives a smaller upload at lower image quality, and NO_WRAP keeps
        // the Base64 text free of line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, stream);
        byte[] byteArray = stream.toByteArray();
        String imgString = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        DrupalFileService service = new DrupalFileServiceImpl(config);
        try
        {

            if(session == null) {
                // The cache is keyed by appId and settingsId, so tasks for the same settings reuse
                // one anonymous session.
                session = ConnectorPreferenceUtils.loadAnonymousDrupalSession(getContext(), config.getAppId(), config.getSettingsId());
                if(session == null) {

                    DrupalUserService userService = new DrupalUserServiceImpl(config, "ignoreCookies");

                    if(config.getLogin() != null) {

                        DrupalAuthentication authentif = userService.userLogin(config.getLogin(), config.getPassword());

                        if(authentif == null)
                            throw new Exception("DrupalAuthentication is null");

                        session = authentif.getSession();

                        // Only a session from a real login is saved; the token-only session built
                        // below is fetched again whenever no session is cached.
                        ConnectorPreferenceUtils.saveAnonymousDrupalSession(getContext(), config.getAppId(), config.getSettingsId(), session);
                    } else {

                        String token = userService.token();
                        session = new DrupalSession();
                        session.setToken(token);
                    }
                }
            }

            return service.uploadFile(imgString, preview, session);

        } catch (AuthentificationException ae) {
            Log.e(TAG, "[doInBackground] Failed to collect", ae);
            // Only this path sets statusCode, so only authentication failures can be reported as
            // CONNEXION_ERROR.
            statusCode = ae.getCode();
        } catch (ServiceNotAvailableException sne) {
            Log.e(TAG, "[doInBackground] Failed to collect", sne);
        } catch (Exception e) {
            Log.e(TAG, "[doInBackground] Failed to collect", e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(DrupalFile media) {
        super.onPostExecute(media);

        if(delegate != null) {
            // A file without an fid counts as a failure, the same as a null result.
            if(media != null && media.getFid() != null) {
                MediaDescriptorVo mediaDescriptor = new MediaDescriptorVo();
                mediaDescriptor.setId(media.getFid());
                mediaDescriptor.setUrl(media.getUrl(preview));
                delegate.receiveResult("collect/media/upload", mediaDescriptor);
            } else {

                RequestTask.RequestTaskErrorType errorType = RequestTask.RequestTaskErrorType.INTERNAL_ERROR;
                if (statusCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
                    errorType = RequestTask.RequestTaskErrorType.CONNEXION_ERROR;
                }
                delegate.receiveError("collect/media/upload", errorType, this.statusCode);
            }
        }
    }
}
