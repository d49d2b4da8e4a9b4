/*
 * Tests how MainActivity handles page messages, running under Robolectric. Each test launches a
 * fresh activity with AppStart.launch() and posts messages as the page would, each carrying an id,
 * a type and a payload, through page(activity).postMessage or AppStart.postFromBridge. It then
 * checks views, stored app values, dialogs, started activities, logs and toasts, and the
 * JavaScript handed back to the page, which evaluated(activity) returns. Replies carry the request
 * id, so the tests match each answer to its message by looking for `var id="…"`. Work queued on
 * the main looper only runs after the test idles it.
 */
package com.sydarex.magic.card.battle.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.sydarex.magic.card.battle.game.activities.MainActivity;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.sydarex.magic.card.battle.game.helpers.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
public class PageMessagesTest {

    /**
     * Settings payload for the settings message; the test reads its userId back through
     * Game.settings().
     */
    static final String SETTINGS = "{\"userId\":\"u1\",\"lang\":\"en\",\"sound\":{\"fx\":0.5,\"music\":0.25}}";

    @Test
    public void progressSetsTheBarAndOnlyExactlyHundredHidesTheSplash() {
        MainActivity activity = AppStart.launch();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);

        page(activity).postMessage("1", "progress", "99.9");
        assertEquals(99, bar.getProgress());
        CookieManager.getInstance().setCookie("cardgame.example", "csrftoken=abc");
        page(activity).postMessage("2", "progress", "100");
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0f, activity.getFragmentManager().findFragmentByTag(MainActivity.SPLASH_TAG).getView().getAlpha(), 0f);
        assertEquals("abc", GameApplication.getInstance().getCsrfToken());
        // the conversion timer stopped: sign-in never starts
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void settingsShowTheDrawerEntryAndRefreshHidesItAndReloads() {
        MainActivity activity = AppStart.launch();
        ExpandableListView drawer = activity.findViewById(R.id.drawer);

        // The drawer only changes after idle(), so these updates run as queued main-looper work.
        // With settings present the drawer has three groups, and the third is "Settings". Refresh
        // drops the settings, goes back to two groups and reloads the page with a device_id query.
        page(activity).postMessage("1", "settings", SETTINGS);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("u1", Game.settings().userId);
        assertEquals(3, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Settings", drawer.getExpandableListAdapter().getGroup(2));

        page(activity).postMessage("2", "refresh", "");
        shadowOf(activity.getMainLooper()).idle();
        assertNull(Game.settings());
        assertEquals(2, drawer.getExpandableListAdapter().getGroupCount());
        assertTrue(shadowOf(webView(activity)).getLastLoadedUrl().startsWith("https://cardgame.example/?device_id="));
    }

    @Test
    public void versionsAreKeptAndAnswered() {
        MainActivity activity = AppStart.launch();
        // apiVersion is stored right away; no idle is needed before reading it back.
        page(activity).postMessage("1", "apiVersion", "7");
        assertEquals("7", GameApplication.getInstance().getApiVersion());

        // The wrapper version comes back as JavaScript carrying versionName, versionCode 42 and
        // the request id "v1".
        page(activity).postMessage("v1", "wrapperVersion", "");
        String js = evaluated(activity);
        assertTrue(js, js.contains("versionName:\"3.1\", versionCode:42"));
        assertTrue(js, js.contains("var id=\"v1\""));
    }

    @Test
    public void appInitializedIsLoggedOnce() {
        MainActivity activity = AppStart.launch();
        // Debug mode and APP_EVENTS logging make the Facebook SDK log each event it creates, and
        // ShadowLog captures those lines. The test posts two appInitialized messages but expects
        // exactly one logged event.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        page(activity).postMessage("1", "appInitialized", "");
        page(activity).postMessage("2", "appInitialized", "");

        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("Created app event") && item.msg.contains("appInitialized")) logged++;
        }
        assertEquals(1, logged);
    }

    @Test
    public void minVersionAboveTheInstalledCodeShowsTheUpgradeDialog() throws Exception {
        MainActivity activity = AppStart.launch();
        // The installed version code is 42, so a minimum of 42 shows no dialog, while 43 shows the
        // upgrade dialog. Pressing its positive button opens the store page of this package.
        page(activity).postMessage("1", "minVersion", "42");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppStart.postFromBridge(activity, "2", "minVersion", "43");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sydarex.magic.card.battle.game", store.getDataString());
    }

    @Test
    public void startPaymentWithoutAStoreAnswersUnpaid() {
        MainActivity activity = AppStart.launch();
        // Per the test name, no store is available in this environment, so the payment is answered
        // with result "error" and response "-1" under id "p1".
        page(activity).postMessage("p1", "startPayment", "{\"paymentId\":\"5\",\"productId\":\"gems\"}");
        String js = evaluated(activity);
        assertTrue(js, js.contains("{result:\"error\", response:\"-1\"}"));
        assertTrue(js, js.contains("var id=\"p1\""));
    }

    @Test
    public void finishedPaymentIsReportedToAppsFlyerAsPurchase() throws Exception {
        final MainActivity activity = AppStart.launch();
        // Two payments are posted. The first is a test payment of 1.5 and must not be reported.
        // Only the 4.99 payment must show up as af_revenue in the AppsFlyer request cache.
        page(activity).postMessage("1", "finishPayment", "{\"ok\":true,\"isTest\":true,\"amount\":{\"val\":\"1.5\"}}");
        page(activity).postMessage("2", "finishPayment", "{\"ok\":true,\"isTest\":false,\"amount\":{\"val\":\"4.99\"}}");
        // the event's name follows its value in the cached request
        waitFor(() -> cached(activity).contains("\"eventName\":\"af_purchase\""));
        String cached = cached(activity);
        assertTrue(cached, cached.contains("\"eventValue\":\"{\\\"af_revenue\\\":4.99}\""));
        assertFalse(cached, cached.contains("af_revenue\\\":1.5"));
    }

    /** What AppsFlyer cached of the requests it could not send. */
    private static String cached(MainActivity activity) {
        StringBuilder all = new StringBuilder();
        File[] files = new File(activity.getFilesDir(), "AFRequestCache").listFiles();
        try {
            for (File file : files == null ? new File[0] : files) {
                all.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return all.toString();
    }

    @Test
    public void rateUsHighOpensTheStoreAndLaterAnswersOne() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.postFromBridge(activity, "r1", "rateUs", "");
        rate(5, "");
        assertTrue(evaluated(activity).contains("response:\"2\""));
        assertEquals("market://details?id=com.sydarex.magic.card.battle.game",
                shadowOf(activity).getNextStartedActivity().getDataString());

        AppStart.postFromBridge(activity, "r2", "rateUs", "");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String js = evaluated(activity);
        assertTrue(js, js.contains("response:\"1\"") && js.contains("var id=\"r2\""));
    }

    @Test
    public void rateUsLowSendsTheCommentAsFeedback() throws Exception {
        MainActivity activity = AppStart.launch();
        AppStart.postFromBridge(activity, "r1", "rateUs", "");
        rate(3, "too hard");
        assertTrue(evaluated(activity).contains("response:\"2\""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // no server answers at the game's address here
        waitFor(() -> "Could not send, try later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Expects the dialog's view to be a LinearLayout with the RatingBar as child 0 and the
     * EditText as child 1. Any other layout makes the casts throw.
     */
    private static void rate(int stars, String comment) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
        ((RatingBar) layout.getChildAt(0)).setRating(stars);
        ((EditText) layout.getChildAt(1)).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unknownTypeIsIgnored() {
        MainActivity activity = AppStart.launch();
        // An unknown type evaluates no JavaScript at all, so evaluated returns null.
        page(activity).postMessage("1", "noSuchType", "{}");
        assertNull(evaluated(activity));
    }
}
