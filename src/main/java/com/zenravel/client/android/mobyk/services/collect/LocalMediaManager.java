/*
 * Stores a picked image on the device instead of uploading it. Each request starts a background
 * task that writes the bitmap as a JPEG into the app's private files under a random UUID name and
 * stores the resulting path in the context variable named by the action. The task then hands the
 * listener a descriptor whose id and url are both that path, on the main thread. Tasks are
 * independent, and starting a new one does not cancel earlier ones.
 */
package com.zenravel.client.android.mobyk.services.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractCollectMediaManager;
import com.zenravel.plugin.context.model.VariableDefinitionVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class LocalMediaManager extends AbstractCollectMediaManager {


    public LocalMediaManager(MobyKActivity context)
    {
        super(context);
    }

    /**
     * Returns null when there is no context. Otherwise it casts the context to MobyKActivity,
     * matching the activity passed to the constructor.
     */
    public MobyKActivity getActivity()
    {
        MobyKActivity result = null;

            if (getContext() != null)
            {
                result = (MobyKActivity) getContext();
            }


        return result;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns a file URI built from the absolute
     * path of that file. If any step throws, it logs the error and returns the name plus ".png"
     * instead; for example, name "abc" gives "abc.png".
     */
    private String saveToInternalSorage(Bitmap bitmapImage, String fileName){

        String result;
        FileOutputStream fos = null;
        try {
            fos = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            File filePath = getContext().getFileStreamPath(fileName);
            result = "file://" + filePath.getAbsolutePath();

        }catch (Exception e){
            Log.e("saveToInternalStorage()", e.getMessage());
            result = fileName+".png";
        } finally {
            // Closes the stream again if a failure left it open; errors from that close are
            // ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }


    @Override
    public void executeRequest(Bitmap media, ImagePickerActionVo mediaPickerAction )
    {

        // A new task is created for every request, because an AsyncTask can run only once.
        AsyncTask<Void, Void, MediaDescriptorVo> task = new SaveFileTask(media, mediaPickerAction);
        task.execute();
    }


    private class SaveFileTask extends AsyncTask<Void, Void, MediaDescriptorVo>{

        Bitmap mBitmap;
        ImagePickerActionVo mImagePickerAction;

        SaveFileTask(Bitmap bitmap, ImagePickerActionVo mediaPickerAction){
            mBitmap = bitmap;
            mImagePickerAction = mediaPickerAction;
        }

        @Override
        protected MediaDescriptorVo doInBackground(Void... params) {
            //On persiste la variable
            VariableDefinitionVo var = getActivity().getFacadeAccessor().getContextContentAccessor().getVariableDefinitionByPath(mImagePickerAction.getStorageVariable());
            // A random UUID as the file name keeps each save from overwriting an earlier image.
            String filePath = saveToInternalSorage(mBitmap, UUID.randomUUID().toString());
            MediaDescriptorVo media = new MediaDescriptorVo();
            media.setId(filePath);
            media.setUrl(filePath);
            // The path is stored even when it is the fallback name from a failed write.
            getActivity().getFacadeAccessor().getContextContentAccessor().putValueInVariable(filePath, var);
            return media ;
        }


        @Override
        protected void onPostExecute(MediaDescriptorVo mediaDescriptorVo) {
            super.onPostExecute(mediaDescriptorVo);
            if(listener != null){
                listener.onFinished(mediaDescriptorVo);
            }
        }
    }
}
