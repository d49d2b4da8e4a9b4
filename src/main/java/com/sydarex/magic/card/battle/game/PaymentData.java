/*
 * Identifies one purchase; paymentId is written unquoted into the purchase-success script.
 */
package com.sydarex.magic.card.battle.game;

public class PaymentData {
    public String paymentId;
    public String productId;
}
