/*
 * Builds a multipart/form-data body by hand for a Volley request. getBody writes one part for each
 * entry from getParams, then one for each file from getByteData, and ends with the closing
 * boundary. The response is passed through unparsed to the listener. Subclasses supply the content
 * by overriding getParams and getByteData.
 */
package com.weltefen.digital.vwt.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: the text fields from getParams and the files from getByteData.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The same value has to appear in the Content-Type header and between the parts, so it is
     * taken once per request object and kept final.
     */
    private final String boundary = "vwt-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Override to send files, keyed by form field name. The default null makes getBody send only
     * the text fields.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Request.getParams returns null unless overridden, so the null check below covers a
            // request with no text fields.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is the boundary line, a Content-Disposition header, a blank
                    // line, the value and a CRLF. A null value is sent as an empty field.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    // The file's bytes are written raw, with no encoding, between the part headers
                    // and the CRLF that ends the part.
                    body.write(entry.getValue().getContent());
                    write(body, "\r\n");
                }
            }
            // The closing boundary, with its trailing "--", is written even when there are no
            // parts at all.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, but the OutputStream signature
            // declares IOException, so the catch is needed to compile.
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the raw response through with cache info taken from its headers; decoding the
        // body is left to the listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
