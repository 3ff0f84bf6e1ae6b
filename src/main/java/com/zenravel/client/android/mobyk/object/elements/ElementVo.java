/*
 * Wraps one element's JSON description and reads almost every property from the object nested
 * under the "element" key, with each setter writing back into that same object. The constructor
 * parses the structured parts once: fonts keyed "content/state", label and value content paths,
 * visibility, custom class, tags and event triggers. Geometry, backgrounds, icons, borders and
 * legacy text styling are read from the JSON again on each call, and fall back to fixed defaults
 * when a key is absent or unreadable. Resolved skin and icon file paths live in fields outside the
 * JSON and are filled in through setters, and the *NotComplete checks report an id that is present
 * but has no path yet. Parceling writes the JSON string followed by those paths, and the creator
 * rebuilds the concrete subclass through ComponentFactory before it restores the paths in the same
 * order.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.factory.ComponentFactory;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.ISubscriber;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.path.ContentPathVo;
import com.zenravel.client.android.mobyk.utils.ColorUtils;
import com.zenravel.client.android.mobyk.utils.FontUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identity rests on the uid alone: equals, hashCode and getSubscriberId all derive from getUid.
 * Natural ordering is by ascending z, and ElementYComparator gives a second ordering by y.
 */
public abstract class ElementVo implements Comparable<ElementVo>, ISubscriber, Parcelable {

    private static final String TAG = "ElementVo";

    /**
     * Values that bgType, bgTypeClicked and bgTypeSelected may hold; the methods below compare
     * against the same literals, for example "bgSkin" equals BG_TYPE_SKIN.
     */
    public static final String BG_TYPE_COLOR = "bgColor";
    public static final String BG_TYPE_SKIN = "bgSkin";
    public static final String BG_TYPE_SHADE = "bgShade";

    /**
     * Reads strings in exactly the order writeToParcel writes them: the JSON first, then typeName,
     * skin, clicked skin, icon, selected skin, selected icon and right icon paths. The factory
     * chooses the subclass from the JSON and runs its constructor, so fonts, content paths, tags
     * and triggers are rebuilt from the JSON rather than read from the parcel. If the JSON string
     * cannot be parsed, the error is logged and null is returned.
     */
    public static final Creator<ElementVo> CREATOR = new Creator<ElementVo>() {
        public ElementVo createFromParcel(Parcel source) {
            ElementVo vo = null;
            String sourceJSON;
            try {
                sourceJSON = source.readString();
                vo = ComponentFactory.getInstance().getElementVo(new JSONObject(sourceJSON));
                // The restored fields overwrite what the constructor just set; typeName is written
                // back over the constructor's "element".
                vo.typeName = source.readString();
                vo.mSkinPath = source.readString();
                vo.mClickedSkinPath = source.readString();
                vo.iconPath = source.readString();
                vo.mSelectedSkinPath = source.readString();
                vo.iconSelectedPath = source.readString();
                vo.iconRPath = source.readString();
            } catch (JSONException e) {
                Log.e(TAG, "[Parcelable][createFromParcel] failed", e);
            }

            return vo;
        }

        public ElementVo[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };


    /**
     * Never null after construction; the list is empty when the JSON has no "tags" array.
     */
    protected List<String> tags;
    /**
     * Maps event type strings to their macro lists. It stays null when the JSON has no "triggers"
     * object, and the NONE event key is never stored.
     */
    protected HashMap<String, List<MacroScriptVo>> triggers;
    /**
     * The only store for most properties. The setters change it in place, so those changes show up
     * in toString, in parcels and in getElementJSON, which returns this same instance.
     */
    protected JSONObject elementJSON;
    /**
     * Key of the nested object that holds every property; the constructor sets it to "element" and
     * the parcel creator restores it.
     */
    protected String typeName;
    /**
     * Null until the JSON supplies a "fonts" object or setFont is called; while it is null,
     * getFont builds fonts from the legacy flat keys instead.
     */
    protected Map<String, FontVo> mFonts;
    protected ContentPathVo labelPath = null;
    protected ContentPathVo valuePath = null;
    protected String visibilityPath = null;
    protected String customClass = null;
    /**
     * Resolved skin and icon paths are kept outside the JSON. They are set through their setters
     * and are carried through parcels explicitly.
     */
    protected String mSkinPath = null;
    protected String mClickedSkinPath = null;
    protected String mSelectedSkinPath = null;
    protected String iconPath = null;
    protected String iconSelectedPath = null;
    private String iconRPath = null;
    /**
     * A value of -1 means no override; getCornerRadius uses this field only while it is greater
     * than -1.
     */
    private float mCustomRadius = -1f;

    /**
     * Requires elementJSON to contain an "element" object. Any JSONException raised while parsing,
     * such as a missing object or a value of the wrong type, is rethrown as MobyKException so the
     * caller sees one failure type.
     */
    public ElementVo(JSONObject elementJSON) throws MobyKException {
        this.elementJSON = elementJSON;
        this.typeName = "element";
        try {
            // isNull is true both for an absent key and for a JSON null, so mFonts stays null in
            // either case and getFont keeps its legacy fallback.
            if (!elementJSON.getJSONObject(this.typeName).isNull("fonts")) {
                mFonts = new HashMap<>();
                JSONObject fontsObject = elementJSON.getJSONObject(this.typeName).getJSONObject("fonts");
                Iterator<String> fontsIterator = fontsObject.keys();
                while (fontsIterator.hasNext()) {
                    String valueKey = fontsIterator.next();
                    // Each outer key names a content kind and each inner key names a state. For
                    // example {"label":{"normal":{...},"selected":null}} stores a single entry
                    // under "label/normal", because the null state is skipped.
                    JSONObject valuesFont = fontsObject.getJSONObject(valueKey);
                    Iterator<String> valuesIterator = valuesFont.keys();
                    while (valuesIterator.hasNext()) {
                        String stateKey = valuesIterator.next();
                        if (!valuesFont.isNull(stateKey)) {
                            JSONObject fontObject = valuesFont.getJSONObject(stateKey);
                            FontVo font = new FontVo(fontObject);
                            mFonts.put(valueKey + "/" + stateKey, font);
                        }
                    }
                }
            }

            // "labelPath" wins when both keys exist; "contentPath" is read only as a fallback into
            // the same labelPath field.
            if (elementJSON.getJSONObject(typeName).has("labelPath"))
                labelPath = new ContentPathVo(elementJSON.getJSONObject(typeName).getJSONObject("labelPath"));
            else if (elementJSON.getJSONObject(typeName).has("contentPath"))
                labelPath = new ContentPathVo(elementJSON.getJSONObject(typeName).getJSONObject("contentPath"));

            if (elementJSON.getJSONObject(typeName).has("valuePath"))
                valuePath = new ContentPathVo(elementJSON.getJSONObject(typeName).getJSONObject("valuePath"));

            // Kept as the raw string; it is not parsed into a ContentPathVo like the label and
            // value paths.
            if (elementJSON.getJSONObject(typeName).has("visibility")) {
                visibilityPath = elementJSON.getJSONObject(typeName).getString("visibility");
            }

            if (elementJSON.getJSONObject(typeName).has("customClass")) {
                customClass = elementJSON.getJSONObject(typeName).getString("customClass");
            }

            tags = new ArrayList<>();
            if (elementJSON.getJSONObject(typeName).has("tags")) {
                JSONArray tagsJson = elementJSON.getJSONObject(typeName).getJSONArray("tags");
                for (int i = 0; i < tagsJson.length(); i++) {
                    tags.add(tagsJson.getString(i));
                }
            }

            // Every value other than the NONE key must be a JSON array, otherwise getJSONArray
            // throws and the whole constructor fails with MobyKException.
            if (elementJSON.getJSONObject(typeName).has("triggers")) {
                triggers = new HashMap<>();
                JSONObject myTriggers = elementJSON.getJSONObject(typeName).getJSONObject("triggers");
                Iterator<String> keys = myTriggers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.equals(EventTypeEnum.NONE.getValue())) {
                        List<MacroScriptVo> trigger = MacroScriptVo.generateTriggetEventList(myTriggers.getJSONArray(key));
                        triggers.put(key, trigger);
                    }
                }
            }

        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    /**
     * Builds the key from the enum value with "$" removed, plus "/" and the state value, so an
     * entry matches one parsed in the constructor only when the JSON's outer key equals that
     * stripped value. Creating the map here also turns off getFont's legacy fallback for every
     * other combination. Fonts added this way are not written into the JSON, so a parcel round
     * trip rebuilds mFonts without them.
     */
    public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum stateType) {
        if (mFonts == null) {
            mFonts = new HashMap<>();
        }
        mFonts.put((valueType.getValue()).replace("$", "") + "/" + stateType.getValue(), font);
    }

    /**
     * Once mFonts exists, the result comes only from the map, and a combination with no entry
     * returns null. Without the map, a FontVo is built from flat legacy keys: LABEL uses the label
     * keys, VALUE with SELECTED uses the selected keys, and every other combination uses the base
     * keys. Name, size and color default to "", 14 and 0.
     */
    public FontVo getFont(ElementContentTypeEnum valueType, ElementStateTypeEnum stateType) {
        String value = (valueType.getValue()).replace("$", "");
        String state = stateType.getValue();
        FontVo fontVo;
        if (mFonts != null) {
            fontVo = mFonts.get(value + "/" + state);
        } else {
            if (valueType == ElementContentTypeEnum.LABEL) {
                fontVo = new FontVo();
                fontVo.setName(getLabelFont());
                fontVo.setSize(getLabelTextSize());
                fontVo.setColor(getLabelTextColor());
            } else if (valueType == ElementContentTypeEnum.VALUE && stateType == ElementStateTypeEnum.SELECTED) {
                fontVo = new FontVo();
                fontVo.setName(getSelectedFont());
                fontVo.setSize(getSelectedTextSize());
                fontVo.setColor(getSelectedTextColor());
            } else {
                fontVo = new FontVo();
                fontVo.setName(getFontName());
                fontVo.setSize(getTextSize());
                fontVo.setColor(getTextColor());
            }
        }
        return fontVo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must stay in step with CREATOR.createFromParcel. mCustomRadius and fonts added
        // through setFont are not written, so after unparceling the corner radius comes from the
        // JSON again.
        dest.writeString(this.elementJSON.toString());
        dest.writeString(this.typeName);
        dest.writeString(this.mSkinPath);
        dest.writeString(this.mClickedSkinPath);
        dest.writeString(this.iconPath);
        dest.writeString(this.mSelectedSkinPath);
        dest.writeString(this.iconSelectedPath);
        dest.writeString(this.iconRPath);

    }

    /**
     * Returns the live map, which is null when the element declared no triggers.
     */
    public HashMap<String, List<MacroScriptVo>> getTriggers() {
        return triggers;
    }

    @Override
    public String getSubscriberId() {
        return getUid();
    }

    public String getUid() {
        try {
            JSONObject uid = elementJSON.getJSONObject(typeName).getJSONObject("@attributes");
            if (uid.has("uid") && !uid.isNull("uid")) return uid.getString("uid");
        } catch (JSONException e) {
            Log.e(TAG, "[getUid] failed to get Uid", e);
        }
        return null;
    }

    /**
     * Returns 0 when "width" is absent or when reading fails.
     */
    public int getWidth() {
        try {
            if (elementJSON.getJSONObject(typeName).has("width")) {
                return elementJSON.getJSONObject(typeName).getInt("width");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getWidth] failed to get width", e);
        }
        return 0;
    }

    /**
     * Writes into the JSON, so the new width is kept in toString and in parcels.
     */
    public void setWidth(int width) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("width", width);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setWidth] failed to set width : " + width, e);
        }
    }

    public int getHeight() {
        try {
            if (elementJSON.getJSONObject(typeName).has("height")) {
                return elementJSON.getJSONObject(typeName).getInt("height");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getHeight] failed to get height", e);
        }
        return 0;
    }

    public void setHeight(int height) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("height", height);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setHeight] failed to set height : " + height, e);
        }
    }

    public int getX() {
        try {
            if (elementJSON.getJSONObject(typeName).getJSONObject("@attributes").has("x")) {
                return elementJSON.getJSONObject(typeName).getJSONObject("@attributes").getInt("x");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getX] failed to get attributes x", e);
        }
        return 0;
    }

    public void setX(int x) {
        try {
            if (elementJSON.getJSONObject(typeName).getJSONObject("@attributes") != null) {
                elementJSON.getJSONObject(typeName).getJSONObject("@attributes").put("x", x);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setX] failed to set attributes x : " + x, e);
        }
    }

    public int getY() {
        try {
            if (elementJSON.getJSONObject(typeName).getJSONObject("@attributes").has("y")) {
                return elementJSON.getJSONObject(typeName).getJSONObject("@attributes").getInt("y");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getY] failed to get attributes y", e);
        }
        return 0;
    }

    public void setY(int y) {
        try {
            if (elementJSON.getJSONObject(typeName).getJSONObject("@attributes") != null) {
                elementJSON.getJSONObject(typeName).getJSONObject("@attributes").put("y", y);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setY] failed to set attributes y : " + y, e);
        }
    }

    /**
     * Used by compareTo for stacking order. An absent z counts as 0, so elements without one sort
     * together.
     */
    public int getZ() {
        try {
            if (elementJSON.getJSONObject(typeName).getJSONObject("@attributes").has("z")) {
                return elementJSON.getJSONObject(typeName).getJSONObject("@attributes").getInt("z");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getZ] failed to get attributes z", e);
        }
        return 0;
    }

    /**
     * Matches equals by hashing only the uid. With a null uid the result is 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getUid() == null) ? 0 : getUid().hashCode());
        return result;
    }

    /**
     * Two elements are equal when they share a concrete class and a uid. Two instances of the same
     * class that both have a null uid also compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ElementVo other = (ElementVo) obj;
        if (getUid() == null) {
            if (other.getUid() != null)
                return false;
        } else if (!getUid().equals(other.getUid()))
            return false;
        return true;
    }

    // Gets the object background skin
    public int getSkinId() {
        // 0 stands for "no skin", and skinNotComplete treats an id of 0 as nothing to resolve.
        int resID = 0;
        try {
            if (elementJSON.getJSONObject(typeName).has("bgSkin")) {
                resID = elementJSON.getJSONObject(typeName).getInt("bgSkin");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSkinId] failed to get bgSkin", e);
        }
        return resID;
    }

    // Gets the object clicked background skin
    public int getClickedSkinId() {
        int resId = 0;
        try {
            if (elementJSON.getJSONObject(typeName).has("bgSkinClicked")) {
                resId = elementJSON.getJSONObject(typeName).getInt("bgSkinClicked");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickedSkinId] failed to get bgSkinClicked", e);
        }
        return resId;
    }

    /**
     * True when the JSON names a skin id, the background type is "bgSkin" and no path has been set
     * through setSkinPath yet.
     */
    public boolean skinNotComplete() {
        return (getSkinId() != 0 && getBGType().equals("bgSkin") && mSkinPath == null);
    }

    public boolean clickedSkinNotComplete() {
        return (getClickedSkinId() != 0 && getClickedBGType().equals("bgSkin") && mClickedSkinPath == null);
    }

    /**
     * When the normal background is a skin and no clicked path was set, the normal skin path is
     * returned, so the clicked state looks the same as the normal one.
     */
    public String getClickedSkinPath() {
        return (getBGType().equals("bgSkin") && mClickedSkinPath == null) ? mSkinPath : mClickedSkinPath;
    }

    public void setClickedSkinPath(String skinPath) {
        this.mClickedSkinPath = skinPath;
    }

    public String getSkinPath() {
        return this.mSkinPath;
    }

    public void setSkinPath(String skinPath) {
        this.mSkinPath = skinPath;
    }

    /**
     * Returns 0 when "bgSkinSelected" is absent.
     */
    public int getSelectedSkinId() {
        int resId = 0;
        try {
            if (elementJSON.getJSONObject(typeName).has("bgSkinSelected")) {
                resId = elementJSON.getJSONObject(typeName).getInt("bgSkinSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedSkinId] failed to get bgSkinSelected", e);
        }
        return resId;
    }

    /**
     * Same rule as skinNotComplete, but it uses the selected id, the selected background type and
     * mSelectedSkinPath.
     */
    public boolean selectedSkinNotComplete() {
        return (getSelectedSkinId() != 0 && getSelectedBGType().equals("bgSkin") && mSelectedSkinPath == null);
    }

    public String getSelectedSkinPath() {
        return mSelectedSkinPath;
    }

    public void setSelectedSkinPath(String selectedSkinPath) {
        this.mSelectedSkinPath = selectedSkinPath;
    }

    /**
     * Returns "" when "bgTypeSelected" is absent or null, so the comparison in
     * selectedSkinNotComplete does not need a null check.
     */
    public String getSelectedBGType() {
        try {
            JSONObject bg = elementJSON.getJSONObject(typeName);
            if (bg.has("bgTypeSelected") && !bg.isNull("bgTypeSelected")) {
                return bg.getString("bgTypeSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedBGType] failed to get bgTypeSelected", e);
        }
        return "";
    }

    /**
     * Starts from opaque black and parses "bgColorSelected" only when "bgTypeSelected" is present
     * and the color is not null. The alpha is getSelectedBackgroundAlpha read as a percentage, so
     * a value of 50 gives (int)(0.5 * 255) = 127.
     */
    public int getSelectedBackgroundColor() {
        int color = Color.BLACK;
        try {
            JSONObject bg = elementJSON.getJSONObject(typeName);
            if (bg.has("bgTypeSelected") && !bg.isNull("bgColorSelected")) {
                color = Color.parseColor(bg.getString("bgColorSelected"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedBackgroundColor] failed to get bgColorSelected", e);
        }

        // The round trip through HSV drops any alpha in the parsed color and replaces it with the
        // computed percentage alpha.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor((int) ((getSelectedBackgroundAlpha() / 100.0) * 255.0), hsv);

    }

    /**
     * Returns the raw stored number, which getSelectedBackgroundColor reads as a percentage; the
     * method returns 1 when the key is absent.
     */
    public float getSelectedBackgroundAlpha() {
        try {
            if (elementJSON.getJSONObject(typeName).has("bgAlphaSelected")) {
                return (float) elementJSON.getJSONObject(typeName).getDouble("bgAlphaSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedBackgroundAlpha] failed to get bgAlphaSelected", e);
        }
        return 1;
    }

    /**
     * Returns null when "bgShadeSelected" is absent or JSON null; otherwise a new BGShadeVo is
     * built on each call.
     */
    public BGShadeVo getSelectedBGShade() {
        try {
            if (!elementJSON.getJSONObject(typeName).isNull("bgShadeSelected")) {
                return new BGShadeVo(elementJSON.getJSONObject(typeName).getJSONObject("bgShadeSelected"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedBGShade] failed to get bgShadeSelected", e);
        }
        return null;
    }

    /**
     * Returns 0 when "icon" is absent. iconNotComplete treats only positive ids as real icons.
     */
    public int getIconId() {
        try {
            if (elementJSON.getJSONObject(typeName).has("icon")) {
                return elementJSON.getJSONObject(typeName).getInt("icon");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconId] failed to get icon", e);
        }
        return 0;
    }

    public int getIconSelectedId() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconSelected")) {
                return elementJSON.getJSONObject(typeName).getInt("iconSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconSelectedId] failed to get icon", e);

        }
        return 0;
    }

    /**
     * True only when the icon is enabled, has a positive id and has no path yet; a disabled icon
     * never counts as incomplete.
     */
    public boolean iconNotComplete() {
        return iconIsEnabled() && getIconId() > 0 && iconPath == null;
    }

    public boolean iconSelectedNotComplete() {
        return iconSelectedIsEnabled() && getIconSelectedId() > 0 && iconSelectedPath == null;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconSelectedPath() {
        return iconSelectedPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setIconSelectedPath(String iconPath) {
        this.iconSelectedPath = iconPath;
    }

    /**
     * The right-hand icon follows the same id, enabled flag and path pattern as the left icon,
     * with its own keys.
     */
    public int getIconRId() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconRight")) {
                return elementJSON.getJSONObject(typeName).getInt("iconRight");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconRId] failed to get iconRight", e);

        }
        return 0;
    }

    public String getIconRPath() {
        return iconRPath;
    }

    public void setIconRPath(String iconRPath) {
        this.iconRPath = iconRPath;
    }

    public boolean iconRNotComplete() {
        return iconRIsEnabled() && getIconRId() > 0 && iconRPath == null;
    }


    /**
     * True only when "iconColorEnabled" exists and is true. A value that is not a boolean makes
     * getBoolean throw, which is logged and gives false.
     */
    public boolean hasIconTintColor() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconColorEnabled") && elementJSON.getJSONObject(typeName).getBoolean("iconColorEnabled"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[hasIconTintColor] failed to get iconColorEnabled", e);
        }
        return false;
    }

    public boolean hasIconRTintColor() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconColorEnabledRight") && elementJSON.getJSONObject(typeName).getBoolean("iconColorEnabledRight"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[hasIconRTintColor] failed to get iconColorEnabledRight", e);
        }
        return false;
    }

    /**
     * Returns 0, a fully transparent color, when "iconColor" is absent or null.
     */
    public int getIconTintColor() {
        try {
            JSONObject color = elementJSON.getJSONObject(typeName);
            if (color.has("iconColor") && !color.isNull("iconColor")) {
                return Color.parseColor(color.getString("iconColor"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconTintColor] failed to get iconColor", e);
        }
        return 0;
    }

    public int getIconRTintColor() {
        try {
            JSONObject color = elementJSON.getJSONObject(typeName);
            if (color.has("iconColorRight") && !color.isNull("iconColorRight")) {
                return Color.parseColor(color.getString("iconColorRight"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconRTintColor] failed to get iconColorRight", e);
        }
        return 0;
    }


    /*----- TEXT -----*/


    @Deprecated
    private int getTextColor() {
        // Legacy flat text color, read only by getFont's fallback path; returns 0 when absent or
        // null.
        try {
            JSONObject color = elementJSON.getJSONObject(typeName);
            if (color.has("textColor") && !color.isNull("textColor")) {
                return Color.parseColor(color.getString("textColor"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getTextColor] failed to get textColor", e);
        }
        return 0;
    }

    /**
     * Legacy flat font size, used only when no fonts map exists; it defaults to 14 when "fontSize"
     * is absent.
     */
    @Deprecated
    private int getTextSize() {
        try {
            if (elementJSON.getJSONObject(typeName).has("fontSize")) {
                return elementJSON.getJSONObject(typeName).getInt("fontSize");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getTextSize] failed to get fontSize", e);
        }
        return 14;
    }


    /**
     * Requires "iconEnabled" to be present and true; the same pattern applies to the selected and
     * right-hand flags below.
     */
    public boolean iconIsEnabled() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconEnabled") && elementJSON.getJSONObject(typeName).getBoolean("iconEnabled"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[iconIsEnabled] failed to get iconEnabled", e);

        }
        return false;
    }

    public boolean iconSelectedIsEnabled() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconSelectedEnabled") && elementJSON.getJSONObject(typeName).getBoolean("iconSelectedEnabled"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[iconSelectedIsEnabled] failed to get iconEnabled", e);

        }
        return false;
    }

    public boolean iconRIsEnabled() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconEnabledRight") && elementJSON.getJSONObject(typeName).getBoolean("iconEnabledRight"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[iconRIsEnabled] failed to get iconEnabledRight", e);
        }
        return false;
    }

    /**
     * Serializes the live JSON, so setter changes appear here but resolved skin and icon paths and
     * the corner radius override do not.
     */
    @Override
    public String toString() {
        return this.elementJSON.toString();
    }


    /**
     * Read by getFont's fallback when the request is for VALUE with SELECTED; returns 0 when
     * "textColorSelected" is absent.
     */
    @Deprecated
    private int getSelectedTextColor() {
        try {
            if (this.elementJSON.getJSONObject(this.typeName).has("textColorSelected")) {
                return Color.parseColor(this.elementJSON.getJSONObject(this.typeName).getString("textColorSelected"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedTextColor] failed to get textColorSelected, json: " + this.elementJSON.toString(), e);
        }
        return 0;
    }

    /**
     * Converts the int color back to a hex string through ColorUtils, so getSelectedTextColor can
     * parse it again with Color.parseColor.
     */
    @Deprecated
    private void setSelectedTextColor(int color) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("textColorSelected", ColorUtils.getHexColor(color));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setSelectedTextColor] failed to set textColorSelected, color: " + color, e);
        }
    }

    /**
     * Defaults to 14, like the other legacy sizes.
     */
    @Deprecated
    private int getSelectedTextSize() {
        try {
            if (elementJSON.getJSONObject(typeName).has("fontSizeSelected")) {
                return elementJSON.getJSONObject(typeName).getInt("fontSizeSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedTextSize] failed to get fontSizeSelected, json: " + this.elementJSON.toString(), e);
        }
        return 14;
    }

    @Deprecated
    private void setSelectedTextSize(int size) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("fontSizeSelected", size);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setSelectedTextSize] failed to set fontSizeSelected, size: " + size, e);
        }
    }

    /**
     * Returns "" when "fontFaceSelected" is absent, which is the same empty default as the other
     * legacy font names.
     */
    @Deprecated
    private String getSelectedFont() {
        String fontName = "";
        try {
            if (elementJSON.getJSONObject(typeName).has("fontFaceSelected")) {
                fontName = elementJSON.getJSONObject(typeName).getString("fontFaceSelected");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedFont] failed to get fontFaceSelected, json: " + this.elementJSON.toString(), e);
        }
        return fontName;
    }


    /**
     * Label color for getFont's LABEL fallback; returns 0 when "textColorLabel" is absent.
     */
    @Deprecated()
    private int getLabelTextColor() {
        try {
            if (this.elementJSON.getJSONObject(this.typeName).has("textColorLabel")) {
                return Color.parseColor(this.elementJSON.getJSONObject(this.typeName).getString("textColorLabel"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getLabelTextColor] failed to get textColorLabel", e);
        }
        return 0;
    }

    /**
     * Label size for the LABEL fallback; it defaults to 14 when absent.
     */
    @Deprecated()
    private int getLabelTextSize() {
        try {
            if (this.elementJSON.getJSONObject(this.typeName).has("fontSizeLabel")) {
                return elementJSON.getJSONObject(this.typeName).getInt("fontSizeLabel");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getLabelTextSize] failed to get fontSizeLabel", e);
        }
        return 14;
    }

    /**
     * Returns "" when "fontFaceLabel" is absent.
     */
    @Deprecated()
    private String getLabelFont() {
        String fontName = "";
        try {
            if (this.elementJSON.getJSONObject(this.typeName).has("fontFaceLabel")) {
                fontName = this.elementJSON.getJSONObject(this.typeName).getString("fontFaceLabel");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getLabelFont] failed to get fontFaceLabel", e);
        }
        return fontName;
    }

    /**
     * Returns "" when "fontFace" is absent or null; the result feeds both getFont fallbacks.
     */
    @Deprecated
    private String getFontName() {
        String fontName = "";
        try {
            JSONObject font = this.elementJSON.getJSONObject(this.typeName);
            if (font.has("fontFace") && !font.isNull("fontFace")) {
                fontName = this.elementJSON.getJSONObject(this.typeName).getString("fontFace");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getFontName] failed to get fontFace", e);
        }

        return fontName;
    }

    /**
     * Resolves the legacy base font name to a Typeface through FontUtils.
     */
    @Deprecated
    private Typeface getFont(Context context) {
        return FontUtils.getFont(context, getFontName());
    }

    /**
     * Sorts by ascending z, so an element with z 2 comes before one with z 5 (the result is -1).
     * Explicit comparisons are used instead of subtraction, so extreme z values cannot overflow
     * into the wrong sign.
     */
    @Override
    public int compareTo(@NonNull ElementVo another) {
        final int anotherZ = another.getZ();
        final int thisZ = this.getZ();
        return thisZ > anotherZ ? 1 : thisZ < anotherZ ? -1 : 0;
    }

    /**
     * Orders elements top to bottom by ascending y; an element without a y sorts as 0.
     */
    public static class ElementYComparator implements Comparator<ElementVo> {

        @Override
        public int compare(ElementVo o1, ElementVo o2) {
            return (o1.getY() < o2.getY() ? -1 : (o1.getY() == o2.getY() ? 0 : 1));
        }
    }


    /**
     * Defaults to false when "stretchable" is absent.
     */
    public boolean isStretchable() {
        try {
            if (elementJSON.getJSONObject(typeName).has("stretchable")) {
                return elementJSON.getJSONObject(typeName).getBoolean("stretchable");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[isStretchable] failed to get stretchable", e);
        }
        return false;
    }

    /**
     * Returns "" rather than null when the key is absent or null, so callers can call equals on it
     * directly.
     */
    public String getBGType() {
        try {
            JSONObject bg = elementJSON.getJSONObject(typeName);
            if (bg.has("bgType") && !bg.isNull("bgType")) {
                return bg.getString("bgType");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBGType] failed to get bgType", e);
        }
        return "";
    }

    /**
     * Writes the type into the JSON; a following getBGType call returns it.
     */
    public void setBGType(String bgType) {
        try {
            this.elementJSON.getJSONObject(this.typeName).put("bgType", bgType);
        } catch (JSONException e) {
            Log.e("Element Vo","[setBgType] failed to set module bgtype  : " + bgType,e);
        }
    }

    /**
     * When the normal background is a skin, the clicked type is forced to "bgSkin" and
     * "bgTypeClicked" is ignored. This matches getClickedSkinPath falling back to the normal skin.
     */
    public String getClickedBGType() {
        if (getBGType().equals("bgSkin"))
            return getBGType();

        try {
            JSONObject bg = elementJSON.getJSONObject(typeName);
            if (bg.has("bgTypeClicked") && !bg.isNull("bgTypeClicked")) {
                return bg.getString("bgTypeClicked");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickedBGType] failed to get bgTypeClicked", e);
        }
        return "";
    }

    /**
     * Parses "bgColor" only when "bgType" is present and the color is not null; otherwise it
     * starts from opaque black. getBackgroundAlpha is read as a percentage, so 40 gives (int)(0.4
     * * 255) = 102 and the default 100 gives 255.
     */
    public int getBackgroundColor() {
        int color = Color.BLACK;
        try {
            JSONObject bgcolor = elementJSON.getJSONObject(typeName);
            if (bgcolor.has("bgType") && !bgcolor.isNull("bgColor")) {
                color = Color.parseColor(bgcolor.getString("bgColor"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBackgroundColor] failed to get bgColor", e);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor((int) ((getBackgroundAlpha() / 100.0) * 255.0), hsv);

    }

    /**
     * Stores the raw string, which getBackgroundColor later passes to Color.parseColor, so it
     * should be in a form that Color.parseColor accepts, such as "#RRGGBB".
     */
    public void setBackgroundColor(String backgroundColor) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("bgColor", backgroundColor);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setBackgroundColor] failed to set element bgcolor  : " + backgroundColor, e);
        }
    }

    /**
     * Parses "bgColorClicked" only when "bgTypeClicked" is present, and takes its alpha from
     * getClickedBackgroundAlpha with the same percentage scaling.
     */
    public int getClickedBackgroundColor() {
        int color = Color.BLACK;
        try {
            JSONObject bgcolor = elementJSON.getJSONObject(typeName);
            if (bgcolor.has("bgTypeClicked") && !bgcolor.isNull("bgColorClicked")) {
                color = Color.parseColor(bgcolor.getString("bgColorClicked"));

            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickedBackgroundColor] failed to get bgColorClicked", e);
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return Color.HSVToColor((int) ((getClickedBackgroundAlpha() / 100.0) * 255.0), hsv);

    }

    /**
     * Returns 100 (fully opaque) whenever the clicked type resolves to a skin, so a stored
     * "bgAlphaClicked" has no effect there.
     */
    public float getClickedBackgroundAlpha() {
        if (getClickedBGType().equals("bgSkin"))
            return 100;


        try {
            if (elementJSON.getJSONObject(typeName).has("bgAlphaClicked")) {
                return (float) elementJSON.getJSONObject(typeName).getDouble("bgAlphaClicked");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickedBackgroundAlpha] failed to get bgAlphaClicked", e);
        }
        return 100;
    }

    /**
     * Percentage from 0 to 100; it defaults to 100, fully opaque, when "bgAlpha" is absent.
     */
    public float getBackgroundAlpha() {
        try {
            if (elementJSON.getJSONObject(typeName).has("bgAlpha")) {
                return (float) elementJSON.getJSONObject(typeName).getDouble("bgAlpha");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBackgroundAlpha] failed to get bgAlpha", e);
        }
        return 100;
    }


    /**
     * Returns null when "bgShade" is absent or JSON null; a new BGShadeVo is built on every call.
     */
    public BGShadeVo getBGShade() {
        try {

            if (!elementJSON.getJSONObject(typeName).isNull("bgShade")) {
                return new BGShadeVo(elementJSON.getJSONObject(typeName).getJSONObject("bgShade"));

            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBGShade] failed to get bgShade", e);
        }
        return null;
    }

    /**
     * Same rule as getBGShade, using the "bgShadeClicked" key.
     */
    public BGShadeVo getClickedBGShade() {
        try {

            if (!elementJSON.getJSONObject(typeName).isNull("bgShadeClicked")) {
                return new BGShadeVo(elementJSON.getJSONObject(typeName).getJSONObject("bgShadeClicked"));

            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickedBGShade] failed to get bgShadeClicked", e);
        }
        return null;
    }

    /**
     * An override set through setCornerRadius takes priority. Otherwise the stored "radius" is
     * halved, so 20 gives 10, and an absent radius gives 0.
     */
    public float getCornerRadius() {
        if (mCustomRadius > -1f) {
            return mCustomRadius;
        }

        float radius = 0;
        try {
            if (elementJSON.getJSONObject(typeName).has("radius")) {
                radius = (float) elementJSON.getJSONObject(typeName).getDouble("radius");
                return radius / 2f;
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getCornerRadius] failed to get radius", e);
        }
        return radius;
    }

    /**
     * Any value greater than -1, including 0, overrides the JSON radius. A value of -1 or lower
     * acts like reserCornerRadius. The override is not parceled.
     */
    public void setCornerRadius(float floatCorner) {
        mCustomRadius = floatCorner;
    }

    /**
     * Restores the -1 sentinel, so getCornerRadius goes back to the JSON radius.
     */
    public void reserCornerRadius() {
        mCustomRadius = -1;
    }

    /**
     * Defaults to Color.GRAY when "clickColor" is absent or null.
     */
    public int getClickColor() {
        try {
            JSONObject color = elementJSON.getJSONObject(typeName);
            if (color.has("clickColor") && !color.isNull("clickColor")) {
                return Color.parseColor(color.getString("clickColor"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickColor] failed to get clickColor", e);
        }
        return Color.GRAY;
    }

    /**
     * Turns a percentage into a 0–255 alpha, so 40 gives (int)(0.4 * 255) = 102. It returns 255
     * when the key is absent.
     */
    public int getClickAlpha() {
        try {
            if (elementJSON.getJSONObject(typeName).has("clickColorAlpha")) {
                return (int) ((elementJSON.getJSONObject(typeName).getDouble("clickColorAlpha") / 100) * 255);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getClickAlpha] failed to get clickColorAlpha", e);
        }
        return 255;
    }

    /**
     * True only when "clickColorEnabled" is present and true.
     */
    public boolean clickColorIsEnabled() {
        try {
            if (elementJSON.getJSONObject(typeName).has("clickColorEnabled") && elementJSON.getJSONObject(typeName).getBoolean("clickColorEnabled"))
                return true;
        } catch (JSONException e) {
            Log.e(TAG, "[clickColorIsEnabled] failed to get clickColorEnabled", e);
        }
        return false;
    }

    /**
     * No has() check is made, so a missing "borderEnabled" makes getBoolean throw. The exception
     * is logged and the method returns false, and getBorderWidth then returns 0.
     */
    public boolean hasBorder() {
        try {
            if (elementJSON.getJSONObject(typeName).getBoolean("borderEnabled")) {
                return true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "[hasBorder] failed to get borderEnabled", e);
        }

        return false;
    }

    /**
     * Applies the border alpha from getAlphaBorder to the parsed color. It returns opaque black
     * when "borderColor" is absent or null.
     */
    public int getBorderColor() {
        try {
            JSONObject bColor = elementJSON.getJSONObject(typeName);
            if (bColor.has("borderColor") && !bColor.isNull("borderColor")) {
                int color = Color.parseColor(bColor.getString("borderColor"));
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                return Color.HSVToColor(getAlphaBorder(), hsv);


            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBorderColor] failed to get borderColor", e);
        }
        return Color.BLACK;
    }

    /**
     * Percentage scaled to 0–255, so 75 gives (int)(0.75 * 255) = 191; it defaults to 255.
     */
    private int getAlphaBorder() {
        try {
            if (elementJSON.getJSONObject(typeName).has("borderAlpha")) {
                return (int) ((elementJSON.getJSONObject(typeName).getDouble("borderAlpha") / 100) * 255);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getAlphaBorder] failed to get borderAlpha", e);
        }
        return 255;
    }

    /**
     * Returns 0 when the border is disabled; an enabled border without "borderSize" has width 1.
     */
    public int getBorderWidth() {
        try {
            if (hasBorder()) {
                return elementJSON.getJSONObject(typeName).has("borderSize") ? elementJSON.getJSONObject(typeName).getInt("borderSize") : 1;
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getBorderWidth] failed to get borderSize", e);
        }
        return 0;
    }

    /**
     * Defaults to 1 when "iconAlign" is absent.
     */
    public int getIconAlign() {
        try {
            if (elementJSON.getJSONObject(typeName).has("iconAlign")) {
                return elementJSON.getJSONObject(typeName).getInt("iconAlign");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getIconAlign] failed to get iconAlign", e);
        }
        return 1;
    }

    /**
     * Returns null, not "", when "title" is absent or JSON null.
     */
    public String getTitle() {
        try {
            JSONObject title = elementJSON.getJSONObject(typeName);
            if (title.has("title") && !title.isNull("title"))
                return elementJSON.getJSONObject(typeName).getString("title");
        } catch (JSONException e) {
            Log.e(TAG, "[getTitle] failed to get title", e);
        }
        return null;
    }

    /**
     * Writes the title into the JSON, so it is kept in toString and in parcels.
     */
    public void setTitle(String title) {
        try {
            if (elementJSON.getJSONObject(typeName) != null) {
                elementJSON.getJSONObject(typeName).put("title", title);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setTitle] failed to set title : " + title, e);
        }
    }

    /**
     * Each concrete subclass reports its own element type.
     */
    @Deprecated
    public abstract ElementType getType();

    /**
     * Returns the live object itself, so changes made by the caller also change what every getter
     * here reads.
     */
    public JSONObject getElementJSON() {
        return this.elementJSON;
    }


    /**
     * Defaults to false when "required" is absent.
     */
    public boolean isRequired() {
        try {
            if (elementJSON.getJSONObject(typeName).has("required")) {
                return elementJSON.getJSONObject(typeName).getBoolean("required");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[isRequired] failed to get required ", e);
        }
        return false;
    }


    /**
     * Always returns 0 in this class.
     */
    @Deprecated
    public int getReferentielUid() {
        return 0;
    }

    public ContentPathVo getLabelPath() {
        return this.labelPath;
    }

    public ContentPathVo getValuePath() {
        return this.valuePath;
    }

    public String getVisibilityPath() {
        return this.visibilityPath;
    }


    /**
     * Returns the live "locales" object, or null when the key is absent.
     */
    public JSONObject getLocales() {
        try {
            if (elementJSON.getJSONObject(typeName).has("locales")) {
                return elementJSON.getJSONObject(typeName).getJSONObject("locales");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getLocales] failed to get locales ", e);
        }
        return null;
    }

    /**
     * Returns the live list built in the constructor; it is never null, and it is empty when no
     * tags were given.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getCustomClass() {
        return this.customClass;
    }


}
