/*
 * Exposes a RelativeLayout.LayoutParams as a rectangle accessor. Position comes from the left and
 * top margins, and size comes from the params' width and height. Each edge getter returns the
 * matching margin as stored. The Context is held only weakly, and no method here reads it.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zenravel.plugin.context.accessor.IRectContentAccessor;

import java.lang.ref.WeakReference;

public class RectAccessorFacade implements IRectContentAccessor {

	RelativeLayout.LayoutParams layoutParams;
	WeakReference<Context> contextRef;
	
	public RectAccessorFacade(Context context, RelativeLayout.LayoutParams layoutParams) {
		super();
		this.layoutParams = layoutParams;
		this.contextRef = new WeakReference<Context>(context);
	}

	@Override
	public Object getData() {
		return layoutParams;
	}

	@Override
	public Integer getX() {
		return layoutParams.leftMargin;
	}

	@Override
	public Integer getY() {
		return layoutParams.topMargin;
	}

	@Override
	public Integer getWidth() {
		// Width and height are returned unchanged, so they can be the layout constants
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixel sizes.
		return layoutParams.width;
	}

	@Override
	public Integer getHeight() {
		return layoutParams.height;
	}

	@Override
	public Integer getBottom() {
		// Returns the stored bottom margin, not a computed bottom coordinate such as y plus
		// height.
		return layoutParams.bottomMargin;
	}

	@Override
	public Integer getTop() {
		return layoutParams.topMargin;
	}

	@Override
	public Integer getLeft() {
		return layoutParams.leftMargin;
	}

	@Override
	public Integer getRight() {
		return layoutParams.rightMargin;
	}

}
