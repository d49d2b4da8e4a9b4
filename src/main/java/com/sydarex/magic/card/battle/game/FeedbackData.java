/*
 * Plain mutable holder for a feedback message's email, subject, text and mobile fields.
 */
package com.sydarex.magic.card.battle.game;

public class FeedbackData {
    public String email;
    public String subject;
    public String text;
    public int mobile;
}
