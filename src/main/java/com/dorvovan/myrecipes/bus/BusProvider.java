package com.dorvovan.myrecipes.bus;

import com.squareup.otto.Bus;

/**
 * The one Otto bus of the app. It keeps Otto's default main-thread rule: events are posted from
 * the UI thread (Retrofit 1 delivers its callbacks there, AsyncTasks post in onPostExecute), and a
 * post from any other thread throws.
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
