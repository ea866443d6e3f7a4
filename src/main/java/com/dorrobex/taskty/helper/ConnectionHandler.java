package com.dorrobex.taskty.helper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP request for AsyncTask.doInBackground. It returns the response body as sent. A
 * failure, which includes any HTTP error status, returns what the callers of each form test for:
 * null for a GET, and the text "connection_error" for a JSON POST.
 */
public class ConnectionHandler {

    public static final String CONNECTION_ERROR = "connection_error";

    public String createConnection(String url, String method) {
        return request(url, method, null);
    }

    public String createConnection(JSONObject body, String url, String method) {
        String response = request(url, method, body.toString());
        return response == null ? CONNECTION_ERROR : response;
    }

    private String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
