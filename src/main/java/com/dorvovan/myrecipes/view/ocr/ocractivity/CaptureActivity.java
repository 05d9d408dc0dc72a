/*
 * Shows a camera preview and takes a picture when the capture button is pressed. The JPEG bytes go
 * to an AsyncTask that saves them to the cache, runs Tesseract over the file and finishes the
 * activity with the text as its result. The camera runs only between onResume and onPause.
 */
package com.dorvovan.myrecipes.view.ocr.ocractivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.view.ocr.language.LanguageCodeHelper;
import com.google.android.cameraview.CameraView;
import com.googlecode.tesseract.android.TessBaseAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Takes a picture with the camera and reads its text in the user's language. The result holds the
 * text as "ocrtext" and the "Choice" extra it was started with as "choice".
 */
public class CaptureActivity extends AppCompatActivity {

    private static final String TAG = "CaptureActivity";

    private CameraView mCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        mCameraView = (CameraView) findViewById(R.id.camera);
        mCameraView.addCallback(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                // A new task for each picture, because an AsyncTask instance can be executed only
                // once.
                new ReadText(data).execute();
            }
        });

        findViewById(R.id.button_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraView.takePicture();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.start();
    }

    @Override
    protected void onPause() {
        // The camera is released whenever the activity leaves the foreground; onResume starts it
        // again.
        mCameraView.stop();
        super.onPause();
    }

    /**
     * Reads the picture's text off the main thread, in English when the user's language has no
     * data, and ends the activity with it. A failed read ends it cancelled.
     */
    private class ReadText extends AsyncTask<Void, Void, String> {

        private final byte[] mData;

        ReadText(byte[] data) {
            mData = data;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The name is fixed, so each picture overwrites the previous one in the cache.
            File picture = new File(getCacheDir(), "ocr.jpg");
            try (FileOutputStream out = new FileOutputStream(picture)) {
                out.write(mData);
            } catch (IOException e) {
                Log.e(TAG, "Could not save picture. " + e.getMessage());
                // A null result makes onPostExecute finish the activity cancelled.
                return null;
            }

            // Tesseract language data is named by three-letter codes, so the two-letter device
            // code is converted: "sv" becomes "swe".
            String language = new Locale(LanguageCodeHelper.getUsersLanguage(getApplicationContext())).getISO3Language();
            TessBaseAPI baseApi = new TessBaseAPI();
            if (!baseApi.init(getFilesDir().getPath(), language)) {
                baseApi.init(getFilesDir().getPath(), "eng");
            }
            baseApi.setImage(picture);
            String text = baseApi.getUTF8Text();
            // Frees Tesseract's native resources; baseApi cannot be used after this.
            baseApi.end();
            return text;
        }

        @Override
        protected void onPostExecute(String text) {
            if (text != null) {
                Intent result = new Intent();
                result.putExtra("ocrtext", text);
                // The starting intent's "Choice" extra is passed back unchanged, or 0 when it was
                // not set.
                result.putExtra("choice", getIntent().getIntExtra("Choice", 0));
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
