package com.pelviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.pelviria.controller.ChatController;
import com.pelviria.service.MainService;
import com.pelviria.view.ActivityHome;
import com.pelviria.view.ActivityRegisterStep1;
import com.pelviria.view.ActivitySignIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: scripts/start.sh runs it to start the app. Robolectric launches the manifest's launcher
 * activity, starts the service that MekaApplication asks for, follows every screen that the app opens
 * (signing in with the Facebook account that the setting names and finishing registration) and prints
 * each one, until home is reached and the chat is connected.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        System.setProperty("facebook.account", System.getProperty("start.account", "100001:Anna Tester"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        System.out.println("service: " + service.getComponent().getClassName());

        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (next != null) {
            final Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
            if (screen instanceof ActivityHome) {
                waitFor(() -> ChatController.getInstance().isChatLogged());
                System.out.println("chat: logged in as " + com.pelviria.util.ChatUtil.getXmppId());
                return;
            }
            if (screen instanceof ActivitySignIn) {
                screen.findViewById(R.id.btnFacebookLogin).performClick();
            }
            if (screen instanceof ActivityRegisterStep1) {
                waitFor(() -> screen.findViewById(R.id.edtName) != null);
                ((EditText) screen.findViewById(R.id.edtName)).setText("Anna");
                // as a person filling in the form would, leaves the chat time to connect: home
                // makes the chat account only on a connected chat, and does not try again
                waitFor(() -> ChatController.getInstance().isChatConnectedButNotLogged());
                for (int page = 0; page < 3; page++) {
                    screen.findViewById(R.id.btnNext).performClick();
                    shadowOf(screen.getMainLooper()).idle();
                }
            }
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            next = shadowOf(screen).getNextStartedActivity();
        }
    }
}
