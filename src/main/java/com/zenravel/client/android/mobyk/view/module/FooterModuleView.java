/*
 * Shows a bottom navigation bar as a row of buttons inside a horizontal scroll. draw runs only
 * once, guarded by isDraw: it builds the scroll and sizes every button from the footer width
 * unless the model sets a manual width. It places each button by its subUid, which also becomes
 * the button's view id. A click selects that id: the matching button is marked selected and the
 * others unselected, the index is kept in actualIndex, and an ON_CLICK element event is published.
 * Clicks are skipped while the activity waits for a body, and nothing is published when the
 * current index is picked again on a root body.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.elements.FooterNavElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.FooterModuleVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.FooterButtonElementView;
import com.zenravel.client.android.mobyk.view.module.header.IFooterModule;

public class FooterModuleView extends ModuleView implements IFooterModule{


	private static final String TAG = "FooterModuleView";

	HorizontalScrollView scroll;
	RelativeLayout scrollChild;
	BitmapDrawable selectedDrawable = null;

	/**
	 * Id of the last selected button, -1 until the first selection, so a first selection never
	 * counts as picking the same index again.
	 */
	private int actualIndex;
	
	@Override
	public RelativeLayout getElementContainer(){
		return scrollChild;
	}
	
	@Override
	public RelativeLayout getBackgroundContainer(){
		return this;
	}
	
	@Override
	public void setVisibility(int visibility){

		super.setVisibility(visibility);
		// Buttons are found by the id that draw sets from subUid; any not yet created are skipped.
		for(ElementVo el: getFooterModule().getElements()){
			FooterNavElementVo element = (FooterNavElementVo) el;
			FooterButtonElementView actual =  (FooterButtonElementView) findViewById(element.getSubUid());
			if(null!=actual)
			   actual.setVisibility(visibility);
		}
	}
	
	public FooterModuleView(Context context){
		super(context);
		throw new UnsupportedOperationException();
	}
	
	public FooterModuleView(IMobyActivity mobyContext, FooterModuleVo footer){
		super(mobyContext, footer);
		actualIndex = -1;
	}

	@Override
	public boolean draw(){
		
		boolean result = false;
		if (!isDraw){
			isDraw = true;
			drawBgInView(this);
			if(scroll == null){
				//CONFIGURE SCROLL
				scroll = new HorizontalScrollView(getContext());
				scroll.setHorizontalScrollBarEnabled(false);
				// The scroll and its child both take the footer's own width and height, so the
				// layout params must be set before draw.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
				addView(scroll, params);
				scrollChild = new RelativeLayout(getContext());
				params = new RelativeLayout.LayoutParams(getLayoutParams().width, getLayoutParams().height);
				scroll.addView(scrollChild,params);
		        scroll.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes the touch so the bar does not scroll; this base
						// version never blocks.
						return isScrollBlocked();
					}

				});
		        
			}
			
			int widthNav = SizeUtils.getOptimalWidth(getContext(), getFooterModule().getWidthButton());
			// With automatic width and 1 to 5 buttons the width is split evenly; for example, 1000
			// px and 4 buttons give 250 each. Otherwise, including when there are no elements,
			// each button gets a fixed fraction of the footer width.
			if(!getFooterModule().isManualWidth())
			{
				if(getFooterModule().getElements().size()<=5&&getFooterModule().getElements().size()!=0)
				{
					widthNav=getLayoutParams().width/getFooterModule().getElements().size();
				}else{
					widthNav=(int)(getLayoutParams().width*0.2265060240963855);
				}
				
			}
			for(ElementVo el: getFooterModule().getElements()){
				
				FooterNavElementVo element = (FooterNavElementVo) el;
				// The computed size is written back into the element model before the button view
				// is built from it.
				element.setWidth(widthNav);
				element.setHeight(getLayoutParams().height);
				FooterButtonElementView button = new FooterButtonElementView(getMobyContext(), element);
				button.setId(element.getSubUid());
				button.setTag(element.getUid());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthNav, getLayoutParams().height);
				// Buttons sit side by side by subUid starting at 1; for example, subUid 3 with a
				// width of 250 gets a leftMargin of 500.
				params.leftMargin = (element.getSubUid()-1) * widthNav;
				params.bottomMargin = 0;
				scrollChild.addView(button, params);
				button.drawElement();		
				
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						selectButton(button);
					}
				});
			}

		    result = true;
		}
		
		return result;
		
	}
	
	protected void selectButton(Button button){
		if(!getRootActivity().isWaitingABody()){	
			selectIndex(button.getId());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom);
	}
	
	public FooterModuleVo getFooterModule(){
		
		return (FooterModuleVo) module;
	}

	public boolean selectIndex(int index){
		
			boolean result = true;
			// Picking the current index again while the body is the root one updates the selected
			// state but publishes nothing and returns false.
			boolean isRoot =  getRootActivity().bodyIsRoot() && (actualIndex == index);
			FooterNavElementVo actualElement = changeSelectedIndex(index);
			// False is also returned when no button matches the index or the element has no
			// triggers.
			if(actualElement!=null && actualElement.getTriggers() != null && !isRoot){
				FooterButtonElementView elt = (FooterButtonElementView) findViewById(actualElement.getSubUid());
				ElementEvent event = new ElementEvent(EventTypeEnum.ON_CLICK, elt);
				publish(event, null);
			}else{
				result = false;
			}
			
			return result;
	}
	
	/**
	 * Selects the button whose id equals index and unselects every other one. It stores index even
	 * when no button matches and returns the matching element or null.
	 */
	public FooterNavElementVo changeSelectedIndex(int index){
		
		FooterNavElementVo actualElement = null;
	       
		for(ElementVo el: getFooterModule().getElements()){
			FooterNavElementVo element = (FooterNavElementVo) el;
			FooterButtonElementView actual =  (FooterButtonElementView) findViewById(element.getSubUid());
			if(actual.getId()==index){
				actual.setSelected(true);
				actualElement = element;
			}
			else{
				actual.setSelected(false);
			}
		}
		
		actualIndex = index;
		return actualElement;
	}
	
	public void selectDefaultIndex(){
		// Goes through selectIndex, so the same root and trigger rules apply.
		selectIndex(getFooterModule().getDefaultIndex());
	}

	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
		
	}

	@Override
	public void refreshDisplay(){

	}
	
	public int getActualIndex(){
		return actualIndex;
	}

	@Override
	public void receiveContextUpdatedNotification(String varKey){

		// Re-resolves context content in the buttons; this is skipped before draw, while
		// scrollChild does not exist yet.
		if(getElementContainer()!=null)
			updateContextContentOfView(getElementContainer());
	}

	public boolean isScrollBlocked(){
		return false;
	}
}
