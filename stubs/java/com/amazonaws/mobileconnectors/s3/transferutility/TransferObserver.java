// Stand-in for the AWS Mobile SDK (not available here), written for this project.
// Only the members the app calls are provided; nothing goes over the network.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * One upload. Its work starts when setTransferListener is first called: a task is posted to the
 * main looper that copies the file and then calls the listener, on success
 * onProgressChanged(total, total) and onStateChanged(COMPLETED), on a missing or unreadable file
 * onError and onStateChanged(FAILED). A transfer cancelled before that task runs is not copied
 * and its listener hears onStateChanged(CANCELED).
 */
public class TransferObserver {
    private final int id;
    private final File source, target;
    private final Handler main = new Handler(Looper.getMainLooper());
    private TransferListener listener;
    private boolean started, done;

    TransferObserver(int id, File source, File target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    public int getId() { return id; }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (started) return;
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() { transfer(); }
        });
    }

    synchronized boolean cancel() {
        if (done) return false;
        done = true;
        final TransferListener l = listener;
        if (l != null) {
            main.post(new Runnable() {
                @Override
                public void run() { l.onStateChanged(id, TransferState.CANCELED); }
            });
        }
        return true;
    }

    private void transfer() {
        TransferListener l;
        synchronized (this) {
            if (done) return;
            done = true;
            l = listener;
        }
        Exception error = null;
        long total = 0;
        try {
            if (source == null || !source.isFile()) throw new FileNotFoundException(String.valueOf(source));
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            total = target.length();
        } catch (IOException e) {
            error = e;
        }
        if (l == null) return;
        if (error == null) {
            l.onProgressChanged(id, total, total);
            l.onStateChanged(id, TransferState.COMPLETED);
        } else {
            l.onError(id, error);
            l.onStateChanged(id, TransferState.FAILED);
        }
    }
}
