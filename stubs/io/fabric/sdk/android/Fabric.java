package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Fabric, which no registry serves: with() only keeps the kits the app starts, and
 * nothing is reported anywhere.
 */
public class Fabric {
    private static Fabric instance;
    private final List<Object> kits = new ArrayList<>();

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        instance.kits.addAll(Arrays.asList(kits));
        return instance;
    }
}
