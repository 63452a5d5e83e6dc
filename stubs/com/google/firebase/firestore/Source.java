/* Stand-in (not Firebase's code): where a Firestore read goes; the stand-in has only the server. */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}
