/*
 * Process-wide holder that starts AppsFlyer install attribution when the app is created and keeps
 * the conversion map it reports. getRefLink turns that map into UTM query parameters. It also
 * stores session values set from elsewhere: a raw cookie string from which the CSRF token is read,
 * the API version, and settings parsed from JSON with Gson. Every registered listener is told
 * about settings changes through notifySettings, both on setSettings and on reload, which clears
 * the settings to null. The static instance is set in onCreate, so getInstance returns null before
 * the Application has been created.
 */
package com.sydarex.magic.card.battle.game.applications;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sydarex.magic.card.battle.game.Logger;
import com.sydarex.magic.card.battle.game.SettingsData;
import com.sydarex.magic.card.battle.game.receivers.ConnectionReceiver;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class GameApplication extends Application {
    private String savedCookie;
    /**
     * Set in onCreate and read through getInstance.
     */
    private static GameApplication mInstance;
    private SettingsData settingsData;
    /**
     * Listeners are called in registration order. Adding the same listener twice makes it run
     * twice, and a remove drops only the first occurrence.
     */
    private ArrayList<onSettingsChangedListener> listeners = new ArrayList<>();

    /**
     * Null until onInstallConversionDataLoaded runs; isConversionData reports whether that has
     * happened.
     */
    private Map<String, String> conversionData;
    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    private String apiVersion;

    /**
     * Builds a query-string suffix from install attribution. It returns "" until conversion data
     * has arrived, or when af_status is neither "Non-organic" nor "Organic". Otherwise the result
     * starts with "&" so it can be appended to an existing query. A missing key becomes an empty
     * value, e.g. "&utm_campaign=x&utm_medium=&utm_source=&utm_content=". Values
     * are URL-encoded.
     */
    public String getRefLink() {
        String res = "";
        if (conversionData != null && conversionData.containsKey("af_status")) {
            if (Objects.equals(conversionData.get("af_status"), "Non-organic")) {
                res = String.format("utm_campaign=%s&utm_medium=%s&utm_source=%s&utm_content=%s",
                        Uri.encode(conversionData.containsKey("campaign") ? conversionData.get("campaign") : ""),
                        Uri.encode(conversionData.containsKey("af_sub1") ? conversionData.get("af_sub1") : ""),
                        Uri.encode(conversionData.containsKey("af_sub2") ? conversionData.get("af_sub2") : ""),
                        Uri.encode(conversionData.containsKey("af_sub3") ? conversionData.get("af_sub3") : ""));
            } else if (Objects.equals(conversionData.get("af_status"), "Organic")) {
                // Organic installs get a fixed pair, giving
                // "&utm_campaign=google-play&utm_medium=organic".
                res = String.format("utm_campaign=%s&utm_medium=organic", "google-play");
            }
        }
        return res.equals("") ? res : "&" + res;
    }

    public boolean isConversionData() {
        return conversionData != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Logger();
        // Published before the SDK starts, so the singleton is available as soon as onCreate has
        // run this far.
        mInstance = this;
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Each callback replaces the whole map, so getRefLink reads whatever map arrived
                // last.
                GameApplication.this.conversionData = conversionData;
                Logger.getInstance().Log(new Gson().toJson(conversionData));
            }

            @Override
            public void onInstallConversionFailure(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        // init registers the listener before startTracking begins reporting. Conversion data
        // arrives through a callback, so getRefLink can still return "" for a while after
        // onCreate.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }

    /**
     * Set connection listener
     */
    public void setConnectionListener(ConnectionReceiver.ConnectionReceiverListener listener) {
        ConnectionReceiver.connectionReceiverListener = listener;
    }

    /**
     * Get singleton instance
     */
    public static synchronized GameApplication getInstance() {
        return mInstance;
    }

    public void saveCookie(String cookie) {
        savedCookie = cookie;
    }

    public String getSavedCookie() {
        // Returns "" instead of null so callers can concatenate safely. getCsrfToken tests the
        // field itself so it can tell a cookie that was never saved from an empty one.
        return savedCookie != null ? savedCookie : "";
    }

    /**
     * Splits the cookie on ";" and returns the text after the first "=" of the first segment
     * containing "csrftoken". For "a=1; csrftoken=xyz; b=2" it returns "xyz", and "csrftoken=ab=c"
     * yields "ab=c" because the split is limited to two parts. Returns null if no cookie is saved
     * or no segment matches.
     */
    public String getCsrfToken() {
        if (savedCookie == null) return null;
        String[] arr = GameApplication.getInstance().getSavedCookie().split(";");
        for (String s : arr) {
            if (s.contains("csrftoken")) {
                String[] arr2 = s.split("=", 2);
                return arr2[1];
            }
        }
        return null;
    }

    public void setSettingsChangedListener(onSettingsChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeSettingsChangeListener(onSettingsChangedListener listener) {
        this.listeners.remove(listener);
    }

    private void notifySettings() {
        for (onSettingsChangedListener listener : listeners) {
            listener.onSettingsChanged(settingsData);
        }
    }

    public void setSettings(String newSettings) {
        this.settingsData = new Gson().fromJson(newSettings, SettingsData.class);
        notifySettings();
    }

    public SettingsData getSettings() {
        return settingsData;
    }

    public void setApiVersion(String version) {
        this.apiVersion = version;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public void reload() {
        // Listeners receive null here, so onSettingsChanged implementations must accept a null
        // argument.
        settingsData = null;
        notifySettings();
    }

    public interface onSettingsChangedListener {
        void onSettingsChanged(SettingsData settings);
    }

    public String getAndroidId() {
        // Reads the platform ANDROID_ID from secure settings on every call; nothing is cached.
        return Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
