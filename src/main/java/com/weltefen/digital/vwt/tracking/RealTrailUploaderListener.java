/*
 * Receives the outcome of a batch trail upload, forwarded by RealTrailUploader after its own local
 * handling.
 */
package com.weltefen.digital.vwt.tracking;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RealTrailUploaderListener
{
    void onRealTrailsUploaded(int errorCode, JSONArray realTrailCacheIdArray, double distanceCovered, int status, JSONObject userTracking, VolleyError volleyError);
}
