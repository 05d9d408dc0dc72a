/*
 * Shows the user's friends from the local database in a list and lets the user send a recipe tip
 * to one of them. A short tap posts a TipFriendEvent on the bus with the current user id, the
 * chosen friend's id and the recipe id, then closes the dialog. The recipe id reaches the dialog
 * through the arguments bundle that newInstance fills under the key "RecipeId". If the friend list
 * cannot be read, a snackbar reports the error instead of showing the list.
 */
package com.dorvovan.myrecipes.classes.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.classes.adapter.FriendsAdapter;
import com.dorvovan.myrecipes.classes.adapter.RecyclerViewClickListener;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.TipFriendEvent;
import com.dorvovan.myrecipes.models.object.Friend;

import java.util.List;

/**
 * The Dialog wrapper. Also contains factory method to get a new instance.
 *
 */
public class FriendPickerDialog extends DialogFragment {

	private String recipeId;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder theDialog = new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getApplicationContext().getString(R.string.choice_friend)).setNeutralButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dismiss();
					}
				});
		
		// The recipe id is null when the fragment was created without arguments, and that null is
		// then passed on in the tip event.
		recipeId = getArguments() != null ? getArguments().getString("RecipeId") : null;

		View v = View.inflate(getActivity().getApplicationContext(), R.layout.friend_pick_dialog, null);

		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
		// The list is final so the click listener can index it; the adapter is built from this
		// same list, so a click position maps directly to a friend.
		final List<Friend> mFriends = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getAllFriends(false);
		if (mFriends != null) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
			recyclerView.setLayoutManager(layoutManager);

			FriendsAdapter adapter = new FriendsAdapter(getActivity().getApplicationContext(), mFriends, 1);
			adapter.setClickListener(new RecyclerViewClickListener() {
				@Override
				public void onClick(View v, int position, boolean isLongClick) {
					// Long clicks are ignored, and only a normal tap sends a tip.
					if (!isLongClick) {
						Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sending_tip, Snackbar.LENGTH_LONG).show();
						BusProvider.getInstance().post(new TipFriendEvent(
								SqliteDatabase.getInstance(getActivity().getApplicationContext()).getUserid(),
								mFriends.get(position).getUserId(),
								recipeId));
						getDialog().dismiss();
					}
					
				}
			});
			recyclerView.setAdapter(adapter);
		} else {
			// When getAllFriends returns null, the fragment asks to be dismissed and shows an
			// error snackbar on the activity's content view.
			dismiss();
			Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_geting_friends), Snackbar.LENGTH_LONG).show();
		}
		theDialog.setView(v);
		setRetainInstance(true);
		return theDialog.create();
	}

	/**
	 * Use this factory rather than the constructor so the recipe id is stored in the arguments
	 * bundle, which onCreateDialog reads back under the same key.
	 */
	public static FriendPickerDialog newInstance(String recipeId) {
		FriendPickerDialog frag = new FriendPickerDialog();
		Bundle args = new Bundle();
		args.putString("RecipeId", recipeId);
		frag.setArguments(args);
		return frag;
	}
}
