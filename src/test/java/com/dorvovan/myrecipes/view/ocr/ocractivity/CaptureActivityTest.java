/*
 * Renders a known phrase into a PNG and passes its path through the camera.picture system
 * property. It stores a recipe in SqliteDatabase and opens EditActivity on it, then follows the
 * camera button to CaptureActivity. After the capture, it passes CaptureActivity's result back to
 * EditActivity and checks the description.
 */
package com.dorvovan.myrecipes.view.ocr.ocractivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.mainactivity.NewRecipeFragment;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.recipe.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Printed text the camera sees is read and added to the recipe's description. */
    @Test
    public void textReadFromPictureIsAddedToDescription() throws Exception {
        File picture = File.createTempFile("printed", ".png");
        picture.deleteOnExit();
        // The canvas is 900 by 200 and white, with 56-point black antialiased sans-serif text on
        // baseline 120, starting at x 40.
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 56));
        g.drawString("Fry the onions gently", 40, 120);
        g.dispose();
        ImageIO.write(image, "png", picture);
        // System properties are global to the JVM, so this path stays set for later tests in the
        // same run.
        System.setProperty("camera.picture", picture.getPath());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Recipe recipe = new Recipe();
        recipe.setRecipeId("12");
        recipe.setTitle("Onion soup");
        // The trailing space is why the expected text below, "Slice. Fry the onions gently", is
        // this value with the phrase appended unchanged.
        recipe.setDescription("Slice. ");
        recipe.setImageName("0");
        // Stored before EditActivity is built, because that activity is opened by this id through
        // its recipeid extra.
        SqliteDatabase.getInstance(app).newRecipe(recipe);

        EditActivity editActivity = Robolectric.buildActivity(EditActivity.class,
                new Intent(app, EditActivity.class).putExtra("recipeid", "12")).setup().get();
        NewRecipeFragment fragment = (NewRecipeFragment) editActivity.getSupportFragmentManager()
                .findFragmentByTag("NewRecipeFragment");
        fragment.onCameraClicked();
        // Idling runs what the click posted, so the start of CaptureActivity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult capture = shadowOf(editActivity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        CaptureActivity captureActivity = Robolectric.buildActivity(CaptureActivity.class, capture.intent)
                .setup().get();
        captureActivity.findViewById(R.id.button_capture).performClick();
        // Polls up to 600 times, sleeping 50 ms each time (about 30 seconds), and stops as soon as
        // the activity is finishing.
        for (int i = 0; i < 600 && !captureActivity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(captureActivity).getResultCode());

        // Delivers the capture's result to EditActivity, matched to the intent it was started
        // with.
        shadowOf(editActivity).receiveResult(capture.intent, Activity.RESULT_OK,
                shadowOf(captureActivity).getResultIntent());
        EditText description = (EditText) editActivity.findViewById(R.id.editText_description);
        assertEquals("Slice. Fry the onions gently", description.getText().toString());
    }
}
