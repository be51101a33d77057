/*
 * Callback that receives the response body, or null when no body was obtained.
 */
package com.lanritro.networking;

public interface ApiCallAsyncTaskDelegate {
    void apiCallResult(String result);
}
