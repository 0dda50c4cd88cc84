/*
 * A single callback, which may fire many times while the end stays visible.
 */
package com.cyvetia.photostars.utils.ui.infiniteScroll;

/** Told when the end of an InfiniteScrollListView comes into view, so the next page can load. */
public interface InfiniteScrollListener {

    void endIsNear();

}
