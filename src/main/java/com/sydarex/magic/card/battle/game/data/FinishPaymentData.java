/*
 * Gson target for a finished-payment JSON reply, read by ShopController.sendToAppsFlyer; amount
 * stays a string and is parsed on demand.
 */
package com.sydarex.magic.card.battle.game.data;

public class FinishPaymentData {
    public class AmountData {
        public String val;
        public Double GetDouble() {
            try {
                return Double.parseDouble(this.val);
            } catch (Exception ignored) {

            }
            return 0.0;
        }
    }

    public Boolean ok;
    public Boolean isTest;
    public AmountData amount;
}
