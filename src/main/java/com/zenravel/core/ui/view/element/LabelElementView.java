/*
 * Shows a read-only, possibly multi-line text label for an element description, using its
 * normal-state value font and horizontal alignment. For labels that are not stretchable, it also
 * adds an end ellipsis and a line cap derived from the element height. Text arrives through
 * setContent, either from a caller or from drawElement, which resolves the element's label path
 * against the activity's content accessor with the element's locales. VALUE and LABEL content both
 * land in the same TextView text, and getContent returns that text whatever kind is asked for.
 * Background and image calls do nothing here.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.LabelElementVo;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.plugin.path.parser.PathParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LabelElementView extends AppCompatTextView implements ElementViewInterface {

    private static final String TAG = "LabelElementView";

    /**
     * Held weakly so the view does not keep the activity alive; getMobyContext returns null once
     * the activity has been collected.
     */
    private WeakReference<IMobyActivity> mRefMobyContext;

    private ElementViewListener listener;

    private WeakReference<IEventHandler> eventHandlerWeakReference;

    private ElementVo elementVo;

    /**
     * Filled from the description at construction; getTags returns this same list, so a caller
     * that changes it also changes what containTag matches.
     */
    private final List<String> tags = new ArrayList<>();

    public LabelElementView(Context context) {
        super(context);
        // Only the constructor taking the activity and a description is usable; this one always
        // throws after the superclass setup.
        throw new UnsupportedOperationException();
    }

    public LabelElementView(IMobyActivity mobyApplicationContext, LabelElementVo labelElementVo) {
        super(mobyApplicationContext.getActivity());
        this.mRefMobyContext = new WeakReference<>(mobyApplicationContext);

        setPadding(0,0,0,0);
        setGravity(Gravity.CENTER_VERTICAL);
        this.elementVo = labelElementVo;

        // The description's tag list must not be null, since addAll would throw here.
        this.tags.addAll(labelElementVo.getTags());

        this.setSingleLine(false);
        // FONT
        FontVo fontVo = labelElementVo.getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
        // The font is applied before the line count below, because getLineHeight depends on the
        // text size set here.
        setValueFont(fontVo);

        // H Align
        setGravity(labelElementVo.getHAlign() | Gravity.CENTER_VERTICAL);

        if ( ! labelElementVo.isStretchable() ) {
            // Optimisation for not stretchable Label :
            // Specified an ellipsize at end and a bounded maxLines
            this.setEllipsize(TextUtils.TruncateAt.END);
            // Integer division gives whole lines: an optimal height of 100 px with a 32 px line
            // height gives 3 lines, and a height smaller than one line gives 0, which is raised to
            // 1 below.
            int lineNumber = SizeUtils.getOptimalHeight(getContext(), labelElementVo.getHeight()) / getLineHeight();
            if (lineNumber < 1) {
                lineNumber = 1;
            }
            this.setMaxLines(lineNumber);
        }

    }

    @Override
    public IMobyActivity getMobyContext() {
        return mRefMobyContext.get();
    }

    @Override
    public List<String> getTags() {
        return this.tags;
    }

    @Override
    public boolean containTag(String tag) {
        // "$ALL" and "$LABEL" match every label view whatever its own tags; any other string
        // matches only if it is in tags.
        return "$ALL".equals(tag) || "$LABEL".equals(tag) || getTags().contains(tag);
    }

    /**
     * Each attribute is applied only when the font sets it, so null fields keep the view's current
     * colour, size or typeface; the size is scaled through SizeUtils and set in raw pixels.
     */
    public void setValueFont(FontVo fontVo) {
        if (fontVo != null) {

            if (fontVo.getColor() != null) {
                this.setTextColor(fontVo.getColor());
            }

            if (fontVo.getSize() != null) {
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), fontVo.getSize()));
            }
            if (fontVo.getName() != null) {
                this.setTypeface(fontVo.getMyFont(getContext()));
            }
        }
    }

    @Override
    public void setFont(FontVo pFontVo, ElementContentTypeEnum pContentType, ElementStateTypeEnum pState) {
        // Only the NORMAL state changes the view; other states are ignored, and the content type
        // is not used at all.
        switch (pState)  {
            case NORMAL:
                setValueFont(pFontVo);
                break;
            default:
                break;
        }
    }

    @Override
    public void drawBGSkinId(Integer skinId, float alpha) {
    }

    @Override
    public void drawBGShade(BGShadeVo shade, float alpha) {
    }

    @Override
    public void drawBGColor(int color, float alpha) {
    }

    @Override
    public void drawDefaultBg() {
    }

    @Override
    public void hideElement(boolean state) {
        // true uses GONE, so a hidden label also gives up its layout space.
        this.setVisibility((state) ? GONE : VISIBLE);
    }

    @Override
    public void resetContent(ElementContentTypeEnum contentTypeEnum) {
        // Goes through setContent, so only VALUE and LABEL are actually cleared; any other kind
        // only logs an error.
        setContent("", contentTypeEnum);
    }

    @Override
    public ElementVo getElementVo() {
        return this.elementVo;
    }

    public void setElementVo(ElementVo elementVo) {
        this.elementVo = elementVo;
    }

    /**
     * Element View can build the View. This can be build with some logic.
     */
    @Override
    public void drawElement() {
        PathParser contentPathParser = new PathParser(getMobyContext().getContentAccessor());
        // The locales are set on the accessor before parsing so the path resolves in the element's
        // languages; with no label path, the current text is left as it is.
        contentPathParser.getContentAccessor().setLocales(getElementVo().getLocales());
        if (this.elementVo.getLabelPath() != null) {
            setContent(contentPathParser.parseContentPath(this.elementVo.getLabelPath()), ElementContentTypeEnum.LABEL);
        }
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
     *
     * @return eventHandler
     */
    @Override
    public IEventHandler getEventHandler() {
        return (eventHandlerWeakReference != null) ? eventHandlerWeakReference.get() : null;
    }

    /**
     * An Element View can Trigger some event.
     * With this eventListener, the parent can be notify on event publication.
     *
     * @param eventHandler handler for the publication
     */
    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandlerWeakReference = new WeakReference<IEventHandler>(eventHandler);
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
        return true;
    }


    @Override
    public JSONArray getArrayContent() {
        return null;
    }

    @Override
    public Object getContent(ElementContentTypeEnum property) {
        // Ignores the requested kind and returns the current text as a String, never null.
        return getText().toString();
    }

    @Override
    public Object getDefaultContent() {
        return getContent(ElementContentTypeEnum.LABEL);
    }

    @Override
    public void setContent(Object content, ElementContentTypeEnum property) {

        final String contentString = ObjectConverterUtils.castToString(content);

        // VALUE and LABEL share the one text; any other kind is logged and leaves the text
        // unchanged.
        switch (property) {
            case VALUE:
            case LABEL:
                setText(contentString);
                break;

            default:
                Log.e(TAG, "[setContent] Content Type : " + property + " not supported");
                break;
        }
    }

    @Override
    public void setDefaultContent(Object content) {
        // Default content goes to the label text.
        setContent(content, ElementContentTypeEnum.LABEL);
    }
}
