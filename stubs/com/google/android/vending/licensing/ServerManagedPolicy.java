// Stand-in for the Play licensing client library, which no registry here serves.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * The policy that follows the licence server's answers; here there is no server to follow.
 */
public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
