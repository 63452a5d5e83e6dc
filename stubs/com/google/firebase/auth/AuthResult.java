/* Stand-in (not Firebase's code): the result of a sign-in. */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
