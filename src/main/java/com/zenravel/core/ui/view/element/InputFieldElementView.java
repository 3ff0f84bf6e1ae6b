/*
 * Implements a single-line text input element built from an InputFieldElementVo. The constructor
 * applies the font, alignment, hint, a keyboard type chosen by the validator and password masking,
 * then installs a TextWatcher. The watcher tells user typing apart from programmatic setContent
 * calls through the shared programEditing and userEdited flags. When the text reaches minChars it
 * publishes ON_USER_EDITING, either at once or after a debounce Timer. drawElement builds the
 * background, icon and padding and loads the initial value; the drawBG* methods replace the
 * background later. validElement checks required and format rules, and the IME Done action
 * publishes ON_USER_CHANGED_VALUE.
 */
package com.zenravel.core.ui.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.form.InputFieldElementVo;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.CustomShapeDrawable;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ValidatorUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class InputFieldElementView extends AppCompatEditText implements ElementViewInterface {
    private final static String TAG = "InputFieldElementView";

    /**
     * Tags copied from the element VO at construction; containTag also matches two built-in tags
     * on top of these.
     */
    private final List<String> tags = new ArrayList<String>();
    /**
     * Held weakly, so getEventHandler returns null once the handler is collected or if
     * setEventHandler was never called.
     */
    private WeakReference<IEventHandler> eventHandlerWeakReference;
    private ElementViewListener listener;
    protected ElementVo elementVo;
    private WeakReference<IMobyActivity> mRefMobyContext;

    /**
     * Set around programmatic text changes so the TextWatcher does not treat them as user edits.
     * afterTextChanged resets it to false after every change.
     */
    protected boolean programEditing = false;
    /**
     * Set by beforeTextChanged when the user edits and cleared at the end of afterTextChanged;
     * while it is true, setContent ignores incoming values.
     */
    protected boolean userEdited = false;
    /**
     * Pending debounce timer for ON_USER_EDITING. Each new user edit cancels it, and detaching
     * from the window cancels it too.
     */
    private Timer timer;
    /**
     * Debounce delay in milliseconds passed to Timer.schedule; 0 publishes immediately, and a
     * negative value publishes nothing.
     */
    private int delay = 0;
    /**
     * Minimum text length before any ON_USER_EDITING event is published; shorter values are
     * skipped silently.
     */
    private int minChars = 0;

    @Deprecated
    onKeyboardClosed onKeyboardClosed;

    @Deprecated
    public interface onKeyboardClosed {
        public void onClosed();
    }

    /**
     * Id of the most recent drawBGSkinId request; replies for older ids are dropped.
     */
    private int waitingSkinId = 0;

    /**
     * Only the two-argument constructor is usable, because the view needs an IMobyActivity and its
     * VO; this one always throws after calling super.
     */
    public InputFieldElementView(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    public InputFieldElementView(IMobyActivity mobyContext, InputFieldElementVo elementVo) {
        super(mobyContext.getActivity());

        mRefMobyContext = new WeakReference<IMobyActivity>(mobyContext);
        this.elementVo = elementVo;

        tags.addAll(elementVo.getTags());

        // Single-line mode makes the Enter key trigger an editor action, which onEditorAction
        // turns into ON_USER_CHANGED_VALUE when it is Done.
        setMaxLines(1);
        setSingleLine(true);
        setValueFont(elementVo.getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL));
        // Horizontal alignment comes from the VO and is always combined with vertical centering.
        setGravity(elementVo.getHAlign() | Gravity.CENTER_VERTICAL);

        //Hint
        PathParser parser = new PathParser(getMobyContext().getContentAccessor());
        // Locales are set on the shared content accessor before parsing, so the prompt path
        // resolves to the element's language.
        parser.getContentAccessor().setLocales(getElementVo().getLocales());
        if (getInputFieldVo().getPromptPath() != null) {
            setHint(parser.parseStringContentPath(getInputFieldVo().getPromptPath()));
            // The prompt font is kept so refreshPlaceHolderFont can switch to it whenever the
            // field becomes empty.
            mPromptFont = elementVo.getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.PROMPT);
            if (mPromptFont != null && mPromptFont.getColor() != null) {
                setHintTextColor(mPromptFont.getColor());
            }
        }

        // Validator
        String validator = getInputFieldVo().getValidator();
        if (validator != null) {
            // The validator string picks only the soft keyboard type here; the actual format check
            // happens in validElement. A NAME validator has no keyboard type and is checked only
            // there.
            if (validator.equals("EMAIL")) {

                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                InputFilter filter = new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                               int dstart, int dend) {
                        String blockCharacterSet = " ";
                        // Rejects an inserted chunk only when it is contained in the block set, so
                        // a typed single space is dropped but a pasted "a b" passes unchanged.
                        return source != null && blockCharacterSet.contains(("" + source)) ? "" : null;
                    }
                };
                // The filter array replaces any filters already set on the view.
                setFilters(new InputFilter[]{filter});

            }

            if (validator.equals("NUMBER")) {
                setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }

            if (validator.equals("INTEGER_UNSIGNED")) {
                setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            if (validator.equals("URL")) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            }
        }

        // Protected inputType
        if (getInputFieldVo().getInputType() == com.zenravel.client.android.mobyk.enums.InputType.PASSWORD) {
            // Masks the shown characters only; getContent still returns the plain text.
            setTransformationMethod(new PasswordTransformationMethod());
        }

        // The watcher is added last, so none of the setup above produces edit events.
        addTextChangedListener(buildTextWatcher());
    }

    @Override
    public IMobyActivity getMobyContext() {
        return mRefMobyContext.get();
    }


    /**
     * Builds the watcher that implements debounced ON_USER_EDITING. Example: with delay 500 and
     * minChars 3, typing "abc" schedules a publish in 500 ms. Typing "d" 200 ms later cancels that
     * timer in beforeTextChanged and schedules a new one, so only "abcd" is published.
     */
    protected TextWatcher buildTextWatcher() {
        return new TextWatcher() {
            // Text as it was just before the latest user change, sent as the "character" event
            // parameter.
            private String charAfter;
            // Last value that passed the change check; repeats of the same text do not publish
            // again.
            private String lastValue;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // Ignores programmatic edits and the no-op callback where the text is empty and
                // start, count and after are all 0. Any other user edit cancels the pending timer
                // before the new value is known.
                if (!programEditing && (s == null || s.length() != 0 || start != 0 || count != 0 || after != 0)) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    charAfter = s.toString();
                    userEdited = true;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

                //Show following behaviour only if change come from user and last value change
                // and value has at least minChars characters
                if (!programEditing && hasFocus() && !(lastValue != null && lastValue.equals(getContent(ElementContentTypeEnum.VALUE)))) {

                    lastValue = (String) getContent(ElementContentTypeEnum.VALUE);

                    if (lastValue == null || lastValue.length() < getMinChars()) {
                        return;
                    }

                    // Reads the configured delay through the getter into the same field.
                    delay = getDelay();
                    if (delay > 0) {
                        final Timer currentTimer = new Timer();
                        timer = currentTimer;
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Each timer is single-use and is cancelled after firing. The
                                // publish runs on the Timer's background thread, not the UI
                                // thread.
                                currentTimer.cancel();
                                // userEdited is cleared at the end of afterTextChanged, so this is
                                // normally false when the task fires; cancellation in
                                // beforeTextChanged is what drops stale runs.
                                if (!userEdited) {
                                    publishOnUserEditing(lastValue, charAfter);

                                }
                            }
                        }, getDelay());
                    } else if (delay == 0) {
                        publishOnUserEditing(lastValue, charAfter);
                    }
                }
                // Resetting here ends any programmatic edit, including the getText().clear()
                // inside setContent, which is why setContent sets the flag again afterwards.
                programEditing = false;
                // Switches between prompt and value fonts after every change, whether it came from
                // the user or from code.
                refreshPlaceHolderFont(s.toString());
                userEdited = false;
            }

        };
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getMinChars() {
        return minChars;
    }

    public void setMinChars(int minChars) {
        this.minChars = minChars;
    }

    /**
     * value is the new text and charAfter the text before the change. Both go to the event handler
     * as "value" and "character".
     */
    protected void publishOnUserEditing(String value, String charAfter) {
        ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_EDITING.getValue(), this);
        Map<String, Object> paramEvent = new HashMap<String, Object>();
        paramEvent.put("value", value);
        paramEvent.put("character", charAfter);
        getEventHandler().publish(eventElement, paramEvent);
    }

    /**
     * Sends the current text as the committed value. It is called only from onEditorAction when
     * Done is pressed.
     */
    protected void publishOnUserChangeValue() {
        ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);
        Map<String, Object> paramEvent = new HashMap<String, Object>();
        paramEvent.put("value", getContent(ElementContentTypeEnum.VALUE));
        getEventHandler().publish(eventElement, paramEvent);
    }

    FontVo mPromptFont;
    FontVo mNormalFont;

    /**
     * An empty content means the hint is showing, so the prompt font is applied; any text switches
     * back to the value font. Each branch does nothing when its font is null.
     */
    protected void refreshPlaceHolderFont(String content) {
        if (content.length() > 0) {
            if (mNormalFont != null) {
                setTypeface(mNormalFont.getMyFont(getContext()));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), mNormalFont.getSize()));
            }
        } else {
            if (mPromptFont != null) {
                setTypeface(mPromptFont.getMyFont(getContext()));
                setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), mPromptFont.getSize()));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        // Only IME_ACTION_DONE counts as committing the value; other actions keep only the default
        // handling from super.
        if (actionCode == EditorInfo.IME_ACTION_DONE) {

            publishOnUserChangeValue();
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back while the keyboard is up notifies the deprecated onKeyboardClosed callback; the
        // event is still passed on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onKeyboardClosed != null) {
            onKeyboardClosed.onClosed();
        }

        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return super.onKeyShortcut(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops a delayed ON_USER_EDITING from firing after the view leaves the
        // window.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public boolean containTag(String tag) {
        // "$ALL" and "$TEXT_INPUT" match every input field, in addition to the tags from the VO.
        return "$ALL".equals(tag) || "$TEXT_INPUT".equals(tag) || getTags().contains(tag);
    }

    /**
     * Stores the font as the normal value font even when color, size or name are null; only the
     * non-null attributes are applied now.
     */
    public void setValueFont(FontVo font) {
        if (font != null) {
            mNormalFont = font;
            if (font.getColor() != null)
                setTextColor(font.getColor());
            if (font.getSize() != null) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(), font.getSize()));
            }
            if (font.getName() != null)
                setTypeface(font.getMyFont(getContext()));
        }
    }


    @Override
    public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum state) {
        // Only the VALUE content in NORMAL state is applied; the prompt font is fixed at
        // construction and other combinations are ignored.
        if (valueType == ElementContentTypeEnum.VALUE) {
            switch (state) {
                case NORMAL:
                    setValueFont(font);
                    break;

            }
        }
    }

    @Override
    public ElementViewListener getListener() {
        return listener;
    }

    @Override
    public void setListener(ElementViewListener listener) {
        this.listener = listener;
    }

    @Override
    public IEventHandler getEventHandler() {
        return eventHandlerWeakReference != null ? eventHandlerWeakReference.get() : null;
    }

    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        this.eventHandlerWeakReference = new WeakReference<>(eventHandler);
    }

    @Override
    public void setImage(Bitmap bmp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ElementVo getElementVo() {
        return elementVo;
    }

    protected InputFieldElementVo getInputFieldVo() {
        // Cast is valid because the only working constructor takes an InputFieldElementVo.
        return (InputFieldElementVo) elementVo;
    }

    private Drawable getBackgroundDrawableElement() {
        // Eight equal radii, one x and one y per corner, give uniformly rounded corners scaled for
        // the screen.
        final float dCornerRadius = SizeUtils.getOptimalSizeFloatValue(getContext(), elementVo.getCornerRadius());
        RoundRectShape rect = new RoundRectShape(new float[]{dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius},
                new RectF(0, 0, 0, 0)/*inset*/, new float[]{0, 0, 0, 0, 0, 0, 0, 0}/*inner radii*/);
        ShapeDrawable round = new ShapeDrawable(rect);

        // Background alpha is a percentage converted to 0–255, for example 50 gives (0.5 × 255) =
        // 127.5, truncated to 127.
        int bgAlpha = (int) ((elementVo.getBackgroundAlpha() / 100.d) * 255);
        round.setAlpha(bgAlpha);
        ShapeDrawable roundOff = new ShapeDrawable(rect);
        roundOff.getPaint().setColor(elementVo.getClickColor());
        roundOff.getPaint().setAlpha(elementVo.getClickAlpha());

        Drawable[] layersOn = {round};

        // The background type chooses the base layer: a plain color, a skin image that replaces
        // the rounded shape, or a gradient shader on the rounded shape.
        if (elementVo.getBGType().equals("bgColor"))
            round.getPaint().setColor(elementVo.getBackgroundColor());

        if (elementVo.getBGType().equals("bgSkin") && elementVo.getSkinPath() != null) {
            Drawable drawable = MediaUtils.getSkinDrawable(getMobyContext(), elementVo.getSkinPath(), -1, -1);
            layersOn = new Drawable[]{drawable};
            drawable.setAlpha((int) ((elementVo.getBackgroundAlpha() / 100.d) * 255));
        }
        if (elementVo.getBGType().equals("bgShade")) {
            BGShadeVo shadeVo = elementVo.getBGShade();
            shadeVo.setAlpha(bgAlpha);
            round.setShaderFactory(ViewUtils.getShaderGradient(shadeVo));
            round.setAlpha(bgAlpha);
        }
        // A border is drawn as an extra top layer on top of whatever base layer was chosen.
        if (elementVo.hasBorder()) {
            RoundRectShape rectS = new RoundRectShape(new float[]{dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius, dCornerRadius},
                    new RectF(/*left*/0, /*top*/0, /*right*/0, 0), new float[]{0, 0, 0, 0, 0, 0, 0, 0});
            ShapeDrawable roundBorder = new CustomShapeDrawable(rectS, elementVo.getBorderColor(), SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth()));
            Drawable[] layersOnTmp = new Drawable[layersOn.length + 1];
            System.arraycopy(layersOn, 0, layersOnTmp, 0, layersOn.length);
            layersOnTmp[layersOn.length] = roundBorder;
            layersOn = layersOnTmp;
        }

        return new LayerDrawable(layersOn);

    }

    @Override
    public void drawBGSkinId(final Integer skinId, final float alpha) {
        // Records the latest request so the async reply can be checked against it. Example:
        // requesting skin 3 and then 5 means a late reply for 3 is ignored.
        waitingSkinId = skinId;
        SkinManagerProxy proxy = (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");
        proxy.executeCommand(getMobyContext(), "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
            @Override
            public void commandStarted(Command command) {
            }

            @Override
            public void commandWillCanceled(Command command) {
            }

            @Override
            public void commandFinished(Command command, Object data) {
                // Draws only when the command returned a skin path and no newer skin id was
                // requested in the meantime.
                if (data != null && waitingSkinId == skinId)
                    drawBGSkin((String) data, alpha);
            }
        });
    }

    public void drawBGSkin(String skinPath, float alpha) {
        // Width and height of the element are scaled to the screen before the skin layers are
        // built.
        CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils.getBackgroundSkinDrawableArrayElement(getMobyContext(), getElementVo(), skinPath, alpha, SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()), SizeUtils.getOptimalWidth(getContext(), elementVo.getHeight()))));
    }

    @Override
    public void drawBGShade(BGShadeVo shade, float alpha) {
        CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils.getBackgroundShadeDrawableArrayElement(getContext(), getElementVo(), shade, alpha)));
    }

    @Override
    public void drawBGColor(int color, float alpha) {
        CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils.getBackgroundColorDrawableArrayElement(getContext(), getElementVo(), color, alpha)));
    }

    @Override
    public void drawDefaultBg() {
        CompatibilityUtils.setDrawable(this, getBackgroundDrawableElement());
    }

    @Override
    public void drawElement() {

        // The default background is drawn first; drawBG* calls made later replace it.
        drawDefaultBg();

        // Base left inset is the border width plus 4, scaled for the screen.
        int paddingLeft = SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth() + 4);
        int paddingBottom = 1;

        if (elementVo.iconIsEnabled() && elementVo.getIconPath() != null) {

            Drawable drawable = MediaUtils.getSkinDrawable(getMobyContext(), elementVo.getIconPath(), 0, 0);

            // Keeps the icon's aspect ratio, for example a 64×32 image gives a ratio of 2.
            float ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

            setMinHeight(15);
            setMaxHeight(15);

            // The icon is half the layout height, computed with integer division first; with
            // height 40 and ratio 2 the icon is 20 high and 40 wide. getLayoutParams must already
            // be set when drawElement runs.
            final float heightIc = getLayoutParams().height / 2;
            float widthIc = ratio * heightIc;

            drawable.setBounds(0, 0, (int) widthIc, (int) heightIc);
            setCompoundDrawables(drawable, null, null, null);

            // Adds a twelfth of the width left after the icon and a scaled gap of 5. For example,
            // width 300 and icon 40 give 255, which adds 21 to the left padding.
            final int wSqu = (int) (getLayoutParams().width - widthIc - SizeUtils.getOptimalWidth(getContext(), 5));
            paddingLeft += wSqu / 12;

            if (elementVo.hasBorder()) {
                paddingLeft += SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth());
                paddingBottom += SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth());
            }
            setPadding(paddingLeft, 0, 0, paddingBottom);
        }
        // The padding set here is the one that stays. With a border, paddingLeft (including any
        // icon additions) is used on both sides; without one, a fixed scaled 5 is used on left and
        // right.
        if (elementVo.hasBorder()) {
            setPadding(paddingLeft, 0, paddingLeft, paddingBottom);
        } else {
            setPadding(SizeUtils.getOptimalWidth(getContext(), 5), 0, SizeUtils.getOptimalWidth(getContext(), 5), 0);
        }

        //update value

        PathParser parser = new PathParser(getMobyContext().getContentAccessor());
        parser.getContentAccessor().setLocales(getElementVo().getLocales());
        if (elementVo.getValuePath() != null) {
            // The initial value goes through setContent, so programEditing suppresses watcher
            // events, and the value is skipped if the user is mid-edit.
            setContent(parser.parseContentPath(elementVo.getValuePath()), ElementContentTypeEnum.VALUE);
        }
    }

    @Override
    public void hideElement(boolean state) {
        setVisibility(state ? View.GONE : View.VISIBLE);
    }

    @Override
    public void resetContent(ElementContentTypeEnum contentTypeEnum) {
        // Clearing userEdited first makes sure setContent is not skipped by a pending user edit.
        userEdited = false;
        setContent("", contentTypeEnum);
    }

    @Override
    public boolean validElement(StringBuilder error) {
        // A required field fails when it is empty. An empty optional field passes without any
        // format check.
        if (getInputFieldVo().isRequired() && getText().toString().equals("")) {
            error.append(ValidatorUtils.getRequiredMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getRequiredMessagePath(), elementVo.getLocales()));
            return false;
        }

        if (!getText().toString().equals("")) {

            // Validator
            String validator = getInputFieldVo().getValidator();
            // The first failing format check appends its localized message to error and returns
            // false; an unknown validator name passes.
            if (validator != null) {
                if (validator.equals("EMAIL") && !ValidatorUtils.validateEmail(getText().toString())) {
                    error.append(ValidatorUtils.getValidatorMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getValidatorMessagePath(), getInputFieldVo().getLocales()));
                    return false;

                }

                if (validator.equals("NUMBER") && !ValidatorUtils.validateNumber(getText().toString())) {
                    error.append(ValidatorUtils.getValidatorMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getValidatorMessagePath(), getInputFieldVo().getLocales()));
                    return false;
                }

                if (validator.equals("INTEGER_UNSIGNED") && !ValidatorUtils.validateInteger(getText().toString())) {
                    error.append(ValidatorUtils.getValidatorMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getValidatorMessagePath(), getInputFieldVo().getLocales()));
                    return false;
                }

                if (validator.equals("URL") && !ValidatorUtils.validateUrl(getText().toString())) {
                    error.append(ValidatorUtils.getValidatorMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getValidatorMessagePath(), getInputFieldVo().getLocales()));
                    return false;
                }

                if (validator.equals("NAME") && !ValidatorUtils.validateName(getText().toString())) {
                    error.append(ValidatorUtils.getValidatorMessage(getMobyContext().getContentAccessor(), getInputFieldVo().getValidatorMessagePath(), getInputFieldVo().getLocales()));
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public JSONArray getArrayContent() {
        return null;
    }

    public InputFieldElementView.onKeyboardClosed getOnKeyboardClosed() {
        return onKeyboardClosed;
    }

    public void setOnKeyboardClosed(InputFieldElementView.onKeyboardClosed onKeyboardClosed) {
        this.onKeyboardClosed = onKeyboardClosed;
    }

    /**
     * *************************************************
     * Mobyk BI interface
     * **************************************************
     */
    @Override
    public Object getContent(ElementContentTypeEnum p) {
        // Only VALUE is supported; any other content type returns null.
        switch (p) {
            case VALUE:
                return getText().toString();
        }
        return null;
    }

    @Override
    public Object getDefaultContent() {
        return getContent(ElementContentTypeEnum.VALUE);
    }

    @Override
    public void setContent(Object value, ElementContentTypeEnum p) {
        // Values are ignored while a user edit is between beforeTextChanged and afterTextChanged,
        // so typing is not overwritten.
        if (!userEdited) {
            programEditing = true;
            String contentString = ObjectConverterUtils.castToString(value);
            // An empty string clears the editable; the resulting watcher callback resets
            // programEditing, hence the next line sets it again.
            if (contentString != null && "".equalsIgnoreCase(contentString))
                getText().clear();
            programEditing = true;

            switch (p) {
                case VALUE:
                    // For INTEGER_UNSIGNED only numeric values are shown, truncated through
                    // intValue(). A non-numeric value leaves the current text unchanged.
                    if ("INTEGER_UNSIGNED".equals(getInputFieldVo().getValidator())) {
                        if (ObjectConverterUtils.checkIsNumeric(value))
                            setText(String.valueOf(ObjectConverterUtils.castToNumberValue(value).intValue()));
                    } else {
                        setText(contentString);
                    }
                    // The font is refreshed explicitly because the watcher's own refresh runs
                    // while programEditing is still true.
                    refreshPlaceHolderFont(contentString != null ? contentString : "");
                    break;
                default:
                    Log.e(TAG, "[setContent] Content Type : " + p + " not supported");
            }
            // Cleared here as well so the flag is false even when no text change fired the
            // watcher.
            programEditing = false;
        }
    }

    @Override
    public void setDefaultContent(Object value) {
        setContent(value, ElementContentTypeEnum.VALUE);
    }
}
