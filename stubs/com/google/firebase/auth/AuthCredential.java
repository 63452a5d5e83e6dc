/*
 * Stand-in (not Firebase's code): a provider credential. The stand-in's accounts are keyed by the
 * provider and the token's subject; a JWT id token also gives the e-mail, name and photo.
 */
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    /** The claims of a JWT token ("sub", "email", "name", "picture"), or an empty object. */
    JSONObject claims() {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3) {
            try {
                return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), "UTF-8"));
            } catch (Exception ignored) {
                // Not a JWT: the token itself names the account.
            }
        }
        return new JSONObject();
    }

    String accountKey() {
        return provider + ":" + claims().optString("sub", String.valueOf(token));
    }
}
