/*
 * Binds a list of recipes to RecyclerView rows and lets the screen filter, select, refresh and
 * edit that list in place. Two lists are kept: mOrginalmRecipes holds every recipe, while mRecipes
 * is what the rows show. They are one object until filter() swaps in a new subset, and filter()
 * with empty text and category 0 points mRecipes back at the full list. Index-based methods read
 * the shown list, and getIndex maps a shown position back to the full list. Rows report taps and
 * long presses to a RecyclerViewClickListener given through setClickListener, and the adapter also
 * feeds a material scrollbar a letter, date or rating per row.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.friendrecipe.PaletteTransformation;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.IDateableAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is a RecyclerView adapter for recipes.
 * It extends RecyclerAdapter.
 *
 */
public class RecipesAdapter extends RecyclerAdapter implements INameableAdapter, IDateableAdapter, ICustomAdapter {

    /**
     * Category used by the last filter() call, 0 meaning none; refreshAdapter passes it back into
     * filter().
     */
    private int mCategoryId;
    /**
     * True while mRecipes is a filtered subset rather than the full list; getIndex and
     * refreshAdapter branch on it.
     */
    private boolean mSearched;
    /**
     * SMALL or BIG from RecyclerAdapter; chooses one row layout for every row.
     */
    private int mListType;
    /**
     * Rows shown now; either the same object as mOrginalmRecipes or a new list built by filter().
     */
    protected List<Recipe> mRecipes;
    protected Context mContext;
    private RecyclerViewClickListener mRecyclerViewClickListener;
    /**
     * When set, each holder hides the overflow button and gives it no listener.
     */
    private boolean mDontShowOverflow;
    /**
     * When set, the public icon is hidden once per holder and never touched on bind.
     */
    private boolean mDontShowPublic;
    private boolean mAnimate;
    /**
     * Read from the "colorize" preference (default true) at construction; enables palette
     * extraction after an image loads.
     */
    private boolean mColorize;
    private String mSearchString;
    /**
     * Category name to id, loaded once in the constructor; filter() matches the whole search text
     * against its keys, so categories added later are not matched by this adapter.
     */
    private Map<String, Integer> mCategories;
    private boolean mShowImages;
    /**
     * Full, unfiltered list; refreshAdapter replaces its contents in place, never its reference.
     */
    private List<Recipe> mOrginalmRecipes;
    /**
     * Becomes true on the first setSelected() with a non-empty list and is never reset; until then
     * row backgrounds are left as inflated.
     */
    private boolean selectHasBeenDone;


    /**
     * Same count as getItemCount but without the null check.
     */
    public int getAdapterItemCount() {
        return mRecipes.size();
    }

    /**
     * Maps a position in the shown list to the same recipe's position in the full list, matched by
     * recipe id. With no filter, or if no id matches, the index comes back unchanged. Example:
     * full list [A, B, C] filtered to [C]; getIndex(0) compares C's id against each entry and
     * returns 2.
     */
    public int getIndex(int index) {
        if (mSearched) {
            for (int i = 0; i < mOrginalmRecipes.size(); i++) {
                if (mOrginalmRecipes.get(i).getRecipeId().equals(mRecipes.get(index).getRecipeId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Only redraws the row at pos; the selected flag itself is changed by setSelected or
     * resetSelect.
     */
    public void toggleSelection(int pos) {
        notifyItemChanged(pos);
    }

    /**
     * Get the currently used search string. Can be an empty string
     *
     * @return current search string
     */
    public String getSearchString() {
        return mSearchString;
    }

    /**
     * @param mListType      list type, 1 for small, 2 for big
     * @param mContext       current context
     * @param mDontShowPublic add/remove public part
     */
    public RecipesAdapter(Context mContext, List<Recipe> mRecipes, int mListType, boolean mDontShowOverflow, boolean mDontShowPublic,
                          boolean mAnimate) {
        this.mListType = mListType;
        this.mContext = mContext;
        this.mRecipes = mRecipes;
        // Both fields point at the caller's list, so until a filter runs, removals and additions
        // change that list too, and refreshAdapter's clear and addAll refill it.
        this.mOrginalmRecipes = mRecipes;
        this.mDontShowOverflow = mDontShowOverflow;
        this.mDontShowPublic = mDontShowPublic;
        this.mAnimate = mAnimate;
        this.mColorize = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("colorize", true);
        // Starts empty so getSearchString does not return null before the first filter().
        this.mSearchString = "";
        this.mCategories = SqliteDatabase.getInstance(mContext).getAllCategoriesAsMap();
        this.mShowImages=PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("show_images_list",true);
    }

    public RecipesAdapter(Context mContext, List<Recipe> mRecipes, int mListType, boolean mDontShowOverflow, boolean mDontShowPublic) {
        // Defaults to no slide-in animation.
        this(mContext, mRecipes, mListType, mDontShowOverflow, mDontShowPublic, false);
    }

    public RecipesAdapter(Context mContext, List<Recipe> mRecipes, int mListType, boolean animate) {
        // Shows both the overflow button and the public icon.
        this(mContext, mRecipes, mListType, false, false, animate);
    }

    public RecipesAdapter(Context mContext, List<Recipe> mRecipes, int mListType) {
        // Shows the overflow button and public icon, with no animation.
        this(mContext, mRecipes, mListType, false, false);
    }

    /**
     * Index-based accessors work on the shown list, so positions are those of the current filter.
     */
    @Override
    public String getRecipeId(int index) {
        return mRecipes.get(index).getRecipeId();
    }

    @Override
    public Recipe getRecipe(int index) {
        return mRecipes.get(index);
    }

    @Override
    public void removeRecipe(int index) {
        // Removes from the shown list only and does not notify, so the caller must update the
        // RecyclerView. With no filter this also shrinks the full list, since both are one object.
        mRecipes.remove(index);
    }

    public void remove(int index) {
        // Same removal as removeRecipe, reachable without the RecyclerAdapter type.
        mRecipes.remove(index);
    }

    @Override
    public int getIndexForRecipe(String recipeId) {
        return Utils.getIndexInRecipeList(mRecipes, recipeId);
    }

    @Override
    public void updatePublicForRecipe(int index, int isPublic) {
        // Changes the Recipe object, which the full and filtered lists hold in common, then
        // redraws every row.
        mRecipes.get(index).setPublic(isPublic);
        notifyDataSetChanged();
    }

    public void updateCategoryForRecipe(String recipeId, int categoryId) {
        // Looked up by id in the shown list; a result of -1 leaves everything unchanged, so a
        // recipe hidden by the filter is not updated here.
        int index = Utils.getIndexInRecipeList(mRecipes, recipeId);

        if (index != -1) {
            mRecipes.get(index).setCategoryId(categoryId);
            notifyDataSetChanged();
        }
    }

    public void addRecipes(List<Recipe> recipes) {
        // Appends to the shown list without notifying; while filtered, the new recipes do not
        // reach the full list.
        mRecipes.addAll(recipes);
    }

    @Override
    public void setSelected(int newSelect, int oldSelect) {
        // On an empty list the call does nothing and selectHasBeenDone stays as it was.
        if (mRecipes.size() > 0) {
            selectHasBeenDone = true;
            // newSelect must be a valid index in the shown list.
            mRecipes.get(newSelect).setSelected(true);

            // -1 means no previous selection; an old index equal to the new one or past the end is
            // left alone, so reselecting the same row keeps it selected.
            if (oldSelect != -1 && oldSelect != newSelect && oldSelect < mRecipes.size()) {
                mRecipes.get(oldSelect).setSelected(false);
            }

            notifyDataSetChanged();
        }


    }

    @Override
    public void resetSelected() {
        // Clears flags only; a notify call is needed to redraw the backgrounds.
        for (Recipe r : mRecipes) {
            r.setSelected(false);
        }
    }

    @Override
    public void resetSelect(int index) {
        // Clears one flag without redrawing the row.
        mRecipes.get(index).setSelected(false);
    }

    @Override
    public void refreshAdapter(List<Recipe> recipes) {
        // Refills the full list in place so that, with no filter, mRecipes (the same object) shows
        // the new data too.
        mOrginalmRecipes.clear();
        mOrginalmRecipes.addAll(recipes);
        // A search text or category filter in use is run again on the new list.
        if (mSearched) {
            filter(mSearchString, mCategoryId);
        }
        notifyDataSetChanged();
    }

    public void filter(String text, int categoryId) {
        // Lowercased once here so the stored search string and every comparison below use
        // lowercase text.
        text = text.toLowerCase();
        mCategoryId = categoryId;
        mSearchString = text;

        // Nothing to do when there is no text, no category and no earlier filter, since the full
        // list is already shown.
        if (!text.isEmpty() || mSearched || categoryId != 0) {
            // Clearing both criteria after a filter restores the full list object itself.
            if (text.isEmpty() && categoryId == 0) {
                mSearched = false;
                mRecipes = mOrginalmRecipes;
                notifyDataSetChanged();
            } else {
                if (text.isEmpty()) {
                    // Category only: keeps recipes whose category id equals categoryId.
                    List<Recipe> tempRecipes = new ArrayList<>();

                    for (Recipe r : mOrginalmRecipes) {
                        if (categoryId == r.getCategoryId()) {
                            tempRecipes.add(r);
                        }
                    }

                    mSearched = true;
                    mRecipes = tempRecipes;
                    notifyDataSetChanged();
                } else {
                    // Every pass starts from the full list, so successive calls replace rather
                    // than narrow the previous result.
                    List<Recipe> tempRecipes = new ArrayList<>();
                    int searchedCategoryId = 0;

                    // When no category filter is set, the whole search text, not a single word,
                    // must equal a category name key for that category's recipes to match.
                    // Example: with "soup" mapped to 3, typing "soup" matches every recipe of
                    // category 3 even without "soup" in its title.
                    if (mCategories != null && mCategories.containsKey(text)) {
                        searchedCategoryId = mCategories.get(text);
                    }

                    for (Recipe r : mOrginalmRecipes) {
                        // With a category chosen, a recipe must be in it and then match by title
                        // substring or by tags.
                        if (categoryId != 0) {
                            if (categoryId == r.getCategoryId()) {
                                if (r.getTitle().toLowerCase().contains(text)) {
                                    tempRecipes.add(r);
                                } else if (r.getTagsSet() != null) {
                                    // A tag match needs every whitespace-separated word to be in
                                    // the recipe's tag set. Example: "quick soup" splits into
                                    // [quick, soup]; a recipe tagged {quick, soup, dinner}
                                    // matches, one tagged only {quick} does not.
                                    String filterArray[] = text.split("\\s+");

                                    if (r.getTagsSet().containsAll(Arrays.asList(filterArray))) {
                                        tempRecipes.add(r);
                                    }
                                }
                            }
                        } else {
                            // Without a category filter any one test is enough: category named by
                            // the text, title substring, or all words as tags.
                            if (searchedCategoryId != 0 && searchedCategoryId == r.getCategoryId()) {
                                tempRecipes.add(r);
                            } else if (r.getTitle().toLowerCase().contains(text)) {
                                tempRecipes.add(r);
                            } else if (r.getTagsSet() != null) {
                                String filterArray[] = text.split("\\s+");

                                if (r.getTagsSet().containsAll(Arrays.asList(filterArray))) {
                                    tempRecipes.add(r);
                                }
                            }
                        }
                    }

                    mSearched = true;
                    mRecipes = tempRecipes;
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 rows when the list is null.
        return (mRecipes != null) ? mRecipes.size() : 0;
    }

    @Override
    public RecipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;

        // The viewType argument is ignored; mListType picks one layout for all rows.
        switch (mListType) {
            case SMALL:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipe_list_item, viewGroup, false);
                break;
            case BIG:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recipe_list_item_big, viewGroup, false);
                break;
        }

        return new RecipeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recycleViewHolder, int position) {
       final Recipe recipe = mRecipes.get(position);
        ((RecipeViewHolder) recycleViewHolder).title.setText(recipe.getTitle());

        // Rows are recycled, so each optional field sets visibility both ways; values of 0 or
        // below hide the number and its icon.
        if (recipe.getPortions() > 0) {
            ((RecipeViewHolder) recycleViewHolder).portions.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).portionImage.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).portions.setText(recipe.getPortions() + "");
        } else {
            ((RecipeViewHolder) recycleViewHolder).portions.setVisibility(View.GONE);
            ((RecipeViewHolder) recycleViewHolder).portionImage.setVisibility(View.GONE);
        }

        if (recipe.getTime() > 0) {
            ((RecipeViewHolder) recycleViewHolder).time.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).timeImage.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).time.setText(recipe.getTime() + "");
        } else {
            ((RecipeViewHolder) recycleViewHolder).time.setVisibility(View.GONE);
            ((RecipeViewHolder) recycleViewHolder).timeImage.setVisibility(View.GONE);
        }

        if (recipe.getRating()>0) {
            ((RecipeViewHolder) recycleViewHolder).ratingImage.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).rating.setVisibility(View.VISIBLE);
            ((RecipeViewHolder) recycleViewHolder).rating.setText(recipe.getRatingFormated() + "");
        }else {
            ((RecipeViewHolder) recycleViewHolder).ratingImage.setVisibility(View.GONE);
            ((RecipeViewHolder) recycleViewHolder).rating.setVisibility(View.GONE);
        }

        // Held final so the Picasso callback can read the loaded bitmap back from this view.
        final ImageView imageView = ((RecipeViewHolder) recycleViewHolder).image;
            if(mShowImages){
                // The placeholder shows while loading and on error, and the bitmap passes through
                // PaletteTransformation, whose getPalette is read back in onSuccess.
                Picasso.with(mContext)
                        .load(recipe.getImageUrl())
                        .error(R.drawable.placeholder_rekt_invert)
                        .placeholder(R.drawable.placeholder_rekt_invert)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .transform(PaletteTransformation.instance())
                        .into(((RecipeViewHolder) recycleViewHolder).image, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                if (mColorize) {
                                    // After a successful load the view holds a BitmapDrawable,
                                    // whose bitmap is handed to PaletteTransformation.getPalette.
                                    Bitmap target = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                                    Palette palette = PaletteTransformation.getPalette(target);
                                    Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                                    if (vibrantSwatch != null) {
                                       // The color is stored on the Recipe, not applied to this
                                       // row; with no vibrant swatch the recipe keeps whatever
                                       // color it had.
                                       recipe.setPaletteRGBColor(vibrantSwatch.getRgb());
                                    }
                                }
                            }
                        });
            }else{
                // Hidden on every bind while images are turned off in preferences.
                imageView.setVisibility(View.GONE);
            }

            // When the public icon is turned off, the holder already hid it and bind leaves it
            // alone.
            if (!mDontShowPublic) {
                if (recipe.getPublic() == 1) {
                    ((RecipeViewHolder) recycleViewHolder).isPublic.setVisibility(View.VISIBLE);
                } else {
                    ((RecipeViewHolder) recycleViewHolder).isPublic.setVisibility(View.GONE);
                }
            }

            // Tapping overflow fires its long click, which the holder's long-click listener
            // reports as an overflow event with the current position.
            if (!mDontShowOverflow) {
                ((RecipeViewHolder) recycleViewHolder).overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.performLongClick();
                    }
                });
            }

            //Set category
            try {
                // Category 0 means none; INVISIBLE keeps the label's space so the row layout does
                // not shift. A NullPointerException anywhere in the name lookup also hides the
                // label.
                if (recipe.getCategoryId() != 0) {
                    ((RecipeViewHolder) recycleViewHolder).category.setVisibility(View.VISIBLE);
                    ((RecipeViewHolder) recycleViewHolder).category.setText(SqliteDatabase.getInstance(mContext).getCategory(recipe.getCategoryId()).getCategoryName());
                } else {
                    ((RecipeViewHolder) recycleViewHolder).category.setVisibility(View.INVISIBLE);
                }
            } catch (NullPointerException npe) {
                ((RecipeViewHolder) recycleViewHolder).category.setVisibility(View.INVISIBLE);
            }

            // Before the first selection, backgrounds stay as inflated; after it, every bind sets
            // the selected or the normal background so a recycled row does not keep the previous
            // one.
            if(selectHasBeenDone){
                if(recipe.isSelected()){
                    ((RecipeViewHolder) recycleViewHolder).background.setBackgroundResource(R.drawable.bg_card_gray_selected);
                }else {
                    ((RecipeViewHolder) recycleViewHolder).background.setBackgroundResource(R.drawable.bg_card_with_selector);
                }
            }

            // Runs on every bind, so rows slide in again whenever they are rebound, such as after
            // a notify call.
            if (mAnimate) {
                setAnimation(((RecipeViewHolder) recycleViewHolder).background,position);
            }

    }

    /**
     * The position argument is not used; every row gets the same slide-in animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        viewToAnimate. startAnimation(animation);
    }

    @Override
    public Character getCharacterForElement(int element) {
        // Letter for the scrollbar's name indicator: the title's first character, with any digit
        // mapped to '#'. Example: "7 Layer Dip" gives '#', "pasta" gives 'p', since case is kept.
        Character c = mRecipes.get(element).getTitle().charAt(0);
        if (Character.isDigit(c))
            c = '#';
        return c;
    }

    @Override
    public Date getDateForElement(int element) {
        // Creation date for the scrollbar's date indicator.
        return mRecipes.get(element).getCreatedAtDate();
    }

    @Override
    public String getCustomStringForElement(int element) {
        // The rating number turned into text for the scrollbar's custom indicator.
        return mRecipes.get(element).getRating() + "";
    }

    @Override
    public void setClickListener(RecyclerViewClickListener clickListener) {
        // May be set after holders exist; clicks read the field at tap time, and taps before it is
        // set are dropped.
        this.mRecyclerViewClickListener = clickListener;
    }

    /**
     * Looks up each row's views once and wires taps; visibility that depends only on adapter flags
     * is set here rather than on every bind.
     */
    protected class RecipeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView image;
        public TextView title;
        public TextView portions;
        public TextView time;
        public TextView category;

        public ImageView overflowButton;

        public ImageView portionImage;
        public ImageView timeImage;
        public ImageView ratingImage;
        public TextView rating;

        public RelativeLayout background;

        public ImageView isPublic;

        public RecipeViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.imageView_list_item);
            title = (TextView) view.findViewById(R.id.textView_list_item_title);
            portions = (TextView) view.findViewById(R.id.textView_list_item_portion);
            time = (TextView) view.findViewById(R.id.textView_list_item_time);
            category = (TextView) view.findViewById(R.id.textView_category);
            overflowButton = (ImageView) view.findViewById(R.id.imageButton_overflow);

            portionImage = (ImageView) view.findViewById(R.id.imageView_portion);

            timeImage = (ImageView) view.findViewById(R.id.imageView_time);
            ratingImage = (ImageView) view.findViewById(R.id.imageView_rating);
            rating = (TextView) view.findViewById(R.id.textView_rating);

            background = (RelativeLayout) view.findViewById(R.id.relativelayout_list_item);

            if (mDontShowOverflow) {
                overflowButton.setVisibility(View.GONE);
            } else {
                overflowButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mRecyclerViewClickListener != null) {
                            mRecyclerViewClickListener.onClick(v, getAdapterPosition(), true);
                        }

                        // Returns false so the overflow long press is not marked as consumed.
                        return false;
                    }
                });
            }

            isPublic = (ImageView) view.findViewById(R.id.imageView_recipe_item_public);
            if (mDontShowPublic) {
                isPublic.setVisibility(View.GONE);
            }

            // A row tap reports overflow false and a long press overflow true; getAdapterPosition
            // is read at tap time, so it follows inserts and removals and may be
            // RecyclerView.NO_POSITION if the row has no current position.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mRecyclerViewClickListener != null) {
                mRecyclerViewClickListener.onClick(view, getAdapterPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mRecyclerViewClickListener != null) {
                mRecyclerViewClickListener.onClick(view, getAdapterPosition(), true);
            }

            // Consumes the long press, unlike the overflow button's listener.
            return true;
        }
    }
}
