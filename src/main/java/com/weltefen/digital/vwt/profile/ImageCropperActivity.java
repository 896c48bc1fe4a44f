/*
 * Shows the image named by the image.uri extra in a crop view. Save takes the crop, scales it to
 * 400 by 400 and writes it as profile.jpg under SHUtil's resource path, then uploads the same
 * bitmap for the logged-in user through WSHandlerProfile. Upload success returns RESULT_OK with an
 * empty intent and closes; failure shows a toast and stays, so Save can be pressed again.
 */
package com.weltefen.digital.vwt.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvera.cookiecutter.CookieCutterImageView;
import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.classes.Profile;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.wshandler.WSHandlerProfile;

import java.io.File;

public class ImageCropperActivity extends BaseActivity implements WSHandlerProfile.WSHandlerProfileListener {

    private CookieCutterImageView ivCropper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);

        ivCropper = (CookieCutterImageView) findViewById(R.id.ivCropper);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without the extra, nothing is loaded into the crop view.
            if (bundle.containsKey("image.uri")) {
                String uriString = bundle.getString("image.uri");
                ivCropper.setImageURI(Uri.parse(uriString));
            }
        }

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File destFile = new File(SHUtil.getResourcePath(ImageCropperActivity.this), "profile.jpg");
                Bitmap bitmap = ivCropper.getCroppedBitmap();
                // The crop is scaled to exactly 400 by 400 whatever its shape, so a 300 by 600
                // crop is stretched into a square.
                bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
                // The local file is written before the upload starts, so it exists even if the
                // upload fails.
                SHUtil.saveImage(bitmap, destFile);
                uploadPhoto(bitmap);
            }
        });
    }

    private void uploadPhoto(Bitmap bitmap) {
        WSHandlerProfile wsHandlerProfile = new WSHandlerProfile(ImageCropperActivity.this);
        wsHandlerProfile.addProfileListener(ImageCropperActivity.this);
        wsHandlerProfile.uploadProfilePhoto(getLoggedInUserId(), "profile.jpg", bitmap);
        // The dialog opens after the request is queued and is hidden in onProfilePhotoUploaded.
        showProgressDialog("Uploading Photo...");
    }

    @Override
    public void onProfilePhotoUploaded(int status, int userId, String message, VolleyError volleyError) {
        hideProgressDialog();
        // Only status 0 counts as success; any other status, including a network error, shows the
        // toast.
        if(status == 0){
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(ImageCropperActivity.this, "Failed to upload profile photo.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProfileUploaded(int status, int userId, String message, VolleyError volleyError) {
        // this event is not using.
    }

    @Override
    public void onProfileFetched(int status, Profile profile, String message, VolleyError volleyError) {
        // this event is not using.
    }

    @Override
    public void onProfilePhotoFetched(int status, Bitmap profilePhoto, VolleyError volleyError) {
        // this event is not using.
    }

}
