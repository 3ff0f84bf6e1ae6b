/*
 * Loads images by path through the Fresco pipeline for MobyKit views and reports the end of each
 * request through a MediaCallback. addRequest takes one of two routes. A SimpleDraweeView gets a
 * new DraweeController that auto-plays animations and calls finish on load or failure. Any other
 * ImageView is given a copy of the decoded bitmap, delivered on the UI thread. removeWaitingView
 * undoes the drawee route by dropping the controller and background; for other views it only logs
 * an error. clearLoader and clearCache do nothing, so this class keeps no loader or cache state of
 * its own.
 */
package com.zenravel.core.fresco;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.services.requestManager.media.AbstractMediaLoaderManager;
import com.zenravel.client.android.mobyk.services.requestManager.media.IMediaLoaderManager;

/**
 * FrescoMediaLoaderManager for MobyKit activity.
 * {@link IMediaLoaderManager}
 */
public class FrescoMediaLoaderManager extends AbstractMediaLoaderManager {

    /**
     * Log tag for the error that removeWaitingView logs when it gets a view that is not a drawee.
     */
    private static final String TAG = "FrescoMediaLoader";


    public FrescoMediaLoaderManager(Activity context) {
        super(context);
    }


    @Override
    public void clearLoader() {
        // nothing
    }

    @Override
    public void clearCache() {
        // nothing
    }


    @Override
    public void removeWaitingView(ImageView view) {

        // Only drawee views can be detached. Setting the controller to null drops the current
        // request from the view, and the background is cleared too.
        if (view instanceof SimpleDraweeView) {
            ((SimpleDraweeView) view).setController(null);
            view.setBackground(null);
        } else {
            try {
                // The exception is created and caught right here, so a non-drawee view is logged
                // with a stack trace and never thrown to the caller. For example, a plain
                // ImageView logs "View bad format : class android.widget.ImageView not
                // SimpleDraweeView."
                throw new MobyKException("View bad format : " + view.getClass() + " not SimpleDraweeView.");
            } catch (MobyKException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void addRequest(Context context, String path, ImageView view, final IMediaLoaderManager.MediaCallback mediaCallback) {

        // The view type picks the route: drawee views let Fresco manage the image, while any other
        // ImageView has a bitmap set on it directly.
        if (view instanceof SimpleDraweeView) {

            // The final-image and failure callbacks both call finish, so the caller learns that
            // the request ended either way. A null callback is allowed and skipped.
            BaseControllerListener<ImageInfo> controllerListener =
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                @Nullable ImageInfo imageInfo,
                                @Nullable Animatable animatable) {
                            if (mediaCallback != null) {
                                mediaCallback.finish();
                            }

                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            if (mediaCallback != null) {
                                mediaCallback.finish();
                            }
                        }
                    };

            // With auto-play on, animated images start playing as soon as they are set.
            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder().setUri(path).
                    setAutoPlayAnimations(true);

            // Setting the controller starts the load for this view and replaces any controller set
            // on it earlier.
            DraweeController controller = pipelineDraweeControllerBuilder.
                    setControllerListener(controllerListener).
                    build();
            ((SimpleDraweeView) view).setController(controller);
        } else {
            // Other image views (e.g. the gallery's zoomable cells) get a copy of the decoded
            // bitmap from the same pipeline: Fresco releases its own once the subscriber returns.
            Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(path), null).subscribe(new BaseBitmapDataSubscriber() {
                // The UI-thread executor passed to subscribe makes this run on the main thread, so
                // the bitmap can be set on the view directly.
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    // A null bitmap, such as a result that is not a static bitmap, leaves the view
                    // unchanged but still signals finish.
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                    }
                    if (mediaCallback != null) {
                        mediaCallback.finish();
                    }
                }

                // On failure the view keeps whatever image it had and only finish is called, as in
                // the drawee route.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (mediaCallback != null) {
                        mediaCallback.finish();
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
}
