/*
 * Draws only a background for an element description: the default background, a skin, a shade or a
 * colour. Content, font and image calls do nothing, getContent, getDefaultContent and
 * getArrayContent return null, and validElement always passes. drawBGSkinId asks the skin proxy
 * for a skin file asynchronously and records the requested id, so that only the latest request
 * paints. drawDefaultBg sizes from the layout params, while skin drawing sizes from the
 * description's own width and height.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.RectElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.AbstractAccessoryRowFormElementVo;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RectElementView extends View implements ElementViewInterface {

    private static final String TAG = "MBKElementView";

    /**
     * Held weakly so the view does not keep the activity alive; getMobyContext returns null after
     * it is collected.
     */
    private WeakReference<IMobyActivity> mMobyContextWeakReference;

    private ElementViewListener listener;

    /**
     * An Element View can Trigger some event.
     * With this eventListener, the parent can be notify on event publication.
     *
     */
    private WeakReference<IEventHandler> eventHandlerWeakReference;

    /**
     * Set by either constructor and never replaced in this class.
     */
    protected ElementVo elementVo;

    private final List<String> tags = new ArrayList<>();

    public RectElementView(Context context) {
        super(context);
        // Only the constructors taking the activity and a description are usable; this one always
        // throws.
        throw new UnsupportedOperationException();
    }

    public RectElementView(IMobyActivity mobyApplicationContext, RectElementVo pRectElementVo) {
        super(mobyApplicationContext.getActivity());
        this.mMobyContextWeakReference = new WeakReference<>(mobyApplicationContext);
        this.elementVo = pRectElementVo;

        this.tags.addAll(pRectElementVo.getTags());
    }

    /**
     * Accepts accessory-row descriptions too, so those rows get the same tag and background
     * handling.
     */
    public RectElementView(IMobyActivity mobyApplicationContext, AbstractAccessoryRowFormElementVo pRectElementVo) {
        super(mobyApplicationContext.getActivity());
        this.mMobyContextWeakReference = new WeakReference<>(mobyApplicationContext);
        this.elementVo = pRectElementVo;

        this.tags.addAll(pRectElementVo.getTags());
    }

    @Override
    public IMobyActivity getMobyContext() {
        return mMobyContextWeakReference.get();
    }

    @Override
    public List<String> getTags() {
        return this.tags;
    }

    @Override
    public boolean containTag(String tag) {
        // "$ALL" and "$RECT" match every rectangle; other strings must be in tags.
        return "$ALL".equals(tag) || "$RECT".equals(tag) || getTags().contains(tag);
    }

    @Override
    public ElementVo getElementVo() {
        return this.elementVo;
    }

    /**
     * Element View can build the View. This can be build with some logic.
     */
    @Override
    public void drawElement() {
        // The view is enabled but cannot take focus, in touch mode or otherwise; the default
        // background is drawn last.
        setPadding( 5, 0, 0, 0 );
        this.setEnabled(true);
        this.setFocusableInTouchMode(false);
        this.setFocusable(false);

        drawDefaultBg();
    }

    @Override
    public void drawDefaultBg() {
        // Layout params must already be set; their width and height may be MATCH_PARENT or
        // WRAP_CONTENT constants rather than pixel sizes.
        Drawable drawable = ElementUtils.getBackgroundDrawableElement(getMobyContext(), this.elementVo, getLayoutParams().width, getLayoutParams().height);
        CompatibilityUtils.setDrawable(this, drawable);
    }

    // Last requested skin id; only the matching result is applied
    private int waitingSkinId = 0;
    @Override
    public void drawBGSkinId(final Integer skinId, final float alpha) {
        // If skin 5 is requested and then skin 7 before 5 returns, waitingSkinId is 7, so the
        // later result for 5 fails the check and only 7 paints.
        waitingSkinId = skinId;
        // The skin proxy is looked up by name from the shared facade on each call.
        SkinManagerProxy skinManagerProxy = (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");
        skinManagerProxy.executeCommand(getMobyContext(), "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
            @Override
            public void commandStarted(Command pCommand) {

            }

            @Override
            public void commandWillCanceled(Command command) {

            }

            @Override
            public void commandFinished(Command pCommand, Object data) {
                // A null result is ignored; any other result is cast to the skin file name.
                if (data != null && waitingSkinId == skinId) {
                    drawBGSkin((String) data, alpha);
                }
            }

        });
    }

    public void drawBGSkin(String skinFilename, float pAlpha) {
        // The layers are merged into one LayerDrawable, sized from the description's width and
        // height through SizeUtils rather than from the layout params.
        Drawable drawable = new LayerDrawable( ElementUtils.getBackgroundSkinDrawableArrayElement(getMobyContext(), this.getElementVo(), skinFilename, pAlpha, SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()), SizeUtils.getOptimalHeight(getContext(), elementVo.getHeight())) );
        CompatibilityUtils.setDrawable(this, drawable );
    }

    @Override
    public void drawBGShade(BGShadeVo pBGShadeVo, float pAlpha) {
        // Shade and colour backgrounds take the plain Context, unlike the skin and default paths,
        // which take the activity.
        Drawable drawable = new LayerDrawable( ElementUtils.getBackgroundShadeDrawableArrayElement(getContext(), this.getElementVo(), pBGShadeVo, pAlpha) );
        CompatibilityUtils.setDrawable(this, drawable );
    }

    @Override
    public void drawBGColor(int pBGColor, float pAlpha) {
        Drawable drawable = new LayerDrawable( ElementUtils.getBackgroundColorDrawableArrayElement(getContext(), this.getElementVo(), pBGColor, pAlpha) );
        CompatibilityUtils.setDrawable(this, drawable );
    }

    @Override
    public void hideElement(boolean state) {
        // true uses GONE, so the rectangle gives up its layout space.
        this.setVisibility((state) ? GONE : VISIBLE);
    }

    @Override
    public void resetContent(ElementContentTypeEnum contentTypeEnum) {

    }

    /**
     * An Element View can Trigger some event.
     * With this listener, the parent can be notify on events action.
     */
    @Override
    public ElementViewListener getListener() {
        return listener;
    }

    /**
     * An Element View can Trigger some event.
     * With this listener, the parent can be notify on events action.
     */
    @Override
    public void setListener(ElementViewListener listener) {
        this.listener = listener;
    }


    /**
     * An Element View can Trigger some event.
     * With this eventListener, the parent can be notify on event publication.
     * @return eventHandler
     */
    @Override
    public IEventHandler getEventHandler() {
        // Null before any handler is set, or once the handler has been collected.
        return ( eventHandlerWeakReference != null ) ? eventHandlerWeakReference.get() : null;
    }

    /**
     * An Element View can Trigger some event.
     * With this eventListener, the parent can be notify on event publication.
     * @param eventHandler handler for the publication
     */
    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandlerWeakReference = new WeakReference<>(eventHandler);
    }


    /**
     * Set the Image to the imageView specified.
     *
     * @param bmp image of element
     */
    @Override
    public void setImage(Bitmap bmp) {

    }

    /**
     * check if element will form content is valid.
     */
    @Override
    public boolean validElement(StringBuilder errorList) {

        // Always valid, since a rectangle takes no input.
        return true;
    }


    @Override
    public JSONArray getArrayContent() {
        return null;
    }

    @Override
    public Object getContent(ElementContentTypeEnum property) {
        return null;
    }

    @Override
    public void setFont(FontVo pFontVo, ElementContentTypeEnum pContentType, ElementStateTypeEnum pState) {

    }

    @Override
    public Object getDefaultContent() {
        return null;
    }

    @Override
    public void setContent(Object content, ElementContentTypeEnum property) {

    }

    @Override
    public void setDefaultContent(Object content) {

    }

}
