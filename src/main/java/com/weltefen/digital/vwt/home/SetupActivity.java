/*
 * Builds the settings screen: it loads each stored option from a SetupCache into its widget, then
 * attaches listeners that write every later change straight back through the same cache. Location
 * distance and data usage are stored as the index 0, 1 or 2 of the chosen radio button, the daily
 * target as a double, and three switches as booleans. Other buttons close the screen or open the
 * profile, help, log and system app-details screens. Each widget gets its stored value before its
 * listener is attached, so filling the screen does not write anything back to the cache.
 */
package com.weltefen.digital.vwt.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.weltefen.digital.vwt.BuildConfig;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.profile.ProfileHomeActivity;

public class SetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Back only finishes this activity, returning to whatever screen started it.
        final Button buttonHome = (Button) findViewById(R.id.btn_back);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Button buttonProfile = (Button) findViewById(R.id.btn_profile);
        buttonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetupActivity.this, ProfileHomeActivity.class);
                startActivity(intent);
            }
        });

        // Shows the version name that the Android build generates into BuildConfig.
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText("Version: " + BuildConfig.VERSION_NAME);

        Button buttonHelp = (Button) findViewById(R.id.btn_help);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetupActivity.this, HelpActivity.class);
                startActivity(intent);
            }
        });

        Button buttonShowLog = (Button) findViewById(R.id.btn_show_log);
        buttonShowLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetupActivity.this, LogActivity.class);
                startActivity(intent);
            }
        });
        // The log button is wired up but then set to GONE, so it takes no space in the layout and
        // cannot be tapped.
        buttonShowLog.setVisibility(View.GONE);

        // One cache instance serves all listeners below; it is final so the anonymous classes can
        // capture it.
        final SetupCache setupCache = new SetupCache(this);
        int minDistance = setupCache.getMinDistaceForLocationUpdate();
        RadioButton rb20 = (RadioButton) findViewById(R.id.radioButtonTwenty);
        RadioButton rb15 = (RadioButton) findViewById(R.id.radioButtonFifteen);
        RadioButton rb10 = (RadioButton) findViewById(R.id.radioButtonTen);
        // Stored index 0 selects twenty, 1 selects fifteen, and any other value, including ones
        // outside 0 to 2, selects ten.
        if (minDistance == 0) {
            rb20.setChecked(true);
        } else if (minDistance == 1) {
            rb15.setChecked(true);
        } else {
            rb10.setChecked(true);
        }

        RadioGroup radioGroup = findViewById(R.id.rbGroupLocationUpdate);
        // Registered after the initial setChecked, so loading the stored value triggers no write;
        // each new selection stores its index, the reverse of the mapping above.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioButtonTwenty) {
                    setupCache.setMinDistaceForLocationUpdate(0);
                } else if (i == R.id.radioButtonFifteen) {
                    setupCache.setMinDistaceForLocationUpdate(1);
                } else if (i == R.id.radioButtonTen) {
                    setupCache.setMinDistaceForLocationUpdate(2);
                }
            }
        });

        int dataUsageOption = setupCache.getDataUsageOption();
        RadioButton rbWifiAndMobileData = (RadioButton) findViewById(R.id.radioButtonWifiAndMobileData);
        RadioButton rbWifi = (RadioButton) findViewById(R.id.radioButtonWifi);
        RadioButton rbMobileData = (RadioButton) findViewById(R.id.radioButtonMobileData);
        // Same index scheme as the distance group: 0 is Wi-Fi and mobile data, 1 Wi-Fi only,
        // anything else mobile data only.
        if (dataUsageOption == 0) {
            rbWifiAndMobileData.setChecked(true);
        } else if (dataUsageOption == 1) {
            rbWifi.setChecked(true);
        } else {
            rbMobileData.setChecked(true);
        }
        RadioGroup rgDataUsage = findViewById(R.id.rbGroupDataUsage);
        // Writes 0, 1 or 2 to match the mapping used when loading; an id matching none of the
        // three buttons stores nothing.
        rgDataUsage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.radioButtonWifiAndMobileData) {
                    setupCache.setDataUsageOption(0);
                } else if (i == R.id.radioButtonWifi) {
                    setupCache.setDataUsageOption(1);
                } else if (i == R.id.radioButtonMobileData) {
                    setupCache.setDataUsageOption(2);
                }
            }
        });

        Button btnSettings = (Button) findViewById(R.id.btn_settings);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system's details page for this app, addressed by a package: URI built
                // from the running package name, where the user can change the app's permissions.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        final EditText editDailyTarget = (EditText) findViewById(R.id.editDailyTarget);
        // Filled before the watcher is added, so the initial text is not parsed back; a stored
        // 10.0 shows as "10.0".
        editDailyTarget.setText(String.valueOf(setupCache.getDailyTarget()));
        editDailyTarget.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String strDailyTarget = editable.toString();
                    // An empty field is not saved, so clearing the box keeps the previous target
                    // stored until a number is typed.
                    if (strDailyTarget.length() > 0) {
                        // Accepts any text Double.parseDouble understands, e.g. "12.5" stores
                        // 12.5; partial input such as "-" or "." throws and is handled below.
                        double dailyTarget = Double.parseDouble(strDailyTarget);
                        setupCache.setDailyTarget(dailyTarget);
                    }
                } catch (NumberFormatException e) {
                    // Puts the last stored value back into the field; this setText fires
                    // afterTextChanged again, which parses that valid number and stores the same
                    // value, so it goes no further.
                    editDailyTarget.setText(String.valueOf(setupCache.getDailyTarget()));
                }
            }
        });

        // As with the other widgets, each switch gets its stored state before its listener exists,
        // and every toggle after that is saved at once.
        Switch switchAnnouncement = (Switch) findViewById(R.id.switchAnnouncement);
        switchAnnouncement.setChecked(setupCache.isMilestoneAnnouncement());
        switchAnnouncement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setupCache.setMilestoneAnnouncement(b);
            }
        });

        Switch switchBGRunning = (Switch) findViewById(R.id.switchBGRunning);
        switchBGRunning.setChecked(setupCache.isBackgroundRunning());
        switchBGRunning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setupCache.setBackgroundRunning(b);
            }
        });

        Switch switchAutoStart = (Switch) findViewById(R.id.switchAutoStart);
        switchAutoStart.setChecked(setupCache.isAutostart());
        switchAutoStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setupCache.setAutostart(b);
            }
        });
    }


}
