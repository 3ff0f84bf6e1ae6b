package com.telnodex.mykey.module;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import ariane.sak.service.StandardAppKey;
import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.definition.RefStateKeyEnum;
import com.telnodex.mykey.definition.RefStateKeyRequestEnum;
import com.telnodex.mykey.model.Reservation;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.utils.SizeUtils;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

import java.util.List;

/**
 * Sub-header height follows the current reservation's key state. Elements tagged REF_HEIGHT_3 or
 * REF_HEIGHT_2 supply the heights.
 */
public class RoomDetailModule extends SwipeRefreshBlankPageModule {

    private static final String TAG = "RoomDetailModule";

    /** Tag of the key state the bar shows, null when no state applies. */
    private String stateTag;

    public RoomDetailModule(IMobyActivity context) {
        super(context);
    }

    public RoomDetailModule(IMobyActivity context, BlankPageModuleVo module) {
        super(context, module);
    }

    @Override
    protected void drawSubHeaderInView(RelativeLayout view) {
        // A Stays page shown again by Back offers the stay as it was listed: the room shows it as
        // the guest SDK holds it now.
        ((MyKeyActivity) getContext()).getAMKManager().updateCurrentReservation(StandardAppKey.getInstance().getReservations());
        // Runs before the super call so the sub-header is drawn with the adjusted height and
        // element positions.
        redrawCustomBar();
        super.drawSubHeaderInView(view);
        showStateElements();
    }

    /**
     * Each key state has its own elements in the bar: those tagged REF_HEIGHT_2 or REF_HEIGHT_3
     * show only in their state, the untagged ones only when no state applies.
     */
    private void showStateElements() {
        if (getSubheader() == null) {
            return;
        }
        for (ElementVo elt : getBodyModule().subHeaderVo.getElements()) {
            View view = getSubheader().findViewWithTag(elt.getUid());
            boolean stateElement = elt.getTags().contains("REF_HEIGHT_2") || elt.getTags().contains("REF_HEIGHT_3");
            if (view instanceof ElementViewInterface) {
                ((ElementViewInterface) view).hideElement(stateTag == null ? stateElement : !elt.getTags().contains(stateTag));
                // the bar is drawn once: its elements take the positions redrawCustomBar stored
                ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin = SizeUtils.getOptimalWidth(getContext(), elt.getY());
            }
        }
    }

    private void redrawCustomBar() {

        // get data
        Reservation reservation = ((MyKeyActivity) getContext()).getAMKManager().getCurrentReservation();
        // A current reservation must exist; a null one throws here.
        Log.d(TAG, "[RESA] " + reservation.getReservationNumber() + " => status: " + reservation.getStatus() + " mobilekey: " + reservation.getMobileKeyStatus());
        String mobileKeyStatus = reservation.getMobileKeyStatus();
        String requestKeyStatus = reservation.getMobileKeyRequestStatus();
        List<ElementVo> elements = getBodyModule().subHeaderVo.getElements();

        // pick the tag of the element giving the new bar height
        String tag = null;
        // This branch is checked first, so WAITING, NOT_READY or NOT_SUPPORTED give REF_HEIGHT_3
        // even when AVAILABLE would also match.
        if (RefStateKeyEnum.WAITING.name().equals(mobileKeyStatus) || RefStateKeyRequestEnum.NOT_READY.name().equals(requestKeyStatus) || RefStateKeyRequestEnum.NOT_SUPPORTED.name().equals(requestKeyStatus)) {
            tag = "REF_HEIGHT_3";
        } else if (!RefStateKeyEnum.DONE.name().equals(mobileKeyStatus) && RefStateKeyRequestEnum.AVAILABLE.name().equals(requestKeyStatus)) {
            tag = "REF_HEIGHT_2";
        }

        stateTag = tag;

        // redraw custom bar
        if (tag != null) {
            // If no element carries the tag, this stays 0. The bar then collapses and every
            // element moves up by the whole old height.
            int newHeight = 0;

            // find the height of the tagged element
            int oldHeight = getBodyModule().subHeaderVo.getHeight();
            for (ElementVo elt : elements) {
                if (elt.getTags().contains(tag)) {
                    newHeight = elt.getHeight();
                    break;
                }
            }

            // compute diff
            int diff = oldHeight - newHeight;

            // update
            getBodyModule().subHeaderVo.setHeight(newHeight);
            // Example: old height 120, tagged height 80, diff 40, so each element moves up 40. A
            // second run with the same tag gives diff 0, so positions do not drift.
            for (ElementVo elt : elements) {
                elt.setY(elt.getY() - diff);
            }
        }
    }

    @Override
    public void refreshDisplay() {
        super.refreshDisplay();
        // Re-applied after the base refresh, which may have reset the sub-header.
        redrawCustomBar();
        showStateElements();
        // and the bar and the body below it take the stored height
        resizeBodyModyle(SizeUtils.getScreenWidth(getContext()), getLayoutParams().height);
    }
}
