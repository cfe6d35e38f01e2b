// Stand-in for Firebase Storage (FirebaseStorage): files are kept in a local folder, named by the
// system property "firebase.storage.dir" (default: java.io.tmpdir + "/firebase-storage").
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File getFolder() {
        return new File(System.getProperty("firebase.storage.dir",
                System.getProperty("java.io.tmpdir") + "/firebase-storage"));
    }
}
