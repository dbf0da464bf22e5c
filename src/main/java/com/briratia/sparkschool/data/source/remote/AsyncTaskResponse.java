/*
 * Callback that each request task calls once, from onPostExecute, with the server's answer.
 */
package com.briratia.sparkschool.data.source.remote;

/**
 * Receives a server answer on the main thread. The output is null when the request failed or was
 * refused.
 */
public interface AsyncTaskResponse {
    void onFinish(String output);
}
