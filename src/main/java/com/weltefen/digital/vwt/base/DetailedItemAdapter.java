/*
 * Feeds DetailedItem rows to an Android list view, showing each item's title and subtitle and
 * using its id as the row id. Rows are inflated from the detailed_item layout only when no view is
 * passed in. Their text views are then cached in a holder stored as the view's tag, so recycled
 * rows skip the lookup.
 */
package com.weltefen.digital.vwt.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DetailedItemAdapter - Adapter for a list of detailed items
 */

public class DetailedItemAdapter extends BaseAdapter {
    /**
     * Used only to inflate rows, so it must be set before getView runs with a null view.
     */
    private Context context;
    private List<DetailedItem> itemList = new ArrayList<>();

    public DetailedItemAdapter() {
    }

    /**
     * Keeps the given list itself, not a copy; because it is a raw List, every element must be a
     * DetailedItem, or getItemId and getView fail with a ClassCastException.
     */
    public DetailedItemAdapter(Context context, List detailedItems) {
        this.context = context;
        this.itemList = detailedItems;
    }

    @Override
    public int getCount() {
        return this.itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.itemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return this.itemList.get(i).getId();
    }

    /**
     * Replaces the list and tells attached views to redraw; passing null makes getCount throw.
     */
    public void setItemList(List<DetailedItem> detailedItems) {
        this.itemList = detailedItems;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolderDetailed viewHolder = null;
        TextView title;
        TextView subtitle;
        View result = view;
        // inflate a new row and cache its views
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            result = inflater.inflate(R.layout.detailed_item, viewGroup, false);
            title = (TextView) result.findViewById(R.id.txtTitle);
            subtitle = (TextView) result.findViewById(R.id.txtSubtitle);

            viewHolder = new ViewHolderDetailed(title, subtitle);
            result.setTag(viewHolder);
        }
        // reuse the cached views of a recycled row
        else {
            viewHolder = (ViewHolderDetailed) result.getTag();
            title = viewHolder.txtTitle;
            subtitle = viewHolder.txtSubtitle;
        }

        // The text is set on every call, whether the row is new or recycled, so reused rows never
        // show an earlier item's text.
        DetailedItem item = itemList.get(i);
        title.setText(item.getTitle());
        subtitle.setText(item.getSubtitle());

        return result;
    }

    private class ViewHolderDetailed {
        private TextView txtTitle;
        private TextView txtSubtitle;

        private ViewHolderDetailed(final TextView txtTitle, final TextView txtSubtitle) {
            this.txtTitle = txtTitle;
            this.txtSubtitle = txtSubtitle;
        }
    }
}
