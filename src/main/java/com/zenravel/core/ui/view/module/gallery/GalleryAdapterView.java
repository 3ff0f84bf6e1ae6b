/*
 * Zoomable image cell that remembers which item's bitmap it shows, so repeated updates for the
 * same item leave the image as it is. A thumb flag lets a full image replace a thumbnail of the
 * same item, but never the reverse. A null bitmap clears the remembered id so the next update
 * reloads. Zoom starts off, is capped at 4, and turns off again once the scale returns to 1 or
 * less.
 */
package com.zenravel.core.ui.view.module.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenravel.core.ui.view.element.gallery.TouchImageView;

public class GalleryAdapterView extends TouchImageView {
    private String mobytUid;
    private static float MAX_ZOOM = 4f;
    private boolean thumb;

    public GalleryAdapterView(Context context) {
        super(context);
        setMaxZoom(MAX_ZOOM);
        activateZoom(false);
        thumb = true;
    }

    public void updateContent(String mobytUid, Bitmap bmp, boolean thumb) {
        // For example, while a thumbnail of "A" is shown, a call with ("A", full, false) replaces
        // it. A later ("A", thumb, true) is skipped, because the cell no longer holds a thumbnail.
        // mobytUid must not be null.
        if (!mobytUid.equals(this.mobytUid) || (this.thumb && this.thumb != thumb)) {
            this.mobytUid = mobytUid;
            this.thumb = thumb;
            this.setImageBitmap(bmp);
            if (bmp == null) {
                this.mobytUid = null;
            }
        }
    }

    @Override
    protected void stopZoom() {

        if (saveScale <= 1.0) {
            activateZoom(false);
        }
    }

    public void clearContent() {
        thumb = true;
        mobytUid = null;
        setImageBitmap(null);
    }

    public boolean zoomIsActivate() {
        return state;
    }

    public String getMobytUid() {
        return mobytUid;
    }

    public void updateContent(String mobytUid, Bitmap bmp) {
        if (!mobytUid.equals(this.mobytUid)) {
            this.mobytUid = mobytUid;
            this.setImageBitmap(bmp);
            if (bmp == null) {
                this.mobytUid = null;
            }
        }
    }

    @Override
    public void drawElement() {

    }

    @Override
    public void setImage(Bitmap bmp) {
        setVisibility(VISIBLE);
        setImageBitmap(bmp);
        if (bmp == null) {
            this.mobytUid = null;
        }

    }

    public void setMobytUid(String uid) {
        this.mobytUid = uid;
    }


}
