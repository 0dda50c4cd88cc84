/*
 * show() checks a stored boolean and returns at once if it is set; otherwise it opens a dialog
 * that only its two buttons can close, and only the accept button stores the flag.
 */
package com.cyvetia.photostars.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyvetia.photostars.R;

/**
 * Shows the terms of use until the user accepts them once. Accepting is stored in the default
 * shared preferences under "eula_accepted"; declining finishes the activity.
 */
public class EULAHelper {

    public static final String PREF_EULA_ACCEPTED = "eula_accepted";

    private Activity mActivity;

    public EULAHelper(Activity activity) {
        mActivity = activity;
    }

    public void show() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Defaults to false, so a fresh install or cleared app data always reaches the dialog.
        if (prefs.getBoolean(PREF_EULA_ACCEPTED, false)) {
            return;
        }

        // Not cancelable, so back presses and outside taps cannot skip the choice.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Nothing was stored, so the next call to show() opens the dialog again.
                        mActivity.finish();
                    }
                })
                .show();
    }

}
