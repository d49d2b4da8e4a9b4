package com.sydarex.magic.card.battle.game;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.facebook.internal.FacebookInitProvider;
import com.sydarex.magic.card.battle.game.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does on a device without a store: the manifest's Facebook init
 * provider first (Robolectric creates no content providers), and no billing service to bind.
 */
public final class AppStart {

    public static MainActivity launch() {
        return start().get();
    }

    public static ActivityController<MainActivity> start() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "com.sydarex.magic.card.battle.game.FacebookInitProvider");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The page's side of the bridge: what the page calls as ExternalInterface. */
    public static JSInterface page(MainActivity activity) {
        return (JSInterface) shadowOf(webView(activity)).getJavascriptInterface("ExternalInterface");
    }

    /** Posts as the page does on a device: from the bridge's own thread, not the main one. */
    public static void postFromBridge(MainActivity activity, String id, String type, String data)
            throws InterruptedException {
        Thread bridge = new Thread(() -> page(activity).postMessage(id, type, data));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mainWebview);
    }

    /** The JavaScript the app ran in the page last, once the main thread has run its queue. */
    public static String evaluated(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    /** Runs the main thread until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Taps the drawer row with that label, as a person would. */
    public static void clickDrawer(MainActivity activity, String label) {
        ExpandableListView drawer = activity.findViewById(R.id.drawer);
        ExpandableListAdapter adapter = drawer.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).equals(label)) {
                View row = adapter.getGroupView(i, false, null, drawer);
                drawer.performItemClick(row, i, adapter.getGroupId(i));
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }
}
