/*
 * Cell that stacks a zoomable image under a loading area and shows a spinner while the image
 * loads. The image's load listener starts and stops the spinner. The spinner is created later in
 * the constructor, so the image must not report loading before construction ends. Zoom calls are
 * forwarded to the image, and zoomToScale also turns zoom on.
 */
package com.zenravel.core.ui.view.module.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.AnimatedLoaderView;
import com.zenravel.core.ui.view.element.gallery.TouchImageView;

public class GalleryJBCellView extends RelativeLayout {
    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * context here.
     */
    TouchImageView touchImage = new TouchImageView(getContext());
    public String mediaId;
    private AnimatedLoaderView animatedLoader;


    public GalleryJBCellView(Context context) {
        super(context);
        addView(touchImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchImage.setOnLoadImageListener(new TouchImageView.OnLoadImageListener() {

            @Override
            public void loading() {
                animatedLoader.startLoader();

            }

            @Override
            public void done() {
                animatedLoader.stopLoader();
            }
        });
        // add loading
        RelativeLayout bgLoader = new RelativeLayout(context);
        // The loader area fills the width, with SizeUtils' optimal height for 300. It is added
        // after the image, so it is drawn above it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                SizeUtils.getOptimalHeight(getContext(), 300));
        addView(bgLoader, params);
        animatedLoader = new AnimatedLoaderView(getContext());

        // The spinner is an optimal 60 by 60 box, centred in the loader area and hidden until
        // loading starts.
        int hLoad = SizeUtils.getOptimalHeight(getContext(), 60);
        int wLoad = SizeUtils.getOptimalWidth(getContext(), 60);

        RelativeLayout.LayoutParams linearparams = new RelativeLayout.LayoutParams(wLoad, hLoad);
        linearparams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        linearparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        bgLoader.addView(animatedLoader, linearparams);
        animatedLoader.setVisibility(GONE);
    }

    public void clearCell() {
        // TODO clear view.

    }

    public void loadMedia(String mediaId) {
        // TODO add media on loading

    }


    public void activateZoom(boolean b) {
        touchImage.activateZoom(b);

    }

    public TouchImageView getTouchImageView() {
        return touchImage;
    }

    public boolean zoomIsActive() {
        return touchImage.isActivateState();
    }

    public void setImageBitmap(Bitmap bmp) {
        touchImage.setImageBitmap(bmp);
    }

    /**
     * Zooms to factor f around the given raw screen point, then turns zoom on for the image.
     */
    public void zoomToScale(float f,float rawX,float rawY) {
        touchImage.zoomToScale(f,rawX, rawY);
        activateZoom(true);
    }


}
