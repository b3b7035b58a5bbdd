package com.dorvofen.core.internal;

import android.content.Intent;

import com.dorvofen.core.CoreModuleManager;
import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;

/**
 * Runs one task through the modules on a worker thread and tells the service
 * how it went.
 */
class ModuleRunnable implements Runnable {

    private static final String TAG = "ModuleRunnable";

    private CoreService mService;
    private CoreServiceTask mTask;
    /**
     * Running from creation on, so the service does not start another task before the thread runs.
     */
    private volatile boolean mIsRunning;
    private long mStartTime;

    public ModuleRunnable(CoreService service, CoreServiceTask task) {
        mService = service;
        mTask = task;
        // A null task never runs, so it never counts as running or timed out.
        mIsRunning = (task != null);
        // Timed from creation, not from run, so time spent waiting for the thread counts toward
        // the timeout.
        mStartTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        if (mTask == null) {
            return;
        }
        PwLog.d(TAG, "running task: " + mTask);
        CoreModuleManager manager = PwCoreModule.getInstance().getCoreModuleManager();
        // A null manager, before PwCoreSession.start has set one, counts as a failure.
        boolean isSuccess = manager != null && manager.handleServiceAction(mService, mTask);
        // Cleared before the service is restarted, so the service sees this task as finished when
        // the intent arrives.
        mIsRunning = false;

        if (isSuccess) {
            // the service removes the task and runs the next one
            Intent intent = new Intent(mService, CoreService.class);
            intent.putExtra(CoreService.ARG_CORE_SERVICE_TASK, mTask);
            intent.putExtra(CoreService.ARG_ON_TASK_SUCCESS, true);
            mService.startService(intent);
        } else {
            PwLog.d(TAG, "task failed: " + mTask);
            // On failure the service starts without the task; the task is not removed.
            CoreService.startService(mService);
        }
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Whether the task has been running longer than CoreService.SERVICE_TIMEOUT_SEC.
     */
    public boolean isTimedOut() {
        // SERVICE_TIMEOUT_SEC is in seconds: with 60, the task times out after 60000 ms. A
        // finished task never times out.
        return mIsRunning && System.currentTimeMillis() - mStartTime > CoreService.SERVICE_TIMEOUT_SEC * 1000L;
    }
}
