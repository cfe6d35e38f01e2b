/*
 * Models a sender element in the litemess:userinfo namespace that travels with a message. It holds
 * the sender's unique id, display name and avatar URL as attributes of an empty element, and
 * SenderInfoProvider reads them back.
 */
package com.pelviria.custommessage;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * this is extension for support User Info
 */
public class SenderInfoExtension implements ExtensionElement {
    public static final String ELEMENT = "sender";
    public static final String NAMESPACE = "litemess:userinfo";

    /**
     * The mixed casing ("uniqueid" in lower case, "avatarUrl" in camel case) must be kept exactly,
     * because SenderInfoProvider looks the attributes up by these same case-sensitive keys.
     */
    private final String TAG_UNIQUEID = "uniqueid";
    private final String TAG_NAME = "name";
    private final String TAG_AVATAR_URL = "avatarUrl";

    private String uniqueId;
    private String name;
    private String avatarUrl;

    public SenderInfoExtension() {
    }

    /**
     * Argument order is id, name, then avatar URL, matching the order the attributes are written.
     */
    public SenderInfoExtension(String uniqueId, String name, String avatarUrl) {
        setUniqueId(uniqueId);
        setName(name);
        setAvatarUrl(avatarUrl);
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
        // Output looks like <sender xmlns='litemess:userinfo' uniqueid='...' name='...'
        // avatarUrl='...'/>.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(TAG_UNIQUEID, getUniqueId());
        xml.attribute(TAG_NAME, getName());
        xml.attribute(TAG_AVATAR_URL, getAvatarUrl());
        xml.closeEmptyElement();
        return xml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
