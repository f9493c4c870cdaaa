/*
 * Posted by showUpdateUi to the main looper to tell the listener that an update is available.
 */
package com.seldedex.android.support.update;

final class UpdateAvailableRunnable implements Runnable {
    final UpdateManager manager;

    UpdateAvailableRunnable(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.updateListener.onUpdateAvailable();
    }
}
