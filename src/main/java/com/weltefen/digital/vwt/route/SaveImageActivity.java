/*
 * Shows a downsampled preview of a photo whose path arrives in the launching intent, then uploads
 * it with a name, the last tracked GPS position and a reference id. Saving needs a running
 * tracking service with a known last point and an internet connection; otherwise an alert is shown
 * and nothing is sent. The reference id is reused from the user's current real trail when it has
 * one, and a fresh UUID is generated otherwise. After a successful upload the trail cache records
 * that id and one more photo, and the activity finishes after any upload result.
 */
package com.weltefen.digital.vwt.route;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerRealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.RealTrailCache;
import com.weltefen.digital.vwt.dbhandler.classes.TrailPhoto;
import com.weltefen.digital.vwt.tracking.TrackingManager;
import com.weltefen.digital.vwt.wshandler.WSHandlerTrailPhoto;

import java.util.UUID;

public class SaveImageActivity extends BaseActivity implements WSHandlerTrailPhoto.WSHandlerTrailPhotoListener {

    private static final String TAG = "SaveImageActivity";

    private Button btnSave;
    private ImageView imgPreview;
    private EditText editName;

    /**
     * bitmap is decoded only when a path was given and isImage is true; referenceId carries the id
     * chosen in saveImage over to onTrailPhotoUploaded.
     */
    private String filePath = null;
    private Bitmap bitmap;
    private String referenceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        btnSave = (Button) findViewById(R.id.btnSave);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);
        editName = (EditText) findViewById(R.id.editName);

        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        // Defaults to true when the extra is absent.
        boolean isImage = intent.getBooleanExtra("isImage", true);
        if (filePath != null) {
            previewMedia(isImage);
        } else {
            Toast.makeText(getApplicationContext(), "Sorry, file path is missing!", Toast.LENGTH_LONG).show();
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }

    private void previewMedia(boolean isImage) {
        if (isImage) {
            imgPreview.setVisibility(View.VISIBLE);
            // Downsample the decoded image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 decodes at one eighth of the width and height, so a 4000x3000
            // photo becomes 500x375, or 1/64 of the pixels. This decoded bitmap is also what gets
            // uploaded.
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeFile(filePath, options);
            imgPreview.setImageBitmap(bitmap);
        }
    }

    private void saveImage()
    {
        // The tracking check comes before the connectivity check. The location is read further
        // down without its own null check, so this guard must pass first.
        if(TrackingManager.isTrackingServiceRunning(this) == false || TrackingManager.lastGPSPoint == null) {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Alert!")
                    .setMessage("The location service is not running.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else if(isConnectedToInternet() == false)
        {
            new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle("Alert!")
                    .setMessage("You are not connected to the internet.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else
        {
            TrailPhoto trailPhoto = new TrailPhoto();
            trailPhoto.userId = getLoggedInUserId();
            trailPhoto.name = editName.getText().toString();

            Location lastLocation = TrackingManager.lastGPSPoint;
            trailPhoto.latitude = lastLocation.getLatitude();
            trailPhoto.longitude = lastLocation.getLongitude();

            long currentNumericTime = System.currentTimeMillis();
            // The name is the user id, a dot, the current epoch milliseconds and .jpg; for
            // example, user 42 at 123456 ms gives 42.123456.jpg.
            String fileName = "" + trailPhoto.userId + "." + currentNumericTime + ".jpg";
            trailPhoto.fileName = fileName;


            DBHandlerRealTrailCache dbRealTrailCache = new DBHandlerRealTrailCache(this);
            RealTrailCache currTrail = dbRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
            // A non-empty photoReferenceId from the current trail is reused so that photos of one
            // trail share an id; a missing trail, or a null or empty id, gets a new random UUID.
            if(currTrail != null && currTrail.photoReferenceId != null && currTrail.photoReferenceId.length() > 0)
            {
                trailPhoto.referenceId = currTrail.photoReferenceId;
            }
            else
            {
                trailPhoto.referenceId = UUID.randomUUID().toString();
            }

            // Kept in a field because the upload callback needs it to update the trail cache.
            referenceId = trailPhoto.referenceId;
            showProgressDialog();

            WSHandlerTrailPhoto wshandlerTrailPhoto = new WSHandlerTrailPhoto(this);
            wshandlerTrailPhoto.addRealTrailListener(this);
            wshandlerTrailPhoto.uploadTrailPhoto(trailPhoto, bitmap);
        }
    }

    @Override
    public void onTrailPhotoUploaded(int errorCode, String result, VolleyError error)
    {
        hideProgressDialog();

        if(errorCode == 0) {
            Log.e(TAG, "The image has been successfully uploaded.");
            DBHandlerRealTrailCache dbRealTrailCache = new DBHandlerRealTrailCache(this);
            RealTrailCache currTrail = dbRealTrailCache.getCurrentRealTrail(getLoggedInUserId());
            if(currTrail != null)
            {
                currTrail.photoReferenceId = referenceId;
                currTrail.photoCount = currTrail.photoCount + 1;
                dbRealTrailCache.editRealTrailCache(currTrail);
            }
        }
        else
        {
            Log.e(TAG,"Failed to save image. The response is "+result);
        }

        finish();
    }
}
