/*
 * Turns a parsed delay element's attributes into a DelayExtension and converts the stamp text into
 * a local millisecond time. The value -1 marks a stamp that could not be read.
 */
package com.pelviria.custommessage;

import com.pelviria.util.DateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

public class DelayExtensionProvider extends EmbeddedExtensionProvider<DelayExtension> {
    /**
     * These names must match the ones DelayExtension writes, so that an element it sends parses
     * back with both values.
     */
    private final String TAG_STAMP = "stamp";
    private final String TAG_FROM = "from";

    @Override
    protected DelayExtension createReturnExtension(String currentElement,
                                                   String currentNamespace,
                                                   Map<String, String> attributeMap,
                                                   List<? extends ExtensionElement> content) {
        DelayExtension extension = new DelayExtension();
        extension.setStamp(attributeMap.get(TAG_STAMP));//raw stamp, receied from server
        extension.setFrom(attributeMap.get(TAG_FROM));
        // -1 is set before parsing as the "no usable time" marker, so the field never keeps the
        // default 0 when parsing fails.
        extension.setTimeInLocal(-1);

        /*
        After parsing, set correct time value for internal used.
        TimeStamp format, example: 2016-08-07T02:10:31.147Z
         */
        try {
            // The pattern requires the three-digit millisecond part; a stamp without ".SSS" throws
            // ParseException and falls through to the catch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date date = formatter.parse(extension.getStamp());
            long timeInUTC = date.getTime();

            //convert UTC to local here
            long timeInLocal = DateTimeUtil.getLocalTimeFromUTC(timeInUTC);
            extension.setTimeInLocal(timeInLocal);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing stamp attribute (parse on null throws), still
            // returns the extension with its raw attributes and time -1.
            extension.setTimeInLocal(-1);
        }

        return extension;
    }
}
