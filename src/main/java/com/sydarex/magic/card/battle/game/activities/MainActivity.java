/*
 * Hosts the game as a full-screen web page and links it to native sign-in, purchases, analytics,
 * feedback and dialogs. onCreate shows a splash fragment, sets up the WebView with a JavaScript
 * bridge named "ExternalInterface", and starts a timer that waits for conversion data before
 * starting sign-in. Sign-in success and failure both end in sendAuth, which loads the game page
 * with device parameters. Page messages reach jsInterfaceListener, which dispatches them by type
 * and answers through jsEvaluator using the caller's id. A progress value of exactly 100 runs
 * scaleAndRun, which fades out the splash and stores the game's cookies. A side drawer offers
 * Feedback, Reload and Settings, and work that touches views is posted to the main looper.
 */
package com.sydarex.magic.card.battle.game.activities;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.sydarex.magic.card.battle.game.FeedbackData;
import com.sydarex.magic.card.battle.game.JSEvaluator;
import com.sydarex.magic.card.battle.game.JSInterface;
import com.sydarex.magic.card.battle.game.Logger;
import com.sydarex.magic.card.battle.game.PaymentData;
import com.sydarex.magic.card.battle.game.R;
import com.sydarex.magic.card.battle.game.SettingsData;
import com.sydarex.magic.card.battle.game.adapters.ExpandableListAdapter;
import com.sydarex.magic.card.battle.game.applications.GameApplication;
import com.sydarex.magic.card.battle.game.controllers.ShopController;
import com.sydarex.magic.card.battle.game.controllers.SocialPlatformController;
import com.sydarex.magic.card.battle.game.fragments.SettingsDialogFragment;
import com.sydarex.magic.card.battle.game.fragments.SplashScreenFragment;
import com.sydarex.magic.card.battle.game.helpers.Dialogs;
import com.sydarex.magic.card.battle.game.helpers.Game;
import com.sydarex.magic.card.battle.game.helpers.Helper;
import com.sydarex.magic.card.battle.game.receivers.ConnectionReceiver;
import com.sydarex.magic.card.battle.game.requests.SendFeedbackRequest;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself in onCreate as the application's connection listener, whose callback does
 * nothing, and as its settings listener, which updates the drawer.
 */
public class MainActivity extends AppCompatActivity implements ConnectionReceiver.ConnectionReceiverListener, GameApplication.onSettingsChangedListener
{
    /**
     * The shop, sign-in and script controllers exist from construction, but each gets its context
     * or WebView only in onCreate, so none may be used before then.
     */
    private ShopController shopController = new ShopController();
    private SocialPlatformController socialPlatformController = new SocialPlatformController();
    private JSEvaluator jsEvaluator = new JSEvaluator();
    private WebView mainWebView;
    private DrawerLayout drawerLayout;
    private ExpandableListView mDrawerList;
    private ExpandableListAdapter expandableListAdapter;
    /**
     * Drawer group titles, in display order; the group click handler picks its action by comparing
     * against these exact strings.
     */
    private String[] headers;
    private SplashScreenFragment splashScreenFragment;
    /**
     * Simulated progress value, raised by one on each conversion-timer tick while conversion data
     * is still missing.
     */
    private int tempProgress;

    /**
     * Runs for 12000 ms and ticks every 500 ms, so it gives about 24 ticks. The splash bar
     * therefore climbs only to about 24 from this source and never reaches the 100 that hides the
     * splash. Sign-in starts either on the first tick that sees conversion data or at timeout.
     */
    private CountDownTimer waitableConversionTimer = new CountDownTimer(2000*6, 500)
    {
        public void onTick(long millisUntilFinished)
        {
            if(!GameApplication.getInstance().isConversionData())
            {
                tempProgress++;
                changeProgressBar(tempProgress);
            }
            else
            {
                // Cancelling also stops onFinish from running, so this path starts sign-in only
                // once.
                waitableConversionTimer.cancel();
                socialPlatformController.startSignInIntent();
            }
        }

        public void onFinish()
        {
            // On timeout, sign-in starts without conversion data.
            Logger.getInstance().Log("waitable conversion timeout finished");
            socialPlatformController.startSignInIntent();
        }
    };

    /**
     * Every drawer group is a plain button; group positions index into headers.
     */
    private ExpandableListView.OnGroupClickListener expandableListViewOnGroupClickListener = new ExpandableListView.OnGroupClickListener()
    {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
        {
            // Any drawer click stores isHint as false in this activity's private preferences,
            // whichever entry was chosen.
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            final SharedPreferences.Editor edt = preferences.edit();
            edt.putBoolean("isHint",false);
            edt.apply();
            // The drawer closes before the chosen dialog opens.
            drawerLayout.closeDrawer(mDrawerList);
            if(headers[groupPosition].equals("Settings"))
            {
                SettingsDialogFragment fragment = new SettingsDialogFragment();
                // Each change goes through Game.settings(), and the string it returns is pushed to
                // the page so the game reflects the new value immediately.
                fragment.setOnSettingsListener(new SettingsDialogFragment.onSettingsListener() {
                    @Override
                    public void onMusicChanged(float val)
                    {
                        String data = Game.settings().setMusic(val);
                        jsEvaluator.evaluateSettings(data);
                    }

                    @Override
                    public void onFxChanged(float val)
                    {
                        String data = Game.settings().setFx(val);
                        jsEvaluator.evaluateSettings(data);
                    }

                    @Override
                    public void onLanguageChanged(String lang)
                    {
                        String data = Game.settings().setLang(lang);
                        jsEvaluator.evaluateSettings(data);
                    }
                });
                // Shown with the support fragment manager, while the splash uses the framework
                // FragmentManager.
                fragment.show(getSupportFragmentManager(), "dialog");
            }
            else if(headers[groupPosition].equals("Feedback"))
            {
                //load exist feedback data
                String json = preferences.getString("feedbackSaved", "");
                // The saved draft JSON, or an empty string when there is none, pre-fills the
                // dialog.
                Dialogs.showFeedbackDialog(MainActivity.this, json, new Dialogs.onFeedbackListener()
                {
                    @Override
                    public void onFeedBack(FeedbackData data)
                    {
                        // The draft is saved before sending, so a failed send leaves it in place
                        // for the next time the dialog opens.
                        String json = new Gson().toJson(data);
                        edt.putString("feedbackSaved", json);
                        edt.apply();

                        //send data to server
                        new SendFeedbackRequest(new SendFeedbackRequest.onFeedbackRequestListener()
                        {
                            @Override
                            public void onComplete()
                            {

                                // The draft is removed only after the server confirms it received
                                // the feedback.
                                edt.remove("feedbackSaved");
                                edt.apply();
                                // Posting to the main looper lets the Toast show whichever thread
                                // delivers the callback.
                                new Handler(getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(MainActivity.this, "Feedback sent.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message)
                            {
                                new Handler(getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(MainActivity.this, "Could not send feedback, try later.", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }, data).execute("https://cardgame.example/api/");
                    }
                });
            }
            else if(headers[groupPosition].equals("Reload"))
            {
                // Reload shows the splash, stops any page load and requests the game page again;
                // unlike the bridge's refresh, it does not call GameApplication.reload().
                Dialogs.showConfirm(MainActivity.this, "Reload", "Are you sure?", "Yes", "Cancel", new Dialogs.onConfirmDialogListener()
                {
                    @Override
                    public void onOk()
                    {
                        showSplash(true);
                        mainWebView.stopLoading();
                        sendAuth();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
            }

            // Returning false leaves the default group click handling to the ExpandableListView.
            v.setSelected(true);
            return false;
        }
    };

    /**
     * Receives page calls from JSInterface; the type string is mapped to a RequestType, and an
     * unknown type maps to null and is ignored.
     */
    private JSInterface.JSInterfaceListener jsInterfaceListener = new JSInterface.JSInterfaceListener()
    {
        @Override
        public void onMessage(final String callId, String type, final String data)
        {
            final JSInterface.RequestType requestType = JSInterface.RequestType.fromString(type);

            if(requestType == null)
                return;

            switch (requestType)
            {
                case startPayment:
                    // data is the payment JSON, and callId is the id used to answer the page.
                    sendPaymentRequest(callId, data);
                    break;
                case finishPayment:
                    shopController.sendToAppsFlyer(data);
                    break;
                case progress:
                    // The number is truncated, so "99.9" gives 99 and keeps the splash up, while
                    // "100" or "100.5" gives 100 and runs scaleAndRun.
                    int progress = (int)Float.parseFloat(data);
                    changeProgressBar(progress);
                    break;
                case refresh:
                    // Posted to the main looper because fragment transactions and WebView calls
                    // must run on the UI thread. This path also calls GameApplication.reload()
                    // before loading the page again.
                    new Handler(getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showSplash(true);
                            GameApplication.getInstance().reload();
                            mainWebView.stopLoading();
                            sendAuth();
                        }
                    });
                    break;
                case  settings:
                    GameApplication.getInstance().setSettings(data);
                    break;
                case  apiVersion:
                    GameApplication.getInstance().setApiVersion(data);
                    break;
                case wrapperVersion:
                    // Answers the page with the installed app's version name and code.
                    sendVersion(callId);
                    break;
                case appInitialized:
                    // The appInitialized event is logged at most once for each activity instance.
                    if(!isFirstPlayerInitialized)
                    {
                        isFirstPlayerInitialized = true;
                        logger.logEvent("appInitialized");
                    }
                    break;
                case minVersion:
                    // Both values start at -1, so a failure to read either one skips the check.
                    // For example, versionCode 12 with data "15" shows the upgrade dialog, while
                    // data "abc" leaves minVersion at -1 and nothing happens.
                    int versionCode = -1;
                    int minVersion = -1;
                    try
                    {
                        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        minVersion = Integer.parseInt(data);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if(versionCode > -1 && minVersion > -1 && versionCode < minVersion)
                    {
                        // The bridge calls in on its own thread; the dialog and the WebView need
                        // the UI thread.
                        new Handler(getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Dialogs.showUpgradeDialog(MainActivity.this);
                                mainWebView.stopLoading();
                            }
                        });
                    }
                    break;
                case rateUs:
                    // The rate dialog, like the upgrade dialog, is shown on the UI thread.
                    new Handler(getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showRateus(callId);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Answers the page with 2 after any rating and with 1 for "later". Ratings of 4 or more open
     * the store listing, and lower ratings are sent as feedback; for example, 3 stars with some
     * text sends the subject "Rate 3".
     */
    private void showRateus(final String callId)
    {
        Dialogs.showRateUsDialog(this, new Dialogs.onRateUsListener()
        {
            @Override
            public void onRate(final int val, String text)
            {
                Logger.getInstance().Log(""+val);
                // The page gets its answer before the store or feedback step, so the outcome of
                // that step does not change what the page receives.
                jsEvaluator.evaluateRateus(callId, 2);
                if(val > 3)
                {
                    Helper.openStoreListing(MainActivity.this);
                }
                else
                {
                    //send feedback
                    FeedbackData data = new FeedbackData();
                    // The rating dialog collects no address, so the feedback carries a fixed email
                    // value.
                    data.email = "user@mail.example";
                    data.subject = "Rate " + val;
                    data.text = text;

                    //send data to server
                    new SendFeedbackRequest(new SendFeedbackRequest.onFeedbackRequestListener()
                    {
                        @Override
                        public void onComplete()
                        {
                            // As with drawer feedback, the result Toasts are posted to the main
                            // looper.
                            new Handler(getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "Thank you.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onFail(String message)
                        {
                            new Handler(getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "Could not send, try later.", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }, data).execute("https://cardgame.example/api/");
                }
            }

            @Override
            public void onLater()
            {
                Logger.getInstance().Log("rate us later");
                jsEvaluator.evaluateRateus(callId, 1);
            }
        });
    }

    /**
     * Ensures the hideSplash event is logged only on the first scaleAndRun.
     */
    private boolean isFirst = false;
    /**
     * Runs when progress reaches 100. It cancels the conversion timer so that path cannot start
     * sign-in later, applies scaling around the splash fade on the UI thread, and then saves the
     * game host's cookies.
     */
    private void scaleAndRun()
    {
        if(waitableConversionTimer != null)
            waitableConversionTimer.cancel();
        if(!isFirst)
        {
            isFirst = true;
            logger.logEvent("hideSplash");
        }
        new Handler(getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                setScaleByWebView(mainWebView);
                showSplash(false);
                setScaleByWebView(mainWebView);
            }
        });

        // CookieManager.getCookie returns null when the host has no cookies, and that value is
        // passed on unchanged.
        String cookie = CookieManager.getInstance().getCookie("cardgame.example");
        GameApplication.getInstance().saveCookie(cookie);
    }

    /**
     * Lets showSplash find an existing splash fragment and reuse it instead of adding a second
     * one.
     */
    public static final String SPLASH_TAG = "splashScreen";
    /**
     * Created in onCreate; the bridge listener and scaleAndRun use it, so both rely on onCreate
     * having run.
     */
    private AppEventsLogger logger;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logger = AppEventsLogger.newLogger(this);
        logger.logEvent("activityOnCreate");
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
        // The window feature must be requested before setContentView, and the splash is shown
        // before the WebView is set up so it covers the first load.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        showSplash(true);

        mainWebView = findViewById(R.id.mainWebview);
        shopController.init(this);
        socialPlatformController.init(this);
        // The script evaluator needs the WebView, so it is set up only after the view lookup.
        jsEvaluator.init(this, mainWebView);

        // The order of this array sets each drawer group's position, which the click handler uses
        // as the index into headers.
        headers = new String[] {"Feedback", "Reload", "Settings"};
        HashMap<String, List<String>> hash = new HashMap<>();

        for(String i : headers)
        {
            // Each group gets an empty child list, so groups have nothing to expand and act only
            // as buttons.
            hash.put(i, new ArrayList<String>());
        }
        expandableListAdapter = new ExpandableListAdapter(this, Arrays.asList(headers), hash);

        mDrawerList =  findViewById(R.id.drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList.setAdapter(expandableListAdapter);
        mDrawerList.setOnGroupClickListener(expandableListViewOnGroupClickListener);

        initWebView(mainWebView);

        // The game host's cookies are cleared before any page load, so every launch starts without
        // a stored session.
        Helper.clearCookiesForDomain(this, "cardgame.example");
        waitableConversionTimer.start();

        GameApplication.getInstance().setConnectionListener(this);
        GameApplication.getInstance().setSettingsChangedListener(this);

        // Both outcomes load the game page; the sign-in result affects only what is logged.
        socialPlatformController.setAuthListener(new SocialPlatformController.IAuthListener()
        {
            @Override
            public void onSuccess(GoogleSignInAccount account)
            {
                Logger.getInstance().Log(" " + account.getDisplayName());
                Logger.getInstance().Log(" " + account.getId());
                Logger.getInstance().Log(" " + account.getGivenName());
                logger.logEvent("loadingUrl");
                sendAuth();
            }

            @Override
            public void onFailed(String error)
            {
                logger.logEvent("loadingUrl");
                sendAuth();
            }
        });

    }

    /**
     * Showing reuses the tagged fragment if it exists: it fades the fragment in over 1000 ms and
     * makes it visible, or adds a new one with fade animations. Hiding fades alpha to 0 on a later
     * turn of the current thread's looper. The fragment is never removed, so it stays attached but
     * invisible and can be shown again.
     */
    private void showSplash(boolean show)
    {
        FragmentManager fm = getFragmentManager();
        if(show)
        {
            // A fragment restored with the activity state is found here by tag rather than being
            // added again.
            splashScreenFragment = (SplashScreenFragment) fm.findFragmentByTag(SPLASH_TAG);
            if(splashScreenFragment == null)
            {
                splashScreenFragment = new SplashScreenFragment();
                fm.beginTransaction().setCustomAnimations(R.animator.fade_in, R.animator.fade_out).add(R.id.content, splashScreenFragment, SPLASH_TAG).commit();
            }
            else if(splashScreenFragment.getView() != null)
            {
                splashScreenFragment.getView().animate().alpha(1).setDuration(1000);
                splashScreenFragment.getView().setVisibility(View.VISIBLE);

            }
        }
        else if(splashScreenFragment != null)
        {
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    if(splashScreenFragment != null && splashScreenFragment.getView() != null)
                    {
                        splashScreenFragment.getView().animate().alpha(0).setDuration(1000);
                    }

                }
            });
        }
    }


    /**
     * Loads the game page with device_id and device_name query parameters, and appends
     * GameApplication's ref link string as is, right after the device name.
     */
    public void sendAuth()
    {
        String deviceName = getDeviceName();

        mainWebView.loadUrl("https://cardgame.example/?device_id=" + GameApplication.getInstance().getAndroidId()
        + "&device_name=" + deviceName + GameApplication.getInstance().getRefLink());
    }

    /**
     * When the model already begins with the manufacturer, ignoring case, only the model is used.
     * For example, "samsung" with "SM-G960F" gives "Samsung SM-G960F", and "Google" with "google
     * Pixel" gives "Google Pixel".
     */
    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns an empty string for null or empty input, and otherwise uppercases only the first
     * character, so "xiaomi" becomes "Xiaomi".
     */
    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    private void sendVersion(String callbackId)
    {
        // If package info cannot be read, the page receives version name "-1" and code -1.
        int versionCode = -1;
        String versionName = "-1";
        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        jsEvaluator.evaluateVersion(callbackId, versionName, versionCode);
    }

    /**
     * Parses the page's JSON into PaymentData and buys its productId. Both outcomes answer with
     * the same call id, and a success also returns the original PaymentData alongside the
     * transaction details.
     */
    private void sendPaymentRequest(final String id, final String paymentJson)
    {
        final PaymentData paymentData = new Gson().fromJson(paymentJson, PaymentData.class);

        shopController.purchase(paymentData.productId, new ShopController.onPurchaseListener()
        {
            @Override
            public void onSuccessed(String productId, TransactionDetails details)
            {
                jsEvaluator.evaluatePurchaseSuccessed(id, details, paymentData);
            }

            @Override
            public void onFailed(Integer error)
            {
                jsEvaluator.evaluatePurchaseFailed(id, error);
            }
        });
    }

    /**
     * Gives the page a transparent background and enables JavaScript and DOM storage. Content
     * debugging is turned on only for debuggable builds.
     */
    private void initWebView(final WebView webView)
    {
        webView.setBackgroundColor(0);
        webView.getSettings().setJavaScriptEnabled(true);

        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))
            WebView.setWebContentsDebuggingEnabled(true);

        setScaleByWebView(webView);

        // swallow move events so the page cannot be scrolled
        webView.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true for move events stops the WebView from scrolling, while taps and
                // other events still reach the page.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        webView.setScrollX(0);
        webView.setScrollY(0);
        webView.setScrollbarFadingEnabled(true);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        JSInterface jsi = new JSInterface();
        jsi.setListener(jsInterfaceListener);

        // The page calls native code through the global object "ExternalInterface", and its
        // messages arrive in jsInterfaceListener.
        webView.addJavascriptInterface(jsi, "ExternalInterface");
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                Logger.getInstance().Log("started loading " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                Logger.getInstance().Log("finished loading " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                Logger.getInstance().Log("on load resource: " + url);
                super.onLoadResource(view, url);
            }

            // Only https URLs on the game host or its subdomains stay in the WebView, and any of
            // those containing "/privacy" still go outside. Every other URL goes to an external
            // app, and true is returned even if no app can handle it, so the WebView never
            // navigates there.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Logger.getInstance().Log("new url loading: " + url);
                Uri uri = Uri.parse(url);
                if(!url.contains("/privacy") && isGameUrl(uri))
                {
                    return false;
                }
                try
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    Logger.getInstance().Log("no activity for url: " + url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Accepts only https with the exact game host or a subdomain of it. A host that merely ends
     * with the same letters without the leading dot fails the suffix test, and a URL with no host
     * returns false.
     */
    private static boolean isGameUrl(Uri uri)
    {
        String host = uri.getHost();
        if(host == null || !"https".equalsIgnoreCase(uri.getScheme()))
            return false;
        host = host.toLowerCase();
        return host.equals("cardgame.example") || host.endsWith(".cardgame.example");
    }

    /**
     * Called from timer ticks and from the page bridge. Only a value of exactly 100 runs
     * scaleAndRun, so any other value, including one above 100, leaves the splash up.
     */
    private void changeProgressBar(int progress)
    {
        if(splashScreenFragment != null)
            splashScreenFragment.setProgress(progress);
        Logger.getInstance().Log("progress Remove runnable");
        if(progress == 100)
        {
            scaleAndRun();
        }
        else
        {
            Logger.getInstance().Log("progress Added runnable");
        }
    }


    private void setScaleByWebView(WebView webView)
    {
        Helper.setScaleByWebView(this, webView);
    }

    /**
     * The shop gets the result first, and a result it consumes goes no further; otherwise the
     * superclass and then the sign-in controller handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(shopController.handleActivityResult(requestCode, resultCode, data))
        {
            return;
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
            socialPlatformController.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        socialPlatformController.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Immersive sticky fullscreen is applied again each time the window regains focus, for
        // example after a dialog closes.
        if (hasFocus)
        {
            // fullscreen mode
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    @Override
    public void onBackPressed()
    {
        // Back first steps through the WebView's history and leaves the activity only when that
        // history is exhausted.
        if (mainWebView.canGoBack())
        {
            mainWebView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        // The shop is released and the conversion timer stopped before the activity is torn
        // down, so no sign-in starts after it is gone.
        if(shopController !=null)
            shopController.onDestroy();
        waitableConversionTimer.cancel();
        super.onDestroy();
    }

    /**
     * Set by the first appInitialized message so that its analytics event is logged only once.
     */
    private boolean isFirstPlayerInitialized = false;
    /**
     * Network changes are received but cause no action.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected)
    {

    }

    @Override
    public void onSettingsChanged(final SettingsData settingsData)
    {
        // Posted to the main looper because the adapter changes the drawer's views. showSettings
        // receives true only when no settings data is given.
        new Handler(getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                expandableListAdapter.showSettings(settingsData == null);
            }
        });
    }
}
