package com.seldedex.android.support;

/**
 * Supplies the partner and sub ids and the install id of its CrashReporter.
 */
final class CrashListener extends net.hockeyapp.android.g {
    final CrashReporter reporter;

    CrashListener(CrashReporter reporter) {
        super();
        this.reporter = reporter;
    }

    @Override
    public final String a() {
        return "partnerId: " + ApiEndpoints.getPartnerId() + ", subId: " + ApiEndpoints.getSubId();
    }

    @Override public final String b() {
        return reporter.installId;
    }

    @Override public final boolean c() {
        return true;
    }

    @Override
    public final String d() {
        return super.d();
    }

    @Override
    public final void e() {
    };

    @Override
    public final void f() {
    };
}
