/*
 * Holds the user id, language and sound volumes. Each setter updates one field and returns a
 * JavaScript object literal containing only that change. For example, setMusic(0.5f) returns "{
 * sound: { music:0.5} };".
 */
package com.sydarex.magic.card.battle.game;

public class SettingsData {
    public String userId;
    public String lang;
    public SoundsData sound;

    public static class SoundsData {
        public SoundsData() {
            // Both volumes start at 0.0.
            fx = music = 0.0f;
        }

        public Float fx;
        public Float music;
    }

    public enum Language {
        en("en"),
        ru("ru");

        private String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Case-insensitive lookup that returns null when nothing matches.
         */
        public static Language fromString(String text) {
            for (Language l : Language.values()) {
                if (l.value.equalsIgnoreCase(text)) {
                    return l;
                }
            }
            return null;
        }
    }

    public String setLang(String lng) {
        lang = lng;
        return "{ lang: \"" + lang + "\" };";
    }

    /**
     * sound must be assigned first; the class never creates it, so calling this or setFx without
     * it throws NullPointerException.
     */
    public String setMusic(Float fltvalue) {
        sound.music = fltvalue;
        return "{ sound: { music:" + fltvalue + "} };";
    }

    public String setFx(Float fltvalue) {
        sound.fx = fltvalue;
        return "{ sound: { fx:" + fltvalue + "} };";
    }
}
