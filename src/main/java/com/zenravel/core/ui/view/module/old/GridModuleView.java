/*
 * A deprecated body module that shows mobyts as rows of fixed columns in a ListView, wrapped in a
 * SwipeRefreshLayout when pull-to-refresh is on. draw() builds the list through initList, which
 * loads the adapter by reflection and adds the list to bodyContainer. New mobyts arrive through
 * updateViewWithMobyts, and an idle scroll near the end asks for the next page. Cell clicks and
 * element events record the selected cell and mobyt uid, which the cell background and element
 * lookup methods then use. The scroll position is saved on detach and restored on attach.
 */
package com.zenravel.core.ui.view.module.old;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.enums.CustomType;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.Event;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.utils.AnimationUtils;
import com.zenravel.client.android.mobyk.utils.CustomProperties;
import com.zenravel.client.android.mobyk.utils.ListViewUtils;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementEvent;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

@Deprecated
public class GridModuleView extends BodyModuleView {

	/***************************************************************************
	 * ATTRIBUTES
	 **/
	private static final String TAG = "GridModuleView";


	/**
	 * Rebuilt on each successful draw; fields below read it without null checks once drawn.
	 */
	protected ListView modeList = null;
	protected GridAdapter mobykAdapter = null;
	protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Selection shared by the click path, element events and element lookup; cleared on refresh
	 * and before a next page request.
	 */
	private String selectedMobytId = null;
	private MobyKAdapterView selectedCell = null;

	/**
	 * Set when a next page is requested and cleared when mobyts arrive, so idle scrolls do not
	 * repeat the request meanwhile.
	 */
	private boolean lockLoadNext = false;

	/**
	 * First visible position and its pixel offset, captured on detach for the restore on attach.
	 */
	private int saveStateIndex = 0;
	private int saveTop = 0;

	/***************************************************************************
	 * CONSTRUCTOR
	 **/
	public GridModuleView(IMobyActivity activityDelegate) {
		// The parent constructor runs, then this always throws, so only the constructor taking a
		// module can build the view.
		super(activityDelegate);
		throw new UnsupportedOperationException();
	}

	public GridModuleView(IMobyActivity activityDelegate, ListModuleVo module) {
		super(activityDelegate, module);
	}

	/***************************************************************************
	 * INHERITANCE
	 **/
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Index 0 is the top of the list, so there is nothing to restore.
		if (modeList != null && getMobyts() != null && saveStateIndex > 0) {
			modeList.setSelectionFromTop(saveStateIndex, saveTop);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (modeList != null) {
			saveStateIndex = modeList.getFirstVisiblePosition();
			View v = modeList.getChildAt(0);
			// A first row scrolled 25 px past the top with no padding gives -25, which
			// setSelectionFromTop puts back.
			saveTop = (v == null) ? 0 : (v.getTop() - modeList.getPaddingTop());
		}

		super.onDetachedFromWindow();
	}
	
	@Override
	public void setSelectedCell(MobyKAdapterView selectedCell) {
		this.selectedCell = selectedCell;
		// A null cell throws NullPointerException here.
		this.selectedMobytId = selectedCell.getMobytUid();
	}

	@Override
	public RelativeLayout getElementContainer() {
		// Null until a cell is clicked or sends an element event.
		return selectedCell;
	}

	@Override
	public RelativeLayout getBackgroundContainer() {
		return this;
	}

	@Override
	public ElementViewInterface findElementViewInModule(String elementUid) {
		ElementViewInterface elv = null;
		// Searches the subheader first, then only the visible rows, and returns the first view
		// tagged with the uid inside a cell whose mobyt uid matches the selection.
		if (elementUid != null) {
			if (subheader != null) {
				elv = (ElementViewInterface) subheader.findViewWithTag(elementUid);
			}
			if (elv == null && bodyContainer != null) {
				for (int i = modeList.getFirstVisiblePosition(); i <= modeList.getLastVisiblePosition(); i++) {
					// The ListView holds children only for visible positions, so positions 12 to
					// 15 map to children 0 to 3.
					int wantedChild = i - modeList.getFirstVisiblePosition();
					// Exact class match, so subclasses of GridRowView are skipped here.
					if (modeList.getChildAt(wantedChild).getClass().equals(GridRowView.class)) {
						GridRowView row = (GridRowView) modeList.getChildAt(wantedChild);
						for (int j = 0; j < getListModule().getColumns(); j++) {
							MobyKAdapterView columns = row.getColumns(j);
							if (columns.getMobytUid() != null && columns.getMobytUid().equals(getSelectedMobytId())) {
								if (columns.findViewWithTag(elementUid) != null) {
									elv = (ElementViewInterface) columns.findViewWithTag(elementUid);
									return elv;
								}
							}
						}
					}
				}
			}
		}
		return elv;
	}

	public ListModuleVo getListModule() {
		return (ListModuleVo) getModule();
	}

	// *** OVERRIDING EVENTS *** //
	@Override
	public void bodyIsReady() {
		notifyBodyModuleIsLoaded();
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
		}
		super.bodyIsReady();
	}

	@Override
	public boolean draw() {
		// The list is rebuilt only when the parent draw succeeds.
		boolean res = super.draw();
		if (res) {
			initList();
		}
		return res;
	}

	@Override
	public void updateViewWithMobyts(MobytListVo mobyts) {
		super.updateViewWithMobyts(mobyts);
		// Unlocked before the adapter changes, so the next idle scroll can request another page.
		lockLoadNext = false;
		updateListContent(mobyts);
	}


	/**
	 * Null mobyts empty the adapter rather than leaving the old rows.
	 */
	private void updateListContent(MobytListVo mobyts) {
		if (mobyts != null) {
			mobykAdapter.setMobyts(mobyts.getMobytList());
		} else {
			mobykAdapter.setMobyts(null);
		}
		mobykAdapter.notifyDataSetChanged();
	}

	@Override
	public void drawCellBGSkinId(int skinId) {
		// With no cell selected the call is ignored; the same holds for the two methods below.
		if (selectedCell != null) {
			selectedCell.drawBGSkinId(skinId);
		}
	}

	@Override
	public void drawCellBGColor(Integer color) {
		if (selectedCell != null) {
			selectedCell.drawBGColor(color);
		}
	}

	@Override
	public void drawCellBGShade(BGShadeVo shadeVo) {
		if (selectedCell != null) {
			selectedCell.drawBGShade(shadeVo);
		}
	}
	
	// *** UTILITIES *** //
	@Override
	public void refresh() {
		super.refresh();
		if(mobykAdapter!=null){
			// Drops the selection and all rows while the parent reloads.
			selectedMobytId = null;
			mobykAdapter.setMobyts(null);
			mobykAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void refreshDisplay() {
		// Clear the mobyt uid of visible cells so they get rebound
		if(mobykAdapter!=null){
			// Clearing the uid of every visible cell makes the adapter treat them as unbound and
			// rebind them on notify.
			int firstVisibleRow = this.modeList.getFirstVisiblePosition();
			int lastVisibleRow = this.modeList.getLastVisiblePosition();
			for (int i = firstVisibleRow; i <= lastVisibleRow; i++) {
				View v = ListViewUtils.getViewByPosition(i, this.modeList);
				if(v!=null && GridRowView.class.isAssignableFrom(v.getClass())){
					GridRowView grid = (GridRowView)v;
					for (int j = 0; j < getListModule().getColumns(); j++) {
						grid.getColumns(j).setMobytUid(null);
					}
				}
			}
			mobykAdapter.notifyDataSetChanged();
		}
		super.refreshDisplay();
	}

	public GridAdapter loadAdapter(Context context, ListModuleVo vo) {
		GridAdapter adapter = null;
		String className = null;
		// The custom class key is tried first, then the module uid; a null or empty class name
		// falls back to GridAdapter.
		if (vo.getCustomClass() != null) {
			className = CustomProperties.getInstance().getAdapterClassName(CustomType.MODULE, vo.getCustomClass());
		}
		if (className == null) {
			className = CustomProperties.getInstance().getAdapterClassName(CustomType.MODULE, vo.getUid());
		}

		try {
			Class<?> classAdapter = className != null && !className.equals("") ? Class.forName(className) : GridAdapter.class;
			// Any adapter class must offer a (Context, List, int) constructor; it gets a null list
			// and the column count.
			Constructor<?> c = classAdapter.getConstructor(Context.class, List.class, int.class);
			adapter = ((GridAdapter) c.newInstance(context, null, vo.getColumns()));

		} catch (Exception e) {
			// Attention, si la classe mère est extended par une sous-classe avec une mauvaise signature, c'est cette ligne qui déclenchera l'exception
			Log.e(TAG, "[loadAdapter] failed to get GridAdapter ", e);
		}
		// Null when the class cannot be found or built; the error is only logged.
		return adapter;
	}

	@SuppressWarnings("null")
	protected void initAdapter() {
		try {
			mobykAdapter = loadAdapter(getContext(), getListModule());
			// A null adapter from loadAdapter throws here; the catch logs it and the list gets no
			// adapter.
			mobykAdapter.setHeight(SizeUtils.getOptimalHeight(getContext(), getModuleList().getCellHeight()));
			mobykAdapter.setOnSelectItem(new GridAdapter.OnSelectItem() {
				@Override
				public void selectItem(MobyKAdapterView v, String mobytUid) {
					publishEventOnCell(v, mobytUid, EventTypeEnum.ON_CLICK);
				}
			});
			// Set background on adapter
			if (getListModule().getCellBgType().equals("cellbgcolor")) {
				mobykAdapter.setBackgroundColor(getListModule().getCellBackgroundColor());
			}
			if (getListModule().getCellSkinPath() != null && getListModule().getCellBgType().equals("cellbgskin")) {
				Drawable skinDrawable = MediaUtils.getSkinDrawable(getMobyContext(), getListModule().getCellSkinPath(), -1, -1);
				if (skinDrawable != null) {
					mobykAdapter.setBackgroundCell(skinDrawable);
				}
			}
			if (getListModule().getCellBgType().equals("cellbgshade")) {
				BGShadeVo shade = getListModule().getCellBGShade();
				mobykAdapter.setCellBGShade(shade);
			}
			mobykAdapter.setParentModule(this);

			// Set up fully before it is attached to the list.
			modeList.setAdapter(mobykAdapter);

		} catch (Exception e) {
			Log.e(TAG, "[initAdapter] Failed to init Adapter", e);
		}
	} 

	public void publishEventOnCell(MobyKAdapterView selectedCell, String mobytId, EventTypeEnum eventTypeEnum) {
		// The selection is recorded before publishing so listeners can read it through
		// getSelectedMobytId.
		this.selectedMobytId = mobytId;
		this.selectedCell = selectedCell;
		ModuleEvent moduleEvent = new ModuleEvent(eventTypeEnum, this);
		publish(moduleEvent, null);
	}

	@Override
	public void publish(Event event, Map<String, Object> eventParams) {
		if(event != null && ElementEvent.class.isAssignableFrom(event.getClass())) {
			// The sender's direct parent is taken as the cell, so element views must sit directly
			// inside a MobyKAdapterView or the cast throws.
			selectedCell = (MobyKAdapterView)((View) ((ElementEvent) event).getSender()).getParent();
			selectedMobytId = selectedCell.getMobytUid();
		}
		super.publish(event, eventParams);
	}

	// *** ABSTRACT METHODS *** //
	protected void initList() {
		if (modeList != null) {
			if (modeList.getParent() != null) {
				// Drops the previous list before a new one is built on redraw.
				removeView(modeList);
			}
		}
		modeList = new ListView(getContext());
		initAdapter();
		modeList.setDividerHeight(0);
		// Transparent selector and no dividers, so rows show only their own cell drawing.
		modeList.setSelector(new ColorDrawable(0x00000000));
		modeList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle ends a scroll; touch scrolling and flinging both count as scrolling.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollStop();
				} else {
					scroll();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// Added first, then faded in over 350 ms.
		addListToView(modeList);
		AnimationUtils.animateAppear(modeList, 350);
	}

	protected void addListToView(ListView modeList) {
		// The spinner shown on pull is stopped in bodyIsReady once the body reloads.
		if (getBodyModule().getPullToRefreshVo().isEnabled()) {
			mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
					// The refresh request is dispatched as a context event with no params.
					getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_REFRESH.getValue(), null);
				}
			});
			mSwipeRefreshLayout.addView(modeList);
			bodyContainer.addView(mSwipeRefreshLayout);
		} else {
			bodyContainer.addView(modeList);
		}
	}
	
	/***************************************************************************
	 * GETTER //SETTER
	 **/

	@Override
	public boolean hasInternalRefresh() {
		// True while the empty view or the pull spinner is refreshing.
		return ((empty != null && empty.hasInternalRefresh()) || (mSwipeRefreshLayout!=null && mSwipeRefreshLayout.isRefreshing()));
	}
	

	private void scrollStop() {
		// Media loading, locked during scroll, resumes once the list stops.
		mobykAdapter.setScrollState(false);
		getMediaLoader().setLocked(false);
		if (lockLoadNext == false) {
			callNextMobyts();
		}
	}

	public void callNextMobyts() {
		// With an adapter count of 20 and last visible position 19, 20 >= 20, so the next page is
		// requested.
		if ((modeList.getLastVisiblePosition() + 1) >= mobykAdapter.getCount()) {
			this.lockLoadNext = true;
			selectedMobytId = null;
			getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_NEXT_PAGE.getValue(), null);
		}
	}

	private void scroll() {
		// Media loading is paused while the list moves.
		mobykAdapter.setScrollState(true);
		getMediaLoader().setLocked(true);

	}

	private ListModuleVo getModuleList() {
		return (ListModuleVo) this.getModule();
	}

	@Override
	public String getSelectedMobytId() {
		return selectedMobytId;
	}

	@Override
	public void setSelectedMobyt(String mobytUid){
		selectedMobytId = mobytUid;
	}

	@Override
	public boolean internalBack() {
		// Back navigation is never handled inside this module.
		return false;
	}

	@Override
	public void receiveContextUpdatedNotification(String varKey) {
		super.receiveContextUpdatedNotification(varKey);
	}
}
