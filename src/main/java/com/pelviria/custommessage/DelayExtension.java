/*
 * Models an XMPP delay element in the urn:xmpp:delay namespace. It carries the raw stamp and from
 * attributes that Smack serialises, plus a millisecond time that DelayExtensionProvider derives
 * while parsing. That time is never written back to XML.
 */
package com.pelviria.custommessage;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * this is extension for support delay time
 */
public class DelayExtension implements ExtensionElement {
    public static final String ELEMENT = "delay";
    public static final String NAMESPACE = "urn:xmpp:delay";

    private final String TAG_STAMP = "stamp";
    private final String TAG_FROM = "from";

    private String stamp;
    private String from;

    /**
     * Stays 0 when the object is built by either constructor here; the provider sets it to -1 when
     * the stamp cannot be parsed.
     */
    private long timeInLocal;//stores time in local format, time unit of ms

    public DelayExtension() {
    }

    public DelayExtension(String from, String stamp) {
        setFrom(from);
        setStamp(stamp);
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
        // Produces an empty element with two attributes, for example <delay xmlns='urn:xmpp:delay'
        // stamp='...' from='...'/>.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(TAG_STAMP, getStamp());
        xml.attribute(TAG_FROM, getFrom());
        xml.closeEmptyElement();
        return xml;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getTimeInLocal() {
        return timeInLocal;
    }

    public void setTimeInLocal(long timeInLocal) {
        this.timeInLocal = timeInLocal;
    }
}
