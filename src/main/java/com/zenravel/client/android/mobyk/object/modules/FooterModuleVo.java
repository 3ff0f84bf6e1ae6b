/*
 * Models a footer navigation module. On top of the common module data, it reads a screen
 * resolution, a language list and default language, the selected skin, the default index, button
 * width settings and a protocol code from the "module" object of jsonObjet. Most getters re-read
 * the JSON on each call and return a fallback after logging a JSONException; setters write into
 * the same JSON. Elements are parsed lazily into FooterNavElementVo objects and cached, and the
 * reported height depends on how many there are.
 */
package com.zenravel.client.android.mobyk.object.modules;

import android.util.Log;

import com.zenravel.client.android.mobyk.enums.ModuleType;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.commons.SizeVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FooterNavElementVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FooterModuleVo extends ModuleVo {
    private static final String TAG = "FooterModuleVo";
    private static final long serialVersionUID = 1L;
    private SizeVo mScreenSize;

    public FooterModuleVo(JSONObject json) throws MobyKException {
        super(json);
        // Marks every footer module with the "$FOOTER" tag at construction.
        tags.add("$FOOTER");
        try {
            // The resolution is optional; mScreenSize stays null when it is missing or JSON null,
            // while a missing "module" object fails construction.
            if (!jsonObjet.getJSONObject("module").isNull("resolution")) {
                mScreenSize = new SizeVo(jsonObjet.getJSONObject("module").getJSONObject("resolution"));
            }
        } catch (JSONException e) {
            throw new MobyKException(e.getMessage(), e);
        }
    }

    @Override
    public int getHeight() {
        int h = super.getHeight();
        // A footer with exactly one element reports height 0; any other count keeps the inherited
        // height. This call may trigger the lazy parse in getElements.
        if (getElements().size() == 1) {
            h = 0;
        }
        return h;
    }

    public SizeVo getScreenSize() {
        return mScreenSize;
    }

    public String getHeaderId() {
        try {
            if (jsonObjet.getJSONObject("module").has("modHeaderId")) {
                return jsonObjet.getJSONObject("module").getString("modHeaderId");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getHeaderId] failed to module modHeaderId", e);
        }
        return null;
    }

    @Override
    @Deprecated
    public ModuleType getType() {
        return ModuleType.FOOTER;
    }

    public List<String> getLangs() {
        List<String> langs = new ArrayList<String>();
        try {
            // Languages live under module.builder. A missing builder is caught and logged and
            // yields an empty list; if an entry fails partway, the entries read before it are
            // kept.
            if (jsonObjet.getJSONObject("module").getJSONObject("builder").has("langs")) {
                JSONArray array = jsonObjet.getJSONObject("module").getJSONObject("builder").getJSONArray("langs");
                for (int i = 0; i < array.length(); i++) {
                    langs.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getLangs] failed to module builder langs", e);
        }
        return langs;
    }

    public void setLangs(List<String> langs) {
        // The array is filled before the try block, so langs must not be null.
        JSONArray items = new JSONArray();
        for (String it : langs) {
            items.put(it);
        }
        try {
            if (jsonObjet.getJSONObject("module") != null
                    && jsonObjet.getJSONObject("module").getJSONObject("builder") != null) {
                jsonObjet.getJSONObject("module").getJSONObject("builder").put("langs", items);
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "[setLangs] failed to set module builder langs : " + items.toString(),
                    e);
        }
    }

    public String getDefaultLang() {
        try {
            // The key is the lowercase "defaultlang"; null is returned when it is absent.
            if (jsonObjet.getJSONObject("module").getJSONObject("builder").has("defaultlang")) {
                return jsonObjet.getJSONObject("module").getJSONObject("builder").getString("defaultlang");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getDefaultLang] failed to module builder defaultlang", e);
        }
        return null;
    }

    public void setDefaultLang(String defaultLang) {
        try {
            if (jsonObjet.getJSONObject("module") != null
                    && jsonObjet.getJSONObject("module").getJSONObject("builder") != null) {
                jsonObjet.getJSONObject("module").getJSONObject("builder").put("defaultlang", defaultLang);
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "[setDefaultLang] failed to set module builder defaultlang : " + defaultLang,
                    e);
        }
    }

    @Override
    public List<ElementVo> getElements() {
        // Parsed only on the first call, then served from the cache. If parsing fails partway, the
        // list keeps the elements built so far and is never re-parsed, because elements is no
        // longer null.
        if (elements == null) {
            elements = new ArrayList<ElementVo>();
            try {
                if (jsonObjet.getJSONObject("module").has("elements")) {
                    JSONArray array = jsonObjet.getJSONObject("module").getJSONArray("elements");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        elements.add(new FooterNavElementVo(obj));
                    }
                }
            } catch (JSONException | MobyKException e) {
                Log.e(TAG, "[getElements] failed to module elements", e);
            }
        }
        return elements;
    }

    public int getSelectedSkinId() {
        try {
            // Returns 0 when no skin is stored.
            if (jsonObjet.getJSONObject("module").has("selectedSkin")) {
                return jsonObjet.getJSONObject("module").getInt("selectedSkin");
            }
        } catch (JSONException e) {
            Log.e(TAG, "[getSelectedSkinId] failed to module elements", e);
        }
        return 0;
    }

    public void setSelectedSkinId(int selectedSkinId) {
        try {
            if (jsonObjet.getJSONObject("module") != null) {
                jsonObjet.getJSONObject("module").put("selectedSkin", selectedSkinId);
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "[setSelectedSkinId] failed to set module selectedSkin : " + selectedSkinId,
                    e);
        }
    }

    public int getDefaultIndex() {
        int i = 0;
        try {
            // Read from module["@attributes"]["default"]; any missing level logs and leaves the
            // index at 0.
            i = jsonObjet.getJSONObject("module").getJSONObject("@attributes").getInt("default");
        } catch (JSONException e) {
            Log.e(TAG, "[getDefaultIndex] failed to module elements", e);
        }
        return i;
    }

    public void setDefaultIndex(int defaultIndex) {
        try {
            if (jsonObjet.getJSONObject("module") != null
                    && jsonObjet.getJSONObject("module").getJSONObject("@attributes") != null) {
                jsonObjet.getJSONObject("module").getJSONObject("@attributes").put("default", defaultIndex);
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "[setDefaultIndex] failed to set module defaultIndex : " + defaultIndex,
                    e);
        }
    }

    @Override
    public boolean elementsNotComplete() {
        // Always reports complete, so no separate element loading is requested for the footer.
        return false;
    } // The footer reads its elements directly from the module JSON

    @Override
    public boolean containElement() {
        return false;
    }

    public int getWidthButton() {
        // Falls back to 1 when manualwidthvalue is missing or not an integer.
        int i = 1;
        try {
            i = jsonObjet.getJSONObject("module").getInt("manualwidthvalue");
        } catch (JSONException e) {
            Log.e(TAG, "[getWidthButton] failed to module manualwidthvalue", e);
        }
        return i;
    }

    public void setWidthButton(int widthButton) {
        try {
            if (jsonObjet.getJSONObject("module") != null) {
                jsonObjet.getJSONObject("module").put("manualwidthvalue", widthButton);
            }
        } catch (JSONException e) {
            Log.e(TAG,
                    "[setWidthButton] failed to set module manualwidthvalue : " + widthButton,
                    e);
        }
    }

    public boolean isManualWidth() {
        boolean b = false;
        try {
            // Accepts a number or a boolean: a nonzero number such as 2 gives true and 0 gives
            // false; any other value goes through getBoolean. A missing key throws from get and
            // yields false.
            Object v = jsonObjet.getJSONObject("module").get("manualwidth");
            b = v instanceof Number ? ((Number) v).intValue() != 0
                    : jsonObjet.getJSONObject("module").getBoolean("manualwidth");
        } catch (JSONException e) {
            Log.e(TAG, "[isManualWidth] failed to module manualwidth", e);
        }
        return b;
    }

    /**
     * Stores an int, which isManualWidth reads through its numeric branch.
     */
    public void setManualWidth(int width) {
        try {
            if (jsonObjet.getJSONObject("module") != null) {
                jsonObjet.getJSONObject("module").put("manualwidth", width);
            }
        } catch (JSONException e) {
            Log.e(TAG, "[setManualWidth] failed to set module manualwidth : " + width, e);
        }
    }

    public int getProtocolVersionCode() {
        int i = 0;
        try {
            // Read from module["@attributes"]["protocol"], with 0 when absent.
            i = jsonObjet.getJSONObject("module").getJSONObject("@attributes").getInt("protocol");
        } catch (JSONException e) {
            Log.e(TAG, "[getProtocolVersionCode] failed to module elements", e);
        }
        return i;
    }

    /**
     * An inner class, so each instance needs an enclosing FooterModuleVo to be created.
     */
    public class FooterNavElementVoSubUidComparator implements Comparator<FooterNavElementVo> {
        @Override
        public int compare(FooterNavElementVo lhs, FooterNavElementVo rhs) {
            // Sorts by ascending sub uid: comparing 3 with 5 gives -2, so the element with sub uid
            // 3 comes first.
            return lhs.getSubUid() - rhs.getSubUid();
        }
    }

}
