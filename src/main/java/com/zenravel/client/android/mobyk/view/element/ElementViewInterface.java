package com.zenravel.client.android.mobyk.view.element;

import android.graphics.Bitmap;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;

import org.json.JSONArray;

import java.util.List;

/** The view of one element of a module: drawing, content, tags and events. */
public interface ElementViewInterface {
    ElementVo getElementVo();

    List<String> getTags();

    boolean containTag(String tag);

    IMobyActivity getMobyContext();

    void drawElement();

    void drawBGSkinId(Integer skinId, float alpha);

    void drawBGShade(BGShadeVo shade, float alpha);

    void drawBGColor(int color, float alpha);

    void drawDefaultBg();

    void hideElement(boolean state);

    void resetContent(ElementContentTypeEnum contentTypeEnum);

    void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum type);

    ElementViewListener getListener();

    void setListener(ElementViewListener listener);

    IEventHandler getEventHandler();

    void setEventHandler(IEventHandler eventHandler);

    void setImage(Bitmap bmp);

    /** Checks the element's value; appends the reason to error when it is not valid. */
    boolean validElement(StringBuilder error);

    JSONArray getArrayContent();

    Object getContent(ElementContentTypeEnum property);

    Object getDefaultContent();

    void setContent(Object content, ElementContentTypeEnum property);

    void setDefaultContent(Object content);
}
