/*
 * Probes connectivity with one HEAD request to Google's home page and reads only the status code.
 */
package com.selrivio.sdk.utils;

import java.net.HttpURLConnection;
import java.net.URL;

public class SDKNetworkHelper {
    /**
     * Whether Google answers over the network. Blocks for up to a few seconds: call it off the
     * main thread.
     */
    public static boolean isGoogleAvailable() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.google.com").openConnection();
            connection.setRequestMethod("HEAD");
            // The connect phase and the read phase are each limited to 3000 ms separately.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            connection.disconnect();
            // Success and redirect codes, 200 to 399, count as reachable. A 4xx or 5xx code, a
            // timeout or any other exception gives false.
            return code >= 200 && code < 400;
        } catch (Exception e) {
            return false;
        }
    }
}
