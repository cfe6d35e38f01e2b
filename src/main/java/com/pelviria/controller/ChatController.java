/*
 * Holds the single XMPP connection used for chat and moves it through a status machine:
 * NOT_CONNECTED, CONNECTING, CONNECTED_NOT_LOGGED, CONNECTED_LOGING_IN, LOGGED_OK. connect()
 * builds the connection on demand, connects on a background thread and then hands over to login(),
 * which also does its network work on a thread. Both methods check the status first, so repeated
 * calls while work is in progress return early. A connection closed on error or a failed ping
 * resets the status and calls connect() again. The other methods create a chat account, open
 * chats, and send delivery and seen receipts, all over the shared mConnection.
 */
package com.pelviria.controller;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.pelviria.MekaAnalytics;
import com.pelviria.MekaApplication;
import com.pelviria.MekaFireBase;
import com.pelviria.custommessage.DelayExtension;
import com.pelviria.custommessage.DelayExtensionProvider;
import com.pelviria.custommessage.MessageDeliveryExtension;
import com.pelviria.custommessage.MessageDeliveryProvider;
import com.pelviria.custommessage.MultiMediaMessageExtension;
import com.pelviria.custommessage.MultiMediaMessageProvider;
import com.pelviria.custommessage.SenderInfoExtension;
import com.pelviria.custommessage.SenderInfoProvider;
import com.pelviria.listener.MekaMessageListener;
import com.pelviria.listener.OnCreateChatAccountListener;
import com.pelviria.listener.OnUpdateInfoListener;
import com.pelviria.service.MainService;
import com.pelviria.util.AppUtil;
import com.pelviria.util.BroadcastUtil;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.StringUtil;
import com.pelviria.util.ssl.MemorizingTrustManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Process-wide chat connection holder. Every status change is both broadcast and passed to
 * observers under the key MainService.KEY_NETWORK_STATUS.
 */
public class ChatController extends Observable {

    /**
     * Created lazily by getInstance and cleared by destroyInstance.
     */
    private static ChatController chatEngine;
    private XMPPTCPConnection mConnection;
    /**
     * Changed only through setConnectingStatus and read by every is* check. It is written from
     * caller threads and from the connect and login threads.
     */
    private ChatConnectingStatus connectingStatus;

    public ChatController() {
        // The constructor already broadcasts NOT_CONNECTED, so each new instance announces its
        // starting state.
        setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
    }

    private void setConnectingStatus(ChatConnectingStatus status) {
        connectingStatus = status;

        // The broadcast and the observer call run on whatever thread set the status, including the
        // background threads in connect() and login(). Observers must therefore not assume they
        // are on the main thread.
        BroadcastUtil.sendNetworkStatusBroadcast(MekaApplication.getContext(), connectingStatus.name());

        setChanged();
        notifyObservers(MainService.KEY_NETWORK_STATUS);
    }

    /**
     * Synchronized so that two threads can't create separate controllers on first use.
     */
    public static synchronized ChatController getInstance() {
        if (chatEngine == null) {
            chatEngine = new ChatController();
        }
        return chatEngine;
    }

    /**
     * Drops mConnection before closing it: Smack logs a reused connection back in with the last
     * user's credentials, so the next connect() builds a new one. If there is no connection, the
     * exception is caught and only the status changes.
     */
    public void signOut() {
        try {
            setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
            XMPPTCPConnection connection = mConnection;
            mConnection = null;
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only drops the static reference. The next getInstance() builds a fresh controller starting
     * at NOT_CONNECTED; a connection still held by the old instance is not closed here.
     */
    public static synchronized void destroyInstance() {
        chatEngine = null;
    }

    /**
     * Returns null before the first connect, after signOut() or disconnect(), and when no server
     * address is set.
     */
    public XMPPTCPConnection getConnection() {
        return mConnection;
    }

    /**
     * Does nothing when a connection already exists, so connect() reuses it. With an empty server
     * address, mConnection stays null and connect() falls back to NOT_CONNECTED.
     */
    private void initConnection(Context context) {
        if (mConnection == null) {
            String xmppServer = ChatUtil.getXmppServer();
            if (!StringUtil.isNullOrEmpty(xmppServer)) {

                XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
                configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                configBuilder.setServiceName(ChatUtil.XMPP_SERVICE);
                configBuilder.setHost(xmppServer);
                configBuilder.setPort(ChatUtil.XMPP_PORT);
                // raw stanza logging would expose the SASL credentials
                configBuilder.setDebuggerEnabled(false);
                configBuilder.setResource(ChatUtil.XMPP_RESOURCE);

                // Sets a static default for connections built from now on, which is why it comes
                // before the connection object is created.
                XMPPTCPConnection.setUseStreamManagementDefault(true);
                // Providers go into the static ProviderManager, so the four extensions are
                // registered again, by element and namespace, each time a connection is built.
                initProviders();

                try {
                    // If building the SSL context throws, the error is only printed and the
                    // connection is built without a custom context.
                    SSLContext sc = SSLContext.getInstance("SSL");
                    // MemorizingTrustManager supplies the trust managers that decide which server
                    // certificates are accepted.
                    sc.init(null, MemorizingTrustManager.getInstanceList(context), new SecureRandom());
                    configBuilder.setCustomSSLContext(sc);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Allows PLAIN and blocks DIGEST-MD5. These are static settings, so they apply to
                // every connection.
                SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
                SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

                mConnection = new XMPPTCPConnection(configBuilder.build());
                // Incoming stanzas reach MekaMessageListener asynchronously; the null filter lets
                // all of them through.
                mConnection.addAsyncStanzaListener(new MekaMessageListener(), null);

                // Only a close on error connects again: signOut() and disconnect() close on
                // purpose. The status is reset first, because connect() returns early unless the
                // status is NOT_CONNECTED.
                mConnection.addConnectionListener(new AbstractConnectionListener() {
                    @Override
                    public void connectionClosedOnError(Exception e) {
                        setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
                        connect(MekaApplication.getContext());
                        FirebaseCrash.report(new Exception("CHAT - Connection TERMINATED"));
                    }
                });

                // Smack's reconnection manager also retries on its own, in addition to the
                // listener above.
                ReconnectionManager manager = ReconnectionManager.getInstanceFor(mConnection);
                manager.enableAutomaticReconnection();
            }
        }
    }

    /**
     * Returns at once while connecting, logging in or logged in; when connected but not logged in,
     * it only retries login(). Otherwise it sets CONNECTING before building, so a call that
     * arrives while the thread below is connecting returns early.
     */
    public synchronized void connect(final Context context) {
        if (isConnecting() || isLoggingIn() || isChatLogged()) {
            return;
        } else if (isChatConnectedButNotLogged()) {
            login();
            return;
        }

        setConnectingStatus(ChatConnectingStatus.CONNECTING);
        initConnection(context);

        if (mConnection == null) {
            setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
            return;
        }

        // The network connect runs off the caller's thread and connect() returns before it
        // finishes. Callers learn the result from the status broadcast or from observers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mConnection.connect();

                    // login() is called from this thread and starts its own thread for the network
                    // login.
                    setConnectingStatus(ChatConnectingStatus.CONNECTED_NOT_LOGGED);
                    login();
                } catch (SmackException.AlreadyConnectedException e) {
                    e.printStackTrace();
                    // Already connected is treated as connected but not logged in. No login starts
                    // here, but the next connect() will call login() from that state.
                    setConnectingStatus(ChatConnectingStatus.CONNECTED_NOT_LOGGED);
                } catch (Exception e) {
                    // Any other failure is logged with the server address and resets the status to
                    // NOT_CONNECTED, so a later connect() can try again.
                    MekaAnalytics.getInstance().logChatConnectFailed(ChatUtil.getXmppServer());
                    e.printStackTrace();
                    setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
                    FirebaseCrash.report(new Exception("CHAT - Can not CONNECT: caused " + e.getMessage()));
                }
            }
        }).start();
    }

    private void initProviders() {
        ProviderManager.addExtensionProvider(DelayExtension.ELEMENT, DelayExtension.NAMESPACE, new DelayExtensionProvider());
        ProviderManager.addExtensionProvider(MultiMediaMessageExtension.ELEMENT, MultiMediaMessageExtension.NAMESPACE, new MultiMediaMessageProvider());
        ProviderManager.addExtensionProvider(SenderInfoExtension.ELEMENT, SenderInfoExtension.NAMESPACE, new SenderInfoProvider());
        ProviderManager.addExtensionProvider(MessageDeliveryExtension.ELEMENT, MessageDeliveryExtension.NAMESPACE, new MessageDeliveryProvider());
    }

    /**
     * Uses the saved XMPP id, or failing that the signed-in user's id. It does nothing unless the
     * status is CONNECTED_NOT_LOGGED and both the id and the password are non-empty.
     * CONNECTED_LOGING_IN is set before the thread starts, so a second call made meanwhile returns
     * early.
     */
    public synchronized void login() {
        final String password = ChatUtil.getXmppPassword();
        String userName = "";

        if (!StringUtil.isNullOrEmpty(ChatUtil.getXmppId())) {
            userName = ChatUtil.getXmppId();
        } else {
            if (SignInController.getController().getLoggedUser() != null)
                userName = SignInController.getController().getLoggedUser().getXmppId();
        }

        if (!isChatConnectedButNotLogged() || isLoggingIn() || StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(password))
            return;

        setConnectingStatus(ChatConnectingStatus.CONNECTED_LOGING_IN);
        final String finalUsername = userName;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The id is turned into a full JID and lowercased; each login uses a fresh
                    // random six-character resource.
                    getConnection().login(ChatUtil.makeFullJidFromId(finalUsername).toLowerCase(), password, StringUtil.generateRandomString(6));
                    // The id and password are saved only after a successful login, so later logins
                    // and account checks can find them.
                    ChatUtil.saveXmppPassword(password);
                    ChatUtil.saveXmppId(ChatUtil.makeFullJidFromId(finalUsername));
                    setConnectingStatus(ChatConnectingStatus.LOGGED_OK);

                    // Available presence is sent once the status is LOGGED_OK, which marks the
                    // user online.
                    getConnection().sendStanza(new Presence(Presence.Type.available));

                    PingManager pingManager = PingManager.getInstanceFor(getConnection());
                    // Pings the server every 30 seconds and once right away. A failed ping resets
                    // the status to NOT_CONNECTED and reconnects through connect().
                    pingManager.setPingInterval(30);
                    pingManager.pingMyServer();
                    pingManager.registerPingFailedListener(new PingFailedListener() {
                        @Override
                        public void pingFailed() {
                            setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
                            connect(MekaApplication.getContext());
                        }
                    });

                } catch (SmackException.AlreadyLoggedInException e) {
                    e.printStackTrace();
                    // Already logged in counts as LOGGED_OK, but presence and pings are not set up
                    // on this path.
                    setConnectingStatus(ChatConnectingStatus.LOGGED_OK);
                } catch (Exception e) {
                    // Any other failure returns the status to CONNECTED_NOT_LOGGED, so the next
                    // connect() retries only the login.
                    setConnectingStatus(ChatConnectingStatus.CONNECTED_NOT_LOGGED);
                    e.printStackTrace();
                    FirebaseCrash.report(new Exception("CHAT - Can not LOGIN: caused " + e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Nulls mConnection after closing it so the next connect() builds a new connection. With no
     * connection, nothing happens, including no status change.
     */
    public synchronized void disconnect() {
        if (getConnection() != null) {
            getConnection().disconnect();
            mConnection = null;
            setConnectingStatus(ChatConnectingStatus.NOT_CONNECTED);
        }
    }

    /**
     * Checks its cases in order. With no signed-in user it fails. A user who already has an XMPP
     * id gets that id saved as a full JID and succeeds. When AppUtil.isXAFnfGMNeUEi0Ex9dWgq() is
     * true it succeeds without saving anything. When the status is not connected-but-not-logged,
     * it starts connect() and fails at once, so the caller must try again later. Otherwise it
     * registers a new account on the open connection.
     */
    public void createNewChatAccount(OnCreateChatAccountListener listener) {
        if (SignInController.getController().getLoggedUser() == null) {
            listener.onFailed();
        } else if (SignInController.getController().getLoggedUser() != null && !StringUtil.isNullOrEmpty(SignInController.getController().getLoggedUser().getXmppId())) {
            // the user already has a chat account, reuse it
            String userName = SignInController.getController().getLoggedUser().getXmppId();
            ChatUtil.saveXmppId(ChatUtil.makeFullJidFromId(userName));
            listener.onSuccess();
        } else if (AppUtil.isXAFnfGMNeUEi0Ex9dWgq()) {

            listener.onSuccess();
        } else if (!isChatConnectedButNotLogged()) {
            connect(MekaApplication.getContext());
            listener.onFailed();
        } else if (getConnection() != null) {
            try {
                AccountManager accountManager = AccountManager.getInstance(getConnection());

                // A server that refuses account creation fails without an attempt.
                if (!accountManager.supportsAccountCreation()) {
                    listener.onFailed();
                } else {
                    // The new name is the user's uniqueId after removeSpecialCharacters, then an
                    // underscore, then three random lowercased characters.
                    final String userName = ChatUtil.removeSpecialCharacters(SignInController.getController().getLoggedUser().getUniqueId()) + "_" + StringUtil.generateRandomString(3).toLowerCase();
                    // The password comes from the same ChatUtil source that login() reads, so the
                    // login below uses it.
                    final String password = ChatUtil.getXmppPassword();

                    Map<String, String> attr = new HashMap<String, String>();

                    // createAccount runs on the calling thread and throws on failure; the catch
                    // below reports that as onFailed.
                    accountManager.createAccount(userName, password, attr);
                    ChatUtil.saveXmppId(ChatUtil.makeFullJidFromId(userName));

                    SignInController.getController().getLoggedUser().setXmppId(userName);

                    // The status is still CONNECTED_NOT_LOGGED here, so login() starts logging in
                    // on its own thread. onSuccess is reported before that login finishes.
                    login();

                    listener.onSuccess();

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("xmppId", userName);

                    // The new id is also written to the user's record, and the outcome of that
                    // update is ignored.
                    MekaFireBase.getInstance().updateInfoByField(map, new OnUpdateInfoListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onFailed();
                FirebaseCrash.report(new Exception("CHAT - Can not CREATE USER: caused " + e.getMessage()));
            }
        }
    }

    /**
     * Opens a chat with the given JID. If anything throws, the exception is printed and null is
     * returned.
     */
    public Chat getChatInstance(String sendTo) {
        Chat chat = null;
        try {
            chat = ChatManager.getInstanceFor(getConnection()).createChat(sendTo, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chat;
    }

    public boolean isChatConnectedButNotLogged() {
        return connectingStatus == ChatConnectingStatus.CONNECTED_NOT_LOGGED;
    }

    public boolean isChatLogged() {
        return connectingStatus == ChatConnectingStatus.LOGGED_OK;
    }

    public boolean isConnecting() {
        return connectingStatus == ChatConnectingStatus.CONNECTING;
    }

    public boolean isLoggingIn() {
        return connectingStatus == ChatConnectingStatus.CONNECTED_LOGING_IN;
    }

    public boolean isConnectionDisconnected() {
        return connectingStatus == ChatConnectingStatus.NOT_CONNECTED;
    }

    /**
     * True for CONNECTING, CONNECTED_NOT_LOGGED and CONNECTED_LOGING_IN.
     */
    public boolean isConnectionConnecting() {
        return !isConnectionDisconnected() && !isChatLogged();
    }

    public void sendLastActivity() {
        LastActivityManager.getInstanceFor(getConnection());
    }

    /**
     * Sends the sender a normal-type message that reuses the received message's stanza id and
     * carries the Delivery status, so the other side can match the receipt. Any failure, including
     * a null connection, is only printed.
     */
    public void sendMessageStatusReceived(String to, String stanzaId) {
        try {
            Message msg = new Message(ChatUtil.makeFullJidFromId(to));
            msg.setType(Message.Type.normal);
            msg.setStanzaId(stanzaId);
            MessageDeliveryExtension extension = new MessageDeliveryExtension(stanzaId, com.pelviria.model.Message.MessageStatus.Delivery.name());

            msg.addExtension(extension);

            getConnection().sendStanza(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the delivery receipt but carries the Seen status.
     */
    public void sendMessageStatusSeen(String to, String stanzaId) {
        try {
            Message msg = new Message(ChatUtil.makeFullJidFromId(to));
            msg.setType(Message.Type.normal);
            msg.setStanzaId(stanzaId);
            MessageDeliveryExtension extension = new MessageDeliveryExtension(stanzaId, com.pelviria.model.Message.MessageStatus.Seen.name());

            msg.addExtension(extension);
            getConnection().sendStanza(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one Seen receipt per id; because each send catches its own errors, one failure does
     * not stop the rest.
     */
    public void sendMessageStatusSeen(String to, List<String> listStanzaId) {
        for (String stanzaId : listStanzaId) {
            sendMessageStatusSeen(to, stanzaId);
        }
    }

    public enum ChatConnectingStatus {
        NOT_CONNECTED, CONNECTING, CONNECTED_NOT_LOGGED, CONNECTED_LOGING_IN, LOGGED_OK
    }
}
