/*
 * Builds JavaScript snippets that report native results back to the loaded page and runs them in
 * the WebView. Each evaluate* method turns its arguments into a JSON-like object literal and wraps
 * it in a self-invoking function. Most call the page's onExternalInterfaceEvent with the request's
 * message id; evaluateSettings calls setSettings instead. init must run before any evaluate call,
 * because each one goes through the stored webView.
 */
package com.sydarex.magic.card.battle.game;

import android.content.Context;
import android.webkit.WebView;

import com.anjlab.android.iab.v3.TransactionDetails;

public class JSEvaluator {

    private Context context;
    private WebView webView;

    public void init(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Logs the script, then posts it to the WebView's UI thread, since WebView calls must happen
     * there. Calling this before init throws NullPointerException.
     */
    public void evaluate(final String script) {
        Logger.getInstance().Log(script);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The int is quoted, so a result of 1 reaches the page as the string response:"1".
     */
    public void evaluateRateus(String messageId, int result) {
        String jresponse = "{result:\"ok\", response:\"" + result + "\"}";
        String js = "javascript:(function send(){var jsonResp=" + jresponse + "; var id=\"" + messageId + "\"; onExternalInterfaceEvent(id, jsonResp);})()";
        this.evaluate(js);
    }

    public void evaluateVersion(String messageId, String versionName, Integer versionCode) {
        // versionCode is written without quotes, so the page receives a number, while versionName
        // is a quoted string.
        String jresponse = "{result:\"ok\",response:{ versionName:\"" + versionName + "\", versionCode:" + versionCode + "}}";
        String js = "javascript:(function send(){var jsonResp=" + jresponse + "; var id=\"" + messageId + "\"; onExternalInterfaceEvent(id, jsonResp);})()";
        this.evaluate(js);
    }

    public void evaluateSettings(String settings) {
        // settings is pasted in as a JavaScript expression and passed to the page's setSettings.
        String js = "javascript:(function send(){var settings=" + settings + "; setSettings(settings);})()";
        this.evaluate(js);
    }

    public void evaluatePurchaseSuccessed(String messageId, TransactionDetails details, PaymentData data) {
        // Backslashes in the receipt are escaped before quotes; in the other order the backslashes
        // added for quotes would be doubled. For example, a"b becomes a\"b.
        String jresponse = "" +
                "{result:\"ok\"," +
                "response:{ " +
                "signature:\"" + details.purchaseInfo.signature + "\", " +
                "receipt:\"" + details.purchaseInfo.responseData.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" +
                ", paymentId:" + data.paymentId +
                "}}";
        String js = "javascript:(function send(){var jsonResp=" + jresponse + "; var id=\"" + messageId + "\"; onExternalInterfaceEvent(id, jsonResp);})()";
        this.evaluate(js);
    }

    public void evaluatePurchaseFailed(String messageId, Integer errorCode) {
        // A null errorCode is concatenated as the string "null".
        String jresponse = "{result:\"error\", response:\"" + errorCode + "\"}";
        String js = "javascript:(function send(){var jsonResp=" + jresponse + "; var id=\"" + messageId + "\"; onExternalInterfaceEvent(id, jsonResp);})()";
        this.evaluate(js);
    }
}
