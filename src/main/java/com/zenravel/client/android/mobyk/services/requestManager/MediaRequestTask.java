/*
 * Downloads an image on a background thread and hands the decoded Bitmap, or the failure status,
 * to a delegate keyed by the requested URL. downloadAvatar fetches the image twice: first it reads
 * only the image's bounds, then it decodes the pixels with a sample size chosen for large images.
 * It follows 301 and 302 responses by calling itself again with the Location header, keeping the
 * original URL as the key. statusCode and url are written in the background and read in
 * onPostExecute. isRunning is set from onPreExecute until the result has been delivered.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.utils.MediaUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class MediaRequestTask extends AsyncTask<String, Void, Bitmap> {

    private final String TAG = "MediaRequestTask";

    public MediaRequestTaskDelegate delegate;
    private boolean isRunning;
    private long t0;
    private int statusCode;
    HttpURLConnection connection;

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * This holds the URL the caller asked for, not any redirect target, so callbacks always use
     * the caller's key.
     */
    String url = null;
    public String getUrl(){
        return url;
    }

    Bitmap downloadAvatar(String url) {
        return downloadAvatar(url, url);
    }

    /**
     * url is the key reported back and urlTmp is the address actually fetched; they differ only
     * after a redirect.
     */
    Bitmap downloadAvatar(String url, String urlTmp) {
        this.url = url;
        // Each call, including each redirect, uses its own client, and the finally block below
        // closes it.
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(urlTmp);
        getRequest.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);
        //you can enhance with BasicHeader with your request params if needed

        t0 = System.currentTimeMillis();
        try {
            HttpResponse response = client.execute(getRequest);
            // The status is stored so that onPostExecute can report it on failure. After a
            // redirect, it holds the last response's code.
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                final HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = null;
                    try {
                        inputStream = entity.getContent() ;
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, decoding only fills outWidth and outHeight
                        // and allocates no pixels.
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(inputStream, null, o);

                        // inSampleSize is changed only when a side is at least 1024. Smaller
                        // images keep the default and decode at full size.
                        if(o.outWidth >= 1024 || o.outHeight >= 1024) {
                            o.inSampleSize = MediaUtils.calculateInSampleSize(o, 1024, 1024);
                        }
                        o.inJustDecodeBounds = false;

                        // the first stream was consumed reading the bounds, so the image is requested again
                        HttpResponse responsebit = client.execute(getRequest);

                        // The second response is decoded with the same options, so the sample size
                        // computed above takes effect.
                        final Bitmap mobyComXmlImage = BitmapFactory.decodeStream(responsebit.getEntity().getContent(), null, o);
                        Log.d(TAG, "Finished download url: " + url.substring(Math.max(0, url.length() - 20)));
                        Log.d(TAG, "Finished download url, time: " + (System.currentTimeMillis() - t0) + " ms");
                        return mobyComXmlImage;
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // This releases the first response's connection, even when the second
                        // fetch or decode throws.
                        entity.consumeContent();
                    }
                }
            }else if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY ||  statusCode == HttpStatus.SC_MOVED_TEMPORARILY){
                Header locationHeader = response.getFirstHeader("Location");
                if (locationHeader != null) {
                    String newUrl = locationHeader.getValue();
                    Log.i(TAG, "Use redirect : " + newUrl);
                    return downloadAvatar(url, newUrl);
                }
            }
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException
            getRequest.abort();
        } finally {
            if (client != null) {
                client.close();
            }
        }
        // This null is reached for non-200, non-redirect statuses, for a missing entity and after
        // exceptions.
        return null;
    }


    @Override
    protected void onPreExecute() {
        isRunning = true;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
       // Only the first URL is used; any further arguments are ignored.
       return downloadAvatar(params[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // With no delegate the bitmap is dropped, but isRunning is still cleared.
        if(delegate != null){
            if(bmp != null) {
                delegate.receiveResult(url, bmp);
            }
            else {
                delegate.receiveError(url, statusCode);
            }
        }
        isRunning = false;
    }

}
