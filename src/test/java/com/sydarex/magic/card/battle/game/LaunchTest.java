/*
 * Robolectric tests of MainActivity from launch onward: the full-screen splash and its progress
 * bar, the drawer without Settings, the delayed sign-in, which links stay in the WebView, back
 * handling and the connectivity listener. Each test starts the app through AppStart and advances
 * the main looper's clock to run timed work.
 */
package com.sydarex.magic.card.battle.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.sydarex.magic.card.battle.game.activities.MainActivity;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.sydarex.magic.card.battle.game.receivers.ConnectionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.sydarex.magic.card.battle.game.AppStart.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashWebViewAndDrawer() {
        // A stale csrftoken cookie set before launch must be gone after it.
        CookieManager.getInstance().setCookie("cardgame.example", "csrftoken=old");
        MainActivity activity = AppStart.launch();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getSupportActionBar());
        WebView webView = activity.findViewById(R.id.mainWebview);
        assertTrue(shadowOf(webView).getJavascriptInterface("ExternalInterface") instanceof JSInterface);
        ExpandableListView drawer = activity.findViewById(R.id.drawer);
        // No settings have been posted yet, so only Feedback and Reload are listed.
        assertEquals(2, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Feedback", drawer.getExpandableListAdapter().getGroup(0));
        assertEquals("Reload", drawer.getExpandableListAdapter().getGroup(1));
        assertFalse(CookieManager.getInstance().getCookie("cardgame.example").contains("old"));

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        assertTrue(activity.findViewById(R.id.hint).isShown());
        // Two seconds of looper time must move the splash progress past zero.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bar.getProgress() > 0);
    }

    @Test
    public void signInStartsAfterTwelveSecondsAndItsResultLoadsTheGame() {
        MainActivity activity = AppStart.launch();
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.getNextStartedActivityForResult());

        // Thirteen seconds passes the twelve-second delay, and the sign-in is started for a
        // result.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(13));
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertNotNull(signIn);

        // Even a cancelled sign-in loads the game address with the device id and name.
        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        String url = shadowOf((WebView) activity.findViewById(R.id.mainWebview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cardgame.example/?device_id="));
        assertTrue(url, url.contains("&device_name="));
    }

    @Test
    public void leavingWithinTwelveSecondsStartsNoSignIn() {
        ActivityController<MainActivity> controller = AppStart.start();
        // Destroying the activity before the delay ends must stop the pending sign-in from
        // starting.
        controller.pause().stop().destroy();
        shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void gameLinksStayInTheWebViewAndOthersGoToAnOutsideApp() {
        MainActivity activity = AppStart.launch();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // False keeps the load in the WebView, both for the game host and for a subdomain of it.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://cardgame.example/play"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://eu.cardgame.example/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another path on the host, plain http, and a host that merely ends with the same name are
        // each handed to an outside app through ACTION_VIEW.
        for (String url : new String[] {"https://cardgame.example/privacy", "http://cardgame.example/", "https://xcardgame.example/"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent outside = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(url, outside.getDataString());
        }
        // no app can open it: the link only logs
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities makes starting an intent that no app resolves fail. The link is still
        // reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://other.example/"));
    }

    @Test
    public void backWalksTheWebViewHistoryThenCloses() {
        MainActivity activity = AppStart.launch();
        shadowOf(webView(activity)).setCanGoBack(true);
        // With history, back goes one page back and the activity stays open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void connectivityChangesReachTheListenerGameApplicationSet() {
        MainActivity activity = AppStart.launch();
        // Launch registers the activity itself as the receiver's listener.
        assertSame(activity, ConnectionReceiver.connectionReceiverListener);
        final List<Boolean> changes = new ArrayList<>();
        // Replaces the activity; the receiver calls only the listener that was set last.
        GameApplication.getInstance().setConnectionListener(new ConnectionReceiver.ConnectionReceiverListener() {
            @Override
            public void onNetworkConnectionChanged(boolean isConnected) {
                changes.add(isConnected);
            }
        });

        // Robolectric's default active network counts as connected, so this change reports true.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        // With no active network, the next broadcast reports false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), changes);
    }
}
