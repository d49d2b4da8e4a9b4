/*
 * Wraps the anjlab BillingProcessor for one-shot in-app purchases and forwards each outcome to the
 * listener of the latest purchase call. init must run first, and purchase fails at once with code
 * -1 until onBillingInitialized has set isReady. A successful purchase is reported and then
 * consumed, so the same product can be bought again. sendToAppsFlyer separately turns a JSON
 * payment result into an AppsFlyer revenue event.
 */
package com.sydarex.magic.card.battle.game.controllers;

import android.app.Activity;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.sydarex.magic.card.battle.game.Logger;
import com.sydarex.magic.card.battle.game.data.FinishPaymentData;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class ShopController implements BillingProcessor.IBillingHandler{

    public interface onPurchaseListener {
        void onSuccessed(String productId, TransactionDetails details);
        void onFailed(Integer errCode);
    }
    private Activity activity;
    private BillingProcessor billingProcessor;
    private onPurchaseListener purchaseListener;
    private String cachedProductId;
    /**
     * Set only by onBillingInitialized and never reset in this class.
     */
    private Boolean isReady = false;

    public ShopController() {

    }

    public void init(Activity activity) {
        this.activity = activity;
        this.billingProcessor = new BillingProcessor(this.activity,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        this.billingProcessor.initialize();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingInitialized() {
        this.isReady = true;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Consumption below happens whether or not a listener is set.
        if (this.purchaseListener != null) {
            this.purchaseListener.onSuccessed(productId, details);
        }
        this.billingProcessor.consumePurchase(productId);
        Logger.getInstance().Log(new Gson().toJson(details.purchaseInfo));
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        cachedProductId = "";
        if (this.purchaseListener != null) {
            this.purchaseListener.onFailed(errorCode);
        }
    }

    public void purchase(String sku, onPurchaseListener listener) {
        if (!isReady) {
            listener.onFailed(-1);
            return;
        }
        // Replaces any earlier listener, so only the latest caller receives later success or error
        // callbacks.
        this.purchaseListener = listener;
        this.cachedProductId = sku;
        this.billingProcessor.purchase(this.activity, sku);
    }

    public Boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the activity's onActivityResult so the library can finish the
        // purchase flow and fire onProductPurchased or onBillingError.
        return this.billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (this.billingProcessor != null) {
            this.billingProcessor.release();
        }
    }

    public void sendToAppsFlyer(String strData) {
        Logger.getInstance().Log(strData);
        FinishPaymentData paymentData = new Gson().fromJson(strData, FinishPaymentData.class);
        boolean isTest = paymentData.isTest;
        // Reported only when the payment is flagged ok and is not a test.
        if (paymentData.ok && !isTest) {
            Map<String, Object> eventValue = new HashMap<>();
            // The amount string is parsed here, and an unparseable value such as "abc" is sent as
            // 0.0.
            eventValue.put(AFInAppEventParameterName.REVENUE, paymentData.amount.GetDouble());
            AppsFlyerLib.getInstance().trackEvent(this.activity, AFInAppEventType.PURCHASE, eventValue);
        }
    }
}
