/*
 * Uploads a bitmap as a base64, form-encoded JPEG in two stages. collectMedia starts a
 * CompressTask, which scales the image down on a background thread to fit 720 pixels and
 * compresses it to JPEG. Its onPostExecute then calls sendCompressStream with the final width and
 * height. sendCompressStream builds the form body and posts it. On success the response's "uid"
 * becomes a MediaDescriptorVo, and that object goes to the delegate under COLLECT_MEDIA_METHOD.
 */
package com.zenravel.client.android.mobyk.services.requestManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.utils.MediaUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectMediaRequestTask extends MobyApiRequestTask {
    private static final String TAG = "CollectMediaRequestTask";

	public CollectMediaRequestTask(Context context) {
		super(context);
	}
	
	/**
	 * Send media in base64 format
	 * 
	 * @param idApp the application id
	 * @param media the bitmap to send
	 */
	public void collectMedia(final int idApp, Bitmap media)
	{
		// The anonymous subclass captures idApp. It reads mediaWidth and mediaHeight in
		// onPostExecute, which AsyncTask runs only after doInBackground has set them.
		final CompressTask compressTask = new CompressTask() {
			@Override
			protected void onPostExecute(ByteArrayOutputStream stream) {
				sendCompressStream(idApp, mediaWidth, mediaHeight, stream);
			}
		};
		compressTask.execute(media);
	}

	/**
	 *
	 * @param idApp the application id
	 */
	private void sendCompressStream(int idApp, int mediaWidth, int mediaHeight, ByteArrayOutputStream stream) {

        String urlRequest;
        try {
        	urlRequest = new StringBuilder(RequestTask.getApiUrl(getContext())).append(COLLECT_MEDIA_METHOD).append("?appId=").append(idApp).toString();
        	
        	// Base64.DEFAULT inserts line breaks into long output, and those characters are part
        	// of what gets URL-encoded and counted below.
        	String imgB64 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        	
        	// Base64 output contains '+', '/' and '=', which would be misread in a form body, so
        	// the string is URL-encoded first.
        	String p =  "data=" + URLEncoder.encode(imgB64, "utf-8");
        	// size is the length of the base64 string before URL-encoding, not the JPEG byte
        	// count.
        	p += "&size=" + imgB64.length();
        	p += "&mediaType=1";
        	p += "&mimeType=image/jpeg";
        	// Each upload gets a fresh random name, so two uploads of the same bitmap are sent
        	// under different names.
        	p += "&name=" + UUID.randomUUID().toString() + ".jpg";
        	p += "&width=" + mediaWidth;
        	p += "&height=" + mediaHeight;
            
        	HttpPost httpPost = new HttpPost(urlRequest);
            httpPost.setHeader("Accept","application/json");
            httpPost.setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8");
            httpPost.setHeader(MobyKActivity.headerTokenKey, MobyKActivity.currentTokenAuth);

            httpPost.setEntity(new StringEntity(p, "UTF-8"));

            execute(httpPost);
        } catch (UnsupportedEncodingException e) {
			Log.e(TAG, "[sendCompressStream] Failed to send stream, appId: " + idApp + ", bmpWidth: " + mediaWidth + ", bmpHeight: " + mediaHeight, e);
        }
		
	}
	
	
    @Override
    protected void makeSuccess(Object obj) {
        super.makeSuccess(obj);
        if (delegate != null){
        	try {
				MediaDescriptorVo video = new MediaDescriptorVo();
				// The same "uid" string fills both the id and the url. A missing "uid" throws and
				// is reported as a PARSE_ERROR.
				video.setId(((JSONObject)obj).getString("uid"));
				video.setUrl(((JSONObject)obj).getString("uid"));
				delegate.receiveResult(COLLECT_MEDIA_METHOD, video);
        	} catch (JSONException e) {
        		Log.e(TAG, "[makeSuccess] Failed to build MediaDescription, obj : " + obj, e);
        		makeError(RequestTaskErrorType.PARSE_ERROR, getStatusCode());
        	}
        }
    }
    
    @Override
    protected void makeError(RequestTaskErrorType error, int statusCode) {
        super.makeError(error, statusCode);
        if (delegate != null){
        	delegate.receiveError(COLLECT_MEDIA_METHOD, error, statusCode);
        }
    }
    
    /**
     * Subclasses implement onPostExecute to use the stream together with mediaWidth and
     * mediaHeight.
     */
    abstract public class CompressTask extends AsyncTask<Bitmap, Void, ByteArrayOutputStream> {

        protected int mediaWidth;
        protected int mediaHeight;

        @Override
        protected ByteArrayOutputStream doInBackground(Bitmap... params) {
            Bitmap tmp = params[0];
            int maxSize = 720;
            // Resizing happens only when either side is over 720. A 600x400 bitmap is compressed
            // at its own size.
            if(tmp.getWidth() > maxSize ||  tmp.getHeight() > maxSize) {
                tmp = MediaUtils.getResizedBitmap(tmp, maxSize, maxSize);
            }

            // The dimensions are read after any resize, so the width and height sent match the
            // compressed JPEG.
            mediaWidth = tmp.getWidth();
            mediaHeight = tmp.getHeight();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 40 out of 100 trades image detail for a smaller upload.
            tmp.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            return stream;
        }
    }
	
}
