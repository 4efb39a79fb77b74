/*
 * Builds the app's dialogs, each tied to the Activity passed in. There is a spinner loader that is
 * handed back unshown, three one-button messages that all go through showMessage, and two Yes/No
 * questions whose Yes ends the current screen. Only the messages first check whether the activity
 * is finishing or destroyed; the loader and the two questions are built for any activity passed.
 */
package com.belrotia.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

import com.belrotia.android.activity.LoginActivity;

/**
 * The app's dialogs: the loader, the network and server messages, and the logout and close questions.
 */
public class AppAlertDialogs {

    /**
     * The loader: a spinning progress bar. It is returned unshown; callers show and dismiss it.
     */
    public static Dialog showDialog(Activity activity, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        // With false, neither Back nor a tap outside dismisses the loader, so the caller has to
        // dismiss it.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void showInternetDialog(Activity activity) {
        showMessage(activity, "No Internet", "Please check your internet connection and try again.");
    }

    public static void showServerErrorDialog(Activity activity) {
        showMessage(activity, "Server Error", "Something went wrong on the server. Please try again later.");
    }

    public static void showTimeOutDialog(Activity activity) {
        showMessage(activity, "Time Out", "The server did not answer. Please try again.");
    }

    /**
     * Yes clears the session and opens the login screen on a cleared task.
     */
    public static void showLogoutDialog(final Activity activity, final AppSession appSession) {
        // No has a null listener, so it only dismisses the dialog; the close question works the
        // same way.
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to logout?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        appSession.logoutUser();
                        Intent intent = new Intent(activity, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK empties the task before the login screen
                        // starts, so Back from it cannot return to a screen of the old session.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Yes finishes the activity.
     */
    public static void showCloseAppDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Are you sure you want to close the app?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only this activity is finished; any others below it in the task stay.
                        activity.finish();
                    }
                })
                .show();
    }

    private static void showMessage(Activity activity, String title, String message) {
        // Showing a dialog for an activity whose window is going away can throw a
        // BadTokenException, so the message is dropped without notice.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }
}
