package com.dorvofen.core.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        // Threads alive when the drain began. Newer ones still in Thread's own frames count as
        // busy.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        List<Intent> others = new ArrayList<Intent>();
        int idleChecks = 0;
        // Ends after three checks in a row, about 10 ms apart, with nothing queued and no worker
        // running. A delivery or a busy worker starts the count over.
        while (idleChecks < 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("CoreService still busy after " + timeoutMs + " ms");
            }
            // busy is read before the queue: a worker records its last intent before it ends
            boolean busy = workersBusy(before);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(mApp).getNextStartedService();
            if (next == null) {
                idleChecks = busy ? 0 : idleChecks + 1;
                Thread.sleep(10);
            } else if (next.getComponent() != null && CoreService.class.getName().equals(next.getComponent().getClassName())) {
                idleChecks = 0;
                deliver(next);
            } else {
                // getNextStartedService removes the intent, so other services' intents are kept
                // and started again after the loop.
                others.add(next);
            }
        }
        // Destroyed only if it stopped itself after its latest command. Otherwise the next drain
        // delivers to the same instance.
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
        // Start ids keep rising across commands and drains, as the system's do.
        mController.withIntent(intent).startCommand(0, ++mStartId);
    }

    /**
     * Whether a thread of the service (a queue worker or a ModuleRunnable) runs, or a thread
     * started since the drain began has not reached its own code yet.
     */
    private static boolean workersBusy(Set<Thread> before) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            // True for a thread started since the drain began.
            boolean starting = !before.contains(thread.getKey());
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                // The "$" prefix matches any class nested in CoreService, such as its queue
                // workers.
                if (name.startsWith(CoreService.class.getName() + "$") || name.equals(ModuleRunnable.class.getName())) {
                    return true;
                }
                // Stays true only while every frame is Thread's own, meaning the thread has not
                // reached its runnable yet.
                starting &= name.equals(Thread.class.getName());
            }
            if (starting) {
                return true;
            }
        }
        return false;
    }
}
