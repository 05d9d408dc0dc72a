/*
 * Binds ExploreRecipe objects to recipe cards in a RecyclerView, using the small or big layout
 * chosen once by the list type. Each bind fills title, portions, time and rating, hiding those
 * that are zero, loads the recipe image and a profile picture with Picasso, and when colorizing is
 * on stores the image's vibrant color on the recipe. Selection lives on the recipe objects:
 * setSelected marks one row and can clear a former one, and card backgrounds follow those flags
 * only after the first setSelected call. Taps and long taps go to an optional
 * RecyclerViewClickListener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.friendrecipe.PaletteTransformation;
import com.dorvovan.myrecipes.models.object.ExploreRecipe;
import com.dorvovan.myrecipes.models.object.Recipe;
import com.dorvovan.myrecipes.view.imageview.CircularImageViewTarget;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends RecyclerAdapter {
    /**
     * Values for the listType argument: SMALL picks the small row layout, BIG the big card layout.
     */
    public static final int SMALL = 0;
    public static final int BIG = 1;

    protected boolean mSearched;
    /**
     * When true the overflow button is hidden in every row and gets no click listener.
     */
    protected boolean mDontShowOverflow;
    protected String mSearchString = "";
    protected Context context;
    protected List<ExploreRecipe> mRecipes;
    private RecyclerViewClickListener clickListener;
    /**
     * Read once in the constructor from the default SharedPreferences key "colorize", default
     * true, so a later change to that setting does not reach an existing adapter.
     */
    protected boolean mColorize;
    private int mListType;
    /**
     * Stays false until setSelected runs on a non-empty list; while false, onBindViewHolder leaves
     * each card's background as inflated.
     */
    private boolean selectHasBeenDone;

    public ExploreAdapter(Context context, List<ExploreRecipe> recipes, boolean dontShowOverflow, int listType) {
        mDontShowOverflow = dontShowOverflow;
        this.context = context;
        this.mRecipes = recipes;
        mColorize = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("colorize", true);
        mListType = listType;
    }

    public ExploreAdapter(Context context, List<ExploreRecipe> recipes, int listType) {
        // Same as the main constructor with the overflow button shown.
        this(context, recipes, false, listType);
    }

    public void update() {
        notifyDataSetChanged();
    }

    public int getAdapterItemCount() {
        return mRecipes.size();
    }

    public void toggleSelection(int pos) {
        // Only redraws the row at pos; the recipe's selected flag is not changed here.
        notifyItemChanged(pos);
    }

    public String getSearchString() {
        return mSearchString;
    }

    @Override
    public String getRecipeId(int index) {
        return mRecipes.get(index).getRecipeId();
    }

    @Override
    public Recipe getRecipe(int index) {
        return mRecipes.get(index);
    }

    @Override
    public int getItemCount() {
        return (mRecipes != null? mRecipes.size():0);
    }

    public void addRecipes(ArrayList<ExploreRecipe> recipes) {
        // Appends to the held list without notifying, so call update() afterwards for the new rows
        // to appear.
        mRecipes.addAll(recipes);
    }

    @Override
    public void setSelected(int position, int selected) {
        // Example: setSelected(4, 2) marks row 4 and clears row 2; with selected equal to -1 or 4,
        // or at least the list size, only row 4 changes. On an empty list nothing happens and
        // selectHasBeenDone stays false.
        if(mRecipes.size() > 0) {
            selectHasBeenDone = true;
            mRecipes.get(position).setSelected(true);
            if(selected != -1 && selected != position && selected < mRecipes.size()) {
                mRecipes.get(selected).setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void resetSelected() {
        // Clears every flag without notifying; rows change only when they are bound again.
        for(Recipe recipe : mRecipes) {
            recipe.setSelected(false);
        }
    }

    @Override
    public void resetSelect(int index) {
        // Like resetSelected for one row, also without notifying.
        mRecipes.get(index).setSelected(false);
    }

    @Override
    public void refreshAdapter(List<Recipe> recipes) {
        notifyDataSetChanged();
    }

    @Override
    public int getIndexForRecipe(String recipeId) {
        return 0;
    }

    @Override
    public void removeRecipe(int index) {
        mRecipes.remove(index);
    }

    @Override
    public void updatePublicForRecipe(int index, int isPublic) {

    }

    protected class ExploreRecipeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        public ImageView image;
        public TextView title;
        public TextView portions;
        public TextView time;
        public TextView category;
        public CircularImageViewTarget profilePic;
        public TextView name;
        public RelativeLayout background;
        public ImageView overflowButton;
        public ImageView portionImage;
        public ImageView timeImage;
        public ImageView ratingImage;
        public TextView rating;

        public ExploreRecipeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.imageView_list_item);
            title = (TextView) itemView.findViewById(R.id.textView_list_item_title);
            portions = (TextView) itemView.findViewById(R.id.textView_list_item_portion);
            time = (TextView) itemView.findViewById(R.id.textView_list_item_time);
            category = (TextView) itemView.findViewById(R.id.textView_category);
            overflowButton = (ImageView) itemView.findViewById(R.id.imageButton_overflow);
            // The overflow button is hidden once when the holder is made, since mDontShowOverflow
            // is fixed at construction.
            if(mDontShowOverflow) {
                overflowButton.setVisibility(View.GONE);
            }
            portionImage = (ImageView) itemView.findViewById(R.id.imageView_portion);
            timeImage = (ImageView) itemView.findViewById(R.id.imageView_time);
            profilePic = (CircularImageViewTarget) itemView.findViewById(R.id.imageView_profile_pic);
            name = (TextView) itemView.findViewById(R.id.textView_friend_name);
            ratingImage = (ImageView) itemView.findViewById(R.id.imageView_rating);
            rating = (TextView) itemView.findViewById(R.id.textView_rating);
            background = (RelativeLayout) itemView.findViewById(R.id.relativelayout_list_item);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // clickListener is read at tap time, so a listener set after binding still gets the
            // event.
            if(clickListener != null) {
                clickListener.onClick(v, getPosition(), false);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(clickListener != null) {
                clickListener.onClick(v, getPosition(), true);
            }
            // Returning true consumes the long tap so no plain click follows it.
            return true;
        }
    }

    @Override
    public ExploreRecipeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;
        // The layout depends on mListType alone, not on viewType, so all rows of one adapter share
        // it.
        switch(mListType) {
            case SMALL:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_recipe_list_small, viewGroup, false);
                break;
            case BIG:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.explore_recipe_list_item_big, viewGroup, false);
                break;
        }
        return new ExploreRecipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ExploreRecipe recipe = mRecipes.get(position);

        ((ExploreRecipeViewHolder) holder).title.setText(recipe.getTitle());
        // Portion count and icon are hidden together with GONE when the count is zero or less;
        // both branches set visibility because holders are recycled.
        if(recipe.getPortions() > 0) {
            ((ExploreRecipeViewHolder) holder).portions.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).portionImage.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).portions.setText(recipe.getPortions() + "");
        } else {
            ((ExploreRecipeViewHolder) holder).portions.setVisibility(View.GONE);
            ((ExploreRecipeViewHolder) holder).portionImage.setVisibility(View.GONE);
        }

        if(recipe.getTime() > 0) {
            ((ExploreRecipeViewHolder) holder).time.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).timeImage.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).time.setText(recipe.getTime() + "");
        } else {
            ((ExploreRecipeViewHolder) holder).time.setVisibility(View.GONE);
            ((ExploreRecipeViewHolder) holder).timeImage.setVisibility(View.GONE);
        }

        // The rating uses INVISIBLE instead of GONE, so its space stays reserved and the other
        // views keep their places.
        if(recipe.getRating() > 0.0f) {
            ((ExploreRecipeViewHolder) holder).ratingImage.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).rating.setVisibility(View.VISIBLE);
            ((ExploreRecipeViewHolder) holder).rating.setText(recipe.getRatingFormated() + "");
        } else {
            ((ExploreRecipeViewHolder) holder).ratingImage.setVisibility(View.INVISIBLE);
            ((ExploreRecipeViewHolder) holder).rating.setVisibility(View.INVISIBLE);
        }

        // Kept in a final local so the Picasso callback below can read the loaded drawable.
        final ImageView imageView = ((ExploreRecipeViewHolder) holder).image;
        // The placeholder shows while loading and the same drawable on failure; fit and centerCrop
        // size the image to the view, and PaletteTransformation is applied to the loaded bitmap.
        Picasso.with(context)
                .load(recipe.getImageUrl())
                .error(R.drawable.placeholder_rekt_invert)
                .placeholder(R.drawable.placeholder_rekt_invert)
                .fit().centerCrop().noFade()
                .transform(PaletteTransformation.instance())
                .into(((ExploreRecipeViewHolder) holder).image, new Callback.EmptyCallback() {
                    // Runs only after a successful load; the view's drawable is then cast to
                    // BitmapDrawable to reach the bitmap.
                    @Override public void onSuccess() {
                        // Finally, we get a reference to the generated Palette.
                        if(mColorize) {
                            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                            // Starting with Drawables
                            Bitmap bitmap = drawable.getBitmap();
                            // Extract a Palette using the regular method
                            Palette palette = PaletteTransformation.getPalette(bitmap);
                            // getVibrantSwatch can return null when the image has no such color;
                            // the recipe's color is then left unchanged.
                            Palette.Swatch swatch = palette.getVibrantSwatch();
                            if (swatch != null) {
                                recipe.setPaletteRGBColor(swatch.getRgb());
                            }
                        }
                    }
                });

        // A tap on the overflow button is turned into a long click on that same button view; the
        // listener is set again on every bind.
        if(!mDontShowOverflow) {
            ((ExploreRecipeViewHolder) holder).overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.performLongClick();
                }
            });
        }

        ((ExploreRecipeViewHolder) holder).name.setText(recipe.getName());

        // The profile picture source is picked in order: a Graph picture URL at 100 by 100 from
        // the Facebook id, else a non-empty profile picture URL, else the default icon.
        if (recipe.getFacebookId() != null) {
            Picasso.with(((ExploreRecipeViewHolder) holder).profilePic.getContext())
                    .load("https://graph.facebook.com/" + recipe.getFacebookId() + "/picture?width=100&height=100")
                    .placeholder(R.drawable.com_facebook_profile_default_icon)
                    .error(R.drawable.com_facebook_profile_default_icon)
                    .into((Target) ((ExploreRecipeViewHolder) holder).profilePic);
        } else if (recipe.getProfilePic() != null && recipe.getProfilePic().length() > 0) {
            Picasso.with(((ExploreRecipeViewHolder) holder).profilePic.getContext())
                    .load(recipe.getProfilePic())
                    .placeholder(R.drawable.com_facebook_profile_default_icon)
                    .error(R.drawable.com_facebook_profile_default_icon)
                    .into((Target) ((ExploreRecipeViewHolder) holder).profilePic);
        } else {
            // Loading the default icon, rather than leaving the view alone, keeps a recycled row
            // from showing the previous recipe's picture.
            Picasso.with(((ExploreRecipeViewHolder) holder).profilePic.getContext())
                    .load(R.drawable.com_facebook_profile_default_icon)
                    .into((Target) ((ExploreRecipeViewHolder) holder).profilePic);
        }

        // Before any selection only the layout's own background is used; after it each bind picks
        // the gray selected or the normal card background.
        if(selectHasBeenDone) {
            if(recipe.isSelected()) {
                ((ExploreRecipeViewHolder) holder).background.setBackgroundResource(R.drawable.bg_card_gray_selected);
            } else {
                ((ExploreRecipeViewHolder) holder).background.setBackgroundResource(R.drawable.bg_card_with_selector);
            }
        }
    }


    @Override
    public void setClickListener(RecyclerViewClickListener clickListener) {
        // One listener serves every row.
        this.clickListener = clickListener;
    }
}
