/*
 * Grid of item images that sizes its cells from the data source on the first initGallery call. It
 * asks the data source for more items when the user reaches the end of the list. initGallery
 * builds and attaches a GalleryGridAdapter once; later calls only swap its list. Clicks report the
 * item id and position back to the data source, and the end of a scroll rebinds the visible cells.
 * The waitingMobyt flag stops callNextMobyts from asking again until initGallery delivers the next
 * list.
 */
package com.zenravel.core.ui.view.module.gallery;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;

/**
 * 
 * Element attach to the body Module, draw a grid of media based on Definition.
 * 
 */
public class GalleryGridView extends GridView {

	protected static final String TAG = "GalleryGridView";
	private GalleryDataSource delegate;
	GalleryGridAdapter adapter = null;
	private boolean waitingMobyt = false;
	/**
	 * Number of cells that fit on one screen; the default holds until the first initGallery
	 * computes it.
	 */
	private int mobytByScreen = 8;
	boolean init = false;

	public GalleryGridView(Context context, GalleryDataSource delegate) {
		super(context);
		this.delegate = delegate;
	}

	public GalleryGridView(Context context) {
		super(context);
	}

	public void clearGrid() {
		this.delegate = null;
		if (adapter != null) {
			setAdapter(null);
			adapter.setDelegate(null);
			adapter = null;
		}

	}

	/*
	 * init Gallery with Mobyts on the first call, later calls only update
	 * the adapter content
	 */
	public void initGallery(final MobytListVo mobyts) {

		if(!init){
			init = true;
			this.setNumColumns(delegate.getNumberOfColumns());
			this.setVerticalSpacing(1);
			this.setHorizontalSpacing(1);
			adapter = new GalleryGridAdapter(this.getContext(), mobyts.getMobytList(), delegate.getMediaFieldId());
			adapter.setThumbSize(delegate.getThumbnailWidth() / 2,
					delegate.getThumbnailHeight() / 2);
			// The layout params must already have a concrete width and height. For example, a
			// width of 808 with 4 columns gives (808 - 8) / 4 = 200 pixels per cell, and a ratio
			// of 1.5 makes each cell 300 high. A height of 900 then fits 900 / 300 = 3 rows, which
			// is 12 items per screen.
			int viewWidth =( getLayoutParams().width-8)/delegate.getNumberOfColumns();
			int viewHeight = (int) (viewWidth * delegate.getRatio());

			// calculate number of mobyt by screen
			mobytByScreen = (getLayoutParams().height / viewHeight) * delegate.getNumberOfColumns();
			adapter.setViewSize(viewWidth, viewHeight);

			adapter.setDelegate(this);
			this.setAdapter(adapter);
			this.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView aView,
						int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						scrollStop();
					} else {
						scroll();
					}
				}
			});

			this.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					clickAtPosition(position);
				}
			});		

		}else{
			// Later calls keep the existing adapter and layout and only replace its items.
			adapter.setMobyts(mobyts);
			adapter.notifyDataSetChanged();
		}
		
		callNextMobyts();
		// Cleared after the request check, so the next end-of-list event can ask again.
		waitingMobyt = false;
	}

	private void clickAtPosition(int position) {
		delegate.selectMobyt(adapter.getItem(position).getUid(), position);
	}


	private void scroll() {
		adapter.setScrollState(true);
	}

	/**
	 * When scrolling stops, more items are requested if needed and the visible cells are rebound.
	 */
	private void scrollStop() {
		adapter.setScrollState(false);
		callNextMobyts();
		adapter.notifyDataSetChanged();
	}

	private MobyKActivity getRootActivity() {
		return (MobyKActivity) getContext();
	}

	public void callNextMobyts() {
		// Requests the next page when the last item is visible or when the activity holds fewer
		// items than fit on one screen. It asks at most once until initGallery resets the flag.
		if (getLastVisiblePosition() + 1 == adapter.getCount() || getRootActivity().getMobyts().size() < mobytByScreen) {
			if(!waitingMobyt) {
				delegate.callNextMobyts();
				waitingMobyt = true;	
			}
		}
	}
	
	/**
	 * Update the media of every visible item of the grid.
	 * 
	 */
	public void updateViewMediaWithMedia(String mediaKey) {
		// refresh each visible cell with the media of its position
		int start = getFirstVisiblePosition();
		for(int i=start; i <= getLastVisiblePosition(); i++){
			View v;
			// Child views cover only the visible range, so position i maps to child i - start;
			// children of any other type are skipped.
			if(GalleryGridAdapterView.class.isInstance(v = getChildAt(i-start))){
				adapter.updateMedia((GalleryGridAdapterView)v, i);
			}
		}
	}
}
