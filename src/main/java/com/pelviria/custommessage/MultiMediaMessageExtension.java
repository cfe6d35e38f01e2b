/*
 * Models a file element in the litemess:mmmessage namespace that carries a media file's type and
 * URL as attributes. Smack writes it as an empty element, and MultiMediaMessageProvider parses it
 * back.
 */
package com.pelviria.custommessage;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * To support media message
 */
public class MultiMediaMessageExtension implements ExtensionElement {
    public static final String ELEMENT = "file";
    public static final String NAMESPACE = "litemess:mmmessage";

    /**
     * Attribute names must stay identical to those in MultiMediaMessageProvider; XML attribute
     * names are case-sensitive.
     */
    private final String TAG_URL = "url";
    private final String TAG_FILE_TYPE = "type";

    private String fileType;
    private String url;

    public MultiMediaMessageExtension() {
    }

    /**
     * Arguments are taken as type first, then URL; swapping them would send the URL in the type
     * attribute.
     */
    public MultiMediaMessageExtension(String fileType, String url) {
        setFileType(fileType);
        setUrl(url);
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
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(TAG_FILE_TYPE, getFileType());
        xml.attribute(TAG_URL, getUrl());
        xml.closeEmptyElement();
        return xml;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
