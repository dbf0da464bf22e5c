/*
 * Sends one blocking JSON POST and returns the reply text, so it must run off the main thread, as
 * the AsyncTask callers do. Gson turns the body object into JSON, and the token goes in a Bearer
 * header. Any exception or non-2xx status gives null, and the finally block always releases the
 * connection.
 */
package com.briratia.sparkschool.data.source.remote;

import com.briratia.sparkschool.util.Utility;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the app's server. The system property app.server.url points the requests at
 * another server (e.g. the stand-in on this machine); it defaults to Utility.BASE_URL.
 */
class ServerRequest {

    /**
     * The property is read on every call, so a change applies from the next request on.
     */
    static String serverUrl() {
        return System.getProperty("app.server.url", Utility.BASE_URL);
    }

    /**
     * Returns the answer body, or null when the server cannot be reached or answers with an
     * error status.
     */
    static String post(String path, String idToken, Object body) {
        HttpURLConnection connection = null;
        try {
            // The path is appended as is, so the base URL must end with a slash for a path such as
            // survey to become its own segment.
            connection = (HttpURLConnection) new URL(serverUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Authorization", "Bearer " + idToken);
            OutputStream out = connection.getOutputStream();
            out.write(new Gson().toJson(body).getBytes("UTF-8"));
            out.close();
            // Integer division groups statuses by hundreds: 200 and 204 give 2 and pass, while 404
            // gives 4 and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The reply is copied in chunks of up to 4096 bytes until read returns -1 at the end
            // of the stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
