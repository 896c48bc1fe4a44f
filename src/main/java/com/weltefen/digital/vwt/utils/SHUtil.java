package com.weltefen.digital.vwt.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens, the tracking code and the web service handlers.
 */
public class SHUtil {

    /**
     * The backend address, ending with "/", comes from the "vwt.host" setting so that a run can
     * point it at this machine.
     */
    public static String getHostURL() {
        String host = System.getProperty("vwt.host", "http://localhost:8080/");
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * The folder that keeps the app's own files, such as profile.jpg.
     */
    public static String getResourcePath(Context context) {
        File dir = new File(context.getFilesDir(), "resources");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A folder for files that are only shared or sent once; the path ends with "/".
     */
    public static String getTempPath(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Writes the bitmap as PNG when the file name ends with ".png", else as JPEG.
     */
    public static void saveImage(Bitmap bitmap, File file) {
        try (OutputStream output = new FileOutputStream(file)) {
            if (file.getName().endsWith(".png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream input = new FileInputStream(src); OutputStream output = new FileOutputStream(dst)) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
        }
    }

    public static void removeDirectoryContents(String path) {
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                removeDirectoryContents(file.getAbsolutePath());
            file.delete();
        }
    }

    /**
     * The day of the date as "yyyy-MM-dd".
     */
    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date);
    }

    /**
     * Seconds as "HH:mm:ss", for example 3725 gives "01:02:05".
     */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Offers the image to other apps through the app's FileProvider.
     */
    public static void share(File file, Context context) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "My walk with the Virtual Walking Tour");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "Share");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Directions from start to end through the route's milestones: legs holds the start, the end
     * and then the milestones, as addRoutesToMap reads them.
     */
    public static String getDirectionsUrl(List<LatLng> legs, LatLng start, LatLng end) {
        StringBuilder waypoints = new StringBuilder();
        for (int i = 2; i < legs.size(); i++) {
            if (waypoints.length() > 0)
                waypoints.append("%7C");
            waypoints.append(legs.get(i).latitude).append(",").append(legs.get(i).longitude);
        }
        return getHostURL() + "directions?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&waypoints=" + waypoints;
    }

    /**
     * Each location as "lat;lng".
     */
    public static List<String> getLegs(List<Location> locations) {
        List<String> legs = new ArrayList<>();
        for (Location location : locations) {
            legs.add(location.getLatitude() + ";" + location.getLongitude());
        }
        return legs;
    }

    /**
     * The legs as {"uniqueArrays":[...]}, the form the map screens read.
     */
    public static String getJSONLegs(List<String> legs) {
        JSONObject json = new JSONObject();
        try {
            json.put("uniqueArrays", new JSONArray(legs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
