/*
 * Lets the logged-in user edit their stored profile and saves it to the server first, then to the
 * local database. onCreate loads the local profile, or builds a new one holding only the user id,
 * and keeps it in the shared `profile` field. The country selector screen, the gender popup and
 * the date picker write straight into that object as the user picks. onSave copies the text fields
 * into the same object and starts the upload. Only when onProfileUploaded reports status 0 is the
 * local row added or edited, and the screen closes with a "profile_changed" result.
 */
package com.weltefen.digital.vwt.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerCountry;
import com.weltefen.digital.vwt.dbhandler.DBHandlerProfile;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.classes.Country;
import com.weltefen.digital.vwt.dbhandler.classes.Profile;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.wshandler.WSHandlerProfile;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ProfileEditActivity extends BaseActivity implements WSHandlerProfile.WSHandlerProfileListener {

    /**
     * True only when no profile row existed for the user at start; updateLocalDatabase uses it to
     * choose between addProfile and editProfile.
     */
    private boolean newProfile;
    /**
     * Mutated in place by the pickers, onActivityResult and onSave; the same object is uploaded
     * and later written to the database.
     */
    private Profile profile;

    private EditText txtName, txtAddressLine1, txtAddressLine2, txtCity, txtState, txtCountry, txtPIN, txtGender, txtDOB, txtHeight, txtWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);

        txtName = findViewById(R.id.txt_name);
        txtAddressLine1 = findViewById(R.id.txt_address_line1);
        txtAddressLine2 = findViewById(R.id.txt_address_line2);
        txtCity = findViewById(R.id.txt_city);
        txtState = findViewById(R.id.txt_state);
        txtCountry = findViewById(R.id.txt_country);
        txtPIN = findViewById(R.id.txt_pin);
        txtGender = findViewById(R.id.txt_gender);
        txtDOB = findViewById(R.id.txt_dob);
        txtHeight = findViewById(R.id.txt_height);
        txtWeight = findViewById(R.id.txt_weight);

        Button btn = null;
        btn = findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn = findViewById(R.id.btn_save);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });

        int userId = getLoggedInUserId();
        DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
        profile = dbHandlerProfile.getProfile(userId);
        // With no stored row, a fresh Profile with just the user id is made, so the pickers and
        // onSave always have an object to write into.
        if(profile == null) {
            newProfile = true;
            profile = new Profile();
            profile.userId = userId;
        }

        configureCountry();
        configureGender();
        configureDateOfBirth();

        // Runs last because it reads the profile chosen above and the views bound earlier.
        populateValues();
    }

    private void configureCountry() {
        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileEditActivity.this, CountrySelectorActivity.class);
                // The current country id goes to the selector; its pick comes back under request
                // code 10000 in onActivityResult.
                intent.putExtra("countryId", profile.countryId);
                startActivityForResult(intent,10000);
            }
        });

    }

    private void configureGender() {

        txtGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ProfileEditActivity.this, txtGender);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.menu_gender, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item titled "Gender" clears the text, and any other item's title is
                        // shown. The stored code comes from the item id instead, so an id outside
                        // the three known ones stores 0.
                        if(item.getTitle().toString().equals("Gender")) {
                            txtGender.setText("");
                        } else {
                            txtGender.setText(item.getTitle());
                        }
                        profile.gender = getGenderFromMenuId(item.getItemId());
                        return true;
                    }
                });

                popup.show(); //showing popup menu
            }
        });
    }

    private void configureDateOfBirth() {
        txtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the saved birth date, or on today when none is set. It is
                // bounded between 1 January 1900 and today.
                Date defaultDate = new Date();
                if(profile.dateOfBirth != null) {
                    defaultDate = profile.dateOfBirth;
                }

                GregorianCalendar gregCal = new GregorianCalendar();
                gregCal.setTime(defaultDate);

                int defaultYear = gregCal.get(Calendar.YEAR);
                int defaultMonth = gregCal.get(Calendar.MONTH);
                int defaultDay = gregCal.get(Calendar.DAY_OF_MONTH);

                Calendar calendar = Calendar.getInstance();

                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                        .context(ProfileEditActivity.this)
                        .callback(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1. For example, 1990, 4, 7
                                // gives "1990-5-7", which "yyyy-MM-dd" parses as 7 May 1990, shown
                                // as "07 May 1990".
                                String dateStr = year + "-" + (monthOfYear+1)+ "-"+ dayOfMonth;
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    // If parsing throws, the exception is dropped and both the
                                    // stored date and the text stay as they were.
                                    profile.dateOfBirth = sdf.parse(dateStr);
                                    sdf = new SimpleDateFormat("dd MMMM yyyy");
                                    txtDOB.setText(sdf.format(profile.dateOfBirth));
                                } catch(Exception e) {

                                }
                            }
                        }).showTitle(true)
                        .showDaySpinner(true)
                        .defaultDate(defaultYear, defaultMonth, defaultDay)
                        .maxDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH ))
                        .minDate(1900, 0, 1);
                DatePickerDialog dialog = builder.build();
                dialog.show();
            }
        });
    }

    private void populateValues() {
        // Only for a profile whose userId is 0, the country is prefilled from the device locale's
        // country name, matched by name in the country table. The name is shown even when no row
        // matches, and then countryId stays unchanged.
        if(profile.userId == 0) {
            String countryName = getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry();
            if(countryName != null) {
                Country country = new DBHandlerCountry(this).getCountryByName(countryName);
                if(country != null) {
                    profile.countryId = country.countryId;
                }
            }
            txtCountry.setText(countryName);
        }

        populateProfile(profile);
    }

    /**
     * The parameter shadows the field. The name comes from the logged-in user record rather than
     * the profile. Height and weight are filled only when positive, so 0 leaves those fields
     * blank.
     */
    private void populateProfile(Profile profile) {
        User currentUser = DBHandlerUser.getLoggedInUser(this);
        if(currentUser != null) {
            txtName.setText(currentUser.fullName);
        }
        txtAddressLine1.setText(profile.addresslineOne);
        txtAddressLine2.setText(profile.addresslineTwo);
        txtCity.setText(profile.city);
        txtState.setText(profile.state);
        if(profile.countryId > 0) {
            Country country = new DBHandlerCountry(this).getCountry(profile.countryId);
            if(country != null) {
                txtCountry.setText(country.countryName);
            }
        }
        txtPIN.setText(profile.pincode);
        txtGender.setText(getGenderText(profile.gender));

        if(profile.dateOfBirth != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            txtDOB.setText(sdf.format(profile.dateOfBirth));
        }
        if(profile.height > 0) {
            txtHeight.setText(""+profile.height);
        }
        if(profile.weight > 0) {
            txtWeight.setText(""+profile.weight);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves the country untouched. A missing "countryId" extra stores
        // 0.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 10000) {
                int countryId = data.getIntExtra("countryId", 0);
                profile.countryId = countryId;
                String countryName = data.getStringExtra("countryName");
                txtCountry.setText(countryName);
            }

        }
    }

    /**
     * Gender, birth date and country were already set by their pickers, so only the text fields
     * are copied here. A blank or non-numeric height or weight fails to parse and keeps the
     * previous value. Nothing is stored locally until the upload succeeds.
     */
    private void onSave() {
        profile.addresslineOne = txtAddressLine1.getText().toString();
        profile.addresslineTwo = txtAddressLine2.getText().toString();
        profile.city = txtCity.getText().toString();
        profile.state = txtState.getText().toString();
        profile.pincode = txtPIN.getText().toString();
        try {
            profile.height = Double.parseDouble(txtHeight.getText().toString());
        } catch (Exception e) {}
        try {
            profile.weight = Double.parseDouble(txtWeight.getText().toString());
        } catch (Exception e) {}

        callSaveWebService();
    }

    private void updateLocalDatabase() {
        DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
        // The name is written to the user table separately from the profile row, using the text
        // currently in the name field.
        if(newProfile) {
            dbHandlerProfile.addProfile(profile);
        } else {
            dbHandlerProfile.editProfile(profile);
        }
        DBHandlerUser dbHandlerUser = new DBHandlerUser(this);
        dbHandlerUser.editName(getLoggedInUserId(), txtName.getText().toString());
    }

    private void callSaveWebService() {
        // The progress dialog stays up until onProfileUploaded hides it.
        showProgressDialog();

        WSHandlerProfile wsHandler = new WSHandlerProfile(this);
        wsHandler.addProfileListener(this);
        wsHandler.uploadProfile(profile, txtName.getText().toString());
    }

    @Override
    public void onProfileUploaded(int apiCallStatus, int userId, String message, VolleyError error) {
        hideProgressDialog();
        // On status 0 the profile is stored locally, and the screen returns "profile_changed" =
        // true, which ProfileHomeActivity reads under request code 10001. On any other status the
        // dialog is hidden and the screen stays open with its edits.
        if(apiCallStatus == 0) {
            updateLocalDatabase();
            Intent intent = new Intent();
            intent.putExtra("profile_changed", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onProfileFetched(int status, Profile profile, String message, VolleyError error) {

    }

    @Override
    public void onProfilePhotoUploaded(int status, int userId, String message, VolleyError error) {
        hideProgressDialog();
    }

    @Override
    public void onProfilePhotoFetched(int status, Bitmap image, VolleyError error) {

    }

    /**
     * Maps the three gender menu ids to codes 1 to 3 and anything else to 0. getGenderText turns
     * these codes back into labels, with 0 shown as blank.
     */
    private int getGenderFromMenuId(int id) {
        switch (id) {
            case R.id.gender_male:
                return 1;
            case R.id.gender_female:
                return 2;
            case R.id.gender_other:
                return 3;
            default:
                return 0;
        }
    }

    private String getGenderText(int gender) {
        switch (gender) {
            case 1:
                return "Male";
            case 2:
                return "Female";
            case 3:
                return "Other";
            default:
                return "";
        }
    }
}
