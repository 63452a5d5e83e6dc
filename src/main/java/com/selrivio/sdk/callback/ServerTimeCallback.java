/*
 * Answers a server-time request: a timestamp on success, onFailed otherwise.
 */
package com.selrivio.sdk.callback;

public interface ServerTimeCallback {
    /**
     * @param timestamp the server's time, in milliseconds since the epoch
     */
    void onSuccess(long timestamp);

    void onFailed();
}
