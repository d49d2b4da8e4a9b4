package com.sydarex.magic.card.battle.game;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.sydarex.magic.card.battle.game.activities.MainActivity;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.sydarex.magic.card.battle.game.receivers.ConnectionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsSplashWebViewAndDrawer() {
        CookieManager.getInstance().setCookie("cardgame.example", "csrftoken=old");
        MainActivity activity = AppStart.launch();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getSupportActionBar());
        WebView webView = activity.findViewById(R.id.mainWebview);
        assertTrue(shadowOf(webView).getJavascriptInterface("ExternalInterface") instanceof JSInterface);
        ExpandableListView drawer = activity.findViewById(R.id.drawer);
        assertEquals(2, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Feedback", drawer.getExpandableListAdapter().getGroup(0));
        assertEquals("Reload", drawer.getExpandableListAdapter().getGroup(1));
        assertFalse(CookieManager.getInstance().getCookie("cardgame.example").contains("old"));

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        assertTrue(activity.findViewById(R.id.hint).isShown());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(bar.getProgress() > 0);
    }

    @Test
    public void signInStartsAfterTwelveSecondsAndItsResultLoadsTheGame() {
        MainActivity activity = AppStart.launch();
        ShadowActivity shadow = shadowOf(activity);
        assertNull(shadow.getNextStartedActivityForResult());

        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(13));
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertNotNull(signIn);

        shadow.receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        String url = shadowOf((WebView) activity.findViewById(R.id.mainWebview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://cardgame.example/?device_id="));
        assertTrue(url, url.contains("&device_name="));
    }
}
