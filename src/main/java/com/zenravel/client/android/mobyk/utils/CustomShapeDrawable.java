package com.zenravel.client.android.mobyk.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * The border layer of an element: the shape stroked (not filled) in borderColor with a
 * borderWidth px line, kept inside the bounds.
 */
public class CustomShapeDrawable extends ShapeDrawable {
    private final float borderWidth;

    public CustomShapeDrawable(Shape shape, int borderColor, float borderWidth) {
        super(shape);
        this.borderWidth = borderWidth;
        Paint paint = getPaint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // The stroke is centred on the shape's outline: inset by half of it so all of it shows.
        float half = borderWidth / 2f;
        canvas.save();
        canvas.translate(half, half);
        shape.resize(getBounds().width() - borderWidth, getBounds().height() - borderWidth);
        shape.draw(canvas, paint);
        canvas.restore();
    }
}
