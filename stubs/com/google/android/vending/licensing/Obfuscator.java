// Stand-in for the Play licensing client library, which no registry here serves.
package com.google.android.vending.licensing;

/**
 * Hides what a policy keeps on the device.
 */
public interface Obfuscator {
}
