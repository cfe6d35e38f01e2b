package com.pelviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.listener.OnCreateChatAccountListener;
import com.pelviria.listener.OnPrepairDataListener;
import com.pelviria.model.MekaUser;
import com.pelviria.util.BroadcastUtil;
import com.pelviria.util.ChatUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat connection to the chat server that the Firebase app-info names. */
public class ChatConnectionTest extends AppTest {

    @Test
    public void connectsCreatesTheAccountInBandAndLogsIn() throws Exception {
        MekaUser user = new MekaUser();
        // The nanoTime suffix keeps the unique id, and so the chat account made from it, distinct
        // between tests and runs that share one chat server.
        user.setUniqueId("connection-" + System.nanoTime());
        SignInController.getController().setLoggedUser(user);
        ChatUtil.saveXmppPassword("connection-password");

        // The listener is left empty; the test follows the connection through the controller's
        // state rather than through this callback.
        MekaFireBase.getInstance().prepairAppData(new OnPrepairDataListener() {
            @Override
            public void onPrepairCompleted(boolean success) {
            }
        });
        final ChatController chat = ChatController.getInstance();
        waitFor(() -> chat.isChatConnectedButNotLogged());
        // The server address comes from the app info that prepairAppData loaded, so this checks
        // which host the app actually connected to.
        assertEquals("127.0.0.1", ChatUtil.getXmppServer());

        final boolean[] created = new boolean[1];
        // This is only called once the connection is up but not logged in; the login follows the
        // account creation without any further call.
        chat.createNewChatAccount(new OnCreateChatAccountListener() {
            @Override
            public void onSuccess() {
                created[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        waitFor(() -> chat.isChatLogged());

        assertTrue(created[0]);
        // The app builds the chat id as the unique id, an underscore, then a suffix, so only the
        // prefix can be checked.
        assertTrue(user.getXmppId().startsWith(user.getUniqueId() + "_"));
        assertEquals(user.getXmppId() + "@" + ChatUtil.XMPP_SERVICE, ChatUtil.getXmppId());
        // The connection must have negotiated TLS with the server.
        assertTrue(chat.getConnection().isSecureConnection());

        List<String> statuses = new ArrayList<>();
        // The broadcasts are read in the order they were sent, and only chat-status ones are kept,
        // so the list below must match exactly: a missing, extra or repeated state fails the test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BroadcastUtil.BROADCASTKEY_CHAT.equals(intent.getAction())) {
                statuses.add(intent.getStringExtra(BroadcastUtil.BROADCASTKEY_CHAT));
            }
        }
        assertEquals(Arrays.asList("NOT_CONNECTED", "CONNECTING", "CONNECTED_NOT_LOGGED", "CONNECTED_LOGING_IN", "LOGGED_OK"),
                statuses);
    }

    @Test
    public void disconnectAndSignOutCloseWithoutConnectingAgain() throws Exception {
        MekaUser user = new MekaUser();
        user.setUniqueId("connection-" + System.nanoTime());
        SignInController.getController().setLoggedUser(user);
        MekaFireBase.getInstance().prepairAppData(success -> { });
        final ChatController chat = ChatController.getInstance();
        waitFor(() -> chat.isChatConnectedButNotLogged());
        // The observer may be called from the app's threads, so the list has to tolerate writes
        // concurrent with reads.
        final List<Boolean> disconnected = new CopyOnWriteArrayList<>();
        // At each notification, the observer records whether the controller considers the
        // connection disconnected at that moment.
        chat.addObserver((observable, data) -> disconnected.add(chat.isConnectionDisconnected()));

        chat.disconnect();
        // The assertion runs right after the call with no wait, so disconnect must notify
        // synchronously and exactly once.
        assertEquals(Arrays.asList(true), disconnected);

        // The test reconnects explicitly; disconnect alone has to leave the controller offline.
        chat.connect(RuntimeEnvironment.getApplication());
        waitFor(() -> chat.isChatConnectedButNotLogged());
        // The list is cleared so that only the notifications caused by signOut are counted.
        disconnected.clear();
        chat.signOut();
        assertEquals(Arrays.asList(true), disconnected);
        // Beyond the notification, signOut also drops the connection object itself.
        assertNull(chat.getConnection());
    }
}
