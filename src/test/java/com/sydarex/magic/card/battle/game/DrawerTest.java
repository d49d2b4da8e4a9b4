/*
 * Robolectric tests that tap the drawer rows as a user would, then check what reaches the page and
 * the app's state. The settings tests first post a settings message through the page bridge so
 * that the Settings row and its dialog exist. They then read the JavaScript the app evaluated in
 * the WebView and the value Game.settings() returns. Other tests cover the feedback draft, the
 * reload confirmation and the separate web window fragment.
 */
package com.sydarex.magic.card.battle.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.sydarex.magic.card.battle.game.activities.MainActivity;
import com.sydarex.magic.card.battle.game.fragments.CustomWebViewFragment;
import com.sydarex.magic.card.battle.game.fragments.SettingsDialogFragment;
import com.sydarex.magic.card.battle.game.helpers.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sydarex.magic.card.battle.game.AppStart.clickDrawer;
import static com.sydarex.magic.card.battle.game.AppStart.evaluated;
import static com.sydarex.magic.card.battle.game.AppStart.page;
import static com.sydarex.magic.card.battle.game.AppStart.waitFor;
import static com.sydarex.magic.card.battle.game.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Posts the page's settings first, because the adapter leaves out the Settings row while
     * Game.settings() is null. Idling runs the work the app queued for that message on the main
     * thread.
     */
    private static MainActivity launchWithSettings() {
        MainActivity activity = AppStart.launch();
        page(activity).postMessage("1", "settings", PageMessagesTest.SETTINGS);
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /**
     * The settings dialog is a fragment tagged "dialog". Idling lets the transaction that adds it
     * run before the fragment is looked up.
     */
    private static AlertDialog openSettings(MainActivity activity) {
        clickDrawer(activity, "Settings");
        shadowOf(activity.getMainLooper()).idle();
        SettingsDialogFragment fragment = (SettingsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void settingsSendVolumesLiveAndTheLanguageOnOk() {
        MainActivity activity = launchWithSettings();
        AlertDialog dialog = openSettings(activity);
        // These starting values follow from the settings posted in launchWithSettings: fx at 50
        // and English chosen. The chosen language button is at full alpha and the other at 0.6.
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.fxSeekBar)).getProgress());
        assertEquals(1.0f, dialog.findViewById(R.id.enButton).getAlpha(), 0f);
        assertEquals(0.6f, dialog.findViewById(R.id.deButton).getAlpha(), 0f);

        ((SeekBar) dialog.findViewById(R.id.musicSeekBar)).setProgress(80);
        // Moving a seek bar sends setSettings to the page at once; progress 80 appears as
        // music:0.8.
        assertTrue(evaluated(activity).contains("setSettings") && evaluated(activity).contains("music:0.8"));

        TextView userId = dialog.findViewById(R.id.userIdText);
        assertEquals("User id: u1; Version: 3.1", userId.getText().toString());
        // Tapping the id line copies that same text to the clipboard.
        userId.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("User id: u1; Version: 3.1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Choosing German swaps the alphas, but nothing is sent until OK.
        dialog.findViewById(R.id.deButton).performClick();
        assertEquals(1.0f, dialog.findViewById(R.id.deButton).getAlpha(), 0f);
        assertEquals(0.6f, dialog.findViewById(R.id.enButton).getAlpha(), 0f);
        // After OK, the chosen language is sent to the page and also stored in Game.settings().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(evaluated(activity).contains("lang: \"de\""));
        assertEquals("de", Game.settings().lang);
    }

    @Test
    public void settingsCancelBackAndOutsideTapRestoreTheVolumes() {
        MainActivity activity = launchWithSettings();
        AlertDialog dialog = openSettings(activity);
        ((SeekBar) dialog.findViewById(R.id.musicSeekBar)).setProgress(90);
        // Cancel sends back the volume the dialog opened with, 0.25 here, undoing the live change
        // to 90.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(evaluated(activity).contains("music:0.25"));
        assertEquals(0.25f, Game.settings().sound.music, 0f);

        // back and an outside tap cancel the dialog
        dialog = openSettings(activity);
        ((SeekBar) dialog.findViewById(R.id.musicSeekBar)).setProgress(90);
        // Cancelling through the dialog itself must restore 0.25 in the same way as the Cancel
        // button.
        dialog.cancel();
        assertTrue(evaluated(activity).contains("music:0.25"));
        assertEquals(0.25f, Game.settings().sound.music, 0f);
    }

    @Test
    public void feedbackIsFilledFromTheDraftAndKeptWhenSendingFails() throws Exception {
        MainActivity activity = AppStart.launch();
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        // The draft under feedbackSaved is a FeedbackData in JSON, and the feedback dialog fills
        // its fields from it.
        preferences.edit().putString("feedbackSaved", "{\"email\":\"a@b.example\",\"subject\":\"Bug\",\"text\":\"draft\"}").apply();

        clickDrawer(activity, "Feedback");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        // The fields are email, subject, text in the order they were added, so child 2 is the
        // text.
        assertEquals("a@b.example", ((EditText) fields.getChildAt(0)).getText().toString());
        assertEquals("draft", ((EditText) fields.getChildAt(2)).getText().toString());
        ((EditText) fields.getChildAt(2)).setText("draft, longer");
        // Send starts the request on another thread, so the result can only be waited for, not
        // read at once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // no server answers at the game's address here
        waitFor(() -> "Could not send feedback, try later.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed send must leave the edited text stored as the draft, so the next dialog
        // starts from it.
        assertTrue(preferences.getString("feedbackSaved", "").contains("draft, longer"));
    }

    @Test
    public void reloadAsksFirstAndYesReloadsWithAuth() {
        MainActivity activity = AppStart.launch();
        clickDrawer(activity, "Reload");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Cancel leaves the WebView with no URL loaded.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());

        clickDrawer(activity, "Reload");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Yes reloads the game address with a device_id query.
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("https://cardgame.example/?device_id="));
    }

    @Test
    public void webWindowLoadsItsUrlWalksBackThenClosesAndTellsTheListener() {
        MainActivity activity = AppStart.launch();
        CustomWebViewFragment fragment = CustomWebViewFragment.newInstance("https://cardgame.example/rules");
        final boolean[] dismissed = {false};
        fragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed[0] = true;
            }
        });
        // Shown through the platform fragment manager; running its pending transactions now
        // creates the view before it is read.
        fragment.show(activity.getFragmentManager(), "window");
        activity.getFragmentManager().executePendingTransactions();
        WebView webView = fragment.getView().findViewById(R.id.webview);
        assertEquals("https://cardgame.example/rules", shadowOf(webView).getLastLoadedUrl());

        Dialog dialog = fragment.getDialog();
        shadowOf(webView).setCanGoBack(true);
        // While the page has history, back steps the web view back and keeps the window open.
        dialog.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(dismissed[0]);

        shadowOf(webView).setCanGoBack(false);
        // Without history, back dismisses the window. The listener fires, and the activity is back
        // in sensor landscape.
        dialog.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(dismissed[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
