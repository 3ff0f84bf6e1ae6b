/*
 * Puts the page body under a pull-to-refresh gesture: addViewToBody wraps each body view in a new
 * SwipeRefreshLayout and adds that to bodyContainer. A pull asks the activity's AMK manager to
 * refresh the user, and the spinner is stopped either by that request's callback or by
 * updateViewWithMobyts when new content arrives. The swipeRefreshLayout field links these paths
 * and stays null until addViewToBody first runs.
 */
package com.telnodex.mykey.module;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.telnodex.mykey.activity.MyKeyActivity;
import com.telnodex.mykey.vendor.AMKManager;
import com.zenravel.client.android.mobyk.activity.IMobyActivity;
import com.zenravel.client.android.mobyk.object.mobyt.MobytListVo;
import com.zenravel.client.android.mobyk.object.modules.BlankPageModuleVo;
import com.zenravel.client.android.mobyk.view.module.BlankPageModuleView;

public class SwipeRefreshBlankPageModule extends BlankPageModuleView {

    private static final String TAG = "SwipeRefreshBlankPage";

    public SwipeRefreshBlankPageModule(IMobyActivity context) {
        super(context);
    }

    public SwipeRefreshBlankPageModule(IMobyActivity context, BlankPageModuleVo module) {
        super(context, module);
    }

    /**
     * Each call builds its own layout and overwrites the field, which the callbacks and
     * updateViewWithMobyts read only when they run.
     */
    @Override
    protected void addViewToBody(View view, RelativeLayout.LayoutParams params) {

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
                        // Success and failure both clear the spinner, so it stops however the
                        // request ends; the error values are not used.
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(String refIntError, int code) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });


        // add view, with its params if any
        if (params != null) {
            // The params lay out the child inside the swipe layout; the swipe layout itself is
            // added to bodyContainer with no params.
            swipeRefreshLayout.addView(view, params);
        } else {
            swipeRefreshLayout.addView(view);
        }

        // add to root view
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

    SwipeRefreshLayout swipeRefreshLayout;
}
