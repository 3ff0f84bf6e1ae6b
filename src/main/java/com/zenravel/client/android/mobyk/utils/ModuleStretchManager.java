/*
 * Positions a module's element views inside a RelativeLayout container and lets text-bearing
 * elements grow to fit their content. Each view, found by its element uid tag, first gets its
 * design height and top margin back. Then every visible stretchable view with non-empty default
 * text is switched to wrap content and given a one-shot global-layout listener. When that listener
 * runs, it measures the new height, pushes later elements down by the difference and decrements a
 * shared pending counter. The StretchListener is told once the counter hits zero, or at once when
 * nothing stretches. Context and module are held through weak references.
 */
package com.zenravel.client.android.mobyk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zenravel.client.android.mobyk.object.elements.ElementVo;
import com.zenravel.client.android.mobyk.object.modules.ModuleVo;
import com.zenravel.client.android.mobyk.view.element.ElementViewInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleStretchManager {

    public interface StretchListener {
        void stretchIsFinish();
    }
    /**
     * Number of stretch listeners still waiting for their layout pass; reset to zero on each
     * resize run.
     */
    private int mNbResizeStretchableElement     = 0;
    private WeakReference<Context> mContextWeakReference    = null;
    private WeakReference<ModuleVo> mModuleVo               = null;
    /**
     * Replaced on every resizeStretchableElements call and notified by
     * resizeStretchableViewIsFinished.
     */
    private StretchListener mListener                       = null;

    public ModuleStretchManager(Context context, ModuleVo module) {
        mContextWeakReference = new WeakReference<Context>(context);
        mModuleVo = new WeakReference<ModuleVo>(module);
    }

    public ModuleVo getModule() {
        return mModuleVo.get();
    }

    public Context getContext() {
        return mContextWeakReference.get();
    }

    public void resetElementPosition(View container) {
        // Elements without a view tagged with their uid are skipped; design height and Y are
        // converted with SizeUtils.getOptimalHeight before use.
        if ( getModule().getElements() != null ) {
            for( int i =0; i < getModule().getElements().size(); i++ ) {
                ElementVo element = getModule().getElements().get(i);

                ElementViewInterface v = (ElementViewInterface)container.findViewWithTag(element.getUid());

                if ( v != null ) {
                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)((View)v).getLayoutParams());
                    layoutParams.height = SizeUtils.getOptimalHeight(getContext(), element.getHeight());
                    layoutParams.topMargin = SizeUtils.getOptimalHeight(getContext(), element.getY());
                    ((View)v).setLayoutParams(layoutParams);
                }

            }

        }
    }

    /**
     * Resize all componant stretchable of the modules
     * @param listener is usefull to know when all views are finish their size modification
     */
    public void resizeStretchableElements(ViewGroup master, StretchListener listener) {
        mNbResizeStretchableElement = 0;
        mListener = listener;
        if ( getModule().getElements() != null ) {
            // Restoring design margins first matters because the layout listeners add to
            // topMargin; without the reset, a second run would shift views twice.
            resetElementPosition(master);

            // A sorted copy leaves the module's own element order untouched; a listener only
            // shifts elements after its own index in this Y order.
            List<ElementVo> elementsByY = new ArrayList<ElementVo>();
            elementsByY.addAll(getModule().getElements());
            Collections.sort(elementsByY, new ElementVo.ElementYComparator());


            boolean noStretchableView = false;
            for( int i =0; i< elementsByY.size(); i++ ) {
                ElementVo element = elementsByY.get(i);

                ElementViewInterface v = (ElementViewInterface)master.findViewWithTag(element.getUid());
                // Only visible stretchable views whose default content is a non-empty string are
                // stretched; the cast assumes that content is a String.
                if ( element.isStretchable()
                        && v != null
                        && v.getDefaultContent() != null
                        && !((String)v.getDefaultContent()).isEmpty()
                        && ((View)v).getVisibility() == View.VISIBLE ) {
                    // Set true once any view is stretched; if it stays false no listener will ever
                    // run, so the finish callback fires straight away.
                    noStretchableView = true;

                    // Each stretched view is counted here, and its listener decrements the count
                    // after that view's layout pass.
                    mNbResizeStretchableElement++;
                    RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)((View)v).getLayoutParams());
                    layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    ((View)v).setLayoutParams(layoutParams);

                    ViewTreeObserver observer = ((View)v).getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ResizeLayoutListerner(master, v, elementsByY, element, i));
                }
            }

            if ( !noStretchableView ) {
                resizeStretchableViewIsFinished();
            }


        }
    }

    protected void resizeStretchableViewIsFinished() {
        if ( mListener != null ) {
            mListener.stretchIsFinish();
        }
    }

    private class ResizeLayoutListerner implements ViewTreeObserver.OnGlobalLayoutListener {

        ElementViewInterface child = null;
        private int position = 0;
        private View master = null;
        private List<ElementVo> elementsByY = null;
        private ElementVo element = null;

        public ResizeLayoutListerner(View master,ElementViewInterface v, List<ElementVo> elementsByY, ElementVo element, int i) {
            this.master=master;
            this.child = v;
            this.elementsByY = elementsByY;
            this.element = element;
            this.position = i;
        }

        /**
         * Worked example: a design height of 100 px that wraps to 160 px gives delta 60. Each
         * later element whose bottom edge (Y plus height) is at or below this element's bottom
         * gets its top margin raised by 60; elements ending higher stay put.
         */
        @Override
        public void onGlobalLayout() {

            int height_element_pixels = ((View)child).getHeight();
            int delta = height_element_pixels - SizeUtils.getOptimalHeight(getContext(), element.getHeight());
            for ( int j = position +1; j< elementsByY.size(); j++ ) {
                ElementVo subElement = elementsByY.get(j);

                if ( SizeUtils.getOptimalHeight(getContext(), element.getY()) + SizeUtils.getOptimalHeight(getContext(), element.getHeight()) <= SizeUtils.getOptimalHeight(getContext(), subElement.getY()) + SizeUtils.getOptimalHeight(getContext(), subElement.getHeight()) ) {
                    View subv = master.findViewWithTag(subElement.getUid());
                    // Views whose params are not RelativeLayout params are left alone.
                    if ( subv != null && subv.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)subv.getLayoutParams());
                        params.topMargin += delta;
                        subv.setLayoutParams(params);
                    }
                }
            }

            // Removing the listener makes it run once; otherwise every later layout would shift
            // the same views again and drive the counter below zero.
            ViewTreeObserver observer = ((View)child).getViewTreeObserver();
            CompatibilityUtils.removeOnGlobalLayoutListener(observer, this);
            mNbResizeStretchableElement--;
            // Only the last pending view to finish triggers the callback.
            if ( mNbResizeStretchableElement == 0 ) {
                resizeStretchableViewIsFinished();
            }
        }
    }
}
