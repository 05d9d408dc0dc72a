/*
 * Edits one buy list. It loads the list from the local SQLite store into a BuyListItemAdapter. The
 * user can rename the list, add items, mark items bought by tapping and remove them by swiping,
 * and a share action sends the unbought items as text. The fragment is retained across
 * configuration changes, so the adapter and its in-memory list are loaded once and outlive rebuilt
 * views. On destroy the list is time-stamped, written back locally and then pushed to the remote
 * database by an AsyncTask, which calls updateBuyListSync when that update reports failure.
 */
package com.dorvovan.myrecipes.buylist;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.adapter.BuyListItemAdapter;
import com.dorvovan.myrecipes.database.MsqlDatabase;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.BuyListItem;
import com.dorvovan.myrecipes.view.layout.DynamicListView;

import java.util.ArrayList;

public class FragmentBuyListEdit extends Fragment implements OnDismissCallback {

    /**
     * Holds the list being edited: every UI action changes it, and onDestroy saves what its
     * getmBuyList returns.
     */
    private BuyListItemAdapter mBuyListItemAdapter;
    private DynamicListView mListView;
    private ImageButton imageButtonNew;
    private EditText editText, editTextNewItem;

    /**
     * Set from the arguments in onCreateView; 0 when no arguments were given.
     */
    private int mListId;


    /**
     * The id goes into the arguments bundle under ListId, which the framework keeps when it
     * re-creates the fragment.
     */
    public static FragmentBuyListEdit newInstance(int mListId) {
        FragmentBuyListEdit mFragment = new FragmentBuyListEdit();
        Bundle args = new Bundle();
        args.putInt("ListId", mListId);
        mFragment.setArguments(args);
        return mFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_edit_buylist, container, false);

        // With the instance retained, fields such as mBuyListItemAdapter keep their values when
        // the view is rebuilt after rotation, which the null check below relies on.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        //Get data
        mListId = (getArguments() != null) ? getArguments().getInt("ListId") : 0;

        //Set list
        mListView = (DynamicListView) rootView.findViewById(R.id.listview);

        // The list is read from SQLite only on the first view creation; later views reuse the
        // adapter along with its unsaved edits.
        if (mBuyListItemAdapter == null) {
            //Get buy list
            BuyList buyList = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getBuyList(mListId);

            // A list stored without items gets an empty one so the adapter and the share loop can
            // iterate it.
            if (buyList.getBuyListItem() == null) {
                buyList.setBuyListItem(new ArrayList<BuyListItem>());
            }

            // The adapter outlives the activity with the retained instance, so it takes the
            // application's context.
            mBuyListItemAdapter = new BuyListItemAdapter(getActivity().getApplicationContext(), buyList);
        }

        // Built with this as its OnDismissCallback, so swipe dismissals of list rows are delivered
        // to onDismiss.
        final SwipeDismissAdapter adapter = new SwipeDismissAdapter(mBuyListItemAdapter, this);
        adapter.setAbsListView(mListView);
        mListView.setAdapter(mBuyListItemAdapter);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mBuyListItemAdapter.getBuyListName());

        // Tapping a row passes its position to setBought on the adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (mBuyListItemAdapter != null) {
                    mBuyListItemAdapter.setBought(position);
                }
            }
        });

        final TextView textView = (TextView) rootView.findViewById(R.id.textView);
        editText = (EditText) rootView.findViewById(R.id.editText);
        final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout);

        //Set Title
        textView.setText(mBuyListItemAdapter.getBuyListName());

        // A tap anywhere on the root view hides the title and shows the edit row, prefilled with
        // the current name.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                editText.setText(mBuyListItemAdapter.getBuyListName());
            }
        });

        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.imageButton_info);
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A blank or whitespace-only name is ignored and the edit row stays open;
                // otherwise the trimmed text is stored, so "  Weekly  " becomes "Weekly", and the
                // title is shown again.
                if (editText.getText().toString().trim().length() > 0) {

                    mBuyListItemAdapter.setBuyListName(editText.getText().toString().trim());

                    textView.setText(mBuyListItemAdapter.getBuyListName());
                    textView.setVisibility(View.VISIBLE);
                    linearLayout.setVisibility(View.GONE);
                }
            }
        });

        editTextNewItem = (EditText) rootView.findViewById(R.id.editText_newitem);
        imageButtonNew = (ImageButton) rootView.findViewById(R.id.imageButton_newitem);
        imageButtonNew.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  // Only non-blank trimmed text becomes a new item;
                                                  // the field is cleared after an add and left
                                                  // unchanged otherwise.
                                                  if (editTextNewItem.getText().toString().trim().length() > 0) {

                                                      BuyListItem buyListItem = new BuyListItem();
                                                      buyListItem.setItemText(editTextNewItem.getText().toString().trim());

                                                      mBuyListItemAdapter.add(buyListItem);

                                                      editTextNewItem.setText("");
                                                  }

                                              }
                                          }
        );
        editTextNewItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard goes through the button's click path so both routes share
                // the blank check; returning true consumes every editor action, not only Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imageButtonNew.performClick();
                }
                return true;
            }
        });

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Retained fragments skip onDestroy during configuration changes, so this runs on final
        // teardown; the timestamp is set before both saves so the local and remote copies carry
        // the same value.
        super.onDestroy();

        /*Save data here*/

        //Update timestamp
        mBuyListItemAdapter.getmBuyList().setTimeStamp(Utils.getDateTime());

        //Save buylist
        SqliteDatabase.getInstance(getActivity().getApplicationContext()).updateBuyList(mBuyListItemAdapter.getmBuyList());

        //Sync
        new UpdateBuyList(getActivity().getApplicationContext(), mBuyListItemAdapter.getmBuyList()).execute();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Share this shopping list
        MenuItem item = menu.findItem(R.id.menu_item_share_buylist);
        // Returning false leaves the click unconsumed, so normal menu handling continues after the
        // chooser is started.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                setShareIntent();
                return false;
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    private void setShareIntent() {

        //Create share text
        StringBuilder string = new StringBuilder();
        // The text is the name, a blank line, then one line per unbought item: a list named Week
        // with bought milk and unbought eggs shares "Week", an empty line, then "eggs".
        string.append(mBuyListItemAdapter.getBuyListName()).append("\n\n");

        for (BuyListItem item : mBuyListItemAdapter.getmBuyList().getBuyListItem()) {
            if (!item.isBought()) {
                string.append(item.getItemText()).append("\n");
            }
        }

        Intent myIntent = new Intent();
        myIntent.setAction(android.content.Intent.ACTION_SEND);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, string.toString());
        myIntent.setType("text/plain");

        startActivity(Intent.createChooser(myIntent, "Köplista!"));
    }


    //Remove items
    @Override
    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
        // Positions arrive highest first, so each removal leaves the lower indices valid: for [5,
        // 2], removing 5 then 2 hits both intended rows, whereas removing 2 first would shift the
        // old row 5 to 4.
        for (int position : reverseSortedPositions) {
            mBuyListItemAdapter.remove(position);
        }
    }


    //Asynch
    private class UpdateBuyList extends AsyncTask<Void, Void, Boolean> {

        /**
         * Receives the application context from onDestroy, so the task does not hold the activity
         * that is being destroyed.
         */
        private Context context;
        private BuyList buyList;

        public UpdateBuyList(Context context, BuyList buyList) {
            this.context = context;
            this.buyList = buyList;
        }

        @Override
        public void onPreExecute() {
        }


        /**
         * Runs off the main thread. It reads the user id from the locally stored user and returns
         * the remote update's result for that user and list.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            //Getting userid
            String userid = SqliteDatabase.getInstance(context).getUser().getUserId();
            return MsqlDatabase.getInstance().updateBuyList(userid, buyList);
        }


        @Override
        protected void onPostExecute(Boolean res) {

            //Handle update error
            try {
                // On a false result the user sees sync_error and updateBuyListSync is called with
                // the list id. A null result makes !res throw NullPointerException, which the
                // catch ignores, so nothing is shown.
                if (!res) {
                    Toast.makeText(context, context.getString(R.string.sync_error), Toast.LENGTH_LONG).show();

                    //Set sync status
                    SqliteDatabase.getInstance(context).updateBuyListSync(buyList.getListId());
                }
            } catch (NullPointerException e) {
            }
        }

    }

}
