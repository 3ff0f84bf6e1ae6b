/*
 * Adapter view for a footer gallery that only passes the activity and the height through to
 * MobyKAdapterView.
 */
package com.zenravel.core.ui.view.module.gallery;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;

public class FooterGalleryView extends MobyKAdapterView {
    private static final String TAG = "FooterGalleryView";
	
	public FooterGalleryView(IMobyActivity context, int height) {
		super(context, height);
	}
}
