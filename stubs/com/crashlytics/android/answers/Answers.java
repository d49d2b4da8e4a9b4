package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers kit, which no registry serves: the app only hands it to
 * Fabric.with(), and it reports nothing.
 */
public class Answers {
}
