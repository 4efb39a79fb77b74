// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobileconnectors.s3.transferutility;

/** Hears a transfer's progress; called on the main thread. */
public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
