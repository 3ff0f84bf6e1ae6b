/*
 * Puts the empty-result view under a pull-to-refresh gesture, so a page with no results can still
 * ask for fresh data: addViewToBody wraps the view in a new SwipeRefreshLayout added to
 * bodyContainer. A pull asks the activity's AMK manager to refresh the user, and the spinner stops
 * on that request's success or failure or when updateViewWithMobyts delivers content. The
 * swipeRefreshLayout field, null until addViewToBody runs, links these paths.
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
import com.zenravel.client.android.mobyk.object.modules.submodules.EmptyModuleVo;
import com.zenravel.client.android.mobyk.view.module.submodule.EmptyModuleView;

public class SwipeRefreshNoResultModule extends EmptyModuleView {

    private static final String TAG = "SwipeRefreshNoResult";

    public SwipeRefreshNoResultModule(IMobyActivity context, EmptyModuleVo module) {
        super(context, module);
    }

    /**
     * Each call creates a new layout and overwrites the field that the callbacks read when they
     * fire.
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
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailed(String refIntError, int code) {
                        // Failure is handled like success: the spinner stops and the error values
                        // are dropped.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });


        // add view, with its params if any
        if (params != null) {
            // The params position the child inside the swipe layout, not the swipe layout within
            // bodyContainer.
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
