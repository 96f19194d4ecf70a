// Stand-in for the Play licensing client library, which no registry here serves.
package com.google.android.vending.licensing;

/**
 * Keyed by salt, application and device; the stand-in keeps nothing, so it hides nothing.
 */
public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
