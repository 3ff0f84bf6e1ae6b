/*
 * Builds a form row from an AbstractAccessoryRowFormElementVo: drawElement adds a background
 * rectangle, optional left and right icons, a label and a value text, then a transparent full-size
 * button that hands clicks to every CoreUiDelegate among the activity's listeners so it can open
 * the accessory screen. All sizes come from the element's width and height passed through
 * SizeUtils, and each icon takes width away from the space shared by label and value. The bg,
 * label and value fields stay null until drawElement runs, so content and font setters must come
 * after it, while the drawBG methods just do nothing before it. Subclasses supply setValueContent.
 */
package com.zenravel.core.ui.view.element.accessory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.form.AbstractAccessoryRowFormElementVo;
import com.zenravel.client.android.mobyk.object.referentiels.ReferentielVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ValidatorUtils;
import com.zenravel.client.android.mobyk.view.element.AccessoryViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementContentTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementStateTypeEnum;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.core.ui.CoreUiDelegate;
import com.zenravel.core.ui.view.element.RectElementView;
import com.zenravel.plugin.path.parser.PathParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class AbstractAccessoryRowFormElementView extends RelativeLayout implements ElementViewInterface,
		AccessoryViewInterface {

	private static final String TAG = "RowFormElementView";

	/**
	 * Les Tag de l'elementView.
	 */
	private final List<String> tags = new ArrayList<String>();

	/**
	 * Le context du system moby.
	 */
	private WeakReference<IMobyActivity> mobyContextWeakReference;

	/**
	 * La description de l'element
	 */
	protected AbstractAccessoryRowFormElementVo elementVo;

	/**
	 * Null until drawComboBox creates it, which is why every drawBG method checks it first.
	 */
	private RectElementView bg;

	protected ImageView iconLeft;
	protected ImageView iconRight;
	TextView label;
	protected TextView value;
	/**
	 * Added as the last child, so it sits above the icons and texts and takes touches across the
	 * whole row.
	 */
	Button clickZone;

	private ElementViewListener listener;
	private WeakReference<IEventHandler> eventHandlerWeakReference;

	/**
	 * Constructeur.
	 * 
	 * @param mobyContext
	 *            le mobyContext.
	 * @param element
	 *            l'elementDescription.
	 */
	public AbstractAccessoryRowFormElementView(final IMobyActivity mobyContext,
			final AbstractAccessoryRowFormElementVo element) {
		// The moby context's activity serves as the Android context for this view and its
		// children.
		super(mobyContext.getActivity());
		mobyContextWeakReference = new WeakReference<IMobyActivity>(mobyContext);
		this.elementVo = element;
		this.tags.addAll(element.getTags());
	}

	@Override
	public IMobyActivity getMobyContext() {
		return mobyContextWeakReference.get();
	}

	@Override
	public List<String> getTags() {
		return tags;
	}

	@Override
	public void drawBGSkinId(Integer skinId, float round_corner) {
		// Forwards to the background view; calls made before drawElement are dropped.
		if (bg != null)
			bg.drawBGSkinId(skinId, round_corner);
	}

	@Override
	public void drawBGShade(BGShadeVo shade, float round_corner) {
		if (bg != null)
			bg.drawBGShade(shade, round_corner);
	}

	@Override
	public void drawBGColor(int color, float round_corner) {
		if (bg != null)
			bg.drawBGColor(color, round_corner);
	}

	@Override
	public void drawDefaultBg() {
		if (bg != null)
			bg.drawDefaultBg();
	}

	/**
	 * Lays the children out left to right inside one RelativeLayout using leftMargin offsets:
	 * background, left icon, label, value, right icon, then the click zone on top.
	 */
	private void drawComboBox() {

		// Création de la combo (Du fond)

		LayoutParams rowLayoutParam = new LayoutParams(SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()),
				SizeUtils.getOptimalHeight(getContext(), elementVo.getHeight()));
		bg = new RectElementView(getMobyContext(), elementVo);
		addView(bg, rowLayoutParam);
		bg.drawElement();
		// Création des élements interne à la combo

		int mainZoneWidth = SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth());
		int mainZoneHeight = SizeUtils.getOptimalHeight(getContext(), elementVo.getHeight());
		// Start offset of the label; grows by the left icon's footprint when that icon is shown.
		int mainZoneMargin = SizeUtils.getOptimalWidth(getContext(), 5);

		if (elementVo.iconIsEnabled() && elementVo.getIconPath() != null) {

			// The icon takes 70% of the row height with 15% above it, so it is vertically centred;
			// a height of 40 gives a size of 28 and a margin of 6, and 6 + 28 + 6 = 40.
			int iconSize = (int) (elementVo.getHeight() * 0.7);
			int iconMargin = (int) (elementVo.getHeight() * 0.15);
			// Loaded at the full row size; the ImageView then fits it into the smaller realSize
			// box.
			Drawable drawable = MediaUtils.getSkinDrawable(getMobyContext(), elementVo.getIconPath(), mainZoneWidth,
					mainZoneHeight);

			if (elementVo.hasIconTintColor()) {
				// SRC_IN keeps the icon's alpha shape and replaces its colours with the tint.
				drawable.setColorFilter(elementVo.getIconTintColor(), PorterDuff.Mode.SRC_IN);
			}

			iconLeft = new ImageView(getContext());
			int realSize = SizeUtils.getOptimalWidth(getContext(), iconSize);
			int realMargin = SizeUtils.getOptimalWidth(getContext(), iconMargin);

			LayoutParams rowLayoutParam2 = new LayoutParams(realSize, realSize);
			rowLayoutParam2.leftMargin = realMargin;
			rowLayoutParam2.topMargin = realMargin;

			iconLeft.setImageDrawable(drawable);
			addView(iconLeft, rowLayoutParam2);
			// The icon and its two margins are taken from the shared width and pushed onto the
			// label's start; with size 28 and margin 6 that is 40 px each.
			mainZoneWidth -= realMargin * 2 + realSize;
			mainZoneMargin += realMargin * 2 + realSize;
		}

		if (elementVo.iconRIsEnabled() && elementVo.getIconRPath() != null) {

			int iconSize = (int) (elementVo.getHeight() * 0.7);
			int iconMargin = (int) (elementVo.getHeight() * 0.15);
			Drawable drawable = MediaUtils.getSkinDrawable(getMobyContext(), elementVo.getIconRPath(), mainZoneWidth,
					mainZoneHeight);

			if (elementVo.hasIconRTintColor()) {
				drawable.setColorFilter(elementVo.getIconRTintColor(), PorterDuff.Mode.SRC_IN);
			}

			iconRight = new ImageView(getContext());
			int realSize = SizeUtils.getOptimalWidth(getContext(), iconSize);
			int realMargin = SizeUtils.getOptimalWidth(getContext(), iconMargin);

			LayoutParams rowLayoutParam2 = new LayoutParams(realSize, realSize);
			// Measured from the left edge: full row width minus icon size minus one margin,
			// leaving one margin of gap at the right edge.
			rowLayoutParam2.leftMargin = SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()) - realSize
					- realMargin;
			rowLayoutParam2.topMargin = realMargin;
			iconRight.setImageDrawable(drawable);

			addView(iconRight, rowLayoutParam2);
			// Only the width shrinks here, because this icon sits on the right and does not move
			// the label's start.
			mainZoneWidth -= realMargin * 2 + realSize;

		}

		// The label gets getLabelPercentWidth() divided by 100 of the remaining width, and the
		// value gets whatever width is left.
		int realWidth = (int) ((double) mainZoneWidth * (elementVo.getLabelPercentWidth() / 100));

		label = new TextView(getContext());

		setLabelFont(elementVo.getFont(ElementContentTypeEnum.LABEL, ElementStateTypeEnum.NORMAL));
		label.setSingleLine(true);
		label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);

		PathParser parser = new PathParser(getMobyContext().getContentAccessor());
		// Locales are set on the parser's content accessor before parsing, so the label path
		// resolves in the element's locales.
		parser.getContentAccessor().setLocales(elementVo.getLocales());

		label.setText(parser.parseStringContentPath(elementVo.getLabelPath()));

		LayoutParams rowLayoutParam2 = new LayoutParams(realWidth, SizeUtils.getOptimalHeight(getContext(),
				elementVo.getHeight()));

		rowLayoutParam2.leftMargin = mainZoneMargin;
		addView(label, rowLayoutParam2);

		value = new TextView(getContext());

		setValueFont(elementVo.getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL));
		// Vertical centring is combined with the element's own horizontal alignment; long values
		// are cut with an ellipsis at the end.
		value.setGravity(Gravity.CENTER_VERTICAL | elementVo.getHAlign());
		value.setSingleLine(true);
		value.setEllipsize(TextUtils.TruncateAt.END);

		rowLayoutParam2 = new LayoutParams(mainZoneWidth - realWidth, SizeUtils.getOptimalHeight(getContext(),
				elementVo.getHeight()));

		// The value starts right where the label ends.
		rowLayoutParam2.leftMargin = mainZoneMargin + realWidth;
		addView(value, rowLayoutParam2);

		clickZone = new Button(getContext());

		// Removing the button's background leaves it invisible but still clickable.
		CompatibilityUtils.setDrawable(clickZone, null);
		rowLayoutParam2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		clickZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openAccessoryActivity();
			}
		});

		addView(clickZone, rowLayoutParam2);
	}

	@Override
	public void hideElement(boolean hideElement) {
		// GONE also removes the row from layout, so it takes no space while hidden.
		setVisibility(hideElement ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setContent(Object content, ElementContentTypeEnum property) {
		// Only LABEL and VALUE are routed; any other content type is logged and ignored.
		switch (property) {
		case LABEL:
			setLabelContent(content);
			break;
		case VALUE:
			setValueContent(content);
			break;
		default:
			Log.e(TAG, "[setContent] Content Type : " + property + " not supported");
			break;
		}
	}

	/**
	 * Positionne le contenu.
	 * 
	 * @param content
	 *            le contenu.
	 */
	public void setLabelContent(final Object content) {
		// Needs the label built by drawElement.
		String contentString = ObjectConverterUtils.castToString(content);
		label.setText(contentString);
	}

	/**
	 * @param font
	 */
	public void setLabelFont(FontVo font) {
		// A null font changes nothing; colour, size and typeface are applied only when each one is
		// set, and the size is converted to pixels first.
		if (font != null) {
			if (font.getColor() != null) {
				label.setTextColor(font.getColor());
			}
			if (font.getSize() != null) {
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						SizeUtils.getOptimalFontSize(getContext(), font.getSize()));
			}
			if (font.getName() != null) {
				label.setTypeface(font.getMyFont(this.getContext()));
			}
		}
	}

	/**
	 * @param font
	 */
	public void setValueFont(FontVo font) {
		if (font != null) {
			if (font.getColor() != null) {
				value.setTextColor(font.getColor());
			}
			if (font.getSize() != null) {
				value.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						SizeUtils.getOptimalFontSize(getContext(), font.getSize()));
			}
			if (font.getName() != null) {
				value.setTypeface(font.getMyFont(this.getContext()));
			}
		}
	}

	@Override
	public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum state) {
		// Only the NORMAL state is applied; fonts for other states are ignored for both label and
		// value.
		if (valueType == ElementContentTypeEnum.VALUE) {
			switch (state) {
			case NORMAL:
				this.setValueFont(font);
			default:
				break;
			}
		} else if (valueType == ElementContentTypeEnum.LABEL) {
			switch (state) {
			case NORMAL:
				this.setLabelFont(font);
			default:
				break;
			}
		}
	}

	protected void openAccessoryActivity() {
		// The activity is cast to MobyKActivity, and every listener that is a CoreUiDelegate gets
		// this view; with none present a click does nothing.
		for (Object d : ((com.zenravel.client.android.mobyk.activity.MobyKActivity) getMobyContext().getActivity()).getActivityListeners()) if (d instanceof CoreUiDelegate) ((CoreUiDelegate) d).openAccessoryActivity(this);
	}

	/**
	 * Elle permet d'accéder à l'élément décrit par cet objet View.
	 * 
	 * @return elementDescription elementDescription l'élément décrit par cet objet View.
	 */
	@Override
	public ElementVo getElementVo() {
		return elementVo;
	}

	@Override
	public void drawElement() {
		drawComboBox();
	}

	/**
	 * @return le listener.
	 */
	@Override
	public ElementViewListener getListener() {
		return listener;
	}

	/**
	 * Positionne le listener.
	 * 
	 * @param listener
	 *            le listener.
	 */
	@Override
	public void setListener(final ElementViewListener listener) {
		this.listener = listener;
	}

	@Override
	public IEventHandler getEventHandler() {
		// Null when no handler was set or when it has been collected.
		return eventHandlerWeakReference != null ? eventHandlerWeakReference.get() : null;
	}

	@Override
	public void setEventHandler(IEventHandler eventHandler) {
		this.eventHandlerWeakReference = new WeakReference<IEventHandler>(eventHandler);
	}

	@Override
	public void setImage(Bitmap bmp) {
		// not implemented
	}

	@Override
	public boolean validElement(final StringBuilder brMessage) {
		// A row that is not required always passes; a required row fails when its value content is
		// null or equal to "", and the localized required message is appended to brMessage.
		boolean validated = Boolean.TRUE;
		if (this.elementVo.isRequired()) {
			if (getContent(ElementContentTypeEnum.VALUE) == null
					|| getContent(ElementContentTypeEnum.VALUE).equals("")) {
				brMessage.append(ValidatorUtils.getRequiredMessage(getMobyContext().getContentAccessor(),
						this.elementVo.getRequiredMessagePath(), this.elementVo.getLocales()));
				validated = Boolean.FALSE;
			}
		}
		return validated;
	}

	@Override
	public void setSelected(final ArrayList<Parcelable> newValues) {
		// not implemented
	}

	/**
	 * Sets the content to the row element.
	 * 
	 * @param content
	 *            The content to set.
	 */
	public abstract void setValueContent(Object content);

	/**
	 * This row keeps no selection list, referentiel or extra params, so these getters return fixed
	 * null or false answers.
	 */
	@Override
	public ArrayList<Parcelable> getActualValues() {
		return null;
	}

	@Override
	public boolean isMultiChoice() {
		return false;
	}

	@Override
	public ReferentielVo getReferentiel() {
		return null;
	}
	@Override
	public String getStringParams1() {
		// not implemented
		return null;
	}
	@Override
	public Parcelable getParcelableParams1() {
		// not implemented
		return null;
	}
	@Override
	public Parcelable getParcelableParams2() {
		// not implemented
		return null;
	}

	/**
	 * @return Returns the required.
	 */
	@Override
	public boolean isRequired() {
		return this.elementVo.isRequired();
	}

	/**
	 * Interdit de construire un objet View sans contexte.
	 * 
	 * @param context
	 *            le contexte.
	 */
	public AbstractAccessoryRowFormElementView(final Context context) {
		super(context);
		// Always throws; a view built only from a Context would have no element or moby context to
		// draw from.
		throw new UnsupportedOperationException();
	}

	@Override
	public JSONArray getArrayContent() {
		// This row exposes no JSON array content.
		return null;
	}
}
