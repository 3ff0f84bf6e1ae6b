/*
 * View holder for one grid row. It wraps the item view, adds a horizontal LinearLayout and fills
 * it with one ColumnGridView per column at construction. The adapter addresses cells by column
 * index through updateViewWithMobyt and getContentView; for indices past the column count, the
 * first does nothing and the second returns null. The four-argument constructor also wires each
 * cell's click to OnSelectEntity, forwarding the uid of the mobyt the cell currently shows.
 */
package com.zenravel.core.ui.view.module.grid;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.core.ui.view.module.Grid2ModuleView;

import java.util.ArrayList;
import java.util.List;

public class GridViewHolder extends RecyclerView.ViewHolder {
    private final LinearLayout mRowView;
    private final List<ColumnGridView> mColumns = new ArrayList<ColumnGridView>();
    private int mNbColumns;

    private OnSelectEntity mClickListener;

    public GridViewHolder(Grid2ModuleView module, ViewGroup v, int numberColumns) {
        super(v);
        mRowView = new LinearLayout(v.getContext());
        mRowView.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.addView(mRowView, vParams);
        mRowView.setClipToPadding(true);

        mNbColumns = numberColumns;
        // Create Columns
        for (int i = 0; i < mNbColumns; i++) {
            ColumnGridView columnView = new ColumnGridView(v.getContext(), module);
            // The minimum height is the configured cell height scaled by
            // SizeUtils.getOptimalWidth.
            columnView.setMinimumHeight(SizeUtils.getOptimalWidth(v.getContext(), module.getGridModuleVo().getCellHeight()));
            // Columns split the screen width evenly. For example, 1080 px across 3 columns gives
            // each cell a minimum width of 360 px, and integer division drops any remainder.
            columnView.setMinimumWidth(SizeUtils.getScreenWidth(v.getContext()) / mNbColumns);
            columnView.setClipToPadding(true);
            mRowView.addView(columnView);
            mColumns.add(columnView);
        }
    }

    public ColumnGridView getContentView(int columns) {
        return (columns < mColumns.size()) ? mColumns.get(columns) : null;
    }

    public GridViewHolder(Grid2ModuleView moduleVo, ViewGroup v, int numberColumns, OnSelectEntity onClickListener) {
        // Runs the three-argument constructor first, so mColumns is filled before listeners are
        // attached.
        this(moduleVo, v, numberColumns);
        if (onClickListener != null) {
            mClickListener = onClickListener;

            for (final ColumnGridView column : mColumns) {
                column.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mClickListener != null) {
                            // A hidden cell has a null uid, so taps on the empty cells of the last
                            // row are dropped.
                            if (column.getSelectedMobytUid() != null)
                                mClickListener.onSelected(column.getSelectedMobytUid());
                        }
                    }
                });
            }
        }
    }

    public void updateViewWithMobyt(ModuleView moduleVo, int columnPosition, MobytVo mobytVo) {
        if (columnPosition < mColumns.size()) {
            ColumnGridView column = mColumns.get(columnPosition);
            column.updateViewWithMobyt(moduleVo, mobytVo);
        }
    }

    /**
     * Callback that receives the uid of the mobyt in the tapped cell.
     */
    public interface OnSelectEntity {
        void onSelected(String mobytUid);
    }
}
