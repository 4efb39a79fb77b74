// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobile.config;

import android.content.Context;

/** The cloud configuration of the app; the stand-in only remembers the context it came from. */
public class AWSConfiguration {
    private final Context context;

    public AWSConfiguration(Context context) { this.context = context; }
}
