/*
 * Lets the user take a photo with the camera or pick one from the gallery, then uploads the image
 * through a media manager and reports the outcome into the shared data map. execute stores the
 * action and holds the MobyKActivity weakly. It then opens a chooser dialog, or goes straight to
 * the camera when onlyCamera is set. The image comes back through onActivityResult, which this
 * command receives as an IActivityDelegate; it is decoded to a Bitmap and passed to submitMedia.
 * The manager's listener then finishes the command: onFinished passes the media to the destination
 * element, if one is set, and succeeds, while onFailed fails with "http_error". Cancels, denied
 * permissions and decode errors fail earlier, with codes 603, 604 and 0.
 */
package com.zenravel.core.controller.instruction.routing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zenravel.client.android.mobyk.activity.IActivityDelegate;
import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.action.ImagePickerActionVo;
import com.zenravel.client.android.mobyk.object.auth.MurConfigVo;
import com.zenravel.client.android.mobyk.object.proxy.ResponseVo;
import com.zenravel.client.android.mobyk.services.abstr.AbstractCollectMediaManager;
import com.zenravel.client.android.mobyk.services.auth.DrupalAuthenticateActionService;
import com.zenravel.client.android.mobyk.services.collect.CollectMediaManager;
import com.zenravel.client.android.mobyk.services.collect.DrupalCollectMediaManager;
import com.zenravel.client.android.mobyk.services.collect.LocalMediaManager;
import com.zenravel.client.android.mobyk.services.requestManager.RequestTask;
import com.zenravel.client.android.mobyk.utils.IntentUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImagePickerCommand extends SimpleCommand implements IActivityDelegate {

    /**
     * Name of the camera output file, joined to the external storage root to form TEMP_PHOTO_FILE.
     */
    private static String CACHE_IMAGE_PICKER_FILE = "imagePicker.jpeg";
    final private static String TAG = "ImagePickerCommand";
    /**
     * The two request codes let onActivityResult tell a camera result from a gallery result.
     */
    private static final int PHOTO_REQUEST_CODE = 33;
    private static final int PHOTO_PICKER_REQUEST_CODE = 34;
    /**
     * The camera app writes the photo here, and onActivityResult reads it back from the same path.
     */
    public static final String TEMP_PHOTO_FILE = Environment.getExternalStorageDirectory() + "/" + CACHE_IMAGE_PICKER_FILE;
    /**
     * Uid of the element that receives the picked media; set in execute and cleared once the media
     * is loaded or when result handling fails.
     */
    protected String imagePickerDestinationElementUid = null;
    protected ImagePickerActionVo mediaPickerAction;
    protected AbstractCollectMediaManager mediaManager;
    protected boolean onlyCamera = false;
    /**
     * Held weakly, so the command does not keep the activity alive; getActivity returns null
     * before execute or once the activity is collected.
     */
    private WeakReference<MobyKActivity> refActivity;

    public MobyKActivity getActivity() {
        return refActivity != null ? refActivity.get() : null;
    }

    /**
     * Source "LOCAL" always gets a LocalMediaManager. Otherwise the auth config type decides,
     * defaulting to ZENRAVEL when there is no authenticate service. An existing manager is reused,
     * and any other config type leaves mediaManager as it was.
     */
    protected void createMediaManager(MobyKActivity activity) {

        MurConfigVo.ConfigType conf = MurConfigVo.ConfigType.ZENRAVEL;

        if (activity.getAuthenticateService() != null) {
            conf = activity.getAuthenticateService().getConfigType();
        }

        if (mediaPickerAction.getSource().equals("LOCAL")) {
            if (mediaManager == null) {
                mediaManager = new LocalMediaManager(activity);
            }
        } else {

            switch (conf) {

                case ZENRAVEL:
                    if (mediaManager == null) {
                        mediaManager = new CollectMediaManager(activity);
                    }
                    break;
                // In the DRUPAL case, the config is refreshed from the current authenticate
                // service on every call, even when the manager is reused, while the other managers
                // are kept as first created.
                case DRUPAL:
                    if (mediaManager == null) {
                        mediaManager = new DrupalCollectMediaManager(activity);
                    }
                    ((DrupalCollectMediaManager) mediaManager).updateConfig((DrupalAuthenticateActionService) activity.getAuthenticateService());
                    break;
                default:
            }

        }

    }

    /**
     * Called again from onActivityResult, so the listener is set anew on each upload; the listener
     * reaches the activity through getActivity rather than through the activity argument.
     */
    protected void initializeMediaManager(MobyKActivity activity) {
        createMediaManager(activity);
        mediaManager.setListener(new AbstractCollectMediaManager.OnLoadListener() {

            @Override
            public void onStarted() {
                IntentUtils.sendShowLoaderIntent(getActivity(), "COLLECT_MEDIA_ACTION");
            }

            @Override
            public void onFinished(MediaDescriptorVo media) {
                IntentUtils.sendStopLoaderIntent(getActivity(), "COLLECT_MEDIA_ACTION");

                // When no destination uid is set, no element is filled, but the command still
                // reports success.
                if (imagePickerDestinationElementUid != null) {
                    if (getActivity().getBodyModule() != null) {
                        getActivity().getBodyModule().loadSelectedMediaPicker(imagePickerDestinationElementUid, media);
                    }
                    imagePickerDestinationElementUid = null;
                }
                actionSucceeded();

            }

            @Override
            public void onFailed(RequestTask.RequestTaskErrorType error, int codeError) {
                IntentUtils.sendStopLoaderIntent(getActivity(), "COLLECT_MEDIA_ACTION");

                // The upload error code from the manager is passed through unchanged as
                // error_code.
                actionFailed("http_error", codeError);
            }
        });
    }

    @Override
    public void execute(IMobyContext context, Object data) {
        super.execute(context, data);
        mediaPickerAction = ((ImagePickerActionVo) ((Map<String, Object>) data).get("PARAM_ACTION"));

        // A wrong context throws instead of calling actionFailed, so no "PARAM_EVENTS" entry is
        // written in that case.
        if (!(context.getContext() instanceof MobyKActivity)) {
            Log.e(TAG, "Error : Context must be instance of MobyKActivity");
            throw new UnsupportedOperationException("Error : Context must be instance of MobyKActivity");
        }
        refActivity = new WeakReference<>((MobyKActivity) context.getContext());

        // The manager and its listener are created only on the first execute; later runs reuse
        // them until onActivityResult initializes them again.
        if (mediaManager == null) {
            initializeMediaManager((MobyKActivity) context.getContext());
        }

        // Set before launching, so the result handlers know which element to update.
        imagePickerDestinationElementUid = mediaPickerAction.getImageElementUid();
        launchImagePicker(getActivity());

    }

    protected void launchImagePicker(final MobyKActivity context) {

        if (!onlyCamera) {
            // Labels are looked up by resource name at run time, so the "take_a_picture" and
            // "choose_a_picture" string resources must exist in the app package; item 0 takes a
            // picture and any other index opens the gallery.
            CharSequence[] items = {
                    context.getString(context.getResources().getIdentifier("take_a_picture", "string", context.getPackageName())),
                    context.getString(context.getResources().getIdentifier("choose_a_picture", "string", context.getPackageName()))
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        executeTakeAPicture(context);

                    } else {
                        executeChooseAPicture(context);
                    }
                }

            });
            // Cancelling the chooser reports code 603, the same code used when the camera or
            // gallery returns without an OK result.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    actionFailed("internal_error", 603);
                }

            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            executeTakeAPicture(context);
        }
    }

    private void executeTakeAPicture(final MobyKActivity activity) {

        // The outcome arrives through the permission listener; a refusal fails with 604 and
        // nothing is launched.
        activity.requestCameraPermission(new MobyKActivity.RequestPermissionListener() {

            @Override
            public void receiveResult(boolean isOk) {
                if (isOk) {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    takePictureIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 500);
                    takePictureIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    // The photo is written to TEMP_PHOTO_FILE instead of coming back in the result
                    // intent, which is why onActivityResult reads the file rather than the
                    // returned data.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_PHOTO_FILE)));
                    activity.startActivityForResult(takePictureIntent, PHOTO_REQUEST_CODE);

                } else {
                    actionFailed("internal_error", 604);
                }
            }
        });
    }

    private void executeChooseAPicture(final MobyKActivity activity) {

        // The gallery path goes through the same camera permission request as the camera path, and
        // it also fails with 604 when that permission is refused.
        activity.requestCameraPermission(new MobyKActivity.RequestPermissionListener() {

            @Override
            public void receiveResult(boolean isOk) {
                if (isOk) {

                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                    photoPickerIntent.setType("image/*");
                    activity.startActivityForResult(photoPickerIntent, PHOTO_PICKER_REQUEST_CODE);

                } else {

                    actionFailed("internal_error", 604);
                }
            }
        });
    }

    /**
     * The lifecycle hooks are left empty; of the delegate methods, only onActivityResult does any
     * work, and onBackPressed returns false.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes other than 33 and 34 are ignored, so this call does not finish the command
        // for them.
        switch (requestCode) {
            case PHOTO_REQUEST_CODE: {

                // -1 is Activity.RESULT_OK
                if (resultCode == -1) {

                    // The body module is first given the element with null media, before the image
                    // is read and uploaded; the real media follows in the listener's onFinished.
                    if (getActivity().getBodyModule() != null) {
                        getActivity().getBodyModule().loadSelectedMediaPicker(imagePickerDestinationElementUid, null);
                    }
                    // Any exception from reading the file, re-initializing or submitting is caught
                    // below and fails with code 0.
                    try {
                        Bitmap imgBitmap = MediaUtils.rotateImageToDefaultOrientation(TEMP_PHOTO_FILE);

                        // Re-initializing reuses the existing manager but refreshes its listener
                        // and, for DRUPAL, its config before submitMedia.
                        initializeMediaManager(getActivity());
                        mediaManager.submitMedia(imgBitmap, mediaPickerAction);

                    } catch (Exception e) {
                        Log.e(TAG, "[onActivityResult] PHOTO_REQUEST_CODE, failed to collect image", e);
                        imagePickerDestinationElementUid = null;
                        actionFailed("internal_error", 0);
                    }
                } else {
                    // Any result other than RESULT_OK clears the destination and fails with 603.
                    imagePickerDestinationElementUid = null;
                    actionFailed("internal_error", 603);
                }


            }
            break;

            case PHOTO_PICKER_REQUEST_CODE:
                if (resultCode == -1) {
                    try {

                        if (getActivity().getBodyModule() != null) {
                            getActivity().getBodyModule().loadSelectedMediaPicker(imagePickerDestinationElementUid, null);
                        }

                        // For a gallery pick, the image is identified by the URI in the result
                        // intent and opened through the content resolver.
                        final Uri selectedImage = data.getData();
                        final InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);
                        Bitmap yourSelectedImage;
                        try {
                            yourSelectedImage = BitmapFactory.decodeStream(imageStream);
                        } finally {
                            // The stream is closed in finally, so it is released even when
                            // decoding throws.
                            imageStream.close();
                        }
                        yourSelectedImage = MediaUtils.rotateImageIfRequired(yourSelectedImage, getActivity(), selectedImage);

                        initializeMediaManager(getActivity());
                        mediaManager.submitMedia(yourSelectedImage, mediaPickerAction);

                    } catch (FileNotFoundException e) {
                        Log.e(TAG, "[onActivityResult] Failed to get photo picker", e);
                        imagePickerDestinationElementUid = null;
                        actionFailed("internal_error", 0);
                    } catch (IOException e) {
                        Log.e(TAG, "[onActivityResult] Failed to get photo picker", e);
                        imagePickerDestinationElementUid = null;
                        actionFailed("internal_error", 0);
                    }
                } else {
                    imagePickerDestinationElementUid = null;
                    actionFailed("internal_error", 603);
                }


                break;
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    protected void actionSucceeded() {

        // The result map stays empty; the OK state is only in "PARAM_EVENTS".
        HashMap<String, String> maps = new HashMap<String, String>();
        ((Map<String, Object>) getData()).put("PARAM_RESULT", maps);

        Map<String, Object> result = new HashMap<>();
        result.put("error_state", ResponseVo.STATE_OK);
        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();

    }

    protected void actionFailed(String error_type, int error_code) {

        Map<String, Object> result = new HashMap<>();
        result.put("error_state", ResponseVo.STATE_KO);
        result.put("error_type", error_type);
        result.put("error_code", error_code);

        ((Map<String, Object>) getData()).put("PARAM_EVENTS", result);
        finished();

    }

}
