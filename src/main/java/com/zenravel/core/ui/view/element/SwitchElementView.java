/*
 * Shows a two-state switch as a RelativeLayout that stacks an "off" label, an "on" rectangle
 * painted with the element's selected background, an "on" label and a ball image that slides
 * between the ends. drawElement builds these children once. After that, a click or a horizontal
 * drag calls changeState, which moves the ball's left margin, animates the children, swaps which
 * ones are visible and notifies the listener. The boolean state is read as "1"/"0" through
 * getValue and getContent, and set from boolean-like strings through setValue and setContent. Skin
 * backgrounds load asynchronously, and a result is drawn only if no newer skin was requested
 * since.
 */
package com.zenravel.core.ui.view.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.exception.MobyKException;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.action.event.IEventHandler;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FontVo;
import com.zenravel.client.android.mobyk.object.elements.RectElementVo;
import com.zenravel.client.android.mobyk.object.elements.form.SwitchElementVo;
import com.zenravel.client.android.mobyk.services.skin.SkinManagerProxy;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.ElementUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ObjectConverterUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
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

import org.json.JSONArray;

public class SwitchElementView extends RelativeLayout implements ElementViewInterface{
	
	private final static String TAG = "SwitchElementView";
	
	/**
	 * Filled from the element's tags in the constructor; containTag also accepts the wildcards
	 * $ALL and $SWITCH.
	 */
	private final List<String> tags = new ArrayList<String>();
	
	/**
	 * Id of the latest skin requested in drawBGSkinId; the command callback draws only when its
	 * own id still matches this value.
	 */
	private int waitingSkinId = 0;
	
	/** Enable or not */
	boolean selected = false;
	
	/** Elements in component */
	RectElementView rectOnV;
	/**
	 * Created in drawElement and dereferenced by changeState, so the state can only change after
	 * drawElement has run.
	 */
	TextView labelOn;
	ImageView ball;
	TextView labelOff;
	
	/** Event management */
	private WeakReference<IEventHandler> eventHandlerWeakReference;
	
	/** Elements drawing management*/
	float base = 0;
	/**
	 * Horizontal distance in pixels between the current pointer x and base during one touch
	 * gesture.
	 */
	float move = 0;
	/**
	 * Cleared when a drag has already toggled the switch, so the click that ends the same gesture
	 * does not toggle it back; ACTION_DOWN sets it again.
	 */
	boolean click = true;
	/**
	 * Set once a drag toggles the switch, so a gesture toggles it at most once; it is reset on
	 * down, up and cancel.
	 */
	boolean moved = false;
	
	/** Communication's listener with parent view*/
	private ElementViewListener listener;
	/** Default context*/
	private WeakReference<IMobyActivity> mRefMobyContext;
	/** ElementVo */
	protected SwitchElementVo elementVo;

	
	/**
	 * Default constructor
	 */
	public SwitchElementView(Context context) {
		super(context);
	}

	
	/**
	 * 
	 * @param mobyContext
	 */
	public SwitchElementView(IMobyActivity mobyContext, SwitchElementVo element) {
		super(mobyContext.getActivity());
		// Held weakly, so getMobyContext returns null once the activity is no longer referenced
		// elsewhere.
		this.mRefMobyContext = new WeakReference<IMobyActivity>(mobyContext);
		this.elementVo = element;
		this.tags.addAll(element.getTags());		
	}

	
	@Override
	public IMobyActivity getMobyContext() {
		return this.mRefMobyContext.get();
	}
	
	@Override
	public List<String> getTags() {
		return this.tags;
	}


	@Override
	public boolean containTag(String tag) {
		return "$ALL".equals(tag) || "$SWITCH".equals(tag)
				|| this.tags.contains(tag);
	}

	/**
	 * Return ElementVo associate to this component
	 * 
	 * @return SwitchElementVo.
	 */
	private SwitchElementVo getSwitchVo(){
		return this.elementVo;
	}
	
	@Override
	public ElementVo getElementVo() {
		return this.elementVo;
	}
	
	
	@Override
	public void drawBGSkinId(final Integer skinId, final float alpha){
		this.waitingSkinId = skinId;
		// The skin proxy is looked up by name on every call and resolves the skin id to a URL
		// asynchronously through the command listener.
		SkinManagerProxy skinService =  (SkinManagerProxy) CustomContextApiFacade.getInstance().retrieveProxy("SkinManagerProxy");
		skinService.executeCommand(getMobyContext(), "com.zenravel.proxy.skin.command", skinId, new CommandListener() {
			
			public void commandStarted(Command command) {
			}
			
			public void commandWillCanceled(Command command) {
			}
			
			public void commandFinished(Command command, Object data) {
				// Only draw the skin if no other skin was requested meanwhile
				if (data != null && SwitchElementView.this.waitingSkinId == skinId.intValue()) {
					drawBGSkin((String) data, alpha);
				}
			}
		});
	}
	
	/**
     * Draw element skin background
     * 
     * @param url : image's url to draw
     * @param alpha : background alpha
     */
    public void drawBGSkin(String url, float alpha) {
        //Set Normal Background style and skin
    	CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils
                    .getBackgroundSkinDrawableArrayElement(getMobyContext(), getElementVo(), url, alpha,
                            SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()),
                            SizeUtils.getOptimalWidth(getContext(), elementVo.getHeight()))));
    }
	
	@Override
	public void drawBGShade(BGShadeVo shade, float alpha){
		//Set Normal Background style and colors
		CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils
                .getBackgroundShadeDrawableArrayElement(getContext(), getElementVo(), shade, alpha)));
	}
	
	@Override
	public void drawBGColor(int color, float alpha){
		//Set Normal Background style and colors
        CompatibilityUtils.setDrawable(this, new LayerDrawable(ElementUtils
                .getBackgroundColorDrawableArrayElement(getContext(), getElementVo(), color, alpha)));
	}
	
	/**
	 * Unlike the other background methods, this one sizes the drawable from getLayoutParams(), so
	 * the view needs layout params before it is called.
	 */
	@Override
	public void drawDefaultBg(){
		
		//Set Normal Background style
        CompatibilityUtils.setDrawable(this, ElementUtils.getBackgroundDrawableElement(getMobyContext(),
                elementVo, getLayoutParams().width, getLayoutParams().height));
	}
	
	/**
	 * Children are added in the order off label, on rectangle, on label, ball, so the ball is
	 * drawn above the rest. The switch starts in the off state, with only the off label and the
	 * ball visible.
	 */
	@SuppressLint("NewApi")
	@Override
	public void drawElement(){		
		
		//Set background style and colors
        drawDefaultBg();
		
		/** Label on the Off state */
		labelOff = new TextView(this.getContext());
		// Label
		labelOff.setPadding(0, 0, 0, 0);
		// The off label takes its colour, size and typeface from the element's label settings,
		// while the on label uses the VALUE/NORMAL font.
		labelOff.setTextColor(elementVo.getLabelTextColor());
		labelOff.setSingleLine(false);
		labelOff.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				SizeUtils.getOptimalFontSize(getContext(), elementVo.getLabelTextSize()));
		// End-aligned so the text sits on the side opposite the ball, which starts at the left
		// edge.
		labelOff.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		labelOff.setTypeface(elementVo.getLabelFont(this.getContext()));
		
		// The parser uses the element's locales and resolves the text paths of both labels.
		PathParser parser = new PathParser(this.getMobyContext().getContentAccessor());
		parser.getContentAccessor().setLocales(this.getElementVo().getLocales());
		
		labelOff.setText(parser.parseStringContentPath(getSwitchVo().getSwitchLabelOffPath()));
		LayoutParams params = new LayoutParams(SizeUtils.getOptimalWidth(getContext(),elementVo.getWidth()),
				SizeUtils.getOptimalWidth(getContext(),elementVo.getHeight()));
		this.addView(labelOff, params);
		
		/** Rectangle on the On state */
		try {
			// The rectangle is built from the same element JSON but reports the selected
			// background; if building it throws, the error is logged and drawing goes on without
			// it.
			SwitchOnRectangleVo onRectangleVo = new SwitchOnRectangleVo(this.getSwitchVo());
			this.rectOnV = new RectElementView(this.getMobyContext(), onRectangleVo);
			LayoutParams params1 = new LayoutParams(SizeUtils.getOptimalWidth(getContext(),elementVo.getWidth()),
					SizeUtils.getOptimalWidth(getContext(),elementVo.getHeight()));
			this.addView(this.rectOnV, params1);
			this.rectOnV.drawElement();
			// Hidden until changeState switches the view on.
			this.rectOnV.setVisibility(RelativeLayout.GONE);
		}catch (MobyKException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
		
		/** Label on the on State */
		labelOn = new TextView(this.getContext());
		// Label
		labelOn.setPadding(0, 0, 0, 0);
		// get the text style and color
		FontVo font = this.getElementVo().getFont(ElementContentTypeEnum.VALUE, ElementStateTypeEnum.NORMAL);
		labelOn.setTextColor(font.getColor());
		labelOn.setSingleLine(false);
		labelOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getOptimalFontSize(getContext(),font.getSize()));
		labelOn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		labelOn.setTypeface(font.getMyFont(getContext()));
		
		labelOn.setText(parser.parseStringContentPath(getSwitchVo().getSwitchLabelOnPath()));
		LayoutParams params1 = new LayoutParams(SizeUtils.getOptimalWidth(getContext(),elementVo.getWidth()),
				SizeUtils.getOptimalWidth(getContext(),elementVo.getHeight()));
		// Like the rectangle, the on label is visible only in the on state.
		labelOn.setVisibility(RelativeLayout.GONE);
		this.addView(labelOn, params1);
		
		/** This spot could slide*/
		ball = new ImageView(this.getContext());
		// With no icon path, the ball is an ImageView with no image.
		if(elementVo.getIconPath() != null) {
			int w = SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth());
			int h = SizeUtils.getOptimalHeight(getContext(), elementVo.getHeight());
			Drawable iconBallDrawable = MediaUtils.getSkinDrawable(getMobyContext(), elementVo.getIconPath(), w, h);
			ball.setImageDrawable(iconBallDrawable);
		}
		// The ball is a square whose side comes from the element height. A left margin of 0 is the
		// off position, and the click and drag handlers read the state from that margin.
		LayoutParams params2 = new LayoutParams(SizeUtils.getOptimalWidth(this.getContext(),elementVo.getHeight()),
				SizeUtils.getOptimalWidth(this.getContext(),elementVo.getHeight()));
		params2.leftMargin = 0;
		this.addView(ball, params2);
		
		/** Toggle the state when the user clicks on the component */
        setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // False right after a drag has toggled the switch in the same gesture.
                        if (click) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ball
                                    .getLayoutParams();
                            // A margin of 0 means the switch is off, so the click asks for on; any
                            // other margin asks for off. Missing params ask for off.
                            changeState(params == null ? false : (params.leftMargin == 0));
                            if (getListener() != null) {
                                getListener().elementIsSelected(SwitchElementView.this);
                            }
                        }
                    }
                });
	}
	
	@Override
	public void hideElement(boolean state) {
		if(state) {
			this.setVisibility(RelativeLayout.GONE);
		} else {
			this.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	
	/**
	 * Clear all loaded skin or text for a state.
	 * 
	 * @param contentTypeEnum - type of content to reset.
	 */
	@Override
	public void resetContent(ElementContentTypeEnum contentTypeEnum) {
		setContent("", contentTypeEnum);
	}
	
	/**
	 * Move the switch to the given state.
	 * 
	 * @param selected - new state of the switch.
	 */
	public void changeState(boolean selected){
		
		// don't change anything, if we want to change on the same state
		if (this.selected == selected) {
			return;
		}
		
		this.selected = selected;
		// The view keeps the same params object and changes only leftMargin to move the ball.
		LayoutParams params = (LayoutParams)this.ball.getLayoutParams();
		
		if(this.selected){
		
			// Puts the ball flush with the right edge. For example, an optimal width of 200 and a
			// ball width of 60 give a margin of 140.
			params.leftMargin = SizeUtils.getOptimalWidth(getContext(), elementVo.getWidth()) - this.ball.getLayoutParams().width;
			this.ball.setLayoutParams(params);
			
			// The animations start after the new margin is applied, and each runs for 100 ms.
			AnimationUtils.animateTranslateLeft(this.ball, 100, null);
			AnimationUtils.animateBackToRight(this.labelOff, 100, null);

			AnimationUtils.animateTranslateLeft(this.rectOnV, 100, null);
			AnimationUtils.animateTranslateLeft(this.labelOn, 100, null);
			
			this.rectOnV.setVisibility(RelativeLayout.VISIBLE);
			this.labelOff.setVisibility(RelativeLayout.GONE);
			this.labelOn.setVisibility(RelativeLayout.VISIBLE);
		}else{
			params.leftMargin = 0;
			this.ball.setLayoutParams(params);
			
			AnimationUtils.animateTranslateRight(this.ball, 100, null);
			AnimationUtils.animateTranslateRight(this.labelOff, 100, null);
			
			AnimationUtils.animateBackToLeft(this.rectOnV, 100, null);
			AnimationUtils.animateBackToRight(this.labelOn, 100, null);
			
			this.rectOnV.setVisibility(RelativeLayout.GONE);
			this.labelOff.setVisibility(RelativeLayout.VISIBLE);
			this.labelOn.setVisibility(RelativeLayout.GONE);
		}
		
		// Called only when the state really changed, because a repeated state returns early above.
		if(getListener() != null){
			getListener().stateHasChanged(this.selected);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		
		// The superclass runs first so pressed state and click dispatch still work, and its result
		// is what this method returns.
		boolean ret =super.onTouchEvent(event);
	
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.base = event.getX();
			this.move = 0;
			this.moved = false;
			this.click = true;
		}
		
		// Up and cancel end the gesture. Resetting move to 0 stops the threshold checks below from
		// firing on the final event.
		if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
			this.moved = false;
			this.base = event.getX();
			this.move = 0;
		}
		
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Measured from the x recorded on ACTION_DOWN. For example, a down at x=50 and a move
			// to x=63 give move=13.
			this.move = event.getX() - this.base;
		}
		
		if(!this.moved){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ball.getLayoutParams();
			// A drag of more than 10 px to the right while the ball is at the left edge turns the
			// switch on. With move=13 and a margin of 0, this branch runs.
			if(this.move > 10 && (params != null && params.leftMargin == 0)){
				this.click = false;
				this.moved = true;
				ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);
				// Values treatment.
				Map<String, Object> paramEvent = new HashMap<String, Object>();
				// The value is read before changeState, so the published value is the state before
				// the toggle ("0" here).
				paramEvent.put("value", this.getContent(ElementContentTypeEnum.VALUE));
				this.getEventHandler().publish(eventElement, paramEvent);
				changeState(true);
				
				if(getListener() != null){
					getListener().elementIsSelected(this);
				}
			}
			
			// A drag of more than 10 px to the left while the ball is away from the left edge
			// turns the switch off.
			if(this.move < -10 && (params != null && params.leftMargin != 0)){
				this.click = false;
				this.moved = true;
				ElementEvent eventElement = new ElementEvent(EventTypeEnum.ON_USER_CHANGED_VALUE.getValue(), this);
				// Values treatment.
				Map<String, Object> paramEvent = new HashMap<String, Object>();
				paramEvent.put("value", this.getContent(ElementContentTypeEnum.VALUE));
				this.getEventHandler().publish(eventElement, paramEvent);
				changeState(false);
				
				if(getListener() != null){
					getListener().elementIsSelected(this);
				}
			}
		}
		return ret;
	}
	
	/**
	 * @return the listener
	 */
	public ElementViewListener getListener() {
		return listener;
	}

	/**
	 * @param changeListener the listener
	 */
	public void setListener(ElementViewListener changeListener) {
		this.listener = changeListener;
	}
	
	/**
	 * Get event Handler
	 * 
	 * @return event handler
	 */
	@Override
	public IEventHandler getEventHandler() {
		// Returns null if no handler has been set or if the handler has been garbage-collected.
		return eventHandlerWeakReference != null ? eventHandlerWeakReference.get() : null;
	}


	/**
	 * Set event Handler
	 * 
	 * @param eventHandler : Event Handler
	 */
	@Override
	public void setEventHandler(IEventHandler eventHandler) {
		// Only a weak reference is kept, so the caller must hold a strong reference to the handler
		// for events to be delivered.
		eventHandlerWeakReference = new WeakReference<IEventHandler>(eventHandler);
		
	}
	
	@Override
	public void setImage(Bitmap bmp) {
		// Do nothing.
	}
	
	@Override
	public JSONArray getArrayContent(){
		return null;
	}
	
	/**
	 * Valid this Switch.
	 * 
	 * @param errorMessage - message error.
	 * @return true - if the value is valid. false - else.
	 */
	public boolean validElement(StringBuilder errorMessage) {
		// A required switch is valid only when it is on; a switch that is not required is always
		// valid. errorMessage is left untouched.
		return !getSwitchVo().isRequired() || selected;
	}
	
	public String getValue() {
		return selected ? "1" : "0";
	}
	
	public void setValue(String value) {
		// A value that is not boolean-like is logged and leaves the state unchanged.
		if (ObjectConverterUtils.checkIsBoolean(value)) {
			boolean state = ObjectConverterUtils.castToBooleanValue(value);
			changeState(state);
		} else {
			Log.e(TAG, "[setValue] " + value + " is not a boolean");
		}
	}
	
    @Override
	public Object getContent(ElementContentTypeEnum property){
		
		String value = null;
		
		// Only VALUE yields content; every other property type returns null.
		switch(property){
			case VALUE: 
				value = this.getValue();
				break;
		}
		
		return value;
	}
    
    @Override
    public void setFont(FontVo font, ElementContentTypeEnum valueType, ElementStateTypeEnum state) {
    	// Do nothing.
    }

    
    @Override
    public Object getDefaultContent(){
    	return getContent(ElementContentTypeEnum.VALUE);
    }
    
	@Override
	public void setContent(Object content, ElementContentTypeEnum property){
		
		// The content is converted to a string first, so VALUE accepts any object that
		// ObjectConverterUtils can render. Other property types are only logged.
		String contentString = ObjectConverterUtils.castToString(content);
		switch(property){
			case VALUE: 
				this.setValue(contentString);
				break;
			default:
				Log.e(TAG, "[setContent] Content Type : " +property+" not supported");
				break;
		}
	}
	
	public void setDefaultContent(Object content){
		setContent(content, ElementContentTypeEnum.VALUE);
	}

	
	/**
	 * Rectangle shown in the On state, drawn with the selected background of the switch.
	 */
	@SuppressLint("ParcelCreator")
	private class SwitchOnRectangleVo  extends RectElementVo {
		
		/**
		 * Constructor
		 * 
		 * @param rectOrigin
		 * @throws MobyKException 
		 */
		SwitchOnRectangleVo(SwitchElementVo rectOrigin) throws MobyKException{
			// The superclass parses the switch's own element JSON. The selected skin path is then
			// copied in, because getSkinPath below reads it back through getSelectedSkinPath.
			super(rectOrigin.getElementJSON());
			
			this.mSelectedSkinPath = rectOrigin.getSelectedSkinPath();
		}
		
		
		@Override
		public String getBGType() {
			// Every occurrence of "Selected" is removed from the selected background type, so the
			// rectangle draws that background as its normal one.
			return getSelectedBGType().replace("Selected", "");
		}
		
		/**
		 * This getter and the ones below return the selected colour, alpha, shade and skin in
		 * place of the normal ones.
		 */
		@Override
		public int getBackgroundColor() {
			return getSelectedBackgroundColor();
		}

		@Override
		public float getBackgroundAlpha() {
			return getSelectedBackgroundAlpha();
		}

		@Override
		public BGShadeVo getBGShade() {
			return getSelectedBGShade();
		}

		@Override
		public String getSkinPath() {
			return getSelectedSkinPath();
		}
	}
}
