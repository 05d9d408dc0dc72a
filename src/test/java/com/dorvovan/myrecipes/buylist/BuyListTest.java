/*
 * Drives the shopping-list screens under Robolectric against TestServer: the list overview in
 * MainRecipesActivity and a single list in BuyListActivity. Each test signs in, opens the main
 * activity at view 6 and waits for the first sync, then acts through clicks, dialog buttons and
 * synthetic swipe gestures. Results are checked in three places: the ListView adapter, the local
 * SqliteDatabase, and the server as read through RestClient. Main-looper time only passes when a
 * test idles it, so each step that posts work is followed by idle() or TestServer.idleUntil().
 * TestServer.offline switches network failure on and off to exercise the error, undo and retry
 * paths.
 */
package com.dorvovan.myrecipes.buylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.dorvovan.myrecipes.database.SqliteDatabase;
import com.dorvovan.myrecipes.mainactivity.MainRecipesActivity;
import com.dorvovan.myrecipes.models.jsonresponse.BuylistsResponse;
import com.dorvovan.myrecipes.models.jsonresponse.DeleteBuyListResponse;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.User;
import com.dorvovan.myrecipes.network.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The shopping lists (BuyListFragment in MainRecipesActivity) and one list's screen
 * (BuyListActivity), kept on the phone and the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyListTest {

    private SqliteDatabase mDb;
    private User mUser;
    /**
     * open() pauses and stops the main activity and leave() restarts it, so the pair behaves like
     * moving between activities.
     */
    private ActivityController<MainRecipesActivity> mController;
    private MainRecipesActivity mMain;
    /**
     * Looked up again on every listsSynced() call, so it always refers to the view shown after the
     * latest displayView.
     */
    private ListView mLists;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openShoppingLists() throws Exception {
        // Signed in before the activity opens; onServer() and the direct delete later use this
        // user's id and hashcode.
        mUser = TestServer.signIn();
        mDb = SqliteDatabase.getInstance(RuntimeEnvironment.getApplication());
        mController = TestServer.openMain(6);
        mMain = mController.get();
        listsSynced();
    }

    /**
     * Waits until the shopping lists just shown have synced with the server.
     */
    private void listsSynced() throws Exception {
        // The half second lets the list screen appear and start refreshing; without it the wait on
        // !refreshing() could pass before the refresh had begun.
        idle(500);
        mLists = (ListView) mMain.findViewById(R.id.listView_buylist);
        TestServer.idleUntil(() -> !refreshing());
    }

    @After
    public void close() throws Exception {
        // Network comes back first, so a test that fails while offline does not leave the next
        // test offline.
        TestServer.offline(false);
        mController.pause().stop().destroy();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the tasks that fall due in that span; the
        // tests let time pass only through this and TestServer.idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) mMain.findViewById(R.id.ptr_layout)).isRefreshing();
    }

    /**
     * The user's lists on the server, asked through Retrofit.
     */
    private BuyList[] onServer() {
        try {
            // TestServer.call waits for the callback's answer; a null array means the user has no
            // lists and becomes an empty one, so callers can always read length and [0].
            BuyList[] lists = TestServer.<BuylistsResponse>call(answer -> RestClient.get().getBuyLists(mUser.getUserId(), answer)).getBuyLists();
            return lists == null ? new BuyList[0] : lists;
        } catch (InterruptedException e) {
            // An interruption fails the test instead of returning no answer.
            throw new AssertionError(e);
        }
    }

    /**
     * Makes a list in the new list dialog: named, or (null) named with the date.
     */
    private void newList(String name) throws Exception {
        // Counted first, so the wait below knows when exactly one new row has arrived.
        int count = mLists.getAdapter().getCount();
        mMain.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (name == null) {
            // The neutral button makes a list without typed text; a test learns its name only from
            // the row it produces.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        } else {
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Waits for the one extra row, then gives a further 100 ms of looper time before the
        // caller reads rows.
        TestServer.idleUntil(() -> mLists.getAdapter().getCount() == count + 1);
        idle(100);
    }

    /**
     * Opens the list at position in BuyListActivity, as a tap does.
     */
    private ActivityController<BuyListActivity> open(int position) {
        // The row view, position and id all come from position, so the id passed equals the
        // position.
        mLists.performItemClick(mLists.getChildAt(position), position, position);
        // The tap only records a start for a result; the intent is taken from the shadow and the
        // activity is built by hand from it.
        Intent intent = shadowOf(mMain).getNextStartedActivityForResult().intent;
        // The main activity is paused and stopped as if it had gone to the background; leave()
        // later restarts it.
        mController.pause().stop();
        return Robolectric.buildActivity(BuyListActivity.class, intent).setup();
    }

    /**
     * Leaves the list's screen with back and returns to the lists.
     */
    private void leave(ActivityController<BuyListActivity> list) {
        // Back is pressed before the activity is destroyed, and the test after it relies on
        // leaving to send the list's changes to the server.
        list.get().onBackPressed();
        list.pause().stop().destroy();
        // Restart and resume bring the main activity back as if returning from the list.
        mController.restart().resume();
    }

    /**
     * A finger drawn across the row at position, left to right.
     */
    private static void swipe(ListView list, int position) {
        // Converts the adapter position to an index among the visible children, so a scrolled list
        // still hits the right row.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // Vertical middle of the row, used for every event so the finger stays on one row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Ten moves of a twelfth of the width, 20 ms apart, then a lift at 90%: on a 480 px list
        // the finger goes 45, 85 … 405 and lifts at 437 after 220 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 5 + i * list.getWidth() / 12f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 5 + list.getWidth() * 0.9f, y, 0));
        // A full second so whatever the swipe posts has run before the caller checks the result.
        idle(1000);
    }

    /**
     * The undo bar (or snackbar) showing now, checked to say message.
     */
    private View bar(int message) throws Exception {
        // After the message check, the action button is found by its id so the caller can click
        // undo or retry.
        TestServer.snackbarShows(mMain, message);
        return mMain.findViewById(R.id.snackbar_action);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aListIsMadeFilledTickedRenamedAndKeptOnTheServer() throws Exception {
        newList("Week");

        ActivityController<BuyListActivity> list = open(0);
        BuyListActivity screen = list.get();
        // Each item is typed into the field and then added with the button.
        for (String item : new String[]{"Milk", "Eggs", "Bread"}) {
            ((EditText) screen.findViewById(R.id.editText_newitem)).setText(item);
            screen.findViewById(R.id.imageButton_newitem).performClick();
        }
        idle(100);
        // New items go on top: Bread, Eggs, Milk.
        ListView items = (ListView) screen.findViewById(R.id.listview);
        // A tap on row 1 (Eggs) ticks it, and a swipe on row 0 (Bread) removes it.
        items.performItemClick(items.getChildAt(1), 1, 1);
        swipe(items, 0);
        // With Bread gone, Eggs moves to the top and keeps the strike-through that marks a bought
        // item.
        TextView eggs = (TextView) items.getChildAt(0);
        assertEquals("Eggs", eggs.getText().toString());
        assertTrue((eggs.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ((ViewGroup) screen.findViewById(R.id.container)).getChildAt(0).performClick();
        ((EditText) screen.findViewById(R.id.editText)).setText(" Weekend ");
        // The name was typed with spaces around it, and the shown name must be trimmed.
        screen.findViewById(R.id.imageButton_info).performClick();
        assertEquals("Weekend", ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        leave(list);

        // Once the rename reaches the server, its items must be Eggs bought and Milk not bought,
        // with Bread gone there too.
        TestServer.idleUntil(() -> onServer()[0].getListName().equals("Weekend"));
        BuyList saved = onServer()[0];
        assertEquals(2, saved.getBuyListItem().size());
        assertEquals("Eggs", saved.getBuyListItem().get(0).getItemText());
        assertTrue(saved.getBuyListItem().get(0).isBought());
        assertEquals("Milk", saved.getBuyListItem().get(1).getItemText());
        assertFalse(saved.getBuyListItem().get(1).isBought());
        // The lists are read again a second after the list's screen closes.
        idle(1500);
        // The row shows the new name and a count of 2, the items left after the swipe.
        assertEquals("Weekend", text(mLists.getChildAt(0), R.id.textView_list_item_name));
        assertEquals("2", text(mLists.getChildAt(0), R.id.textView_nr_of_item));

        // Left within a second of coming back from a list, the lists are not read.
        leave(open(0));
        // No assertion follows; the test only requires that switching to view 7 and idling for 1.5
        // s completes without error.
        mMain.displayView(7, false);
        idle(1500);
    }

    @Test
    public void deletedListsComeBackWithUndo() throws Exception {
        newList("Week");
        newList(null);

        // The name of the list made without typed text, read from row 1 so it can be found again
        // after the undo.
        String gone = text(mLists.getChildAt(1), R.id.textView_list_item_name);
        swipe(mLists, 1);
        // The swipe deletes at once, from the server, from SQLite and from the adapter, while the
        // undo bar is still showing.
        View undo = bar(R.string.list_deleted);
        assertEquals(1, onServer().length);
        assertEquals(1, mDb.getBuyLists().size());
        assertEquals(1, mLists.getAdapter().getCount());
        // Undo must re-create the list on the server and in the adapter.
        undo.performClick();
        TestServer.idleUntil(() -> onServer().length == 2 && mLists.getAdapter().getCount() == 2);
        // Works as an assertion: position() throws if no row shows the old name.
        position(gone);

        // Several: a long press selects the first, a tap the second.
        mLists.getOnItemLongClickListener().onItemLongClick(mLists, mLists.getChildAt(0), 0, 0);
        // With selection started by the long press, a plain tap adds row 1 to the selection.
        mLists.performItemClick(mLists.getChildAt(1), 1, 1);
        idle(100);
        // The menu deletes both lists; the server, the adapter and SQLite must all be empty before
        // the undo.
        mMain.findViewById(R.id.menu_delete).performClick();
        TestServer.idleUntil(() -> onServer().length == 0 && mLists.getAdapter().getCount() == 0);
        assertEquals(0, mDb.getBuyLists().size());
        // The multi-delete bar's undo brings both lists back to the server, the adapter and
        // SQLite.
        bar(R.string.multi_list_deleted).performClick();
        TestServer.idleUntil(() -> onServer().length == 2 && mLists.getAdapter().getCount() == 2);
        assertEquals(2, mDb.getBuyLists().size());
    }

    @Test
    public void offlineADeleteIsRefusedAndAnUndoOfferedAgain() throws Exception {
        newList("Week");
        newList("Party");

        // Offline, the swipe's delete fails: an error bar shows, refreshing stops, and both lists
        // stay in SQLite.
        TestServer.offline(true);
        swipe(mLists, 0);
        bar(R.string.error_sync);
        assertFalse(refreshing());
        assertEquals(2, mDb.getBuyLists().size());

        TestServer.offline(false);
        // Showing view 6 again makes the lists sync while online, and both are still there.
        mMain.displayView(6, false);
        listsSynced();
        assertEquals(2, mLists.getAdapter().getCount());
        swipe(mLists, 0);
        View undo = bar(R.string.list_deleted);
        // The delete went through while online; going offline before the undo makes the
        // re-creation fail, so the bar offers the undo again with another message while SQLite
        // holds one list.
        TestServer.offline(true);
        undo.performClick();
        undo = bar(R.string.error_delete_clickagain);
        assertEquals(1, mDb.getBuyLists().size());

        TestServer.offline(false);
        // The action of that same bar, clicked while online, restores the second list.
        undo.performClick();
        TestServer.idleUntil(() -> onServer().length == 2 && mLists.getAdapter().getCount() == 2);
    }

    @Test
    public void listsChangedOfflineAreSentOnTheNextSyncUnlessTheServerRemovedThem() throws Exception {
        newList("Week");
        newList("Party");

        for (String name : new String[]{"Week", "Party"}) {
            // For each list: add Milk, go offline, leave; the failed send must mark the local list
            // unsynced and show the sync error toast, and the 1.5 s afterwards let the read after
            // returning finish.
            ActivityController<BuyListActivity> list = open(position(name));
            ((EditText) list.get().findViewById(R.id.editText_newitem)).setText("Milk");
            list.get().findViewById(R.id.imageButton_newitem).performClick();
            TestServer.offline(true);
            leave(list);
            TestServer.idleUntil(() -> !mDb.getBuyList(id(name)).isSynced());
            assertEquals(mMain.getString(R.string.sync_error), ShadowToast.getTextOfLatestToast());
            TestServer.offline(false);
            idle(1500);
        }
        // Meanwhile the user's other phone removes the party list.
        int week = id("Week");
        // Deleted through RestClient directly, so only the server knows; SQLite still holds Party,
        // unsynced.
        assertTrue(TestServer.<DeleteBuyListResponse>call(answer -> RestClient.get().deleteBuyList(id("Party"), mUser.getUserId(), mUser.getHashcode(), answer)).isSuccess());

        // The next sync sends Week's unsynced item, while Party, no longer on the server, is
        // dropped locally rather than sent again, leaving one list in every store.
        mMain.displayView(6, false);
        listsSynced();
        BuyList[] server = onServer();
        assertEquals(1, server.length);
        assertEquals(week, server[0].getListId());
        assertEquals("Milk", server[0].getBuyListItem().get(0).getItemText());
        assertTrue(mDb.getBuyList(week).isSynced());
        assertEquals("Milk", mDb.getBuyList(week).getBuyListItem().get(0).getItemText());
        assertEquals(1, mDb.getBuyLists().size());
        assertEquals(1, mLists.getAdapter().getCount());
    }

    /**
     * Index among the visible row views whose name matches; when none matches it throws
     * AssertionError, failing the test.
     */
    private int position(String name) {
        for (int i = 0; i < mLists.getChildCount(); i++) {
            if (text(mLists.getChildAt(i), R.id.textView_list_item_name).equals(name)) {
                return i;
            }
        }
        throw new AssertionError("No list " + name);
    }

    /**
     * Looks up the local id by name in SQLite; if names repeat, the first match wins.
     */
    private int id(String name) {
        for (BuyList list : mDb.getBuyLists()) {
            if (list.getListName().equals(name)) {
                return list.getListId();
            }
        }
        throw new AssertionError("No list " + name);
    }
}
