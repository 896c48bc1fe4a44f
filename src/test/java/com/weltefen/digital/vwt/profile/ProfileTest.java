/*
 * Tests the profile screens, the settings, help and log screens for a user that @Before signs up
 * through AppDriver.signUp, which leaves the home screen in home. Robolectric does not pass a
 * child screen's result back to the parent by itself, so each test takes the request the parent
 * started for a result, pairs it with the child's result intent, and hands both to the parent with
 * receiveResult. Native graphics mode makes bitmap encoding and decoding real, so the photo test
 * can check actual pixel colours.
 */
package com.weltefen.digital.vwt.profile;

import static com.weltefen.digital.vwt.AppDriver.click;
import static com.weltefen.digital.vwt.AppDriver.follow;
import static com.weltefen.digital.vwt.AppDriver.text;
import static com.weltefen.digital.vwt.AppDriver.type;
import static com.weltefen.digital.vwt.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.weltefen.digital.vwt.AppDriver;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.home.HelpActivity;
import com.weltefen.digital.vwt.home.LaunchActivity;
import com.weltefen.digital.vwt.home.LogActivity;
import com.weltefen.digital.vwt.home.SetupActivity;
import com.weltefen.digital.vwt.home.SetupCache;
import com.weltefen.digital.vwt.utils.SHUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    private AppDriver app;
    private LaunchActivity home;

    @Before
    public void logIn() throws Exception {
        app = new AppDriver();
        home = app.signUp("Ada Walker", "ada@example.com", "secret1");
    }

    @After
    public void stopBackend() {
        app.stop();
    }

    /**
     * Waits until DBHandlerProfile holds a profile under id 1, the id of the only user registered
     * in these tests, so the screens below have data.
     */
    private ProfileHomeActivity profile() {
        click(home, R.id.btn_profile);
        ProfileHomeActivity profile = follow(home, ProfileHomeActivity.class);
        waitUntil(() -> new com.weltefen.digital.vwt.dbhandler.DBHandlerProfile(profile).getProfile(1) != null);
        return profile;
    }

    @Test
    public void editTheProfileWithCountryAndBirthDate() {
        ProfileHomeActivity profile = profile();
        click(profile, R.id.btn_change_profile);
        ProfileEditActivity edit = follow(profile, ProfileEditActivity.class);
        type(edit, R.id.txt_city, "Kyoto");
        type(edit, R.id.txt_height, "170");

        click(edit, R.id.txt_country);
        CountrySelectorActivity countries = follow(edit, CountrySelectorActivity.class);
        ListView list = countries.findViewById(R.id.listCountry);
        int japan = 0;
        while (!"Japan".equals(text(list.getAdapter().getView(japan, null, list), R.id.txtName))) japan++;
        shadowOf(list).performItemClick(japan);
        // The edit screen's request is answered with the intent the country selector set as its
        // result on the item click.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("Japan", text(edit, R.id.txt_country));

        click(edit, R.id.txt_dob);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) ((com.tsongkha.spinnerdatepicker.DatePickerDialog) picker).getDatePicker()).updateDate(1990, 4, 7);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main looper before the date field is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07 May 1990", text(edit, R.id.txt_dob));

        click(edit, R.id.btn_save);
        // Save ends by finishing the edit screen; its result intent then goes to the profile
        // screen, whose address line has to show both city and country.
        waitUntil(edit::isFinishing);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(text(profile, R.id.txt_address).contains("Kyoto"));
        assertTrue(text(profile, R.id.txt_address).contains("Japan"));
    }

    @Test
    public void changePasswordFromTheProfileChecksTheExistingOne() {
        ProfileHomeActivity profile = profile();
        click(profile, R.id.btn_change_password);
        ChangePasswordActivity change = follow(profile, ChangePasswordActivity.class);
        click(change, R.id.btn_change);
        // An empty existing password is caught on the screen as a field error, with no request
        // sent.
        assertEquals("Empty field!", ((android.widget.EditText) change.findViewById(R.id.ed_existing_pwd)).getError().toString());
        type(change, R.id.ed_existing_pwd, "wrong1");
        type(change, R.id.ed_new_pwd, "newsecret");
        type(change, R.id.ed_confirm_pwd, "newsecret");
        click(change, R.id.btn_change);
        waitUntil(() -> text(change, R.id.txt_error).equals("The existing password entered is wrong."));
        type(change, R.id.ed_existing_pwd, "secret1");
        click(change, R.id.btn_change);
        waitUntil(() -> text(change, R.id.txt_error).equals("Your password has been changed successfully."));
        // Once the change has succeeded, a further tap on the same button closes the screen.
        click(change, R.id.btn_change);
        assertTrue(change.isFinishing());
    }

    @Test
    public void pickCropAndUploadAProfilePhoto() throws Exception {
        ProfileHomeActivity profile = profile();
        click(profile, R.id.cam);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.libraryBtn).performClick();
        // The library button starts a pick activity; that intent is the request the test answers
        // below.
        Intent pick = shadowOf(profile).getNextStartedActivity();

        File picked = new File(profile.getCacheDir(), "picked.png");
        // A 300 by 200 all-green image is written as PNG to the cache directory, so any pixel near
        // the centre of a crop is green.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Receiving the picked image's Uri moves the profile screen on to the cropper.
        ImageCropperActivity cropper = follow(profile, ImageCropperActivity.class);
        click(cropper, R.id.btnSave);
        waitUntil(cropper::isFinishing);

        // After saving, profile.jpg must exist in the resource path and the backend must serve a
        // non-empty upload under profile_photos/1.jpg.
        assertTrue(new File(SHUtil.getResourcePath(cropper), "profile.jpg").exists());
        byte[] uploaded = new URL(app.backend.getHostURL() + "profile_photos/1.jpg").openStream().readAllBytes();
        assertTrue(uploaded.length > 0);
        // The profile screen's request to the cropper is answered by hand so that it reloads its
        // photo.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) profile.findViewById(R.id.ivProfile)).getDrawable()).getBitmap();
        // The profile screen shows the cropped green photo in place of its logo.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The bounds, not exact green, leave room for the small colour shifts of the lossy JPEG
        // the photo was stored as.
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 50);
    }

    @Test
    public void settingsShowVersionStoreOptionsHelpAndLog() {
        click(home, R.id.btn_settings);
        SetupActivity setup = follow(home, SetupActivity.class);
        assertEquals("Version: 3.1", text(setup, R.id.txtVersion));
        click(setup, R.id.radioButtonTen);
        // Choosing the radioButtonTen option must store 2 as the minimum distance for location
        // updates.
        assertEquals(2, new SetupCache(setup).getMinDistaceForLocationUpdate());
        click(setup, R.id.btn_settings);
        // The settings button opens the app's system details, addressed by a package: data URI.
        assertEquals("package:com.weltefen.digital.vwt", shadowOf(setup).getNextStartedActivity().getDataString());

        click(setup, R.id.btn_help);
        HelpActivity help = follow(setup, HelpActivity.class);
        assertEquals(help.getString(R.string.help_text), text(help, R.id.txtHelp));

        // Launched directly; the log must already hold entries written during sign-up and the
        // screens used above.
        LogActivity log = AppDriver.launch(LogActivity.class);
        ListView entries = log.findViewById(R.id.listLog);
        assertTrue(entries.getAdapter().getCount() > 0);
        click(log, R.id.btnEmail);
        android.content.Intent mail = shadowOf(log).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, mail.getAction());
        // The attachment's last path segment must name a non-empty file in the temp path, the
        // export the mail intent sends.
        assertTrue(new File(SHUtil.getTempPath(log), mail.<android.net.Uri>getParcelableExtra(android.content.Intent.EXTRA_STREAM).getLastPathSegment()).length() > 0);
        click(log, R.id.btnClear);
        // Lets the clear run on the main looper before the log table is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new DBHandlerLog(log).getLogList().size());
    }
}
