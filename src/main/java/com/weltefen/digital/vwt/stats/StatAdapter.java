/*
 * Feeds a ListView with caption and value rows, one row per KeyValuePair in the list it holds.
 * getView inflates the two-column layout only when no recycled row is passed in. It keeps that
 * row's two TextViews in a holder stored as the view's tag, and on reuse reads them back instead
 * of searching the view tree again. setItems swaps in a new list and notifies the list so it
 * redraws.
 */
package com.weltefen.digital.vwt.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;

import java.util.ArrayList;

public class StatAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so the list passed in is the one
     * shown, and later edits to it appear after notifyDataSetChanged.
     */
    private ArrayList<KeyValuePair> items = new ArrayList<>();

    public StatAdapter(Context context, ArrayList<KeyValuePair> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<KeyValuePair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TextView txtCaption;
        TextView txtValue;

        if(view == null) {
            // Passing the parent with false takes layout params from the list without attaching
            // the row, which the ListView does itself.
            view = LayoutInflater.from(context).inflate(R.layout.two_column_item, parent, false);
            txtCaption = (TextView) view.findViewById(R.id.txtCaption);
            txtValue = (TextView) view.findViewById(R.id.txtValue);
            ViewHolderStat viewHolderStat = new ViewHolderStat(txtCaption, txtValue);
            view.setTag(viewHolderStat);
        } else {
            // A recycled row can only come from the branch above, so its tag is always a
            // ViewHolderStat.
            ViewHolderStat viewHolderStat = (ViewHolderStat) view.getTag();
            txtCaption = viewHolderStat.txtCaption;
            txtValue = viewHolderStat.txtValue;
        }

        KeyValuePair keyValuePair = items.get(position);
        txtCaption.setText(keyValuePair.key);
        txtValue.setText(keyValuePair.value);

        return view;
    }

    private class ViewHolderStat {
        private TextView txtCaption;
        private TextView txtValue;

        private ViewHolderStat(TextView txtCaption, TextView txtValue){
            this.txtCaption = txtCaption;
            this.txtValue = txtValue;
        }
    }

}
