// Stand-in for the Play licensing client library, which no registry here serves.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence server's client. No licence server can be reached here, so every check
 * is refused as not licensed.
 */
public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
