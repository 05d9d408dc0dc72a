/*
 * Collects the fields of a recipe to be saved through a no-argument constructor and setters that
 * can be called in any order. Fields never set keep Java defaults: null for strings, arrays and
 * the image file, and 0 for numbers. The object stays mutable and keeps the arrays and TypedFile
 * it is given rather than copying them.
 */
package com.dorvovan.myrecipes.models.event;

import retrofit.mime.TypedFile;

/**
 * A recipe to save, built field by field. recipeid stays null for a new recipe. imageChoice: 0
 * keeps the image, 1 adds one, 2 replaces it, 3 deletes it; the image comes as typedFile or, for
 * a copied recipe, as the server path copyImagePath.
 */
public class NewRecipeEvent {

    private String userid;
    private String recipeid;
    /**
     * An unset category reads as 0, since int fields default to zero.
     */
    private int categoryId;
    private String title;
    /**
     * portion and time default to 0 when not set, and no range check is made on either of them.
     */
    private int portion;
    private int time;
    private String description;
    /**
     * ispublic is an int, not a boolean, and reads 0 until setIspublic is called.
     */
    private int ispublic;
    /**
     * source, videoUrl and timeExtra are stored as given and stay null until set.
     */
    private String source;
    private String videoUrl;
    private String timeExtra;
    /**
     * ingredient, ingredientHeader, steps and tags are stored by reference, so editing the
     * caller's array after setting it changes what the getters return.
     */
    private String[] ingredient;
    private String[] ingredientHeader;
    private String[] steps;
    /**
     * Left unset, imageChoice is 0, so a recipe built without setImageChoice keeps its current
     * image. For example, setImageChoice(3) with no typedFile still asks for deletion.
     */
    private int imageChoice;
    private String[] tags;
    /**
     * The four nutrition values default to 0, so an unset value and a real zero read the same.
     * nutritionExtra is null when unset.
     */
    private int calories;
    private int protein;
    private int fat;
    private int carbohydrates;
    private String nutritionExtra;
    /**
     * Neither typedFile nor copyImagePath is checked against imageChoice here, and both stay null
     * until set.
     */
    private TypedFile typedFile;
    private String copyImagePath;
    private String createAt;
    private long savingId;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getRecipeid() {
        return recipeid;
    }

    public void setRecipeid(String recipeid) {
        this.recipeid = recipeid;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPortion() {
        return portion;
    }

    public void setPortion(int portion) {
        this.portion = portion;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIspublic() {
        return ispublic;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTimeExtra() {
        return timeExtra;
    }

    public void setTimeExtra(String timeExtra) {
        this.timeExtra = timeExtra;
    }

    public String[] getIngredient() {
        return ingredient;
    }

    public void setIngredient(String[] ingredient) {
        this.ingredient = ingredient;
    }

    public String[] getIngredientHeader() {
        return ingredientHeader;
    }

    public void setIngredientHeader(String[] ingredientHeader) {
        this.ingredientHeader = ingredientHeader;
    }

    public String[] getSteps() {
        return steps;
    }

    public void setSteps(String[] steps) {
        this.steps = steps;
    }

    public int getImageChoice() {
        return imageChoice;
    }

    public void setImageChoice(int imageChoice) {
        this.imageChoice = imageChoice;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getProtein() {
        return protein;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }

    public int getFat() {
        return fat;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public int getCarbohydrates() {
        return carbohydrates;
    }

    public void setCarbohydrates(int carbohydrates) {
        this.carbohydrates = carbohydrates;
    }

    public String getNutritionExtra() {
        return nutritionExtra;
    }

    public void setNutritionExtra(String nutritionExtra) {
        this.nutritionExtra = nutritionExtra;
    }

    public TypedFile getTypedFile() {
        return typedFile;
    }

    public void setTypedFile(TypedFile typedFile) {
        this.typedFile = typedFile;
    }

    public String getCopyImagePath() {
        return copyImagePath;
    }

    public void setCopyImagePath(String copyImagePath) {
        this.copyImagePath = copyImagePath;
    }

    public String getCreateAt() {
        return createAt;
    }

    public long getSavingId() {
        return savingId;
    }

    public void setSavingId(long savingId) {
        this.savingId = savingId;
    }
}
