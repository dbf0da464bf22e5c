/*
 * Wraps one feedback post in an AsyncTask. The constructor holds the token, model and callback,
 * the background step calls ServerRequest.post, and the result, null on failure, goes to the
 * callback on the main thread.
 */
package com.briratia.sparkschool.data.source.remote;

import android.os.AsyncTask;

import com.briratia.sparkschool.data.model.FeedBackModel;

/**
 * Posts the feedback model to the server's "feedback" endpoint and hands the answer to the
 * response on the main thread.
 */
public class AsyncTaskSendFeedback extends AsyncTask<Void, Void, String> {
    private final String idToken;
    private final FeedBackModel feedBackModel;
    private final AsyncTaskResponse response;

    public AsyncTaskSendFeedback(String idToken, FeedBackModel feedBackModel, AsyncTaskResponse response) {
        this.idToken = idToken;
        this.feedBackModel = feedBackModel;
        this.response = response;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The model is converted to JSON by its field names.
        return ServerRequest.post("feedback", idToken, feedBackModel);
    }

    @Override
    protected void onPostExecute(String output) {
        response.onFinish(output);
    }
}
