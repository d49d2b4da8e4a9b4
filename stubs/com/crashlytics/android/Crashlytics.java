package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which no registry serves: the app only hands it to
 * Fabric.with(), and it reports nothing.
 */
public class Crashlytics {
}
