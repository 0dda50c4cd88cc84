/*
 * Bridges ListView scroll callbacks to an InfiniteScrollListener and ignores scroll-state changes.
 */
package com.cyvetia.photostars.utils.ui.infiniteScroll;

import android.widget.AbsListView;

/** Calls endIsNear() whenever the last row of a non-empty list is visible. */
public class InfiniteScrollOnScrollListener implements AbsListView.OnScrollListener {

    private InfiniteScrollListener mListener;

    public InfiniteScrollOnScrollListener(InfiniteScrollListener listener) {
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With 10 rows, a first visible row of 6 and 4 rows visible, 10 >= 10 and it fires. It
        // fires again on every later callback while this holds, and never fires for an empty list.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            mListener.endIsNear();
        }
    }

}
