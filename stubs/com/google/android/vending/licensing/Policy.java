// Stand-in for the Play licensing client library, which no registry here serves.
package com.google.android.vending.licensing;

/**
 * The answers a licence check reports.
 */
public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
