package com.dorvovan.myrecipes.recipe;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Plain holder that keeps the ingredient views, step text views and friend view together. Each
 * field stays null until its setter is called, and the getters hand back the stored references
 * themselves.
 */
public class RecipeAsyncObject {
    private List<View>     mIngredientTextView;
    private List<TextView> mStepTextView;
    private View           mFriendView;

    /**
     * @return the mIngredientTextView
     */
    public List<View> getmIngredientTextView() {
        return mIngredientTextView;
    }

    /**
     * @param mIngredientTextView the mIngredientTextView to set
     */
    public void setmIngredientTextView(List<View> mIngredientTextView) {
        this.mIngredientTextView = mIngredientTextView;
    }

    /**
     * @return the mStepTextView
     */
    public List<TextView> getmStepTextView() {
        return mStepTextView;
    }

    /**
     * @param mStepTextView the mStepTextView to set
     */
    public void setmStepTextView(List<TextView> mStepTextView) {
        this.mStepTextView = mStepTextView;
    }

    /**
     * @return the mFriendView
     */
    public View getmFriendView() {
        return mFriendView;
    }

    /**
     * @param mFriendView the mFriendView to set
     */
    public void setmFriendView(View mFriendView) {
        this.mFriendView = mFriendView;
    }

}
