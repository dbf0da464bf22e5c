/*
 * Builds a two-button alert on the given activity. Share starts a send intent with a plain-text
 * message and the current referral link, shown through a chooser, while Cancel only closes the
 * dialog. The class keeps no state, so one instance can show any number of dialogs.
 */
package com.briratia.sparkschool.features.referral;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.briratia.sparkschool.util.Utility;

/**
 * Opened from the home's share button and from locked content: offers to share the app with the
 * user's referral link (Utility.REFER_URL, refreshed by the home and chapter screens).
 */
public class ReferralConfirmDialog {

    public ReferralConfirmDialog() {
    }

    /**
     * activity is final so that the anonymous listener can use it, and the dialog needs an
     * activity that is not finishing to show on.
     */
    public void showDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Invite your friends")
                .setMessage("Share Spark School with your friends through your referral link.")
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(activity);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void share(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // REFER_URL is read when Share is tapped, so a link updated while the dialog is open is
        // the one sent.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Learn science with experiments on Spark School: " + Utility.REFER_URL);
        // The chooser lets the user pick the target app each time instead of using a default.
        activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
    }
}
