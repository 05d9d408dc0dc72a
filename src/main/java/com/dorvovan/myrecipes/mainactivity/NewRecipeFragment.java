/*
 * Shows a form for creating or editing a recipe: title, description, portions, times, nutrition,
 * category spinner, tags, a public toggle, one image, and growable lists of ingredient and step
 * fields. The arguments choose the mode: "RecipeId" loads a stored recipe from SqliteDatabase into
 * the form, and "UrlIntent" posts a RecipeFromUrlEvent and fills the form when a RecipeResponse
 * arrives. Saving collects the form into a NewRecipeEvent posted on the Otto bus, and replies
 * reach the @Subscribe methods only while the fragment is registered, from onResume to onPause.
 * Images come from the gallery, the camera, a URL through Picasso, or the cropper, and an in-app
 * billing check can stop saving for users without the full version. onSaveInstanceState records
 * field counts, header flags, dialog texts, scroll position and any added image so that
 * onCreateView can rebuild the form after recreation.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.nineoldandroids.animation.Animator;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.MyRecipesApplication;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.RecipeFromUrlIntentActivity;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.Base64;
import com.dorvovan.myrecipes.classes.CircleButton;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.dialogs.CategoryDialog;
import com.dorvovan.myrecipes.classes.dialogs.SuggestionDialog;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.inappbilling.util.IabHelper;
import com.dorvovan.myrecipes.inappbilling.util.IabResult;
import com.dorvovan.myrecipes.inappbilling.util.Inventory;
import com.dorvovan.myrecipes.inappbilling.util.Purchase;
import com.dorvovan.myrecipes.models.event.FullVersionEvent;
import com.dorvovan.myrecipes.models.event.NewRecipeEvent;
import com.dorvovan.myrecipes.models.event.RecipeFromUrlEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewCategoryResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewRecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.RecipeResponse;
import com.dorvovan.myrecipes.models.jsonresponse.SitesResponse;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.Ingredient;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.models.object.RecipeOffline;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;
import com.dorvovan.myrecipes.recipe.EditActivity;
import com.dorvovan.myrecipes.view.cropper.CropperActivity;
import com.dorvovan.myrecipes.view.ocr.ocractivity.CaptureActivity;
import com.dorvovan.myrecipes.view.textview.EditTextCamera;
import com.splunk.mint.Mint;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.gujun.android.taggroup.TagGroup;

import net.steamcrafted.loadtoast.LoadToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class NewRecipeFragment extends Fragment implements EditTextCamera.OnCameraClicked {

    /**
     * Product id of the full version. It is passed to launchPurchaseFlow and compared with
     * inventory.hasPurchase and purchase.getSku, so all three checks depend on this one value.
     */
    private static final String ITEM_SKU = "com.example.myrecipes.fullversion";
    private static final String MENTION_PATTERN = "(@[\\p{L}0-9-_]+)";
    private static final String HASHTAG_PATTERN = "([\\p{L}0-9-_]+)";
    // The cache file that keeps an added picture across a recreation (onSaveInstanceState).
    private static final String SAVED_IMAGE_FILE = "NewRecipeImage.jpg";
    /**
     * Request codes for startActivityForResult. onActivityResult compares requestCode with them to
     * tell the gallery, camera, cropper, OCR and document-picker results apart, so each value must
     * stay distinct from the others.
     */
    private static int FROM_GALLERY = 1;
    private static int FROM_CAMERA = 2;
    private static int FROM_CROPPER = 3;
    private static int FROM_OCR = 4;
    private static int FROM_GALLERY_KITKAT = 5;
    /**
     * Values of the public flag. mPublic holds one of them, saveRecipeToDB sends it through
     * setIspublic, and insertRecipe compares a stored recipe's getPublic() with PUBLIC_TRUE.
     */
    private static int PUBLIC_TRUE = 1;
    private static int PUBLIC_FALSE = 0;
    /**
     * Root of the inflated layout. Button handlers, dialog callbacks and the field builders look
     * up the ingredient and step LinearLayouts through it.
     */
    private View mRootView;
    private AlertDialog alertDialogIngredient;
    /**
     * Set by every text watcher in this class the first time a watched field holds text. Only
     * resetTypeBeenMade clears it, and hasTypeInBeenMade reads it to tell whether the form has
     * unsaved input.
     */
    private boolean typeBeenMade;
    /**
     * Set by onNewRecipeResponse on success. From then on hasTypeInBeenMade returns false whatever
     * else is in the form.
     */
    private boolean mRecipeSaved;
    private EditText editTextAlertDialogIngredient;
    private AlertDialog alertDialogStep;
    private EditText editTextAlertDialogStep;
    private Dialog mSwipeInfoDialog;
    /**
     * Category id selected in the spinner when the category button is pressed.
     * onDeleteCategoryResponse selects it again after the spinner has been rebuilt from the
     * database.
     */
    private int mSelectedCategoryId;
    /**
     * True when the picture on screen was brought in during this session (gallery, camera,
     * cropper, URL dialog or an imported recipe). It decides whether saveRecipeToDB attaches an
     * image file and whether onSaveInstanceState writes the picture to the cache.
     */
    private boolean mImageAdded = false;
    /**
     * Set when the user removes the picture. It survives recreation through the saved state, stops
     * insertRecipe from loading the stored image, and on save yields image choice 3 for a recipe
     * that had one.
     */
    private boolean mDeleteImage = false;
    private Spinner mSpinnerCategory;
    private Context context;
    /**
     * True when the fragment was opened with a "UrlIntent" argument. It triggers the import on
     * first creation, raises JPEG quality from 60 to 90 in the bitmap encoders, and makes
     * finishActivity just finish the host activity.
     */
    private boolean mUrlIntent;
    /**
     * Recipe being edited, or null when a new recipe is created. It decides the image choice and
     * the recipe id sent on save, and the result path in finishActivity.
     */
    private Recipe mRecipe;
    private EditText editTextTitle;
    private EditTextCamera editTextDescription;
    private EditText editTextPortion;
    private EditText editTextTime;
    private EditText editTextSource;
    private EditText editTextTimeExtra;
    private EditText editTextVideoUrl;
    private AlertDialog alertDialogURL;
    private EditText editTextAlertDialogURL;
    private TagGroup mTagGroup;
    /**
     * New recipes start public. insertRecipe, the saved state and the circle button can change
     * this before it is sent on save.
     */
    private int mPublic = PUBLIC_TRUE;
    private CategoryDialog mCategoryDialog;
    private String mUrl;
    private float mTouchDownX, mTouchUpX;
    static final int MIN_DISTANCE = 150;
    /**
     * Categories in the same order as the spinner entries, with a placeholder at index 0, so a
     * spinner position can be used directly as an index into this list.
     */
    private List<Categories> mCategories;
    private ImageView mImageView;
    /**
     * Time in milliseconds of the last save posted from saveRecipeToDB, or 0 when none was posted.
     * It is kept in the saved state so onResume can check whether that save is still running.
     */
    private long mSavingId;
    private LoadToast mLoadToast;
    private EditText editTextCalories;
    private EditText editTextProtien;
    private EditText editTextFat;
    private EditText editTextCarbohydrates;
    private EditText editTextNutritionExtra;
    /**
     * When true, saveRecipe queries the inventory again instead of saving. Only the inventory
     * listener in setUpInAppBilling sets or clears it.
     */
    private boolean mNeedFullVerison;
    /**
     * Buy dialog shown by the inventory listener. It is kept so onDestroyView can dismiss it with
     * the view.
     */
    private AlertDialog alertBuyFullVersion;
    /**
     * Progress dialog of a URL import. onRecipeResponse dismisses it, and onResume creates a new
     * one when an import is still running after recreation.
     */
    private ProgressDialog mDialog;
    private FloatingActionButton mFab;
    /**
     * Child position, inside its LinearLayout, of the field that last gained focus. New fields
     * from the add buttons go in at this position plus one; the start value 3 puts the first new
     * field at child position 4.
     */
    private int mIngredientTextViewFocusIndex = 3;
    private int mSteptTextViewFocusIndex = 3;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    /**
     * Fields in the order they were created. saveRecipeToDB and onSaveInstanceState read them in
     * this order, and the insert helpers fill them front to back.
     */
    private List<EditText> mStepEditText;
    private List<EditText> mIngredientEditText;
    private NestedScrollView mScrollView;
    /**
     * Kept so onSaveInstanceState can record that the suggestion dialog is open and onCreateView
     * can show it again.
     */
    private SuggestionDialog suggestionDialog;

    /**
     * Picasso target for pictures the user brings in, from the URL dialog or from an imported
     * recipe. Setting mImageAdded makes the picture count as new, so it is uploaded on save.
     * Picasso holds targets only weakly, so keeping the target in a field keeps it alive while a
     * load runs.
     */
    private Target addedImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageBitmap(bitmap);
            mImageAdded = true;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed load only shows the error; the current picture and mImageAdded stay as they
            // were.
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_loading_image),
                    Snackbar.LENGTH_LONG).show();
        }
    };

    /**
     * Shows a recipe's existing image without setting mImageAdded. An unchanged image is therefore
     * not uploaded again on save, and it is not kept in onSaveInstanceState.
     */
    private Target storedImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageView.setImageBitmap(bitmap);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_loading_image),
                    Snackbar.LENGTH_LONG).show();
        }
    };

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the mode is
     * passed in the arguments Bundle instead.
     */
    public NewRecipeFragment() {

    }

    /**
     * Builds and wires the whole form. The order matters: the mode is read from the arguments
     * first, the field lists exist before insertRecipe writes into them, the text fields are
     * looked up before the recipe or import fills them, and the saved state is applied last so it
     * overrides what insertRecipe set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_new_recipe, container, false);
        // The root view's context is used for dialogs, inflaters and strings throughout the class.
        context = mRootView.getContext();
        // Lets onCreateOptionsMenu add this fragment's menu, which holds the import-from-URL item.
        setHasOptionsMenu(true);
        mScrollView = (NestedScrollView) mRootView.findViewById(R.id.scollview_new_recipe);

        // "RecipeId" is checked first, so a Bundle with both keys opens the editor rather than a
        // URL import.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("RecipeId")) {
                mRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getRecipe(bundle.getString("RecipeId"));
            } else if (bundle.containsKey("UrlIntent")) {
                mUrlIntent = true;
                mUrl = bundle.getString("Url");
            }
        }

        initToolbar(mRootView);

        // After recreation the recipe id stored by onSaveInstanceState is loaded again from the
        // database, replacing the one from the arguments.
        if (savedInstanceState != null) {
            String recipeId = savedInstanceState.getString("RecipeId", null);
            if (recipeId != null) {
                mRecipe = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getRecipe(recipeId);
            }
        }


        // Only a warning at 200 or more recipes; the form still opens, and saveRecipe runs its own
        // checkStorage test before anything is saved.
        if (SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserNrOfRecipe() >= 200) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.too_many_recipe),
                    Snackbar.LENGTH_LONG).show();
        }
        // With the full version recorded locally, billing is not set up at all and
        // mNeedFullVerison keeps its default false.
        if (SqliteDatabase.getInstance(getActivity().getApplicationContext()).userHasFullVersion()) {
            mNeedFullVerison = false;
        } else {
            setUpInAppBilling();
        }

        // Shows a message when there is no network; the form still works.
        Utils.isNetworkAvailableWithMessage(getActivity(),
                context.getString(R.string.no_internetconnection_new_recipe));

        mFab = (FloatingActionButton) mRootView.findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is trimmed, so a title of only spaces counts as missing and shows the
                // dialog instead of saving.
                if (TextUtils.isEmpty(editTextTitle.getText().toString().trim())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // 2. Chain together various setter methods to set the dialog characteristics
                    builder.setMessage(context.getString(R.string.error_no_title))
                            .setTitle(context.getString(R.string.error_to_title_title));
                    builder.setNeutralButton(context.getString(R.string.okey), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
                    // 3. Get the AlertDialog from create()
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    saveRecipe();
                }

            }
        });

        // A fresh form wires the four ingredient and four step fields from the layout. After
        // recreation, the saved counts add the extra fields so their text can be restored, and the
        // saved header flags bring back the bold header rows.
        if (savedInstanceState == null) {
            addIngredientEditText(mRootView);
            addStepEditText(mRootView);
        } else {
            // A count is only saved above 4, so the default 0 means just the four layout fields.
            // The Header array has one entry per field and the list always starts with four, so it
            // has at least the four entries that the restore reads.
            addIngredientEditText(mRootView, savedInstanceState.getInt("NrOfIngredientEditText", 0), savedInstanceState.getBooleanArray("Header"));
            addStepEditText(mRootView, savedInstanceState.getInt("NrOfStepEditText", 0));

            // A removed picture must stay removed after recreation, so a true flag also forces
            // mImageAdded to false.
            mDeleteImage = savedInstanceState.getBoolean("DeleteImage", false);
            if (mDeleteImage) {
                mImageAdded = false;
            }
        }
        // The spinner must exist before insertRecipe below, which selects the recipe's category in
        // it.
        mSpinnerCategory = (Spinner) mRootView.findViewById(R.id.spinner);
        createSpinnerCategory(mRootView, mSpinnerCategory);
        Button categoryButton = (Button) mRootView.findViewById(R.id.button_category);
        // The current selection is remembered before the dialog opens, so onDeleteCategoryResponse
        // can select it again after rebuilding the list.
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedCategoryId = getSelectedCategoryId();
                showCategoryDialog();
            }
        });

        mTagGroup = (TagGroup) mRootView.findViewById(R.id.tag_group);
        mImageView = (ImageView) mRootView.findViewById(R.id.imageView_newrecipe);
        // Opens a dialog with the swipe layout, which goes with the swipe gesture in
        // addOnTouchListener that toggles header rows.
        ImageButton infoIngredientButton = (ImageButton) mRootView.findViewById(R.id.imageButton_info);
        infoIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeInfoDialog = new Dialog(context);
                mSwipeInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mSwipeInfoDialog.setContentView(R.layout.dialog_swipe);
                mSwipeInfoDialog.show();
            }
        });

        Button newIngredientButton = (Button) mRootView.findViewById(R.id.button_new_ingrediense);
        // Inserts a field right after the focused ingredient field on screen, but appends it to
        // the end of mIngredientEditText. Swipe, typing and focus listeners are attached like on
        // the layout fields.
        newIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);

                LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.linearlayout_ingrediense);
                linearLayout.addView(editText, mIngredientTextViewFocusIndex + 1);
                mIngredientEditText.add(editText);
                // Ingredient ids are the field's 1-based list position, and step ids add 100 (the
                // fifth ingredient gets 5, the fifth step 105). Restore code creates the same ids
                // for the same positions, so the framework can give each field its text back after
                // recreation.
                editText.setId(mIngredientEditText.size());
                addOnTouchListener(editText);
                addTextChangeListener(editText);
                addFocusListenerIngredient(editText);
                // Taking focus runs addFocusListenerIngredient, so the next added field goes in
                // right after this one.
                editText.requestFocus();
            }
        });

        Button newStepButton = (Button) mRootView.findViewById(R.id.button_new_step);
        newStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.linearlayout_step);
                linearLayout.addView(editText, mSteptTextViewFocusIndex + 1);
                mStepEditText.add(editText);
                // Steps use list size plus 100 so their ids do not clash with ingredient ids in
                // the same view tree.
                editText.setId(mStepEditText.size() + 100);
                addTextChangeListener(editText);
                addFocusListenerStep(editText);
                // Posted so the scroll runs after the layout pass that measures the new field;
                // focus is requested afterwards so the keyboard opens on it.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(View.FOCUS_DOWN);
                        editText.requestFocus();
                    }
                });
            }
        });

        ImageButton imageButtonIngredint = (ImageButton) mRootView.findViewById(R.id.imageButton_ingredient);
        imageButtonIngredint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIngredientDialog returns the cached dialog when one exists, so the empty text
                // only applies the first time the dialog is built.
                alertDialogIngredient = getIngredientDialog(mRootView, "");
                alertDialogIngredient.show();
            }
        });

        ImageButton imageButtonstep = (ImageButton) mRootView.findViewById(R.id.imageButton_step);
        imageButtonstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogStep = getStepDialog(mRootView, "");
                alertDialogStep.show();
            }
        });

        // Which list is shown depends on whether there is a picture: an added one, or a stored one
        // on an edited recipe whose image name is not "0" and that has not been removed. The item
        // index then selects the action: 0 gallery, 1 camera, 2 URL, 3 remove, 4 crop.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                String[] array = null;
                // An added picture always gets the longer list, even for a recipe whose stored
                // image was removed earlier.
                if (mImageAdded) {
                    array = getActivity().getResources().getStringArray(R.array.get_image_array_extended);
                    builder.setTitle(context.getString(R.string.image));
                } else {
                    if (mRecipe != null) {
                        if (mRecipe.getImageName().equals("0") || mDeleteImage) {
                            array = getActivity().getResources().getStringArray(R.array.get_image_array);
                            builder.setTitle(context.getString(R.string.get_image));
                        } else {
                            array = getActivity().getResources().getStringArray(R.array.get_image_array_extended);
                            builder.setTitle(context.getString(R.string.image));
                        }
                    } else {
                        array = getActivity().getResources().getStringArray(R.array.get_image_array);
                        builder.setTitle(context.getString(R.string.get_image));
                    }
                }


                builder.setItems(array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item

                        switch (which) {
                            case 0:
                                // From KitKat on, the picker result is read through a file
                                // descriptor under FROM_GALLERY_KITKAT; older versions use
                                // ACTION_PICK on the media store and FROM_GALLERY.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    // Filter to only show results that can be "opened", such as a
                                    // file (as opposed to a list of contacts or timezones)
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    // Filter to show only images, using the image MIME data type.
                                    intent.setType("image/*");
                                    // setAction replaces the action given to the constructor, so
                                    // the intent that is sent is ACTION_GET_CONTENT with the
                                    // openable and image filters.
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(intent, FROM_GALLERY_KITKAT);
                                } else {
                                    // ACTION_PICK on the external images table returns a content
                                    // URI that onActivityResult decodes with
                                    // MediaStore.Images.Media.getBitmap.
                                    Intent galleryIntent = new Intent(
                                            Intent.ACTION_PICK,
                                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(galleryIntent, FROM_GALLERY);
                                }
                                break;
                            case 1:

                                // The camera runs only after the CAMERA permission is granted; a
                                // denial shows a toast listing the denied permissions.
                                PermissionListener permissionlistener = new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

                                        // The camera app writes the full-size photo to the shared
                                        // temp file. The authority string must match a
                                        // FileProvider declared for the app, or getUriForFile
                                        // throws.
                                        Uri fileUri = FileProvider.getUriForFile(getActivity(), "com.dorvovan.myrecipes.fileprovider", getTempFile());
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                        // Grants the camera app access to the content URI so it
                                        // can write the photo there.
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                        startActivityForResult(cameraIntent, FROM_CAMERA);

                                    }

                                    @Override
                                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                        Toast.makeText(getActivity(),
                                                "Permission Denied\n" + deniedPermissions.toString(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                };

                                new TedPermission(getActivity())
                                        .setPermissionListener(permissionlistener)
                                        .setDeniedMessage(R.string.permission_camera)
                                        .setPermissions(Manifest.permission.CAMERA)
                                        .check();

                                break;
                            case 2:
                                // Picasso loads the typed address into addedImageTarget, so a
                                // successful load counts as a new picture and is uploaded on save.
                                // An empty entry loads nothing, although the loading message is
                                // shown first.
                                AlertDialog.Builder alert = new AlertDialog.Builder(mRootView.getContext());

                                alert.setTitle(context.getString(R.string.image_from_url));
                                alert.setMessage(context.getString(R.string.url_to_image));
                                // Set an EditText view to get user input
                                final EditText input = new EditText(mRootView.getContext());
                                input.setHint("http://");
                                alert.setView(input);

                                alert.setPositiveButton(context.getString(R.string.get), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                                getString(R.string.geting_image),
                                                Snackbar.LENGTH_LONG).show();

                                        String value = input.getText().toString();
                                        if (value.length() > 0) {
                                            Picasso.with(getActivity().getApplicationContext())
                                                    .load(value)
                                                    .into(addedImageTarget);
                                        }

                                    }
                                });

                                alert.setNegativeButton(context.getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                            }
                                        });
                                alert.show();
                                break;
                            // Shows the placeholder and marks the picture as removed;
                            // saveRecipeToDB then sends image choice 3 when the edited recipe had
                            // a stored image.
                            case 3:
                                mImageView.setImageDrawable(null);
                                mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                mImageView.setImageResource(R.drawable.documents);
                                mImageAdded = false;
                                mDeleteImage = true;
                                break;

                            // Cropping needs storage permissions because the bitmap is written to
                            // the temp file on external storage before CropperActivity opens.
                            case 4:

                                PermissionListener permissionlistenerStorage = new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        // The current drawable's bitmap is handed to
                                        // ImageToCropper, which resizes it, writes it to the temp
                                        // file and starts the cropper for FROM_CROPPER.
                                        new ImageToCropper(getActivity(), ((BitmapDrawable) mImageView.getDrawable()).getBitmap()).execute();
                                    }

                                    @Override
                                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                        Toast.makeText(getActivity(),
                                                "Permission Denied\n" + deniedPermissions.toString(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                };

                                new TedPermission(getActivity())
                                        .setPermissionListener(permissionlistenerStorage)
                                        .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .check();

                                break;
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Each field gets the watcher that sets typeBeenMade, so hasTypeInBeenMade reports typing
        // in any of them.
        editTextTitle = (EditText) mRootView.findViewById(R.id.editText_title);
        addTextChangeListener(editTextTitle);
        // The description's camera icon calls onCameraClicked here, which starts OCR with choice 2
        // and appends the recognised text to this field.
        editTextDescription = (EditTextCamera) mRootView.findViewById(R.id.editText_description);
        editTextDescription.setCallbackForCamera(this);
        editTextPortion = (EditText) mRootView.findViewById(R.id.editText_portion);
        addTextChangeListener(editTextPortion);
        editTextTime = (EditText) mRootView.findViewById(R.id.editText_time);
        addTextChangeListener(editTextTime);
        editTextSource = (EditText) mRootView.findViewById(R.id.editText_source);
        addTextChangeListener(editTextSource);
        editTextTimeExtra = (EditText) mRootView.findViewById(R.id.editText_timeExtra);
        addTextChangeListener(editTextTimeExtra);
        editTextVideoUrl = (EditText) mRootView.findViewById(R.id.editText_videoUrl);
        addTextChangeListener(editTextVideoUrl);
        editTextCalories = (EditText) mRootView.findViewById(R.id.editText_calories);
        addTextChangeListener(editTextCalories);
        editTextProtien = (EditText) mRootView.findViewById(R.id.editText_protein);
        addTextChangeListener(editTextProtien);
        editTextFat = (EditText) mRootView.findViewById(R.id.editText_fat);
        addTextChangeListener(editTextFat);
        editTextCarbohydrates = (EditText) mRootView.findViewById(R.id.editText_carbohydrates);
        addTextChangeListener(editTextCarbohydrates);
        editTextNutritionExtra = (EditText) mRootView.findViewById(R.id.editText_nutritionextra);
        addTextChangeListener(editTextNutritionExtra);

        // The import runs only on first creation. After recreation the form text is restored by
        // the framework, a reply still on its way arrives in onRecipeResponse, and onResume shows
        // the progress dialog again while the import runs.
        if (mUrlIntent && savedInstanceState == null) {
            ReciveRecipeFromUrl(mUrl);
        } else if (mRecipe != null) {
            insertRecipe(mRecipe, false);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


        // The button starts invisible and becomes visible when the zoom-in animation starts, 400
        // ms after the view is built.
        final CircleButton mPublicButton = (CircleButton) mRootView.findViewById(R.id.publicbutton);
        mPublicButton.setVisibility(View.INVISIBLE);
        mPublicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPublic == PUBLIC_TRUE) {
                    mPublic = PUBLIC_FALSE;
                    mPublicButton.setImageResource(R.drawable.ic_people_outline_white_36dp);
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.nopublic_click),
                            Snackbar.LENGTH_LONG).show();
                } else {
                    mPublic = PUBLIC_TRUE;
                    mPublicButton.setImageResource(R.drawable.ic_people_white_36dp);
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.public_click),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.ZoomIn)
                        .duration(400L)
                        .interpolate(new AccelerateInterpolator())
                        .withListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                mPublicButton.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        })
                        .playOn(mPublicButton);
            }
        }, 400L);

        // The saved flag overrides what insertRecipe set from the recipe, and the icon is then set
        // to match mPublic.
        if (savedInstanceState != null) {
            mPublic = savedInstanceState.getInt("Public", PUBLIC_TRUE);
        }
        if (mPublic == PUBLIC_TRUE) {
            mPublicButton.setImageResource(R.drawable.ic_people_white_36dp);
        } else {
            mPublicButton.setImageResource(R.drawable.ic_people_outline_white_36dp);
        }
        // The saving id lets onResume find a save still running. At most one dialog is reopened,
        // checked in the order ingredient, step, URL, suggestion, and the text typed into it is
        // put back.
        if (savedInstanceState != null) {
            mSavingId = savedInstanceState.getLong("mSavingId", 0);
            if (savedInstanceState.getBoolean("IngredientDialogShowing", false)) {
                String text = savedInstanceState.getString("IngredientDialogText", "");
                alertDialogIngredient = getIngredientDialog(mRootView, text);
                alertDialogIngredient.show();
            } else if (savedInstanceState.getBoolean("StepDialogShowing", false)) {
                String text = savedInstanceState.getString("StepDialogText", "");
                alertDialogStep = getStepDialog(mRootView, text);
                alertDialogStep.show();
            } else if (savedInstanceState.getBoolean("URLDialogShowing", false)) {
                String text = savedInstanceState.getString("URLDialogText", "");
                alertDialogURL = getURLDialog(text);
                alertDialogURL.show();
            } else if (savedInstanceState.getBoolean("SuggestionDialog", false)) {
                suggestionDialog = new SuggestionDialog();
                suggestionDialog.show(getActivity().getSupportFragmentManager(), "SuggestionDialog");
            }
            // The picked image comes back from the file that onSaveInstanceState wrote.
            // mImageAdded is restored only when that file gives a bitmap.
            if (savedInstanceState.getBoolean("ImageAdded", false)) {
                Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getCacheDir(), SAVED_IMAGE_FILE).getPath());
                if (bitmap != null) {
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageView.setImageBitmap(bitmap);
                    mImageAdded = true;
                }
            }
            // Posted so the scroll happens after the layout has measured the rebuilt fields;
            // scrolling earlier would be clamped to a shorter content height.
            final int[] position = savedInstanceState.getIntArray("SCROLL_POSITION");
            if (position != null)
                mScrollView.post(new Runnable() {
                    public void run() {
                        mScrollView.scrollTo(position[0], position[1]);
                    }
                });
        }


        return mRootView;
    }

    /**
     * Sets the toolbar as action bar with a title that depends on the host. MainRecipesActivity
     * also sets up its navigation and title position 3, EditActivity gets an up button, and any
     * other host only gets the title.
     */
    private void initToolbar(View v) {
        Toolbar mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        if (getActivity() instanceof MainRecipesActivity) {
            mToolbar.setTitle(getString(R.string.new_recipe));
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ((MainRecipesActivity) getActivity()).setUpNav();

            ((MainRecipesActivity) getActivity()).setActionBarTitleAndPosition("", 3);
        } else if (getActivity() instanceof EditActivity) {
            mToolbar.setTitle(R.string.edit_recipe);
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            mToolbar.setTitle(getString(R.string.new_recipe));
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        }
    }

    @Override
    public void onDestroyView() {
        // Dialogs still showing are dismissed so they do not outlive the view. The ingredient, step
        // and URL dialogs are also dropped so they are rebuilt against the next root view.
        if (alertDialogIngredient != null) {
            if (alertDialogIngredient.isShowing()) {
                alertDialogIngredient.dismiss();
                alertDialogIngredient = null;
            }
        }
        if (alertDialogStep != null) {
            if (alertDialogStep.isShowing()) {
                alertDialogStep.dismiss();
                alertDialogStep = null;
            }
        }
        if (alertDialogURL != null) {
            if (alertDialogURL.isShowing()) {
                alertDialogURL.dismiss();
                alertDialogURL = null;
            }
        }
        if (mSwipeInfoDialog != null) {
            if (mSwipeInfoDialog.isShowing()) {
                mSwipeInfoDialog.dismiss();
                mSwipeInfoDialog = null;
            }
        }
        if (alertBuyFullVersion != null) {
            if (alertBuyFullVersion.isShowing()) {
                alertBuyFullVersion.dismiss();
                alertBuyFullVersion = null;
            }
        }

        // The save toast is destroyed with the view; onResume creates a new one if the save is
        // still running.
        if (mLoadToast != null) {
            mLoadToast.destroy();
            mLoadToast = null;
        }

        // The import dialog is dismissed but the field is kept; onResume replaces it when an
        // import is still running.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stores what the framework cannot restore by itself: the recipe id, image, public and saving
     * flags, open dialogs with their text, the scroll position, and the field counts and header
     * flags that onCreateView needs to rebuild the same fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Edit mode reloads the recipe from the database with this id after recreation.
        if (mRecipe != null) {
            outState.putString("RecipeId", mRecipe.getRecipeId());
        }

        outState.putBoolean("DeleteImage", mDeleteImage);
        outState.putInt("Public", mPublic);
        // Saved even when 0, so onResume can ask whether the last save is still running after
        // recreation.
        outState.putLong("mSavingId", mSavingId);

        // Only a showing dialog is recorded; its unsaved text goes with it so onCreateView can
        // rebuild the dialog with the same content.
        if (alertDialogIngredient != null) {
            if (alertDialogIngredient.isShowing()) {
                outState.putBoolean("IngredientDialogShowing", true);
                outState.putString("IngredientDialogText", editTextAlertDialogIngredient.getText().toString());
            }
        }

        if (alertDialogStep != null) {
            if (alertDialogStep.isShowing()) {
                outState.putBoolean("StepDialogShowing", true);
                outState.putString("StepDialogText", editTextAlertDialogStep.getText().toString());
            }
        }

        if (alertDialogURL != null) {
            if (alertDialogURL.isShowing()) {
                outState.putBoolean("URLDialogShowing", true);
                outState.putString("URLDialogText", editTextAlertDialogURL.getText().toString());
            }
        }

        // A DialogFragment has a non-null getDialog() only while its dialog exists, which is the
        // sign that the suggestion dialog is open.
        if (suggestionDialog != null) {
            if (suggestionDialog.getDialog() != null) {
                outState.putBoolean("SuggestionDialog", true);
            }
        }

        // Only an image added in this session is kept, in a file in the cache: a bitmap of some
        // megabytes would overflow the saved state. A stored image shown through
        // storedImageTarget leaves mImageAdded false and is loaded again from the recipe.
        if (mImageAdded) {
            if (mImageView.getDrawable() != null) {
                try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), SAVED_IMAGE_FILE))) {
                    ((BitmapDrawable) mImageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                    outState.putBoolean("ImageAdded", true);
                } catch (IOException e) {
                    Logger.e(e, e.getMessage());
                }
            }
        }

        // The offsets are applied in onCreateView through a post, once the rebuilt content has
        // been laid out.
        if (mScrollView != null) {
            outState.putIntArray("SCROLL_POSITION",
                    new int[]{mScrollView.getScrollX(), mScrollView.getScrollY()});
        }

        // Counts of 4 or less are not stored, and the restore code then builds only the four
        // layout fields.
        if (mIngredientEditText != null) {
            if (mIngredientEditText.size() > 4) {
                outState.putInt("NrOfIngredientEditText", mIngredientEditText.size());
            }

            // One flag per field, true where the tag marks a header. For example six fields with
            // the third as header give {false, false, true, false, false, false}, and onCreateView
            // sets tag and bold type again from it.
            boolean[] header = new boolean[mIngredientEditText.size()];
            int ih = 0;
            for (EditText editText : mIngredientEditText) {
                if (editText.getTag() != null) {
                    header[ih] = true;
                }
                ih++;
            }
            outState.putBooleanArray("Header", header);
        }
        // Only the step count is stored; steps have no header flags.
        if (mStepEditText != null) {
            if (mStepEditText.size() > 4) {
                outState.putInt("NrOfStepEditText", mStepEditText.size());
            }
        }
    }

    /**
     * Reports whether leaving would lose input: false after a successful save, true when a picture
     * was added, otherwise whether any watched field has received text.
     */
    public boolean hasTypeInBeenMade() {
        if (mRecipeSaved) {
            return false;
        } else if (mImageAdded) {
            return true;
        } else {
            return typeBeenMade;
        }
    }

    /**
     * Clears only the typing flag; an added picture still makes hasTypeInBeenMade return true.
     */
    public void resetTypeBeenMade() {
        typeBeenMade = false;
    }

    /**
     * Builds the inventory and purchase listeners and queries the inventory 500 ms later through
     * the host activity's IabHelper. Only MainRecipesActivity and RecipeFromUrlIntentActivity are
     * asked, so with any other host mNeedFullVerison stays false.
     */
    private void setUpInAppBilling() {
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                // A failed query changes nothing, so mNeedFullVerison keeps its last value.
                if (!result.isFailure()) {

                    // With the purchase present the flag is cleared; the thank-you message shows
                    // only when the flag had been set, that is after the buy dialog was reached
                    // before.
                    if (inventory.hasPurchase(ITEM_SKU)) {
                        if (mNeedFullVerison) {
                            Snackbar.make(getActivity().findViewById(android.R.id.content),
                                    getString(R.string.purchased_fullversion_message),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        mNeedFullVerison = false;
                    } else {
                        // Without a purchase, saving is blocked only from five stored recipes up;
                        // below that the flag stays false and saving goes ahead.
                        User user = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUser();
                        if (user.getNrOfRecipe() >= 5) {
                            mNeedFullVerison = true;

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                            alert.setTitle(getString(R.string.fullversion_need));
                            alert.setMessage(getString(R.string.fullverison_need_message));
                            alert.setPositiveButton(getString(R.string.buy_fullversion), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // The orientation is locked before the purchase flow
                                        // starts; mPurchaseFinishedListener unlocks it when the
                                        // flow finishes.
                                        if (getActivity() instanceof MainRecipesActivity) {
                                            Utils.lookOrientation(getActivity());
                                            ((MainRecipesActivity) getActivity()).getIabHelper().launchPurchaseFlow(getActivity(),
                                                    ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
                                        } else if (getActivity() instanceof RecipeFromUrlIntentActivity) {
                                            Utils.lookOrientation(getActivity());
                                            ((RecipeFromUrlIntentActivity) getActivity()).getIabHelper().launchPurchaseFlow(getActivity(),
                                                    ITEM_SKU, 10001, mPurchaseFinishedListener, "mypurchasetoken");
                                        }
                                    } catch (IllegalStateException ignored) {

                                    }
                                }
                            });
                            alert.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                            alertBuyFullVersion = alert.create();
                            alertBuyFullVersion.show();
                        }

                    }
                }

            }
        };

        // On failure it unlocks the orientation, shows the error and returns. On a matching
        // purchase it posts a FullVersionEvent with the user's id and hashcode, then queries the
        // inventory again so the listener above clears mNeedFullVerison.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {
                    Utils.unlookOrientation(getActivity());
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.purchased_error),
                            Snackbar.LENGTH_LONG).show();
                    return;
                } else if (purchase.getSku().equals(ITEM_SKU)) {
                    User user = SqliteDatabase.getInstance(getActivity()).getUser();
                    BusProvider.getInstance().post(new FullVersionEvent(user.getUserId(),
                            user.getHashcode()));

                    if (getActivity() instanceof MainRecipesActivity) {
                        ((MainRecipesActivity) getActivity()).getIabHelper()
                                .queryInventoryAsync(mGotInventoryListener);
                    } else if (getActivity() instanceof RecipeFromUrlIntentActivity) {
                        ((RecipeFromUrlIntentActivity) getActivity()).getIabHelper()
                                .queryInventoryAsync(mGotInventoryListener);
                    }
                }
                Utils.unlookOrientation(getActivity());
            }
        };

        // The delay gives the host activity's helper time to be ready before the first query.
        final Handler handler = new Handler();
        final Runnable queryRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() instanceof MainRecipesActivity) {
                        ((MainRecipesActivity) getActivity()).getIabHelper()
                                .queryInventoryAsync(mGotInventoryListener);
                    } else if (getActivity() instanceof RecipeFromUrlIntentActivity) {
                        ((RecipeFromUrlIntentActivity) getActivity()).getIabHelper()
                                .queryInventoryAsync(mGotInventoryListener);
                    }
                } catch (NullPointerException | IllegalStateException ignored) {

                }

            }
        };
        handler.postDelayed(queryRunnable, 500);
    }

    /**
     * Starts the OCR capture after the CAMERA permission is granted. onActivityResult reads the
     * returned "choice" extra: 2 appends to the description, 3 to the ingredient dialog's field, 4
     * to the step dialog's field.
     */
    private void startOcrActivity(final int choice) {

        PermissionListener permissionlistenerStorage = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("Choice", choice);
                startActivityForResult(intent, FROM_OCR);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(getActivity(),
                        "Permission Denied\n" + deniedPermissions.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        };
        new TedPermission(getActivity())
                .setPermissionListener(permissionlistenerStorage)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    /**
     * One CategoryDialog instance is created and then reused for every opening.
     */
    private void showCategoryDialog() {
        if (mCategoryDialog == null) {
            mCategoryDialog = new CategoryDialog();
        }
        mCategoryDialog.show(getActivity().getSupportFragmentManager(), "CategoryDialog");
    }

    /**
     * Copies a recipe into the form. fromUrl separates an import, whose picture goes through
     * addedImageTarget and is uploaded on save and which is made public, from a stored recipe,
     * whose picture is shown through storedImageTarget and whose public flag is taken over. A null
     * recipe leaves the form unchanged.
     */
    private void insertRecipe(Recipe recipe, boolean fromUrl) {

        if (recipe != null) {
            editTextTitle.setText(recipe.getTitle());
            editTextDescription.setText(recipe.getDescription());
            editTextSource.setText(recipe.getSource());
            editTextTimeExtra.setText(recipe.getTimeExtra());
            editTextVideoUrl.setText(recipe.getVideoUrl());

            // Zero portions or time leave the field empty rather than showing "0".
            if (recipe.getPortions() != 0) {
                editTextPortion.setText("" + recipe.getPortions());
            }
            if (recipe.getTime() != 0) {
                editTextTime.setText("" + recipe.getTime());
            }

            // An imported recipe carries the picture's address in its image name; an empty or null
            // name loads nothing.
            if (fromUrl) {
                if (recipe.getImageName() != null && !recipe.getImageName().isEmpty()) {

                    Picasso.with(getActivity().getApplicationContext())
                            .load(recipe.getImageName())
                            .into(addedImageTarget);
                }
                mPublic = PUBLIC_TRUE;
            } else {
                // After the picture was removed, the stored image is not loaded again. The
                // recipe's public flag is also read only in this branch, so a removed picture
                // leaves mPublic as it was.
                if (!mDeleteImage) {
                    if (!recipe.getImageName().equals("0")) {
                        Picasso.with(getActivity().getApplicationContext())
                                .load(recipe.getImageUrl())
                                .into(storedImageTarget);
                    }

                    // Any value other than PUBLIC_TRUE counts as private.
                    if (recipe.getPublic() == PUBLIC_TRUE) {
                        mPublic = PUBLIC_TRUE;
                    } else {
                        mPublic = PUBLIC_FALSE;
                    }

                }
            }

            // Ingredients go into the empty fields in order, with new fields added as needed; for
            // imports fromUrl also turns on collapsing of repeated spaces.
            if (recipe.getIngredients() != null) {
                createEditTextIngredientAndInsert(mRootView, recipe.getIngredients(), fromUrl);
            }
            if (recipe.getSteps() != null) {
                createEditTextStepAndInsert(mRootView, recipe.getSteps());
            }
            // Category 0 means none, so the placeholder entry stays selected.
            if (recipe.getCategoryId() != 0) {
                selectItemSpinnerCategory(recipe.getCategoryId());
            }
            if (recipe.getSource() != null) {
                editTextSource.setText(recipe.getSource());
            }
            if (recipe.getTags() != null && recipe.getTags().length > 0) {
                mTagGroup.setTags(recipe.getTags());
            }
            // Zero nutrition values leave the field empty; others are written as whole numbers in
            // the default locale.
            if (recipe.getCalories() != 0) {
                editTextCalories.setText(String.format(Locale.getDefault(), "%d", recipe.getCalories()));
            }
            if (recipe.getProtein() != 0) {
                editTextProtien.setText(String.format(Locale.getDefault(), "%d", recipe.getProtein()));
            }
            if (recipe.getFat() != 0) {
                editTextFat.setText(String.format(Locale.getDefault(), "%d", recipe.getFat()));
            }
            if (recipe.getCarbohydrates() != 0) {
                editTextCarbohydrates.setText(String.format(Locale.getDefault(), "%d", recipe.getCarbohydrates()));
            }
            if (recipe.getNutritionExtra() != null && !recipe.getNutritionExtra().isEmpty()) {
                editTextNutritionExtra.setText(recipe.getNutritionExtra());
            }
        }
    }

    /**
     * Builds the paste dialog once and caches it in alertDialogIngredient, so later calls return
     * it and ignore text. text fills the field only when the dialog is built, which is how a
     * dialog is restored after recreation.
     */
    private AlertDialog getIngredientDialog(final View rootView, String text) {
        if (alertDialogIngredient == null) {
            AlertDialog.Builder alertDialogBuilderIngredient = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = layoutInflater.inflate(R.layout.dialog_paste, null);
            editTextAlertDialogIngredient = (EditText) promptsView.findViewById(R.id.editText);
            // Set before the watcher is attached, so restored text does not run the watcher.
            if (text.length() > 0) {
                editTextAlertDialogIngredient.setText(text);
            }
            editTextAlertDialogIngredient.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    // Runs before the first character goes into an empty field, so the instruction
                    // message is cleared as soon as typing starts.
                    if (editTextAlertDialogIngredient.getText().toString().length() == 0) {
                        alertDialogIngredient.setMessage("");
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // The OCR button starts capture with choice 3; the recognised text is appended to this
            // dialog's field.
            ImageButton imageButton = (ImageButton) promptsView.findViewById(R.id.imageButton_ocr);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOcrActivity(3);
                }
            });

            alertDialogBuilderIngredient.setView(promptsView);
            alertDialogBuilderIngredient.setTitle(context.getString(R.string.paste_ingredient_title));
            alertDialogBuilderIngredient.setMessage(context.getString(R.string.paste_ingredient_text));
            alertDialogBuilderIngredient.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // get user input and set it to result
                    if (editTextAlertDialogIngredient.getText().length() > 0) {
                        // Splits on any run of line breaks, so empty lines are dropped: "2
                        // eggs\n\n1 cup milk" gives two ingredients. Each line goes into the next
                        // empty ingredient field.
                        String[] strings = editTextAlertDialogIngredient.getText().toString().split("[\r\n]+");
                        if (strings.length > 0) {
                            Utils.hideKeybord(getActivity());
                            // Pasted lines are not space-collapsed (trim false); only a leading
                            // bullet and outer spaces are removed.
                            createEditTextIngredientAndInsert(rootView, strings, false);
                            editTextAlertDialogIngredient.setText("");
                        }
                    }
                }
            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The text is cleared on cancel and after saving, so the
                                    // cached dialog opens empty next time.
                                    dialog.cancel();
                                    editTextAlertDialogIngredient.setText("");
                                }
                            });
            // The dialog is cached in the field; onDestroyView clears the field when the dialog is
            // showing so a new one is built against the next view.
            alertDialogIngredient = alertDialogBuilderIngredient.create();
            return alertDialogIngredient;
        } else {
            return alertDialogIngredient;
        }
    }

    /**
     * Same as getIngredientDialog for steps: built once and cached, text used only when it is
     * built, OCR with choice 4, and each pasted line placed into the next empty step field.
     */
    private AlertDialog getStepDialog(final View rootView, String text) {
        if (alertDialogStep == null) {
            AlertDialog.Builder alertDialogBuilderStep = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = layoutInflater.inflate(R.layout.dialog_paste, null);
            editTextAlertDialogStep = (EditText) promptsView.findViewById(R.id.editText);
            if (text.length() > 0) {
                editTextAlertDialogStep.setText(text);
            }
            editTextAlertDialogStep.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    if (editTextAlertDialogStep.getText().length() == 0) {
                        alertDialogStep.setMessage("");
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            ImageButton imageButton = (ImageButton) promptsView.findViewById(R.id.imageButton_ocr);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOcrActivity(4);
                }
            });

            alertDialogBuilderStep.setView(promptsView);
            alertDialogBuilderStep.setTitle(context.getString(R.string.paste_step_title));
            alertDialogBuilderStep.setMessage(context.getString(R.string.paste_step_text));
            alertDialogBuilderStep.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // get user input and set it to result
                    if (editTextAlertDialogStep.getText().length() > 0) {
                        String[] strings = editTextAlertDialogStep.getText().toString().split("[\r\n]+");
                        if (strings.length > 0) {
                            Utils.hideKeybord(getActivity());
                            createEditTextStepAndInsert(rootView, strings);
                            editTextAlertDialogStep.setText("");
                        }
                    }
                }
            })
                    .setNegativeButton(context.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    editTextAlertDialogStep.setText("");
                                }
                            });
            alertDialogStep = alertDialogBuilderStep.create();
            return alertDialogStep;
        } else {
            return alertDialogStep;
        }
    }

    /**
     * Import dialog, built once and cached like the paste dialogs. The link text fetches the list
     * of supported sites, and Get imports from the trimmed address through ReciveRecipeFromUrl.
     */
    private AlertDialog getURLDialog(String text) {
        if (alertDialogURL == null) {
            AlertDialog.Builder alertDialogBuilderURL = new AlertDialog.Builder(getActivity());

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View promptsView = layoutInflater.inflate(R.layout.get_recipe_dialog, null);
            editTextAlertDialogURL = (EditText) promptsView.findViewById(R.id.editText);
            if (text.length() > 0) {
                editTextAlertDialogURL.setText(text);
            }
            TextView textView = (TextView) promptsView.findViewById(R.id.textView_url_list);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reciveSites();
                }
            });

            alertDialogBuilderURL.setView(promptsView);
            alertDialogBuilderURL.setTitle(context.getString(R.string.get_recipe_from_url_title));
            alertDialogBuilderURL.setMessage(context.getString(R.string.get_recipe_from_url_text));
            alertDialogBuilderURL.setPositiveButton(context.getString(R.string.get), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // get user input and set it to result
                    if (editTextAlertDialogURL.getText().toString().trim().length() > 0) {
                        Utils.hideKeybord(getActivity());
                        ReciveRecipeFromUrl(editTextAlertDialogURL.getText().toString().trim());
                    }
                }
            }).setNegativeButton(context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            editTextAlertDialogURL.setText("");
                            dialog.cancel();
                        }
                    });
            alertDialogURL = alertDialogBuilderURL.create();
            return alertDialogURL;
        } else {
            return alertDialogURL;
        }
    }

    /**
     * Finds the category's position in mCategories and selects it in the spinner; the placeholder
     * at index 0 keeps positions aligned. An id that is not in the list leaves the selection
     * unchanged.
     */
    private void selectItemSpinnerCategory(int categoryid) {
        int i = 0;
        if (mSpinnerCategory != null) {
            for (Categories cat : mCategories) {
                if (cat.getCategoryId() == categoryid) {
                    mSpinnerCategory.setSelection(i);
                    break;
                }
                i++;
            }
        }
    }

    /**
     * The spinner position indexes mCategories directly, since both share the placeholder at
     * position 0.
     */
    private int getSelectedCategoryId() {
        return mCategories.get(mSpinnerCategory.getSelectedItemPosition()).getCategoryId();
    }

    /**
     * Reloads the categories from the database on each call, puts the placeholder first and sets a
     * new adapter of names. Callers that need a particular entry call selectItemSpinnerCategory
     * afterwards.
     */
    private void createSpinnerCategory(View rootView, Spinner spinner) {
        if (spinner != null) {
            mCategories = SqliteDatabase.getInstance(context).getAllCategories();
            if (mCategories == null) {
                mCategories = new ArrayList<>();
            }
            // First entry is the "choose category" placeholder
            Categories defaultCategory = new Categories();
            defaultCategory.setCategoryName(context.getString(R.string.choice_categori_spinner));
            // The placeholder makes position 0 mean no category; saveRecipeToDB sends 0 for that
            // position.
            mCategories.add(0, defaultCategory);

            int index = 0;
            String[] array = new String[mCategories.size()];
            for (Categories cat : mCategories) {
                array[index] = cat.getCategoryName();
                index++;
            }

            // Create an ArrayAdapter using a simple spinner layout and the category names
            ArrayAdapter<String> aa = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, array);

            // Set layout to use when the list of choices appear
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(aa);
        }
    }

    /**
     * Adds plain single-line fields for positions 4 to size-1, so the list reaches size entries;
     * for example size 6 adds two. Unlike the other builders it sets no ids or listeners.
     */
    private void createEditTextIngredient(View rootView, int size) {
        if (size > 4) {
            for (int i = 4; i < size; i++) {
                EditText editText = new EditText(getActivity());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(llp);
                editText.setSingleLine(true);
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_ingrediense);
                linearLayout.addView(editText);
                mIngredientEditText.add(editText);
            }
        }
    }

    /**
     * Puts each string into the first empty field at or after the last one filled, creating and
     * appending a field whenever the scan reaches the end of the list. Fields that already hold
     * text are skipped, so pasted lines fill the gaps first.
     */
    private void createEditTextIngredientAndInsert(final View rootView, String[] ingredient, boolean trim) {
        int nextIndex = 0;
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_ingrediense);
        for (String string : ingredient) {
            int i = nextIndex;
            // i may equal the list size; that case appends a new field first, so the get below is
            // always in range.
            while (i <= mIngredientEditText.size()) {
                if (mIngredientEditText.size() == i) {
                    EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                    addOnTouchListener(editText);
                    linearLayout.addView(editText);
                    mIngredientEditText.add(editText);
                    editText.setId(mIngredientEditText.size());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0 && !typeBeenMade) {
                                typeBeenMade = true;
                            }
                        }
                    });
                }
                if (mIngredientEditText.get(i).getText().toString().trim().length() <= 0) {
                    // A leading bullet is removed, which allows pasting a list copied from a page.
                    if (string.trim().startsWith("•")) {
                        string = string.trim().substring(1);
                    }
                    // With trim, runs of spaces inside the line collapse to one: "1  cup   milk"
                    // becomes "1 cup milk".
                    if (trim) {
                        string = string.trim().replaceAll(" +", " ");
                    }
                    mIngredientEditText.get(i).setText(string.trim());
                    // The next string starts searching here; this field now has text, so the scan
                    // moves on from it.
                    nextIndex = i;
                    break;
                } else {
                    i++;
                }
            }
        }

    }

    /**
     * Same filling rule as the String[] version, for Ingredient objects: header ingredients get
     * tag 1 and bold type, which is how saveRecipeToDB recognises them. No bullet is removed here.
     */
    private void createEditTextIngredientAndInsert(final View rootView, List<Ingredient> ingredients, boolean trim) {
        int nextIndex = 0;
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_ingrediense);
        for (Ingredient ingredient : ingredients) {
            for (int i = nextIndex; i <= mIngredientEditText.size(); i++) {
                if (mIngredientEditText.size() == i) {
                    EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                    addOnTouchListener(editText);
                    linearLayout.addView(editText);
                    mIngredientEditText.add(editText);
                    editText.setId(mIngredientEditText.size());
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0 && !typeBeenMade) {
                                typeBeenMade = true;
                            }
                        }
                    });
                }
                if (mIngredientEditText.get(i).getText().toString().trim().length() <= 0) {

                    if (trim) {
                        mIngredientEditText.get(i).setText(ingredient.getText().trim().replaceAll(" +", " "));
                    } else {
                        mIngredientEditText.get(i).setText(ingredient.getText().trim());
                    }
                    // The tag marks a header for saveRecipeToDB, onSaveInstanceState and the swipe
                    // toggle; bold type only shows it.
                    if (ingredient.isHeader()) {
                        mIngredientEditText.get(i).setTag(1);
                        mIngredientEditText.get(i).setTypeface(mIngredientEditText.get(i).getTypeface(), Typeface.BOLD);
                    }
                    nextIndex = i;
                    break;
                }

            }

        }

    }

    /**
     * Same filling rule as the ingredient version for steps: a leading bullet and outer spaces are
     * removed, there is no space collapsing, and new fields get ids of list size plus 100.
     */
    private void createEditTextStepAndInsert(View rootView, String[] step) {
        int nextIndex = 0;
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_step);
        for (String string : step) {
            int i = nextIndex;
            while (i <= mStepEditText.size()) {
                if (mStepEditText.size() == i) {
                    EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                    linearLayout.addView(editText);
                    mStepEditText.add(editText);
                    editText.setId(mStepEditText.size() + 100);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (s.length() > 0 && !typeBeenMade) {
                                typeBeenMade = true;
                            }
                        }
                    });
                }
                if (mStepEditText.get(i).getText().toString().trim().length() <= 0) {
                    if (string.trim().startsWith("•")) {
                        string = string.trim().substring(1);
                    }
                    mStepEditText.get(i).setText(string.trim());
                    nextIndex = i;
                    break;
                } else {
                    i++;
                }
            }
        }
    }

    private void createEditTextStep(View rootView, int size) {
        if (size > 4) {
            for (int i = 4; i < size; i++) {
                EditText editText = new EditText(getActivity());
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                editText.setLayoutParams(llp);
                editText.setSingleLine(true);
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_step);
                linearLayout.addView(editText);
                mStepEditText.add(editText);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled; a cancelled picker, camera, cropper or OCR leaves the
     * form as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The picture is scaled to at most 3000 wide (portrait pictures to 3000 high). On an
            // OutOfMemoryError it is decoded again and scaled to 1000 wide, and a second failure
            // shows the gallery error.
            if (requestCode == FROM_GALLERY && data != null) {
                try {
                    Uri imageUri = data.getData();
                    try {
                        mImageView.setImageBitmap(
                                getResizedBitmap(
                                        MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri),
                                        3000));
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } catch (OutOfMemoryError e) {
                        mImageView.setImageBitmap(
                                getResizedBitmap(
                                        MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri),
                                        1000));
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Reached only when a bitmap was set, so a failed decode leaves the old
                    // mImageAdded value.
                    mImageAdded = true;
                } catch (IOException e) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_image_from_gallery),
                            Snackbar.LENGTH_LONG).show();
                    Logger.e(e, e.getMessage());
                } catch (OutOfMemoryError e) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_image_from_gallery),
                            Snackbar.LENGTH_LONG).show();
                    Logger.e(e.getMessage(), e);
                }
            }
            if (requestCode == FROM_GALLERY_KITKAT && data != null) {
                // The descriptor is closed by try-with-resources once the bitmap has been decoded.
                try (ParcelFileDescriptor parcelFileDescriptor =
                             getActivity().getContentResolver().openFileDescriptor(data.getData(), "r")) {
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    try {
                        mImageView.setImageBitmap(
                                getResizedBitmap(
                                        BitmapFactory.decodeFileDescriptor(fileDescriptor),
                                        3000));
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } catch (OutOfMemoryError e) {
                        mImageView.setImageBitmap(
                                getResizedBitmap(
                                        BitmapFactory.decodeFileDescriptor(fileDescriptor),
                                        1000));
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    mImageAdded = true;
                } catch (IOException e) {

                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_image_from_gallery),
                            Snackbar.LENGTH_LONG).show();
                    Logger.d(FROM_GALLERY_KITKAT + " Exception failed to Parse Image Uri", "Message: " + e.getMessage());
                } catch (OutOfMemoryError e) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_image_from_gallery),
                            Snackbar.LENGTH_LONG).show();
                    Logger.e(e.getMessage(), e);
                }
            } else if (requestCode == FROM_CAMERA) {
                // The photo is read back from the temp file the camera wrote to. inSampleSize 2
                // halves each side while decoding, so a 4000x3000 photo arrives as 2000x1500 and
                // needs no further scaling.
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = getResizedBitmap(BitmapFactory.decodeFile(getTempFile().getPath(), options), 3000);
                    mImageView.setImageBitmap(bitmap);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageAdded = true;
                } catch (NullPointerException e) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_from_camera),
                            Snackbar.LENGTH_LONG).show();
                    Logger.e("Exception failed to Parse Image from camera", e);

                } catch (Exception e) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            getString(R.string.error_from_camera),
                            Snackbar.LENGTH_LONG).show();
                    Logger.d(FROM_GALLERY_KITKAT + " Exception failed to Parse Image Uri", "Message: " + e.getMessage());

                }
            } else if (requestCode == FROM_CROPPER) {

                // Reads the image from the same temp file that ImageToCropper wrote before
                // starting the cropper.
                mImageView.setImageBitmap(BitmapFactory.decodeFile(getTempFile().getPath()));
                mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageAdded = true;
            } else if (requestCode == FROM_OCR) {
                // The OCR activity returns the text under "ocrtext" and the target under "choice".
                Bundle bundle = data.getExtras();
                String ocrtext = bundle.getString("ocrtext");
                int choice = bundle.getInt("choice");

                // The ingredient and step texts go into their paste dialogs, and only when that
                // dialog and its field still exist; the user then saves them from the dialog.
                switch (choice) {
                    case 2:
                        String text = editTextDescription.getText().toString();
                        editTextDescription.setText(text + ocrtext);
                        break;
                    case 3:
                        if (alertDialogIngredient != null) {
                            if (editTextAlertDialogIngredient != null) {
                                editTextAlertDialogIngredient.append(ocrtext);
                            }
                        }
                        break;
                    case 4:
                        if (alertDialogStep != null) {
                            if (editTextAlertDialogStep != null) {
                                editTextAlertDialogStep.append(ocrtext);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Always the same temp.jpg under external storage, shared by the camera, ImageToCropper and
     * the cropper result, so each use overwrites the last. Returns null when building the path
     * throws.
     */
    private File getTempFile() {
        File myImage = null;
        try {
            // mkdirs creates the folder if it is missing; its return value is not checked.
            String path = Environment.getExternalStorageDirectory() + "/myrecipes/photos/";
            File storagePath = new File(path);
            storagePath.mkdirs();
            String filename = "temp.jpg";
            myImage = new File(storagePath, filename);
        } catch (Exception e) {
            Logger.e(e, e.getMessage());
        }
        return myImage;
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the temp file and returns the fixed name, or
     * null when writing fails. ImageToCropper calls it on its background thread.
     */
    private String saveToSD(Bitmap outputImage) {

        try (FileOutputStream out = new FileOutputStream(getTempFile())) {
            outputImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            Log.d("TAG", "Error saving image file: " + e.getMessage());
            return null;
        }

        return "temp.jpg";
    }

    /**
     * Starts a new list with the four layout fields and gives each the swipe, typing and focus
     * listeners.
     */
    private void addIngredientEditText(View view) {
        mIngredientEditText = new ArrayList<>();
        final EditText editText1 = (EditText) view.findViewById(R.id.editText_ingrediense1);
        addOnTouchListener(editText1);
        addTextChangeListener(editText1);
        addFocusListenerIngredient(editText1);

        final EditText editText2 = (EditText) view.findViewById(R.id.editText_ingrediense2);
        addOnTouchListener(editText2);
        addTextChangeListener(editText2);
        addFocusListenerIngredient(editText2);

        final EditText editText3 = (EditText) view.findViewById(R.id.editText_ingrediense3);
        addOnTouchListener(editText3);
        addTextChangeListener(editText3);
        addFocusListenerIngredient(editText3);

        final EditText editText4 = (EditText) view.findViewById(R.id.editText_ingrediense4);
        addOnTouchListener(editText4);
        addTextChangeListener(editText4);
        addFocusListenerIngredient(editText4);

        mIngredientEditText.add(editText1);
        mIngredientEditText.add(editText2);
        mIngredientEditText.add(editText3);
        mIngredientEditText.add(editText4);
    }

    /**
     * Like the single-argument version but without focus listeners, and adds fields with ids 5 to
     * size. For example size 6 adds two fields with ids 5 and 6.
     */
    private void addIngredientEditText(View view, int size) {
        mIngredientEditText = new ArrayList<>();
        final EditText editText1 = (EditText) view.findViewById(R.id.editText_ingrediense1);
        addOnTouchListener(editText1);
        addTextChangeListener(editText1);
        final EditText editText2 = (EditText) view.findViewById(R.id.editText_ingrediense2);
        addOnTouchListener(editText2);
        addTextChangeListener(editText2);
        final EditText editText3 = (EditText) view.findViewById(R.id.editText_ingrediense3);
        addOnTouchListener(editText3);
        addTextChangeListener(editText3);
        final EditText editText4 = (EditText) view.findViewById(R.id.editText_ingrediense4);
        addOnTouchListener(editText4);
        addTextChangeListener(editText4);

        mIngredientEditText.add(editText1);
        mIngredientEditText.add(editText2);
        mIngredientEditText.add(editText3);
        mIngredientEditText.add(editText4);

        if (size > 4) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_ingrediense);
            for (int i = 5; i <= size; i++) {
                EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                editText.setId(i);
                addTextChangeListener(editText);
                addOnTouchListener(editText);
                linearLayout.addView(editText);
                mIngredientEditText.add(editText);
            }
        }
    }

    /**
     * Rebuilds the ingredient fields after recreation: the four layout fields plus fields with ids
     * 5 to size, and applies the saved header flags, header[i-1] for the field with id i. header
     * needs at least max(4, size) entries, which onSaveInstanceState provides.
     */
    private void addIngredientEditText(View view, int size, boolean[] header) {
        mIngredientEditText = new ArrayList<>();
        final EditText editText1 = (EditText) view.findViewById(R.id.editText_ingrediense1);
        addOnTouchListener(editText1);
        addTextChangeListener(editText1);
        addFocusListenerIngredient(editText1);

        final EditText editText2 = (EditText) view.findViewById(R.id.editText_ingrediense2);
        addOnTouchListener(editText2);
        addTextChangeListener(editText2);
        addFocusListenerIngredient(editText2);

        final EditText editText3 = (EditText) view.findViewById(R.id.editText_ingrediense3);
        addOnTouchListener(editText3);
        addTextChangeListener(editText3);
        addFocusListenerIngredient(editText3);

        final EditText editText4 = (EditText) view.findViewById(R.id.editText_ingrediense4);
        addOnTouchListener(editText4);
        addTextChangeListener(editText4);
        addFocusListenerIngredient(editText4);

        mIngredientEditText.add(editText1);

        // The tag marks the field as a header and bold type shows it, as the swipe toggle does.
        if(header[0]){
            editText1.setTag(1);
            editText1.setTypeface(editText1.getTypeface(), Typeface.BOLD);
        }
        mIngredientEditText.add(editText2);
        if(header[1]){
            editText2.setTag(1);
            editText2.setTypeface(editText2.getTypeface(), Typeface.BOLD);
        }
        mIngredientEditText.add(editText3);
        if(header[2]){
            editText3.setTag(1);
            editText3.setTypeface(editText4.getTypeface(), Typeface.BOLD);
        }
        mIngredientEditText.add(editText4);
        if(header[3]){
            editText4.setTag(1);
            editText4.setTypeface(editText4.getTypeface(), Typeface.BOLD);
        }

        // size is 0 when no count was saved (4 fields or fewer), so the loop is skipped.
        if (size > 4) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_ingrediense);
            for (int i = 5; i <= size; i++) {
                EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                editText.setId(i);
                linearLayout.addView(editText);
                // Header flags are indexed from 0 while ids start at 1, hence i-1: the field with
                // id 5 reads header[4].
                if(header[i-1]){
                    editText.setTag(1);
                    editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                }
                addTextChangeListener(editText);
                addOnTouchListener(editText);
                mIngredientEditText.add(editText);
            }
        }
    }


    /**
     * On gaining focus the field's child position is stored, so the add button inserts right after
     * it. On losing focus the value falls back to the list size minus 1; with four fields that is
     * 3, the same as the start value.
     */
    private void addFocusListenerIngredient(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    mIngredientTextViewFocusIndex =
                            ((ViewGroup) editText.getParent()).indexOfChild(editText);
                } else {
                    mIngredientTextViewFocusIndex = mIngredientEditText.size() - 1;
                }
            }
        });
    }

    /**
     * Same rule as addFocusListenerIngredient for the step layout and mSteptTextViewFocusIndex.
     */
    private void addFocusListenerStep(final EditText editText) {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    mSteptTextViewFocusIndex =
                            ((ViewGroup) editText.getParent()).indexOfChild(editText);
                } else {
                    mSteptTextViewFocusIndex = mStepEditText.size() - 1;
                }
            }
        });
    }

    /**
     * Attaches a watcher that sets typeBeenMade once a field holds text. Clearing a field later
     * does not reset the flag.
     */
    private void addTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (!typeBeenMade) {
                        typeBeenMade = true;
                    }
                }
            }
        });
    }

    // A horizontal swipe toggles the ingredient between header (bold) and normal text
    private void addOnTouchListener(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchDownX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        mTouchUpX = event.getX();
                        float deltaX = mTouchUpX - mTouchDownX;
                        // MotionEvent coordinates are in pixels. A horizontal move of more than
                        // MIN_DISTANCE (150 px) between press and release toggles the header
                        // state. mTouchDownX and mTouchUpX are shared by all fields, which is enough
                        // because one touch sequence runs at a time.
                        if (Math.abs(deltaX) > MIN_DISTANCE) {
                            if (editText.getTag() != null) {
                                editText.setTag(null);
                                editText.setTypeface(null, Typeface.NORMAL);
                                Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        getString(R.string.ingrediense_titel_message1),
                                        Snackbar.LENGTH_LONG).show();
                            } else {
                                editText.setTag(1);
                                editText.setTypeface(editText.getTypeface(), Typeface.BOLD);
                                Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        getString(R.string.ingrediense_titel_message2),
                                        Snackbar.LENGTH_LONG).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the EditText handle the touch too, so focus and cursor
                // placement still work.
                return false;
            }
        });
    }

    /**
     * Starts a new step list with the four layout fields and gives each the focus and typing
     * listeners.
     */
    private void addStepEditText(View view) {
        mStepEditText = new ArrayList<>();
        final EditText editText1 = (EditText) view.findViewById(R.id.editText_step1);
        addFocusListenerStep(editText1);
        addTextChangeListener(editText1);
        final EditText editText2 = (EditText) view.findViewById(R.id.editText_step2);
        addFocusListenerStep(editText2);
        addTextChangeListener(editText2);
        final EditText editText3 = (EditText) view.findViewById(R.id.editText_step3);
        addFocusListenerStep(editText3);
        addTextChangeListener(editText3);
        final EditText editText4 = (EditText) view.findViewById(R.id.editText_step4);
        addFocusListenerStep(editText4);
        addTextChangeListener(editText4);

        mStepEditText.add(editText1);
        mStepEditText.add(editText2);
        mStepEditText.add(editText3);
        mStepEditText.add(editText4);
    }

    /**
     * Rebuilds the step fields after recreation: the four layout fields plus fields with ids 105
     * to 100 + size, which match the ids of fields added by the button, so the framework restores
     * their text.
     */
    private void addStepEditText(View view, int size) {
        mStepEditText = new ArrayList<>();
        final EditText editText1 = (EditText) view.findViewById(R.id.editText_step1);
        addFocusListenerStep(editText1);
        addTextChangeListener(editText1);
        final EditText editText2 = (EditText) view.findViewById(R.id.editText_step2);
        addFocusListenerStep(editText2);
        addTextChangeListener(editText2);
        final EditText editText3 = (EditText) view.findViewById(R.id.editText_step3);
        addFocusListenerStep(editText3);
        addTextChangeListener(editText3);
        final EditText editText4 = (EditText) view.findViewById(R.id.editText_step4);
        addFocusListenerStep(editText4);
        addTextChangeListener(editText4);

        mStepEditText.add(editText1);
        mStepEditText.add(editText2);
        mStepEditText.add(editText3);
        mStepEditText.add(editText4);
        // Added fields get no listeners here, unlike the four from the layout.
        if (size > 4) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_step);
            for (int i = 5; i <= size; i++) {
                EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.edittext, null);
                editText.setId(100 + i);
                linearLayout.addView(editText);
                mStepEditText.add(editText);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items from the host first, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.new_recipe_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The only handled item opens the import-from-URL dialog.
        switch (item.getItemId()) {
            case R.id.action_www_insert:
                alertDialogURL = getURLDialog("");
                alertDialogURL.show();
                break;
        }
        // Returns true for every item, so the selection is consumed here.
        return true;
    }

    /**
     * Checks in order: storage space, at most 10 tags, then the full-version flag. Only when all
     * pass is the button disabled and the form sent to saveRecipeToDB.
     */
    private void saveRecipe() {

        // checkStorage failing shows the same too-many-recipes message as onCreateView and saves
        // nothing.
        if (!SqliteDatabase.getInstance(getActivity().getApplicationContext()).checkStorage()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.too_many_recipe),
                    Snackbar.LENGTH_LONG).show();
        } else {

            // Reports how many tags are over the limit: 13 tags give a message with 3, and nothing
            // is saved.
            if (mTagGroup.getTags() != null) {
                if (mTagGroup.getTags().length > 10) {
                    Snackbar.make(getActivity().findViewById(android.R.id.content),
                            context.getString(R.string.max_tags_start) + " " + (mTagGroup.getTags().length - 10) + " " + context.getString(R.string.max_tags_end),
                            Snackbar.LENGTH_LONG).show();
                    return;
                }
            }

            // Instead of saving, the inventory is queried again; if the purchase is still missing
            // at five or more recipes the buy dialog appears once more.
            if (mNeedFullVerison) {
                if (getActivity() instanceof MainRecipesActivity) {
                    ((MainRecipesActivity) getActivity()).getIabHelper().queryInventoryAsync(mGotInventoryListener);
                } else if (getActivity() instanceof RecipeFromUrlIntentActivity) {
                    ((RecipeFromUrlIntentActivity) getActivity()).getIabHelper().queryInventoryAsync(mGotInventoryListener);
                }
            } else {
                // The button stays disabled until onNewRecipeResponse or saveRecipeToDB reports a
                // failure. This keeps a double tap from posting two saves.
                mFab.setEnabled(false);
                saveRecipeToDB(getActivity());
            }
        }
    }

    /**
     * Landscape and square images at least newWidth wide are scaled to newWidth, with the height
     * in proportion. For example, 6000x4000 with newWidth 3000 gives a 3000x2000 result. Portrait
     * images are capped at 3000 high whatever newWidth is, with the width in proportion. Smaller
     * images and null come back unchanged.
     */
    private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {

        if (bm != null) {
            int origWidth = bm.getWidth();
            int origHeight = bm.getHeight();
            Log.d("Pictures", "Width and height are " + origWidth + "--" + origHeight);

            if (origWidth > origHeight) {
                // landscape
                if (origWidth >= newWidth) {
                    // Integer division truncates: 4000x3001 scaled to width 3000 gives height 3001
                    // * 3000 / 4000 = 2250.
                    origHeight = origHeight * newWidth / origWidth;
                    origWidth = newWidth;
                    bm = Bitmap.createScaledBitmap(bm, origWidth, origHeight, true);
                }
            } else if (origHeight > origWidth) {
                // portrait
                if (origHeight >= 3000) {
                    // For example 3000x6000 gives width 3000 * 3000 / 6000 = 1500 and height 3000.
                    origWidth = origWidth * 3000 / origHeight;
                    origHeight = 3000;
                    bm = Bitmap.createScaledBitmap(bm, origWidth, origHeight, true);
                }
            } else {
                // square
                if (origWidth >= newWidth) {
                    origHeight = newWidth;
                    origWidth = newWidth;
                    bm = Bitmap.createScaledBitmap(bm, origWidth, origHeight, true);
                }
            }
            Log.d("Pictures", "after scaling Width and height are " + origWidth + "--" + origHeight);
        }

        return bm;
    }

    /**
     * Called by the description's camera icon; choice 2 makes onActivityResult append the
     * recognised text to the description.
     */
    @Override
    public void onCameraClicked() {
        startOcrActivity(2);
    }

    /**
     * Hides the keyboard, scrolls to the top, shows the saving toast, then copies the form into a
     * NewRecipeEvent and posts it. The reply arrives in onNewRecipeResponse.
     */
    private void saveRecipeToDB(final Activity activity) {
        try {
            Utils.hideKeybord(activity);

            // Posted so the scroll runs after the keyboard has closed and the layout has settled.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_UP);
                }
            });

            // Kept in mLoadToast so onNewRecipeResponse can turn it into success or error.
            mLoadToast = new LoadToast(activity);
            mLoadToast.setTranslationY(100);
            mLoadToast.setText(getString(R.string.progress_saving_recipe));
            mLoadToast.show();
            NewRecipeEvent newRecipeEvent = new NewRecipeEvent();
            newRecipeEvent.setTitle(editTextTitle.getText().toString().trim());
            newRecipeEvent.setDescription(editTextDescription.getText().toString().trim());
            newRecipeEvent.setSource(editTextSource.getText().toString().trim());
            newRecipeEvent.setTimeExtra(editTextTimeExtra.getText().toString().trim());
            newRecipeEvent.setVideoUrl(editTextVideoUrl.getText().toString().trim());
            newRecipeEvent.setIspublic(mPublic);

            // parseInt throws on text that is not a whole number, which lands in the catch below
            // and stops the save.
            if (!editTextPortion.getText().toString().trim().isEmpty()) {
                newRecipeEvent.setPortion(Integer.parseInt(editTextPortion.getText().toString().trim()));
            }
            if (!editTextTime.getText().toString().trim().isEmpty()) {
                newRecipeEvent.setTime(Integer.parseInt(editTextTime.getText().toString().trim()));
            }

            List<String> mIngrediense = new ArrayList<>();
            List<String> mIngredientHeader = new ArrayList<>();
            // Only fields with text are sent, and a header flag "1" or "0" is added for each, so
            // both arrays always have the same length and share indexes. A field of only spaces
            // counts as text and is sent as it is.
            for (EditText editText : mIngredientEditText) {
                if (editText.getText().toString().length() > 0 && !TextUtils.isEmpty(editText.getText().toString())) {
                    mIngrediense.add(editText.getText().toString());
                    if(editText.getTag() != null){
                        mIngredientHeader.add("1");
                    }else{
                        mIngredientHeader.add("0");
                    }
                }
            }

            // toArray with a sized array returns a String[] of exactly the collected entries.
            newRecipeEvent.setIngredient(mIngrediense.toArray(new String[mIngrediense.size()]));
            newRecipeEvent.setIngredientHeader(mIngredientHeader.toArray(new String[mIngredientHeader.size()]));

            List<String> mSteps = new ArrayList<>();
            for (EditText editText : mStepEditText) {
                if (editText.getText().toString().length() > 0 && !TextUtils.isEmpty(editText.getText().toString())) {
                    mSteps.add(editText.getText().toString());
                }
            }
            newRecipeEvent.setSteps(mSteps.toArray(new String[mSteps.size()]));

            // Empty nutrition fields are skipped; other values go through Utils.parseWithDefault
            // with 0 as the fallback argument.
            if (!editTextCalories.getText().toString().isEmpty()) {
                newRecipeEvent.setCalories(Utils.parseWithDefault(editTextCalories.getText().toString(), 0));
            }
            if (!editTextProtien.getText().toString().isEmpty()) {
                newRecipeEvent.setProtein(Utils.parseWithDefault(editTextProtien.getText().toString(), 0));
            }
            if (!editTextFat.getText().toString().isEmpty()) {
                newRecipeEvent.setFat(Utils.parseWithDefault(editTextFat.getText().toString(), 0));
            }
            if (!editTextCarbohydrates.getText().toString().isEmpty()) {
                newRecipeEvent.setCarbohydrates(Utils.parseWithDefault(editTextCarbohydrates.getText().toString(), 0));
            }
            newRecipeEvent.setNutritionExtra(editTextNutritionExtra.getText().toString());

            // Position 0 is the placeholder, so it is sent as category 0.
            int categoryId = 0;
            if (mSpinnerCategory.getSelectedItemPosition() != 0) {
                categoryId = mCategories.get(mSpinnerCategory.getSelectedItemPosition()).getCategoryId();
            }
            newRecipeEvent.setCategoryId(categoryId);

            // Image choice: 1 for a new picture when there was no stored one (new recipe, or
            // stored name "0"), 2 when it replaces a stored one, 3 when a stored one was removed
            // and nothing added. An unchanged picture sets no choice and attaches no file.
            if (mImageView.getDrawable() != null && mImageAdded) {
                if (mRecipe == null) {
                    newRecipeEvent.setImageChoice(1);
                } else {
                    if (!mRecipe.getImageName().equals("0")) {
                        newRecipeEvent.setImageChoice(2);
                    } else {
                        newRecipeEvent.setImageChoice(1);
                    }
                }
                // The picture is written to a cache file and attached; a write failure throws into
                // the catch below.
                newRecipeEvent.setTypedFile(bitmapToFile(mImageView));
            } else {
                // Removing a picture that was never stored ("0") needs no choice, so nothing is
                // set.
                if (mRecipe != null) {
                    if (!mImageAdded && mDeleteImage && !mRecipe.getImageName().equals("0")) {
                        newRecipeEvent.setImageChoice(3);
                    }
                }

            }
            // Only edits carry a recipe id; a new recipe is sent without one.
            if (mRecipe != null) {
                newRecipeEvent.setRecipeid(mRecipe.getRecipeId());
            }
            newRecipeEvent.setTags(mTagGroup.getTags());

            // The user's id comes from the local database and goes with the event.
            String userid = SqliteDatabase.getInstance(activity.getApplicationContext()).getUser().getUserId();
            newRecipeEvent.setUserid(userid);
            // The current time in milliseconds identifies this save. mSavingId keeps it so that
            // onResume after a recreation finds the save still running.
            mSavingId = new Date().getTime();
            newRecipeEvent.setSavingId(mSavingId);
            // Other code subscribed to NewRecipeEvent carries out the save; this fragment only
            // waits for the NewRecipeResponse.
            BusProvider.getInstance().post(newRecipeEvent);
        } catch (Exception ex) {

            // A failure while collecting the form shows the error, frees the save button for
            // another try and reports to analytics, Mint and the log. Nothing is posted to the bus
            // in that case.
            if (mLoadToast != null) {
                mLoadToast.error();
            }
            mFab.setEnabled(true);
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_new_recipe),
                    Snackbar.LENGTH_LONG).show();

            Tracker tracker = ((MyRecipesApplication) getActivity().getApplication()).getDefaultTracker();
            tracker.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity().getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), ex))
                    .setFatal(false)
                    .build());
            Mint.logException(ex);
            Logger.e("Exception when saving recipe. " + ex.getMessage(), ex);
        }
    }

    /**
     * Registers for bus events and rebuilds progress UI lost to recreation: when isSavingRecipe
     * reports true for mSavingId, the button stays disabled and a new saving toast shows, and when
     * an import is still running the progress dialog is shown again unless it is already up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registration must come before any reply can be delivered; Otto only delivers to
        // registered subscribers and does not queue events for them.
        BusProvider.getInstance().register(this);
        if (((MyRecipesApplication) getActivity().getApplication()).getDatabaseManager().isSavingRecipe(mSavingId)) {
            mFab.setEnabled(false);
            mLoadToast = new LoadToast(getActivity());
            mLoadToast.setTranslationY(100);
            mLoadToast.setText(getString(R.string.progress_saving_recipe));
            mLoadToast.show();
        } else {
            if (mLoadToast != null) {
                mLoadToast.destroy();
            }
        }

        // This dialog is not cancelable, so it stays until onRecipeResponse dismisses it.
        if (((MyRecipesApplication) getActivity().getApplication()).getDatabaseManager().isReceivingRecipeFromUrl()) {
            if (!(mDialog != null && mDialog.isShowing())) {
                mDialog = new ProgressDialog(getActivity());
                mDialog.setMessage(getString(R.string.geting_recipe_from_url));
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the fragment receives no bus events; onResume checks the database manager
        // to catch up on a save or import still running.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Success 1 marks the recipe as saved and leaves after a short delay. Any other value shows
     * the error and enables the button again so the user can retry.
     */
    @Subscribe
    public void onNewRecipeResponse(NewRecipeResponse newRecipeResponse) {
        if (newRecipeResponse.getSuccess() == 1) {
            if (mLoadToast != null) {
                mLoadToast.success();
            }
            mRecipeSaved = true;
            // mRecipeSaved is set first, so hasTypeInBeenMade already returns false while the exit
            // is pending.
            finishActivity();
        } else {
            if (mLoadToast != null) {
                mLoadToast.error();
            }
            mFab.setEnabled(true);
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_new_recipe),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Copies a NewRecipeEvent into a RecipeOffline and stores it through newOfflineRecipe. Only
     * the fields copied here are kept; tags, nutrition values and the image file are not.
     */
    private void saveOfflineRecipe(Context context, NewRecipeEvent newRecipeEvent) {
        RecipeOffline recipe = new RecipeOffline();
        if (newRecipeEvent.getRecipeid() != null) {
            recipe.setRecipeId(newRecipeEvent.getRecipeid());
        }
        if (newRecipeEvent.getCreateAt() != null) {
            recipe.setCreatedAt(newRecipeEvent.getCreateAt());
        }
        recipe.setUserId(newRecipeEvent.getUserid());
        recipe.setTitle(newRecipeEvent.getTitle());
        recipe.setPortions(newRecipeEvent.getPortion());
        recipe.setTime(newRecipeEvent.getTime());
        recipe.setDescription(newRecipeEvent.getDescription());
        // Ingredient and header arrays are read with the same index, so both must have the same
        // length, as saveRecipeToDB builds them.
        if (newRecipeEvent.getIngredient() != null) {
            List<Ingredient> ingredients = new ArrayList<>();
            for (int i = 0; i < newRecipeEvent.getIngredient().length; i++) {
                // Each header string is parsed as an int, so it must be a number such as "1" or
                // "0".
                ingredients.add(new Ingredient(newRecipeEvent.getIngredient()[i],
                        Integer.parseInt(newRecipeEvent.getIngredientHeader()[i])));
            }
            recipe.setIngredients(ingredients);
        }

        if (newRecipeEvent.getSteps() != null) {
            recipe.setSteps(newRecipeEvent.getSteps());
        }
        recipe.setPublic(newRecipeEvent.getIspublic());
        recipe.setCategoryId(newRecipeEvent.getCategoryId());
        recipe.setSource(newRecipeEvent.getSource());
        recipe.setVideoUrl(newRecipeEvent.getVideoUrl());
        recipe.setTimeExtra(newRecipeEvent.getTimeExtra());

        SqliteDatabase.getInstance(context).newOfflineRecipe(recipe);
    }

    /**
     * Encodes the shown picture as JPEG and then Base64. A picture wider than 1980 goes through
     * getResizedBitmap with 1980: landscape and square pictures end up 1980 wide, while a portrait
     * one such as 2400x3600 is only capped to 3000 high, giving 2000x3000.
     */
    private String bitmapToByteString(ImageView imageView) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (bitmap.getWidth() > 1980) {
            bitmap = getResizedBitmap(bitmap, 1980);
        }
        // Imported recipes are encoded at quality 90, all others at 60.
        if (mUrlIntent) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        }
        byte[] ba = bao.toByteArray();
        return Base64.encodeBytes(ba);
    }

    /**
     * Same resize and quality rules as bitmapToByteString, but the bytes go to a cache file named
     * by the current time in milliseconds and are wrapped as a TypedFile for a Retrofit upload.
     */
    private TypedFile bitmapToFile(ImageView imageView) throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (bitmap.getWidth() > 1980) {
            bitmap = getResizedBitmap(bitmap, 1980);
        }
        if (mUrlIntent) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        }
        byte[] ba = bao.toByteArray();

        // A new name each time keeps saves from overwriting each other's upload file.
        File file = new File(context.getCacheDir(), (new Date()).getTime() + ".jpg");
        // A failed write reaches saveRecipeToDB's catch, which shows the error and sends nothing.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(ba);
            fos.flush();
        }

        // The generic binary type is what goes with the upload, whatever the file holds.
        return new TypedFile("application/octet-stream", file);
    }

    /**
     * Same resize and quality rules as bitmapToFile, returning the JPEG bytes without writing a
     * file.
     */
    private byte[] bitmapToByteArray(ImageView imageView) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        if (bitmap.getWidth() > 1980) {
            bitmap = getResizedBitmap(bitmap, 1980);
        }
        if (mUrlIntent) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
        } else {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bao);
        }

        return bao.toByteArray();
    }

    /**
     * Leaves the form 500 ms after a successful save, which gives the success toast time to show.
     */
    private void finishActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A URL import just closes its activity.
                if (mUrlIntent) {
                    getActivity().finish();
                } else {

                    // A new recipe in MainRecipesActivity updates the recipe count in the drawer
                    // and switches to view 2; another host stays as it is.
                    if (mRecipe == null) {
                        Activity currentActivity = getActivity();
                        if (currentActivity instanceof MainRecipesActivity) {
                            ((MainRecipesActivity) currentActivity).updateNavigationDrawerNrOfRecipe();
                            ((MainRecipesActivity) currentActivity).displayView(2, false);
                        }
                    } else {

                        // An edit returns RESULT_OK with "result" 1 to the caller and finishes.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("result", 1);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    }
                }
            }
        }, 500L);
    }

    /**
     * On success the spinner is rebuilt from the database and the new category is selected. A
     * failure only shows an error and leaves the spinner unchanged.
     */
    @Subscribe
    public void onNewCategoryResponse(NewCategoryResponse newCategoryResponse) {
        if (newCategoryResponse.isSuccess()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.new_category_succes),
                    Snackbar.LENGTH_LONG).show();
            createSpinnerCategory(getView(), mSpinnerCategory);
            selectItemSpinnerCategory(newCategoryResponse.getmCategoryId());
            // EditActivity tells its caller on back that the categories changed.
            if (getActivity() instanceof EditActivity) {
                ((EditActivity) getActivity()).setCategoryChange(true);
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_new_categori),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * On success the spinner is rebuilt and the category remembered when the dialog opened is
     * selected again. If that was the deleted category, no entry matches and the selection stays
     * where the rebuild left it.
     */
    @Subscribe
    public void onDeleteCategoryResponse(DeleteCategoryResponse deleteCategoryResponse) {
        if (deleteCategoryResponse.isSuccess()) {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.delete_category_succes),
                    Snackbar.LENGTH_LONG).show();
            createSpinnerCategory(getView(), mSpinnerCategory);
            // Uses the id stored by the category button before the dialog opened.
            selectItemSpinnerCategory(mSelectedCategoryId);
            if (getActivity() instanceof EditActivity) {
                ((EditActivity) getActivity()).setCategoryChange(true);
            }
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_delete_category),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the progress dialog and posts the import request; the reply arrives in
     * onRecipeResponse, which dismisses the dialog.
     */
    private void ReciveRecipeFromUrl(String url) {

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(getString(R.string.geting_recipe_from_url));
        mDialog.setIndeterminate(true);
        mDialog.show();
        // Only posts the address; fetching and parsing happen in the bus subscriber for
        // RecipeFromUrlEvent.
        BusProvider.getInstance().post(new RecipeFromUrlEvent(url));
    }

    /**
     * The progress dialog is dismissed whatever the outcome; a failure or an empty recipe only
     * shows the error and leaves the form unchanged.
     */
    @Subscribe
    public void onRecipeResponse(RecipeResponse response) {

        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (response.isSuccess() && response.getRecipe() != null) {
            // Imported recipes are forced public. Their image is loaded through addedImageTarget,
            // so it is uploaded on save.
            insertRecipe(response.getRecipe(), true);
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content),
                    getString(R.string.error_reciving_recipe_from_url),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server for the supported sites without blocking; ReciveSitesCallback shows the list
     * or an error.
     */
    private void reciveSites() {
        RestClient.get().getSites("", new ReciveSitesCallback(getActivity()));
    }

    /**
     * Prepares the current picture for cropping: shows a progress dialog, resizes and writes the
     * bitmap to the temp file in the background, then starts CropperActivity for FROM_CROPPER. As
     * an inner class it uses the fragment's getResizedBitmap, saveToSD and startActivityForResult.
     */
    private class ImageToCropper extends AsyncTask<Void, Void, String> {

        private Bitmap bitmap;
        private ProgressDialog mDialog;
        private WeakReference<Activity> activity;

        public ImageToCropper(Activity activity, Bitmap bitmap) {
            this.bitmap = bitmap;
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            // This mDialog is the task's own dialog; it hides the fragment's import dialog field
            // of the same name.
            mDialog = new ProgressDialog(activity.get());
            mDialog.setIndeterminate(true);
            mDialog.setMessage("Loading..");
            mDialog.setCancelable(true);
            mDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns null when there is no bitmap or the write fails, which skips the cropper.
            String filename = null;
            if (bitmap != null) {
                // Width 4000 leaves landscape pictures up to 4000 wide untouched; portrait ones
                // are still capped at 3000 high.
                Bitmap resizedBitmap = getResizedBitmap(bitmap, 4000);
                if (resizedBitmap != null) {
                    // Drops the task's reference to the original bitmap once the resized one
                    // exists.
                    bitmap = null;
                    filename = saveToSD(resizedBitmap);
                }
            }
            return filename;
        }

        @Override
        protected void onPostExecute(String res) {

            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (res != null) {
                Intent intentCropper = new Intent(activity.get(), CropperActivity.class);
                // res is the fixed temp name from saveToSD. A null result, meaning there was no
                // bitmap or it could not be written, skips the cropper.
                intentCropper.putExtra("filename", res);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under FROM_CROPPER.
                startActivityForResult(intentCropper, FROM_CROPPER);
            }
        }
    }

    /**
     * Retrofit callback for the supported-sites request. It holds the activity weakly and does
     * nothing when the activity has gone, so a late reply does not keep the activity alive.
     */
    private class ReciveSitesCallback implements Callback<SitesResponse> {

        private WeakReference<Activity> activity;

        public ReciveSitesCallback(Activity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void success(SitesResponse sitesResponse, Response response) {
            // A reply is shown only while the activity exists; a missing or unsuccessful list
            // shows an error instead.
            if (activity.get() != null) {
                if (sitesResponse != null && sitesResponse.isSuccess() && sitesResponse.getSites() != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity.get());
                    alertDialog.setTitle(getString(R.string.supported_websites));
                    String string = "";
                    // Each site becomes a bulleted line of its own.
                    for (String site : sitesResponse.getSites()) {
                        string += "• " + site + "\n";
                    }
                    alertDialog.setMessage(string);
                    alertDialog.setNeutralButton(getString(R.string.okey), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
                    // Suggesting a site closes the import dialog first, then opens the suggestion
                    // dialog.
                    alertDialog.setNegativeButton(getString(R.string.suggest_site), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialogURL != null) {
                                if (alertDialogURL.isShowing()) {
                                    alertDialogURL.dismiss();
                                }
                            }
                            // Stored in the field so onSaveInstanceState can record that it is
                            // open.
                            suggestionDialog = new SuggestionDialog();
                            suggestionDialog.show(getActivity().getSupportFragmentManager(), "SuggestionDialog");

                        }
                    });
                    alertDialog.show();
                } else {
                    Snackbar.make(activity.get().findViewById(android.R.id.content),
                            getString(R.string.error_geting_supported_sites),
                            Snackbar.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Network failures show an error only while the activity still exists.
            if (activity.get() != null) {
                Snackbar.make(activity.get().findViewById(android.R.id.content),
                        getString(R.string.error_geting_supported_sites),
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

}
