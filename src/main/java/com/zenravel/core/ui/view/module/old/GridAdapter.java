/*
 * ListView adapter that groups a flat list of mobyts into rows of nbColumns cells for a
 * GridModuleView. getView reuses a recycled GridRowView or builds a new one with createRow.
 * createRow styles every cell from the adapter's colour, drawable and shade settings, has the
 * parent module draw its element views, and wires clicks to OnSelectItem. updateRow then maps the
 * row position onto list indices, and updateGridCellWithMobyt fills, refreshes or hides each cell.
 * createRow reads the styling fields only when a row is built, so rows built earlier keep their
 * earlier styling.
 */
package com.zenravel.core.ui.view.module.old;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenravel.client.android.mobyk.activity.MobyKActivity;
import com.zenravel.client.android.mobyk.enums.ContentSource;
import com.zenravel.client.android.mobyk.object.BGShadeVo;
import com.zenravel.client.android.mobyk.object.action.event.EventTypeEnum;
import com.zenravel.client.android.mobyk.object.mobyt.MobytVo;
import com.zenravel.client.android.mobyk.utils.CompatibilityUtils;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.utils.ViewUtils;
import com.zenravel.client.android.mobyk.view.module.BodyModuleView;
import com.zenravel.client.android.mobyk.view.module.MobyKAdapterView;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class GridAdapter extends BaseAdapter {

    private static final String LOG_TAG = "MobyKAdapter";

    protected List<MobytVo> mobyts;
    /**
     * Cells per row. getCount, getPosition and updateRow all divide or multiply by it, so it must
     * be at least 1.
     */
    protected int nbColumns = 1;
    protected int cellHeight;

    protected boolean scrollState;
    protected int backgroundColor;
    protected Drawable background;
    protected BGShadeVo cellBGShade;
    protected Context context;

    /**
     * Held weakly. getParentModule returns null if it was never set or has been collected, and
     * cells are then left unchanged.
     */
    private WeakReference<GridModuleView> mParentModule;

    private OnSelectItem onSelectItem;

    public void setParentModule(GridModuleView parentModule){
        mParentModule = new WeakReference<>(parentModule);
    }

    public GridAdapter (Context context, List<MobytVo> mobyts, int nbColumns) {
        super();
        this.context = context;
        this.mobyts = mobyts;
        this.nbColumns = nbColumns;
    }
    
    public GridAdapter (Context context, List<MobytVo> mobyts) {
        this(context, mobyts, 1);
    }


    /**
     * Counts the rows needed for all mobyts, rounding up: 10 mobyts in 4 columns give 2 full rows
     * plus 1 partial row, so 3.
     */
    public int getCount() {
        int i = 0;
        if(mobyts!=null) {
            int totalMb = mobyts.size();
            i = totalMb/nbColumns;
            if (totalMb%nbColumns!=0) i++;
        }
        return i;
    }

    public Object getItem(int position) {
        // No per-row item object is exposed; rows are resolved by position in getView.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the row holding the given uid. For example, list index 7 with 3 columns is row 2. An
     * unknown uid or a null list also gives row 0.
     */
    public int getPosition (String mobytUid){
        if (mobyts!=null) {
            for (int i= 0; i<mobyts.size();i++) {
                if(mobyts.get(i).getUid().equals(mobytUid)) return i/nbColumns;
            }
        }
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row from the ListView is reused as is, and only a missing one is built, so
        // styling is applied once per row object.
        GridRowView grv = (GridRowView) convertView;
        if(grv==null) {
            grv = createRow();
        }

        updateRow(grv, position);

        return grv;
    }

    protected GridRowView createRow() {
        // Row width is the base screen width scaled by SizeUtils.getOptimalWidth. cellHeight is
        // whatever setHeight last stored, or 0 if it was never called.
        GridRowView grv = new GridRowView(context, SizeUtils.getOptimalWidth(context,MobyKActivity.BASE_SCREEN_WIDTH), cellHeight, nbColumns);
        for (int i=0; i<nbColumns;i++) {
            MobyKAdapterView v = grv.getColumns(i);
            v.setBackgroundColor(backgroundColor);
            if(background!=null) {
                CompatibilityUtils.setDrawable(v, background);
            }

            if (cellBGShade!=null) {
                ViewUtils.addGradientToView(v, cellBGShade);
            }

            BodyModuleView parentModule = this.getParentModule();

            if (parentModule !=null){
                // The cell serves as both the group view and its element view listener.
                parentModule.drawElementsInGroupView(v,v);
            }
            else {
                Log.e("TAG", "[createRow] parent is null");
            }

            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tapped cell's stored uid is passed along, and it is null for hidden
                    // cells.
                    if (onSelectItem!=null) onSelectItem.selectItem((MobyKAdapterView)v, ((MobyKAdapterView)v).getMobytUid());
                }
            });
        }
        return grv;
    }

    protected void updateRow(GridRowView grv, int position) {
        // Uses the same row-to-index mapping as getCount: row 1 with 4 columns covers indices 4 to
        // 7. Indices past the list end get a null mobyt, which hides that cell.
        int index = position * nbColumns;
        for (int i=0; i<nbColumns;i++) {
            MobyKAdapterView v = grv.getColumns(i);
            MobytVo mobyt = null;
            if ((index+i) < mobyts.size()) {
                mobyt = mobyts.get(index+i);
            }
            updateGridCellWithMobyt(v, mobyt);
        }
    }

    protected void updateGridCellWithMobyt(MobyKAdapterView v, MobytVo mobyt) {
        BodyModuleView parentModule = getParentModule();

        if (parentModule != null) {
            if (mobyt!=null) {
                // Rebuilding is skipped when the recycled cell already shows this uid, so content
                // updates and ON_LOAD_CELL fire only when the cell's mobyt changes. Visibility is
                // still restored below.
                if (!mobyt.getUid().equals(v.getMobytUid())) {
	                v.setMobytUid(mobyt.getUid());
	                parentModule.updateMobytContentOfView(v, mobyt);
	                // Also refreshes user-sourced content from the current profile, which is read
	                // through the root activity.
	                parentModule.updateContentOfView(v, getRootActivity().getAuthenticateService().getProfile(), ContentSource.USER);
                    ((GridModuleView)parentModule).publishEventOnCell(v, mobyt.getUid(), EventTypeEnum.ON_LOAD_CELL);
                }
	            v.setVisibility(View.VISIBLE);
            } else {
            	// Clearing the uid means the next mobyt bound here never matches, which forces a
            	// full rebuild. It also makes clicks on this cell report a null uid.
            	v.setMobytUid(null);
                parentModule.updateMobytContentOfView(v, null);
            	v.setVisibility(View.GONE);
            }
        }
        else {
            Log.e(LOG_TAG, "[updateGridCellWithMobyt] parent module is null");
        }
    }

    public boolean isScrollState() {
        return scrollState;
    }

    public void setScrollState(boolean scrollState) {
        this.scrollState = scrollState;
    }

    public void setHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setBackgroundCell(Drawable background) {
        this.background = background;
    }

    public void setMobyts(List<MobytVo> mobyts) {
        this.mobyts = mobyts;
    }

    public MobyKActivity getRootActivity() {
        // The adapter's context must be a MobyKActivity; otherwise this cast throws
        // ClassCastException.
        return (MobyKActivity)context;
    }

    public GridModuleView getParentModule() {
        return (mParentModule!=null)?mParentModule.get():null;
    }

    public void setCellBGShade(BGShadeVo shade) {
        cellBGShade = shade;
    }

    public OnSelectItem getOnSelectItem() {
        return onSelectItem;
    }

    public void setOnSelectItem(OnSelectItem onSelectItem) {
        this.onSelectItem = onSelectItem;
    }

    public List<MobytVo> getMobyts() {
        return mobyts;
    }

    public interface OnSelectItem {
        void selectItem(MobyKAdapterView view, String mobytUid);
    }
}
