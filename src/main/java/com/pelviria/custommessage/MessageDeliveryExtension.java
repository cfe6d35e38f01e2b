/*
 * Models a deliverinfo element in the litemess:msgdeliver namespace. It pairs a message id with a
 * delivery status string, and Smack writes both as attributes of an empty element;
 * MessageDeliveryProvider reads them back.
 */
package com.pelviria.custommessage;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * this is extension for support message delivery status
 */
public class MessageDeliveryExtension implements ExtensionElement {
    public static final String ELEMENT = "deliverinfo";
    public static final String NAMESPACE = "litemess:msgdeliver";

    /**
     * These attribute names are repeated in MessageDeliveryProvider; changing one side without the
     * other stops received values from being read.
     */
    private final String TAG_MESSAGE_ID = "messageId";
    private final String TAG_MESSAGE_STATUS = "status";

    private String messageId;
    private String status;

    public MessageDeliveryExtension() {
    }

    public MessageDeliveryExtension(String messageId, String status) {
        setMessageId(messageId);
        setStatus(status);
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML() {
        // Output looks like <deliverinfo xmlns='litemess:msgdeliver' messageId='...'
        // status='...'/>, with id before status.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(TAG_MESSAGE_ID, getMessageId());
        xml.attribute(TAG_MESSAGE_STATUS, getStatus());
        xml.closeEmptyElement();
        return xml;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
