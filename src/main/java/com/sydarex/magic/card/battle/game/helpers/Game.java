package com.sydarex.magic.card.battle.game.helpers;

import com.sydarex.magic.card.battle.game.SettingsData;
import com.sydarex.magic.card.battle.game.applications.GameApplication;

public class Game {
    /**
     * The settings the page sent last; null before the first "settings" message and after a
     * refresh.
     */
    public static SettingsData settings() {
        return GameApplication.getInstance().getSettings();
    }
}
