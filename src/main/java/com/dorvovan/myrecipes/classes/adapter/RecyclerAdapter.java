/*
 * Base contract for recipe list adapters: screens talk to it by index or recipe id to look up,
 * remove, update, select and refresh recipes, and register one click listener.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.support.v7.widget.RecyclerView;

import com.dorvovan.myrecipes.models.object.Recipe;

import java.util.List;

public abstract class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List-type codes; RecipesAdapter inflates a different row layout for each.
     */
    public static final int SMALL = 1;
    public static final int BIG = 2;

    public abstract void setClickListener(RecyclerViewClickListener clickListener);

    public abstract Recipe getRecipe(int index);

    public abstract String getRecipeId(int index);

    public abstract void removeRecipe(int index);

    public abstract void updatePublicForRecipe(int index, int isPublic);

    public abstract int getIndexForRecipe(String recipeId);

    public abstract void setSelected(int indexNew, int indexOld);

    public abstract void resetSelected();

    public abstract void resetSelect(int index);

    public abstract void refreshAdapter(List<Recipe> recipes);
}
