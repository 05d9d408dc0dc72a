/*
 * Drives the main activity's new-recipe form end to end against TestServer. Fields are typed, and
 * a picture comes from the gallery, the camera or the cropper through shadowed activity results.
 * Then the save button is pressed. Each test signs a user in and opens the form through
 * TestServer.openMain(3), and close() runs the activity down afterwards. The helpers share
 * mActivity and mController, and turn() replaces mActivity after a recreate, so every lookup must
 * use the current field. Results are checked on the server through RestClient and on the phone
 * through SqliteDatabase.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.dorvovan.myrecipes.view.cropper.CropperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.gujun.android.taggroup.TagGroup;

/**
 * NewRecipeFragment in MainRecipesActivity, saving through DatabaseManager to the server
 * replacement and SqliteDatabase.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRecipeTest {

    /**
     * The signed-in user, set before each test; its id reads the saved recipes back from the
     * server.
     */
    private User mUser;
    /**
     * Drives the activity's lifecycle: turn() recreates the activity through it and close() tears
     * it down after each test.
     */
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mActivity;

    /**
     * Started once for the whole class, before any test signs in.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openNewRecipe() throws Exception {
        mUser = TestServer.signIn();
        mController = TestServer.openMain(3);
        mActivity = mController.get();
    }

    @After
    public void close() {
        // Runs the activity down through pause, stop and destroy, so the next test's openMain
        // starts without this one still alive.
        mController.pause().stop().destroy();
    }

    private void type(int id, String text) {
        ((EditText) mActivity.findViewById(id)).setText(text);
    }

    /**
     * A sideways swipe over a field, as the user marks an ingredient as a header.
     */
    private static void swipe(View view) {
        // Both events share a down time. The up event comes 100 ms later and 290 px to the right
        // at the same height, a purely horizontal move.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 10, 0));
    }

    /**
     * Taps the picture and picks the item of the dialog that opens.
     */
    private void pickImageItem(int which) {
        mActivity.findViewById(R.id.imageView_newrecipe).performClick();
        // getLatestDialog gives the dialog the tap just opened. `which` is the item's zero-based
        // position in its list.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
        // Idling the main looper runs what the item's click posted, such as starting the picker
        // activity that the callers read next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 400 by 400 square of one colour, so the single pixel that shownColor reads gives that
     * colour.
     */
    private static BufferedImage picture(Color color) {
        return picture(color, 400, 400);
    }

    private static BufferedImage picture(Color color, int width, int height) {
        // TYPE_INT_RGB has no alpha, so the written PNG is opaque and compares equal to
        // Color.getRGB, whose alpha is full.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    /**
     * The gallery answers the picture's Uri.
     */
    private void pickFromGallery(BufferedImage image) throws Exception {
        // A real file on disk, deleted when the JVM exits, so the Uri.fromFile answer points at
        // readable PNG bytes.
        File picture = File.createTempFile("gallery", ".png");
        picture.deleteOnExit();
        ImageIO.write(image, "png", picture);
        // Drains every activity started for a result so far, so the read after pickImageItem(0)
        // gets this pick's gallery request.
        while (shadowOf(mActivity).getNextStartedActivityForResult() != null) {
            // screens the home screen opened before
        }
        pickImageItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Hands the file's Uri back as the gallery's OK result, through the same intent the
        // activity started.
        shadowOf(mActivity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private Bitmap shownBitmap() {
        // The cast requires the view to hold a BitmapDrawable; any other drawable type makes it
        // fail.
        return ((BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.imageView_newrecipe)).getDrawable()).getBitmap();
    }

    /**
     * The colour of the form's picture at its top left corner.
     */
    private int shownColor() {
        return shownBitmap().getPixel(0, 0);
    }

    /**
     * The picture that the server keeps for the recipe.
     */
    private static BufferedImage uploadedPicture(Recipe recipe) throws IOException {
        // The recipe's image name is used as a full URL here. The image is downloaded and decoded,
        // and try-with-resources closes the stream.
        try (InputStream in = new URL(recipe.getImageName()).openStream()) {
            return ImageIO.read(in);
        }
    }

    /**
     * The phone is turned: the activity is made again from its saved state.
     */
    private void turn() {
        // recreate saves the instance state, destroys the activity and builds a new one from that
        // state, so the old mActivity must be replaced.
        mController.recreate();
        mActivity = mController.get();
    }

    @Test
    public void recipeWithCroppedCameraPhotoIsSavedToServerAndPhone() throws Exception {
        // Fills every field checked at the end. The values must come back from both stores as
        // typed, with portions and time as ints.
        type(R.id.editText_title, "Pancakes");
        type(R.id.editText_description, "Thin and sweet.");
        type(R.id.editText_portion, "4");
        type(R.id.editText_time, "30");
        type(R.id.editText_ingrediense1, "Batter");
        // The swipe after typing turns the first ingredient into a header, which isHeader confirms
        // below.
        swipe(mActivity.findViewById(R.id.editText_ingrediense1));
        type(R.id.editText_ingrediense2, "3 dl flour");
        type(R.id.editText_ingrediense3, "6 dl milk");
        type(R.id.editText_step1, "Whisk.");
        type(R.id.editText_step2, "Fry.");
        type(R.id.editText_calories, "250");
        type(R.id.editText_protein, "8");
        TagGroup tags = (TagGroup) mActivity.findViewById(R.id.tag_group);
        // The tag group's last child is its input field, and Enter turns the typed text into a
        // tag.
        TextView tagInput = (TextView) tags.getChildAt(tags.getChildCount() - 1);
        tagInput.setText("breakfast");
        tagInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // The gallery answers with the picture's Uri.
        pickFromGallery(picture(Color.ORANGE));
        // The gallery's orange must be on screen before the camera replaces it, which proves each
        // picker updates the form.
        assertEquals(Color.ORANGE.getRGB(), shownColor());

        // The camera app gets the photo file's content:// address and writes the photo there.
        ShadowActivity shadowActivity = shadowOf(mActivity);
        // Granted on the application before the pick, so the camera path runs with all three
        // permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pickImageItem(1);
        ShadowActivity.IntentForResult camera = shadowActivity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes to the Uri the activity placed in EXTRA_OUTPUT, written through the
        // content resolver as a camera app would. The result intent is therefore null.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
            ImageIO.write(picture(Color.BLUE), "png", out);
        }
        shadowActivity.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Color.BLUE.getRGB(), shownColor());

        // Crop it to the cropper's 2:1 frame.
        pickImageItem(4);
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The cropper is not started at once, so the clock is moved until a started request
        // appears.
        TestServer.idleMovingClockUntil(() -> (crop[0] = shadowActivity.getNextStartedActivityForResult()) != null);
        assertEquals(CropperActivity.class.getName(), crop[0].intent.getComponent().getClassName());
        // The cropper is built from the very intent the form started. Its code and result intent
        // are handed back through that intent once it finishes.
        CropperActivity cropper = Robolectric.buildActivity(CropperActivity.class, crop[0].intent).setup().get();
        cropper.findViewById(R.id.button_cropp).performClick();
        // After the crop button, the save menu item makes the cropper finish, and the wait below
        // depends on that.
        shadowOf(cropper).clickMenuItem(R.id.action_cropper_save);
        TestServer.idleMovingClockUntil(cropper::isFinishing);
        shadowActivity.receiveResult(crop[0].intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The save ends when the form is swapped for the recipe list, so the server and phone are
        // read only after that.
        mActivity.findViewById(R.id.fab).performClick();
        TestServer.idleMovingClockUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyRecipesFragment);

        // A single recipe for this user shows the save went out once. The phone's copy is looked
        // up by the server's id.
        Recipe[] onServer = RestClient.get().update(mUser.getUserId()).getRecipes();
        assertEquals(1, onServer.length);
        Recipe onPhone = SqliteDatabase.getInstance(mActivity).getRecipe(onServer[0].getRecipeId());
        // Both copies must match field by field, including the image name, so the phone holds what
        // the server holds.
        for (Recipe recipe : new Recipe[]{onServer[0], onPhone}) {
            assertEquals("Pancakes", recipe.getTitle());
            assertEquals("Thin and sweet.", recipe.getDescription());
            assertEquals(4, recipe.getPortions());
            assertEquals(30, recipe.getTime());
            assertEquals(3, recipe.getIngredients().size());
            // Index 0 is the swiped "Batter" line, and index 2 is the last typed ingredient.
            assertTrue(recipe.getIngredients().get(0).isHeader());
            assertEquals("6 dl milk", recipe.getIngredients().get(2).getText());
            assertArrayEquals(new String[]{"Whisk.", "Fry."}, recipe.getSteps());
            assertArrayEquals(new String[]{"breakfast"}, recipe.getTags());
            assertEquals(250, recipe.getCalories());
            assertEquals(8, recipe.getProtein());
            assertEquals(onServer[0].getImageName(), recipe.getImageName());
        }
        BufferedImage uploaded = uploadedPicture(onServer[0]);
        // The width must be twice the height within 2 px, matching the 2:1 frame. For example, a
        // 200 px high image must be 198 to 202 px wide.
        assertEquals(2 * uploaded.getHeight(), uploaded.getWidth(), 2);
        // the camera's blue photo, JPEG-compressed, not the orange gallery picture
        Color middle = new Color(uploaded.getRGB(uploaded.getWidth() / 2, uploaded.getHeight() / 2));
        // A tolerance of 8 per channel absorbs JPEG's colour shifts while still telling blue from
        // orange, whose red is 255.
        assertEquals(0, middle.getRed(), 8);
        assertEquals(255, middle.getBlue(), 8);
    }

    @Test
    public void bigPicturesKeepTheirShapeAndATurnKeepsThePictureAndTheRunningSave() throws Exception {
        // Private, so that no other test's start page shows it: Robolectric's legacy bitmaps have
        // no pixels for a big picture that Picasso decodes scaled down.
        mActivity.findViewById(R.id.publicbutton).performClick();
        type(R.id.editText_title, "Pancakes");
        pickFromGallery(picture(Color.ORANGE, 3200, 1600));
        // 3200 by 1600 is scaled so its longer side is 3000, keeping 2:1, which gives 3000 by
        // 1500.
        assertEquals(Arrays.asList(3000, 1500), Arrays.asList(shownBitmap().getWidth(), shownBitmap().getHeight()));
        pickFromGallery(picture(Color.ORANGE, 1000, 3200));
        // For 1000 by 3200 the height becomes 3000 and the width 1000 × 3000 / 3200 = 937.5, shown
        // as 937.
        assertEquals(Arrays.asList(937, 3000), Arrays.asList(shownBitmap().getWidth(), shownBitmap().getHeight()));
        // A 2000 px square is under 3000 on both sides, so it keeps its size; this is checked
        // after the turn.
        pickFromGallery(picture(Color.BLUE, 2000, 2000));

        // The saved state stays within the binder's 1 MB, and the turned form shows the picture.
        Bundle state = new Bundle();
        // The saved state is flattened into a Parcel, as Android does, and its size measured. 1024
        // × 1024 bytes is 1 MB.
        mController.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 1024 * 1024);
        // Returns the Parcel to its pool once it is measured.
        parcel.recycle();
        turn();
        // The recreated form shows the picture from the saved state at its full 2000 px width.
        assertEquals(2000, shownBitmap().getWidth());

        // Turned while saving, the form still waits for that save instead of offering another.
        // The server answers no script while its store is held, so the save is still running.
        synchronized (Class.forName("appserver.Store")) {
            // Clicked while the store is held, the save cannot get its answer, so the turn happens
            // in the middle of the save.
            mActivity.findViewById(R.id.fab).performClick();
            turn();
            // The recreated form's button stays disabled, which shows it picked up the running
            // save.
            assertFalse(mActivity.findViewById(R.id.fab).isEnabled());
        }
        // Leaving the synchronized block lets the server answer, and the save completes by opening
        // the recipe list.
        TestServer.idleMovingClockUntil(() -> mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyRecipesFragment);
        Recipe[] onServer = RestClient.get().update(mUser.getUserId()).getRecipes();
        assertEquals(1, onServer.length);
        BufferedImage uploaded = uploadedPicture(onServer[0]);
        // The uploaded square is 1980 by 1980, not the 2000 shown on the form.
        assertEquals(Arrays.asList(1980, 1980), Arrays.asList(uploaded.getWidth(), uploaded.getHeight()));
    }

    @Test
    public void formTheCodeRefusesIsNotSent() throws Exception {
        // The same button is used for all three attempts, so each isEnabled check reads one view.
        View fab = mActivity.findViewById(R.id.fab);
        type(R.id.editText_description, "No title.");
        // A title of only spaces counts as missing and brings up the title error dialog.
        type(R.id.editText_title, "   ");
        fab.performClick();
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(mActivity.getString(R.string.error_to_title_title), shadowOf(refused).getTitle());

        // More than ten tags
        type(R.id.editText_title, "Pancakes");
        TagGroup tags = (TagGroup) mActivity.findViewById(R.id.tag_group);
        String[] eleven = new String[11];
        for (int i = 0; i < eleven.length; i++) {
            eleven[i] = "tag" + i;
        }
        // Eleven tags, one more than ten, are set directly on the group.
        tags.setTags(eleven);
        fab.performClick();

        // After a second of main-looper time the button can be used again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fab.isEnabled());
        // Portions beyond an int: the error shows and the button can be used again.
        tags.setTags("breakfast");
        // 99999999999 is larger than Integer.MAX_VALUE, 2147483647.
        type(R.id.editText_portion, "99999999999");
        fab.performClick();
        TestServer.snackbarShows(mActivity, R.string.error_new_recipe);
        assertTrue(fab.isEnabled());
        // None of the three attempts reached the server, because the user still has no recipes.
        assertEquals(0, RestClient.get().update(mUser.getUserId()).getRecipes().length);
    }

    @Test
    public void saveTheServerRefusesKeepsTheFormToTryAgain() throws Exception {
        // The phone's user is one the server does not know.
        SqliteDatabase db = SqliteDatabase.getInstance(mActivity);
        // The phone's stored user is rewritten with id "0", so the save sends an id the server
        // does not know while the form itself is unchanged.
        User unknown = db.getUser();
        unknown.setUserId("0");
        db.updateUser(unknown);
        View fab = mActivity.findViewById(R.id.fab);
        type(R.id.editText_title, "Pancakes");

        fab.performClick();
        // The button is disabled from the click until the refusal arrives.
        assertFalse(fab.isEnabled());
        TestServer.snackbarShows(mActivity, R.string.error_new_recipe);
        assertTrue(fab.isEnabled());

        // After the refusal the form is still on screen, and no recipe was written to the phone.
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof NewRecipeFragment);
        assertEquals(0, db.countRecipe());
    }
}
