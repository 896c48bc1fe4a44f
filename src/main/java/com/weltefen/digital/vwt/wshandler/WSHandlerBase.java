package com.weltefen.digital.vwt.wshandler;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.utils.SHUtil;

import java.io.ByteArrayOutputStream;

/**
 * Base of the web service handlers: the backend address and the context for their requests.
 */
public class WSHandlerBase {

    /**
     * Marks the listeners of every handler.
     */
    public interface WSHandlerBaseListener {
    }

    protected String baseURL;
    protected Context context;
    private static RequestQueue requestQueue;

    public WSHandlerBase(Context context) {
        this.context = context;
        this.baseURL = SHUtil.getHostURL();
    }

    /**
     * The app's one request queue, made on first use: a queue per call would leave its dispatcher
     * threads running.
     */
    protected RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * The bitmap as JPEG bytes for an upload.
     */
    protected byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        return output.toByteArray();
    }

    protected void log(String fileName, String methodName, String info) {
        new DBHandlerLog(context).addLog(fileName, methodName, info);
    }
}
