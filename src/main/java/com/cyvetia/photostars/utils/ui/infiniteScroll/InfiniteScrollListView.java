/*
 * A ListView whose paging calls go straight to its adapter, cast to InfiniteScrollAdapter. Calling
 * appendItems or resetItems before setAdapter throws NullPointerException, and with any other
 * adapter type it throws ClassCastException.
 */
package com.cyvetia.photostars.utils.ui.infiniteScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView fed page by page. Its adapter must be an InfiniteScrollAdapter, set with setAdapter
 * before items are appended.
 */
public class InfiniteScrollListView extends ListView {

    public InfiniteScrollListView(Context context) {
        super(context);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier OnScrollListener, since a ListView keeps only one.
     */
    public void setListener(InfiniteScrollOnScrollListener listener) {
        setOnScrollListener(listener);
    }

    /**
     * Appends a page of items (null counts as none). A message given with no items is shown as
     * the last row until the next append or reset.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void appendItems(ArrayList items, String message) {
        ((InfiniteScrollAdapter) getAdapter()).appendItems(items, message);
    }

    /** Empties the list, items and message. */
    @SuppressWarnings("rawtypes")
    public void resetItems() {
        ((InfiniteScrollAdapter) getAdapter()).resetItems();
    }

}
