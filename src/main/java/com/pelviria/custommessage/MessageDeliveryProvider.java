/*
 * Builds a MessageDeliveryExtension from the attributes Smack reads off a received deliverinfo
 * element.
 */
package com.pelviria.custommessage;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class MessageDeliveryProvider extends EmbeddedExtensionProvider<MessageDeliveryExtension> {
    private final String TAG_MESSAGE_ID = "messageId";
    private final String TAG_MESSAGE_STATUS = "status";

    @Override
    protected MessageDeliveryExtension createReturnExtension(String currentElement,
                                                             String currentNamespace,
                                                             Map<String, String> attributeMap,
                                                             List<? extends ExtensionElement> content) {
        // Child content is ignored; an absent attribute leaves the matching field null, because
        // Map.get returns null for missing keys.
        MessageDeliveryExtension extension = new MessageDeliveryExtension();
        extension.setMessageId(attributeMap.get(TAG_MESSAGE_ID));
        extension.setStatus(attributeMap.get(TAG_MESSAGE_STATUS));

        return extension;
    }
}
