/*
 * Runs one activation request off the main thread. The constructor fills the JSON body,
 * doInBackground posts it through ServerRequest and reads out the key, and onPostExecute passes
 * the result to the callback. An AsyncTask instance runs only once, so each request needs a new
 * object.
 */
package com.briratia.sparkschool.data.source.remote;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Asks the server's "activation" endpoint for an activation key and hands the key to the response
 * on the main thread, or null when the server refuses or cannot be reached.
 */
public class AsyncTaskActivation extends AsyncTask<Void, Void, String> {
    private final String idToken;
    /**
     * Serialized as a flat JSON object with the keys app_name, app_code and userType.
     */
    private final HashMap<String, String> body = new HashMap<>();
    private final AsyncTaskResponse response;

    public AsyncTaskActivation(String idToken, String appName, String appCode, String userType, AsyncTaskResponse response) {
        this.idToken = idToken;
        this.response = response;
        body.put("app_name", appName);
        body.put("app_code", appCode);
        body.put("userType", userType);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // post already turns any network failure or non-2xx status into null.
        String answer = ServerRequest.post("activation", idToken, body);
        if (answer == null) {
            return null;
        }
        // The answer is {"key": "..."}; a missing or null key is a refusal.
        JsonElement key = new Gson().fromJson(answer, JsonObject.class).get("key");
        return key == null || key.isJsonNull() ? null : key.getAsString();
    }

    @Override
    protected void onPostExecute(String key) {
        // Runs on the main thread, so the callback may update views.
        response.onFinish(key);
    }
}
