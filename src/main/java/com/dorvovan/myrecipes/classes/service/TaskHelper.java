package com.dorvovan.myrecipes.classes.service;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so that they run beside each other rather than
 * one after another on the serial executor.
 */
public class TaskHelper {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
