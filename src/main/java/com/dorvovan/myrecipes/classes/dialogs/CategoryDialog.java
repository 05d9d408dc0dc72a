/*
 * Lets the user delete an existing category or create a new one from a single popup. Categories
 * are read from the local SQLite singleton into a spinner, with a prompt entry added at index 0,
 * so each spinner position is also an index into mCategories. The remove and new buttons each post
 * an event on the bus with the current user's ids, then dismiss the dialog. The public getters and
 * setters expose the spinner position and the text field. They work only after onCreateView has
 * assigned those views.
 */
package com.dorvovan.myrecipes.classes.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.DeleteCategoryEvent;
import com.dorvovan.myrecipes.models.event.NewCategoryEvent;
import com.dorvovan.myrecipes.models.object.Categories;
import com.dorvovan.myrecipes.models.object.User;

import java.util.ArrayList;
import java.util.List;

public class CategoryDialog extends DialogFragment {

	private Spinner mSpinner;
	private EditText mEditText;
	private List<Categories> mCategories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.category_popup, container, false);
		getDialog().setTitle(getString(R.string.category_title));
		// Retaining the instance keeps mCategories and the view fields across a configuration
		// change; onDestroyView relies on this flag.
		setRetainInstance(true);
		mSpinner = (Spinner) v.findViewById(R.id.spinner_categorypopup);
		createSpinnerCategory(mSpinner);
		mEditText = (EditText) v.findViewById(R.id.editText_categorypopup);
		Button removeButton = (Button) v.findViewById(R.id.button_categorypopup_remove);
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 is the prompt entry, which has no stored category id, so nothing is
				// deleted until a real category is chosen; position 2, for example, maps to
				// mCategories.get(2), the second stored category.
				if (mSpinner.getSelectedItemPosition() != 0) {
					User user = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUser();
					BusProvider.getInstance().post(new DeleteCategoryEvent(mCategories.get(mSpinner.getSelectedItemPosition()).getCategoryId(),user.getUserId(),user.getHashcode()));
					getDialog().dismiss();
				}
			}
		});
		Button newButton = (Button) v.findViewById(R.id.button_categorypopup_new);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only names are ignored, and the trimmed text is what gets
				// sent, so "  Soups " becomes "Soups".
				if (mEditText.getText().toString().trim().length() > 0) {
					String userid = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserid();
					BusProvider.getInstance().post(new NewCategoryEvent(mEditText.getText().toString().trim(),userid));
					// Clearing the field keeps the sent name from reappearing if this retained
					// instance is shown again.
					mEditText.setText("");
					getDialog().dismiss();
				}
			}
		});
		return v;
	}
	
	/**
	 * Used to get the selected category in spinner
	 * @return position of category in spinner
	 */
	public int getSelectedPosition() {
		// The returned position counts the prompt entry, so it is one higher than the index among
		// the stored categories.
		return mSpinner.getSelectedItemPosition();
	}

	/**
	 * Used to set selected category in spinner
	 * @param position from where to select category
	 */
	public void setSelectedPosition(int position) {
		mSpinner.setSelection(position);
	}

	/**
	 * Used to get string in edittext in popup
	 * @return String in edittext in popup
	 */
	public String getText() {
		return mEditText.getText().toString();
	}

	/**
	 * Used to set string in edittext in popup
	 * @param text
	 */
	public void setText(String text) {
		mEditText.setText(text);
	}
	/*
	 * Populate spinner with categories
	 */
	private void createSpinnerCategory(Spinner spinner) {
		if (spinner != null) {
			// mCategories is replaced on each call, which keeps it in step with the adapter built
			// below.
			mCategories = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getAllCategories();
			if (mCategories == null) {
				mCategories = new ArrayList<Categories>();
			}
			Categories category = new Categories();
			category.setCategoryName(getString(R.string.choice_categori_spinner));
			// Inserting at 0 shifts every stored category up by one, so three stored categories
			// give four spinner entries.
			mCategories.add(0, category);
			// The name array is filled in the same order as mCategories, so adapter positions and
			// list indices stay aligned.
			String[] stringArray = new String[mCategories.size()];
			int i = 0;
			for (Categories cat : mCategories) {
				stringArray[i] = cat.getCategoryName();
				i++;
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, stringArray);	
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
		}
	}
	
	@Override
	public void onDestroyView () {
	    Dialog dialog = getDialog();
	    // Keep a retained dialog from being dismissed on rotation
	    if (dialog != null && getRetainInstance()) {
	        dialog.setDismissMessage(null);
	    }
	    super.onDestroyView();
	}

}
