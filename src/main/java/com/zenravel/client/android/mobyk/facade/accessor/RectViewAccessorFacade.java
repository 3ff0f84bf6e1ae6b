/*
 * Reads a rectangle from a view's RelativeLayout params, which are captured once at construction.
 * Height falls back to the view's laid-out height when the params hold no positive size, and the
 * bottom edge is derived from that height.
 */
package com.zenravel.client.android.mobyk.facade.accessor;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenravel.plugin.context.accessor.IRectContentAccessor;

class RectViewAccessorFacade implements IRectContentAccessor {

	private final View view;
	private RelativeLayout.LayoutParams layoutParams;
	
	RectViewAccessorFacade(View view) {
		super();
		this.view = view;
		// The cast throws ClassCastException unless the view's params are RelativeLayout params.
		// Because the params object is captured here, a later setLayoutParams on the view is not
		// seen.
		this.layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
	}

	@Override
	public Object getData() {
		return layoutParams;
	}

	@Override
	public Integer getX() {
		Log.d("VIEWTAG", "XX "+layoutParams.leftMargin);
		return layoutParams.leftMargin;
	}

	@Override
	public Integer getY() {
		return layoutParams.topMargin;
	}

	@Override
	public Integer getWidth() {
		return layoutParams.width;
	}

	@Override
	public Integer getHeight() {
		// A height of 0 or less covers MATCH_PARENT (-1) and WRAP_CONTENT (-2). In that case
		// view.getHeight() is used, and it is 0 before the view has been laid out.
		return layoutParams.height <=0 ? this.view.getHeight() : layoutParams.height;
	}

	@Override
	public Integer getBottom() {
		// Bottom is computed as top margin plus resolved height, for example 20 + 100 = 120.
		return getY() + getHeight();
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
