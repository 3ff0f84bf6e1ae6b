/*
 * Builds drawables and widgets in code: linear gradient backgrounds from a BGShadeVo, and a flat
 * button whose look changes while pressed. The gradient shader is made through a ShaderFactory, so
 * it is rebuilt from the view's actual size whenever the bounds change. moveToBack reorders a view
 * among its siblings.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zenravel.client.android.mobyk.fix.FixLayerDrawableCustomShape;
import com.zenravel.client.android.mobyk.object.BGShadeVo;

public class ViewUtils {
	/**
	 * Behaves as a plain StateListDrawable; the override passes each state change straight through
	 * to it.
	 */
	public static class State extends StateListDrawable {
		@Override
		protected boolean onStateChange(int[] stateSet) {
			return super.onStateChange(stateSet);
		}
	}

	public static ShapeDrawable.ShaderFactory getShaderGradient(final BGShadeVo shade) {
		return new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				double toRadians = Math.PI / 180.0;
				// The orientation is an angle in degrees that places the gradient's end point from
				// the top-left corner: 0 runs across the full width, 90 runs down the full height,
				// and 45 ends at (0.71w, 0.71h).
				double y2 = Math.sin(shade.getOrientation() * toRadians) * height;
				double x2 = Math.cos(shade.getOrientation() * toRadians) * width;
				// CLAMP repeats the edge colors beyond the end point; the colors and their
				// locations come from the shade.
				LinearGradient lg = new LinearGradient(0, 0, (float) x2, (float) y2, shade.getColors(), shade.getLocations(), Shader.TileMode.CLAMP);
				Matrix m = new Matrix();
				m.setRotate(shade.getOrientation());
				return lg;
			}
		};
	}

	public static PaintDrawable getGradient(BGShadeVo shade) {
		PaintDrawable p = new PaintDrawable();
		p.setShape(new RectShape());
		p.setShaderFactory(getShaderGradient(shade));
		return p;
	}

	public static void addGradientToView(View v, BGShadeVo shade) {
		CompatibilityUtils.setDrawable(v, getGradient(shade));
	}

	public static Button getGrayButton(Context ctx, int borderColor) {
		State states = new State();

		float outerRadiusRect = 0, innerRadiusRect = 0;
		// All radii are zero, so the shape has square corners.
		float[] outerR = new float[] { outerRadiusRect, outerRadiusRect, outerRadiusRect, outerRadiusRect, outerRadiusRect, outerRadiusRect, outerRadiusRect,
				outerRadiusRect };
		RectF outerRectF = new RectF(0, 0, 0, 0);
		float[] innerR = new float[] { innerRadiusRect, innerRadiusRect, innerRadiusRect, innerRadiusRect, innerRadiusRect, innerRadiusRect,
				innerRadiusRect, innerRadiusRect };

		RoundRectShape rectS = new RoundRectShape(outerR, outerRectF, innerR);

		ShapeDrawable roundOff = new ShapeDrawable(rectS);

		roundOff.getPaint().setColor(Color.parseColor("#33b5e5"));
		// Alpha 200 of 255 keeps the pressed fill slightly translucent over the border.
		roundOff.getPaint().setAlpha(200);

		Button myButton = new Button(ctx);
		myButton.setEnabled(true);
		// The button takes no focus, so its look depends only on press and selection.
		myButton.setFocusableInTouchMode(false);
		myButton.setFocusable(false);

		ShapeDrawable roundBorder = new CustomShapeDrawable(rectS, Color.GRAY, SizeUtils.getOptimalWidth(ctx, 1));

		Drawable[] layersOn = new Drawable[] { roundBorder };
		Drawable[] layersOff = new Drawable[] { roundBorder, roundOff };

		// StateListDrawable uses the first matching state, so pressed is added before
		// not-selected, which a pressed button also matches; the pressed look stacks the fill over
		// the border.
		states.addState(new int[] { android.R.attr.state_pressed }, new FixLayerDrawableCustomShape(layersOff, borderColor,
				SizeUtils.getOptimalWidth(ctx, 1), 0));
		states.addState(new int[] { -android.R.attr.state_selected }, new FixLayerDrawableCustomShape(layersOn, borderColor,
				SizeUtils.getOptimalWidth(ctx, 1), 0));

		CompatibilityUtils.setDrawable(myButton, states);
		return myButton;
	}

	public static Button getGrayButton(Context ctx) {
		return getGrayButton(ctx, Color.GRAY);
	}

	public static void moveToBack(View currentView) {
		// Removing the view and re-adding it at index 0 makes it draw first, behind its siblings;
		// a view without a parent is left alone.
		ViewGroup parent = ((ViewGroup) currentView.getParent());
		if (parent != null) {
			parent.removeView(currentView);
			parent.addView(currentView, 0);
		}
	}
}
