package com.torvotro.dc.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * POSTs one file as multipart/form-data, in a part named "file" carrying the file's name, and
 * hands the response body to the listener as a String.
 */
public class MultipartRequest extends Request<String> {

    private static final String FILE_PART_NAME = "file";
    /**
     * Multipart framing requires CRLF line ends, in the headers as well as around the boundaries.
     */
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> mListener;
    private final File mFile;
    /**
     * Fixed for the life of the request, so the Content-Type header and the body carry the same
     * boundary.
     */
    private final String boundary = "----MultipartRequest" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, File file) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mFile = file;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The file is read when the request is sent. If it cannot be read, Volley's dispatcher passes
     * the exception to the error listener.
     */
    @Override
    public byte[] getBody() {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The part headers end with an empty line; the file bytes start right after it.
            body.write(("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + FILE_PART_NAME + "\"; filename=\"" + mFile.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END
                    + LINE_END).getBytes("UTF-8"));
            // The whole file is read into memory on each call, so the body is the file's size plus
            // the framing.
            InputStream in = new FileInputStream(mFile);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            } finally {
                // Closed in finally, so a failed read does not leave the stream open.
                in.close();
            }
            // The CRLF before the boundary belongs to the delimiter, not to the file; the trailing
            // "--" marks the last part.
            body.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            return body.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Could not read " + mFile, e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // With no charset in Content-Type, the body is decoded as UTF-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset in the response header falls back to UTF-8.
            parsed = new String(response.data, Charset.forName("UTF-8"));
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
