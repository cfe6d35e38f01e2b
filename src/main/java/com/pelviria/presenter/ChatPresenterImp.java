/*
 * Runs one chat with a single peer, named by uniqueId, across the chat view, the local database
 * and the Smack XMPP chat connection. The peer's MekaUser comes from UserInfoUtil. When it is
 * missing, each send call looks it up again, and loadConversation fetches it remotely. Whether
 * user is null decides whether a message goes over XMPP or is only stored as Failed. Each send
 * path writes the new Message to the database and passes it to the view. Later upload progress and
 * the final status change that same object and are saved with updateMessage. Seen receipts update
 * the database first and are then sent on a new background thread.
 */
package com.pelviria.presenter;

import android.app.Activity;

import com.pelviria.MekaAnalytics;
import com.pelviria.MekaFireBase;
import com.pelviria.controller.ChatController;
import com.pelviria.controller.FileController;
import com.pelviria.controller.SignInController;
import com.pelviria.custommessage.MultiMediaMessageExtension;
import com.pelviria.custommessage.SenderInfoExtension;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.listener.OnFetchUserInfoListener;
import com.pelviria.listener.OnUploadListener;
import com.pelviria.model.MekaUser;
import com.pelviria.model.Message;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.FileType;
import com.pelviria.util.StringUtil;
import com.pelviria.util.UserInfoUtil;
import com.pelviria.view.IActivityChat;

import java.util.List;

public class ChatPresenterImp implements ChatPresenter {
    IActivityChat view;

    /**
     * The peer's profile. It may stay null until UserInfoUtil or a remote fetch supplies it, and
     * the background seen-receipt threads read it.
     */
    MekaUser user;

    Activity context;

    /**
     * The peer id. It is stored as the conversation id of every outgoing message and passed as the
     * recipient when building the Smack Message.
     */
    private String uniqueId;
    /**
     * Keeps sendSeenAllMessages from starting a second batch while one is pending. Every exit path
     * sets it back to false, including the worker thread once its send call returns.
     */
    boolean isSendSeenAll = false;

    /**
     * The peer is looked up at once, and user may stay null here. loadConversation and the send
     * methods repeat the lookup before they use it.
     */
    public ChatPresenterImp(Activity context, IActivityChat view, String uniqueId) {
        setUniqueId(uniqueId);
        this.context = context;
        this.view = view;
        user = UserInfoUtil.getUserInfo(uniqueId);
        isSendSeenAll = false;
        MekaFireBase.getInstance().updateLastActivityTime();
    }

    /**
     * Marks this peer's unseen messages as seen in the database, which returns their packet ids,
     * then sends one seen-status packet for the whole list. The method is synchronized, but the
     * flag is cleared from the worker thread. A call made while the worker is still running
     * therefore returns without doing anything.
     */
    @Override
    public synchronized void sendSeenAllMessages() {
        if (!isSendSeenAll) {
            isSendSeenAll = true;
            user = UserInfoUtil.getUserInfo(uniqueId);
            if (user != null) {
                final List<String> unseenMessages = DatabaseHelper.getInstance().updateSeenAllMessages(uniqueId);
                // A null or empty list means there is nothing to report, so the flag is cleared
                // and no thread is started.
                if (unseenMessages != null && unseenMessages.size() > 0) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ChatController.getInstance().sendMessageStatusSeen(user.getXmppId(), unseenMessages);
                            // The flag is cleared only after the send call returns, so the next
                            // batch cannot start while this one is in flight.
                            isSendSeenAll = false;
                        }
                    });
                    t.start();
                } else {
                    isSendSeenAll = false;
                }
            } else {
                isSendSeenAll = false;
            }

        }
    }

    /**
     * Sets the local status to Received_Seen right away, on the calling thread. The network
     * receipt runs on a new thread and is skipped when user is null, so then only the database
     * change happens.
     */
    @Override
    public void sendSeenMessage(final String packetId) {
        DatabaseHelper.getInstance().updateMessageStatus(packetId, Message.MessageStatus.Received_Seen);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (user != null) {
                    ChatController.getInstance().sendMessageStatusSeen(user.getXmppId(), packetId);
                }
            }
        });
        t.start();
    }


    /**
     * Reports loading, then resolves the peer. If the info is cached, loading ends at once.
     * Otherwise fetchUserInfo assigns whatever account its listener passes to user and ends
     * loading inside that callback.
     */
    @Override
    public void loadConversation() {
        view.onLoadingConversation();
        if (user == null) {
            user = UserInfoUtil.getUserInfo(uniqueId);
        }
        if (user == null) {
            MekaFireBase.getInstance().fetchUserInfo(uniqueId, new OnFetchUserInfoListener() {
                @Override
                public void onCompleted(MekaUser account) {
                    user = account;
                    view.onLoadedConversation();
                }
            });
        } else {
            view.onLoadedConversation();
        }
    }

    /**
     * Sends on the calling thread and only then stores the message and shows it. The view
     * therefore gets the final Delivery or Failed status, never an intermediate one.
     */
    @Override
    public void sendTextMessage(String content) {

        if (user == null) {
            user = UserInfoUtil.getUserInfo(uniqueId);
        }
        if (user != null) {
            // The random 7-character id is the local packet id and is reused below as the stanza
            // id, so the stored row and the sent stanza share one id.
            final Message message = new Message(StringUtil.generateRandomString(7));
            message.setSender(SignInController.getController().getLoggedUser().getUniqueId());
            message.setConversationId(getUniqueId());
            message.setContent(content);
            message.setStatus(Message.MessageStatus.Delivery);
            message.setTime(System.currentTimeMillis());

            // The stored sender name, avatar and unique id come from the peer (user). The
            // SenderInfoExtension on the stanza carries the logged-in account's details instead.
            message.setSenderName(user.getName());
            message.setSenderAvatarUrl(user.getAvatarUrl());
            message.setSenderUniqueId(user.getUniqueId());

            // Any exception while building or sending the stanza sets the status to Failed and
            // logs a failed count. Success keeps Delivery and logs a sent count.
            try {
                // The Smack Message gets the peer's unique id as its recipient. The chat instance
                // that sends it is chosen by the full JID built from the peer's XMPP id.
                org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(getUniqueId());
                msg.setStanzaId(message.getPacketId());
                msg.setBody(content);
                SenderInfoExtension sender = new SenderInfoExtension();
                sender.setName(SignInController.getController().getLoggedUser().getName());
                sender.setAvatarUrl(SignInController.getController().getLoggedUser().getAvatarUrl());
                sender.setUniqueId(SignInController.getController().getLoggedUser().getUniqueId());
                msg.addExtension(sender);
                ChatController.getInstance().getChatInstance(ChatUtil.makeFullJidFromId(user.getXmppId())).sendMessage(msg);
                message.setStatus(Message.MessageStatus.Delivery);
                MekaAnalytics.getInstance().logMessageCount(true);

            } catch (Exception e) {
                e.printStackTrace();
                message.setStatus(Message.MessageStatus.Failed);
                MekaAnalytics.getInstance().logMessageCount(false);

            }
            DatabaseHelper.getInstance().addMessage(message);
            view.onSendNewMessage(message);
        } else {
            // Without user info nothing is sent over XMPP. The message is only stored locally,
            // with placeholder sender fields and Failed status.
            final Message message = new Message(StringUtil.generateRandomString(7));
            message.setSender(SignInController.getController().getLoggedUser().getUniqueId());
            message.setConversationId(getUniqueId());
            message.setContent(content);
            message.setStatus(Message.MessageStatus.Failed);
            message.setTime(System.currentTimeMillis());

            message.setSenderName("Meka User");
            message.setSenderAvatarUrl("x");
            message.setSenderUniqueId("x");
            DatabaseHelper.getInstance().addMessage(message);
            view.onSendNewMessage(message);
        }
    }

    /**
     * For media, the message is stored and shown with Sending status before the upload starts. The
     * upload listener then changes that same object and saves each change with updateMessage.
     */
    @Override
    public void sendMultiMediaMessage(final String local_path, String strContent) {
        if (user == null) {
            user = UserInfoUtil.getUserInfo(uniqueId);
        }
        if (user != null) {
            final Message message = new Message(StringUtil.generateRandomString(7));
            message.setSender(SignInController.getController().getLoggedUser().getUniqueId());
            message.setConversationId(getUniqueId());
            message.setLocal_path(local_path);
            // The type is always Photo here. That type name is what MultiMediaMessageExtension
            // carries to the receiver.
            message.setMessageType(Message.MessageType.Photo);
            message.setContent(strContent);
            message.setStatus(Message.MessageStatus.Sending);
            message.setTime(System.currentTimeMillis());

            message.setSenderName(user.getName());
            message.setSenderAvatarUrl(user.getAvatarUrl());
            message.setSenderUniqueId(user.getUniqueId());
            DatabaseHelper.getInstance().addMessage(message);
            view.onSendNewMessage(message);

            FileController.getInstance().uploadFile(FileType.ChattingFile, local_path, new OnUploadListener() {
                @Override
                public void onUploading() {
                    // Progress 1 marks the upload as started before any real progress report
                    // arrives.
                    message.setProgress(1);
                    DatabaseHelper.getInstance().updateMessage(message);
                }

                @Override
                public void onProgressUpdate(int totalProgress) {
                    // Reports of zero or less are ignored, which keeps the 1 set by onUploading
                    // instead of resetting it to 0.
                    if (totalProgress > 0) {
                        message.setProgress(totalProgress);
                        DatabaseHelper.getInstance().updateMessage(message);
                    }
                }

                @Override
                public void onCompleted(boolean isSuccess, String downloadUri) {
                    if (!isSuccess) {
                        // Progress -1 means no upload is running. It is set on failure here and on
                        // success below.
                        message.setProgress(-1);
                        message.setStatus(Message.MessageStatus.Failed);
                        DatabaseHelper.getInstance().updateMessage(message);

                    } else {
                        // On success a chat-type stanza with an empty body is sent. The download
                        // URI and media type travel in MultiMediaMessageExtension, and the sender
                        // details in SenderInfoExtension.
                        org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(getUniqueId());
                        msg.setBody("");
                        msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
                        msg.setTo(getUniqueId());
                        msg.setStanzaId(message.getPacketId());
                        SenderInfoExtension sender = new SenderInfoExtension();
                        sender.setName(SignInController.getController().getLoggedUser().getName());
                        sender.setAvatarUrl(SignInController.getController().getLoggedUser().getAvatarUrl());
                        sender.setUniqueId(SignInController.getController().getLoggedUser().getUniqueId());
                        msg.addExtension(sender);
                        message.setProgress(-1);
                        message.setUrl(downloadUri);
                        MultiMediaMessageExtension extension = new MultiMediaMessageExtension(message.getType(), downloadUri);
                        msg.addExtension(extension);
                        // Same pattern as the text path: a send exception gives Failed and a
                        // failed count, success gives Delivery and a sent count.
                        try {
                            ChatController.getInstance().getChatInstance(ChatUtil.makeFullJidFromId(user.getXmppId())).sendMessage(msg);
                            message.setStatus(Message.MessageStatus.Delivery);
                            MekaAnalytics.getInstance().logMessageCount(true);
                        } catch (Exception e) {
                            MekaAnalytics.getInstance().logMessageCount(false);
                            message.setStatus(Message.MessageStatus.Failed);
                            e.printStackTrace();
                        }
                        // Saved once after the send attempt, so url, progress and status are
                        // written together.
                        DatabaseHelper.getInstance().updateMessage(message);
                    }
                }
            });
        } else {
            // Without user info the file still uploads, but no XMPP message is sent; success
            // stores the URL and marks the message Failed.
            final Message message = new Message(StringUtil.generateRandomString(7));
            message.setSender(SignInController.getController().getLoggedUser().getUniqueId());
            message.setConversationId(getUniqueId());
            message.setLocal_path(local_path);
            message.setMessageType(Message.MessageType.Photo);
            message.setContent(strContent);
            message.setStatus(Message.MessageStatus.Sending);
            message.setTime(System.currentTimeMillis());

            message.setSenderName("Meka User");
            message.setSenderAvatarUrl("x");
            message.setSenderUniqueId("");
            DatabaseHelper.getInstance().addMessage(message);
            view.onSendNewMessage(message);

            FileController.getInstance().uploadFile(FileType.ChattingFile, local_path, new OnUploadListener() {
                @Override
                public void onUploading() {
                    message.setProgress(1);
                    DatabaseHelper.getInstance().updateMessage(message);
                }

                @Override
                public void onProgressUpdate(int totalProgress) {
                    if (totalProgress > 0) {
                        message.setProgress(totalProgress);
                        DatabaseHelper.getInstance().updateMessage(message);
                    }
                }

                @Override
                public void onCompleted(boolean isSuccess, String downloadUri) {
                    if (!isSuccess) {
                        message.setProgress(-1);
                        message.setStatus(Message.MessageStatus.Failed);
                        DatabaseHelper.getInstance().updateMessage(message);
                    } else {
                        // The upload URL is still recorded on the row even though the status stays
                        // Failed.
                        message.setProgress(-1);
                        message.setUrl(downloadUri);
                        message.setStatus(Message.MessageStatus.Failed);
                        DatabaseHelper.getInstance().updateMessage(message);
                    }
                }
            });
        }

    }

    @Override
    public void deleteMessage(Message message) {
        // The delete is keyed only by packet id. The view is then told with the caller's own
        // object.
        DatabaseHelper.getInstance().deleteMessage(message.getPacketId());
        view.onDeleteMessage(message);
    }

    @Override
    public void processMessage(org.jivesoftware.smack.packet.Message message) {

    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
