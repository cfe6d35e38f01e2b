// Stand-in for Firebase Authentication (FirebaseAuth): a plain in-process sign-in. A credential's
// token signs in a user whose uid is derived from that token; the session lives in memory only.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.MessageDigest;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Completes at once; the returned Task delivers its listeners on the main thread.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String token = credential.getToken();
        if (token == null || token.isEmpty()) {
            source.setException(new IllegalArgumentException("The " + credential.getProvider() + " credential has no token"));
        } else {
            currentUser = new FirebaseUser("fb" + sha256Hex(token).substring(0, 26));
            source.setResult(new AuthResult(currentUser));
        }
        return source.getTask();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
