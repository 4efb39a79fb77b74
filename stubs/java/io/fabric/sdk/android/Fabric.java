// Stand-in for the Fabric / Crashlytics crash reporter (not available here), written for this
// project. It only records that it was started; nothing is reported or sent.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts kits; the stand-in marks each kit started and keeps it in a process-wide list. */
public class Fabric {
    private static final Fabric INSTANCE = new Fabric();
    private final List<Kit> kits = new CopyOnWriteArrayList<>();

    private Fabric() { }

    public static Fabric with(Context context, Kit... kits) {
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit != null && !kit.started) {
                    kit.started = true;
                    INSTANCE.kits.add(kit);
                }
            }
        }
        return INSTANCE;
    }
}
