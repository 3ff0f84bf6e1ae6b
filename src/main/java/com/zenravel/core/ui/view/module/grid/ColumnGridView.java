/*
 * One cell of a grid row. It is a relative layout whose background comes from the grid module's
 * cell settings and whose child element views are drawn by that module. GridViewHolder creates
 * several of these per row. The adapter then calls updateViewWithMobyt to fill or hide the cell,
 * and drawCellBackground to override its background for each item. The uid of the shown mobyt is
 * kept so that clicks and element selections can report which item this cell holds.
 */
package com.zenravel.core.ui.view.module.grid;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.MediaUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;
import com.zenravel.client.android.mobyk.view.element.ElementViewListener;
import com.zenravel.client.android.mobyk.view.module.ModuleView;
import com.zenravel.core.ui.view.module.Grid2ModuleView;

public class ColumnGridView extends RelativeLayout {

    private String mSelectedMobytUid;
    private final Drawable mCellBackground;

    public ColumnGridView(Context context, final Grid2ModuleView module) {
        super(context);

        // Definir le background d'une cellule
        switch (module.getGridModuleVo().getCellBgType()){
            // Any other cell background type leaves the layout's background as it was.
            case "cellbgcolor":
                setBackgroundColor(module.getGridModuleVo().getCellBackgroundColor());
                break;
            case "cellbgskin":
                setBackground(MediaUtils.getSkinDrawable(module.getMobyContext(), module.getGridModuleVo().getCellSkinPath(),-1,-1));
                break;
            case "cellbgshade":
                ViewUtils.addGradientToView(this, module.getGridModuleVo().getCellBGShade());
                break;
        }
        // Captured after the switch, so drawCellBackground(null) can bring back the configured
        // background after a per-item colour has replaced it.
        mCellBackground = getBackground();

        module.drawElementsInGroupView(this, new ElementViewListener() {
            @Override
            public void stateHasChanged(boolean newValue) {
            }

            @Override
            public void elementIsSelected(ElementViewInterface element) {
                // Passes the uid of the mobyt this cell currently shows, which is null while the
                // cell is hidden.
                module.setSelectedMobyt(mSelectedMobytUid);
            }
        });
    }

    /** A colour given by SET_BACKGROUND_CELL, or null for the module's cell background. */
    public void drawCellBackground(Integer color) {
        setBackground(color != null ? new ColorDrawable(color) : mCellBackground);
    }

    public String getSelectedMobytUid() {
        return mSelectedMobytUid;
    }

    public void updateViewWithMobyt(ModuleView moduleVo, MobytVo mobytVo) {
        if (mobytVo != null) {
            mSelectedMobytUid = mobytVo.getUid();
            moduleVo.updateMobytContentOfView(this, mobytVo);
            setVisibility(VISIBLE);
        } else {
            // Clearing the uid makes GridViewHolder's click listener ignore taps on this hidden
            // cell.
            mSelectedMobytUid = null;
            setVisibility(GONE);
        }
    }
}
