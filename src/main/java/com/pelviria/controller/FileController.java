/*
 * Uploads local files to Firebase Storage under a path chosen by the file type and the current
 * user's Firebase id, and reports progress and the result through an OnUploadListener. One shared
 * instance keeps the root storage reference. uploadFile builds the target path with
 * getUploadFolderAndFileName, starts the upload and calls onUploading. It then reports
 * onProgressUpdate as bytes are sent and finally onCompleted with either the download URL or a
 * failure.
 */
package com.pelviria.controller;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.pelviria.MekaAnalytics;
import com.pelviria.MekaFireBase;
import com.pelviria.listener.OnUploadListener;
import com.pelviria.util.DateTimeUtil;
import com.pelviria.util.FileType;

import java.io.File;

public class FileController {
    private static FileController mInstance;
    FirebaseStorage storage = FirebaseStorage.getInstance();
    final String KEY_AVATAR = "sratava";// reverse of avatar
    final String KEY_COVER = "srevoc";// reverse of cover
    final String KEY_CHAT_FILES = "selifgnittahc";// reverse of chatfiles
    /**
     * Root reference taken once in the constructor; every upload path is built beneath it.
     */
    StorageReference storageRef;

    private FileController() {
        storageRef = storage.getReference();
    }

    public static FileController getInstance() {
        if (mInstance == null) {
            mInstance = new FileController();
        }
        return mInstance;
    }

    public void uploadFile(FileType type, String filePath, @NonNull final OnUploadListener listener) {
        StorageReference imagesRef = storageRef.child(getUploadFolderAndFileName(type));
        // The path is turned into a file URI, and putFile starts the upload straight away.
        Uri file = Uri.fromFile(new File(filePath));
        UploadTask uploadTask = imagesRef.putFile(file);

        // Register observers to listen for when the upload is done or if it fails
        listener.onUploading();

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failure is reported as false with no URL.
                listener.onCompleted(false, null);
                MekaAnalytics.getInstance().logUploadFile(false);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                MekaAnalytics.getInstance().logUploadFile(true);
                // On success, true is passed along with the download URL as a string.
                Uri downloadUrl = taskSnapshot.getDownloadUrl();
                listener.onCompleted(true, downloadUrl.toString());
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                // Progress is a whole percentage, e.g. 512 of 2048 bytes gives 25.0 and so 25.
                // With a total of 0, the division yields NaN or infinity, which the cast turns
                // into 0 or Integer.MAX_VALUE.
                double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                listener.onProgressUpdate((int) progress);
            }
        });
    }

    /**
     * Builds folder/fileName from the type and the Firebase id with colons removed, e.g. "ab:12"
     * becomes "ab12". Avatar and cover use one fixed name per user, so each new upload replaces
     * the old file. Chat files go under a folder for the current date and add the time in
     * milliseconds to the name. A type that matches none of these leaves both parts empty and
     * gives "/".
     */
    private String getUploadFolderAndFileName(FileType type) {
        String folder = "";
        String fileName = "";
        String currentId = MekaFireBase.getInstance().getFirebaseId().replace(":", "");

        if (type == FileType.Avatar) {
            folder = KEY_AVATAR;
            fileName = currentId + ".jpg";
        } else if (type == FileType.Cover) {
            folder = KEY_COVER;
            fileName = currentId + ".jpg";
        } else if (type == FileType.ChattingFile) {
            folder = KEY_CHAT_FILES + "/" + DateTimeUtil.getCurrentDateInString();
            fileName = currentId + "_" + System.currentTimeMillis() + ".jpg";
        }

        return folder + "/" + fileName;
    }
}
