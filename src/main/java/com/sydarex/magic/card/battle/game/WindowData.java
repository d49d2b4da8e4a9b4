/*
 * Pairs a WindowType with a target object that callers read back at a chosen type.
 */
package com.sydarex.magic.card.battle.game;

public class WindowData {
    private WindowType type;
    private Object target;

    public WindowData(WindowType type, Object target) {
        this.type = type;
        this.target = target;
    }

    public WindowType getType() {
        return type;
    }

    /**
     * Checked cast: a target of another type throws ClassCastException here. A null target returns
     * null.
     */
    public <T> T getTarget(Class<T> clazz) {
        if (null == target) {
            return null;
        }
        return clazz.cast(target);
    }

    /**
     * Unchecked cast, so a type mismatch only fails where the caller assigns the result.
     */
    public <T> T getTarget() {
        if (null == target) {
            return null;
        }
        return (T)(target);
    }

    public enum WindowType {
        webview,
        alert,
        dialog
    }
}
