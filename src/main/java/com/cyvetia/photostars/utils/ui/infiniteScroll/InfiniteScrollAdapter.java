/*
 * Base adapter for a paged list: it owns the item list and an optional trailing message row, and
 * hands item rows to the subclass. InfiniteScrollListView forwards appendItems and resetItems
 * here. Each of these calls notifyDataSetChanged, which makes the ListView lay out again and
 * report a scroll, where InfiniteScrollOnScrollListener may ask for the next page. The message row
 * always sits at index mItems.size(), one past the last item.
 */
package com.cyvetia.photostars.utils.ui.infiniteScroll;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an InfiniteScrollListView. Subclasses build the item rows in getRealView; an optional
 * message (e.g. an error) is shown by this class as a plain text row after the items. That row is
 * not clickable.
 */
public abstract class InfiniteScrollAdapter<T> extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MESSAGE = 1;

    protected Activity mActivity;
    protected Intent mIntent;

    private List<T> mItems;
    private String mMessage;
    private LayoutInflater mInflater;

    public InfiniteScrollAdapter(Activity activity) {
        this(activity, null);
    }

    public InfiniteScrollAdapter(Activity activity, List<T> items) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        // Copied into a new list so later appends never touch the caller's list; a null list
        // starts empty.
        mItems = new ArrayList<T>();
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public abstract View getRealView(LayoutInflater inflater, int position, View convertView, ViewGroup parent);

    /**
     * Adds the items and replaces the message; the message is kept only when no items come. The
     * list is refreshed only when something changed, so an empty page does not trigger another
     * layout (and with it another endIsNear()).
     */
    void appendItems(List<T> items, String message) {
        boolean hasItems = items != null && !items.isEmpty();
        String newMessage = hasItems ? null : message;
        // Two empty pages carrying the same error leave mMessage unchanged, so the second returns
        // here without a refresh. An empty page with a different message, or with null after a
        // message, still replaces it.
        if (!hasItems && (newMessage == null ? mMessage == null : newMessage.equals(mMessage))) {
            return;
        }
        if (hasItems) {
            mItems.addAll(items);
        }
        mMessage = newMessage;
        notifyDataSetChanged();
    }

    void resetItems() {
        mItems.clear();
        mMessage = null;
        notifyDataSetChanged();
    }

    private boolean isMessageRow(int position) {
        // Any position at or past the item count is the message row; getCount adds that row only
        // while mMessage is non-null.
        return position >= mItems.size();
    }

    @Override
    public int getCount() {
        return mItems.size() + (mMessage != null ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isMessageRow(position) ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids shift after resetItems and are not stable.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop ListView from recycling a message TextView into getRealView as
        // convertView, and the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isMessageRow(position) ? TYPE_MESSAGE : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which disables only the
        // message row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isMessageRow(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isMessageRow(position)) {
            // Inflated fresh each time with convertView ignored; there is at most one such row.
            TextView messageRow = (TextView) mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            messageRow.setText(mMessage);
            return messageRow;
        }
        return getRealView(mInflater, position, convertView, parent);
    }

}
