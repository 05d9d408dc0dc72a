/*
 * Builds the about screen: it inflates the layout, sets up the toolbar through the hosting
 * MainRecipesActivity, shows the version, and wires each icon or row to an intent or a dialog. The
 * suggestion, help and changelog dialogs are kept in fields so that onSaveInstanceState can record
 * which one is open as a boolean flag. onCreateView reads those flags back and reopens at most one
 * dialog, checking the changelog first, then the suggestion, then help. onDestroyView releases the
 * orientation set on phones and dismisses the two plain dialogs along with the view.
 */
package com.dorvovan.myrecipes.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.velnotix.ChangeLogDialog;
import com.dorvovan.myrecipes.R;
import com.dorvovan.myrecipes.classes.Utils;
import com.dorvovan.myrecipes.classes.dialogs.SuggestionDialog;
import com.dorvovan.myrecipes.showcase.ShowcaseActivity;

public class AboutFragment extends Fragment {

    /**
     * Help dialog from the last click or restore. It stays null until then, which is why both
     * onSaveInstanceState and onDestroyView null-check it.
     */
    private AlertDialog mAlertDialogHelp;
    private SuggestionDialog suggestionDialog;
    private ChangeLogDialog changelogDialog;
    /**
     * Set to true by showChangeDialog and cleared by the changelog's dismiss listener.
     * onSaveInstanceState reads this flag instead of asking the dialog, so the saved state depends
     * on the listener having run.
     */
    private boolean changelogDialogIsShowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        // Only phones (isTablet false) call lookPortraitOrientation, but onDestroyView calls
        // unlookOrientation on every device.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            Utils.lookPortraitOrientation(getActivity());
        }

        initToolbar(rootView);

        TextView textView = (TextView) rootView.findViewById(R.id.textView_version);
        // The version string is appended directly to the R.string.version text with no separator
        // added here, so any spacing must come from the resource.
        textView.setText(getString(R.string.version) + Utils.getVersion(getActivity()));

        ImageView imageViewGmail = (ImageView) rootView.findViewById(R.id.imageView_gmail);
        imageViewGmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailIntent();
            }
        });

        ImageView imageViewFacebook = (ImageView) rootView.findViewById(R.id.imageView_facebook);
        imageViewFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.facebook_url)));
                startActivity(intent);
            }
        });

        ImageView imageViewGplus = (ImageView) rootView.findViewById(R.id.imageView_gplus);
        imageViewGplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.googleplus_url)));
                startActivity(intent);
            }
        });

        RelativeLayout relativeLayoutCategory = (RelativeLayout) rootView.findViewById(R.id.relativelayout_handlecategory);
        relativeLayoutCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowcaseActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout relativeLayoutSuggestWebsite = (RelativeLayout) rootView.findViewById(R.id.relativelayout_suggestwebsite);
        relativeLayoutSuggestWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click creates a new SuggestionDialog and overwrites the field.
                // onSaveInstanceState checks only the most recent one through getDialog().
                suggestionDialog = new SuggestionDialog();
                suggestionDialog.show(getActivity().getSupportFragmentManager(), "SuggestionDialog");
            }
        });

        RelativeLayout relativeLayoutHelp = (RelativeLayout) rootView.findViewById(R.id.relativelayout_help);
        relativeLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showHelp only builds the dialog, so it is shown here. The field keeps it so its
                // open state can be saved and it can be dismissed later.
                mAlertDialogHelp = showHelp(getActivity());
                mAlertDialogHelp.show();
            }
        });

        RelativeLayout relativeLayoutChangelog = (RelativeLayout) rootView.findViewById(R.id.relativelayout_changelog);
        relativeLayoutChangelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through showChangeDialog so the showing flag and its dismiss listener are
                // set the same way as on restore.
                showChangeDialog();
            }
        });

        RelativeLayout relativeLayoutLocalization = (RelativeLayout) rootView.findViewById(R.id.relativelayout_local);
        relativeLayoutLocalization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.localization_form)));
                startActivity(intent);
            }
        });

        // The else-if chain reopens only one dialog even if several flags were saved, with the
        // changelog taking precedence over the suggestion and help dialogs.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("ChangeDialogIsShowing", false)) {
                showChangeDialog();
            } else if (savedInstanceState.getBoolean("SuggestionDialog", false)) {
                suggestionDialog = new SuggestionDialog();
                suggestionDialog.show(getActivity().getSupportFragmentManager(), "SuggestionDialog");
            } else if (savedInstanceState.getBoolean("AlertDialogHelp", false)) {
                mAlertDialogHelp = showHelp(getActivity());
                mAlertDialogHelp.show();
            }
        }

        return rootView;
    }

    /**
     * Makes the layout's toolbar the support action bar, then calls setUpNav and
     * setActionBarTitleAndPosition with an empty title and 7. The casts require the host activity
     * to be a MainRecipesActivity.
     */
    private void initToolbar(View rootView) {
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.about_title));

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);

        ((MainRecipesActivity)getActivity()).setUpNav();


        ((MainRecipesActivity)getActivity()).setActionBarTitleAndPosition("", 7);
    }

    @Override
    public void onDestroyView() {
        // Undoes the orientation call made in onCreateView before the view is torn down.
        Utils.unlookOrientation(getActivity());

        super.onDestroyView();

        // The help and changelog dialogs are plain dialogs, not DialogFragments, so the fragment
        // manager will not keep them. They are dismissed here with the view, and
        // onSaveInstanceState flags them so they can be rebuilt.
        if (mAlertDialogHelp != null && mAlertDialogHelp.isShowing()) {
            mAlertDialogHelp.dismiss();
        }
        if (changelogDialog != null && changelogDialog.isShowing()) {
            changelogDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (changelogDialogIsShowing) {
            outState.putBoolean("ChangeDialogIsShowing", true);
        }

        // A SuggestionDialog counts as open while its DialogFragment still holds a Dialog. A
        // fragment that was created but has no dialog yet, or has lost it, is not flagged.
        if (suggestionDialog != null && suggestionDialog.getDialog() != null) {
            outState.putBoolean("SuggestionDialog", true);
        }

        if (mAlertDialogHelp != null && mAlertDialogHelp.isShowing()) {
            outState.putBoolean("AlertDialogHelp", true);
        }
    }

    /**
     * Sends an ACTION_SEND of type message/rfc822, addressed to R.string.my_email, with the app
     * name as the subject. If no app can handle it, a SnackBar is shown for 3500 ms instead of
     * starting an activity.
     */
    private void emailIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.my_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

        try {
            // The chooser itself always resolves, so the mail intent is checked first.
            if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                throw new ActivityNotFoundException();
            }
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            new SnackBar.Builder(getActivity())
                    .withMessage(getString(R.string.no_email_client))
                    .withStyle(SnackBar.Style.DEFAULT)
                    .withDuration((short) 3500)
                    .show();
        }
    }

    /**
     * Each call creates a new ChangeLogDialog. The listener is attached after show(), and the flag
     * stays true until that dialog is dismissed, including the dismissal done in onDestroyView.
     */
    private void showChangeDialog() {
        changelogDialog = new ChangeLogDialog(getActivity());
        changelogDialog.show();
        changelogDialogIsShowing = true;
        changelogDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                changelogDialogIsShowing = false;
            }
        });
    }

    /**
     * Builds the help dialog without showing it. The body is parsed from the HTML in
     * R.string.help_text. The neutral button's listener is empty and relies on the AlertDialog
     * default that any button press dismisses the dialog.
     */
    private AlertDialog showHelp(Activity context) {

        AlertDialog.Builder alertDialogHelp = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.help_dialog, null);
        TextView textView = (TextView) view.findViewById(R.id.textView_help);
        textView.setText(Html.fromHtml(context.getString(R.string.help_text)));

        alertDialogHelp.setView(view);
        alertDialogHelp.setTitle(context.getString(R.string.help_title));
        alertDialogHelp.setNeutralButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return alertDialogHelp.create();

    }
}
