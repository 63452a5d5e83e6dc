/*
 * The only notification group; every SDKNotificationChannel constant maps to DEFAULT.
 */
package com.selrivio.sdk.notification;

public enum SDKNotificationGroup {
    DEFAULT
}
