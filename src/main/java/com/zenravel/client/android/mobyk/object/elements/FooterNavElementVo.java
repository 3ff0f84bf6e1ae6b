/*
 * Models one footer navigation item on top of a button element whose settings live in a JSON
 * object, nested under the key held in the inherited typeName field. The constructor lets the
 * parent parse the JSON, then rewrites each ActionVo found in the trigger macros into a
 * GO_TO_FOOTER_ITEM action aimed at this item's subid, with fade animations both ways. The style
 * getters and setters read and write that nested object directly, so changes made through them
 * stay in elementJSON. Parceling writes the JSON text plus six strings and rebuilds through the
 * same constructor. Equality and hashing depend only on the subid.
 */
package com.zenravel.client.android.mobyk.object.elements;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ActionType;
import com.zenravel.client.android.mobyk.enums.ElementType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.AnimationVo;
import com.zenravel.client.android.mobyk.object.action.ActionVo;
import com.zenravel.client.android.mobyk.object.action.event.MacroScriptVo;
import com.zenravel.client.android.mobyk.object.action.instruction.IInstruction;
import com.zenravel.client.android.mobyk.utils.ColorUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Width and height are kept in local fields, so the parent's values are copied once and are then
 * overridden.
 */
public class FooterNavElementVo extends ButtonElementVo implements Parcelable
{
    private static final String TAG = FooterNavElementVo.class.getSimpleName();
    /**
     * Rebuilds an item by running the JSON constructor again, so trigger rewriting happens again
     * on the copy, then restores typeName and the five path strings.
     */
    public static final Parcelable.Creator<ElementVo> CREATOR = new Parcelable.Creator<ElementVo>()
    {
        @Override
        public FooterNavElementVo createFromParcel(Parcel source)
        {
            FooterNavElementVo navElement = null;
            try
            {
                // Reads must follow the exact order used in writeToParcel: JSON first, then
                // typeName, mSkinPath, mClickedSkinPath, iconPath, mSelectedSkinPath,
                // iconSelectedPath; reordering either side shifts every later value into the wrong
                // field.
                navElement = new FooterNavElementVo(new JSONObject(source.readString()));
                navElement.typeName = source.readString();
                navElement.mSkinPath = source.readString();
                navElement.mClickedSkinPath = source.readString();
                navElement.iconPath = source.readString();
                navElement.mSelectedSkinPath = source.readString();
                navElement.iconSelectedPath = source.readString();
            }
            catch(JSONException|MobyKException e)
            {
                // A parse failure is only logged, and the caller receives null instead of an
                // exception.
                Log.e(TAG, "[Parcelable.Creator] failed to create parcelable", e);
                navElement = null;
            }
            return navElement;
        }

        @Override
        public FooterNavElementVo[] newArray(int size)
        {
            // Asking this creator for an array throws UnsupportedOperationException; only single
            // instances are rebuilt.
            throw new UnsupportedOperationException();
        }
    };
    /**
     * Field initializers run after the parent constructor returns, and super.getWidth() calls the
     * parent implementation, not the override below, so these start from the parent's values.
     */
    private int width = super.getWidth();
    private int height = super.getHeight();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public FooterNavElementVo(JSONObject elementJSON) throws MobyKException
    {
        // The parent parses the JSON first; getTriggers() and getSubUid() below read what it has
        // set up.
        super(elementJSON);

        // Dans le cas où on est nav, on gère la navigation
        if(this.getTriggers()!=null)
        {
            for(String key:this.getTriggers().keySet())
            {
                List<MacroScriptVo> myMacro = this.getTriggers().get(key);

                for(MacroScriptVo triggerEventVo:myMacro)
                {
                    if(triggerEventVo.getInstructions()!=null)
                    {
                        for(IInstruction instruction : triggerEventVo.getInstructions())
                        {
                            // Only instructions whose runtime class is ActionVo or a subclass are
                            // changed. Their type is forced to GO_TO_FOOTER_ITEM whatever it was,
                            // and the target is this item's subid (0 when the JSON lacks it).
                            if (ActionVo.class.isAssignableFrom(instruction.getClass()))
                            {
                                ((ActionVo) instruction).setType(ActionType.GO_TO_FOOTER_ITEM);
                                ((ActionVo) instruction).setSelectFooterItem(this.getSubUid());

                                // Animation en mode fade par defaut
                                ((ActionVo) instruction).setBackAnimation(new AnimationVo(AnimationVo.AnimationType.ANIMATION_FADE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_NONE));
                                ((ActionVo) instruction).setNextAnimation(new AnimationVo(AnimationVo.AnimationType.ANIMATION_FADE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_NONE));
                            }
                        }
                    }

                    // The onFailed list gets the same rewriting, so the failure path also
                    // navigates to this footer item.
                    if(triggerEventVo.getOnFailed()!=null)
                    {
                        for(IInstruction instruction : triggerEventVo.getOnFailed())
                        {
                            if (ActionVo.class.isAssignableFrom(instruction.getClass()))
                            {
                                ((ActionVo) instruction).setType(ActionType.GO_TO_FOOTER_ITEM);
                                ((ActionVo) instruction).setSelectFooterItem(this.getSubUid());

                                // Animation en mode fade par defaut
                                ((ActionVo) instruction).setBackAnimation(new AnimationVo(AnimationVo.AnimationType.ANIMATION_FADE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_NONE));
                                ((ActionVo) instruction).setNextAnimation(new AnimationVo(AnimationVo.AnimationType.ANIMATION_FADE, AnimationVo.AnimationDirection.ANIMATION_DIRECTION_NONE));
                            }
                        }
                    }

                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Parcelable methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Width and height set through setWidth/setHeight are not written, so a rebuilt copy
        // starts again from the parent's values.
        dest.writeString(elementJSON.toString());
        dest.writeString(typeName);
        dest.writeString(mSkinPath);
        dest.writeString(mClickedSkinPath);
        dest.writeString(iconPath);
        dest.writeString(mSelectedSkinPath);
        dest.writeString(iconSelectedPath);

    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ElementType getType()
    {
        return ElementType.NAV_ELEMENT;
    }

    /**
     * get Subid value
     *
     * @return subId
     */
    public int getSubUid()
    {
        // Reads elementJSON[typeName]["@attributes"]["subid"]. For example
        // {"item":{"@attributes":{"subid":4}}} with typeName "item" gives 4. A missing or
        // non-numeric value is logged and gives 0.
        int subUid = 0;
        try
        {
            subUid = elementJSON.getJSONObject(typeName).getJSONObject("@attributes").getInt("subid");
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getSubUid] failed to get subid, json: " + elementJSON.toString(), e);
        }
        return subUid;
    }

    public int getTitleId()
    {
        int titleId = 0;
        try
        {
            // The title is read as an int straight from the typeName object, not from
            // "@attributes"; a missing or non-numeric value gives 0.
            titleId = elementJSON.getJSONObject(typeName).getInt("title");
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getTitleId] failed to get title, json: " + elementJSON.toString(), e);
        }
        return titleId;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Both branches give the subid itself, so the hash is 31 + subid; subid 4 gives 35. This
        // matches equals, which also compares only subids.
        result = prime * result + ((getSubUid() == 0) ? 0 : getSubUid());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {

        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // An exact class match is required, so a subclass instance never equals a
        // FooterNavElementVo.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        FooterNavElementVo other = (FooterNavElementVo) obj;
        // Both branches reduce to comparing the two subids. Two items whose subid is missing both
        // read 0 and so count as equal.
        if (getSubUid() == 0)
        {
            if (other.getSubUid() != 0)
            {
                return false;
            }
        }
        else if (this.getSubUid() != other.getSubUid())
        {
            return false;
        }

        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Footer navigation specific getter/setter
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public int getUnselectedColor()
    {
        try
        {
            // The value is a color string parsed by Color.parseColor. When the key is absent, or
            // the typeName object is missing, the result is Color.GRAY.
            if(elementJSON.getJSONObject(typeName).has("unselectedColor"))
            {
                return Color.parseColor(elementJSON.getJSONObject(typeName).getString("unselectedColor"));
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getUnselectedColor] failed to get unselectedColor, json: " + elementJSON.toString(), e);
        }
        return Color.GRAY;
    }

    public void setUnselectedColor(int color)
    {
        try
        {
            // Only an existing key is overwritten. When the JSON has no unselectedColor, the new
            // color is not stored and the getter keeps returning GRAY.
            if(elementJSON.getJSONObject(typeName).has("unselectedColor"))
            {
                elementJSON.getJSONObject(typeName).put("unselectedColor", ColorUtils.getHexColor(color));
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setUnselectedColor] failed to set unselectcolor, color: " + color, e);
        }
    }

    public int getSelectedCornerRadius()
    {
        try
        {
            // A missing key gives a radius of 0, and the setter below also updates only a key that
            // already exists.
            if(elementJSON.getJSONObject(typeName).has("radiusSelected"))
            {
                return elementJSON.getJSONObject(typeName).getInt("radiusSelected");
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getSelectedCornerRadius] failed to get radiusSelected, json: " + elementJSON.toString(), e);
        }
        return 0;
    }

    public void setSelectedCornerRadius(int cornerRadius)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName).has("radiusSelected"))
            {
                elementJSON.getJSONObject(typeName).put("radiusSelected", cornerRadius);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedCornerRadius] failed to set radiusSelected, cornerRadius: " + cornerRadius, e);
        }
    }

    public boolean hasSelectedBorder()
    {
        try
        {
            // There is no has() check, so a missing key makes getBoolean throw; every such call
            // logs an error and returns false.
            return elementJSON.getJSONObject(typeName).getBoolean("borderEnabledSelected");
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[hasSelectedBorder] failed to get borderEnabledSelected, json: " + elementJSON.toString(), e);
        }
        return false;
    }

    public void setSelectedBorder(boolean selected)
    {
        try
        {
            // Unlike setUnselectedColor, this creates the key when it is absent.
            if(elementJSON.getJSONObject(typeName) != null)
            {
                elementJSON.getJSONObject(typeName).put("borderEnabledSelected", selected);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedBorder] failed to set borderEnabledSelected, selected: " + selected, e);
        }
    }

    public int getSelectedBorderColor()
    {
        try
        {
            if(elementJSON.getJSONObject(typeName).has("borderColorSelected"))
            {
                // The stored color's own alpha is replaced. The color goes through HSV and back
                // with the alpha from getSelectedAlphaBorder. For example "#FF0000" with
                // borderAlphaSelected 50 becomes red with alpha 127.
                int color = Color.parseColor(elementJSON.getJSONObject(typeName).getString("borderColorSelected"));

                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);
                color = Color.HSVToColor(getSelectedAlphaBorder(), hsv);
                return color;
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getSelectedBorderColor] failed to get borderColorSelected, json: " + elementJSON.toString(), e);
        }
        // When no border color is stored, opaque black is returned and borderAlphaSelected is not
        // applied.
        return Color.BLACK;
    }

    public void setSelectedBorderColor(int color)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName) != null)
            {
                // Stored as a hex string so that getSelectedBorderColor can parse it back
                elementJSON.getJSONObject(typeName).put("borderColorSelected", ColorUtils.getHexColor(color));
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedBorderColor] failed to set borderColorSelected, color " + color, e);
        }
    }

    /**
     * @return alpha between 0 and 255
     */
    private int getSelectedAlphaBorder()
    {
        try
        {
            if(elementJSON.getJSONObject(typeName).has("borderAlphaSelected"))
            {
                // The JSON keeps alpha as a percentage from 0 to 100. The cast truncates, so 50
                // gives (int)(0.5 * 255) = 127, and a missing key gives 255, fully opaque.
                double alphaBorder = elementJSON.getJSONObject(typeName).getDouble("borderAlphaSelected");
                return (int) ((alphaBorder / 100.0) * 255);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getSelectedAlphaBorder] failed to get borderAlphaSelected, json: " + elementJSON.toString(), e);
        }
        return 255;
    }

    /**
     * @param alphaByte needs to be between 0 and 255
     */
    private void setSelectedAlphaBorder(int alphaByte)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName) != null)
            {
                // This is the inverse of the getter, storing a percentage. 127 becomes about
                // 49.80, so a value of 50 read and written back does not return exactly 50.
                double alpha = (alphaByte / 255.0) * 100;
                elementJSON.getJSONObject(typeName).put("borderAlphaSelected", alpha);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedAlphaBorder] failed to set borderAlphaSelected, json: " + elementJSON.toString(), e);
        }
    }

    /**
     * Get border width in dp
     *
     * @return border width in dp
     */
    public int getSelectedBorderWidth()
    {
        try
        {
            // Depends on hasSelectedBorder(), the selected border flag. No
            // border gives 0. A border without borderSizeSelected gives 1 dp.
            if(hasSelectedBorder())
            {
                return elementJSON.getJSONObject(typeName).has("borderSizeSelected") ? elementJSON.getJSONObject(typeName).getInt("borderSizeSelected") : 1;
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getSelectedBorderWidth] failed to get borderSizeSelected, json: " + elementJSON.toString(), e);
        }
        return 0;
    }

    /**
     * @param borderWidth in dp
     */
    public void setSelectedBorderWidth(int borderWidth)
    {
        try
        {
            // While hasSelectedBorder() is false the width passed in is dropped.
            if(hasSelectedBorder())
            {
                if(elementJSON.getJSONObject(typeName) != null)
                {
                    elementJSON.getJSONObject(typeName).put("borderSizeSelected", borderWidth);
                }
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedBorderWidth] failed to set borderSizeSelected, borderWidth: " + borderWidth, e);
        }
    }

    /**
     * Get if the selected icon has a tint color
     *
     * @return true if it has a tint color
     */
    public boolean hasSelectedIconTintColor()
    {
        try
        {
            // isNull is true for both a missing key and a JSON null, so both give false without
            // logging. hasIconColorSelected uses has() instead, so an explicit null there throws
            // in getBoolean and is logged.
            if(!elementJSON.getJSONObject(typeName).isNull("iconColorSelectedEnabled"))
            {
                return elementJSON.getJSONObject(typeName).getBoolean("iconColorSelectedEnabled");
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[hasSelectedIconTintColor] failed to get iconColorSelectedEnabled, json: " + elementJSON.toString(), e);
        }
        return false;
    }

    public void setSelectedIconColor(boolean selectedIconTintColor)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName) != null)
            {
                // This writes the same iconColorSelectedEnabled key as setIconColorSelection, so
                // the two setters are interchangeable.
                elementJSON.getJSONObject(typeName).put("iconColorSelectedEnabled", selectedIconTintColor);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedIconColor] failed to set iconColorSelectedEnabled, selectedIconTintColor: " + selectedIconTintColor, e);
        }
    }

    /**
     * Get if the selected icon has a tint color
     *
     * @return true if it has a tint color
     */
    public boolean hasIconColorSelected()
    {
        try
        {
            if(elementJSON.getJSONObject(typeName).has("iconColorSelectedEnabled"))
            {
                return elementJSON.getJSONObject(typeName).getBoolean("iconColorSelectedEnabled");
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[hasIconColorSelected] failed to get iconColorSelectedEnabled, json: " + elementJSON.toString(), e);
        }
        return false;
    }

    /**
     * Defines if the selected icon has a tint color
     *
     * @param hasIconColorSelection true if has a tint color selection
     */
    public void setIconColorSelection(boolean hasIconColorSelection)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName) != null)
            {
                elementJSON.getJSONObject(typeName).put("iconColorSelectedEnabled", hasIconColorSelection);
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setIconColorSelection] failed to set setIconColorSelection, hasIconColorSelection: " + hasIconColorSelection, e);
        }
    }

    /**
     * Get selected icon's tint color
     *
     * @return icon color
     */
    public int getIconSelectedTintColor()
    {
        try
        {
            if(elementJSON.getJSONObject(typeName).has("iconColorSelected"))
            {
                return Color.parseColor(elementJSON.getJSONObject(typeName).getString("iconColorSelected"));
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[getIconSelectedTintColor] failed to get iconColorSelected, json: " + elementJSON.toString(), e);
        }
        // With no iconColorSelected key the tint is Color.TRANSPARENT.
        return Color.TRANSPARENT;
    }

    /**
     * Set icon selected tint color
     *
     * @param color icon selected color
     */
    public void setSelectedIconColor(int color)
    {
        try
        {
            if(elementJSON.getJSONObject(typeName) != null)
            {
                // The color goes into the same iconColorSelected key that getIconSelectedTintColor
                // parses.
                elementJSON.getJSONObject(typeName).put("iconColorSelected", ColorUtils.getHexColor(color));
            }
        }
        catch(JSONException e)
        {
            Log.e(TAG, "[setSelectedIconColor] failed to get setSelectedIconColor, json: " + color, e);
        }
    }

    @Override
    public void setWidth(int widthNav)
    {
        // Only the local field changes; neither the JSON nor the parent's stored size is updated.
        width = widthNav;
    }

    @Override
    public void setHeight(int heightNav)
    {
        height = heightNav;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

    @Override
    public int getHeight()
    {
        return height;
    }
}
