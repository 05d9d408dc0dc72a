package com.dorvovan.myrecipes.network;

import com.dorvovan.myrecipes.database.DatabaseConnect;
import com.google.gson.Gson;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds the one RestAdapter of the app. Its endpoint is the "api" folder under the server address
 * that DatabaseConnect uses, so "/../get_recipe/..." reaches DatabaseConnect's get_recipe folder.
 */
public class RestClient {

    private static API sApi;

    public static synchronized API get() {
        if (sApi == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(DatabaseConnect.mUrl + "api")
                    .setConverter(new GsonConverter(new Gson()))
                    .build();
            sApi = restAdapter.create(API.class);
        }
        return sApi;
    }
}
