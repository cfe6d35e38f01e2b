package com.pelviria.model;

import android.support.annotation.NonNull;

import io.realm.RealmObject;

import java.io.Serializable;

/**
 * Realm model for one conversation. lastMessage and lastMessageTime are separate fields, and
 * nothing here keeps them in step, so callers set both together.
 */
public class Conversation extends RealmObject implements Serializable {
    private String id;

    /**
     * Specify the time for last message from this conversation
     */
    private long lastMessageTime;

    /**
     * Specify the last message from this conversation
     */
    private Message lastMessage;

    /**
     * The annotation is only a compile-time hint; neither the field nor the setter checks for null
     * at runtime.
     */
    @NonNull
    private String conversationId;

    /**
     * Get id
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Set id
     *
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get last time of the message in a conversation
     *
     * @return
     */
    public long getLastMessageTime() {
        return lastMessageTime;
    }

    /**
     * Set last time of the message in a conversation
     *
     * @param lastMessageTime
     */
    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    /**
     * Get last message in a conversation
     *
     * @return
     */
    public Message getLastMessage() {
        return lastMessage;
    }

    /**
     * Set last message in a conversation
     *
     * @param lastMessage
     */
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Get conversation key
     *
     * @return
     */
    public String getConversationId() {
        return conversationId;
    }


    /**
     * Set conversation key
     *
     * @param conversationId
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
