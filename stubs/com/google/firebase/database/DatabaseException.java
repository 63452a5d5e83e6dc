/* Stand-in (not Firebase's code): a failed Realtime Database stand-in operation. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
