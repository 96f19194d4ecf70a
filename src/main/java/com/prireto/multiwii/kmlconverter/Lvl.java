/*
 * Starts a Play licence check and hands each of its three possible answers (allowed, refused or an
 * application error) to one ListenerLVL. Each answer is posted to the main thread's looper because
 * the licensing callback may arrive on another thread. The listener must be set before StartLVL,
 * because the posted runnables read the field only when they run.
 */
package com.prireto.multiwii.kmlconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

/**
 * Runs the Play licence check and reports its answer to the listener on the main thread.
 */
public class Lvl {

    public interface ListenerLVL {
        void LVLResult(boolean allow, int reason);

        void LVLapplicationError(int errorCode);
    }

    /**
     * The app's licensing public key from the Play console. It is not part of this source.
     */
    private static final String BASE64_PUBLIC_KEY = "";
    /**
     * SALT, the package name and the device id together key how ServerManagedPolicy encrypts the
     * licence answers it caches on the device. All three must stay the same from run to run for a
     * cached answer to be read back.
     */
    private static final byte[] SALT = {-46, 65, 30, -128, -103, -57, 74, -64, 51, 88, -95, -45, 77, -117, -36, -113, -11, 32, -64, 89};

    private ListenerLVL listener;

    public void setOnLVLResultListener(ListenerLVL listener) {
        this.listener = listener;
    }

    public void StartLVL(Context context, String deviceId) {
        // The handler is built before checkAccess, so every answer lands on the main thread
        // whatever thread the library uses.
        final Handler handler = new Handler(Looper.getMainLooper());
        LicenseChecker checker = new LicenseChecker(context,
                new ServerManagedPolicy(context, new AESObfuscator(SALT, context.getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(final int reason) {
                handler.post(new Runnable() {
                    public void run() {
                        // The reason code is passed on unchanged from the licensing library, for
                        // the listener to act on.
                        listener.LVLResult(true, reason);
                    }
                });
            }

            @Override
            public void dontAllow(final int reason) {
                handler.post(new Runnable() {
                    public void run() {
                        listener.LVLResult(false, reason);
                    }
                });
            }

            @Override
            public void applicationError(final int errorCode) {
                handler.post(new Runnable() {
                    public void run() {
                        // An application error is a separate path from a refusal, so the listener
                        // can tell a setup problem from a denied licence.
                        listener.LVLapplicationError(errorCode);
                    }
                });
            }
        });
    }
}
