package com.pelviria;

import static org.junit.Assert.assertTrue;

import com.google.firebase.database.FirebaseDatabase;
import com.pelviria.custommessage.MessageDeliveryExtension;
import com.pelviria.custommessage.SenderInfoExtension;
import com.pelviria.model.MekaUser;
import com.pelviria.util.ChatUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A second Smack client with its own chat account, online, and its user record. */
class ChatPartner {
    /**
     * The nanoTime suffix makes the partner's id, and the chat account derived from it, unique for
     * each construction.
     */
    final String uniqueId = "partner-" + System.nanoTime();
    /**
     * The list is filled on Smack's listener threads while the test thread scans it, so it must
     * tolerate concurrent reads.
     */
    final List<Message> messages = new CopyOnWriteArrayList<>();
    final XMPPTCPConnection connection;

    ChatPartner() throws Exception {
        // The id takes the same shape as the app's own chat ids: the unique id, an underscore,
        // then a suffix.
        String xmppId = uniqueId + "_abc";
        // This lets Smack use the PLAIN mechanism for the login below.
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        // With the required security mode, the connection fails unless TLS is negotiated, matching
        // the secure connection that the app uses.
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(ChatUtil.XMPP_SERVICE).setHost("127.0.0.1").setPort(ChatUtil.XMPP_PORT)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        connection.connect();
        AccountManager.getInstance(connection).createAccount(xmppId, "secret");
        // The listener is added before login so that no message arriving right after login is
        // missed. The cast is sound because the filter passes message stanzas only.
        connection.addAsyncStanzaListener(stanza -> messages.add((Message) stanza), StanzaTypeFilter.MESSAGE);
        // The latch is registered before the presence is sent, so the server's echo cannot arrive
        // before anything is listening for it.
        CountDownLatch online = online(connection);
        connection.login(xmppId + "@" + ChatUtil.XMPP_SERVICE, "secret");
        connection.sendStanza(new Presence(Presence.Type.available));
        // The constructor gives up with an assertion failure if the presence echo does not arrive
        // within 10 seconds.
        assertTrue(online.await(10, TimeUnit.SECONDS));

        MekaUser user = new MekaUser();
        user.setUniqueId(uniqueId);
        user.setName("Binh");
        user.setXmppId(xmppId);
        // Without this record, the app has no information about the partner; ChatTest shows such
        // sends being stored as Failed.
        FirebaseDatabase.getInstance().getReference().child("sresu").child(uniqueId).setValue(user);
    }

    /** Counts down at the server's echo of the connection's own presence: others can reach it then. */
    static CountDownLatch online(final XMPPTCPConnection connection) {
        final CountDownLatch latch = new CountDownLatch(1);
        connection.addAsyncStanzaListener(stanza -> {
            // The sender address is compared with the connection's own full user address, ignoring
            // case, so presences from other users do not count.
            if (stanza.getFrom().equalsIgnoreCase(connection.getUser())) {
                latch.countDown();
            }
        }, StanzaTypeFilter.PRESENCE);
        return latch;
    }

    /**
     * The returned stanza id is also the packet id under which the app stores the received
     * message.
     */
    String send(String body) throws Exception {
        return send(Message.Type.chat, body, new SenderInfoExtension(uniqueId, "Binh", "file:///binh.jpg"));
    }

    void sendStatus(String stanzaId, String status) throws Exception {
        // A delivery receipt is sent as a normal-type message with no body, carrying only the
        // status extension.
        send(Message.Type.normal, null, new MessageDeliveryExtension(stanzaId, status));
    }

    private String send(Message.Type type, String body, ExtensionElement extension) throws Exception {
        // The recipient is the app's current chat id, read at each send.
        Message message = new Message(ChatUtil.getXmppId(), type);
        message.setBody(body);
        message.addExtension(extension);
        connection.sendStanza(message);
        // The stanza id is assigned when the Message is constructed, so it is already set when it
        // is returned here.
        return message.getStanzaId();
    }

    Message got(String body) {
        for (Message message : messages) {
            // Only chat-typed messages with exactly this body match, so receipts sent back by the
            // app are skipped; the first match wins, and null means none has arrived yet.
            if (message.getType() == Message.Type.chat && body.equals(message.getBody())) {
                return message;
            }
        }
        return null;
    }

    boolean gotStatus(String stanzaId, String status) {
        for (Message message : messages) {
            // The extension is looked up by element name and namespace; messages without it give
            // null and are skipped.
            MessageDeliveryExtension extension = message.getExtension("deliverinfo", "litemess:msgdeliver");
            if (extension != null && stanzaId.equals(extension.getMessageId()) && status.equals(extension.getStatus())) {
                return true;
            }
        }
        return false;
    }
}
