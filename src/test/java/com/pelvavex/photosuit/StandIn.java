package com.pelvavex.photosuit;

import android.content.Context;

import com.pelvavex.photosuit.api.ImageUrlBuilder;
import com.pelvavex.photosuit.util.AppUtils;
import com.pelvavex.standin.StandInServer;

import java.io.IOException;

/**
 * Test helper: the stand-in content server, started once per JVM on a free loopback port.
 */
public final class StandIn {

    /**
     * Starts the stand-in if it is not running and points the app's server setting at it; returns
     * its base URL.
     */
    public static String use(Context context) throws IOException {
        // The port is kept in a system property, so every test in the JVM reuses one server.
        String port = System.getProperty("standin.port");
        if (port == null) {
            // Port 0 lets the server take a free port, which it returns.
            port = "" + StandInServer.start(0);
            System.setProperty("standin.port", port);
        }
        String url = "http://127.0.0.1:" + port + "/";
        AppUtils.savePrefString(context, ImageUrlBuilder.PREF_SERVER_URL, url);
        return url;
    }
}
