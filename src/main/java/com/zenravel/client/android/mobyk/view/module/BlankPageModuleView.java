/*
 * Displays a body module as one scrolling page: its elements sit in a RelativeLayout inside a
 * vertical ScrollView, which is wrapped in a SwipeRefreshLayout when the module enables
 * pull-to-refresh. draw builds that hierarchy once and draws the elements into it. bodyIsReady
 * then fills the elements with the first mobyt and stretches the stretchable ones, and the stretch
 * callback reports the body as loaded. The refresh flag links these steps: refresh and
 * refreshDisplay clear it and restore the model positions, so the next bodyIsReady prints the
 * content again instead of only reporting the load.
 */
package com.zenravel.client.android.mobyk.view.module;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.MediaDescriptorVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.utils.ModuleStretchManager;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

import java.util.ArrayList;

public class BlankPageModuleView extends BodyModuleView{

	private static final String TAG = "BlankPageView";
	protected ScrollView scroll;
	protected RelativeLayout scrollChild;
    /**
     * Created only when pull-to-refresh is enabled and null otherwise, which bodyIsReady and
     * hasInternalRefresh check before use.
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout;

	public BlankPageModuleView(IMobyActivity mobyContext) {
		super(mobyContext, (BlankPageModuleVo)null);
	}
	
	public BlankPageModuleView(IMobyActivity mobyContext, BlankPageModuleVo cover) {
		super(mobyContext, cover);
	}

    @Override
	public RelativeLayout getElementContainer() {
		// Null until draw builds the scroll hierarchy; elements go here so they scroll, while
		// backgrounds go on this view itself.
		return scrollChild;
	}
    
    @Override
	public RelativeLayout getBackgroundContainer() {
		return this;
	}

	/**
	 * False means the next bodyIsReady must print the mobyt and stretch the elements; true means
	 * later calls only report the body as loaded.
	 */
	boolean refresh = false;
	@Override
	public void refresh() {
		// Cleared before the base refresh so the next bodyIsReady reprints content from the
		// original element sizes.
		refresh = false;
		resetElementPosition();
		super.refresh();
	}

	@Override
	public void refreshDisplay() {
		refresh = false;
		resetElementPosition();
		super.refreshDisplay();
	}

	/**
	 * Restores each element view's height and top margin from its model values, scaled by
	 * SizeUtils, undoing earlier stretching. Views are looked up in scrollChild by the element uid
	 * used as their tag, so draw must have run first.
	 */
	public void resetElementPosition() {
		if (getModule().getElements() != null){
			for(int i = 0; i < getModule().getElements().size();i++){
				ElementVo element = getModule().getElements().get(i);
				ElementViewInterface v = (ElementViewInterface) scrollChild.findViewWithTag(element.getUid());
				RelativeLayout.LayoutParams l = (LayoutParams) ((View)v).getLayoutParams();
				l.height = SizeUtils.getOptimalHeight(getContext(), element.getHeight());
				l.topMargin = SizeUtils.getOptimalHeight(getContext(), element.getY());
				((View)v).setLayoutParams(l);
			}
		}
	}

	protected void resizeStretchableElements(ViewGroup master)
	{
		// A new manager is built for each call. Its listener fires when stretching ends, and that
		// reports the body as loaded after printMobyt.
		ModuleStretchManager stretchManager=new ModuleStretchManager(getContext(), getBodyModule());		
		stretchManager.resizeStretchableElements(master, new ModuleStretchManager.StretchListener() {
			public void stretchIsFinish()
			{
				resizeStretchableViewIsFinished();
				
			}
		});
	}

	protected void resizeStretchableViewIsFinished()
	{
		notifyBodyModuleIsLoaded();
	}

	@Override
	public boolean draw(){
		
		boolean result = false;
		if (super.draw()){
			// The hierarchy is built only on the first successful draw, so later draws reuse it
			// and do not insert the page twice.
			if(scroll == null){
				//CONFIGURE SCROLL
				scroll = new ScrollView(getContext());
				scrollChild = new RelativeLayout(getContext());
				scroll.addView(scrollChild);
				insertBlankPage();
			}
		    drawElementsInGroupView(scrollChild);
		    drawSubHeaderInView(bodyContainer);

		    result = true;
		}
		return result;
		
	}

	protected void insertBlankPage() {
		
		// With pull-to-refresh on, the ScrollView becomes the child of the SwipeRefreshLayout so
		// the swipe acts on the scrolled content. Otherwise the ScrollView goes straight into the
		// body.
		if(getBodyModule().getPullToRefreshVo().isEnabled()){
		    	    	    	
		    	mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
		    	mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				    @Override
				    public void onRefresh() {
				        // Refresh items
		                Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
		                // Asks for new content with no parameters; the spinner shown by the
		                // gesture is stopped in bodyIsReady.
		                getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_REFRESH.getValue(), null);
		            }
		        });
		    	
		    	mSwipeRefreshLayout.addView(scroll);
				addViewToBody(mSwipeRefreshLayout, null);
			
		} else {
			addViewToBody(scroll, null);
		}
	}
	
	protected void addViewToBody(View view, RelativeLayout.LayoutParams params){

		//ADD TO BODY HEIGHT
		if (params != null){
			bodyContainer.addView(view, params);
		}else{
			bodyContainer.addView(view);
		}
	}

	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
		
		super.updateViewWithMobyts(mobyts);
	}
	
	@Override
	public void bodyIsReady() {
		// On the first call after draw or a refresh, the first mobyt is printed, or null when the
		// list is absent or empty.
		if (!refresh) {
			refresh = true;
			MobytVo mobyt = null;
			if(getMobyts()!=null)
			{
				ArrayList<MobytVo> mobytList=getMobyts().getMobytList();
				if(mobytList.size()>0)
					mobyt=mobytList.get(0);
			}
			printMobyt(mobyt);
		} else {
			notifyBodyModuleIsLoaded();
		}

        // Stops the pull-to-refresh spinner each time the body becomes ready, whether or not
        // content was reprinted.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

		super.bodyIsReady();
	}

    @Override
    public boolean hasInternalRefresh() {
        // True while the empty-state view reports its own refresh or the swipe spinner is still
        // showing.
        return (empty!=null && empty.hasInternalRefresh()) || (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing());
    }

	public void printMobyt(MobytVo mobyt) {
		updateMobytContentOfView(scrollChild, mobyt);
		resizeStretchableElements(scrollChild);
	}

	@Override
	public String getSelectedMobytId() {
		// The selected mobyt is always the first in the list, or null when there is none.
		return null != getMobyts() && getMobyts().size() > 0 ? getMobyts().getMobytList().get(0).getUid() : null;
	}

	@Override
	public boolean internalBack() {
		return false;
	}

	protected RelativeLayout getMasterView() {
        return scrollChild;
    }

	@Override
	public void loadSelectedMediaPicker(String destinationElementUid, MediaDescriptorVo media) {
        super.loadSelectedMediaPicker(destinationElementUid, media);
		// After the base handling, the picked media is also applied to the matching element inside
		// scrollChild.
		loadSelectedMediaPicker(scrollChild, destinationElementUid, media);
    }
}
