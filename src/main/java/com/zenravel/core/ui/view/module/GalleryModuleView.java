/*
 * Shows a module's mobyts as swipeable, zoomable image pages in a TouchViewPager above a footer
 * panel that displays the current mobyt's elements and previous/next buttons. draw() builds the
 * footer, then the adapter and pager, and updateViewWithMobyts later feeds the adapter.
 * DetailOnPageChangeListener holds the current page index that footer updates, button state,
 * navigation and the selected id all read. The views map links live page positions to their cells
 * so gestures reach the cell on screen, and orientation changes rebuild the pager on the page it
 * was showing.
 */
package com.zenravel.core.ui.view.module;

import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.facade.accessor.EntityContentAccessorFacade;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.object.modules.GalleryModuleVo;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.TouchViewPager;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.core.ui.view.module.gallery.FooterGalleryView;
import com.zenravel.core.ui.view.module.gallery.GalleryJBCellView;
import com.zenravel.plugin.context.accessor.IContentAccessor;
import com.zenravel.plugin.path.parser.PathParser;

import java.util.List;

public class GalleryModuleView extends BodyModuleView implements View.OnTouchListener {

	/**
	 * Holds the current page. It is null until createViewPager runs, and the button, selection and
	 * get*View methods each fall back when it is null.
	 */
	protected DetailOnPageChangeListener pageListener;
	
	/**
	 * The pager widget, which handles animation and allows swiping horizontally between
	 * gallery items.
	 */
	protected TouchViewPager viewPager;

	/**
	 * Created in draw() before the first pager and kept across orientation rebuilds, so the mobyt
	 * list survives a new pager.
	 */
	protected MyPagerAdapter adapter;
	/**
	 * Cells the adapter has instantiated, keyed by page position. instantiateItem adds to it and
	 * destroyItem removes from it, so with an offscreen limit of 3 only the current page and up to
	 * three on each side are present, and other positions return null.
	 */
	SparseArray<GalleryJBCellView> views = new SparseArray<GalleryJBCellView>();
	
	/**
	 * Null until footerDidUpdated first runs. It is also the element container, so elements are
	 * drawn into it.
	 */
	public FooterGalleryView footerGallery = null;
	
	// resolution param
	private boolean originaleSize = false;
	/**
	 * Decode size for each newly instantiated page. setOriginaleSize(true) sets both to 0.
	 */
	private int widthImage;
	private int heightImage;
	private boolean portraitMode;

	private GestureDetector gestureDetector;
	
	public GalleryModuleView(IMobyActivity mobyContext) {
		super(mobyContext, null);
	}

	public GalleryModuleView(IMobyActivity mobyContext, GalleryModuleVo module) {
		super(mobyContext, module);
		widthImage =SizeUtils.getScreenWidth(getContext());
		heightImage=SizeUtils.getScreenWidth(getContext());
		getMediaLoader().setMaxCache(10);
		gestureDetector = new GestureDetector(mobyContext.getActivity(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Zooms the current page's cell to 1.5x around the tap's screen
						// coordinates. Returning true makes onTouch consume the event.
						GalleryJBCellView selectedV = getSelectedView();
						if(selectedV!=null){ 
							selectedV.zoomToScale(1.5f,e.getRawX(), e.getRawY());
						}
						return true;
					}
		});
	}

	@Override
	public RelativeLayout getElementContainer() {
		return footerGallery;
	}

	@Override
	public RelativeLayout getBackgroundContainer() {
		return this;
	}

	@Override
	public boolean internalBack() {
		return false;
	}

	@Override
	public void clearModule() {
		super.clearModule();
	}

	/**
	 * Builds and styles the footer only on the first call and fills it from the given mobyt
	 * (draw() passes null). Every call then ends by sliding the footer open if it is hidden.
	 */
	protected void footerDidUpdated(MobytVo mobyt) {
		
		if(footerGallery==null){
			footerGallery = new FooterGalleryView(getMobyContext(), SizeUtils.getOptimalHeight(getContext(), getGalleryModuleFacade().getFooterHeight()));
			LayoutParams params = new LayoutParams(SizeUtils.getScreenWidth(getContext()), SizeUtils.getOptimalHeight(getContext(), getGalleryModuleFacade().getFooterHeight()));
			params.leftMargin = SizeUtils.getOptimalWidth(getContext(), 0);
			// Pins the footer to the bottom of the body: a 1000 px body with a 120 px footer puts
			// its top at 880.
			params.topMargin = bodyContainer.getLayoutParams().height - SizeUtils.getOptimalHeight(getContext(), getGalleryModuleFacade().getFooterHeight());
			
			// The cell background type string picks the styling: a plain colour, a skin drawable
			// (only when a path is set and it loads), or a gradient shade.
			if (getGalleryModuleFacade().getCellBgType().equals("cellbgcolor")) {
				footerGallery.setBackgroundColor(getGalleryModuleFacade().getCellBackgroundColor());
			}
			
			if (getGalleryModuleFacade().getFooterSkinPath() != null && getGalleryModuleFacade().getCellBgType().equals("cellbgskin")) {
				Drawable d = MediaUtils.getSkinDrawable(getMobyContext(), getGalleryModuleFacade().getFooterSkinPath(), -1,-1);
				if(d!=null){
					CompatibilityUtils.setDrawable(footerGallery, d);
				}
			} 
			
			if (getGalleryModuleFacade().getCellBgType().equals("cellbgshade")) {
				BGShadeVo shade =  getGalleryModuleFacade().getCellBGShade();
				ViewUtils.addGradientToView(footerGallery, shade);
			}

			drawElementsInGroupView(footerGallery);
			
			 updateMobytContentOfView(footerGallery,mobyt);
			
			bodyContainer.addView(footerGallery, params);
			
			// Added as GONE so the openFooter call below passes its GONE check and animates it in.
			// The previous button starts hidden because the pager opens on page 0.
			footerGallery.setVisibility(View.GONE);
			hidePreviousButton(footerGallery, true);
			refreshFooterButtonVisibility();
		}
		openFooter();
	}

	protected void openFooter() {
		if(footerGallery!=null && footerGallery.getVisibility()==View.GONE){
			footerGallery.setVisibility(View.VISIBLE);
			AnimationUtils.animateTranslateDown(footerGallery, 350, null);
		}
	}
	protected void hideFooter() {
		if(footerGallery!=null && footerGallery.getVisibility()==View.VISIBLE){
			if (footerGallery!=null) {
				// The footer stays VISIBLE until the slide-out ends, so openFooter ignores calls
				// made while it is still leaving.
				AnimationUtils.animateBackToDown(footerGallery, 350, new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							 footerGallery.setVisibility(View.GONE);
						}
					});
				}
		}
	}

	public DetailOnPageChangeListener createViewPageListener() {
		return new DetailOnPageChangeListener();
	}

	/**
	 * Does nothing while a pager exists. The orientation callbacks null viewPager first to force a
	 * rebuild, and each rebuild installs a new page listener.
	 */
	private void createViewPager(int heightViewPager, int lastPosition) {
		if (viewPager == null) {
			viewPager = new TouchViewPager(getContext());
			// Keeps up to three pages on each side alive, which bounds the views map, and leaves
			// 15 px between pages.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setPageMargin(15);
			pageListener = createViewPageListener();
			viewPager.setOnPageChangeListener(pageListener);
			viewPager.setOnTouchListener(this);
			viewPager.setClipChildren(false);
			// The adapter is set before setCurrentItem because ViewPager ignores that call while
			// it has no adapter or an empty one.
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(lastPosition); 
			bodyContainer.addView(viewPager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightViewPager));
		}
	}
	protected MyPagerAdapter createPagerAdapter(){
		return new MyPagerAdapter();
	}

	/**
	 * Builds the footer before the pager. The pager's height is the body height minus the
	 * footer's, so 1000 px minus 120 px gives 880 px.
	 */
	@Override public boolean draw() {
		boolean drawn = false;
		if (super.draw()) {
			footerDidUpdated(null);
			
			if (viewPager == null) {
				adapter = createPagerAdapter();
				createViewPager(bodyContainer.getLayoutParams().height - SizeUtils.getOptimalHeight(getContext(), getGalleryModuleFacade().getFooterHeight()), 0);
			}
			drawn = true;
		}
		return drawn;
	}

	@Override
	public void bodyIsReady() {
		notifyBodyModuleIsLoaded();
		super.bodyIsReady();
	}

	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
		super.updateViewWithMobyts(mobyts);
		// The footer is refilled from the first mobyt, not from the current page's mobyt. Button
		// states are recomputed because the count may have changed.
		if (adapter!=null && mobyts!=null) {
			// RELOAD CONTENT IN VIEWPAGER
			adapter.setMobyts(mobyts.getMobytList());
			// UPDATE FOOTER ELEMENT
			if(mobyts.getMobytList().size()>0){
				 updateMobytContentOfView(footerGallery,mobyts.getMobytList().get(0));
			}
			refreshFooterButtonVisibility();
		}
	}

	/**
	 * Hides previous on page 0 and next on the last page: with 5 mobyts, page 4 hides next and
	 * shows previous. Before the pager and adapter exist, both buttons are hidden.
	 */
	protected void refreshFooterButtonVisibility() {
		if (pageListener != null && adapter != null) {
			int position = pageListener.getCurrentPage();
			if (position == 0) {
				hidePreviousButton(footerGallery,true);
			} else {
				hidePreviousButton(footerGallery,false);
			}
			if ((position + 1) == adapter.getCount()) {
				hideNextButton(footerGallery,true);
			} else {
				hideNextButton(footerGallery,false);
			}
		} else {
			hideNextButton(this.footerGallery,true);
			hidePreviousButton(this.footerGallery,true);
		}
	}
	
	public GalleryModuleVo getGalleryModuleFacade() {
		return (GalleryModuleVo) getModule();
	}

	@Override
	public void selectPreviousMobyt() {
		// createViewPager sets pageListener together with viewPager. The bounds check makes this a
		// no-op on the first page, and in selectNextMobyt on the last page.
		if (viewPager != null) {
			int position = pageListener.getCurrentPage() - 1;
			if (position >= 0 && position < adapter.getCount()) {
				viewPager.setCurrentItem(position);
			}
		}
	}

	@Override
	public void selectNextMobyt() {
		if (viewPager != null) {
			int position = pageListener.getCurrentPage() + 1;
			if (position >= 0 && position < adapter.getCount()) {
				viewPager.setCurrentItem(position);
			}
		}
	}

	@Override
	public String getSelectedMobytId() {
		if (pageListener != null && adapter!= null) {
			int position = pageListener.currentPage;
			MobytVo mobyt = adapter.getMobyt(position);
			if (mobyt != null) {
				return mobyt.getUid();
			}
		}
		return null;
	}

	
	/**
	 * Each page is a GalleryJBCellView that instantiateItem also returns as its key, so
	 * isViewFromObject compares by identity.
	 */
	protected class MyPagerAdapter extends PagerAdapter {

		private List<MobytVo> mobyts;

		/**
		 * Swaps the list reference and notifies the pager so it re-reads getCount.
		 */
		private void setMobyts(List<MobytVo> mobyts) {
			this.mobyts = mobyts;
			notifyDataSetChanged();
		}

		public List<MobytVo> getMobyts() {
			return mobyts;
		}

		public MobytVo getMobyt(int position) {
			return mobyts!= null && position >= 0 && position < mobyts.size() ? mobyts.get(position) : null;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		protected GalleryJBCellView createJBCellInstance(){
			return new GalleryJBCellView(getContext());
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Resolves the media id by setting the mobyt as the shared content accessor's relative
			// accessor and parsing the module's gallery media field path, and the accessor keeps
			// that mobyt afterwards. A null or empty id leaves the cell without an image.
			// Otherwise the image is requested at widthImage by heightImage into the cell's touch
			// image view.
			GalleryJBCellView v =  createJBCellInstance();
			if (mobyts != null && position <= mobyts.size()) {
				MobytVo mobyt = mobyts.get(position);
				IContentAccessor contentAccessor = getMobyContext().getContentAccessor();
				contentAccessor.setRelativeAccessor(new EntityContentAccessorFacade(mobyt));
				PathParser parser = new PathParser(contentAccessor);
				String mediaId = parser.parseString(getGalleryModuleFacade().getGalleryMediaField()); 
				
				if (mediaId != null && !mediaId.equals("")) {
					v.mediaId = mediaId;
					getMediaLoader().addRequest(getContext(), mediaId, widthImage, heightImage, v.getTouchImageView());
				}
			}
			container.addView(v);
			views.put(position, v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the position from views before clearing and detaching the cell, so lookups
			// don't return a destroyed cell.
			views.remove(position);
			((GalleryJBCellView) object).clearCell();
			container.removeView((GalleryJBCellView) object);
		}
		
		@Override
		public int getCount() {
			return mobyts != null ? mobyts.size() : 0;
		}
	}

	public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		private int currentPage;

		@Override
		public void onPageSelected(int position) {
			// Stores the index first because refreshFooterButtonVisibility reads it. At the last
			// page of an incompletely loaded list it requests more: with 10 mobyts, selecting
			// position 9 dispatches ON_REQUEST_NEXT_PAGE.
			currentPage = position;
			MobytVo mb=adapter.getMobyt(position);
			updateMobytContentOfView(footerGallery,mb);
			refreshFooterButtonVisibility();
			ModuleEvent event =  new ModuleEvent(EventTypeEnum.ON_LOAD_CELL, GalleryModuleView.this);
			publish(event, null);
			if (position +1 == adapter.getCount() && getMobyts()!= null && !getMobyts().allMobytLoad()) {
				getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_NEXT_PAGE.getValue(), null);
			}
		}

		public int getCurrentPage() {
			return currentPage;
		}
	}

	/**
	 * A double tap is consumed. Otherwise, two or more pointers, or a zoom already active on the
	 * current cell, send the event to that cell's image view and turn paging off so the gesture
	 * can't swipe pages. A single-finger touch without zoom turns paging back on. Returning false
	 * lets the pager still get the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		if (gestureDetector.onTouchEvent(event)) {
			return true;
		}else{
    		GalleryJBCellView selectedV = getSelectedView();
    		if (selectedV!=null) {
    			if (event.getPointerCount() >= 2 || selectedV.zoomIsActive()) {
    				selectedV.activateZoom(true);
					selectedV.getTouchImageView().dispatchTouchEvent(event);
					viewPager.setPagingEnabled(false);
					return false;
				}else {
					viewPager.setPagingEnabled(true);
				}
			}
		}	
		return false;
	}
	
	/**
	 * Without a listener this looks up position 0. Past the last page or the live range it returns
	 * null, and getPreviousView returns null on page 0.
	 */
	protected GalleryJBCellView getNextView() {
		int position = 0;
		if (pageListener != null) {
			position = pageListener.currentPage +1; 
		}
		return views.get(position);
	}

	protected GalleryJBCellView getPreviousView() {
		int position = 0;
		if (pageListener != null) {
			position = pageListener.currentPage -1; 
		}
		return views.get(position);
	}

	/**
	 * Returns the current page's cell, or null if none is instantiated there.
	 */
	private GalleryJBCellView getSelectedView() {
		int position = 0;
		if (pageListener != null) {
			position = pageListener.currentPage; 
		}
		return views.get(position);
	}
	
	@Override
	public boolean allowOrientationChange() {
		return true;
	}
	
	/**
	 * Unless originaleSize is set, the decode size becomes screen height by screen width. The
	 * pager is then rebuilt at the full body height, with no footer space, on the page it showed.
	 */
	@Override
	public void changeOrientationToLanscape(int widthBody, int heightBody) {
		super.changeOrientationToLanscape(widthBody, heightBody);
		
		if (!originaleSize) {
			widthImage=SizeUtils.getScreenHeight(getContext());
			heightImage=SizeUtils.getScreenWidth(getContext());
		}
		portraitMode = false;
		
		int lastPosition = 0;
		if (viewPager != null) {
			bodyContainer.removeView(viewPager);
			lastPosition = viewPager.getCurrentItem();
			viewPager = null;
		}
		createViewPager(heightBody, lastPosition);
	}

	/**
	 * Restores the screen-width-square decode size unless originaleSize is set. The pager is
	 * rebuilt with the footer height subtracted, keeping the current page.
	 */
	@Override public void changeOrientationToPortrait(int widthBody, int heightBody) {
		super.changeOrientationToPortrait(widthBody, heightBody);
		if (!originaleSize) {
			widthImage=SizeUtils.getScreenWidth(getContext());
			heightImage=SizeUtils.getScreenWidth(getContext());
		}
		portraitMode = true;
		int lastPosition = 0;
		if (viewPager != null) {
			bodyContainer.removeView(viewPager);
			lastPosition = viewPager.getCurrentItem();
			viewPager = null;
		}
		createViewPager(heightBody - SizeUtils.getOptimalHeight(getContext(), getGalleryModuleFacade().getFooterHeight()), lastPosition);
	}

	/**
	 * Recomputes the decode size for the current orientation. This affects only pages instantiated
	 * afterwards, since only instantiateItem reads these fields.
	 */
	public void setOriginaleSize(boolean originaleSize) {
		this.originaleSize = originaleSize;
		if (this.originaleSize) {
			widthImage=0;
			heightImage=0;
		}else if (!portraitMode) {
			widthImage=SizeUtils.getScreenHeight(getContext());
			heightImage=SizeUtils.getScreenWidth(getContext());
		}else {
			widthImage=SizeUtils.getScreenWidth(getContext());
			heightImage=SizeUtils.getScreenWidth(getContext());
		}
	}
}
