/*
 * Builds a MultiMediaMessageExtension from the type and url attributes of a received file element.
 */
package com.pelviria.custommessage;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class MultiMediaMessageProvider extends EmbeddedExtensionProvider<MultiMediaMessageExtension> {
    private final String TAG_URL = "url";
    private final String TAG_FILE_TYPE = "type";

    @Override
    protected MultiMediaMessageExtension createReturnExtension(String currentElement,
                                                               String currentNamespace,
                                                               Map<String, String> attributeMap,
                                                               List<? extends ExtensionElement> content) {

        // Nested content is ignored; a missing attribute leaves the corresponding field null.
        MultiMediaMessageExtension extension = new MultiMediaMessageExtension();
        extension.setFileType(attributeMap.get(TAG_FILE_TYPE));
        extension.setUrl(attributeMap.get(TAG_URL));

        return extension;
    }
}
