/*
 * Builds and shows AlertDialogs for a yes/no question, a feedback form, a star rating and a
 * required update, each made in code without a layout file. The form dialogs share two helpers:
 * column makes a padded vertical LinearLayout, and field adds a hinted EditText to it, so fields
 * appear in the order they are added. Buttons report through small listener interfaces. Cancel on
 * the feedback form reports nothing.
 */
package com.sydarex.magic.card.battle.game.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.sydarex.magic.card.battle.game.FeedbackData;
import com.google.gson.Gson;

/**
 * The app's dialogs, each built in code and shown at once; answers go to the listener given.
 */
public class Dialogs {

    /**
     * Each button of showConfirm calls one of these. Dismissing the dialog with back or an outside
     * tap calls neither, since no cancel listener is set.
     */
    public interface onConfirmDialogListener {
        void onOk();
        void onCancel();
    }

    public interface onFeedbackListener {
        void onFeedBack(FeedbackData data);
    }

    /**
     * onRate gets whole stars and the comment text; onLater gets nothing.
     */
    public interface onRateUsListener {
        void onRate(int val, String text);
        void onLater();
    }

    public static void showConfirm(Activity activity, String title, String message, String okText, String cancelText, final onConfirmDialogListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onOk();
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * The fields are filled from savedJson, a FeedbackData in JSON, unless it is empty.
     */
    public static void showFeedbackDialog(Activity activity, String savedJson, final onFeedbackListener listener) {
        LinearLayout layout = column(activity);
        final EditText email = field(layout, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Passing 0 leaves the field as plain single-line text.
        final EditText subject = field(layout, "Subject", 0);
        final EditText text = field(layout, "Text", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // A null or empty draft leaves all three fields blank.
        if (savedJson != null && !savedJson.isEmpty()) {
            FeedbackData saved = new Gson().fromJson(savedJson, FeedbackData.class);
            // A key missing from the JSON leaves that member null, and setText(null) shows an
            // empty field.
            email.setText(saved.email);
            subject.setText(saved.subject);
            text.setText(saved.text);
        }
        new AlertDialog.Builder(activity)
                .setTitle("Feedback")
                .setView(layout)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Built from the fields at the moment Send is pressed, so any edits made
                        // to a loaded draft are what go out.
                        FeedbackData data = new FeedbackData();
                        data.email = email.getText().toString();
                        data.subject = subject.getText().toString();
                        data.text = text.getText().toString();
                        listener.onFeedBack(data);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Stars 1 to 5 and a comment; Rate reports both, Later neither.
     */
    public static void showRateUsDialog(Activity activity, final onRateUsListener listener) {
        LinearLayout layout = column(activity);
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        // A step of 1 allows only whole stars, so the int cast in onRate drops nothing. The bar
        // starts at five.
        stars.setStepSize(1.0f);
        stars.setRating(5.0f);
        // Wrap content keeps the bar at the size of its stars rather than stretching it to the
        // column's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(stars, params);
        final EditText comment = field(layout, "Comment", InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRate((int) stars.getRating(), comment.getText().toString());
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLater();
                    }
                })
                .show();
    }

    /**
     * Tells that a newer version is needed; its button opens the store listing.
     */
    public static void showUpgradeDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Update needed")
                .setMessage("A newer version of the game is needed. Please update it.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Helper.openStoreListing(activity);
                    }
                })
                .show();
    }

    private static LinearLayout column(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels: at density 3.0 this is 48 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        return layout;
    }

    private static EditText field(LinearLayout layout, String hint, int variation) {
        EditText editText = new EditText(layout.getContext());
        editText.setHint(hint);
        // TYPE_CLASS_TEXT is always set, and the variation or flag is ORed onto it. Example:
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS gives an email field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        layout.addView(editText);
        return editText;
    }
}
