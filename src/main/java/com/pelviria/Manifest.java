package com.pelviria;

public final class Manifest {

    // Key de dang ki push GCM
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelviria.permission.C2D_MESSAGE";
    }
}
