package com.dorvofen.core;

import android.content.Context;

import com.dorvofen.core.internal.CoreServiceTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modules registered with the core session and hands them the
 * core service tasks.
 */
public class CoreModuleManager {

    private final List<CoreModule> mModules = new ArrayList<CoreModule>();

    public CoreModuleManager() {}

    /**
     * Register a module; a module already registered is not added again.
     * @param module CoreModule
     */
    void registerModule(CoreModule module) {
        synchronized (mModules) {
            // Uses equals, so registering the same module again, as a repeated start does, keeps
            // it once in its first position.
            if (!mModules.contains(module)) {
                mModules.add(module);
            }
        }
    }

    /**
     * The registered modules, each as its toString().
     * @return String[] the installed modules
     */
    public String[] getInstallModules() {
        synchronized (mModules) {
            String[] modules = new String[mModules.size()];
            for (int i = 0; i < modules.length; i++) {
                modules[i] = mModules.get(i).toString();
            }
            return modules;
        }
    }

    /**
     * Give the task to each module in turn until one handles it.
     * @param context Context
     * @param task CoreServiceTask
     * @return boolean whether a module handled the task successfully
     */
    public boolean handleServiceAction(Context context, CoreServiceTask task) {
        List<CoreModule> modules;
        synchronized (mModules) {
            // Copied under the lock so that modules can register while a task runs and
            // onServiceAction runs without holding the lock.
            modules = new ArrayList<CoreModule>(mModules);
        }
        // Modules are asked in registration order and the first that returns true ends the loop;
        // with no modules the result is false.
        for (CoreModule module : modules) {
            if (module.onServiceAction(context, task)) {
                return true;
            }
        }
        return false;
    }
}
