/*
 * Builds a flat JSON body from the constructor arguments and posts it in the background through
 * ServerRequest. The answer, null on failure, goes to the callback on the main thread. Each
 * instance serves one request only.
 */
package com.briratia.sparkschool.data.source.remote;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Posts a survey answer (the chosen source, and "Other" or "Publisher" as its kind) to the
 * server's "survey" endpoint and hands the answer to the response on the main thread.
 */
public class AsyncTaskSurvey extends AsyncTask<Void, Void, String> {
    private final String idToken;
    /**
     * The keys app_name, app_code, source and other become the JSON field names.
     */
    private final HashMap<String, String> body = new HashMap<>();
    private final AsyncTaskResponse response;

    public AsyncTaskSurvey(String idToken, String appName, String appCode, String source, String other, AsyncTaskResponse response) {
        this.idToken = idToken;
        this.response = response;
        body.put("app_name", appName);
        body.put("app_code", appCode);
        body.put("source", source);
        body.put("other", other);
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ServerRequest.post("survey", idToken, body);
    }

    @Override
    protected void onPostExecute(String output) {
        response.onFinish(output);
    }
}
