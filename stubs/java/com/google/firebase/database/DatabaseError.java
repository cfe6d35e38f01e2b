// Stand-in for the Firebase Realtime Database client: an error; the in-process tree never fails,
// so the app only declares and prints these.
package com.google.firebase.database;

public class DatabaseError {

    private final String mMessage;

    public DatabaseError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
