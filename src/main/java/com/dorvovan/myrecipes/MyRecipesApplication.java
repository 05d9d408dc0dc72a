package com.dorvovan.myrecipes;

import android.app.Application;

import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.bus.DatabaseManager;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one DatabaseManager, registered on the bus for the application's life so that
 * every event the screens post reaches it, and the analytics tracker.
 */
public class MyRecipesApplication extends Application {

    private DatabaseManager mDatabaseManager;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabaseManager = new DatabaseManager(getApplicationContext(), this);
        BusProvider.getInstance().register(mDatabaseManager);
    }

    /**
     * Only an emulated process ends here (Robolectric after each test); the manager leaves the bus
     * with its application.
     */
    @Override
    public void onTerminate() {
        BusProvider.getInstance().unregister(mDatabaseManager);
        super.onTerminate();
    }

    public DatabaseManager getDatabaseManager() {
        return mDatabaseManager;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
