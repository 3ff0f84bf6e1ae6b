/*
 * Renders a configurable button from a ButtonElementVo and routes its clicks into the app's event
 * system. Construction copies the VO's tags, and drawElement then builds the background, label,
 * font and optional icon, attaching a click listener when the VO has triggers. Each background
 * method (default, colour, shade, skin) builds normal and pressed layer arrays through
 * ElementUtils and passes them to getButtonStates, which wraps them in a state-list drawable. Skin
 * backgrounds are resolved through the skin proxy, whose callback draws them. A click notifies the
 * optional ElementViewListener and then publishes an ON_CLICK ElementEvent through the event
 * handler, which, like the activity, is held only weakly.
 */
package com.zenravel.client.android.mobyk.view.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.fix.FixLayerDrawableCustomShape;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ButtonElementVo;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.plugin.path.parser.PathParser;
import com.zenravel.plugin.proxy.Command;
import com.zenravel.plugin.proxy.CommandListener;
import com.zenravel.plugin.proxy.CustomContextApiFacade;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ButtonElementView extends AppCompatButton implements ElementViewInterface {

	private static final String TAG = "ButtonElementView";
	/**
	 * Protected so FooterButtonElementView can cast it to its own VO type; getButtonVo casts it
	 * back to ButtonElementVo for title and tint settings.
	 */
	protected ElementVo elementVo;
	
	private ElementViewListener listener;
	/**
	 * Held weakly so the view does not keep the handler alive; getEventHandler returns null if
	 * none was set or it has been collected.
	 */
	private WeakReference<IEventHandler> eventHandlerWeakReference;
	private final List<String> tags;
	/**
	 * Held weakly as well, so getMobyContext returns null once the activity is gone.
	 */
	private WeakReference<IMobyActivity> mRefMobyContext;
	
	/**
	 * Always throws after initialising tags, so a view can only be built through the IMobyActivity
	 * constructor.
	 */
	public ButtonElementView(final Context context) {
		super(context);
		this.tags = new ArrayList<>();
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Uses the activity as the view Context and turns off the default all-caps label. It also
	 * copies the VO's tags into the list that containTag searches, so later changes to the VO's
	 * tag list do not reach this copy.
	 */
	public ButtonElementView(final IMobyActivity mobyContext, final ButtonElementVo elementVo) {
		super(mobyContext.getActivity());	
		this.tags = new ArrayList<>();
		mRefMobyContext = new WeakReference<>(mobyContext);
		this.setAllCaps(false);
		this.elementVo = elementVo;
		this.tags.addAll(elementVo.getTags());
	}	
	
	@Override
	public List<String> getTags() {
		return this.tags;
	}
	
	@Override
	public boolean containTag(final String tag) {
		// The wildcard tags "$ALL" and "$BUTTON" match every button, so a lookup by either reaches
		// this view without the view carrying that tag.
		return "$ALL".equals(tag) || "$BUTTON".equals(tag) || this.getTags().contains(tag);
	}	
	
	@Override
	public ElementVo getElementVo() {
		return elementVo;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Thin StateListDrawable subclass, returned by getButtonStates so that subclasses can add more
	 * states to the same drawable.
	 */
	class State extends StateListDrawable {
		@Override
		protected boolean onStateChange(int[] stateSet) {
			return super.onStateChange(stateSet);
		}
	}
	
	/**
	 * StateListDrawable picks the first entry whose states all match, so the pressed entry is
	 * added before the normal one, which needs the button to be neither selected nor pressed. The
	 * button is also made enabled and non-focusable, so a tap presses and clicks it instead of
	 * first taking focus.
	 */
	protected State getButtonStates(final Drawable normalState[], final Drawable pressedStates[]) {
		final State states = new State();
		this.setEnabled(true);
		this.setFocusableInTouchMode(false);
		this.setFocusable(false);
		states.addState(new int[] {android.R.attr.state_pressed}, new FixLayerDrawableCustomShape(pressedStates, elementVo.getBorderColor(),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth()), 1));
		states.addState(new int[] {-android.R.attr.state_selected, -android.R.attr.state_pressed}, new FixLayerDrawableCustomShape(normalState, elementVo.getBorderColor(),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth()), 1));
		return states;
	}
	
	/**
	 * Applies only the font properties that are set. Size is converted to pixels by SizeUtils and
	 * passed as COMPLEX_UNIT_PX, so Android does not scale it again. The typeface is loaded only
	 * when a name is present, and a null font changes nothing.
	 */
	public void setNormalFont(final FontVo font) {
		if (null != font) {
			if (null != font.getColor()) {
				setTextColor(font.getColor());
			}
			if (null != font.getSize()) { 
				setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(this.getContext(), font.getSize()));
			}
			if (null != font.getName()) {
				this.setTypeface(font.getMyFont(this.getContext()));
			}
		}		
	}
	
	@Override
	public void setFont(final FontVo font, final ElementContentTypeEnum valueType, final ElementStateTypeEnum type) {
		// Only NORMAL-state fonts are applied here; the content type is ignored, and other states
		// leave the text unchanged.
		switch (type) {
			case NORMAL:
				this.setNormalFont(font);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Id of the most recent skin request; each drawBGSkinId call overwrites it, so the callback
	 * can tell whether its result is still wanted.
	 */
	private int waitingSkinId = 0;
	
	@Override
	public void drawBGSkinId(final Integer skinId, final float alpha) {
		this.waitingSkinId = skinId;
		final SkinManagerProxy skinManagerProxy = (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");
		// The skin path arrives in commandFinished; the started and cancel callbacks need no
		// action.
		skinManagerProxy.executeCommand(this.getMobyContext(), "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
			@Override
			public void commandStarted(Command command) {
				// do nothing
			}

			@Override
			public void commandWillCanceled(Command command) {
				// do nothing
			}

			@Override
			public void commandFinished(Command command, Object data) {
				// only apply the result of the most recently requested skin
				if (null != data && ButtonElementView.this.waitingSkinId == skinId) {
					drawBGSkin((String)data, alpha);
				}				
			}
		});	
	}
	
	/**
	 * Builds normal and pressed layers from a resolved skin path, sized to the element's width and
	 * height in pixels, then installs them as the state-list background.
	 */
	public void drawBGSkin(final String skinPath, final float alpha) {
		final Drawable normalArray[] = ElementUtils.getBackgroundSkinDrawableArrayElement(this.getMobyContext(), this.getElementVo(), skinPath, alpha,
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getWidth()),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getHeight()));
		final Drawable pressedArray[] = ElementUtils.getBackgroundPressedSkinDrawableArrayElement(this.getMobyContext(), this.getElementVo(), skinPath, alpha,
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getWidth()),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getHeight()));
		final State states = this.getButtonStates(normalArray, pressedArray);
		CompatibilityUtils.setDrawable(this, states);
	}
	
	@Override
	public void drawBGShade(final BGShadeVo shade, final float alpha) {
		// The shade and colour variants need only the Context, not the activity, and take no
		// explicit size.
		final Drawable normalArray[] = ElementUtils.getBackgroundShadeDrawableArrayElement(this.getContext(), this.getElementVo(), shade, alpha);
		final Drawable pressedArray[] = ElementUtils.getBackgroundPressedShadeDrawableArrayElement(this.getContext(), this.getElementVo(), shade, alpha);
		final State states = this.getButtonStates(normalArray, pressedArray);
		CompatibilityUtils.setDrawable(this, states);
	}
	
	@Override
	public void drawBGColor(final int color, final float alpha) {
		final Drawable normalArray[] = ElementUtils.getBackgroundColorDrawableArrayElement(this.getContext(), this.getElementVo(), color, alpha);
		final Drawable pressedArray[] = ElementUtils.getBackgroundPressedColorDrawableArrayElement(this.getContext(), this.getElementVo(), color, alpha);
		final State states = this.getButtonStates(normalArray, pressedArray);
		CompatibilityUtils.setDrawable(this, states);
	}

	@Override
	public void drawDefaultBg() {
		// Default background taken from the VO's own settings, sized like the skin variant.
		final Drawable normalArray[] = ElementUtils.getBackgroundDrawableArrayElement(this.getMobyContext(), this.getElementVo(),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getWidth()),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getHeight()));
		final Drawable pressedArray[] = ElementUtils.getBackgroundPressedDrawableArrayElement(this.getMobyContext(), this.getElementVo(),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getWidth()),
				SizeUtils.getOptimalWidth(this.getContext(), elementVo.getHeight()));
		final State states = this.getButtonStates(normalArray, pressedArray);
		CompatibilityUtils.setDrawable(this, states);
	}

	@Override
	public void hideElement(final boolean state) {
		// true hides the button with GONE, so it also gives up its layout space.
		this.setVisibility(state? View.GONE: View.VISIBLE);
	}
	
	@Override
	public void resetContent(final ElementContentTypeEnum contentTypeEnum) {
		// Clears the text by setting an empty string; types other than LABEL and VALUE only log an
		// error in setContent.
		this.setContent("", contentTypeEnum);
	}
	@Override
	public IMobyActivity getMobyContext() {
		return mRefMobyContext.get();
	}

	@Override
	public void drawElement() {
		// The steps run in order: padding and background, then label and font, then icon sizing
		// and padding, then click wiring and BACK hiding. Icon padding later replaces this small
		// left padding.
		this.setPadding(5,0,0,0);
		this.drawDefaultBg();
		// On API 21+ removes the elevation, translation and state-list animator that AppCompat
		// buttons use, so the button draws flat and does not rise when pressed.
		if (Build.VERSION.SDK_INT >= 21){
			this.setElevation(0);
			this.setTranslationZ(0);
			this.setStateListAnimator(null);
		}				
		if (this.getButtonVo().titleIsEnabled()) {
			// Resolves the label path with the element's locales through the activity's content
			// accessor, shows the result as the label, then applies the NORMAL font.
			final PathParser parser = new PathParser(this.getMobyContext().getContentAccessor());
			parser.getContentAccessor().setLocales(this.getElementVo().getLocales());
			this.setContent(parser.parseContentPath(elementVo.getLabelPath()), ElementContentTypeEnum.LABEL);
			this.setNormalFont(this.getButtonVo().getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL));
		}
		if (elementVo.iconIsEnabled() && elementVo.getIconPath() != null) {
			// The icon's final size comes from setBounds below, not from these values.
			final int HEIGHT = -1;
			final int WIDTH = -1;
			// Index into getCompoundDrawables (0 left, 1 top, 2 right), used for tinting. It stays
			// -1 when a titled button's align value is none of 1, 2 or 3, so no tint is applied.
			int iconPosition = -1;
			if (this.getButtonVo().titleIsEnabled()) {
				// icon on the left
				if (elementVo.getIconAlign() == 1) {
					this.setMinHeight(15);
					this.setMaxHeight(15);
					final Drawable bmpDr = MediaUtils.getSkinDrawable(this.getMobyContext(), elementVo.getIconPath(), HEIGHT, WIDTH);
					// Icon height is half the layout height, using integer division, and the width
					// keeps the image's aspect ratio. For example, a 100 px tall button with a
					// 64x32 image gives a ratio of 2 and a 100x50 icon.
					final float ratio = (float)bmpDr.getIntrinsicWidth() / (float)bmpDr.getIntrinsicHeight();
					final float heightIc = (float)((this.getLayoutParams().height) / 2);
					final float widthIc = ratio * heightIc;
					bmpDr.setBounds(0, 0, (int)widthIc, (int)heightIc);
					this.setCompoundDrawables(bmpDr, null, null, null);
					int paddingLeft = 0;
					int paddingBottom = 1;
					// Left padding is a sixth of the width left beside the icon: a 300 px button
					// with a 100 px icon gives 200/6 = 33 px. The border width is added when there
					// is a border so the icon clears it.
					final int wSqu = (int) (this.getLayoutParams().width - widthIc);
					paddingLeft += wSqu/6;
					if (elementVo.hasBorder()) {
						paddingLeft += SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth());
						paddingBottom += SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth());	
					}
					// A bottom padding of 1 px plus any border width keeps the text off the bottom
					// border.
					this.setPadding(paddingLeft, 0, 0, paddingBottom);
					
					iconPosition = 0;
				}
				
				// icon on top
				if (elementVo.getIconAlign() == 3) {
					// The text sits at the bottom centre so it lands below the icon.
					this.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
					this.setMinHeight(15);
					this.setMaxHeight(15);
					final Drawable bmpDr = MediaUtils.getSkinDrawable(this.getMobyContext(), elementVo.getIconPath(), HEIGHT, WIDTH);
					final float ratio = (float)bmpDr.getIntrinsicWidth() / (float)bmpDr.getIntrinsicHeight();
					final float heightIc = (float)((this.getLayoutParams().height) / 2);
					final float widthIc = ratio * heightIc;
					bmpDr.setBounds(0, 0, (int)widthIc, (int)heightIc);
					int paddingTop = 0;
					int paddingBottom = 1;
					// Top padding is a third of the height left over: a 90 px button with a 45 px
					// icon gives 15 px, plus the border width when there is a border.
					paddingTop += (int)(getLayoutParams().height - heightIc) / 3;
					if (elementVo.hasBorder()) {
						paddingTop += SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth());
						paddingBottom += SizeUtils.getOptimalWidth(getContext(), elementVo.getBorderWidth());	
					}
					this.setPadding(0, paddingTop , 0, paddingBottom);
					// With a selected icon, a state list shows it when the button is selected and
					// shows the normal icon otherwise, because the empty state set matches
					// anything. Both drawables need bounds because setCompoundDrawables uses them
					// as given.
					if (elementVo.iconSelectedIsEnabled() && elementVo.getIconSelectedPath() != null) {
						final Drawable bmpDrSel = MediaUtils.getSkinDrawable(this.getMobyContext(), elementVo.getIconSelectedPath(), HEIGHT, WIDTH);
						bmpDrSel.setBounds(0, 0, (int)widthIc, (int)heightIc);
						final State states = new State();
						states.setBounds(0, 0, (int)widthIc, (int)heightIc);
						states.addState(new int[] {android.R.attr.state_selected}, bmpDrSel);
						states.addState(new int[] {}, bmpDr);
						this.setCompoundDrawables(null, states, null, null);
					} else {
						this.setCompoundDrawables(null, bmpDr, null, null);
					}
					iconPosition = 1;
				}
				
				// icon on the right
				if (elementVo.getIconAlign() == 2) {
					this.setMinHeight(15);
					this.setMaxHeight(15);
					final Drawable bmpDr = MediaUtils.getSkinDrawable(this.getMobyContext(), elementVo.getIconPath(), HEIGHT, WIDTH);
					final float ratio = (float)bmpDr.getIntrinsicWidth() / (float)bmpDr.getIntrinsicHeight();
					final float heightIc = (float)((this.getLayoutParams().height) / 2);
					final float widthIc = ratio * heightIc;
					bmpDr.setBounds(0, 0, (int)widthIc, (int)heightIc);
					this.setCompoundDrawables(null, null, bmpDr, null);
					int paddingRight = 0;
					int paddingBottom = 1;
					// Same sizing as the left case, mirrored into right padding.
					final int wSqu = (int) (this.getLayoutParams().width - widthIc);
					paddingRight += wSqu/6;
					if (elementVo.hasBorder()) {
						paddingRight += SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth());
						paddingBottom += SizeUtils.getOptimalWidth(this.getContext(), elementVo.getBorderWidth());	
					}
					this.setPadding(0, 0, paddingRight, paddingBottom);
					
					iconPosition = 2;
				}
			} else {
				// Without a title, the icon takes the full layout height and sits in the top slot.
				final Drawable bmpDr = MediaUtils.getSkinDrawable(this.getMobyContext(), elementVo.getIconPath(), HEIGHT, WIDTH);
				final float ratio = (float)bmpDr.getIntrinsicWidth() / (float)bmpDr.getIntrinsicHeight();
				final float heightIc = (float)this.getLayoutParams().height;
				final float widthIc = ratio * heightIc;
				bmpDr.setBounds(0, 0, (int)widthIc, (int)heightIc);
				this.setPadding(0, (int)((this.getLayoutParams().height - heightIc)/2), 0, 0);
				this.setCompoundDrawables(null, bmpDr, null, null);
				iconPosition = 1;
			}
			if (iconPosition > -1) {
				if (this.getButtonVo().hasIconTintColor()) {
					// SRC_IN keeps the icon's shape and paints it in the tint colour.
					this.getCompoundDrawables()[iconPosition].setColorFilter(this.getButtonVo().getIconTintColor(), PorterDuff.Mode.SRC_IN);
				}
			}
		}
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		// A click listener is attached only when the VO has triggers, so buttons without triggers
		// publish no click events.
		if (elementVo.getTriggers() != null) {
			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					selectButton();
				}
			});
		}
		// Buttons tagged BACK in the VO are fully drawn but start hidden.
		if (elementVo.getTags().contains("BACK")) {
			this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The cast holds because the only usable constructor takes a ButtonElementVo.
	 */
	private ButtonElementVo getButtonVo() {
		return (ButtonElementVo) this.elementVo;
	}
	
	/**
	 * Notifies the listener first, then publishes an ON_CLICK event that carries this view as
	 * sender and also under "current_element" in the parameters. The click listener calls it, and
	 * it can also be called directly to act as a click.
	 */
	public void selectButton() {
		if (null != this.getListener()) {
			this.getListener().elementIsSelected(this);
		}
		final ElementEvent event = new ElementEvent(EventTypeEnum.ON_CLICK.getValue(), this);
		final Map<String, Object> paramEvent = new HashMap<String, Object>();
		paramEvent.put("current_element", this);
		this.getEventHandler().publish(event, paramEvent);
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
		return this.eventHandlerWeakReference != null ? this.eventHandlerWeakReference.get() : null;
	}

	@Override
	public void setEventHandler(final IEventHandler eventHandler) {
		// Stored weakly, so the handler stays reachable only while something else references it.
		this.eventHandlerWeakReference = new WeakReference<IEventHandler>(eventHandler);		
	}

	@Override
	public void setImage(Bitmap bmp) {
		// do nothing
	}

	@Override
	public boolean validElement(StringBuilder error) {
		// A button holds no input, so it always passes validation.
		return true;
	}
	
	@Override
	public JSONArray getArrayContent() {
		return null;
	}
	
	
	@Override
	public Object getContent(final ElementContentTypeEnum property) {
		// Only LABEL returns the current text; every other type gives null.
		Object object = null;
		switch (property) {
		case LABEL:
			object = getText().toString();
			break;
		default:
			break;
		}
		return object;
	}
	
	@Override
	public Object getDefaultContent() {
		return this.getContent(ElementContentTypeEnum.LABEL);
	}
	
	@Override
	public void setContent(final Object content, final ElementContentTypeEnum property) {
		// LABEL and VALUE both set the same displayed text; other types are logged and ignored.
		final String contentString = ObjectConverterUtils.castToString(content);
		switch (property) {
		case LABEL:
		case VALUE:
			this.setText(contentString);
			break;
		default:
			{Log.e(TAG, "[setContent] Content Type : "+property+" not supported");}
			break;
		}
	}
	
	@Override
	public void setDefaultContent(final Object content) {
		// A button's default content is its label.
		this.setContent(content, ElementContentTypeEnum.LABEL);
	}

}
