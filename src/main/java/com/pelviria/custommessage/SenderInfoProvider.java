/*
 * Builds a SenderInfoExtension from the attributes of a received sender element.
 */
package com.pelviria.custommessage;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class SenderInfoProvider extends EmbeddedExtensionProvider<SenderInfoExtension> {
    private final String TAG_UNIQUEID = "uniqueid";
    private final String TAG_NAME = "name";
    private final String TAG_AVATAR_URL = "avatarUrl";

    @Override
    protected SenderInfoExtension createReturnExtension(String currentElement,
                                                        String currentNamespace,
                                                        Map<String, String> attributeMap,
                                                        List<? extends ExtensionElement> content) {
        // Each field is read by its exact attribute key; an absent key leaves that field null, and
        // any nested content is ignored.
        SenderInfoExtension extension = new SenderInfoExtension();
        extension.setUniqueId(attributeMap.get(TAG_UNIQUEID));
        extension.setName(attributeMap.get(TAG_NAME));
        extension.setAvatarUrl(attributeMap.get(TAG_AVATAR_URL));

        return extension;
    }
}
