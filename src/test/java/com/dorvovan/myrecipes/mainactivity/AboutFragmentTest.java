/*
 * Opens MainRecipesActivity at drawer position 7 for a signed-in user before each test, then works
 * the about screen: the version text, the help and changelog dialogs, and the site suggestion
 * dialog. The suggestion dialog's fragment is looked up by its "SuggestionDialog" tag, and its
 * address field is the first child of the alert dialog's custom frame. TestServer.offline switches
 * the server off for the failure case and is switched back on after each test.
 */
package com.dorvovan.myrecipes.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.TestServer;
import com.velnotix.ChangeLogDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The about screen in MainRecipesActivity, and its suggestion of a site sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    private MainRecipesActivity mMain;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Before
    public void openAbout() throws Exception {
        TestServer.signIn();
        // Position 7 is the about screen, and get() returns the activity itself from the
        // controller.
        mMain = TestServer.openMain(7).get();
    }

    @After
    public void online() throws Exception {
        TestServer.offline(false);
    }

    /**
     * Opens the suggestion dialog and gives it.
     */
    private AlertDialog suggest() {
        mMain.findViewById(R.id.relativelayout_suggestwebsite).performClick();
        // Running the pending transactions commits the dialog fragment now. Without this,
        // findFragmentByTag could not find it yet.
        mMain.getSupportFragmentManager().executePendingTransactions();
        // getDialog returns the AlertDialog that the DialogFragment shows.
        return (AlertDialog) ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("SuggestionDialog")).getDialog();
    }

    private static EditText address(AlertDialog dialog) {
        // This depends on the EditText being child 0 of the dialog's android.R.id.custom frame.
        return (EditText) ((FrameLayout) dialog.findViewById(android.R.id.custom)).getChildAt(0);
    }

    /**
     * Types the address into the dialog and presses send.
     */
    private static void send(AlertDialog dialog, String address) {
        address(dialog).setText(address);
        // BUTTON_POSITIVE is the send button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void versionHelpAndChangelogShowAndASuggestionReachesTheServer() throws Exception {
        // The version text is the version string followed directly by 54.
        assertEquals(mMain.getString(R.string.version) + "54", ((TextView) mMain.findViewById(R.id.textView_version)).getText().toString());

        mMain.findViewById(R.id.relativelayout_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(mMain.getString(R.string.help_title), shadowOf(help).getTitle().toString());
        help.dismiss();

        mMain.findViewById(R.id.relativelayout_changelog).performClick();
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The changelog is a ChangeLogDialog, which is an AlertDialog, and it must be showing.
        assertTrue(changelog instanceof ChangeLogDialog && changelog.isShowing());
        // The message has the version line, then each entry on its own line after a bullet
        // character.
        assertEquals("1.0\n\u2022 First release", shadowOf(changelog).getMessage().toString());
        changelog.dismiss();

        AlertDialog suggestion = suggest();
        // a text field, which the keyboard types into
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, address(suggestion).getInputType());
        send(suggestion, "https://www.example.com/recipes");
        TestServer.snackbarShows(mMain, R.string.suggestion_send);
        assertFalse(suggestion.isShowing());
        // The latest dialog, opened after the suggestion dialog while sending, is closed as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSuggestionNotSentLeavesTheDialogOpenAndSaysWhy() throws Exception {
        AlertDialog suggestion = suggest();

        // The address as the dialog offers it, and one without a scheme: nothing is sent.
        send(suggestion, "http://");
        // Only the first invalid address is checked by its snackbar. For the second, the test
        // checks that no new dialog opened and the suggestion stays open.
        TestServer.snackbarShows(mMain, R.string.not_valid_url);
        send(suggestion, "www.example.com");
        // The dialog is still the latest one, so no progress dialog replaced it and nothing was
        // sent.
        assertSame(suggestion, ShadowDialog.getLatestDialog());
        assertTrue(suggestion.isShowing());

        // With the server off, the progress dialog is taken right after send, and the error
        // snackbar must close it while the suggestion stays open.
        TestServer.offline(true);
        send(suggestion, "https://www.example.com/recipes");
        Dialog progress = ShadowDialog.getLatestDialog();
        TestServer.snackbarShows(mMain, R.string.error_send_suggestion_site);
        assertFalse(progress.isShowing());
        assertTrue(suggestion.isShowing());

        // closed before the answer comes
        send(suggestion, "https://www.example.com/recipes");
        Dialog pending = ShadowDialog.getLatestDialog();
        // as Close does, before the looper runs
        ((DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("SuggestionDialog")).dismiss();
        // dismiss only queues a fragment transaction. Running it here removes the fragment before
        // the looper delivers the pending answer.
        mMain.getSupportFragmentManager().executePendingTransactions();
        // The progress dialog must still close even though its fragment is already gone.
        TestServer.idleUntil(() -> !pending.isShowing());
        assertFalse(suggestion.isShowing());
    }
}
