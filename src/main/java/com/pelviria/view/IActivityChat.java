/*
 * Callbacks telling a chat view about conversation loading, message deletion, sending, receipt and
 * network changes.
 */
package com.pelviria.view;

import com.pelviria.model.Message;

public interface IActivityChat {

    void onLoadingConversation();

    void onLoadedConversation();

    void onDeleteMessage(Message message);

    void onSendNewMessage(Message message);

    void onReceivedNewMessage(String packetId);

    void onNetworkStatusChanged();

}
