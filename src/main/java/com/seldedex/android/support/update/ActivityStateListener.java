/*
 * Callbacks for three update states: update found, install ready, download failed.
 */
package com.seldedex.android.support.update;

public interface ActivityStateListener {
    void onUpdateAvailable();

    void onInstallReady();

    void onDownloadFailed();
}
