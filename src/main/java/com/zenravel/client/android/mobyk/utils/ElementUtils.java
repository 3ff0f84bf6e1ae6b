/*
 * Builds the layered background drawables for an element in its normal, selected and pressed
 * states. Each state's dispatcher switches on the element's background type string and reads that
 * state's alpha as a percentage. It then hands off to a skin, shade or colour builder. All of
 * these builders start from a rounded-rect ShapeDrawable sized by the element's corner radius,
 * then pass their array to a border step that may append one border layer on top. Callers get a
 * Drawable array, which getBackgroundDrawableElement wraps in a LayerDrawable for the normal
 * state.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;

public class ElementUtils {

    /**
     * Alpha arrives in 0..1 and is scaled to 0..255 with truncation, so 0.5 gives 127. The same
     * value is set on the passed shade object, which the dispatchers take straight from the
     * element, and on the drawable. The shader factory from ViewUtils supplies the gradient fill
     * in place of a paint colour.
     */
    public static Drawable[] getBackgroundShadeDrawableArrayElement(Context context, ElementVo element, BGShadeVo shade, float alpha) {
        ShapeDrawable defaultBG = initDefaultBG(context, element, alpha);

        Drawable[] layers = new Drawable[] {defaultBG};

        int bgAlpha = (int) (alpha * 255.0);

        shade.setAlpha(bgAlpha);

        defaultBG.setShaderFactory(ViewUtils.getShaderGradient(shade));
        defaultBG.setAlpha(bgAlpha);

        return initBorders(context, element, layers);
    }

    /**
     * Fills the rounded shape with a solid colour through its paint. The alpha given here is
     * applied only by initDefaultBG, on the drawable rather than on the colour.
     */
    public static Drawable[] getBackgroundColorDrawableArrayElement(Context context, ElementVo element, int color, float alpha) {
        ShapeDrawable defaultBG = initDefaultBG(context, element, alpha);
        Drawable[] layers = new Drawable[] {defaultBG};

        defaultBG.getPaint().setColor(color);

        return initBorders(context, element, layers);
    }

    /**
     * With a non-null skinPath, the default shape is dropped and the result starts with the skin
     * image from MediaUtils, sized w by h and given the scaled alpha. With a null skinPath the
     * plain rounded shape is kept. The IMobyContext wrapper is passed because MediaUtils takes it;
     * the other steps use its plain Context.
     */
    public static Drawable[] getBackgroundSkinDrawableArrayElement(IMobyContext context, ElementVo element, String skinPath, float alpha, int w, int h) {
        ShapeDrawable defaultBG = initDefaultBG(context.getContext(), element, alpha);
        Drawable[] layers = new Drawable[] {defaultBG};

        // the skin image replaces the default background when present
        if (skinPath != null){
            float dCornerRadius = SizeUtils.getOptimalSizeFloatValue(context.getContext(), element.getCornerRadius());
            int bgAlpha = (int) (alpha * 255.0);

            Drawable image = MediaUtils.getSkinDrawable(context, skinPath, w, h);
            layers = new Drawable[] {image};

            image.setAlpha(bgAlpha);
        }

        return initBorders(context.getContext(), element, layers);
    }

    /**
     * "bgSkin" and "bgShade" select their builders, and any other type falls to the solid colour.
     * A null type makes the String switch throw NullPointerException. Alpha is stored as a
     * percentage, so 80 becomes 0.8F here and 204 after scaling.
     */
    public static Drawable[] getBackgroundDrawableArrayElement(IMobyContext context, ElementVo element, int w, int h) {

        Drawable[] bdLayer;

        switch (element.getBGType()){
            case "bgSkin":
                bdLayer = getBackgroundSkinDrawableArrayElement(context, element, element.getSkinPath(), element.getBackgroundAlpha() / 100F, w, h);
                break;
            case "bgShade":
                bdLayer = getBackgroundShadeDrawableArrayElement(context.getContext(), element, element.getBGShade(), element.getBackgroundAlpha() / 100F);
                break;
            default:
                bdLayer = getBackgroundColorDrawableArrayElement(context.getContext(), element, element.getBackgroundColor(), element.getBackgroundAlpha() / 100F
                );
                break;

        }

        return bdLayer;
    }

    /**
     * Mirrors the normal-state dispatcher but reads every input from the selected-state getters,
     * so both states share the same shape and border handling.
     */
    public static Drawable[] getBackgroundSelectedDrawableArrayElement(IMobyContext context, ElementVo element, int w, int h) {

        Drawable[] bdLayer;

        switch (element.getSelectedBGType()){
            case "bgSkin":
                bdLayer = getBackgroundSkinDrawableArrayElement(context, element, element.getSelectedSkinPath(), element.getSelectedBackgroundAlpha() / 100F, w, h);
                break;
            case "bgShade":
                bdLayer = getBackgroundShadeDrawableArrayElement(context.getContext(), element, element.getSelectedBGShade(), element.getSelectedBackgroundAlpha() / 100F);
                break;
            default:
                bdLayer = getBackgroundColorDrawableArrayElement(context.getContext(), element, element.getSelectedBackgroundColor(), element.getSelectedBackgroundAlpha() / 100F
                );
                break;

        }

        return bdLayer;
    }

    /**
     * LayerDrawable draws its layers in array order, so a border appended last paints over the
     * background.
     */
    public static Drawable getBackgroundDrawableElement(IMobyContext context, ElementVo element, int w, int h) {
        return new LayerDrawable(getBackgroundDrawableArrayElement(context, element, w, h));
    }

    /**
     * Same as the normal shade builder, except that the border step is the pressed variant.
     */
    public static Drawable[] getBackgroundPressedShadeDrawableArrayElement(Context context, ElementVo elt, BGShadeVo shade, float alpha) {
        ShapeDrawable defaultBG = initDefaultBG(context, elt, alpha);

        Drawable[] layers = new Drawable[] {defaultBG};
        int bgAlpha = (int) (alpha * 255.0);

        shade.setAlpha(bgAlpha);

        defaultBG.setShaderFactory(ViewUtils.getShaderGradient(shade));
        defaultBG.setAlpha(bgAlpha);

        return initPressedBorders(context, elt, layers);
    }

    /**
     * Solid-colour pressed background; as in the normal colour builder, the alpha lives on the
     * drawable and the colour on its paint.
     */
    public static Drawable[] getBackgroundPressedColorDrawableArrayElement(Context context, ElementVo elt, int color, float alpha) {
        ShapeDrawable defaultBG = initDefaultBG(context, elt, alpha);
        initClickBG(context, elt);

        Drawable[] layers = new Drawable[] {defaultBG};

        defaultBG.getPaint().setColor(color);

        return initPressedBorders(context, elt, layers);
    }

    /**
     * Pressed counterpart of the skin builder, with the same rule: a non-null skinPath replaces
     * the default shape with the image.
     */
    public static Drawable[] getBackgroundPressedSkinDrawableArrayElement(IMobyContext context, ElementVo element, String skinPath, float alpha, int w, int h) {
        ShapeDrawable defaultBG = initDefaultBG(context.getContext(), element, alpha);
        Drawable[] layers = new Drawable[]{defaultBG};

        // the skin image replaces the default background when present
        if (skinPath != null){
            float dCornerRadius = SizeUtils.getOptimalSizeFloatValue(context.getContext(), element.getCornerRadius());
            int bgAlpha = (int) (alpha * 255.0);

            Drawable image = MediaUtils.getSkinDrawable(context, skinPath, w, h);
            layers = new Drawable[] {image};

            image.setAlpha(bgAlpha);
        }

        return initPressedBorders(context.getContext(), element, layers);
    }

    /**
     * Reads the clicked-state getters and uses the same type strings as the other dispatchers; an
     * unrecognised type gets a solid colour.
     */
    public static Drawable[] getBackgroundPressedDrawableArrayElement(IMobyContext context, ElementVo element, int w, int h) {
        Drawable[] bdLayer;

        switch (element.getClickedBGType()){
            case "bgSkin":
                bdLayer = getBackgroundPressedSkinDrawableArrayElement(context, element, element.getClickedSkinPath(), element.getClickedBackgroundAlpha() / 100F, w, h);
                break;
            case "bgShade":
                bdLayer = getBackgroundPressedShadeDrawableArrayElement(context.getContext(), element, element.getClickedBGShade(), element.getClickedBackgroundAlpha() / 100F);
                break;
            default:
                bdLayer = getBackgroundPressedColorDrawableArrayElement(context.getContext(), element, element.getClickedBackgroundColor(),
                        element.getClickedBackgroundAlpha() / 100F
                );
                break;

        }

        return bdLayer;
    }

    /**
     * The eight outer radii are four x,y pairs, one per corner, all set to the corner radius after
     * SizeUtils scales it for the device. The inset rectangle and the inner radii are all zero.
     */
    public static RoundRectShape getRect(Context context, ElementVo elt) {
        float dCornerRadius = SizeUtils.getOptimalSizeFloatValue(context, elt.getCornerRadius());
        return new RoundRectShape(
                new float[]{dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius}
                , new RectF(0,0,0,0), new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
    }

    /**
     * Shared first step of every builder: a fresh shape from getRect, with its drawable alpha
     * scaled from 0..1 to 0..255.
     */
    private static ShapeDrawable initDefaultBG(Context context, ElementVo elt, float alpha) {
        ShapeDrawable defaultBG = new ShapeDrawable(getRect(context, elt));

        int bgAlpha = (int) (alpha * 255.0);

        defaultBG.setAlpha(bgAlpha);

        return defaultBG;
    }

    /**
     * Builds a rounded shape in the element's click colour; calling setAlpha after setColor
     * replaces the alpha byte of that colour with getClickAlpha.
     */
    private static ShapeDrawable initClickBG(Context context, ElementVo elt) {
        RoundRectShape rs = getRect(context, elt);

        ShapeDrawable clickBG = new ShapeDrawable(rs);
        clickBG.getPaint().setColor(elt.getClickColor());
        clickBG.getPaint().setAlpha(elt.getClickAlpha());

        return clickBG;
    }

    /**
     * When the element has a border, returns a new array one element longer with the border
     * drawable last, so it draws above the background. Otherwise the input array itself is
     * returned unchanged. The border width is scaled by SizeUtils before use.
     */
    private static Drawable[] initBorders(Context context, ElementVo elementVo, Drawable[] layers) {
        if (elementVo.hasBorder()) {
            RoundRectShape rectS = getRect(context, elementVo);

            ShapeDrawable roundBorder = new CustomShapeDrawable(rectS, elementVo.getBorderColor(), 
                    SizeUtils.getOptimalWidth(context, elementVo.getBorderWidth()));

            Drawable[] layersTmp = new Drawable[layers.length + 1];

            System.arraycopy(layers, 0, layersTmp, 0, layers.length);
            layersTmp[layers.length] = roundBorder;

            layers = layersTmp;
        }

        return layers;
    }

    /**
     * Same array growth and ordering as initBorders, but the border drawable's paint colour is set
     * to Color.TRANSPARENT after construction.
     */
    private static Drawable[] initPressedBorders(Context context, ElementVo elementVo, Drawable[] layers) {
        if (elementVo.hasBorder()) {
            RoundRectShape rectS = getRect(context, elementVo);

            ShapeDrawable roundBorder = new CustomShapeDrawable(rectS, elementVo.getBorderColor(),
                    SizeUtils.getOptimalWidth(context, elementVo.getBorderWidth()));

            roundBorder.getPaint().setColor(Color.TRANSPARENT);

            Drawable[] layersTmp = new Drawable[layers.length + 1];

            System.arraycopy(layers, 0, layersTmp, 0, layers.length);
            layersTmp[layers.length] = roundBorder;

            layers = layersTmp;
        }

        return layers;
    }


}
