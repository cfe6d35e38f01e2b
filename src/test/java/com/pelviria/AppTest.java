package com.pelviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.pelviria.controller.SignInController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: each test starts from a new process as far as the app's singletons and
 * the stand-ins' in-memory state go (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] SINGLETONS = {
            "com.pelviria.MekaFireBase", "com.pelviria.controller.SignInController",
            "com.pelviria.controller.ChatController", "com.pelviria.controller.FileController",
            "com.pelviria.database.DatabaseHelper", "com.pelviria.util.UserInfoUtil",
            "com.pelviria.util.LocationUtil", "com.pelviria.util.NotificationUtil",
            "com.pelviria.view.DialogSetting", "com.pelviria.view.FragmentConversation",
            "com.pelviria.view.FragmentInfo", "com.pelviria.view.FragmentChat",
            "com.google.firebase.database.FirebaseDatabase", "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.storage.FirebaseStorage", "com.facebook.AccessToken", "com.facebook.Profile",
            "com.facebook.login.LoginManager", "io.realm.Realm", "io.realm.RealmStore"};

    @Before
    public void resetProcessState() throws Exception {
        System.clearProperty("facebook.account");
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                if (Modifier.isFinal(field.getModifiers())) {
                    if (field.get(null) instanceof Map && field.getName().equals("STORES")) {
                        ((Map<?, ?>) field.get(null)).clear();
                    }
                } else {
                    field.set(null, null);
                }
            }
        }
    }

    /** Logs out as the app does, which also closes the chat connection for good. */
    @After
    public void logOut() {
        SignInController.getController().logoutAll();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications that the app has posted and not taken away. */
    static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** What the Firebase stand-in holds at that path, read through the app's own reference. */
    public static DataSnapshot read(String path) throws Exception {
        final DataSnapshot[] result = new DataSnapshot[1];
        MekaFireBase.getInstance().getFireBase().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Runs the main looper until the condition holds (the app works on its own threads too). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
