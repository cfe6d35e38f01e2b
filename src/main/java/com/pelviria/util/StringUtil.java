/*
 * Gathers static string helpers: null-or-blank checks, equality checks, random strings from
 * Smack's StringUtils, MD5 hex hashing, and trimming of the resource part from XMPP addresses.
 */
package com.pelviria.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jivesoftware.smack.util.StringUtils;

public class StringUtil {

    public static boolean isNullOrEmpty(String txt) {
        // Blank counts as empty, so "  " returns true.
        return txt == null || txt.trim().equals("");
    }

    public static boolean isEquals(String txt1, String txt2) {
        // txt1 must not be null, or this throws NullPointerException; txt2 may be null.
        return txt1.equals(txt2);
    }

    public static boolean isEqualsIgnoreCase(String txt1, String txt2) {
        boolean res;
        // Two nulls count as equal, and one null against a string does not.
        if (txt1 == null && txt2 == null) {
            res = true;
        } else if (txt1 == null || txt2 == null) {
            res = false;
        } else {
            res = txt1.equalsIgnoreCase(txt2);
        }
        return res;
    }

    public static String generateRandomString(int length) {
        return StringUtils.randomString(length);
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters, or an empty string if the MD5
     * algorithm is unavailable.
     */
    public static String toMD5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes a negative byte positive, so -1 gives "ff" and not
                // "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Single-digit values are left-padded: 0x0A gives "a", which becomes "0a".
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps the text before the first slash, so "user@host/phone" gives "user@host"; null gives
     * null.
     */
    public static String parseBareAddress(String XMPPAddress) {
        if (XMPPAddress == null) {
            return null;
        }

        int slash = XMPPAddress.indexOf("/");
        if (slash < 0) {
            //no slash in XMPPAddress
            return XMPPAddress;
        } else if (slash == 0) {
            //slash first char in XMPPAddress
            return "";
        } else {
            return XMPPAddress.substring(0, slash);
        }
    }

}
