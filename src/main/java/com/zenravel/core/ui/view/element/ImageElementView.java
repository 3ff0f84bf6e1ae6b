/*
 * Shows one image element of a screen built from an ElementVo, and reports the selected media uid
 * as its value. Bitmaps passed to setContent, or wrapped in a BitmapDrawable, get rounded corners
 * when the element has a corner radius above zero. A null image sets the view to GONE and a
 * non-null one makes it VISIBLE. While elementIsHidden is set, the setVisibility override drops
 * every change, and while userEdited is set, incoming images are ignored. drawElement wires taps
 * that notify the listener and publish ON_CLICK, and setSelectedMediaUid publishes
 * ON_USER_CHANGED_VALUE, both through a weakly held IEventHandler.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.ImageElementVo;
import com.zenravel.client.android.mobyk.services.requestManager.MediaRequestTask;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ValidatorUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.client.android.mobyk.view.element.IImageElementView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ImageElementView extends AppCompatImageView implements IImageElementView {


    private static final String TAG = "ImageElementView";
    private ElementVo elementVo;
    private ElementViewListener listener;
    /**
     * When true, setImageDrawable, setImageBitmap and the display branch of setContent all return
     * without changing the image, so a user-chosen image is not replaced.
     */
    private boolean userEdited = false;
    /**
     * Held weakly so this view does not keep the handler alive; getEventHandler yields null if it
     * was never set or has been collected.
     */
    private WeakReference<IEventHandler> eventHandlerWeakReference;
    /**
     * The element's value: returned by getContent(VALUE) and checked by validElement; only
     * setSelectedMediaUid assigns it.
     */
    private String selectedMediaUid;
    /**
     * Filled only by the element constructor from elementVo's tags; the other constructors leave
     * it empty.
     */
    private List<String> tags = new ArrayList<String>();
    private WeakReference<IMobyActivity> mobyContextWeakReference;
    private boolean elementIsHidden = false;

    /**
     * Package-private so other code can attach a media request; setContent detaches and drops it.
     */
    MediaRequestTask requester;

    /**
     * Starts GONE with center-crop scaling like the element constructor, but with no ElementVo or
     * activity reference.
     */
    public ImageElementView(Context context) {
        super(context);
        elementVo = null;
        setVisibility(View.GONE);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * The two attribute constructors keep the framework's defaults for visibility and scale type.
     */
    public ImageElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The activity is held weakly; the view stays GONE until a non-null image is set.
     */
    public ImageElementView(IMobyActivity mobyContext, ImageElementVo elementVo) {
        super(mobyContext.getActivity());
        mobyContextWeakReference = new WeakReference<IMobyActivity>(mobyContext);
        this.elementVo = elementVo;
        setVisibility(View.GONE);
        setScaleType(ScaleType.CENTER_CROP);

        tags.addAll(elementVo.getTags());
    }

    @Override
    public IMobyActivity getMobyContext() {
        return mobyContextWeakReference.get();
    }

    @Override
    public List<String> getTags() {
        return (this.tags);
    }

    @Override
    public boolean containTag(String tag) {
        // The reserved tags "$ALL" and "$IMAGE" match every image element, so containTag("$IMAGE")
        // is true even with an empty tag list.
        return ("$ALL".equals(tag) || "$IMAGE".equals(tag) || tags.contains(tag));
    }

    @Override
    public ElementViewListener getListener() {
        return (this.listener);
    }

    @Override
    public void setListener(ElementViewListener listener) {
        this.listener = listener;
    }

    @Override
    public IEventHandler getEventHandler() {
        return (this.eventHandlerWeakReference != null ? this.eventHandlerWeakReference.get() : null);
    }

    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandlerWeakReference = new WeakReference<IEventHandler>(eventHandler);
    }

    @Override
    public ElementVo getElementVo() {
        return (this.elementVo);
    }

    /**
     * Tap handling is wired only when the element's triggers hold an ON_CLICK entry; otherwise the
     * view is made non-clickable.
     */
    @Override
    public void drawElement() {
        //click action
        if ((elementVo.getTriggers() != null) && (elementVo.getTriggers().get(EventTypeEnum.ON_CLICK.getValue()) != null)) {
            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Dims the image to alpha 124 while pressed and restores 255 on release or
                    // cancel. Returning true consumes the event, so the click is performed once.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            CompatibilityUtils.setImageAlpha(ImageElementView.this, 124);
                            break;
                        case MotionEvent.ACTION_UP:
                            CompatibilityUtils.setImageAlpha(ImageElementView.this, 255);
                            view.performClick();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            CompatibilityUtils.setImageAlpha(ImageElementView.this, 255);
                            break;
                    }
                    return true;
                }
            });
            // Reached through view.performClick() on ACTION_UP in the touch listener above.
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    selectButton();
                }
            });
        } else {
            this.setClickable(false);
        }
    }

    /**
     * The listener is told first, then ON_CLICK is published with this view under
     * "current_element".
     */
    protected void selectButton() {

        if (this.getListener() != null) {
            this.getListener().elementIsSelected(this);
        }

        ElementEvent event = new ElementEvent(EventTypeEnum.ON_CLICK.getValue(), this);

        Map<String, Object> paramEvent = new HashMap<String, Object>();
        paramEvent.put("current_element", this);

        this.getEventHandler().publish(event, paramEvent);
    }

    @Override
    public void setImage(Bitmap bmp) {
        this.setContent(bmp, ElementContentTypeEnum.VALUE);
    }

    /**
     * Only records the uid and publishes it under "value"; the displayed bitmap is not touched.
     */
    @Override
    public void setSelectedMediaUid(String mediaUid) {
        this.selectedMediaUid = mediaUid;
        ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);

        Map<String, Object> paramEvent = new HashMap<String, Object>();
        paramEvent.put("value", mediaUid);

        getEventHandler().publish(eventElement, paramEvent);
    }

    /*
    *valid the element, for now, just the required is verified
    * */
    @Override
    public boolean validElement(StringBuilder error) {
        boolean ok = true;

        //required
        if (elementVo.isRequired() && this.selectedMediaUid == null) {
            ok = false;
            error.append(ValidatorUtils.getRequiredMessage(getMobyContext().getContentAccessor(), ((ImageElementVo) elementVo).getRequiredMessagePath(), this.elementVo.getLocales()));
        }

        return (ok);
    }

    /**
     * Width, height and radius are converted from element units by SizeUtils, and width and height
     * are truncated to int, so 120.7 becomes 120, before the bitmap is rounded.
     */
    private Bitmap addCornerToBitmap(Bitmap content) {
        //Bitmap
        if (content != null) {
            if (getElementVo().getCornerRadius() > 0) {
                float width = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getWidth());
                float height = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getHeight());
                float cornerRadius = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getCornerRadius());
                content = MediaUtils.getRoundedCornerBitmap(content, (int) width, (int) height, cornerRadius, cornerRadius, true);
            }
        }
        return (content);
    }

    /**
     * Only BitmapDrawable content is rounded; it is rewrapped with the view's resources. Any other
     * drawable type passes through unchanged.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (!isUserEdited()) {
            if (drawable != null) {
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

                    // elementVo is null for the context-only and attribute constructors, so
                    // rounding is skipped there.
                    if (bmp != null && getElementVo() != null) {
                        if (getElementVo().getCornerRadius() > 0) {
                            bmp = addCornerToBitmap(bmp);
                            drawable = new BitmapDrawable(getContext().getResources(), bmp);
                        }
                    }
                }
            }

            super.setImageDrawable(drawable);

            // A cleared image collapses the view; a real one shows it unless the element is
            // hidden.
            if (drawable == null) {
                setVisibility(View.GONE);
            } else {
                if (!elementIsHidden)
                    setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (!isUserEdited()) {

            // Visibility follows the bitmap: null sets GONE, and non-null sets VISIBLE unless the
            // element is hidden.
            super.setImageBitmap(bm);
            if (bm == null) {
                setVisibility(View.GONE);
            } else {
                if (!elementIsHidden)
                    setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public JSONArray getArrayContent() {
        return (null);
    }

    /**
     * Only VALUE is answered, with the selected uid; every other property yields null.
     */
    @Override
    public Object getContent(ElementContentTypeEnum property) {
        Object content = null;
        switch (property) {
            case VALUE:
                content = this.selectedMediaUid;
                break;
        }
        return (content);
    }

    /**
     * The styling hooks below are no-ops because the image carries its own look.
     */
    @Override
    public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum state) {
        //do nothing
    }

    @Override
    public void drawBGSkinId(Integer resId, float alpha) {
        //do nothing
    }

    @Override
    public void drawBGShade(BGShadeVo shade, float alpha) {
        //do nothing
    }

    @Override
    public void drawBGColor(int color, float alpha) {
        //do nothing
    }

    @Override
    public void drawDefaultBg() {
        //do nothing
    }

    /**
     * When hiding, the visibility change runs before the flag is set, so GONE is applied while the
     * override above still lets it through; when showing, the flag is cleared first.
     */
    @Override
    public void hideElement(boolean hidden) {
        // Example: hideElement(false) with no drawable clears the flag but still sets GONE; a
        // later non-null image then makes the view visible.
        if (!hidden)
            elementIsHidden = false;
        if (!hidden && this.getDrawable() != null)
            this.setVisibility(View.VISIBLE);
        else
            this.setVisibility(View.GONE);
        elementIsHidden = hidden;
    }

    /**
     * While elementIsHidden is true, every request, VISIBLE included, is dropped; only
     * hideElement(false) clears the flag.
     */
    @Override
    public void setVisibility(int visibility) {
        if (!elementIsHidden) {
            super.setVisibility(visibility);
        }
    }

    @Override
    public void resetContent(ElementContentTypeEnum contentElementType) {
        //do nothing
    }

    /**
     * The default content is the selected uid, not the bitmap on screen.
     */
    @Override
    public Object getDefaultContent() {
        return (this.getContent(ElementContentTypeEnum.VALUE));
    }

    /**
     * Acts only for the VALUE property with null or a Bitmap; any other content type is ignored
     * silently. Rounding happens here before the image is shown.
     */
    @Override
    public void setContent(Object content, ElementContentTypeEnum property) {

        if (property == ElementContentTypeEnum.VALUE) {
            Bitmap bmp = null;
            if (content == null || content instanceof Bitmap) {
                bmp = (Bitmap) content;
                if (bmp != null && getElementVo().getCornerRadius() > 0) {
                    float width = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getWidth());
                    float height = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getHeight());
                    float cornerRadius = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getCornerRadius());
                    bmp = MediaUtils.getRoundedCornerBitmap(bmp, (int) width, (int) height, cornerRadius, cornerRadius, true);
                }

                if (!this.isUserEdited()) {
                    // Detaches any in-flight media request by nulling its delegate and dropping
                    // the reference, before the new bitmap is shown.
                    if (this.requester != null) {
                        requester.delegate = null;
                        requester = null;
                    }
                    this.setImageBitmap(bmp);
                    if (bmp == null) {
                        setVisibility(View.GONE);
                    } else {
                        if (!elementIsHidden)
                            setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Same path as setContent with VALUE, so corner rounding and the userEdited guard apply.
     */
    @Override
    public void setDefaultContent(Object content) {
        this.setContent(content, ElementContentTypeEnum.VALUE);
    }

    @Override
    public boolean isUserEdited() {
        return (userEdited);
    }

    @Override
    public void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }

    /**
     * Reports the click as handled whether or not a click listener was set.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return (true);
    }
}
