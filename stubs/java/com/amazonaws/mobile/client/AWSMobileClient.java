// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

/** Process-wide client holding the configuration and credentials provider. */
public class AWSMobileClient {
    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private volatile AWSConfiguration configuration;
    private final AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() { };

    public static AWSMobileClient getInstance() { return INSTANCE; }

    /** Returns a pending initialisation; execute() sets the configuration up for the context. */
    public Initialization initialize(final Context context) {
        return new Initialization(context);
    }

    /** The configuration (created without a context if initialize was never executed). */
    public AWSConfiguration getConfiguration() {
        if (configuration == null) configuration = new AWSConfiguration(null);
        return configuration;
    }

    public AWSCredentialsProvider getCredentialsProvider() { return credentialsProvider; }

    public class Initialization {
        private final Context context;

        Initialization(Context context) { this.context = context; }

        public void execute() {
            configuration = new AWSConfiguration(context == null ? null : context.getApplicationContext());
        }
    }
}
