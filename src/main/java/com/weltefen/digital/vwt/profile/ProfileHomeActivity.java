/*
 * Shows the logged-in user's profile, a random quote and a profile photo, and serves as the hub
 * for editing the profile, changing the password or photo, and logging out. onCreate loads the
 * local profile into the `profile` field and then requests the server copy; onProfileFetched
 * stores that copy when there is no local row, displays it, and downloads the photo if no local
 * file exists. A photo is taken with the camera or picked from the gallery, after a runtime
 * permission request where needed. It is then passed to ImageCropperActivity, and on that screen's
 * result the picture name is saved and the image reloaded. Results from ProfileEditActivity
 * trigger a reload from the database and a fresh display.
 */
package com.weltefen.digital.vwt.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerCountry;
import com.weltefen.digital.vwt.dbhandler.DBHandlerProfile;
import com.weltefen.digital.vwt.dbhandler.DBHandlerQuote;
import com.weltefen.digital.vwt.dbhandler.DBHandlerUser;
import com.weltefen.digital.vwt.dbhandler.classes.Country;
import com.weltefen.digital.vwt.dbhandler.classes.Profile;
import com.weltefen.digital.vwt.dbhandler.classes.Quote;
import com.weltefen.digital.vwt.dbhandler.classes.User;
import com.weltefen.digital.vwt.home.SplashScreenActivity;
import com.weltefen.digital.vwt.route.NewLocActivity;
import com.weltefen.digital.vwt.tracking.TrackingCache;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.user.UserCache;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.wshandler.WSHandlerProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

public class ProfileHomeActivity extends BaseActivity implements WSHandlerProfile.WSHandlerProfileListener {

    /**
     * Permission request codes (100, 200) are kept apart from the activity request codes (1, 2).
     * onRequestPermissionsResult and onActivityResult each dispatch on their own set.
     */
    private static final int CAMERA_REQUEST_CODE = 100;
    private static final int PICK_FROM_GALLERY = 200 ;
    public static final int REQ_PHOTO_GALLERY = 1;
    public static final int REQ_PHOTO_CAMERA = 2;

    /**
     * Loaded from the local database in onCreate and replaced by a new Profile when no row exists,
     * so the offline branch of onProfileFetched can read it. It is re-read after an edit.
     */
    private Profile profile;
    private CircleImageView profileImageView;
    /**
     * Set by openCamera and read when the camera result arrives; it stays null if the camera was
     * never opened from this instance.
     */
    private File capturedImageFile=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_home);

        TextView txtName = findViewById(R.id.txt_name);
        User currentUser = DBHandlerUser.getLoggedInUser(this);
        if(currentUser != null) {
            txtName.setText(currentUser.fullName);
        }
        Button btn = (Button) findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn = (Button) findViewById(R.id.btn_logout);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogout();
            }
        });

        btn = (Button) findViewById(R.id.btn_change_profile);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileHomeActivity.this, ProfileEditActivity.class);
                startActivityForResult(intent, 10001);
            }
        });

        btn = (Button) findViewById(R.id.btn_change_password);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfileHomeActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
            }
        });


        profileImageView = findViewById(R.id.ivProfile);
        ImageView camera = findViewById(R.id.cam);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceOptionDialog();
            }
        });
         // The local profile is loaded first, without display; fetchProfile then shows a progress
         // dialog and displays whichever copy its callback settles on.
         populateProfile();
        fetchProfile();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new quote is picked on every resume, including a return from the edit or password
        // screen.
        showRandomQuote();
    }

    private void showRandomQuote() {
        DBHandlerQuote dbHandlerQuote = new DBHandlerQuote(this);
        List<Quote> quoteList = dbHandlerQuote.getQuoteList();
        // An empty list leaves the quote views as they are. Otherwise nextInt returns an index in
        // [0, size).
        if(quoteList.size() == 0) {
            return;
        }
        Random generator = new Random();
        int index = generator.nextInt(quoteList.size());
        if(index >= quoteList.size()) {
            index = quoteList.size() - 1;
        }
        Quote quote = quoteList.get(index);

        TextView txt = findViewById(R.id.textViewQuote);
        txt.setText(quote.text);

        txt = findViewById(R.id.textViewAuthor);
        // A null author is replaced in the Quote object itself, so the author view shows blank.
        if(quote.author == null) {
            quote.author = "";
        }
        txt.setText(quote.author);
    }

    protected void loadProfileImage() {
        // Reads the cached profile.jpg from the app resource path and does nothing if it is
        // absent. The URI is cleared first so the view reloads the file even when the same URI is
        // set again, because ImageView skips reloading an unchanged URI.
        File file = new File(SHUtil.getResourcePath(this), "profile.jpg");

        if(file.exists()) {
            profileImageView.setImageURI(null);
            profileImageView.setImageURI(Uri.fromFile(file));
        }
    }

    /**
     * Only loads the profile; showing it is left to the overload below, which runs after the fetch
     * or an edit.
     */
    private void populateProfile() {
        DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
        profile = dbHandlerProfile.getProfile(getLoggedInUserId());
        if(profile == null) {
            profile = new Profile();
        }
    }

    /**
     * Joins the non-empty parts with newlines in this order: line one, line two, city, state,
     * country name, pincode. For example, line one "12 Hill Rd", city "Pune" and pincode "411001"
     * with the rest empty give "12 Hill Rd\nPune\n411001". The string fields must be non-null,
     * since length() is called on each. Date of birth, height and weight labels are set only when
     * a value is present, otherwise their earlier text remains.
     */
    private void populateProfile(Profile profile) {

        String address = "";
        if(profile.addresslineOne.length() > 0) {
            address = address + profile.addresslineOne;
        }
        if(profile.addresslineTwo.length() > 0) {
            if(address.length() > 0) {
                address = address + "\n";
            }
            address = address + profile.addresslineTwo;
        }
        if(profile.city.length() > 0) {
            if(address.length() > 0) {
                address = address + "\n";
            }
            address = address + profile.city;
        }
        if(profile.state.length() > 0) {
            if(address.length() > 0) {
                address = address + "\n";
            }
            address = address + profile.state;
        }
        // A positive countryId is looked up in the local country table to get its display name.
        if(profile.countryId > 0) {
            if(address.length() > 0) {
                address = address + "\n";
            }
            Country country = new DBHandlerCountry(this).getCountry(profile.countryId);
            if(country != null) {
                address = address + country.countryName;
            }
        }
        if(profile.pincode.length() > 0) {
            if(address.length() > 0) {
                address = address + "\n";
            }
            address = address + profile.pincode;
        }

        TextView txt = findViewById(R.id.txt_address);
        txt.setText(address);

        txt = findViewById(R.id.txt_gender);
        txt.setText(getGenderText(profile.gender));

        txt = findViewById(R.id.txt_dob);
        if(profile.dateOfBirth != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
            txt.setText("Date of Birth: " + sdf.format(profile.dateOfBirth));
        }
        txt = findViewById(R.id.txt_height);
        if(profile.height > 0) {
            txt.setText("Height: "+profile.height +" m");
        }
        txt = findViewById(R.id.txt_weight);
        if(profile.weight > 0) {
            txt.setText("Weight: "+profile.weight + " kg");
        }

        // The photo is reloaded on every refresh so a newly saved profile.jpg appears.
        loadProfileImage();

    }

    /**
     * Show Image Source Option Dialog to capture image from Camera or from the gallery
     */

    private void showImageSourceOptionDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.ctrl_photo_picker_option_dialog);
        dialog.setTitle("Inspection Area Image");
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.logo);

        Button bntSelect = (Button) dialog.findViewById(R.id.libraryBtn);
        bntSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The option dialog is dismissed before anything else. Without read permission,
                // both read and write are requested under PICK_FROM_GALLERY and the pick continues
                // in onRequestPermissionsResult; otherwise the gallery opens at once.
                if (ActivityCompat.checkSelfPermission(ProfileHomeActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfileHomeActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PICK_FROM_GALLERY );
                }
                else {
                    Intent getPictureIntent = new Intent(Intent.ACTION_PICK);
                    getPictureIntent.setType("image/*");
                    startActivityForResult(getPictureIntent, REQ_PHOTO_GALLERY);
                }

            }
        });

        Button buttonOpenCamera = (Button) dialog.findViewById(R.id.cameraBtn);
        buttonOpenCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Without camera permission, the request goes out and openCamera runs from
                // onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(ProfileHomeActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(ProfileHomeActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            CAMERA_REQUEST_CODE);
                } else {
                    openCamera();
                }

            }
        });

        Button buttonCancel = (Button) dialog.findViewById(R.id.cancelBtn);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Method to open the camera after the user has the give permission for the same
     */

    private void openCamera() {
        // The capture goes to a fixed "temporary.jpg" in the app's external files folder, so each
        // capture overwrites the last. The URI comes from a FileProvider with authority package
        // name + ".provider"; if getUriForFile throws, a plain file URI is used instead.
        File path = getExternalFilesDir(null);
       capturedImageFile = new File(path, "temporary.jpg");
        Uri uri = null;

        try {
            uri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", capturedImageFile);
        } catch (Exception e) {
            uri = Uri.fromFile(capturedImageFile);
        }

        Intent getImageFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the camera app writes the image to this URI. onActivityResult
        // therefore reads capturedImageFile rather than the returned intent.
        getImageFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageFromCamera, REQ_PHOTO_CAMERA);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_REQUEST_CODE) {
            // Only the first grant result is checked, which for the gallery request is read
            // permission. A denied camera request shows a toast; a denied gallery request does
            // nothing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openCamera();

            } else {

                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

            }
        } else if (requestCode == PICK_FROM_GALLERY) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQ_PHOTO_GALLERY);

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 10001) {
                // Request code 10001 comes from ProfileEditActivity; the profile is reloaded from
                // the database only when the editor reports a change.
                boolean profileChanged = data.getBooleanExtra("profile_changed", false);
                if (profileChanged) {
                    DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
                    profile = dbHandlerProfile.getProfile(getLoggedInUserId());

                    populateProfile(profile);
                }
            }
            // Camera and gallery results both go to ImageCropperActivity with the image URI as a
            // string in "image.uri", and the crop result returns under 10002. For the gallery, the
            // URI comes from the returned intent's data.
            if(requestCode == REQ_PHOTO_CAMERA) {
                if(capturedImageFile != null) {
                    Intent intent = new Intent(this, ImageCropperActivity.class);
                    intent.putExtra("image.uri", Uri.fromFile(capturedImageFile).toString());
                    startActivityForResult(intent, 10002);
                }
            } else if (requestCode == REQ_PHOTO_GALLERY) {
                Intent intent = new Intent(this, ImageCropperActivity.class);
                intent.putExtra("image.uri", data.getData().toString());

                startActivityForResult(intent, 10002);
            }
            // After cropping, the picture name is set to the user id plus ".jpg", for example 42
            // gives "42.jpg". It is saved locally, and profile.jpg is shown again.
            if(requestCode == 10002) {
                DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
                if (profile != null) {
                    profile.picture = profile.userId + ".jpg";
                    dbHandlerProfile.editProfile(profile);
                }
                loadProfileImage();
            }
        }
    }

    /**
     * While the tracking service runs, logout only shows a warning: "yes" opens NewLocActivity,
     * "no" closes the dialog, and the user stays logged in either way. An exception in any step is
     * caught and dropped, skipping the steps after it.
     */
    private void onLogout() {
        try {
            if (TrackingManager.isTrackingServiceRunning(this)) {
                new android.app.AlertDialog.Builder (this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("Alert!")
                        .setMessage("Your walk is not saved. Please save your walk.")

                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(ProfileHomeActivity.this, NewLocActivity.class);
                                startActivity(intent);
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which){
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            else {
                // Removes the user row, clears the user cache, deletes the cached photo and clears
                // the tracking cache, then opens the splash screen and finishes this one.
                DBHandlerUser dbHandlerUser = new DBHandlerUser(this);
                dbHandlerUser.removeUser(getLoggedInUserId());
                UserCache userCache = new UserCache(this);
                userCache.clear();

                File file = new File(SHUtil.getResourcePath(this), "profile.jpg");

                if (file.exists()) {
                    file.delete();
                }

                TrackingCache trackingCache = new TrackingCache(this);
                trackingCache.clear();

                Intent intent = new Intent(this, SplashScreenActivity.class);
                startActivity(intent);

                finish();
            }

        }
        catch(Exception e){

        }

    }


    /**
     * The progress dialog shown here is hidden in onProfileFetched on both the success and failure
     * paths.
     */
    private void fetchProfile() {
        showProgressDialog();

        WSHandlerProfile wsHandler = new WSHandlerProfile(this);
        wsHandler.addProfileListener(this);
        wsHandler.fetchProfile(getLoggedInUserId());
    }

    /**
     * When profile.jpg already exists no download is made, so the local file is kept as is.
     */
    private void fetchProfilePhotoIfRequired() {
        File internalFile = new File(SHUtil.getResourcePath(this), "profile.jpg");
        if(internalFile.exists()) return;

        WSHandlerProfile wsHandler = new WSHandlerProfile(this);
        wsHandler.addProfileListener(this);
        wsHandler.fetchProfilePhoto(getLoggedInUserId());
    }



    @Override
    public void onProfileFetched(int status, Profile profile, String message, VolleyError error) {
        hideProgressDialog();
        // On status 0 with a profile, the server copy is inserted only when no local row exists,
        // and only then does it replace the `profile` field. It is displayed in either case, while
        // an existing local row is left unchanged. On status 0 with a null profile nothing is
        // displayed. On any other status the message is printed.
        if(status == 0) {
            if(profile != null) {
                DBHandlerProfile dbHandlerProfile = new DBHandlerProfile(this);
                Profile existingProfile = dbHandlerProfile.getProfile(getLoggedInUserId());
                if(existingProfile == null) {
                    dbHandlerProfile.addProfile(profile);
                    this.profile = profile;
                }

                fetchProfilePhotoIfRequired();
                populateProfile(profile);
            }
        } else {
            System.out.println(message);
            // Offline, the local copy loaded in onCreate is shown; the empty stand-in is not.
            if(this.profile.addresslineOne != null) populateProfile(this.profile);
        }
    }

    @Override
    public void onProfileUploaded(int status, int userId, String message, VolleyError error) {

    }

    /**
     * A photo upload callback only hides the progress dialog.
     */
    @Override
    public void onProfilePhotoUploaded(int status, int userId, String message, VolleyError error) {
        hideProgressDialog();
    }

    @Override
    public void onProfilePhotoFetched(int status, Bitmap image, VolleyError error) {
        // On status 0 the downloaded bitmap is saved as profile.jpg and shown. Any other status
        // leaves the current image.
        if(status == 0) {
            SHUtil.saveImage(image, new File(SHUtil.getResourcePath(this), "profile.jpg"));
            loadProfileImage();
        }
    }

    /**
     * The labels carry a "Gender:" prefix, and any code other than 1 to 3 gives the bare prefix.
     */
    private String getGenderText(int gender) {
        switch (gender) {
            case 1:
                return "Gender: Male";
            case 2:
                return "Gender: Female";
            case 3:
                return "Gender: Other";
            default:
                return "Gender:";
        }
    }

}
