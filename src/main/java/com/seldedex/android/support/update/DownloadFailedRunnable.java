/*
 * Posted by showUpdateUi to the main looper to tell the listener that a download failed.
 */
package com.seldedex.android.support.update;

final class DownloadFailedRunnable implements java.lang.Runnable {
    final UpdateManager manager;
    DownloadFailedRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.updateListener.onDownloadFailed();
    }
}
