package com.zenravel.client.android.mobyk.fix;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A layer stack for element backgrounds that can draw its own border: with a non-zero
 * drawBorder, a stroke of borderColor and borderWidth px is drawn over the layers, inside the
 * bounds (callers whose layers already hold a border shape pass 0).
 */
public class FixLayerDrawableCustomShape extends LayerDrawable {
    private final Paint borderPaint;
    private final int borderWidth;
    private final boolean drawBorder;

    public FixLayerDrawableCustomShape(Drawable[] layers, int borderColor, int borderWidth, int drawBorder) {
        super(layers);
        this.borderWidth = borderWidth;
        this.drawBorder = drawBorder != 0 && borderWidth > 0;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (drawBorder) {
            Rect bounds = getBounds();
            float half = borderWidth / 2f;
            canvas.drawRect(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half, borderPaint);
        }
    }
}
