/*
 * Hosts NewRecipeFragment for the recipe named by the launching intent's "recipeid" extra, handing
 * it on as the fragment's "RecipeId" argument. Other code marks a category change through
 * setCategoryChange. The flag is kept across recreation in saved state. When it is set, back or
 * the toolbar home item finishes with RESULT_OK and a "result" extra of 1 instead of the default
 * back handling.
 */
package com.dorvovan.myrecipes.recipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.mainactivity.NewRecipeFragment;

public class EditActivity extends AppCompatActivity
{
    private boolean       categoryChange;

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editrecipe);
        // A category change made before a recreation (e.g. a turn) still counts on back.
        if (savedInstanceState != null) {
            categoryChange = savedInstanceState.getBoolean("categoryChange", false);
        }

        // getExtras() must be non-null, so the launching intent has to carry extras; a missing
        // "recipeid" is passed on as null.
        String recipeid = getIntent().getExtras().getString("recipeid");

        // Check if recipefragment is loaded
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment under this tag,
        // so it is added only on first creation and never doubled.
        Fragment fragment = fm.findFragmentByTag("NewRecipeFragment");
        if (fragment == null) {
            // add the Recipefragment
            fragment = new NewRecipeFragment();
            final Bundle args = new Bundle();
            args.putString("RecipeId", recipeid);
            fragment.setArguments(args);
            fm.beginTransaction().add(R.id.container, fragment, "NewRecipeFragment").commit();
        }
    }

    public void setCategoryChange(boolean change) {
        categoryChange = change;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("categoryChange", categoryChange);
    }

    @Override
    public void onBackPressed() {
        // Without a change the default back handling runs and no result is set here.
        if (categoryChange) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 1);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
