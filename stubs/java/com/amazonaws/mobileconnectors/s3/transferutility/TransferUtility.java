// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Uploads files into a local folder that plays the bucket: the file is copied to
 * <context.getFilesDir()>/cloud-storage/<key>, or to <folder>/<key> when the JVM system property
 * "belrotia.cloudDir" names a folder. The copy and the listener calls run on the main thread; see
 * TransferObserver.
 */
public class TransferUtility {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final Context context;
    private final Map<Integer, TransferObserver> transfers = new ConcurrentHashMap<>();

    private TransferUtility(Context context) { this.context = context; }

    public static Builder builder() { return new Builder(); }

    public TransferObserver upload(String key, File file) {
        String dir = System.getProperty("belrotia.cloudDir");
        File root = dir != null && !dir.isEmpty() ? new File(dir) : new File(context.getFilesDir(), "cloud-storage");
        TransferObserver observer = new TransferObserver(NEXT_ID.getAndIncrement(), file, new File(root, key));
        transfers.put(observer.getId(), observer);
        return observer;
    }

    /** Stops a transfer that has not finished yet; returns false when it is unknown or already done. */
    public boolean cancel(int id) {
        TransferObserver observer = transfers.get(id);
        return observer != null && observer.cancel();
    }

    public static class Builder {
        private Context context;

        public Builder context(Context context) {
            this.context = context != null && context.getApplicationContext() != null ? context.getApplicationContext() : context;
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration configuration) { return this; }

        public Builder s3Client(AmazonS3Client client) { return this; }

        public TransferUtility build() {
            if (context == null) throw new IllegalArgumentException("context is required");
            return new TransferUtility(context);
        }
    }
}
