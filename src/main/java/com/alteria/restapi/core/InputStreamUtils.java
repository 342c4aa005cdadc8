/*
 * Static helper that drains an input stream into one decoded string; the private constructor stops
 * anyone from making an instance.
 */
package com.alteria.restapi.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class InputStreamUtils {

    private InputStreamUtils() {
    }

    /**
     * Reads the whole stream and decodes it with the given charset.
     */
    public static String toString(InputStream in, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read returns -1 only at end of stream, and only the count actually read is copied, so a
        // short last chunk adds no stale buffer bytes.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding happens once at the end, so a multibyte character split across two 4096-byte
        // reads still decodes whole; the stream is left open for the caller.
        return new String(out.toByteArray(), charset);
    }
}
