/*
 * Reads an InputStream to its end in 4096-byte chunks and decodes all the collected bytes as UTF-8
 * in one step, so a multi-byte character split across two reads stays whole. The stream is not
 * closed.
 */
package com.renlemex.jsonrpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String streamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
