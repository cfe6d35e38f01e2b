/*
 * Declares what the chat screen asks of its presenter: loading the conversation, sending text or
 * media, sending seen receipts, deleting stored messages and handling incoming XMPP packets.
 */
package com.pelviria.presenter;

import com.pelviria.model.Message;

public interface ChatPresenter {

    void loadConversation();

    void sendTextMessage(String content);

    void sendSeenAllMessages();

    void deleteMessage(Message message);

    void processMessage(org.jivesoftware.smack.packet.Message message);

    void sendSeenMessage(String packetId);

    void sendMultiMediaMessage(String local_path, String strContent);
}
