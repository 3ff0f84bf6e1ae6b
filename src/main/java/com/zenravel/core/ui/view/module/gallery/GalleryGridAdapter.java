/*
 * Supplies the grid's cells from a list of items, recycling cells and asking the body module's
 * media loader for each cell's image. getView creates or reuses a GalleryGridAdapterView sized by
 * setViewSize and passes it to updateMedia. updateMedia skips cells already bound to the same item
 * id. notifyDataSetChanged also asks the owning grid, set through setDelegate, to fetch more
 * items, so that grid must be set before any data change is announced. The context must be a
 * MobyKActivity.
 */
package com.zenravel.core.ui.view.module.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * used by GalleryGridView to provide item
 *
 */
public class GalleryGridAdapter extends BaseAdapter {
    private Context context;
    private List<MobytVo> mobyts;
    private int mediaFieldId;
    /**
     * Thumbnail size in pixels; updateMedia asks the loader for twice these values.
     */
    private int desizeredWidth = 85;
    private int desizeredHeight = 85;
    /**
     * Soft references let the garbage collector reclaim cached bitmaps when memory runs low.
     */
    private Map<String, SoftReference<Bitmap>> dynamicCacheBitmap = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Cell size, applied only when a new cell is created; recycled cells keep the size they were
     * created with.
     */
    private int viewWidth = 25;
    private int viewHeight = 25;
    private GalleryGridView grid;

    protected boolean scrollState;

    public GalleryGridAdapter(Context context, List<MobytVo> mobyts, int mediaFieldId) {
        this.context = context;
        this.mobyts = mobyts;
        this.mediaFieldId = mediaFieldId;
    }

    public void putCacheImage(String key, Bitmap bmp) {
        SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bmp);
        dynamicCacheBitmap.put(key, soft);
    }

    @Override
    public int getCount() {
        return mobyts.size();
    }

    public List<MobytVo> getMobyts() {
        return mobyts;
    }

    @Override
    public MobytVo getItem(int position) {


        return mobyts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        GalleryGridAdapterView imageView;
        if (convertView == null) {

            imageView = new GalleryGridAdapterView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(viewWidth,
                    viewHeight));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(Color.GRAY);
        } else {
            // Recycled cells still carry their previous item id, which updateMedia compares to
            // decide whether to reload.
            imageView = (GalleryGridAdapterView) convertView;
        }
        updateMedia(imageView, position);

        return imageView;
    }

    public void updateMedia(GalleryGridAdapterView imageView, int position) {
        MobytVo mobyt = mobyts.get(position);
        // The id is stored before the load request. A second bind of the same item, even while its
        // image is still loading, therefore queues nothing new.
        if (!mobyt.getUid().equals(imageView.getMobytUid())) {
            imageView.setMobytUid(mobyt.getUid());
            String mediaId = mobyt.getStringContentByFieldId(mediaFieldId);
            // For example, setThumbSize(85, 85) makes the loader fetch a 170 by 170 image. For an
            // item with no media id, any waiting request for this cell is dropped and its image is
            // cleared, so a recycled cell does not keep the previous item's picture.
            if (mediaId != null && !mediaId.equals("")) {
                // add request on queue in the media loader object
                getBodyModule().getMediaLoader().addRequest(imageView.getContext(), mediaId, desizeredWidth * 2,
                        desizeredHeight * 2, imageView);
            } else {
                // remove request from waiting request.
                getBodyModule().getMediaLoader().removeWaitingView(imageView);
                imageView.setImageDrawable(null);
            }
        }
    }

    public MobyKActivity getRootActivity() {
        return (MobyKActivity) this.context;
    }

    /**
     * Returns null only when the adapter has no context; updateMedia uses the result without
     * checking it.
     */
    public BodyModuleView getBodyModule() {
        MobyKActivity root = getRootActivity();
        if (root != null) {
            return root.getBodyModule();
        }
        return null;
    }

    public void setThumbSize(int widthImg, int heightImg) {
        this.desizeredWidth = widthImg;
        this.desizeredHeight = heightImg;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Each data change also lets the grid request the next page of items, so grid must not be
        // null here.
        grid.callNextMobyts();
    }

    /**
     * Replaces the list behind the adapter; callers announce the change with notifyDataSetChanged.
     */
    public void setMobyts(MobytListVo mobyts) {
        this.mobyts = mobyts.getMobytList();
    }

    public void setDelegate(GalleryGridView grid) {
        this.grid = grid;
    }

    public void setScrollState(boolean b) {
        this.scrollState = b;
    }

    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

}
