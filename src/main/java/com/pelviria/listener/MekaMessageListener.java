/*
 * Receives XMPP stanzas and turns them into local chat state. Chat-type messages become stored
 * incoming messages: media, delay and sender extensions fill the model, and a received receipt
 * goes back to the sender. DatabaseHelper then stores the message and updates its conversation
 * before a notification is shown. Normal-type messages carry a delivery status for a stored
 * message, identified by id, and update that message's status.
 */
package com.pelviria.listener;

import com.pelviria.controller.ChatController;
import com.pelviria.custommessage.DelayExtension;
import com.pelviria.custommessage.MessageDeliveryExtension;
import com.pelviria.custommessage.MultiMediaMessageExtension;
import com.pelviria.custommessage.SenderInfoExtension;
import com.pelviria.database.DatabaseHelper;
import com.pelviria.model.Message.MessageStatus;
import com.pelviria.model.Message.MessageType;
import com.pelviria.util.ChatUtil;
import com.pelviria.util.NotificationUtil;
import com.pelviria.util.StringUtil;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

public class MekaMessageListener implements StanzaListener {

	@Override
	public void processPacket(Stanza packet)
			throws SmackException.NotConnectedException {
		if (packet == null){
			return;
		}
		if (packet instanceof Message) {
			// Only chat and normal message types are handled; all other types pass through with no
			// effect.
			if (((Message) packet).getType() == Message.Type.chat){
				processMessage((Message) packet);
			}else if (((Message) packet).getType() == Message.Type.normal){
				processMessageDeliveryStatus((Message) packet);
			}
		} else if (packet instanceof Presence) {
			
		}

	}
	
	private void processMessageDeliveryStatus(Message msg) {
		// The status text must equal a MessageStatus constant name. Any other value, or a missing
		// status, throws inside the try, and the status update is dropped after the trace is
		// printed.
		MessageDeliveryExtension extension = (MessageDeliveryExtension) msg.getExtension(MessageDeliveryExtension.NAMESPACE);
		if (extension != null) {
			try {
				MessageStatus status = MessageStatus.valueOf(extension.getStatus());
				DatabaseHelper.getInstance().updateMessageStatus(extension.getMessageId(), status);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void processMessage(Message msg) {
		// Starts as an unseen text message keyed by the stanza id; a media extension below may
		// change its type.
		com.pelviria.model.Message message = new com.pelviria.model.Message(msg.getStanzaId());
		message.setContent(msg.getBody());
		message.setStatus(MessageStatus.Received_New);
		message.setMessageType(MessageType.Text);
		MultiMediaMessageExtension extension = (MultiMediaMessageExtension) msg.getExtension(MultiMediaMessageExtension.NAMESPACE);
		if (extension != null) {			
			// The file type must name a MessageType constant; otherwise valueOf throws and the
			// message is never stored.
			message.setMessageType(MessageType.valueOf(extension.getFileType()));
			message.setUrl(extension.getUrl());
		}
		DelayExtension delayExtension = (DelayExtension) msg.getExtension(DelayExtension.NAMESPACE);
		if (delayExtension != null) {
			// A negative delay time falls back to the current time: a time of -1 gives
			// System.currentTimeMillis().
			if (delayExtension.getTimeInLocal() < 0) {
				message.setTime(System.currentTimeMillis());
			} else {
				message.setTime(delayExtension.getTimeInLocal());
			}
		} else {
			message.setTime(System.currentTimeMillis());
		}
		SenderInfoExtension senderInfoExtension = (SenderInfoExtension) msg.getExtension(SenderInfoExtension.NAMESPACE);
		// Without sender info, the message is neither acknowledged nor stored.
		if (senderInfoExtension != null) {
			String senderName = senderInfoExtension.getName();
			String senderUniqueId = senderInfoExtension.getUniqueId();
			String senderAvatarUrl = senderInfoExtension.getAvatarUrl();
			// A missing unique id drops the message, because that id serves as both sender and
			// conversation id.
			if (StringUtil.isNullOrEmpty(senderUniqueId)) {
				return;
			}
			if (StringUtil.isNullOrEmpty(senderAvatarUrl)) {
				senderAvatarUrl = "x";
			}
			if (StringUtil.isNullOrEmpty(senderName)) {
				senderName = "Unknown";
			}
			message.setSender(senderUniqueId);
			message.setSenderName(senderName);
			message.setSenderUniqueId(senderUniqueId);
			message.setSenderAvatarUrl(senderAvatarUrl);
			// The conversation id equals the sender's unique id, so all messages from one sender
			// share a conversation.
			message.setConversationId(senderUniqueId);
			// The receipt goes to the sender's bare address before the message is stored locally.
			ChatController.getInstance().sendMessageStatusReceived(ChatUtil.parseBareAddress(msg.getFrom()),msg.getStanzaId());
			// save to local database, update conversation, send notification
			DatabaseHelper.getInstance().addMessage(message);
			NotificationUtil.showChatNotification(message);
		}
	}

}
