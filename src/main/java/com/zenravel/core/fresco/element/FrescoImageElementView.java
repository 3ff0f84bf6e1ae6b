package com.zenravel.core.fresco.element;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.ImageElementVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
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

/**
 * FrescoImageElementView is a wrapper for ImageElementVo
 * {@link com.zenravel.client.android.mobyk.object.elements.ImageElementVo}
 */
@SuppressLint("ViewConstructor")
public class FrescoImageElementView extends SimpleDraweeView implements IImageElementView {

    /**
     * The element's tags are copied once at construction, so later changes to the element's list
     * are not seen. getTags returns this list itself, not a copy.
     */
    private ArrayList<String> mTags = new ArrayList<>();
    private boolean userEdited;
    private boolean elementIsHidden = false;
    /**
     * These are weak references, so the view does not keep the activity or handler alive. get()
     * can return null once they are collected.
     */
    private WeakReference<IMobyActivity> mRefMobyContext;
    private ElementViewListener mListener;
    private WeakReference<IEventHandler> mEventHandlerWeakReference;
    private ElementVo mElementVo;

    /**
     * This stays null until setSelectedMediaUid is called. Null counts as "no value" in
     * validElement.
     */
    private String selectedMediaUid;

    /**
     * Constructor
     *
     * @param element    is ElementVo
     * @param mobyContext is ContextView
     */
    public FrescoImageElementView(IMobyActivity mobyContext, ImageElementVo element) {
        // mobyContext must be non-null, and its activity is used as the Android context.
        super(mobyContext.getActivity());

        mRefMobyContext = new WeakReference<>(mobyContext);
        this.mElementVo = element;
        mTags.addAll(element.getTags());
    }

    /**
     * Get Context
     *
     * @return IMobyActivity
     */
    @Override
    public IMobyActivity getMobyContext() {
        return mRefMobyContext.get();
    }

    /**
     * Get Element
     *
     * @return ElementVo is element emitter of this view
     */
    @Override
    public ElementVo getElementVo() {
        return mElementVo;
    }

    @Override
    public List<String> getTags() {
        return mTags;
    }

    @Override
    public boolean containTag(String value) {
        return mTags.contains(value);
    }

    /**
     * The drawElement() method initiates view properties from the ElementVo properties:
     * rounded corners and, when an on-click trigger exists, touch feedback and click handling.
     */
    @Override
    public void drawElement() {


        // Only a positive converted radius installs a new hierarchy. A radius of 0 keeps the
        // default unrounded hierarchy.
        float cornerRadius = SizeUtils.getOptimalSizeFloatValue(getContext(), getElementVo().getCornerRadius());
        if (cornerRadius > 0) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(cornerRadius);

            GenericDraweeHierarchy hierarchy =
                    new GenericDraweeHierarchyBuilder(
                            getResources())
                            .setRoundingParams(roundingParams)
                            .build();
            // This replaces the whole hierarchy, so every setting other than rounding takes the
            // builder defaults.
            this.setHierarchy(hierarchy);
        }

        // Click handling is set up only when the triggers map holds an ON_CLICK entry.
        if (mElementVo.getTriggers() != null && mElementVo.getTriggers().get(EventTypeEnum.ON_CLICK.getValue()) != null) {
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Press feedback sets alpha to 124 of 255 (about 49%) on down and back to 255
                    // on up or cancel. Move events leave it unchanged.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            CompatibilityUtils.setImageAlpha(FrescoImageElementView.this, 124);
                            break;
                        case MotionEvent.ACTION_UP:
                            CompatibilityUtils.setImageAlpha(FrescoImageElementView.this, 255);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            CompatibilityUtils.setImageAlpha(FrescoImageElementView.this, 255);
                            break;
                    }
                    // Returning false lets the view's own touch handling still run after this
                    // listener.
                    return false;
                }
            });
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectButton();
                }
            });

        } else {
            // A non-clickable view lets touches go to its parent.
            this.setClickable(false);
        }


    }

    /**
     * The getListener() method return listener for this view instance.
     *
     * @return ElementViewListener
     */
    @Override
    public ElementViewListener getListener() {
        return mListener;
    }

    /**
     * The setListener(ElementViewListener) method register listener for this view instance.
     *
     * @param listener is listener
     */
    @Override
    public void setListener(ElementViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isUserEdited() {
        return userEdited;
    }

    @Override
    public void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }

    @Override
    public IEventHandler getEventHandler() {
        // This is null when no handler was set or the handler has been collected.
        return mEventHandlerWeakReference != null ? mEventHandlerWeakReference.get() : null;
    }

    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        this.mEventHandlerWeakReference = new WeakReference<>(eventHandler);
    }

    @Override
    public void setImage(Bitmap image) {
        setImageBitmap(image);
    }

    @Override
    public void setSelectedMediaUid(String mediaUid) {
        this.selectedMediaUid = mediaUid;
        ElementEvent eventElem = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE, this);
        Map<String, Object> paramEvent = new HashMap<>();
        paramEvent.put("value", mediaUid);
        // This needs a reachable event handler, because getEventHandler() returns null otherwise.
        this.getEventHandler().publish(eventElem, paramEvent);
    }


    public MobyKActivity getRoot() {
        // This is null once the context is collected. The cast assumes the activity is a
        // MobyKActivity.
        return getMobyContext() != null ? (MobyKActivity) getMobyContext().getActivity() : null;
    }

    /**
     * The validElement(StringBuilder) method is used for validate this element before saving
     * entry. Method write in Appendable object parameter a error message.
     *
     * @param errorMessage is errorMessage (return value)
     * @return if validation is OK.
     */
    @Override
    public boolean validElement(StringBuilder errorMessage) {

        boolean result = true;
        // A required element fails only while no media is selected. Any non-null uid passes,
        // including an empty one.
        if (mElementVo.isRequired() && selectedMediaUid == null) {
            // The message is appended, so one builder can collect errors from several elements.
            // getRoot() must be non-null here.
            errorMessage.append(ValidatorUtils.getRequiredMessage(this.getRoot().getFacadeAccessor(),
                    ((ImageElementVo) mElementVo).getRequiredMessagePath(),
                    mElementVo.getLocales()));
            result = false;
        }
        return result;
    }

    /**
     * This view has no array content.
     *
     * @return null
     */
    @Override
    public JSONArray getArrayContent() {
        return null;
    }

    /**
     * The setDefaultContent(Object) method is used for set default content of element.
     *
     * @param value is property
     */
    @Override
    public void setDefaultContent(Object value) {
        // not possible
    }

    /**
     * The setContent(Object, ElementContentTypeEnum) method is used for set a target content.
     *
     * @param value     is property
     * @param valueType is content type
     */

    @Override
    public void setContent(Object value, ElementContentTypeEnum valueType) {
        // not possible
    }

    /**
     * The getDefaultContent() method is used for returning default content.
     *
     * @return null, this view has no default content.
     */
    @Override
    public Object getDefaultContent() {
        return null;
    }

    /**
     * The getContent(ElementContentTypeEnum) method is used for return a ElementContentTypeEnum type property value.
     *
     * @param valueType is contentType
     * @return property object. Object is element value.
     */
    @Override
    public Object getContent(ElementContentTypeEnum valueType) {

        String result = null;
        // Only VALUE returns the selected media uid; every other content type returns null.
        switch (valueType) {
            case VALUE:
                result = this.selectedMediaUid;
                break;
        }
        return result;
    }


    /**
     * The setFont(FontVo, ElementContentTypeEnum, ElementStateTypeEnum) method is used for set a target Font.
     * See valueType for know what font.
     *
     * @param font          is FontVo
     * @param valueType     is content type
     * @param state         is state
     */
    @Override
    public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum state) {
    }

    /**
     * The drawBGSkinId(Integer, float) method is used for background image skin DB Id format.
     *
     * @param skinId  is image
     * @param opacity is opacity
     */
    @Override
    public void drawBGSkinId(Integer skinId, float opacity) {

    }

    /**
     * The drawBGShade(BGShadeVo, float) method is used for background ShadeVo object.
     *
     * @param shade   is shade
     * @param opacity is opacity
     */
    @Override
    public void drawBGShade(BGShadeVo shade, float opacity) {

    }

    /**
     * The drawBGColor(int, float) method is used for background color integer.
     *
     * @param color   is color
     * @param opacity is opacity
     */
    @Override
    public void drawBGColor(int color, float opacity) {

    }

    /**
     * The drawDefaultBg() method is used for background invokation.
     */
    @Override
    public void drawDefaultBg() {
    }


    /**
     * The hideElement() method hides the view, or shows it when not hidden and a drawable is set.
     *
     * @param state if hide view.
     */
    @Override
    public void hideElement(boolean state) {
        // The view is shown only when unhiding with a drawable present; otherwise it is GONE even
        // when state is false. Calling super bypasses the hidden guard in setVisibility.
        if (!state && this.getDrawable() != null) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(GONE);
        }
        // The flag is set after the visibility change, so hideElement(false) always applies its
        // result.
        elementIsHidden = state;
    }

    /**
     * The setVisibility(int) method changes visibility only while the element is not hidden.
     *
     * @param visibility view visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        // While the element is hidden, outside visibility changes are ignored. Only
        // hideElement(false) can show it again.
        if (!elementIsHidden) {
            super.setVisibility(visibility);
        }
    }



    /**
     * The resetContent() method is used for clear view content.
     */
    @Override
    public void resetContent(ElementContentTypeEnum elementContentTypeEnum) {
        setImage(null);
    }


    @Override
    public boolean performClick() {
        // This always reports the click as handled, whatever super returns.
        super.performClick();
        return true;
    }

    /**
     * Notifies the listener of the selection and publishes the on-click event.
     */
    protected void selectButton() {

        // The listener is optional, but the event handler below must be set and reachable.
        if (this.getListener() != null) {
            this.getListener().elementIsSelected(this);
        }

        ElementEvent eventElem = new ElementEvent(EventTypeEnum.ON_CLICK, this);

        HashMap<String, Object> paramEvent = new HashMap<>();
        // Handlers get the emitting view under the "current_element" key.
        paramEvent.put("current_element", FrescoImageElementView.this);
        this.getEventHandler().publish(eventElem, paramEvent);

    }


}
