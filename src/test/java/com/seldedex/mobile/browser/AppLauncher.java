package com.seldedex.mobile.browser;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

import server.LocalServer;

/**
 * The app start (README): starts the local server on the port BuildConfig names, then lets
 * Robolectric start the manifest's launcher activity (AppScreenshot).
 * Arguments: the PNG to write, and optionally a URL or search query for the launch intent.
 */
public final class AppLauncher {

    /**
     * AppScreenshot runs in this same JVM and reads these properties, so they must be set before
     * the run. An empty input keeps the plain launch intent.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("app.screenshot", args.length > 0 ? args[0] : "target/screenshot.png");
        System.setProperty("app.input", args.length > 1 ? args[1] : "");
        LocalServer server = new LocalServer(new File("stubs/server"), new File("target/server-logs"));
        server.start(8080);
        Result result = new JUnitCore().run(AppScreenshot.class);
        // Stopped before System.exit, which never returns. The exit status is 0 only if the run
        // passed.
        server.stop();
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
