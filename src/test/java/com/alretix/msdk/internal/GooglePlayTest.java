/*
 * Drives the MSDK AIR extension through HostScript command lines against Google Play fake data
 * files, then checks the host's output lines and the result kept for each call's uuid. Each test
 * goes through start, which loads a data file, loads the extension, initializes the library and
 * closes any open session before running the test's own lines. Calls that complete later are read
 * back through result. The "wait" lines give pending completions time to arrive before anything is
 * asserted.
 */
package com.alretix.msdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The MSDK jobs over Google Play ({"value":2}), as AIR calls them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    /**
     * The network argument appended to calls that take one; its leading space separates it from
     * the argument before it.
     */
    private static final String GP = " {\"value\":2}";
    /**
     * The session is opened with uuid "o", so result("o") later reads its outcome.
     */
    private static final String LOGIN = "call openSession \"o\"" + GP;

    private HostScript host;

    /** The MSDK library with the person of data.json signed out (GooglePlusManager outlives a test). */
    private void start(String data, String... lines) throws Exception {
        host = new HostScript();
        // The closeSession with uuid c0 signs out anyone a previous test left signed in, and the
        // wait lets that close finish before the test's lines run.
        host.run("set googleplay.data src/test/resources/googleplay/" + data + ".json",
                "extension com.alretix.msdk.wrapper.air.androidlib.MSDK", "call initializeLibrary \"i\" \"fb\"",
                "call closeSession \"c0\"" + GP, "wait 0.1");
        host.run(lines);
    }

    /** The kept result of a completed call, as retrieveResult gives it. */
    private String result(String uuid) throws Exception {
        host.run("call retrieveResult \"" + uuid + "\"");
        // The last output line is the retrieveResult return just produced; stripping its prefix
        // turns "return retrieveResult {...}" into the bare JSON the tests compare.
        return host.output.get(host.output.size() - 1).replace("return retrieveResult ", "");
    }

    @Test
    public void openSessionSignsInThePersonWhomGetCurrentUserGives() throws Exception {
        // isSNLoggedIn and getSessionState run both before and after the login, so the assertions
        // below can compare the two states.
        start("adult", "call isSNLoggedIn" + GP, "call getSessionState" + GP, LOGIN, "wait 0.1",
                "call isSNLoggedIn" + GP, "call getSessionState" + GP, "call getCurrentUser \"u\"" + GP, "wait 0.1");
        assertTrue(host.has("activity com.alretix.msdk.internal.GooglePlayActivity"));
        assertEquals("{\"status\":0,\"result\":null}", result("o"));
        assertEquals("[return isSNLoggedIn false, return isSNLoggedIn true]", host.lines("return isSNLoggedIn").toString());
        // Only the end of the list is checked: the getSessionState after login gives state 8,
        // directly after one ending in (4).
        assertTrue(host.lines("return getSessionState").toString().endsWith("(4), return getSessionState com.alretix.msdk.MSDKSessionState(8)]"));
        assertTrue(result("u").contains("\"googlePlayID\":\"g3\""));
    }

    @Test
    public void openSessionFailsForAnUnderagePersonAndOnANetworkError() throws Exception {
        start("child", LOGIN, "wait 0.1");
        assertEquals("{\"status\":12,\"result\":null}", result("o"));
        // Setting googleplay.data between calls switches the fake data for the next openSession,
        // here the offline file.
        host.run("call closeSession \"c\"" + GP, "wait 0.1", "set googleplay.data src/test/resources/googleplay/offline.json",
                "call openSession \"n\"" + GP, "wait 0.1", "call isSNLoggedIn" + GP);
        assertEquals("{\"status\":8,\"result\":null}", result("n"));
        assertTrue(host.has("return isSNLoggedIn false"));
    }

    @Test
    public void unlockAchievementCompletesAfterTheDelay() throws Exception {
        // a0 runs before login and returns status 5 at once; a1 names an achievement that is not
        // in the data and keeps status 4; a2 is still pending half a second later.
        start("adult", "call unlockAchievement \"a0\" \"first_win\"", LOGIN, "wait 0.1",
                "call unlockAchievement \"a1\" \"nope\"", "wait 0.1", "call unlockAchievement \"a2\" \"first_win\"", "wait 0.5");
        assertTrue(host.has("return unlockAchievement com.alretix.msdk.MSDKStatus(5)"));
        assertEquals("{\"status\":4,\"result\":null}", result("a1"));
        assertFalse(host.has("unlockAchievementComplete a2"));
        // Three seconds of real time pass before the check, and the host wait after it lets the
        // completion be delivered before result reads it.
        Thread.sleep(3000);
        host.run("wait 0.1");
        assertEquals("{\"status\":0,\"result\":\"first_win\"}", result("a2"));
    }

    @Test
    public void viewAchievementsCompletesWhenItsScreenCloses() throws Exception {
        // The second viewAchievements, made while the first screen is open, returns status 6 at
        // once; the first completes only once "back" closes the screen.
        start("adult", LOGIN, "wait 0.1", "call viewAchievements \"v\"", "wait 0.1", "call viewAchievements \"v2\"");
        assertTrue(host.has("activity com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        assertTrue(host.has("return viewAchievements com.alretix.msdk.MSDKStatus(6)"));
        assertFalse(host.has("viewAchievementsComplete"));
        host.run("back", "wait 0.1");
        assertEquals("{\"status\":0,\"result\":null}", result("v"));
    }

    @Test
    public void closeSessionSignsOutAndPublishActivityIsNotImplemented() throws Exception {
        // publishActivity runs before login and returns status 7 straight away.
        start("adult", "call publishActivity \"p\"" + GP + " {}", LOGIN, "wait 0.1", "call closeSession \"c\"" + GP, "wait 0.1",
                "call isSNLoggedIn" + GP);
        assertTrue(host.has("return publishActivity com.alretix.msdk.MSDKStatus(7)"));
        assertEquals("{\"status\":0,\"result\":null}", result("c"));
        // After closeSession there is exactly one isSNLoggedIn return, and it is false.
        assertEquals("[return isSNLoggedIn false]", host.lines("return isSNLoggedIn").toString());
    }
}
