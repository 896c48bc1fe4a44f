/* Replacement for the material-spinner library (the served versions lack getItemTextColor): only the members the app calls, on Android's own widgets. */
package com.jaredrummler.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** One text row an item, in the colour getItemTextColor gives it. */
public class MaterialSpinnerAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;

    public MaterialSpinnerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public int getItemTextColor(int position) {
        return Color.BLACK;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setPadding(32, 24, 32, 24);
        textView.setText(String.valueOf(getItem(position)));
        textView.setTextColor(getItemTextColor(position));
        return textView;
    }
}
