package com.dorvovan.myrecipes.classes;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder, such as the images kept there.
 */
public class ClearCache {

    public static void trimCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Deletes file, and first everything inside it when it is a folder.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
