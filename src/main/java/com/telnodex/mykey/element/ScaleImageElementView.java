/*
 * An image view backed by Fresco that always shows its image scaled with FIT_CENTER.
 */
package com.telnodex.mykey.element;

import com.facebook.drawee.drawable.ScalingUtils;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.elements.ImageElementVo;
import com.zenravel.core.fresco.element.FrescoImageElementView;

public class ScaleImageElementView extends FrescoImageElementView {
    public ScaleImageElementView(IMobyActivity activity, ImageElementVo elementVo) {
        super(activity, elementVo);
    }


    @Override
    public void drawElement() {
        super.drawElement();
        // This is set after the parent draws, so it overrides any scale type the parent applied.
        // FIT_CENTER scales the image uniformly to fit the bounds and centers it.
        this.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }
}
