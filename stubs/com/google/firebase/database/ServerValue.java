/* Stand-in (not Firebase's code): a placeholder the Realtime Database stand-in replaces by the time of the write. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
