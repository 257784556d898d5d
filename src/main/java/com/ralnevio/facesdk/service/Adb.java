/*
 * Exposes one constant key string through a single static accessor. The class cannot be
 * instantiated.
 */
package com.ralnevio.facesdk.service;

/**
 * Key of the XOR encoding of the liveness request body; the face service decodes with it too.
 */
public final class Adb {
    private Adb() {
    }

    public static String a() {
        return "ralnevio-liveness-body-key";
    }
}
