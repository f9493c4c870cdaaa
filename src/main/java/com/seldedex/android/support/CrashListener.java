/*
 * Supplies crash-report details to the HockeyApp crash manager: a description with the current
 * partner and sub ids, the reporter's install id as user id, and automatic upload without asking.
 */
package com.seldedex.android.support;

final class CrashListener extends net.hockeyapp.android.CrashManagerListener {
    final CrashReporter reporter;

    CrashListener(CrashReporter reporter) {
        super();
        this.reporter = reporter;
    }

    @Override
    public final String getDescription() {
        return "partnerId: " + ApiEndpoints.getPartnerId() + ", subId: " + ApiEndpoints.getSubId();
    }

    @Override public final String getUserID() {
        return reporter.installId;
    }

    @Override public final boolean shouldAutoUploadCrashes() {
        return true;
    }

    @Override
    public final String getContact() {
        return super.getContact();
    }

    /**
     * Upload results are ignored, whether sent or not.
     */
    @Override
    public final void onCrashesSent() {
    };

    @Override
    public final void onCrashesNotSent() {
    };
}
