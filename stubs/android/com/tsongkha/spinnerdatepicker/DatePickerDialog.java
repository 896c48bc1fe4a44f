/* Replacement for the spinner date picker library (not served): a date picker dialog on Android's own widgets that returns the date the user picks. */
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows a date picker; OK hands the picked date to the callback. */
public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;

    DatePickerDialog(Context context, final DatePicker datePicker, boolean showTitle, final OnDateSetListener callback) {
        super(context);
        this.datePicker = datePicker;
        if (showTitle) setTitle("Select date");
        setView(datePicker);
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", (dialog, which) -> {
            if (callback != null) callback.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> dialog.cancel());
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }
}
