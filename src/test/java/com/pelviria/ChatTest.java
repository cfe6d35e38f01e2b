/*
 * The tests run a real app chat session against the local chat server, with ChatPartner as the
 * other side, and drive ActivityChat through Robolectric. They check what the partner receives,
 * what DatabaseHelper stores under each packet id, the notifications the app posts, and the
 * connection-status bar. The tests alternate actions with waitFor, because sending, receiving and
 * receipts happen on the app's own threads. One test puts the Relay between the app and the server
 * so that it can cut the connection. closePartner disconnects the partner and closes the relay
 * after each test that created them.
 */
package com.pelviria;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.SignInController;
import com.pelviria.custommessage.MultiMediaMessageExtension;
import com.pelviria.custommessage.SenderInfoExtension;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.listener.OnCreateChatAccountListener;
import com.pelviria.model.MekaUser;
import com.pelviria.model.Message;
import com.pelviria.service.MainService;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.PreferencesUtil;
import com.pelviria.view.ActivityChat;
import com.pelviria.view.ActivityViewImage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** Sending, receiving (a second client plays the partner) and the image viewer. */
public class ChatTest extends AppTest {

    /**
     * These are set only by the tests that create them, which is why the teardown checks them for
     * null.
     */
    private ChatPartner partner;
    private Relay relay;

    @After
    public void closePartner() throws Exception {
        if (partner != null) {
            partner.connection.disconnect();
        }
        if (relay != null) {
            relay.close();
        }
    }

    /** Passes the app's chat connections on 127.0.0.2 to the chat server, until it is closed. */
    private static class Relay implements Closeable {
        final ServerSocket server = new ServerSocket(ChatUtil.XMPP_PORT, 50, InetAddress.getByName("127.0.0.2"));
        /**
         * Every relayed socket is kept so that close can cut live connections, not just stop
         * accepting new ones.
         */
        final List<Socket> sockets = new CopyOnWriteArrayList<>();

        Relay() throws Exception {
            // The accept loop runs until close makes accept throw. Each accepted app socket opens
            // one socket to the real server and is pumped in both directions.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket app = server.accept();
                        Socket chat = new Socket("127.0.0.1", ChatUtil.XMPP_PORT);
                        sockets.add(app);
                        sockets.add(chat);
                        pass(app, chat);
                        pass(chat, app);
                    }
                } catch (IOException closed) {
                }
            }).start();
        }

        /**
         * Each direction gets its own thread. When the source stream ends or fails, the
         * destination socket is closed, so the pump running the other way then ends too.
         */
        private static void pass(Socket from, Socket to) {
            new Thread(() -> {
                try (Socket closeAtEnd = to) {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException closed) {
                }
            }).start();
        }

        @Override
        public void close() throws IOException {
            server.close();
            for (Socket socket : sockets) {
                socket.close();
            }
        }
    }

    /** A partner, and a logged user whose chat account is made in band, logged in and online. */
    private MekaUser signIn() throws Exception {
        // The partner is created first so that its record exists and it is online before the app
        // connects and logs in.
        partner = new ChatPartner();
        MekaUser user = new MekaUser();
        user.setUniqueId("app-" + System.nanoTime());
        user.setName("Anna");
        user.setAvatarUrl("file:///anna.jpg");
        SignInController.getController().setLoggedUser(user);
        // The logged user's id is stored under this preference key as well as set on the sign-in
        // controller.
        PreferencesUtil.setData("lxeFMNeUviNJ6j", user.getUniqueId());
        ChatUtil.saveXmppPassword("app-password");
        MekaFireBase.getInstance().prepairAppData(success -> { });
        ChatController chat = ChatController.getInstance();
        waitFor(() -> chat.isChatConnectedButNotLogged());
        // The latch is registered before the account is made, so the server's echo of the app's
        // presence is not missed.
        CountDownLatch online = ChatPartner.online(chat.getConnection());
        chat.createNewChatAccount(new OnCreateChatAccountListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
            }
        });
        // The test waits for both the login and the presence echo, so the partner can reach the
        // app once this returns.
        waitFor(() -> chat.isChatLogged() && online.getCount() == 0);
        return user;
    }

    private ActivityChat openChat(Intent intent) throws Exception {
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        // The progress bar is polled until hidden, meaning the chat has finished loading.
        waitFor(() -> !chat.findViewById(R.id.progressBar).isShown());
        return chat;
    }

    private static void send(ActivityChat chat, String text) {
        ((EditText) chat.findViewById(R.id.edtMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /**
     * Messages are looked up by the stanza id they were sent or received under; the result is null
     * once a message has been deleted.
     */
    private static Message stored(String packetId) {
        return DatabaseHelper.getInstance().getMessageByPacketId(packetId);
    }

    /** The list's item at that position once laid out, or null. */
    private static View shown(ActivityChat chat, int position) {
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rvMessages);
        // The fixed layout size makes the RecyclerView bind its item views, which it would not do
        // without a layout pass. A position outside the laid-out area still gives null.
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void sendsTextAndPhotoToThePartnerAndDeletesFromTheMenu() throws Exception {
        MekaUser me = signIn();
        // The jid extra is the partner's unique id, not its chat id; the app resolves it through
        // the partner's record.
        final ActivityChat chat = openChat(new Intent().putExtra("jid", partner.uniqueId));

        send(chat, "hello");
        waitFor(() -> partner.got("hello") != null);
        org.jivesoftware.smack.packet.Message text = partner.got("hello");
        SenderInfoExtension sender = text.getExtension("sender", "litemess:userinfo");
        assertEquals(me.getUniqueId(), sender.getUniqueId());
        assertEquals("Anna", sender.getName());
        assertEquals("hello", stored(text.getStanzaId()).getContent());
        // The sent message is stored with the text and the Delivery status under the same stanza
        // id that the partner received.
        assertEquals(Message.MessageStatus.Delivery, stored(text.getStanzaId()).getStatusType());

        File photo = new File(chat.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4, 5});
        // The photo button starts a picker for a result, and the test answers it with the file's
        // URI as if the user had picked it.
        chat.findViewById(R.id.btnPhoto).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The text is the partner's first message and the photo its second, so index 1 holds the
        // photo.
        waitFor(() -> partner.messages.size() == 2);
        org.jivesoftware.smack.packet.Message sent = partner.messages.get(1);
        MultiMediaMessageExtension file = sent.getExtension("file", "litemess:mmmessage");
        assertEquals("Photo", file.getFileType());
        // The extension's URL is a file URI whose contents equal the picked bytes, and the stored
        // message carries the same URL.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(URI.create(file.getUrl())).toPath()));
        assertEquals(file.getUrl(), stored(sent.getStanzaId()).getUrl());
        assertEquals(Message.MessageStatus.Delivery, stored(sent.getStanzaId()).getStatusType());

        waitFor(() -> shown(chat, 1) != null);
        // A long click on the photo item registers the item for the context menu, so the selected
        // delete acts on that message.
        shown(chat, 1).findViewById(R.id.ivPhoto).performLongClick();
        chat.onContextItemSelected(new RoboMenuItem(R.id.menu_delete));
        waitFor(() -> ((RecyclerView) chat.findViewById(R.id.rvMessages)).getAdapter().getItemCount() == 1);
        // Deleting removes the message from both the list and the store.
        assertEquals(null, stored(sent.getStanzaId()));
    }

    @Test
    public void withoutThePartnersInfoTextAndPhotoAreStoredAsFailed() throws Exception {
        MekaUser me = new MekaUser();
        me.setUniqueId("app-" + System.nanoTime());
        SignInController.getController().setLoggedUser(me);
        PreferencesUtil.setData("lxeFMNeUviNJ6j", me.getUniqueId());
        final ActivityChat chat = openChat(new Intent().putExtra("jid", "chat-nobody"));

        send(chat, "anyone there");
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        chat.findViewById(R.id.btnPhoto).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        final List<Message> messages = DatabaseHelper.getInstance().getAllMessageByConversation("chat-nobody");
        // The wait ends once both messages are stored and the photo has left the Sending state.
        waitFor(() -> messages.size() == 2 && messages.get(1).getStatusType() != Message.MessageStatus.Sending);
        assertEquals(Message.MessageStatus.Failed, messages.get(0).getStatusType());
        assertEquals(Message.MessageStatus.Failed, messages.get(1).getStatusType());
        // A failed photo still keeps its local file URI, and the bytes there match the picked
        // file.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(URI.create(messages.get(1).getUrl())).toPath()));
    }

    @Test
    public void receivesNotifiesAcknowledgesAndFollowsTheReceipts() throws Exception {
        signIn();
        final String first = partner.send("hi there");
        // On receipt, the app sends a Delivery receipt back and posts one notification for the
        // message.
        waitFor(() -> partner.gotStatus(first, "Delivery") && notifications().size() == 1);
        assertEquals("hi there", stored(first).getContent());
        assertEquals(Message.MessageStatus.Received_New, stored(first).getStatusType());
        assertEquals("Binh", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // opened from the notification, the chat marks it seen and takes the notification away
        final ActivityChat chat = openChat(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        waitFor(() -> partner.gotStatus(first, "Seen"));
        assertEquals(0, notifications().size());

        // With the chat open, a new message is acknowledged as both Delivery and Seen.
        final String second = partner.send("are you there");
        waitFor(() -> partner.gotStatus(second, "Delivery") && partner.gotStatus(second, "Seen"));
        // Position 0 holds the first message, so the second one is at position 1.
        waitFor(() -> shown(chat, 1) != null);
        assertEquals("are you there", ((TextView) shown(chat, 1).findViewById(R.id.tvContent)).getText().toString());

        send(chat, "yes");
        waitFor(() -> partner.got("yes") != null);
        final String mine = partner.got("yes").getStanzaId();
        // (a sent message is stored as Delivery already; the app handles receipts on several
        // threads, so a Delivery sent right before would race this Seen)
        partner.sendStatus(mine, "Seen");
        waitFor(() -> stored(mine).getStatusType() == Message.MessageStatus.Seen);
        assertEquals(0, notifications().size());
    }

    @Test
    public void theConnectionBarIsHiddenWhileLoggedInAndSaysOfflineWhenTheServerIsGone() throws Exception {
        relay = new Relay();
        // the chat server that the app-info node names
        FirebaseDatabase.getInstance().getReference().child("4AC61zJzJXgNEguDfXa5/iWFthNMe3PPjpFiaSBtT")
                .setValue("127.0.0.2");
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("token"));
        signIn();
        // MainService broadcasts each status again, in its own words
        Robolectric.buildService(MainService.class).create();
        final ActivityChat chat = openChat(new Intent().putExtra("jid", partner.uniqueId));
        final TextView bar = (TextView) chat.findViewById(R.id.tvNetworkStatus);
        // While the app is logged in, the status bar is not shown at all.
        assertEquals(View.GONE, bar.getVisibility());

        relay.close();
        // Closing the relay drops the app's connection, and the bar then becomes visible with the
        // offline text.
        waitFor(() -> bar.isShown() && bar.getText().toString().equals("Offline"));
    }

    @Test
    public void theViewerShowsALocalImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "view.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 30 by 20 PNG is written so that the viewer's decoded bitmap can be checked for its
            // exact size.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityViewImage viewer = Robolectric.buildActivity(ActivityViewImage.class,
                new Intent().putExtra("localpath", file.getPath())).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.ivImage)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
    }
}
