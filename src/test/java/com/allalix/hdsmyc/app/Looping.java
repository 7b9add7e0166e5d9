/*
 * Lets tests wait on asynchronous work under Robolectric by alternating main-looper idles with 50
 * ms sleeps. idleUntil stops as soon as its condition holds and fails with an AssertionError after
 * 20 seconds, while idleFor keeps going for a fixed time.
 */
package com.allalix.hdsmyc.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the Parse SDK's background threads answer. */
final class Looping {
    private Looping() {
    }

    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs every task already queued on the main looper, so callbacks that other threads
            // posted during the last sleep run on this pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(50);
        }
    }

    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        // One more idle after the loop, so idleFor(0) still runs the queued tasks once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
