/*
 * Receives messages posted by page JavaScript and forwards them to one registered listener. Once
 * the object is registered with the WebView, pages call postMessage with a message id, a type name
 * and a data string. RequestType lists the type names a caller can match against.
 */
package com.sydarex.magic.card.battle.game;

import android.webkit.JavascriptInterface;

public class JSInterface {

    public enum RequestType {
        startPayment("startPayment"),
        finishPayment("finishPayment"),
        progress("progress"),
        refresh("refresh"),
        settings("settings"),
        apiVersion("apiVersion"),
        wrapperVersion("wrapperVersion"),
        appInitialized("appInitialized"),
        minVersion("minVersion"),
        rateUs("rateUs");

        private String value;

        RequestType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matching ignores case, so "STARTPAYMENT" gives startPayment; an unknown or null text
         * returns null.
         */
        public static RequestType fromString(String text) {
            for (RequestType r : RequestType.values()) {
                if (r.value.equalsIgnoreCase(text)) {
                    return r;
                }
            }
            return null;
        }
    }

    public static interface JSInterfaceListener {
        void onMessage(String messageId, String type, String data);
    }

    private JSInterfaceListener listener;

    /**
     * WebView runs JavaScript-interface methods on a background thread, not the UI thread. With no
     * listener set, the message is only logged and then dropped.
     */
    @JavascriptInterface
    public void postMessage(String messageId, String type, String data) {
        Logger.getInstance().Log("PostMessage " + type + " " + data);
        if (null != listener) {
            listener.onMessage(messageId, type, data);
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public JSInterface setListener(JSInterfaceListener listener) {
        this.listener = listener;
        return this;
    }
}
