// Stand-in for Firebase Storage's StorageReference: a path inside the local storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        if (path.isEmpty() || child.isEmpty()) {
            return new StorageReference(path + child);
        }
        return new StorageReference(path + "/" + child);
    }

    /**
     * Copies the file (a file: Uri) to this path in the storage folder, on a background thread.
     */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), new File(FirebaseStorage.getFolder(), path));
    }
}
