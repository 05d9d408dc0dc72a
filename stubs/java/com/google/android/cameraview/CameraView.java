package com.google.android.cameraview;

// Stands in for the camera (the device, through a CameraView preview): takePicture delivers as its
// JPEG the bytes of the image file that the system property "camera.picture" names.

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final String TAG = "CameraView";

    private final List<Callback> mCallbacks = new ArrayList<>();

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * The stand-in has no preview to start or stop.
     */
    public void start() {
    }

    public void stop() {
    }

    /**
     * The callbacks get the picture on the main thread.
     */
    public void takePicture() {
        final byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(System.getProperty("camera.picture", "")));
        } catch (IOException e) {
            Log.e(TAG, "No picture: " + e.getMessage());
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : mCallbacks) {
                    callback.onPictureTaken(CameraView.this, data);
                }
            }
        });
    }

    public abstract static class Callback {
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }
}
