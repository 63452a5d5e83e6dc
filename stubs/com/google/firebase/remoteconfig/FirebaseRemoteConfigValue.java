/* Stand-in (not Firebase's code): one Remote Config stand-in value, read as the caller needs it. */
package com.google.firebase.remoteconfig;

/**
 * Lacks Firebase's asByteArray and getSource.
 */
public interface FirebaseRemoteConfigValue {
    String asString();

    boolean asBoolean();

    double asDouble();

    long asLong();
}
