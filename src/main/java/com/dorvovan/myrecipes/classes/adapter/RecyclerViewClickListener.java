/*
 * Receives row taps with their position; overflow marks long presses and overflow-button taps.
 */
package com.dorvovan.myrecipes.classes.adapter;

import android.view.View;

public interface RecyclerViewClickListener {

	public void onClick(View v, int position, boolean overflow);
}
