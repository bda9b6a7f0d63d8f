/*
 * Builds a multipart/form-data POST body in memory, using a boundary that getBodyContentType
 * announces and getBody writes. getBody writes one text part per params entry, then the file part
 * streamed from disk, then the closing delimiter. The reply goes through the parent's parsing with
 * the given type and gson.
 */
package com.lorritix.autoapp.network;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data POST: each entry of params as a text field, then the file in the part
 * named filePartName. The reply is parsed as in GsonGetRequest.
 */
public class MultipartRequest<T, R> extends GsonGetRequest<T, R> {

    /**
     * Fixed once per class load, so every instance shares it; getBodyContentType and getBody must
     * use this same value for the server to find the parts.
     */
    private static final String BOUNDARY = "----autoapp" + Long.toHexString(System.nanoTime());

    private final String filePartName;
    private final File file;
    private final Map<String, String> params;

    public MultipartRequest(String url, Response.Listener<R> listener, Response.ErrorListener errorListener,
                            String filePartName, File file, Map<String, String> params, Type type, Gson gson) {
        super(Method.POST, url, type, gson, listener, errorListener);
        this.filePartName = filePartName;
        this.file = file;
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // A null params map means no text parts, and a null file means no file part; the body
            // then holds only what remains plus the closing delimiter.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // For params {"id":"7"} this writes "--B", CRLF, the Content-Disposition line
                    // with name="id", a blank line, then 7 and CRLF. Keys and values are written
                    // unchanged as UTF-8.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
                            + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            if (file != null) {
                // The guess is made from the file name's extension; an unknown extension gives
                // null, which falls back to application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + filePartName
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n");
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks, so the whole file ends up held in memory in out.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    // Closes the file even when a read fails.
                    in.close();
                }
                // The CRLF ends the file content before the closing delimiter.
                write(out, "\r\n");
            }
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // getBody cannot throw IOException, so a missing or unreadable file is rethrown as an
            // unchecked exception naming that file.
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
