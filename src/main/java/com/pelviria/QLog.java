package com.pelviria;

import android.util.Log;

/**
 * Class dung de viet Log debug cho de phan biet
 */
public class QLog {

    private static final String PREFIX_LOG = "QLog - DevTag";
    private static final String PREFIX_MSG = "xxxxxxx   ";

    public static void printLogD(String msg) {
        Log.d(PREFIX_LOG, PREFIX_MSG + msg);
    }

    public static void printLogE(String msg) {
        Log.e(PREFIX_LOG, PREFIX_MSG + msg);
    }

    public static void printLogW(String msg) {
        Log.w(PREFIX_LOG, PREFIX_MSG + msg);
    }
}
