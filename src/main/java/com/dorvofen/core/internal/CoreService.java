package com.dorvofen.core.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.dorvofen.core.PwLog;

/**
 * Service class for other Dorvofen modules. The Core Service runs
 * regardless of Android's Activity Lifecycle. Other modules submit their
 * background tasks to it.
 */
public final class CoreService extends Service {
    
    /**
     * The TAG for logging.
     */
    private static final String TAG = "CoreService";

    /**
     * Service timeout in seconds after last task is completed.
     */
    protected static final int SERVICE_TIMEOUT_SEC = 30;
    
    /**
     * For starting the service
     */
    public static final String ACTION_SERVICE = "com.dorvofen.core.coreservice.ACTION_SERVICE";
    
    /**
     * Maximum number of tasks kept in the db
     */
    private static final int MAX_TASKS = 100;
    
    /**
     * To stop the service
     */
    public static final String ARG_STOP_SERVICE = "com.dorvofen.core.coreservice.stop";
    
    /**
     * Flag to put task on to the queue when the service starts up.
     */
    public static final String ARG_CORE_SERVICE_TASK = "com.dorvofen.core.coreservice.core_service_task";
    
    /**
     * Indicator whether duplicate tasks are allowed on the queue.
     */
    public static final String ARG_ALLOW_DUPLICATES = "com.dorvofen.core.coreservice.allow_duplicates";
    
    /**
     * Indicates that the given task completed successfully
     */
    public static final String ARG_ON_TASK_SUCCESS = "com.dorvofen.core.coreservice.on_task_success";
    
    /**
     * Indicates the service has been started on network connection.
     */
    public static final String ARG_ON_CONNECT = "com.dorvofen.core.coreservice.on_connect";
    
    /**
     * Service is running.
     */
    private static boolean mIsRunning = false;
    
    /**
     * Service is stopping
     */
    private static boolean mIsStopping = false;
    
    /**
     * The SQlite to handle persistent storage of the service tasks.
     */
    private CoreProvider mDb;
    
    /**
     * The cursor to deal with retrieving concurrency data from the provider.
     */
    private Cursor mTasks;
    
    /**
     * The service Handler
     */
    private static Handler mHandler;
    
    /**
     * Created only for ACTION_THREAD_LOCATION tasks and released by clearLocation once a fix
     * arrives or the service is destroyed.
     */
    private LocationHandler mLocationHandler;
    /**
     * Last-known fixes older than this, 120000 ms, are discarded rather than attached to the task.
     */
    private static final int LOCATION_LAST_KNOWN_MIN = 120 * 1000; // 2 minutes in ms
    
    /**
     * Static, so it outlives a single service instance until onDestroy clears it; it also serves
     * as the lock that stops two tasks starting at once.
     */
    private static ModuleRunnable mModuleRunnable;
    
    /**
     * Setup the service by setting the handler and Database
     */
    @Override
    public void onCreate() {
        // The flags are static, so they are reset here for a fresh instance; they are cleared
        // again in onDestroy.
        mIsStopping = false;
        mIsRunning = true;
        super.onCreate();
        mDb = new CoreProvider(this);
        // Created on the main thread, so work posted to it from task threads runs on the main
        // looper.
        mHandler = new Handler();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mIsStopping = false;
        mIsRunning = true;
        // Assumes a non-null intent; START_REDELIVER_INTENT redelivers the original intent after a
        // restart.
        final CoreServiceTask task = intent.getParcelableExtra(ARG_CORE_SERVICE_TASK);
        if (intent.getBooleanExtra(ARG_STOP_SERVICE, false)) {
            stopSelf(startId);
        } else if (task != null) {
            PwLog.d(TAG, "starting service with task.");
            boolean duplicate;
            
            // Presence of the key, not its value, separates a new task from a completion report;
            // getExtras() is non-null here because the task extra was found.
            if (!intent.getExtras().containsKey(ARG_ON_TASK_SUCCESS)) { 
                duplicate = intent.getBooleanExtra(ARG_ALLOW_DUPLICATES, false);
                addTask(task, duplicate);
            } else {
                if (intent.getBooleanExtra(ARG_ON_TASK_SUCCESS, false)) {
                    PwLog.d(TAG, "starting service with successful task completed");
                    // Removal runs on a worker thread because it touches the database; the start
                    // that follows then runs the next task.
                    removeTaskInBackground(task);
                    startService(this);
                }
            }
        } else if(intent.getBooleanExtra(ARG_ON_CONNECT, false)) {
            PwLog.d(TAG, "starting service from network connection");
            // Database reads are kept off the main thread; the restart afterwards runs the
            // reloaded tasks.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    requeryTaskCursor();
                    startService(CoreService.this);
                }
            }).start();

        } else {
            // started with no arguments: run the next task unless one is
            // already running
            PwLog.d(TAG, "starting service with no args");
            if (mModuleRunnable == null) {
                // A placeholder with a null task, which lets the lock and the checks below work
                // before any task has run.
                mModuleRunnable = new ModuleRunnable(this, null);
            }
            synchronized (mModuleRunnable) {
                // A timed-out runner counts as free, so a hung task cannot block the queue
                // forever.
                if (mModuleRunnable.isTimedOut() || !mModuleRunnable.isRunning()) {
                    executeNextTask();
                }
            }
        }

        // If the process is killed, the last intent is delivered again, so pending tasks and stop
        // requests are not lost.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Get the next task and run it according to its action.
     */
    private synchronized void executeNextTask() {
        
        // A zero from isInternetAvailable is taken to mean there is no connection; the service
        // stops, and CoreReceiver restarts it on reconnect.
        if (mIsStopping || Utils.isInternetAvailable(this) == 0) {
            stopSelf();
            return;
        }
        
        // mTasks stays null until requeryTaskCursor has run, for example after an add or a
        // reconnect.
        if (mTasks == null) {
            // Task cursor not loaded by this instance yet: load the stored tasks first.
            requeryTaskCursor();
        }
        
        CoreServiceTask currentTask;
        synchronized (mTasks) {
            if (mTasks.getCount() == 0) {
                stopSelf();
                return;
            } else {
                // advance the cursor to the next task row
                mTasks.moveToNext();
                // Reaching the end means every task in this cursor has been dispatched once.
                if (mTasks.isAfterLast()) {
                    stopSelf();
                    return;
                }
            }

            // The task is built inside the lock because a requery may replace mTasks.
            currentTask = new CoreServiceTask(mTasks);
        }

        // retrieve the task action
        String action = currentTask.getAction();
        // run the task according to its action
        if (action.equals("com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD")) {
            // These action strings must match exactly the values stored by CoreServiceTask; an
            // unknown action is skipped silently.
            startModuleThread(currentTask);
        } else if (action.equals("com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD_LOCATION")) {
            startLocation(currentTask);
        } else if (action.equals("com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD_LASTKNOWNLOCATION")) {
            startLastKnownLocation(currentTask);
        }

    }
    
    private void clearLocation() {
        // Unregisters so updates stop draining the battery once a fix is taken or the service
        // ends.
        if(mLocationHandler != null) {
            mLocationHandler.unRegisterLocationManager();
            mLocationHandler = null;
        }
    }
    
    private void startLocation(final CoreServiceTask task) {
        
        // A task that already has its location (the flag set after a fix) skips straight to
        // running, for example after it is redelivered.
        if (task.getIsFetchingLocation()) {
            startModuleThread(task);
        } else {
            if (mLocationHandler == null) {
                mLocationHandler = new LocationHandler(getApplicationContext());
            }
            // The listener replaces any earlier one, so only the latest location task receives the
            // fix.
            mLocationHandler.setOnLocationHandler(new LocationHandler.LocationHandlerListener() {
                
                @Override
                public void onLocationDataProcessed(Location location) {
                    // Stops updates before the task runs, so a second fix cannot start the task
                    // again.
                    clearLocation();
                    task.setLocation(location);
                    task.setIsFetchingLocation(true);
                    startModuleThread(task);
                }
            });
            mLocationHandler.registerLocationManager();
        }
    }
    
    private void startLastKnownLocation(final CoreServiceTask task) {
        if (!task.getIsFetchingLocation()) {
            Criteria criteria = new Criteria();
            // Uses the system service directly and bypasses any LocationManager injected into
            // CoreFactory.
            LocationManager locationM = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // true limits the choice to enabled providers; the result is null when none qualify.
            String provider = locationM.getBestProvider(criteria, true);
            Location location = null;
            if (provider != null) {
                location = locationM.getLastKnownLocation(provider);
            }
            if (location != null) {
                // Negative age means the fix is in the past. For example, a fix 180000 ms old
                // gives -180000 < -120000, so it is dropped.
                boolean isSignificantlyOlder = (location.getTime() - System.currentTimeMillis()) < -1 * LOCATION_LAST_KNOWN_MIN;
                if (!isSignificantlyOlder) {
                    task.setLocation(location);
                }
            }
            
            // Set even when no usable fix was found, so the task still runs once, without a
            // location.
            task.setIsFetchingLocation(true);
        }

        startModuleThread(task);
    }
    
    private void startModuleThread(CoreServiceTask task) {
        // Replaces the shared runner, so onStartCommand's running check then refers to this task.
        mModuleRunnable = new ModuleRunnable(this, task);
        (new Thread(mModuleRunnable)).start();
    }
    
    /**
     * A utility command to delegate the start of the core service
     * 
     * @param context Context
     */
    public static void startService(Context context) {
        if (context != null) {
            PwLog.d(TAG, "startService");
            Intent start = new Intent(context, CoreService.class);
            // A start with no extras makes onStartCommand try the next task.
            context.startService(start);
        }
    }
    
    /**
     * Stop the core service
     * 
     * @param context Context
     */
    public static void stopService(Context context) {
        if (context != null) {
            PwLog.d(TAG, "stopService");
            Intent start = new Intent(context, CoreService.class);
            start.putExtra(ARG_STOP_SERVICE, true);
            // The stop request goes through onStartCommand, so stopSelf is called with that
            // request's start id.
            context.startService(start);
        }
    }

    /**
     * Stop location updates and close the persistent storage of the tasks
     */
    @Override
    public void onDestroy() {
        // Set first so that any executeNextTask still running stops instead of dispatching.
        mIsStopping = true;
        super.onDestroy();
        
        clearLocation();
        
        mModuleRunnable = null;
        // Locks on mDb so close waits for an addTask worker that is in the middle of a database
        // operation.
        synchronized (mDb) {
            if (mTasks != null) {
                mTasks.close();
            }
            mDb.close();
        }
        mIsStopping = false;
        mIsRunning = false;
    }
    
    /**
     * To check whether the service started
     * 
     * @return boolean service started
     */
    public static boolean isRunning() {
        return mIsRunning;
    }
    
    /**
     * To check if service is stopping
     * 
     * @return boolean service stopping
     */
    public static boolean isStopping() {
        return mIsStopping;
    }

    /**
     * To offer the running thread an ability to access the service handler.
     * 
     * @return Handler the handler attached to the service
     */
    public static Handler getServiceHandler() {
        return mHandler;
    }

    /**
     * Call-back for running thread task for when a task is successful, this
     * call-back removes the successful task from the list of tasks to be
     * executed
     * 
     * @param context the context to execute the task under
     * @param task the task the execute
     */
    public void onSuccessfulTask(Context context, CoreServiceTask task) {
        PwLog.d(TAG, "onSuccessful Task");
        // A null context makes the call do nothing, and the task stays queued to run again.
        if (context != null) {
            removeTask(task);
        }
    }
    
    /**
     * add the task to the local db
     * @param task
     */
    private void addTask(final CoreServiceTask task, final boolean allowDuplicates) {
        PwLog.d(TAG, "addTask: " + task + " / " + allowDuplicates);
        if (task != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mDb) {
                        // The check uses getDbId, the row id, so it catches only a task that
                        // already has a stored row.
                        if (!allowDuplicates) {
                            Cursor cursor = mDb.getCoreServiceTaskByTaskId(task.getDbId());
                            int count = cursor.getCount();
                            cursor.close();
                            if (count != 0) {
                                return;
                            }
                        }
                        // Exactly 99 rows triggers eviction before the insert; any other count
                        // leaves the trim to requeryTaskCursor.
                        if (mTasks != null && mTasks.getCount() == MAX_TASKS - 1) {
                            PwLog.d(TAG, "new task, exceeded max tasks allowed, deleting some");
                            // only delete if we are going to be at the limit
                            mDb.deleteCoreServiceTaskByFirstSessionId();
                        }
                        PwLog.d(TAG, "inserting task!");
                        mDb.insertCoreServiceTask(task, CoreService.this);
                        
                        // The requery must come before executeNextTask so the new row is visible
                        // to the cursor.
                        requeryTaskCursor();
                        executeNextTask();
                    }
                }
            }).start();
        }
    }
    
    /**
     * Delete the task from the local db
     * @param task
     */
    private void removeTask(CoreServiceTask task) {
        PwLog.d(TAG, "removeTask: " + task);
        if (task != null) {
            // Deletes by row id; the array holds just this one id.
            int deleted = mDb.deleteCoreServiceTaskByTaskIds(new Long[] { task.getDbId() });
            PwLog.d(TAG, "deleted: " + deleted);
            requeryTaskCursor();
        } // task != null
    }
    
    /**
     * can be called from main thread.
     */
    private void removeTaskInBackground(final CoreServiceTask task) {
        PwLog.d(TAG, "removeTask in Background");
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeTask(task);
            }
        }).start();
        
    }
    
    /**
     * In order to keep up with the concurrency of incoming database queries,
     * it's best to requery the mTasks until stopping the service.
     */
    private synchronized void requeryTaskCursor() {
        PwLog.d(TAG, "requeryTaskCursor");
        // synchronize on the concurrent resource
        int numTasks;
        // The first load starts before the first row, so the next moveToNext reaches row 0.
        if (mTasks == null) {
            mTasks = mDb.getAllCoreServiceTasks();
            numTasks = mTasks.getCount();
        } else {
            synchronized(mTasks) {
                // tasks have been set, re-query at same position.
                int pos = mTasks.getPosition() - 1; // -1 for moveToNext call.
                pos = pos < 0 ? 0 : pos; 
                mTasks.close();
                mTasks = mDb.getAllCoreServiceTasks();
                // Rows removed meanwhile shift the indexes, so the restored position may skip or
                // repeat a task.
                mTasks.moveToPosition(pos);
                numTasks = mTasks.getCount();
            }
        }

        PwLog.i(TAG, "tasks in db: " + numTasks);
        if (numTasks == 0) {
            stopSelf();
        } else if (numTasks > MAX_TASKS) {
            PwLog.d(TAG, "in requery, exceeded max tasks allowed, deleting some");

            // clip the number of tasks by deleting the oldest session's group
            int deleted = mDb.deleteCoreServiceTaskByFirstSessionId();
            PwLog.d(TAG, "deleted " + deleted);
            
            requeryTaskCursor();
            
        }
    }

}
