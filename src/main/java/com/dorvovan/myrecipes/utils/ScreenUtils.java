/*
 * Converts dips to pixels by display density, rounding half up: 3 dips at 1.5 give 5.
 */
package com.dorvovan.myrecipes.utils;

import android.content.Context;

public class ScreenUtils {

  public static int dipsToPixels(Context ctx, float dips) {
    float scale = ctx.getResources().getDisplayMetrics().density;
    return (int) (dips * scale + 0.5f);
  }
}
