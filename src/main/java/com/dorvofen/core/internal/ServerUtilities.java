package com.dorvofen.core.internal;

import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.praisecore.common.utilities.Cryptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP calls to the Dorvofen servers.
 */
public final class ServerUtilities {

    /**
     * Tag passed to PwLog for the request lines logged below.
     */
    private static final String TAG = "ServerUtilities";

    private ServerUtilities() {}

    /**
     * POST a JSON body.
     * @param url String
     * @param body String the JSON body
     * @param encrypt boolean whether the body is encrypted first
     * @throws IOException when the request fails or answers with a status of 400 or more
     * @throws EncryptionException when the body cannot be encrypted
     */
    public static void post(String url, String body, boolean encrypt) throws IOException, EncryptionException {
        if (encrypt) {
            // Encryption runs before the byte length is taken, so the fixed length below matches
            // what is sent. A null result is turned into EncryptionException rather than sent.
            body = Cryptor.encrypt(body);
            if (body == null) {
                throw new EncryptionException("Could not encrypt the body");
            }
        }
        PwLog.d(TAG, "POST " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            byte[] bytes = body.getBytes("UTF-8");
            // Takes the UTF-8 byte count, not the String length: "é" is 1 char but 2 bytes. A
            // write that differs from the declared length fails the stream.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Sends the request and waits for the status; the response body is never read.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("POST " + url + " failed with status " + status);
            }
        } finally {
            // Runs on success and on failure, so the connection is released even when the status
            // check throws.
            conn.disconnect();
        }
    }

    /**
     * GET the body of the url.
     * @param url String
     * @return String the response body
     * @throws IOException when the request fails or answers with a status of 400 or more
     */
    public static String get(String url) throws IOException {
        PwLog.d(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestProperty("Content-Type", "application/json");
            // Checked before getInputStream, which throws for error statuses, so the exception
            // carries the status number.
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new IOException("GET " + url + " failed with status " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
