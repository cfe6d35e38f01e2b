package com.pelviria.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.realm.RealmObject;
import io.realm.annotations.Index;

import java.io.Serializable;

/**
 * Realm model for one chat message. type and status are stored as enum names in String form and
 * turned back into enums by valueOf.
 */
public class Message extends RealmObject implements Serializable {

    /**
     * Values are persisted by name(), so renaming or removing a constant makes valueOf throw on
     * rows already saved.
     */
    public enum MessageType {
        Text,
        Photo,
        Video,
        Audio,
        Label
    }

    /**
     * Received_New and Received_Seen mark incoming messages; isOutgoing treats every other value
     * as outgoing. Values are persisted by name, like MessageType.
     */
    public enum MessageStatus {
        Received_New,
        Received_Seen,
        Sent,
        Delivery,
        Seen,
        Failed,
        Sending
    }


    /**
     * Indexed for queries that filter on packetId.
     */
    @Index
    private String packetId;

    @NonNull
    private String sender;

    private long time;

    private String content;

    private String type;

    private String url;

    private String local_path;

    private String status;

    /**
     * The annotation has no effect on a primitive; progress reads 0 until set. The presenters
     * store 1 when an upload starts, positive reports while it runs, and -1 once it ends.
     */
    @Nullable
    private int progress;

    @NonNull
    private String conversationId;

    private String senderName;

    private String senderAvatarUrl;

    private String senderUniqueId;

    public Message() {
    }

    /**
     * Sets only packetId; the no-arg constructor is still needed by Realm.
     */
    public Message(String id) {
        this();
        setPacketId(id);
    }

    /**
     * @return packetId of the message
     */
    public String getPacketId() {
        return packetId;
    }

    /**
     * @param packetId set packetId of the message
     */
    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    /**
     * @return sender of the message
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender set sender of the message
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * @return time of the message
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time set the time of the message
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return get the content of the message
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content set the content of the message
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return get the type of the message
     */
    public String getType() {
        // A null type reads back as Text, so messages saved without a type behave as text.
        return type == null ? MessageType.Text.name() : type;
    }

    /**
     * @param type set the type of the message
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setMessageType(MessageType type) {
        setType(type.name());
    }

    /**
     * valueOf throws IllegalArgumentException when the stored string is not an exact constant
     * name.
     */
    public MessageType getMessageType() {
        return MessageType.valueOf(getType());
    }

    /**
     * @return get the local path of the message (photo, audio, vedio ...etc)
     */
    public String getLocal_path() {
        return local_path;
    }

    /**
     * @param local_path set the local path of the message (photo, audio, vedio ...etc)
     */
    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    /**
     * @return get the url of the message (photo, audio, vedio ...etc)
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url set the url of the message (photo, audio, vedio ...etc)
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return get status of the message (sending, sent, seen, unread ...etc)
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status set status of the message (sending, sent, seen, unread ...etc)
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @param status set status of the message (sending, sent, seen, unread ...etc)
     */

    public void setStatus(MessageStatus status) {
        setStatus(status.name());
    }

    /**
     * Throws NullPointerException when status was never set, and IllegalArgumentException for an
     * unknown name.
     */
    public MessageStatus getStatusType() {
        return MessageStatus.valueOf(getStatus());
    }

    /**
     * @return get the progress of the message (uploading, downloading ...etc)
     */
    public int getProgress() {
        return progress;
    }

    /**
     * @param progress set the progress of the message (uploading, downloading ...etc)
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * @return check the owner of the message
     */
    public boolean isOutgoing() {
        // Failed and Sending also count as outgoing. Uses getStatusType, so the same exceptions
        // apply when status is unset.
        return getStatusType() != MessageStatus.Received_New && getStatusType() != MessageStatus.Received_Seen;
    }

    @Override
    public String toString() {
        String packetId = "packetId: " + getPacketId();
        String sender = "Sender: " + getSender();
        String status = "Status: " + getStatus();
        String progress = "Progress: " + getProgress();
        String type = "Type: " + getType();
        String content = "Content: " + getContent();
        String url = "Url: " + getUrl();
        return "=====================================\n" + packetId + "\n" + sender + "\n" + status + "\n" + progress + "\n" + type + "\n" + content + "\n" + url + "\n=====================================";
    }


    /**
     * @return get conversation key
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * @param conversationKey set conversation Key
     */
    public void setConversationId(String conversationKey) {
        this.conversationId = conversationKey;
    }

    /**
     * @return get sender name
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * @param senderName set sender name
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * @return get sender avatar url
     */
    public String getSenderAvatarUrl() {
        return senderAvatarUrl;
    }

    /**
     * @param senderAvatarUrl set sender avatar url
     */
    public void setSenderAvatarUrl(String senderAvatarUrl) {
        this.senderAvatarUrl = senderAvatarUrl;
    }

    /**
     * @return get sender unique id
     */
    public String getSenderUniqueId() {
        return senderUniqueId;
    }

    /**
     * @param senderUniqueId set sender unique id
     */
    public void setSenderUniqueId(String senderUniqueId) {
        this.senderUniqueId = senderUniqueId;
    }
}
