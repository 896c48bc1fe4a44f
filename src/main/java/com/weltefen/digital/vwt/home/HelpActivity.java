package com.weltefen.digital.vwt.home;

import android.os.Bundle;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;

/**
 * Shows how the app is used, opened from the setup screen.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ((TextView) findViewById(R.id.txtHelp)).setText(R.string.help_text);
    }
}
