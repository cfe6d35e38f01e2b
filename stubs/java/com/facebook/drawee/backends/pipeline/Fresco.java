// Stand-in for Fresco's entry point: the registry's Fresco POMs name their AAR modules as jars, so the
// real library does not resolve. The app only initializes it; its images are shown through Glide.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
