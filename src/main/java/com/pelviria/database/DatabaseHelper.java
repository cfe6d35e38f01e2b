/*
 * Stores chat messages and their conversations in Realm, through one shared helper whose
 * constructor points the default Realm configuration at a file named from a preference value. Each
 * public method opens the default instance and then queries or writes. Every write path except
 * deleteAllConversation also calls updateConversation inside the same transaction, so a
 * conversation's last message and time follow each add, update, status change or delete. A
 * conversation is created when its first message is stored, and removed when its messages are
 * deleted. Read methods that return RealmResults hand back live results tied to the still-open
 * instance.
 */
package com.pelviria.database;

import com.pelviria.MekaApplication;
import com.pelviria.model.Conversation;
import com.pelviria.model.Message;
import com.pelviria.util.PreferencesUtil;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DatabaseHelper {
    /**
     * Shared instance; null until the first getInstance() and again after destroyInstance().
     */
    private static DatabaseHelper databaseHelper;

    /**
     * Creates the helper lazily, which also installs the default Realm configuration; later calls
     * reuse it without reconfiguring.
     */
    public static DatabaseHelper getInstance() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper();
        }
        return databaseHelper;
    }

    /**
     * Drops the instance, so the next getInstance() opens the realm of the user then stored.
     */
    public static void destroyInstance() {
        databaseHelper = null;
    }

    /**
     * Every construction replaces the process-wide default Realm configuration, so all later
     * getDefaultInstance() calls use the newly named file, including calls through older
     * references.
     */
    public DatabaseHelper() {
        setDefaultRealmConfiguration();
    }

    private void setDefaultRealmConfiguration() {
        // The file name comes from a stored preference value. With schema version 2 and
        // DatabaseMigration, a file at an older version is migrated when it is first opened.
        RealmConfiguration config = new RealmConfiguration.Builder(MekaApplication.getContext())
                .name(PreferencesUtil.getData("lxeFMNeUviNJ6j"))
                .schemaVersion(2)
                .migration(new DatabaseMigration())
                .build();
        config.shouldDeleteRealmIfMigrationNeeded();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * Passes the managed copy returned by copyToRealm to updateConversation, so the conversation
     * links to the stored object rather than the caller's unmanaged one.
     */
    public void addMessage(final Message message) {
        // Get a Realm instance for this thread
        Realm realm = Realm.getDefaultInstance();
        // Persist your data in a transaction
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                updateConversation(realm.copyToRealm(message), false);
            }
        });
        realm.close();
    }

    /**
     * Finds the stored message by packetId and overwrites type, content, status, local path,
     * progress and URL; other stored fields such as time and conversation id keep their values.
     */
    public void updateMessage(final Message message) {
        // Get a Realm instance for this thread
        Realm realm = Realm.getDefaultInstance();
        // Persist your data in a transaction
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message msg = realm.where(Message.class).equalTo("packetId", message.getPacketId()).findFirst();
                // With no match, no message fields are written, yet the conversation is still
                // updated below from the passed message.
                if (msg != null) {
                    msg.setType(message.getType());
                    msg.setContent(message.getContent());
                    msg.setStatus(message.getStatus());
                    msg.setLocal_path(message.getLocal_path());
                    msg.setProgress(message.getProgress());
                    msg.setUrl(message.getUrl());
                }
                updateConversation(message, false);
            }
        });

        realm.close();
    }

    /**
     * Looks the message up before any transaction, so an unknown packetId leaves the database
     * untouched. The conversation is then refreshed with the updated managed message, whose time
     * is unchanged.
     */
    public void updateMessageStatus(String packetId, final Message.MessageStatus status) {
        Realm realm = Realm.getDefaultInstance();
        final Message message = realm.where(Message.class).equalTo("packetId", packetId).findFirst();
        if (message != null) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    message.setStatus(status);
                    updateConversation(message, false);
                }
            });
        }
        realm.close();
    }

    public void deleteMessage(final String packetId) {
        Realm realm = Realm.getDefaultInstance();
        final Message result = realm.where(Message.class).equalTo("packetId", packetId).findFirst();
        if (result != null) {
            // Takes an unmanaged copy first because a deleted object's fields can no longer be
            // read, while updateConversation still needs its conversation id, type and time.
            final Message deletedCopy = realm.copyFromRealm(result);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    result.deleteFromRealm();
                    updateConversation(deletedCopy, true);
                }
            });
        }
        realm.close();
    }

    /**
     * Removes every message of the conversation and then its conversation row in one transaction,
     * so both are committed together.
     */
    public void deleteMessageByConversationId(final String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<Message> result = realm.where(Message.class).equalTo("conversationId", conversationId).findAll();
                result.deleteAllFromRealm();
                deleteConversation(conversationId);
            }
        });
        realm.close();
    }

    /**
     * Leaves the Realm instance open because results from a closed Realm can no longer be read;
     * messages come oldest first by time.
     */
    public RealmResults<Message> getAllMessageByConversation(String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Message> result = realm.where(Message.class).equalTo("conversationId", conversationId).findAllSorted("time", Sort.ASCENDING);
        return result;
    }

    /**
     * Returns only messages still marked Received_New, in no set order, with the instance left
     * open for the same reason as above.
     */
    public RealmResults<Message> getAllUnseenMessageByConversation(String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Message> result = realm.where(Message.class).equalTo("conversationId", conversationId).equalTo("status", Message.MessageStatus.Received_New.name()).findAll();
        return result;
    }

    /**
     * Marks the conversation's Received_New messages as Received_Seen in one transaction and
     * returns their packet ids; with nothing unseen, the list comes back empty.
     */
    public List<String> updateSeenAllMessages(String conversationId) {
        List<String> ids = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Message> result = realm.where(Message.class).equalTo("conversationId", conversationId).equalTo("status", Message.MessageStatus.Received_New.name()).findAll();
        realm.beginTransaction();
        for (Message msg : result) {
            msg.setStatus(Message.MessageStatus.Received_Seen);
            ids.add(msg.getPacketId());
        }
        realm.commitTransaction();
        realm.close();
        return ids;
    }

    public Message getMessageByPacketId(String packetId) {
        Realm realm = Realm.getDefaultInstance();
        Message message = realm.where(Message.class).equalTo("packetId", packetId).findFirst();
        realm.close();
        return message;
    }

    /**
     * Keeps a conversation's last message and lastMessageTime in step with a message change, and
     * skips Label messages entirely. It runs inside the caller's transaction on the same thread,
     * so the instance opened here shares that transaction and its writes commit with the caller's.
     */
    private void updateConversation(Message message, boolean isDeletedMessage) {
        if (message == null || message.getMessageType() == Message.MessageType.Label) {
            return;
        }
        String conversationId = message.getConversationId();
        Realm realm = Realm.getDefaultInstance();
        Conversation result = realm.where(Conversation.class).equalTo("conversationId", conversationId).findFirst();
        // The first non-deleted message of an unknown conversation creates that conversation, with
        // the message as its last message.
        if (result == null && !isDeletedMessage) {
            Conversation conversation = new Conversation();
            conversation.setConversationId(conversationId);
            conversation.setLastMessageTime(message.getTime());
            conversation.setLastMessage(message);
            realm.copyToRealm(conversation);
        } else if (result != null && !isDeletedMessage) {
            long lastMessageTime = result.getLastMessageTime();
            // Only a strictly newer message replaces the last one: with lastMessageTime 1000, a
            // message at 1100 replaces it, while one at 1000 or 900 leaves it.
            if (message.getTime() > lastMessageTime) {
                result.setLastMessage(message);
                result.setLastMessageTime(message.getTime());
            }
        } else if (result != null && isDeletedMessage && result.getLastMessage() == null) {
            // Orders the remaining messages newest first; if none remain, the conversation is
            // removed.
            RealmResults<Message> messages = realm.where(Message.class).equalTo("conversationId", conversationId).findAllSorted("time", Sort.DESCENDING);

            if (messages == null || messages.size() == 0) {
                deleteConversation(conversationId);
            } else {
                Iterator<Message> iterator = messages.iterator();
                while (iterator.hasNext()) {
                    Message msg = iterator.next();
                    // The newest non-label message becomes the conversation's last message
                    if (msg.getMessageType() != Message.MessageType.Label) {
                        result = realm.where(Conversation.class).equalTo("conversationId", conversationId).findFirst();
                        result.setLastMessage(msg);
                        result.setLastMessageTime(msg.getTime());
                        break;
                    }
                }
            }

        }
        realm.close();
    }

    /**
     * Deletes the conversation row if one exists. Because this writes, callers must already be in
     * a transaction, as both callers here are.
     */
    private void deleteConversation(String conversationId) {
        Realm realm = Realm.getDefaultInstance();
        Conversation conver = realm.where(Conversation.class).equalTo("conversationId", conversationId).findFirst();
        if (conver != null) {
            conver.deleteFromRealm();
        }
        realm.close();
    }

    /**
     * Returns all conversations, most recent activity first; the instance stays open so the live
     * results remain readable.
     */
    public RealmResults<Conversation> getListConversations() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Conversation> result = realm.where(Conversation.class).findAllSorted("lastMessageTime", Sort.DESCENDING);
        return result;
    }

    /**
     * Removes every conversation but leaves all messages stored.
     */
    public void deleteAllConversation() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<Conversation> conver = realm.where(Conversation.class).findAll();
        conver.deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }
}
