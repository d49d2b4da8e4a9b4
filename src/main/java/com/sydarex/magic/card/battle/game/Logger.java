/*
 * Static-instance debug logger that writes each message under the tag "MDA: ".
 */
package com.sydarex.magic.card.battle.game;

import android.util.Log;

public class Logger {
    private static Logger mInstance;

    /**
     * The most recently constructed Logger becomes the shared instance. Until one is built,
     * getInstance returns null.
     */
    public Logger() {
        mInstance = this;
    }

    public static synchronized Logger getInstance() {
        return mInstance;
    }

    public void Log(String message) {
        Log.d("MDA: ", message);
    }
}
