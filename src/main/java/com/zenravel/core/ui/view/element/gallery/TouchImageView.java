package com.zenravel.core.ui.view.element.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers and pan with one while zoom is active. The
 * image is fitted in the view at scale 1 (saveScale) and zooms up to the max zoom; the pan keeps
 * the image over the view. stopZoom runs when a touch gesture ends.
 */
public class TouchImageView extends ImageView {

    /** Told when the view waits for an image (null set) and when one is shown. */
    public interface OnLoadImageListener {
        void loading();

        void done();
    }

    /** The zoom over the fitted image: 1 is the fitted size. */
    protected float saveScale = 1f;
    /** Whether touch zoom is active. */
    protected boolean state;

    private float maxScale = 3f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private OnLoadImageListener onLoadImageListener;

    public TouchImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxScale = maxZoom;
    }

    public void activateZoom(boolean activate) {
        this.state = activate;
    }

    public boolean isActivateState() {
        return state;
    }

    public void setOnLoadImageListener(OnLoadImageListener listener) {
        this.onLoadImageListener = listener;
    }

    /** Zooms to scale (clamped to 1..max zoom) around a point given in screen coordinates. */
    public void zoomToScale(float scale, float rawX, float rawY) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        scaleBy(scale / saveScale, rawX - loc[0], rawY - loc[1]);
    }

    /** Called when a touch gesture ends (last finger up). */
    protected void stopZoom() {
    }

    /** Draws the image afresh: back to the fitted size. */
    public void drawElement() {
        resetZoom();
    }

    /** Shows a bitmap; null means the image is loading. */
    public void setImage(Bitmap bmp) {
        setImageBitmap(bmp);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
        if (onLoadImageListener != null) {
            if (drawable == null) {
                onLoadImageListener.loading();
            } else {
                onLoadImageListener.done();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!state) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInView();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger goes on panning from where it is.
                int up = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(up), event.getY(up));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopZoom();
                break;
            default:
                break;
        }
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float target = Math.max(1f, Math.min(maxScale, saveScale * factor));
        factor = target / saveScale;
        saveScale = target;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    private void resetZoom() {
        saveScale = 1f;
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image over the view: centred when smaller, no gap at the edges when larger. */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(r);
            zoomMatrix.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        }
        applyMatrix();
    }

    private static float correction(float start, float end, float size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
