/* Replacement for the material-spinner library (the served versions lack getItemTextColor): only the members the app calls, on Android's own widgets. */
package com.jaredrummler.materialspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/** Shows the selected item; a click lists the items and selecting one tells the listener. */
public class MaterialSpinner extends TextView {

    private MaterialSpinnerAdapter adapter;
    private int selectedIndex;
    private OnItemSelectedListener listener;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (adapter == null || adapter.getCount() == 0) return;
            // Lists the items in an AlertDialog, where the library drops a popup list down under
            // the spinner.
            new AlertDialog.Builder(getContext())
                    .setAdapter(adapter, (dialog, which) -> select(which))
                    .show();
        });
    }

    public interface OnItemSelectedListener<T> {
        void onItemSelected(MaterialSpinner view, int position, long id, T item);
    }

    public <T> void setItems(List<T> items) {
        setAdapter(new MaterialSpinnerAdapter<T>(getContext(), items));
    }

    @SafeVarargs
    public final <T> void setItems(T... items) {
        setItems(Arrays.asList(items));
    }

    public void setAdapter(MaterialSpinnerAdapter adapter) {
        this.adapter = adapter;
        selectedIndex = 0;
        show();
    }

    public List getItems() {
        return adapter == null ? null : adapter.getItems();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private void select(int position) {
        selectedIndex = position;
        show();
        if (listener != null) listener.onItemSelected(this, position, adapter.getItemId(position), adapter.getItem(position));
    }

    private void show() {
        if (adapter.getCount() == 0) {
            setText("");
            return;
        }
        setText(String.valueOf(adapter.getItem(selectedIndex)));
        setTextColor(adapter.getItemTextColor(selectedIndex));
    }
}
