/*
 * Posted by showUpdateUi to the main looper to tell the listener that an install is ready.
 */
package com.seldedex.android.support.update;

final class InstallReadyRunnable implements Runnable {
    final UpdateManager manager;

    InstallReadyRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.updateListener.onInstallReady();
    }
}
