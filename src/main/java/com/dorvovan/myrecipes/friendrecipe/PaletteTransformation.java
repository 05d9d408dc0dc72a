package com.dorvovan.myrecipes.friendrecipe;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.squareup.picasso.Transformation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A Picasso Transformation that leaves the bitmap as it is and works out its Palette on Picasso's
 * worker thread, kept for as long as the bitmap lives; getPalette gives it to the callers.
 */
public class PaletteTransformation implements Transformation {

    private static final PaletteTransformation INSTANCE = new PaletteTransformation();
    private static final Map<Bitmap, Palette> PALETTES = Collections.synchronizedMap(new WeakHashMap<Bitmap, Palette>());

    public static PaletteTransformation instance() {
        return INSTANCE;
    }

    /**
     * The palette of a bitmap that this transformation gave, worked out now for any other.
     */
    public static Palette getPalette(Bitmap bitmap) {
        Palette palette = PALETTES.get(bitmap);
        if (palette == null) {
            palette = Palette.from(bitmap).generate();
            PALETTES.put(bitmap, palette);
        }
        return palette;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        getPalette(source);
        return source;
    }

    @Override
    public String key() {
        return "PaletteTransformation";
    }
}
