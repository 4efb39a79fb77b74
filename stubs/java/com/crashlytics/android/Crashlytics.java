// Stand-in for the Fabric / Crashlytics crash reporter (not available here), written for this
// project. It only records that it was started; nothing is reported or sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** The crash-reporting kit; started through Fabric.with, it does nothing else. */
public class Crashlytics extends Kit {
}
