package com.dorvovan.myrecipes.models.object;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One recipe as the server sends it and SqliteDatabase stores it. Field names are the JSON keys.
 * ImageName is the image's full URL as the server serves it, or "0" when the recipe has none.
 */
public class Recipe {
    private String RecipeId;
    private String Title;
    private String UserId;
    private int Portions;
    private int Time;
    private String Description;
    private String ImageName;
    private String CreatedAt;
    private int Public;
    private int CategoryId;
    private String Source;
    private String VideoUrl;
    private String TimeExtra;
    private float Rating;
    private int Calories;
    private int Protein;
    private int Fat;
    private int Carbohydrates;
    private String NutritionExtra;
    private List<Ingredient> Ingredients;
    private String[] Steps;
    private String[] Tags;

    // List state only, never sent or stored
    private transient boolean mSelected;
    private transient int mPaletteRGBColor;

    public String getRecipeId() {
        return RecipeId;
    }

    public void setRecipeId(String recipeId) {
        RecipeId = recipeId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getPortions() {
        return Portions;
    }

    public void setPortions(int portions) {
        Portions = portions;
    }

    public int getTime() {
        return Time;
    }

    public void setTime(int time) {
        Time = time;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    /**
     * The URL to load the image from, or null when there is none (ImageName null, empty or "0").
     */
    public String getImageUrl() {
        if (ImageName == null || ImageName.isEmpty() || "0".equals(ImageName)) {
            return null;
        }
        return ImageName;
    }

    /**
     * The image's path on the server without scheme and host, e.g. "/images/12/34.jpg"; what the
     * server is given to delete the file. ImageName itself when it is no URL (e.g. "0").
     */
    public String getShortImagePath() {
        if (ImageName == null) {
            return null;
        }
        try {
            String path = new URI(ImageName).getPath();
            return path != null ? path : ImageName;
        } catch (Exception e) {
            return ImageName;
        }
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    /**
     * CreatedAt read as "yyyy-MM-dd HH:mm:ss"; null when it is unset or in another form.
     */
    public Date getCreatedAtDate() {
        if (CreatedAt == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(CreatedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getPublic() {
        return Public;
    }

    public void setPublic(int aPublic) {
        Public = aPublic;
    }

    public int getCategoryId() {
        return CategoryId;
    }

    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        VideoUrl = videoUrl;
    }

    public String getTimeExtra() {
        return TimeExtra;
    }

    public void setTimeExtra(String timeExtra) {
        TimeExtra = timeExtra;
    }

    public float getRating() {
        return Rating;
    }

    /**
     * The rating with one decimal, e.g. 4.25 gives "4.3".
     */
    public String getRatingFormated() {
        return String.format(Locale.US, "%.1f", Rating);
    }

    public void setRating(float rating) {
        Rating = rating;
    }

    public int getCalories() {
        return Calories;
    }

    public void setCalories(int calories) {
        Calories = calories;
    }

    public int getProtein() {
        return Protein;
    }

    public void setProtein(int protein) {
        Protein = protein;
    }

    public int getFat() {
        return Fat;
    }

    public void setFat(int fat) {
        Fat = fat;
    }

    public int getCarbohydrates() {
        return Carbohydrates;
    }

    public void setCarbohydrates(int carbohydrates) {
        Carbohydrates = carbohydrates;
    }

    public String getNutritionExtra() {
        return NutritionExtra;
    }

    public void setNutritionExtra(String nutritionExtra) {
        NutritionExtra = nutritionExtra;
    }

    public List<Ingredient> getIngredients() {
        return Ingredients;
    }

    public void setIngredients(List<Ingredient> ingredients) {
        Ingredients = ingredients;
    }

    public String[] getSteps() {
        return Steps;
    }

    public void setSteps(String[] steps) {
        Steps = steps;
    }

    public String[] getTags() {
        return Tags;
    }

    /**
     * The tags as a set, as they are (no case change); null when the recipe has none.
     */
    public Set<String> getTagsSet() {
        if (Tags == null) {
            return null;
        }
        return new HashSet<String>(Arrays.asList(Tags));
    }

    public void setTags(String[] tags) {
        Tags = tags;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public int getPaletteRGBColor() {
        return mPaletteRGBColor;
    }

    public void setPaletteRGBColor(int paletteRGBColor) {
        mPaletteRGBColor = paletteRGBColor;
    }
}
