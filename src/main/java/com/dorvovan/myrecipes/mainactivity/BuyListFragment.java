/*
 * Shows the user's shopping lists from the local SQLite store and lets the user create, open,
 * swipe-delete, multi-select-delete and undo-delete them. Each reload reads SqliteDatabase into
 * mBuyList and pushes it into a BuyListAdapter, which sits inside a SwipeDismissAdapter for swipe
 * removal. Single deletes and creates are posted as bus events and finished by the @Subscribe
 * handlers. Sync, multi-delete and undo run in AsyncTask inner classes that call MsqlDatabase in
 * the background and refresh the list on the UI thread. Deleted lists are copied into
 * mRemovedBuyList so onUndo can insert them again, and the bus handlers get events only between
 * onResume and onPause.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cocosw.undobar.UndoBarController;
import com.github.mrengineer13.snackbar.SnackBar;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.bus.BusProvider;
import com.dorvovan.myrecipes.buylist.BuyListActivity;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.adapter.BuyListAdapter;
import com.dorvovan.myrecipes.classes.service.TaskHelper;
import com.dorvovan.myrecipes.database.MsqlDatabase;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.models.event.DeleteBuyListEvent;
import com.dorvovan.myrecipes.models.event.NewBuyListEvent;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteBuyListResponse;
import com.dorvovan.myrecipes.models.jsonresponse.NewBuyListResponse;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.User;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fragment is its own refresh, swipe-dismiss and undo listener, so `this` (or buyListFragment)
 * is what gets handed to SwipeRefreshLayout, SwipeDismissAdapter and UndoBarController.
 */
public class BuyListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        OnDismissCallback, UndoBarController.UndoListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Non-null only while the multi-select contextual mode is open; while it is set, a tap toggles
     * a row's selection instead of opening the list.
     */
    private ActionMode mActionMode;
    /**
     * Latest lists read from SQLite, replaced on every reload; click handlers index into it by row
     * position, so it must hold the same rows in the same order as the adapter.
     */
    private ArrayList<BuyList> mBuyList;
    /**
     * Lists go in after a successful delete and come out after a successful undo insert; onUndo
     * looks lists up here by id.
     */
    private List<BuyList> mRemovedBuyList;
    /**
     * The text field of the most recently built new-list dialog; onSaveInstanceState reads its
     * text so a recreated dialog can show it again.
     */
    private EditText input;
    /**
     * Kept so onSaveInstanceState can tell whether the dialog is open and onDestroyView can
     * dismiss it.
     */
    private AlertDialog newDialog;
    private Toolbar mToolbar;
    /**
     * Stays false through the first onResume, so only later resumes, such as coming back from
     * BuyListActivity, schedule a reload from SQLite.
     */
    private boolean mResumedBefore = false;
    private ListView mListView;
    /**
     * Same object as this, set in onCreateView; anonymous listeners and inner task classes pass it
     * where a fragment callback is needed.
     */
    private BuyListFragment buyListFragment;
    /**
     * Stays null when the first SQLite read returns null; the success paths of the create and undo
     * handlers build it then.
     */
    private BuyListAdapter mAdapter;

    /**
     * On first creation it starts a background sync; on recreation it skips the sync and only
     * reopens a new-list dialog that was open before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_buylist, container, false);

        // Needed for onCreateOptionsMenu to be called at all; that method then clears the menu.
        setHasOptionsMenu(true);
        initToolbar(rootView);

        buyListFragment = this;

        FloatingActionButton mFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // A tap on the button opens an empty new-list dialog.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewDialog("");
            }
        });

        // This holds copies of deleted lists for undo, matched by list id. Delete and undo tasks
        // change it beside the UI thread.
        mRemovedBuyList = new CopyOnWriteArrayList<>();
        mListView = (ListView) rootView.findViewById(R.id.listView_buylist);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_colors));

        // Local lists are shown at once, before the remote sync started further down has finished.
        mBuyList = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getBuyLists();

        if (mBuyList != null) {
            mAdapter = new BuyListAdapter(getActivity().getApplicationContext(), mBuyList);
        }

        // Swipe removal works only through the wrapper: it needs this as the OnDismissCallback and
        // the list view to track touches, and the list view gets the wrapper as its adapter.
        if (mAdapter != null) {
            SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, this);
            adapter.setAbsListView(mListView);
            mListView.setAdapter(adapter);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while row 0 is the first visible row, so a
                // downward drag in the middle of the list scrolls it; for example firstVisibleItem
                // 3 disables the refresh gesture.
                if (firstVisibleItem == 0)
                    mSwipeRefreshLayout.setEnabled(true);
                else
                    mSwipeRefreshLayout.setEnabled(false);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside selection mode a tap opens BuyListActivity with the tapped list's id
                // under the "ListId" extra and request code 1; inside selection mode it toggles
                // that row.
                if (mActionMode == null) {
                    Intent intent = new Intent(getActivity(), BuyListActivity.class);
                    intent.putExtra("ListId", mBuyList.get(position).getListId());
                    startActivityForResult(intent, 1);
                } else {
                    onListItemSelect(position);
                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the plain item click is not also
                // fired and the row is not opened.
                onListItemSelect(position);
                return true;
            }
        });

        // Only the presence of the "NewDialogIsShowing" key is checked, not its boolean value; the
        // saved text falls back to an empty string when absent.
        if (savedInstanceState == null) {
            TaskHelper.execute(new GetBuyList(getActivity().getApplicationContext(), this));
        } else {
            if (savedInstanceState.containsKey("NewDialogIsShowing"))
                showNewDialog(savedInstanceState.getString("NewDialogText", ""));
        }

        return rootView;
    }

    /**
     * Makes the fragment's toolbar the support action bar; the casts require the host activity to
     * be a MainRecipesActivity, and it is given an empty title and position 6.
     */
    private void initToolbar(View rootView) {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        mToolbar.setTitle(getString(R.string.buylist));
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        ((MainRecipesActivity) getActivity()).setUpNav();
        ((MainRecipesActivity) getActivity()).setActionBarTitleAndPosition("", 6);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        if (mResumedBefore) {
            try {
                // The reload waits 1000 ms before reading SQLite; the surrounding catch covers
                // only the scheduling call, since run() executes later outside this try block.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left the screen within the second.
                        if (getActivity() == null) {
                            return;
                        }
                        // The existing adapter is kept and given the fresh rows through
                        // refresAdapter, so list positions keep matching mBuyList.
                        mBuyList = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getBuyLists();
                        if (mBuyList != null && mAdapter != null) {
                            mAdapter.refresAdapter(mBuyList);
                            SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                            adapter.setAbsListView(mListView);
                        }
                    }
                }, 1000);
            } catch (NullPointerException ignore) {
            }
        } else {
            mResumedBefore = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events posted after this point are not delivered here until the next onResume.
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Toggles one row, then opens selection mode on the first selected row and ends it when the
     * count drops to zero; for example selecting row 2 gives count 1 and opens the mode, and
     * tapping row 2 again gives count 0 and finishes it.
     */
    private void onListItemSelect(int position) {
        mAdapter.toggleSelection(position);
        boolean hasCheckedItems = mAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null) {
            // The mode is started from the toolbar view; ActionModeCallback hides the toolbar
            // while the mode is shown.
            mActionMode = mToolbar.startActionMode(new ActionModeCallback());
        } else if (!hasCheckedItems && mActionMode != null) {
            // there are no selected shopping items; finish the context mode
            mActionMode.finish();
        }
        if (mActionMode != null) {
            // The title is the selected count followed by the R.string.selected text, refreshed
            // after every toggle.
            mActionMode.setTitle(String.valueOf(mAdapter.getSelectedCount()) + " " + getActivity().getString(R.string.selected));
        }
    }

    /**
     * Linear search by list id that returns the first match, or null when the id is absent or the
     * collection is empty.
     */
    private BuyList getBuyListInRemoved(int listid) {

        for (BuyList buyList : mRemovedBuyList) {
            if (buyList.getListId() == listid)
                return buyList;
        }

        return null;
    }

    /**
     * A CopyOnWriteArrayList iterates over a snapshot, so removing the found element inside the
     * for-each loop does not throw ConcurrentModificationException.
     */
    private void removeBuyListInRemoved(int listid) {

        // The loop breaks right after removing the one list with this id.
        for (BuyList buyList : mRemovedBuyList) {
            if (buyList.getListId() == listid) {
                mRemovedBuyList.remove(buyList);
                break;
            }
        }
    }

    /**
     * The token is the Bundle passed to UndoBarController.show: a "MultiDelete" key restores every
     * list in mRemovedBuyList, otherwise the "listid" entry picks the one list to restore.
     */
    @Override
    public void onUndo(Parcelable token) {
        try {
            if (((Bundle) token).containsKey("MultiDelete")) {
                new InsertAllRemovedBuyList(getActivity().getApplicationContext(), buyListFragment).execute();
            } else {
                int listid = ((Bundle) token).getInt("listid");
                BuyList buyList = getBuyListInRemoved(listid);
                // A null lookup means the id is no longer kept for undo, so the user gets the
                // restore error instead of a task.
                if (buyList != null)
                    TaskHelper.execute(new InsertRemovedBuyList(getActivity().getApplicationContext(), buyList, buyListFragment));
                else {
                    new SnackBar.Builder(getActivity())
                            .withMessage(getString(R.string.error_restore_list))
                            .withStyle(SnackBar.Style.DEFAULT)
                            .withDuration((short) 3500)
                            .show();
                }
            }
        } catch (NullPointerException ex) {
            // A NullPointerException anywhere in the undo path produces the same restore-error
            // message as a missing list.
            new SnackBar.Builder(getActivity())
                    .withMessage(getString(R.string.error_restore_list))
                    .withStyle(SnackBar.Style.DEFAULT)
                    .withDuration((short) 3500)
                    .show();
        }
    }

    /**
     * Positions arrive in descending order, so removing the higher one first keeps lower positions
     * valid; for example [5, 2] removes row 5, then row 2 still points at the same list.
     */
    @Override
    public void onDismiss(@NonNull ViewGroup viewGroup, @NonNull int[] reverseSortedPositions) {
        for (int position : reverseSortedPositions) {
            // Any open selection mode is ended before the row is removed.
            if (mActionMode != null)
                mActionMode.finish();
            // The list id is read from the adapter before the row is removed; the delete request
            // goes out by bus and the row leaves the adapter at once, without waiting for the
            // reply.
            deleteBuyList(((BuyList) mAdapter.getItem(position)).getListId());
            mAdapter.remove(position);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same sync as first creation, started with execute() directly.
        new GetBuyList(getActivity().getApplicationContext(), this).execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears whatever menu items are present, so this screen shows no options of its own.
        menu.clear();
    }

    /**
     * Builds and shows the new-list dialog each time; text pre-fills the field, which is how a
     * dialog open before recreation gets its typed text back.
     */
    public void showNewDialog(String text) {
        // here is some code for is a regular dialog box
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getActivity().getString(R.string.new_buylist));

        // Set an EditText view to get user input
        input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setHint(getActivity().getString(R.string.name_buylist));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not density-independent units, so the visible spacing
        // varies with screen density.
        layoutParams.setMargins(30, 35, 30, 15);
        input.setLayoutParams(layoutParams);

        linearLayout.addView(input);
        alert.setView(linearLayout);

        // With empty text the field stays blank and its hint is visible.
        if (!text.isEmpty()) {
            input.setText(text);
        }

        alert.setPositiveButton(getActivity().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is trimmed first, so "  Milk " is saved as "Milk" and blank or
                // whitespace-only input closes the dialog without creating anything.
                if (input.getText().toString().trim().length() > 0) {
                    newBuyList(input.getText().toString().trim());
                }
            }
        });

        alert.setNeutralButton(getActivity().getString(R.string.use_date), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button ignores the typed text and names the new list with the string
                // from Utils.getDate().
                newBuyList(Utils.getDate());
            }
        });

        newDialog = alert.create();
        newDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When the dialog is open, its flag and current text are stored so onCreateView can
        // rebuild it; for example typed "Party" comes back as "Party".
        super.onSaveInstanceState(outState);

        if (newDialog != null && newDialog.isShowing()) {
            outState.putBoolean("NewDialogIsShowing", true);
            outState.putString("NewDialogText", input.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        // During recreation onSaveInstanceState has already captured the dialog state, so
        // dismissing here loses nothing; the dialog is dismissed because it belongs to the
        // activity window.
        super.onDestroyView();

        if (newDialog != null && newDialog.isShowing()) {
            newDialog.dismiss();
            newDialog = null;
        }

        // Any open selection mode is finished so it does not outlive the view.
        if (mActionMode != null)
            mActionMode.finish();
    }

    /**
     * Starts a single-list delete: the spinner turns on and a DeleteBuyListEvent with the user's
     * id, hashcode and list id goes on the bus; onDeleteBuyListResponse turns the spinner off.
     */
    private void deleteBuyList(int listid) {
        User user = SqliteDatabase.getInstance(getActivity()).getUser();

        mSwipeRefreshLayout.setRefreshing(true);
        BusProvider.getInstance().post(new DeleteBuyListEvent(user.getUserId(), user.getHashcode(), listid));
    }

    /**
     * On success the local row is copied into mRemovedBuyList before it is deleted, because after
     * deletion it can no longer be read; the list is then reloaded and an undo bar offered for
     * that id.
     */
    @Subscribe
    public void onDeleteBuyListResponse(DeleteBuyListResponse response) {
        mSwipeRefreshLayout.setRefreshing(false);

        if (response.isSuccess()) {
            try {
                // Single deletes append without clearing, so several swiped lists can each be
                // undone by id.
                mRemovedBuyList.add(SqliteDatabase.getInstance(getActivity()).getBuyList(response.getListid()));
                SqliteDatabase.getInstance(getActivity()).deleteBuyList(response.getListid());
                mBuyList = SqliteDatabase.getInstance(getActivity()).getBuyLists();
                if (mBuyList != null && mAdapter != null) {
                    mAdapter.refresAdapter(mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                }
                Bundle b = new Bundle();
                b.putInt("listid", response.getListid());
                // The Bundle carries only the id; onUndo uses it to find the copy kept in
                // mRemovedBuyList.
                UndoBarController.show(getActivity(), getString(R.string.list_deleted), buyListFragment, b);
            } catch (Exception ex) {
                // Any failure in the success block is logged, the adapter is redrawn and a sync
                // error shown instead of the undo bar.
                Logger.e(ex.getMessage(), ex);
                mAdapter.notifyDataSetChanged();
                Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_sync), Snackbar.LENGTH_LONG).show();
            }
        } else {
            // The swiped row is already gone from the adapter, so the lists are read again.
            mBuyList = SqliteDatabase.getInstance(getActivity()).getBuyLists();
            mAdapter.refresAdapter(mBuyList);
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_sync), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a create: spinner on, then a NewBuyListEvent with the name and local user id;
     * onNewBuyListResponse turns the spinner off.
     */
    private void newBuyList(String name) {
        mSwipeRefreshLayout.setRefreshing(true);
        BusProvider.getInstance().post(new NewBuyListEvent(name, SqliteDatabase.getInstance(getActivity()).getUserid()));
    }

    @Subscribe
    public void onNewBuyListResponse(NewBuyListResponse response) {
        // The null check lets the handler run even when the refresh layout has not been set up.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // On success the lists are read from SQLite again; an adapter is created here if none
        // existed because the first read returned null.
        if (response.isSuccess()) {
            mBuyList = SqliteDatabase.getInstance(getActivity().getApplicationContext()).getBuyLists();
            if (mAdapter != null && mBuyList != null) {
                mAdapter.refresAdapter(mBuyList);
                SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                adapter.setAbsListView(mListView);
            } else if (mBuyList != null) {
                mAdapter = new BuyListAdapter(getActivity().getApplicationContext(), mBuyList);
                SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                adapter.setAbsListView(mListView);
                mListView.setAdapter(mAdapter);
            }
        } else {
            // A failed create leaves the list unchanged and only shows the sync error.
            Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_sync), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * ActionBar callback interface class
     */
    private class ActionModeCallback implements ActionMode.Callback {
        /**
         * Inflates the delete menu and hides the toolbar while the contextual bar is shown;
         * returning true lets the mode start.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.context_menu, menu);
            mToolbar.setVisibility(View.GONE);
            return true;
        }

        /**
         * Returning false tells the framework the menu needs no update.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Only menu_delete is handled; other items return false so the framework can treat them as
         * not handled.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean res = false;

            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // delete all the selected lists

                    SparseBooleanArray selected = mAdapter.getSelectedIds();
                    // Each slot of the array lines up with one entry of the sparse array; only
                    // entries marked true get filled, with that row's list id as a string, e.g.
                    // selected rows 1 and 4 give two ids.
                    String[] listid = new String[selected.size()];

                    for (int i = selected.size() - 1; i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            listid[i] = Integer.toString(((BuyList) mAdapter.getItem(selected.keyAt(i))).getListId());
                        }
                    }

                    // Deletion runs in the background; finishing the mode right after clears the
                    // selection and brings the toolbar back.
                    new DeleteMultipleBuyList(getActivity().getApplicationContext(), listid, buyListFragment).execute();

                    res = true;
                    // Close CAB
                    mode.finish();
                    break;
            }
            return res;
        }

        /**
         * Resets the selection and shows the toolbar again; setting mActionMode to null lets the
         * next long press open a new mode and makes taps open lists again.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mAdapter.removeSelection();
            if (mToolbar != null)
                mToolbar.setVisibility(View.VISIBLE);

            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }
    }

    /**
     * Get BuyLists
     */
    private class GetBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the application context, so background database calls do not depend on the
         * activity.
         */
        private Context context;
        private BuyListFragment buyListFragment;

        public GetBuyList(Context context, BuyListFragment buyListFragment) {
            this.context = context;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            mSwipeRefreshLayout.setRefreshing(true);
        }

        /**
         * Pushes each unsynced local list to the server when syncList reports it is needed, then
         * pulls the user's lists and writes them to SQLite; returns true when the server returned
         * an array, false for null, and null on any exception.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Starting at null means an exception before either assignment returns null, which
            // onPostExecute treats like false.
            Boolean res = null;

            try {
                String userid = SqliteDatabase.getInstance(context).getUser().getUserId();

                // Check diff and sync buylist
                for (BuyList buyList : mBuyList) {
                    if (!buyList.isSynced()) {
                        Log.d("NEED SYNC", "SYNC");
                        boolean needSync = MsqlDatabase.getInstance()
                                .syncList(buyList.getListId(), buyList.getTimeStamp());

                        if (needSync) {
                            MsqlDatabase.getInstance()
                                    .updateBuyList(userid, buyList);
                        }
                    }
                }

                // The pull runs after the push loop, and the array returned replaces local data
                // through updateBuyList.
                BuyList[] buyList = MsqlDatabase.getInstance()
                        .getBuyList(userid);

                if (buyList != null) {
                    SqliteDatabase.getInstance(context)
                            .updateBuyList(buyList);
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception ignore) {
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // The spinner is turned off for success and failure alike, before any reload.
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                // Only a true result reloads the list. A false or null result shows a sync error.
                if (res != null && res) {
                    mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                    if (mAdapter != null) {
                        mAdapter.refresAdapter(mBuyList);
                        SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                        adapter.setAbsListView(mListView);
                    } else {
                        // If the first local read gave no adapter, one is built from the fresh
                        // data and set on the list view.
                        mAdapter = new BuyListAdapter(context, mBuyList);
                        SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                        adapter.setAbsListView(mListView);
                        mListView.setAdapter(mAdapter);
                    }
                } else {
                    new SnackBar.Builder(getActivity())
                            .withMessage(getString(R.string.error_sync2))
                            .withStyle(SnackBar.Style.DEFAULT)
                            .withDuration((short) 3500)
                            .show();
                }
            } catch (NullPointerException ignore) {
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Delete multiple BuyLists
     */
    private class DeleteMultipleBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Ids are kept as strings because deleteMultipleBuyList takes a string array; each is
         * parsed back to int for the local store.
         */
        private Context context;
        private String[] listid;
        private BuyListFragment buyListFragment;

        public DeleteMultipleBuyList(Context context, String[] listid, BuyListFragment buyListFragment) {
            this.context = context;
            this.listid = listid;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
        }

        /**
         * One server call deletes the whole batch; only on success is mRemovedBuyList cleared and
         * refilled with copies of these lists, so undo restores exactly this batch.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            User user = SqliteDatabase.getInstance(context).getUser();
            boolean res = MsqlDatabase.getInstance()
                    .deleteMultipleBuyList(listid, user.getUserId(), user.getHashcode());

            if (res) {
                mRemovedBuyList.clear();
                for (String aListid : listid) {
                    // Each local row is copied before it is deleted, since it cannot be read
                    // afterwards.
                    mRemovedBuyList.add(SqliteDatabase.getInstance(context)
                            .getBuyList(Integer.parseInt(aListid)));
                    SqliteDatabase.getInstance(context)
                            .deleteBuyList(Integer.parseInt(aListid));
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                // res comes from a primitive boolean, so it is never null here; success offers one
                // undo bar flagged "MultiDelete" and reloads the list.
                if (res) {
                    Bundle b = new Bundle();
                    b.putBoolean("MultiDelete", true);
                    UndoBarController.show(getActivity(), context.getString(R.string.multi_list_deleted), buyListFragment, b);
                    mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                    if (mBuyList != null && mAdapter != null) {
                        mAdapter.refresAdapter(mBuyList);
                        SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                        adapter.setAbsListView(mListView);
                    }
                } else {
                    new SnackBar.Builder(getActivity())
                            .withMessage(getString(R.string.error_sync))
                            .withStyle(SnackBar.Style.DEFAULT)
                            .withDuration((short) 3500)
                            .show();
                }
            } catch (NullPointerException ignore) {
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Delete BuyList
     */
    private class DeleteBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Same flow as a swipe delete but run as a background task: server delete, then local copy
         * and delete on success.
         */
        private Context context;
        private int listid;
        private BuyListFragment buyListFragment;

        public DeleteBuyList(Context context, int listid, BuyListFragment buyListFragment) {
            this.context = context;
            this.listid = listid;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            User user = SqliteDatabase.getInstance(context).getUser();
            boolean res = MsqlDatabase.getInstance()
                    .deleteBuyList(listid, user.getUserId(), user.getHashcode());

            // Like the bus path, this appends without clearing mRemovedBuyList, so earlier single
            // deletes stay undoable.
            if (res) {
                mRemovedBuyList.add(SqliteDatabase.getInstance(context).getBuyList(listid));
                SqliteDatabase.getInstance(context).deleteBuyList(listid);
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                // The list is reloaded whether or not the delete worked, so the view matches
                // SQLite in both cases.
                mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                if (mBuyList != null && mAdapter != null) {
                    mAdapter.refresAdapter(mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                }

                if (res) {
                    Bundle b = new Bundle();
                    b.putInt("listid", listid);
                    UndoBarController.show(getActivity(), context.getString(R.string.list_deleted), buyListFragment, b);
                } else {
                    new SnackBar.Builder(getActivity())
                            .withMessage(getString(R.string.error_sync))
                            .withStyle(SnackBar.Style.DEFAULT)
                            .withDuration((short) 3500)
                            .show();
                }
            } catch (NullPointerException ignore) {
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Create a new BuyList
     */
    private class NewBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Creates a list on the server and stores the returned BuyList in SQLite; a null return
         * counts as failure.
         */
        private Context context;
        private String name;
        private BuyListFragment buyListFragment;

        public NewBuyList(Context context, String name, BuyListFragment buyListFragment) {
            this.context = context;
            this.name = name;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String userid = SqliteDatabase.getInstance(context).getUser().getUserId();
            BuyList buyList = MsqlDatabase.getInstance()
                    .newBuyList(name, userid);

            Boolean res;
            if (buyList != null) {
                SqliteDatabase.getInstance(context).newBuyList(buyList);
                res = true;
            } else {
                res = false;
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            mSwipeRefreshLayout.setRefreshing(false);

            try {
                // The reload happens before the result check, so a partial failure still shows
                // whatever SQLite holds.
                mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                if (mAdapter != null && mBuyList != null) {
                    mAdapter.refresAdapter(mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                } else if (mBuyList != null) {
                    mAdapter = new BuyListAdapter(context, mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                    mListView.setAdapter(mAdapter);
                }

                // Unboxing is safe because doInBackground always assigns true or false.
                if (!res) {
                    new SnackBar.Builder(getActivity())
                            .withMessage(getString(R.string.error_sync))
                            .withStyle(SnackBar.Style.DEFAULT)
                            .withDuration((short) 3500)
                            .show();
                }
            } catch (NullPointerException ignore) {
            }
        }
    }

    /**
     * Insert removed BuyList (Undo - remove)
     */
    private class InsertRemovedBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Undo for one list: it reinserts the kept copy on the server, then locally, and drops it
         * from mRemovedBuyList only when the server insert succeeds.
         */
        private Context context;
        private BuyList buyList;
        private BuyListFragment buyListFragment;

        public InsertRemovedBuyList(Context context, BuyList buyList, BuyListFragment buyListFragment) {
            this.context = context;
            this.buyList = buyList;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String userid = SqliteDatabase.getInstance(context).getUser().getUserId();
            boolean res = MsqlDatabase.getInstance()
                    .insertRemovedBuyList(userid, buyList);
            if (res) {
                SqliteDatabase.getInstance(context).newBuyList(buyList);
                // Removal by id happens on the background thread; the copy-on-write list lets this
                // run alongside UI-thread reads.
                removeBuyListInRemoved(buyList.getListId());
            }

            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            mSwipeRefreshLayout.setRefreshing(false);

            try {
                if (res) {
                    mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                    if (mAdapter != null && mBuyList != null) {
                        mAdapter.refresAdapter(mBuyList);
                        SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                        adapter.setAbsListView(mListView);
                    } else if (mBuyList != null) {
                        mAdapter = new BuyListAdapter(context, mBuyList);
                        SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                        adapter.setAbsListView(mListView);
                        mListView.setAdapter(mAdapter);
                    }
                } else {
                    // On failure the copy is still kept, so the undo bar is shown again with the
                    // same id and a message asking the user to retry.
                    Bundle b = new Bundle();
                    b.putInt("listid", buyList.getListId());
                    UndoBarController.show(getActivity(), context.getString(R.string.error_delete_clickagain), buyListFragment, b);
                }
            } catch (NullPointerException ignore) {
            }
        }
    }

    /**
     * Insert all removed BuyList (Undo - remove)
     */
    private class InsertAllRemovedBuyList extends AsyncTask<Void, Void, Boolean> {
        /**
         * Undo for a whole batch: each kept list is reinserted on the server and locally, and only
         * the ones that succeed leave mRemovedBuyList.
         */
        private Context context;
        private BuyListFragment buyListFragment;

        public InsertAllRemovedBuyList(Context context, BuyListFragment buyListFragment) {
            this.context = context;
            this.buyListFragment = buyListFragment;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String userid = SqliteDatabase.getInstance(context).getUser().getUserId();

            boolean res = false;

            // Walking from the end means remove(i) never shifts an index still to visit; with
            // three lists, success at 2, failure at 1 and success at 0 leaves only the former
            // index 1, and the result is false because the list is not empty.
            for (int i = mRemovedBuyList.size() - 1; i >= 0; i--) {
                res = MsqlDatabase.getInstance()
                        .insertRemovedBuyList(userid, mRemovedBuyList.get(i));
                // A failed insert keeps that list, so a later undo tries it again.
                if (res) {
                    SqliteDatabase.getInstance(context).newBuyList(mRemovedBuyList.get(i));
                    mRemovedBuyList.remove(i);
                }
            }

            // True only when every insert succeeded, so none is left in mRemovedBuyList.
            return res && mRemovedBuyList.isEmpty();
        }

        /**
         * The list is always reloaded; if anything stayed behind, and also when there was nothing
         * to restore, an undo bar flagged "MultiDelete" is shown again so the rest can be retried.
         */
        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);

            mSwipeRefreshLayout.setRefreshing(false);
            try {
                mBuyList = SqliteDatabase.getInstance(context).getBuyLists();
                if (mAdapter != null && mBuyList != null) {
                    mAdapter.refresAdapter(mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                } else if (mBuyList != null) {
                    mAdapter = new BuyListAdapter(context, mBuyList);
                    SwipeDismissAdapter adapter = new SwipeDismissAdapter(mAdapter, buyListFragment);
                    adapter.setAbsListView(mListView);
                    mListView.setAdapter(mAdapter);
                }

                if (!res) {
                    Bundle b = new Bundle();
                    b.putBoolean("MultiDelete", true);
                    UndoBarController.show(getActivity(), context.getString(R.string.all_list_not_restored), buyListFragment, b);
                }
            } catch (NullPointerException ignore) {
            }
        }
    }

}
