package com.dorvofen.core.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: plays the part of the system for CoreService. {@link #drain(long)} hands the
 * CoreService start intents that Robolectric recorded to one service instance, waits for the
 * service's worker threads, and repeats until nothing is left; a service that stopped itself is
 * then destroyed, as the system would (the next intent creates a new one). Start intents of other
 * services are queued again, in order, for their own tests.
 */
public final class CoreServiceDriver {

    private final Application mApp;
    private ServiceController<CoreService> mController;
    private int mStartId;

    public CoreServiceDriver(Application app) {
        mApp = app;
    }

    /** The live service, or null when none runs. */
    public CoreService service() {
        return mController == null ? null : mController.get();
    }

    public void drain(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Intent> others = new ArrayList<Intent>();
        while (true) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("CoreService still busy after " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(mApp).getNextStartedService();
            if (next != null) {
                if (next.getComponent() != null && CoreService.class.getName().equals(next.getComponent().getClassName())) {
                    deliver(next);
                } else {
                    others.add(next);
                }
            } else if (workersBusy()) {
                Thread.sleep(10);
            } else {
                break;
            }
        }
        if (mController != null && shadowOf(mController.get()).isStoppedBySelf()) {
            mController.destroy();
            mController = null;
        }
        for (Intent intent : others) {
            mApp.startService(intent);
        }
    }

    private void deliver(Intent intent) {
        if (mController == null) {
            mController = Robolectric.buildService(CoreService.class, intent).create();
        } else {
            // only a stop after the latest command counts
            ReflectionHelpers.setField(shadowOf(mController.get()), "selfStopped", false);
        }
        mController.withIntent(intent).startCommand(0, ++mStartId);
    }

    /** Whether a thread of the service (a queue worker or a ModuleRunnable) is still running. */
    private static boolean workersBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                String name = frame.getClassName();
                if (name.startsWith(CoreService.class.getName() + "$") || name.equals(ModuleRunnable.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
