package com.dorvofen.core.internal;

import android.content.Context;
import android.content.Intent;

/**
 * Hands tasks to the CoreService.
 */
public class CoreServiceManager {

    private Context mContext;

    public CoreServiceManager(Context context) {
        mContext = context;
    }

    /**
     * The CoreServiceManager of the factory.
     * @param context Context
     * @return CoreServiceManager
     */
    public static CoreServiceManager createCoreServiceManager(Context context) {
        // Returns whatever the factory builds, which may be a different instance on each call.
        return CoreFactory.createCoreServiceManager(context);
    }

    /**
     * Start the CoreService with the task to queue.
     * @param task CoreServiceTask
     * @param allowDuplicates boolean whether a task already stored may be queued again
     */
    public void addTask(CoreServiceTask task, boolean allowDuplicates) {
        Intent intent = new Intent(mContext, CoreService.class);
        // The task travels as a Parcelable, so the service works on a copy; later changes to this
        // object do not reach it.
        intent.putExtra(CoreService.ARG_CORE_SERVICE_TASK, task);
        intent.putExtra(CoreService.ARG_ALLOW_DUPLICATES, allowDuplicates);
        // Each call sends one more intent to the service; with allowDuplicates false, a task
        // already stored is not queued again.
        mContext.startService(intent);
    }
}
