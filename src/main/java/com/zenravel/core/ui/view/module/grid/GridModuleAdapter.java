/*
 * RecyclerView adapter that lays a flat list of mobyts out as rows with a fixed number of columns
 * for a Grid2ModuleView. Each view holder is one row. Binding maps the row position onto a slice
 * of the list, fills or hides each column cell, applies the per-item cell colour and publishes
 * ON_LOAD_CELL for each filled cell. A tap on a cell selects that mobyt in the module and
 * publishes an ON_CLICK event. setMobyts supplies the list that binding reads.
 */
package com.zenravel.core.ui.view.module.grid;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.view.module.ModuleEvent;
import com.zenravel.core.ui.view.module.Grid2ModuleView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GridModuleAdapter extends RecyclerView.Adapter<GridViewHolder> {
    private static final String TAG = "GridModuleAdapter";
    /**
     * Held weakly, so getParent returns null once the module has been garbage collected.
     */
    private final WeakReference<Grid2ModuleView> mParentRef;
    private int mNumberColumns;
    private List<MobytVo> mMobyts;

    public GridModuleAdapter(Grid2ModuleView parent) {
        mParentRef = new WeakReference<>(parent);
        // The column count is read once here, so later changes to the grid settings are not picked
        // up by this adapter.
        mNumberColumns = parent.getGridModuleVo().getColumns();
    }

    public Grid2ModuleView getParent() {
        return mParentRef.get();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row gets a fresh item view, which GridViewHolder fills with one ColumnGridView per
        // column.
        RelativeLayout itemView = new RelativeLayout(parent.getContext());

        GridViewHolder.OnSelectEntity onSelectEntity = new GridViewHolder.OnSelectEntity() {

            @Override
            public void onSelected(String mobytUid) {
                getParent().setSelectedMobyt(mobytUid);

                ModuleEvent event = new ModuleEvent(EventTypeEnum.ON_CLICK, getParent());
                getParent().publish(event, null);
            }
        };

        return new GridViewHolder(getParent(), itemView, mNumberColumns, onSelectEntity);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // Maps the row position to the first list index. For example, row 2 with 3 columns starts
        // at index 6 and covers indices 6 to 8.
        int index = position * mNumberColumns;

        for (int i = 0; i < mNumberColumns; i++) {
            if ((index + i) < mMobyts.size()) {
                MobytVo mobyt = mMobyts.get(index + i);

                if (mobyt != null) {
                    holder.updateViewWithMobyt(getParent(), i, mobyt);
                    holder.getContentView(i).drawCellBackground(getParent().getCellColor(mobyt.getUid()));

                    getParent().publishEventOnCell(holder.getContentView(i), mobyt.getUid(), EventTypeEnum.ON_LOAD_CELL);
                } else {
                    Log.w(TAG, "Entity not found at position " + position);
                    holder.updateViewWithMobyt(getParent(), i, null);
                }
            } else {
                // Past the end of the list, the remaining cells of the last row are hidden. For
                // example, with 7 mobyts, indices 7 and 8 are hidden.
                holder.updateViewWithMobyt(getParent(), i, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        int nbResult = 0;
        if (mMobyts != null) {
            // Ceiling division: 7 mobyts in 3 columns give 2 full rows plus 1 for the remainder,
            // so 3 rows. A null list gives 0 rows.
            nbResult = mMobyts.size() / mNumberColumns;

            if (mMobyts.size() % mNumberColumns != 0) {
                nbResult++;
            }
        }
        return nbResult;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one view type, so any holder can be recycled for any row.
        return 0;
    }

    public void setMobyts(ArrayList<MobytVo> mobyts) {
        mMobyts = mobyts;
    }
}
