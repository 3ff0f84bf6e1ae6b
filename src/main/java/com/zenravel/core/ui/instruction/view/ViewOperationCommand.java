/*
 * Applies one view instruction to the current screen. execute reads the operation and the selected
 * elements from the data map, installs the event map and script context on the shared content
 * accessor, builds a PathParser over it and dispatches on the operation type. Refresh and the two
 * module-background types act once on a module; every other type runs per selected element, with
 * that element's locales set on the accessor before its paths are resolved. Geometry offsets are
 * resolved through paths and scaled with SizeUtils unless their source is an element, and
 * finished() is called once dispatch returns.
 */
package com.zenravel.core.ui.instruction.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyContext;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.facade.accessor.ModuleAccessorFacade;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationFormulaVo;
import com.zenravel.client.android.mobyk.object.action.instruction.math.MathOperationNumberVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.IViewOperation;
import com.zenravel.client.android.mobyk.object.action.instruction.view.PutTagsOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.RemoveTagsOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundCellOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetBackgroundViewOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetContentOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetFontStyleOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetRectOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetResetElementOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.SetVisibilityOperationVo;
import com.zenravel.client.android.mobyk.object.action.instruction.view.TranslationVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.plugin.condition.ConditionParser;
import com.zenravel.plugin.condition.OperationUtils;
import com.zenravel.plugin.context.IContextContainer;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.path.utils.PathHelper;
import com.zenravel.plugin.proxy.SimpleCommand;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless between calls: all working values live in locals, the parser and the accessor obtained
 * from the context.
 */
public class ViewOperationCommand extends SimpleCommand {

    /**
     * Log tag for the before and after layout traces written by setRect.
     */
    private static final String TAG = "ViewOperationCommand";

    /**
     * Expects data to be a Map holding the operation and the selector result under fixed keys. The
     * element list is only read by the default branch, so module-level operations work even when
     * no elements were selected.
     */
    @Override
    public void execute(IMobyContext mobyContextInterface, Object data) {
        super.execute(mobyContextInterface, data);
        IViewOperation operation = (IViewOperation) ((Map) data).get("PARAM_VIEW_OPERATION");
        List<ElementViewInterface> elements = (List<ElementViewInterface>) ((Map) data).get("PARAM_VIEW_SELECTOR_RESULT");
        IContentAccessor accessorFacade = mobyContextInterface.getContentAccessor();
        // Events and script context must be set before the parser is created and paths are parsed,
        // otherwise event or script paths would resolve against whatever the accessor held from an
        // earlier command.
        accessorFacade.setParamEvents((Map) ((Map) getData()).get("PARAM_EVENTS"));
        accessorFacade.setScriptContextContainer((IContextContainer) ((Map) getData()).get("PARAM_SCRIPT_CONTEXT"));
        PathParser parser = new PathParser(accessorFacade);
        // REFRESH_DISPLAY, SET_BACKGROUND_VIEW and SET_BACKGROUND_CELL target a module rather than
        // elements; all other types fall through to the per-element loop, which ignores types it
        // does not list.
        switch (operation.getOperationType()) {
            case REFRESH_DISPLAY:
                ((ModuleAccessorFacade) accessorFacade.getViewContentAccessor().getBody()).getModule().refreshDisplay();
                break;
            case SET_BACKGROUND_VIEW:
                executeBackgroundViewOperation((SetBackgroundViewOperationVo) operation, parser);
                break;
            case SET_BACKGROUND_CELL:
                executeBackgroundCellOperation((SetBackgroundCellOperationVo) operation, parser);
                break;
            default:
                executeElementsInstruction(mobyContextInterface, elements, operation, parser);
                break;
        }
        finished();
    }

    /**
     * Draws the cell background of the body module whose view is the data of the accessor's body
     * entry; a null view makes this a no-op, as does any background type other than the three
     * handled.
     */
    protected void executeBackgroundCellOperation(SetBackgroundCellOperationVo operation, PathParser parser) {
        BodyModuleView moduleView = (BodyModuleView) parser.getContentAccessor().getViewContentAccessor().getBody().getData();
        if (moduleView != null) {
            switch (operation.getType()) {
                case SKIN:
                    moduleView.drawCellBGSkinId(parser.parseInteger(operation.getSkinPath()));
                    break;
                case SHADE:
                    moduleView.drawCellBGShade(operation.getShade());
                    break;
                case COLOR:
                    // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException for text it cannot parse, so the colour path must
                    // resolve to such a string.
                    moduleView.drawCellBGColor(Color.parseColor(parser.parseString(operation.getColorPath())));
                    break;
            }
        }
    }

    /**
     * Unlike the cell variant, the target module is found by resolving the operation's container
     * path, and drawing goes into that module's own background container.
     */
    protected void executeBackgroundViewOperation(SetBackgroundViewOperationVo operation, PathParser parser) {
        ModuleView moduleView = (ModuleView) parser.parse(operation.getContainerPath());
        if (moduleView != null) {
            switch (operation.getType()) {
                case SKIN:
                    moduleView.drawBGSkinId(parser.parseInteger(operation.getSkinPath()), moduleView.getBackgroundContainer());
                    break;
                case SHADE:
                    moduleView.drawBGShade(operation.getShade(), moduleView.getBackgroundContainer());
                    break;
                case COLOR:
                    moduleView.drawBGColor(Color.parseColor(parser.parseString(operation.getColorPath())), moduleView.getBackgroundContainer());
                    break;
            }
        }
    }

    /**
     * Each element is handled in list order; the operation object is shared across all of them, so
     * every element receives the same resolved values except where paths depend on the element's
     * locales.
     */
    protected void executeElementsInstruction(IMobyContext mobyContextInterface, List<ElementViewInterface> elements, IViewOperation operation, PathParser parser) {
        for (ElementViewInterface element : elements) {
            // Locale-dependent paths resolve per element, so the locales must be switched before
            // any path of this element is parsed.
            parser.getContentAccessor().setLocales(element.getElementVo().getLocales());
            switch (operation.getOperationType()) {
                case SET_BACKGROUND:
                    executeBackgroundElementOperation(element, (SetBackgroundOperationVo) operation, parser);

                    break;
                case SET_FONT_STYLE:
                    setFontStyleOperation(mobyContextInterface.getContext(),element, (SetFontStyleOperationVo) operation, parser);
                    break;
                case SET_CONTENT:
                    setContent(element, (SetContentOperationVo) operation, parser);
                    break;
                case RESET_ELEMENT:
                    resetPosition(mobyContextInterface.getContext(), element, (SetResetElementOperationVo) operation, parser);
                    break;
                // MOVE and RESIZE share setRect because the operation carries optional x, y, width
                // and height; only the parts that are present change.
                case MOVE:
                    setRect(mobyContextInterface.getContext(), (View) element, (SetRectOperationVo) operation, parser);
                    break;
                case RESIZE:
                    setRect(mobyContextInterface.getContext(), (View) element, (SetRectOperationVo) operation, parser);
                    break;
                case SET_VISIBILITY:
                    setVisibility((View) element, (SetVisibilityOperationVo) operation, parser);
                    break;
                case PUT_TAGS:
                    putTags(element, (PutTagsOperationVo) operation);
                    break;
                case REMOVE_TAGS:
                    removeTags(element, (RemoveTagsOperationVo) operation);
                    break;
            }
        }
    }

    /**
     * The value path is resolved as string content and handed to the element together with the
     * target property taken from the operation.
     */
    protected void setContent(ElementViewInterface element, SetContentOperationVo operation, PathParser parser) {
        element.setContent(parser.parseStringContentPath(operation.getValuePath()), operation.getProperty());
    }

    /**
     * Null elements are skipped; the operation's values are added to the element's live tag
     * collection.
     */
    protected void putTags(ElementViewInterface element, PutTagsOperationVo operation) {
        if (element != null) {
            element.getTags().addAll(operation.getValues());
        }
    }

    protected void removeTags(ElementViewInterface element, RemoveTagsOperationVo operation) {
        if (element != null) {
            element.getTags().removeAll(operation.getValues());
        }
    }

    /**
     * Alpha defaults to fully opaque. When an alpha path is present it is read as a percentage,
     * for example 50 gives 0.5f and 100 gives 1f.
     */
    protected void executeBackgroundElementOperation(ElementViewInterface element, SetBackgroundOperationVo operation, PathParser parser) {
        if (element != null) {
            float alpha = 1f;
            if (operation.getAlphaPath() != null) {
                alpha = parser.parseNumber(operation.getAlphaPath()).floatValue() / 100.0f;
            }
            switch (operation.getType()) {
                case SKIN:
                    element.drawBGSkinId(parser.parseInteger(operation.getSkinPath()), alpha);
                    break;
                case SHADE:
                    element.drawBGShade(operation.getShade(), alpha);
                    break;
                case COLOR:
                    element.drawBGColor(Color.parseColor(parser.parseString(operation.getColorPath())), alpha);
                    break;
            }
        }
    }

    /**
     * Each font attribute is resolved only when its path is set; absent ones stay null in the
     * FontVo passed on.
     */
    protected void setFontStyleOperation(Context context, ElementViewInterface element, SetFontStyleOperationVo operationVo, PathParser parser) {
        String fontName = null;
        if (operationVo.getFontNamePath() != null) {
            fontName = parser.parseString(operationVo.getFontNamePath());
        }
        Integer fontSize = null;
        if (operationVo.getFontSizePath() != null) {
            fontSize = parser.parseInteger(operationVo.getFontSizePath());
        }
        Integer fontColor = null;
        if (operationVo.getFontColorPath() != null) {
            fontColor = Color.parseColor(parser.parseString(operationVo.getFontColorPath()));
        }
        FontVo font = new FontVo();
        font.setColor(fontColor);
        font.setSize(fontSize);
        font.setName(fontName);
        ElementContentTypeEnum valueType = ElementContentTypeEnum.VALUE;
        ElementStateTypeEnum stateType = ElementStateTypeEnum.NORMAL;
        // LABEL retargets the font to label content in normal state; PROMPT keeps value content
        // but switches to prompt state; any other property keeps value content in normal state.
        switch (operationVo.getProperty()) {
            case LABEL:
                valueType = ElementContentTypeEnum.LABEL;
                break;
            case PROMPT:
                stateType = ElementStateTypeEnum.PROMPT;
                break;
        }
        element.setFont(font, valueType, stateType);
    }

    /**
     * A condition takes precedence over the visibility path. Without one, the literals "true" and
     * "false" are used directly and anything else is resolved as a boolean path.
     */
    protected void setVisibility(View element, SetVisibilityOperationVo operation, PathParser parser) {
        Boolean visibility;
        if (operation.getCondition() != null) {
            ConditionParser conditionParser = new ConditionParser(parser.getContentAccessor());
            visibility = conditionParser.isTrueCondition(operation.getCondition());
        } else {
            switch (operation.getVisibilityPath()) {
                case "true":
                    visibility = true;
                    break;
                case "false":
                    visibility = false;
                    break;
                default:
                    visibility = parser.parseBoolean(operation.getVisibilityPath());
                    break;
            }
        }
        ((ElementViewInterface) element).hideElement(!visibility);
    }

    /**
     * The view's layout params must be RelativeLayout.LayoutParams, otherwise the cast throws
     * ClassCastException. Each of x, y, width and height starts from the current params and is
     * replaced only when the operation carries a translation for it.
     */
    protected void setRect(Context context, View element, SetRectOperationVo operation, PathParser parser) {
        RelativeLayout.LayoutParams old = (RelativeLayout.LayoutParams) element.getLayoutParams();
        Log.d(TAG, "[setRect] oldLayout: x:" + old.leftMargin + ", y:" + old.topMargin + " size:" + old.width + "x" + old.height);
        int x = ((RelativeLayout.LayoutParams) element.getLayoutParams()).leftMargin;
        if (operation.getHorizontal() != null) {
            x = (int) appliTranslation(context, operation.getHorizontal(), ((RelativeLayout.LayoutParams) element.getLayoutParams()).leftMargin, parser);
        }
        int y = ((RelativeLayout.LayoutParams) element.getLayoutParams()).topMargin;
        if (operation.getVertical() != null) {
            y = (int) appliTranslation(context, operation.getVertical(), ((RelativeLayout.LayoutParams) element.getLayoutParams()).topMargin, parser);
        }
        int width = ((RelativeLayout.LayoutParams) element.getLayoutParams()).width;
        if (operation.getWidth() != null) {
            width = (int) appliTranslation(context, operation.getWidth(), ((RelativeLayout.LayoutParams) element.getLayoutParams()).width, parser);
            // The clamp applies only to computed sizes, so an untouched negative width such as
            // MATCH_PARENT (-1) survives. Example: width 200 with a relative offset of -250 gives
            // -50, stored as 0.
            if (width < 0) {
                width = 0;
            }
        }
        int height = ((RelativeLayout.LayoutParams) element.getLayoutParams()).height;
        if (operation.getHeight() != null) {
            height = (int) appliTranslation(context, operation.getHeight(), ((RelativeLayout.LayoutParams) element.getLayoutParams()).height, parser);
            if (height < 0) {
                height = 0;
            }
        }
        // The same params object is mutated and set back; setLayoutParams is what makes the view
        // request a new layout with the new margins and size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) element.getLayoutParams();
        params.width = width;
        params.height = height;
        params.topMargin = y;
        params.leftMargin = x;
        element.setLayoutParams(params);
        Log.d(TAG, "[setRect] newLayout: x:" + params.leftMargin + ", y:" + params.topMargin + " size:" + params.width + "x" + params.height);
    }

    /**
     * Rewrites a formula so its numeric literals are replaced by values scaled with SizeUtils.
     * Variable names are removed first so their digits are not taken as literals. Example: pattern
     * "var1*2+10" with variable "var1" leaves "*2+10", which becomes numbers [2, 10]. The pattern
     * then becomes "var1*item0+item1", and each itemN is replaced by the scaled value of its
     * literal.
     */
    public String scaleNumber(Context context, MathOperationFormulaVo formulaVo) {
        String str = formulaVo.getFormulaPattern();
        for (String key : formulaVo.getVariablesPath().keySet()) {
            str = str.replace(key, "");
        }
        String regex = "[^0-9]+";
        str = str.replaceAll(regex, " ");
        String newPattern = formulaVo.getFormulaPattern();
        List<String> numbers = Arrays.asList(str.trim().split(" "));
        int i = 0;
        for (String number : numbers) {
            // When a literal such as 1 also appears inside a variable name like var1, that name
            // and any itemN with the same digits are masked before replaceOnce runs. This keeps
            // the first match on the bare literal, and the masks are restored afterwards.
            if (newPattern.contains("var" + number)) {
                newPattern = StringUtils.replace(newPattern, "var" + number, "[XXX]");
                newPattern = StringUtils.replace(newPattern, "item" + number, "[YYY]");
            }
            newPattern = StringUtils.replaceOnce(newPattern, number, "item" + i);
            i++;
            newPattern = StringUtils.replace(newPattern, "[XXX]", "var" + number);
            newPattern = StringUtils.replace(newPattern, "[YYY]", "item" + number);
        }
        i = 0;
        for (String number : numbers) {
            // Placeholders are replaced in the same order the literals were numbered, so item0
            // always receives the first literal's scaled value.
            Float newValue = SizeUtils.getOptimalSizeFloatValue(context, Float.valueOf(number).floatValue());
            newPattern = StringUtils.replaceOnce(newPattern, "item" + i, String.valueOf(newValue));
            i++;
        }
        return newPattern;
    }

    /**
     * Returns base when translation is null. ABSOLUTE sets base to 0, so the result is the offset
     * alone; otherwise the offset is added to the current value. Example: leftMargin 40, relative,
     * NUMBER offset resolving to 10 and scaled to 15, gives 55. Offset types other than FORMULA
     * and NUMBER leave base as it stands after the ABSOLUTE reset.
     */
    private float appliTranslation(Context context, TranslationVo translation, float base, PathParser parser) {
        if (translation != null) {
            if (translation.getType() == TranslationVo.TranslateType.ABSOLUTE) {
                base = 0;
            }
            switch (translation.getOffset().getOperationType()) {
                case FORMULA:
                    MathOperationFormulaVo formulaVo = (MathOperationFormulaVo) translation.getOffset();
                    Map<String, Float> values = new HashMap<>();
                    // Each formula variable is resolved through its path. Values from non-element
                    // sources go through SizeUtils scaling, while element-sourced values are used
                    // as resolved.
                    for (String key : formulaVo.getVariablesPath().keySet()) {
                        String path = formulaVo.getVariablesPath().get(key);
                        float newValue = parser.parseFloat(path);
                        if (PathHelper.getContentSourceTypeByPath(path) != ContentSource.ELEMENT) {
                            newValue = SizeUtils.getOptimalSizeFloatValue(context, newValue);
                        }
                        values.put(key, newValue);
                    }
                    // The static literals in the formula are scaled too, so the formula is
                    // evaluated with scaled literals and the variable values built above.
                    String newPattern = OperationUtils.scaleStaticNumberInFormula(context, formulaVo);
                    base += OperationUtils.executeFormula(newPattern, values);
                    break;
                case NUMBER:
                    MathOperationNumberVo numberVo = (MathOperationNumberVo) translation.getOffset();
                    // A single numeric path, scaled under the same rule as formula variables,
                    // depending on whether its source is an element.
                    float newValue = parser.parseMathPath(numberVo.getValue()).floatValue();
                    if (PathHelper.getContentSourceTypeByPath(numberVo.getValue().getPath()) != ContentSource.ELEMENT) {
                        newValue = SizeUtils.getOptimalSizeFloatValue(context, newValue);
                    }
                    base += newValue;
                    break;
            }
        }
        return base;
    }

    /**
     * Restores the listed properties of an element to what its ElementVo defines. Each property is
     * checked independently, so any subset in any order can be reset in one call.
     */
    protected void resetPosition(Context context, ElementViewInterface element, SetResetElementOperationVo operationVo, PathParser parser) {
        parser.getContentAccessor().setLocales(element.getElementVo().getLocales());
        if (operationVo.getProperties().contains("$bg")) {
            element.drawDefaultBg();
        }
        // The layout params are always written back, even when no rect property is listed, leaving
        // geometry unchanged in that case.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)((View) element).getLayoutParams();
        if (operationVo.getProperties().contains("rect/height")) {
            // Stored element geometry is converted to screen units with SizeUtils before it
            // replaces the current layout value.
            layoutParams.height = SizeUtils.getOptimalHeight(context, element.getElementVo().getHeight());
        }
        if (operationVo.getProperties().contains("rect/y")) {
            layoutParams.topMargin = SizeUtils.getOptimalHeight(context, element.getElementVo().getY());
        }
        if (operationVo.getProperties().contains("rect/width")) {
            layoutParams.width = SizeUtils.getOptimalHeight(context, element.getElementVo().getWidth());
        }
        if (operationVo.getProperties().contains("rect/x")) {
            layoutParams.leftMargin = SizeUtils.getOptimalHeight(context, element.getElementVo().getX());
        }
        ((View) element).setLayoutParams(layoutParams);
        FontVo labelFont = null;
        FontVo valueFont = null;
        // Any one of the three font keys restores both the label and the value fonts of the normal
        // state wholesale, not just the listed attribute.
        if (operationVo.getProperties().contains("font/face") || operationVo.getProperties().contains("font/size") || operationVo.getProperties().contains("font/color")) {
            labelFont = element.getElementVo().getFont(ElementContentTypeEnum.LABEL, ElementStateTypeEnum.NORMAL);
            valueFont = element.getElementVo().getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
        }
        // A null font is skipped, so an element without a stored font for that content keeps its
        // current one.
        if (labelFont != null) {
            element.setFont(labelFont, ElementContentTypeEnum.LABEL, ElementStateTypeEnum.NORMAL);
        }
        if (valueFont != null) {
            element.setFont(valueFont, ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
        }
        // $value and $label each reset only their own content type.
        if (operationVo.getProperties().contains("$value")) {
            element.resetContent(ElementContentTypeEnum.VALUE);
        }
        if (operationVo.getProperties().contains("$label")) {
            element.resetContent(ElementContentTypeEnum.LABEL);
        }
        if (operationVo.getProperties().contains("$prompt")) {
        }
        if (operationVo.getProperties().contains("$requiredMessage")) {
        }
        if (operationVo.getProperties().contains("$validatorMessage")) {
        }
        if (operationVo.getProperties().contains("$switchLabelOn")) {
        }
        if (operationVo.getProperties().contains("$switchLabelOff")) {
        }
        // Visibility is recomputed from the element's own stored path; false maps to GONE, so the
        // element also stops taking layout space.
        if (operationVo.getProperties().contains("visible")) {
            ((View) element).setVisibility(parser.parseBoolean(element.getElementVo().getVisibilityPath()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reports the command as not single-instance; the command itself keeps no per-call fields,
     * since everything it needs arrives through execute.
     */
    @Override
    public boolean isSingleInstance() {
        return false;
    }
}
