/*
 * Builds a multipart/form-data body in memory part by part, then posts it as one fixed-length
 * request. addParameter and addByteParameter append parts to a shared byte buffer, each opened by
 * a random boundary. send appends the closing boundary, streams the whole buffer and records the
 * response status for getStatusCode. Because send adds that closing marker each time it runs,
 * every part must be added before it is called.
 */
package com.alteria.restapi.multipartpost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A multipart/form-data POST of text fields and files.
 */
public class HttpMultipartPost implements IHttpHelper {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Limit per file of 10 × 1024 × 1024 = 10,485,760 bytes; it applies to each file on its own,
     * not to the whole body.
     */
    private static final int MAX_DATA_SIZE = 10 * 1024 * 1024;
    private static final String CRLF = "\r\n";

    private final String mUrl;
    /**
     * Random for each instance, so the delimiter is unlikely to occur inside any field value or
     * file data.
     */
    private final String mBoundary = "----" + UUID.randomUUID().toString();
    private final ByteArrayOutputStream mBody = new ByteArrayOutputStream();
    private int mStatusCode;

    public HttpMultipartPost(String url) {
        mUrl = url;
    }

    /**
     * A null value is sent as an empty field.
     */
    @Override
    public void addParameter(String name, String value) {
        write("--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + (value == null ? "" : value) + CRLF);
    }

    @Override
    public void addByteParameter(String name, String fileName, byte[] data) throws DataSizeException {
        // The size is checked before anything is written, so a rejected file leaves the body
        // unchanged.
        if (data.length > MAX_DATA_SIZE) {
            throw new DataSizeException(fileName + " is larger than " + MAX_DATA_SIZE + " bytes");
        }
        write("--" + mBoundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF);
        // File bytes go in raw; only the header text passes through UTF-8 encoding.
        mBody.write(data, 0, data.length);
        write(CRLF);
    }

    @Override
    public void send() throws IOException {
        write("--" + mBoundary + "--" + CRLF);
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
            // Declares the exact buffered length as Content-Length, so the connection streams the
            // body without buffering it a second time.
            connection.setFixedLengthStreamingMode(mBody.size());
            OutputStream out = connection.getOutputStream();
            mBody.writeTo(out);
            out.close();
            // Reading the response code completes the exchange; mStatusCode stays 0 until a send
            // gets this far.
            mStatusCode = connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * All boundary and header text is UTF-8, so field names and values keep any non-ASCII
     * characters.
     */
    private void write(String text) {
        byte[] bytes = text.getBytes(UTF_8);
        mBody.write(bytes, 0, bytes.length);
    }
}
