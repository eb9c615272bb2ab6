/*
 * Checks the Kochava extension's functions through HostScript. Each test builds a fresh host with
 * run, loads the extension and usually initializes it with INIT, then calls functions and looks
 * for the tracker's log lines or the events dispatched. Without ffiInitKochava, calls are expected
 * to log errors and reach no tracker.
 */
package com.kochava.extensions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KochavaExtensionTest {
    private static final String START = "extension com.kochava.extensions.android.KochavaExtension";
    private static final String INIT = "call ffiInitKochava \"guid-1\" \"pw\"";

    /**
     * Runs all lines in one new host and returns it, so assertions can read its output.
     */
    private HostScript run(String... lines) throws Exception {
        HostScript host = new HostScript();
        host.run(lines);
        return host;
    }

    @Test
    public void isAndroid() throws Exception {
        assertTrue(run(START, "call ffiIsAndroid").has("return ffiIsAndroid true"));
    }

    @Test
    public void isKochavaAvailable() throws Exception {
        assertTrue(run(START, "call ffiIsKochavaAvailable").has("return ffiIsKochavaAvailable true"));
    }

    @Test
    public void initCreatesTracker() throws Exception {
        HostScript host = run(START, INIT);
        assertTrue(host.has("return ffiInitKochava true"));
        assertTrue(host.has("tracker created for app guid-1 with password pw"));
    }

    @Test
    public void trackEvent() throws Exception {
        assertTrue(run(START, INIT, "call ffiTrackEvent \"Level\" \"5\"").has("KochavaTracker: event Level 5"));
    }

    @Test
    public void trackSpatialEvent() throws Exception {
        // The coordinates appear in the log as given, while the integer accuracy 10 is logged as
        // 10.0.
        assertTrue(run(START, INIT, "call ffiTrackSpatialEvent \"Shop\" 1.5 -2.25 10")
                .has("KochavaTracker: spatial event Shop 1.5,-2.25 accuracy 10.0"));
    }

    @Test
    public void linkIdentity() throws Exception {
        // The key and value arrays are paired by position into {user=42}; the wait gives the link
        // time to report exactly one IDENTITY_LINKED event.
        HostScript host = run(START, INIT, "call ffiLinkIdentity [\"user\"] [\"42\"]", "wait 1");
        assertTrue(host.has("link identity {user=42}"));
        assertEquals(1, host.lines("event IDENTITY_LINKED").size());
        assertFalse(host.has("IDENTITY_LINK_FAILED"));
    }

    @Test
    public void linkWithoutPairsFails() throws Exception {
        // Empty key and value arrays end in IDENTITY_LINK_FAILED.
        assertTrue(run(START, INIT, "call ffiLinkIdentity [] []", "wait 1").has("event IDENTITY_LINK_FAILED"));
    }

    @Test
    public void sessionStartsAndEnds() throws Exception {
        HostScript host = run(START, INIT, "call ffiOnActivated", "call ffiOnDeactivated");
        assertTrue(host.has("KochavaTracker: session started"));
        assertTrue(host.has("KochavaTracker: session ended"));
    }

    @Test
    public void beforeInitNothingIsSent() throws Exception {
        HostScript host = run(START, "call ffiTrackEvent \"Level\" \"5\"",
                "call ffiTrackSpatialEvent \"Shop\" 1 2 3", "call ffiOnActivated");
        // The three calls made without init are expected to leave exactly two error lines with the
        // E/[KochavaEx] prefix.
        assertEquals(2, host.lines("E/[KochavaEx]").size());
        assertTrue(host.lines("KochavaTracker").isEmpty());
    }
}
