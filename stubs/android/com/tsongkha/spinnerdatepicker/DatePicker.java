/* Replacement for the spinner date picker library (not served): a date picker dialog on Android's own widgets that returns the date the user picks. */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

/** Android's date picker; getMonth is 0-based. */
public class DatePicker extends android.widget.DatePicker {

    public DatePicker(Context context) {
        super(context);
    }
}
