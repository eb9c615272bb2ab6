/*
 * Robolectric tests that drive the extension through HostScript command lines and compare the
 * start-measurement log lines it prints.
 */
package com.alretix;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ComScoreTest {
    /**
     * START is the prefix of every start line, and host.lines(START) collects exactly those lines
     * for comparison.
     */
    private static final String START = "log I/comScore: start measurement app=";

    @Test
    public void startShowsTheLatestNameAndSecure() throws Exception {
        HostScript host = new HostScript();
        // Each notifyStart reports the app name and secure flag set most recently, so the second
        // start shows Other over http.
        host.run("extension com.alretix.ComScoreLib", "call setAppName \"Game\"", "call setSecure true", "call notifyStart",
                "call setAppName \"Other\"", "call setSecure false", "call notifyStart");
        assertEquals(Arrays.asList(START + "Game package=air.com.alretix.example over https",
                START + "Other package=air.com.alretix.example over http"), host.lines(START));
    }

    @Test
    public void missingOrWrongArgumentsAreLoggedAndChangeNothing() throws Exception {
        HostScript host = new HostScript();
        // The bare setAppName and setAppName 5 each log a SetAppNameFunction error, giving two
        // lines. The string passed to setSecure logs under SetSecureFunction, and the start still
        // shows Game over https.
        host.run("extension com.alretix.ComScoreLib", "call setAppName \"Game\"", "call setSecure true",
                "call setAppName", "call setAppName 5", "call setSecure \"yes\"", "call notifyStart");
        assertEquals(2, host.lines("log E/SetAppNameFunction").size());
        assertTrue(host.has("log E/SetSecureFunction"));
        assertEquals(Arrays.asList(START + "Game package=air.com.alretix.example over https"), host.lines(START));
    }
}
