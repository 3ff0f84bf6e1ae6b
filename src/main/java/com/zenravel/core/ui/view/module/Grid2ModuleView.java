/*
 * Shows a list module's mobyts in a vertical RecyclerView filled by GridModuleAdapter, wrapped in
 * a SwipeRefreshLayout when pull-to-refresh is enabled. Scrolling to the end requests the next
 * page once, until updateViewWithMobyts delivers data and clears the loading flag. Cells report
 * taps through publishEventOnCell, which records the tapped cell and mobyt id that
 * getElementContainer and getSelectedMobytId then return. Per-mobyt background colours are kept so
 * recycled cells can be repainted.
 */
package com.zenravel.core.ui.view.module;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.core.ui.view.module.grid.GridModuleAdapter;
import com.zenravel.core.ui.view.module.grid.GridViewHolder;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ViewConstructor")
public class Grid2ModuleView extends BodyModuleView {

    private static final String TAG = "Grid2ModuleView";
    /**
     * Holds the last cell passed to publishEventOnCell and is returned as the element container.
     * It is null until a cell is tapped.
     */
    private RelativeLayout mSelectedCell;
    private String selectedMobytId;
    /**
     * Background colours keyed by mobyt uid. Entries outlive their cells and are never removed
     * here.
     */
    private final Map<String, Integer> mCellColors = new HashMap<>();
    RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * True from a next-page request until updateViewWithMobyts runs, so scroll events during
     * loading send no more requests.
     */
    private boolean mIsLoading = false;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * This constructor always throws once the superclass has run, so the view can only be built
	 * with a module.
	 */
	public Grid2ModuleView(IMobyActivity mobyContext) {
    	super(mobyContext);
    	throw new UnsupportedOperationException();
    }

    public Grid2ModuleView(IMobyActivity mobyContext, ListModuleVo module) {
    	super(mobyContext, module);
    }

	@Override
	public RelativeLayout getElementContainer() {
		return mSelectedCell;
	}

	@Override
	public RelativeLayout getBackgroundContainer() {
		return this;
	}

	@Override
	public String getSelectedMobytId() {
		return selectedMobytId;
	}

	@Override
	public void setSelectedMobyt(String mobytUid) {
		this.selectedMobytId = mobytUid;
	}

	/** The colour SET_BACKGROUND_CELL gave this mobyt's cell, or null. */
	public Integer getCellColor(String mobytUid) {
		return mCellColors.get(mobytUid);
	}

	/**
	 * SET_BACKGROUND_CELL: the colour is kept for the selected (tapped) mobyt and goes to its drawn
	 * cell; a recycled cell takes its mobyt's colour when bound.
	 */
	@Override
	public void drawCellBGColor(Integer color) {
		if (selectedMobytId != null) {
			mCellColors.put(selectedMobytId, color);
		}
		for (int r = 0; r < mRecyclerView.getChildCount(); r++) {
			GridViewHolder row = (GridViewHolder) mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(r));
			// Only rows currently attached are walked. Each row's content views are read from
			// index 0 until getContentView returns null.
			for (int c = 0; row.getContentView(c) != null; c++) {
				if (selectedMobytId != null && selectedMobytId.equals(row.getContentView(c).getSelectedMobytUid())) {
					row.getContentView(c).drawCellBackground(color);
				}
			}
		}
	}

	@Override
	public boolean internalBack() {
		return false;
	}

	@SuppressLint("NewApi")
    @Override
	public boolean draw() {
		// Builds the list only when the superclass drew successfully.
		boolean res = super.draw();
		if (res) {
            mRecyclerView = new RecyclerView(getContext());
            mLinearLayoutManager = new LinearLayoutManager(getContext());
            mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            mRecyclerView.setAdapter(new GridModuleAdapter(this));

            // API 23 and up use View's scroll-change callback, and older versions use
            // RecyclerView's scroll listener. Both lead to scrollChange.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                mRecyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        scrollChange();
                    }
                });

            } else {
                final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        scrollChange();
                    }
                };
                mRecyclerView.setOnScrollListener(scrollListener);
            }
            // With pull-to-refresh, the recycler sits inside a SwipeRefreshLayout whose refresh
            // dispatches ON_REQUEST_REFRESH, and bodyIsReady stops its spinner.
            if (getBodyModule().getPullToRefreshVo().isEnabled()) {
                mSwipeRefreshLayout = new SwipeRefreshLayout(getContext());
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                        getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_REFRESH.getValue(), null);
                    }
                });
                mSwipeRefreshLayout.addView(mRecyclerView);
                bodyContainer.addView(mSwipeRefreshLayout);
            } else {
                bodyContainer.addView(mRecyclerView);
            }

		}
		return res;
	}

	private void loadNextNodes() {
		if (!mIsLoading) {
			mIsLoading = true;
			// The selection is cleared before new content is requested.
			selectedMobytId = null;
			getMobyContext().getEventDispatcher().dispatch(EventTypeEnum.ON_REQUEST_NEXT_PAGE.getValue(), null);
		}
	}
	
	/**
	 * True once the last item is on screen: first visible position 20 plus 6 attached children
	 * reaches 26 items. With an empty list the first visible position is -1, so 0 children and 0
	 * items give false.
	 */
	protected boolean isLastPage() {
		int visibleItemCount = mLinearLayoutManager.getChildCount();
		int totalItemCount = mLinearLayoutManager.getItemCount();
		int pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();

		return (pastVisibleItems + visibleItemCount >= totalItemCount);
	}

	protected void scrollChange() {
		if (isLastPage()) {
			loadNextNodes();
		}
	}

	/**
	 * Records the cell and uid before publishing, so handlers calling getElementContainer or
	 * getSelectedMobytId see this cell.
	 */
	public void publishEventOnCell(RelativeLayout selectedCell, String mobytUid, EventTypeEnum eventTypeEnum) {
		mSelectedCell = selectedCell;
		selectedMobytId = mobytUid;
		ModuleEvent moduleEvent = new ModuleEvent(eventTypeEnum, this);
		publish(moduleEvent, null);
	}

	@Override
	public void bodyIsReady() {
		notifyBodyModuleIsLoaded();
		if (mSwipeRefreshLayout!=null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
		super.bodyIsReady();
	}

	@Override public void updateViewWithMobyts(MobytListVo mobyts) {
		super.updateViewWithMobyts(mobyts);
		// Clears the loading flag so the next scroll to the end can request another page. A null
		// list empties the adapter.
		mIsLoading = false;
		if (mobyts != null) {
			((GridModuleAdapter)mRecyclerView.getAdapter()).setMobyts(mobyts.getMobytList());
		} else {
			((GridModuleAdapter)mRecyclerView.getAdapter()).setMobyts(null);
		}
	   mRecyclerView.getAdapter().notifyDataSetChanged();
	}

	@Override
	public boolean hasInternalRefresh() {
		// Also counts as refreshing while the swipe spinner is showing.
		return (empty != null && empty.hasInternalRefresh() || (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()));
	}

    public ListModuleVo getGridModuleVo(){
		return (ListModuleVo) module;
	}

	/**
	 * Rebinds every visible cell before the superclass refresh.
	 */
	@Override public void refreshDisplay() {
		mRecyclerView.getAdapter().notifyDataSetChanged();
		super.refreshDisplay();
	}
}
