/*
 * Loads a photo from the app's photos folder on external storage, named by the "filename" extra,
 * into a CropImageView. Buttons rotate the image, crop it, restore the file's image and toggle a
 * fixed 2:1 aspect ratio. Crop replaces the shown bitmap with the cropped one, and reset rereads
 * the file. The save menu item starts SaveImage, which shows a progress dialog and writes the
 * view's bitmap through saveToSD off the main thread. It then either returns the saved file name
 * with RESULT_OK and finishes, or shows a snackbar.
 */
package com.dorvovan.myrecipes.view.cropper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.github.mrengineer13.snackbar.SnackBar;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class CropperActivity extends AppCompatActivity {
  private CropImageView  mCropImageView;
  private String         photoPath;
  private Button         resetButton;
  private Button         aspectButton;
  private Button         cropButton;

  private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
  private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

  /**
   * Kept in saved state across recreation; onCreate sets the view's ratio from the default
   * constants directly.
   */
  private int                 mAspectRatioX  = DEFAULT_ASPECT_RATIO_VALUESX;
  private int                 mAspectRatioY  = DEFAULT_ASPECT_RATIO_VALUESY;

  /**
   * 400 by 200 is a 2:1 width-to-height ratio.
   */
  private static final int    DEFAULT_ASPECT_RATIO_VALUESX = 400;
  private static final int    DEFAULT_ASPECT_RATIO_VALUESY = 200;
  private static final int    ROTATE_NINETY_DEGREES  = 90;
  private static final int    ON_TOUCH               = 1;

  @Override
  protected void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
    bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle) {
    super.onRestoreInstanceState(bundle);
    // Only called with a bundle that onSaveInstanceState filled, so both keys are present.
    mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
    mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cropper);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getString(R.string.crop_rotate));
    
    Utils.lookOrientation(this);
    
    // getExtras() must be non-null, so the launching intent has to carry extras.
    String filename = getIntent().getExtras()
        .getString("filename");

    // saveToSD writes into this same folder, and the reset button rereads this path.
    photoPath = Environment.getExternalStorageDirectory() + "/myrecipes/photos/" + filename;

    mCropImageView = (CropImageView) findViewById(R.id.CropImageView);
    try {
    // decodeFile returns null rather than throwing when the file cannot be decoded, so the
    // snackbar shows only for exceptions raised while decoding or setting the image.
    mCropImageView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
    }catch (Exception e) {
      new SnackBar.Builder(this)
      .withMessage(getString(R.string.error_loading_image))
      .withStyle(SnackBar.Style.DEFAULT)
      .withDuration(
          (short) 3500)
      .show();
    }

    mCropImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUESX, DEFAULT_ASPECT_RATIO_VALUESY);
    mCropImageView.setFixedAspectRatio(true);

    // buttonRotate
    final Button rotateButton = (Button) findViewById(R.id.button_rotate);
    rotateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // Catching OutOfMemoryError turns a failed rotation into a message instead of ending the
          // app.
          mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
        } catch (OutOfMemoryError e) {
          new SnackBar.Builder(CropperActivity.this)
          .withMessage("OutOfMemoryError")
          .withStyle(SnackBar.Style.DEFAULT)
          .withDuration(
              (short) 3500)
          .show();
        }
      }
    });

    // buttonReset
    resetButton = (Button) findViewById(R.id.button_reset_cropp);
    cropButton = (Button) findViewById(R.id.button_cropp);
    cropButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          // The crop becomes the shown bitmap, so a later crop works on it and save writes it;
          // reset is enabled so the full file can be reloaded.
          mCropImageView.setImageBitmap(mCropImageView.getCroppedImage());
          resetButton.setEnabled(true);
        } catch (OutOfMemoryError e) {
          new SnackBar.Builder(CropperActivity.this)
          .withMessage(getString(R.string.no_memory_crop))
          .withStyle(SnackBar.Style.DEFAULT)
          .withDuration(
              (short) 3500)
          .show();
        } catch (IllegalArgumentException e) {
        }
      }
    });
    resetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reset image view
        mCropImageView.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        // Reset disables itself until the next crop; rotation alone does not enable it.
        resetButton.setEnabled(false);
      }
    });

    aspectButton = (Button) findViewById(R.id.button_aspect);
    final AppCompatActivity activity = this;
    aspectButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Switching to free cropping shows the recommended-ratio message and relabels the button
        // to offer the recommended ratio back; switching again fixes the ratio and offers free
        // cropping.
        if (mCropImageView.getFixedAspectRatio()) {
          new SnackBar.Builder(activity)
          .withMessage(getString(R.string.recommendet_aspect))
          .withStyle(SnackBar.Style.DEFAULT)
          .withDuration(
              (short) 3500)
          .show();
          mCropImageView.setFixedAspectRatio(false);
          aspectButton.setText(getString(R.string.recommended_aspect_title));
        } else {
          mCropImageView.setFixedAspectRatio(true);
          aspectButton.setText(getString(R.string.free_aspect));
        }
      }
    });

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.cropper_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
      break;

      case R.id.action_cropper_save:
        // The bitmap is read here on the main thread before the task starts; the task only writes
        // it.
        new SaveImage(this, mCropImageView.getImageBitmap()).execute();
      break;

      default:
        result = super.onOptionsItemSelected(item);
      break;
    }
    return result;
  }

  /**
   * Always writes the same temp.jpg, overwriting any earlier result, at JPEG quality 100. When
   * writing fails, the failure is logged and null is returned.
   */
  public String saveToSD(Bitmap outputImage) {
    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/myrecipes/photos/");
    mediaStorageDir.mkdirs();

    String filename = "temp.jpg";
    File myImage = new File(mediaStorageDir, filename);
    // try-with-resources closes the stream on every path, including when compress or flush throws.
    try (FileOutputStream out = new FileOutputStream(myImage)) {
      outputImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.flush();
    } catch (IllegalStateException ie) {
      Log.w("saveToSD", "Error saving image file: " + ie.getMessage());
      return null;
    } catch (Exception e) {
      Log.w("saveToSD", "Error saving image file: " + e.getMessage());
      e.printStackTrace();
      return null;
    }
    // Returns only the bare name, not the full path; the caller passes it back as the "filename"
    // result.
    return filename;
  }
  
  /**
   * Inner class, so it calls the activity's saveToSD, setResult, finish and getString directly;
   * the weak reference is used only for the dialog and the snackbar's context.
   */
  private class SaveImage extends AsyncTask<Void, Void, String> {

    private WeakReference<Activity> mActivity;
    private ProgressDialog mDialog;
    private Bitmap bitmap;
    
    public SaveImage(Activity mActivity, Bitmap bitmap) {
      this.mActivity = new WeakReference<Activity>(mActivity);
      this.bitmap = bitmap;
    }

    @Override
    public void onPreExecute() {
      mDialog = new ProgressDialog(mActivity.get());
      mDialog.setIndeterminate(true);
      mDialog.setMessage("Loading..");
      // Cancelable lets the user dismiss the dialog; nothing here cancels the task, so the save
      // still completes.
      mDialog.setCancelable(true);
      mDialog.show();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The result stays null when the view holds no bitmap or it could not be written; both
        // cases show the no_crop message.
        String path = null;

        if (bitmap != null) {
            // Runs on the worker thread, so the JPEG compression and file write stay off the main
            // thread.
            path = saveToSD(bitmap);
        }

        return path;
    }

    @Override
    protected void onPostExecute(final String res) {

      if (mDialog != null) {
        mDialog.dismiss();
      }

      if (res != null) {
        // The caller receives "temp.jpg" under the "filename" extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("filename", res);
        setResult(RESULT_OK, returnIntent);
        finish();
        } else {
          new SnackBar.Builder(mActivity.get())
          .withMessage(getString(R.string.no_crop))
          .withStyle(SnackBar.Style.DEFAULT)
          .withDuration((short) 3500)
          .show();
        }
    }
  }

  
}
