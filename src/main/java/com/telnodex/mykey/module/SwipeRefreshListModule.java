/*
 * Shows the list under a pull-to-refresh gesture: addListToView puts the list in a new
 * SwipeRefreshLayout added to bodyContainer. A pull asks the activity's AMK manager to refresh the
 * user; the spinner stops when that request reports success or failure, or when
 * updateViewWithMobyts brings new rows. The swipeRefreshLayout field is shared by these paths and
 * is null until addListToView runs.
 */
package com.telnodex.mykey.module;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ListView;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.ListModuleVo;
import com.zenravel.core.ui.view.module.old.GridModuleView;

public class SwipeRefreshListModule extends GridModuleView {

    private static final String TAG = "SwipeRefreshListModule";

    public SwipeRefreshListModule(IMobyActivity context) {
        super(context);
    }

    public SwipeRefreshListModule(IMobyActivity context, ListModuleVo module) {
        super(context, module);
    }

    @Override
    protected void addListToView(ListView modeList) {
        // create swiperefreshlayout to handle the pull-to-refresh
        swipeRefreshLayout = new SwipeRefreshLayout(getContext());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh called from SwipeRefreshLayout");

                // refresh content of page
                ((MyKeyActivity) getRootActivity()).getAMKManager().refreshUser(new AMKManager.AMKCallback() {
                    @Override
                    public void onSuccess() {
                        // Both outcomes clear the spinner, so it stops however the request ends;
                        // the error values are not used.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(String refIntError, int code) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        // add view to swipelayout and swipelayout to root view
        swipeRefreshLayout.addView(modeList);
        bodyContainer.addView(swipeRefreshLayout);
    }

    @Override
    public void updateViewWithMobyts(MobytListVo moblist) {
        super.updateViewWithMobyts(moblist);

        // stop the refresh indicator
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Package-private; assigned only in addListToView.
     */
    SwipeRefreshLayout swipeRefreshLayout;
}
