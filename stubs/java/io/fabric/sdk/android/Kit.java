// Stand-in for the Fabric / Crashlytics crash reporter (not available here), written for this
// project. It only records that it was started; nothing is reported or sent.
package io.fabric.sdk.android;

/** A component started through Fabric.with. */
public abstract class Kit {
    volatile boolean started;
}
