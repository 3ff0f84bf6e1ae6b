/*
 * Grid cell image that records which item it shows, so the adapter can skip reloading a recycled
 * cell already bound to the same item. A null bitmap, from either updateContent or setImage,
 * clears the recorded id so the next bind loads the image again. clearContent resets both the id
 * and the image.
 */
package com.zenravel.core.ui.view.module.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenravel.core.ui.view.element.ImageElementView;

/**
 * used by GalleryGridAdapter to provide item.
 *
 */
public class GalleryGridAdapterView extends ImageElementView {

    private String mobytUid;

    public GalleryGridAdapterView(Context context) {
        super(context);
        this.setVisibility(VISIBLE);
    }

    public String getMobytUid() {
        return mobytUid;
    }


    public void updateContent(String mobytUid, Bitmap bmp) {
        // mobytUid must not be null; an equal id leaves the current bitmap in place.
        if (!mobytUid.equals(this.mobytUid)) {
            this.mobytUid = mobytUid;
            this.setImageBitmap(bmp);
            if (bmp == null) {
                this.mobytUid = null;
            }
        }
    }

    public void clearContent() {
        mobytUid = null;
        setImageBitmap(null);
    }

    @Override
    public void drawElement() {

    }

    @Override
    public void setImage(Bitmap bmp) {
        this.setVisibility(VISIBLE);
        this.setImageBitmap(bmp);
        if (bmp == null) {
            mobytUid = null;
        }
    }

    public void setMobytUid(String uid) {
        mobytUid = uid;
    }

}
