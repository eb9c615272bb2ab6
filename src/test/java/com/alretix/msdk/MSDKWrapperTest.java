/*
 * Robolectric tests of the MSDK extension, driven through HostScript with player, Facebook and
 * Google Play data read from JSON test files. loggedIn prepares a host that has the library
 * initialized and a Facebook session open, then runs the test's own lines. handle calls
 * getPlayerHandle, waits and fetches the stored result by uuid, returning the last retrieveResult
 * line.
 */
package com.alretix.msdk;

import com.alretix.host.HostScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MSDKWrapperTest {
	/**
	 * Social-network arguments are JSON objects with a value field, and these constants send 1 for
	 * Facebook and 2 for Google Play.
	 */
	private static final String FACEBOOK = "{\"value\":1}", GOOGLE_PLAY = "{\"value\":2}";

	/** The library initialized with the test data, and a Facebook login as user 100 (player p1). */
	private HostScript loggedIn(String... lines) throws Exception {
		HostScript host = new HostScript();
		// The final wait 1 lets the session open complete before the test's lines run.
		host.run("set msdk.data src/test/resources/msdk/players.json",
				"set facebook.data src/test/resources/msdk/facebook.json",
				"set googleplay.data src/test/resources/msdk/googleplay.json",
				"extension com.alretix.msdk.wrapper.air.androidlib.MSDK",
				"call initializeLibrary \"i\" \"app\"", "call openSession \"o\" " + FACEBOOK, "wait 1");
		host.run(lines);
		return host;
	}

	private static String handle(HostScript host, String uuid) throws Exception {
		host.run("call getPlayerHandle \"" + uuid + "\"", "wait 0.1", "call retrieveResult \"" + uuid + "\"");
		// The last retrieveResult line is taken because the host keeps the returns of earlier
		// handle calls.
		return host.lines("return retrieveResult").get(host.lines("return retrieveResult").size() - 1);
	}

	@Test
	public void initializeLibraryMakesTheOtherCallsReady() throws Exception {
		HostScript host = new HostScript();
		// Calls made before initializeLibrary must return MSDKStatus(5), while initializeLibrary
		// returns 0 and later fires its completion event with uuid c.
		host.run("extension com.alretix.msdk.wrapper.air.androidlib.MSDK", "call getStrangers \"a\" 0 5",
				"call openSession \"b\" " + FACEBOOK, "call initializeLibrary \"c\" \"app\"", "wait 0.1");
		assertTrue(host.has("return getStrangers com.alretix.msdk.MSDKStatus(5)"));
		assertTrue(host.has("return openSession com.alretix.msdk.MSDKStatus(5)"));
		assertTrue(host.has("return initializeLibrary com.alretix.msdk.MSDKStatus(0)"));
		assertTrue(host.has("event initializeLibraryComplete c"));
	}

	@Test
	public void retrieveResultGivesTheResultOnce() throws Exception {
		// The first fetch for o returns status 0 with a null result and the second returns null,
		// so a stored result is handed out once.
		HostScript host = loggedIn("call retrieveResult \"o\"", "call retrieveResult \"o\"");
		assertTrue(host.has("event openSessionComplete o"));
		assertEquals("return retrieveResult {\"status\":0,\"result\":null}", host.lines("return retrieveResult").get(0));
		assertEquals("return retrieveResult null", host.lines("return retrieveResult").get(1));
	}

	@Test
	public void completionsArriveAtTheRunFrameInterval() throws Exception {
		// The completion must still be missing at 0.9 seconds and must be present after another
		// 0.2.
		HostScript host = loggedIn("call setRunFrameInterval 1000", "call getPlayerHandle \"h\"", "wait 0.9");
		assertFalse(host.has("event getPlayerHandleComplete"));
		host.run("wait 0.2");
		assertTrue(host.has("event getPlayerHandleComplete h"));
	}

	@Test
	public void playerHandleIsReadAndChanged() throws Exception {
		HostScript host = loggedIn();
		assertEquals("return retrieveResult {\"status\":0,\"result\":\"Ann\"}", handle(host, "a"));
		// The empty handle must be refused with MSDKStatus(4), while the non-empty one completes,
		// and the next read must show it.
		host.run("call changePlayerHandle \"c\" \"\"", "call changePlayerHandle \"d\" \"Annie\"", "wait 0.1");
		assertTrue(host.has("return changePlayerHandle com.alretix.msdk.MSDKStatus(4)"));
		assertTrue(host.has("event changePlayerHandleComplete d"));
		assertTrue(handle(host, "b").contains("\"Annie\""));
		// with no network logged in there is no player
		host.run("call closeSession \"e\" " + FACEBOOK, "call closeSession \"f\" " + GOOGLE_PLAY, "wait 1",
				"call getPlayerHandle \"g\"");
		// With both sessions closed, getPlayerHandle must return MSDKStatus(5) at once.
		assertTrue(host.has("return getPlayerHandle com.alretix.msdk.MSDKStatus(5)"));
	}

	@Test
	public void neighborsAndStrangersArePaged() throws Exception {
		// The two numbers follow the uuid. Neighbors from 0 start at p2, strangers from 1 start at
		// p4, and strangers from 5 give an empty result object.
		HostScript host = loggedIn("call getNeighbors \"n\" 0 10", "call getStrangers \"s\" 1 5",
				"call getStrangers \"t\" 5 5", "wait 0.1",
				"call retrieveResult \"n\"", "call retrieveResult \"s\"", "call retrieveResult \"t\"");
		// The regex requires the list to open with the named player and to contain no further
		// array before it closes.
		assertTrue(host.lines("return retrieveResult").get(0).matches(".*\\[\\{\"playerID\":\"p2\"[^\\[]*\\}\\]\\}\\}"));
		assertTrue(host.lines("return retrieveResult").get(1).matches(".*\\[\\{\"playerID\":\"p4\"[^\\[]*\\}\\]\\}\\}"));
		assertEquals("return retrieveResult {\"status\":0,\"result\":{}}", host.lines("return retrieveResult").get(2));
	}

	@Test
	public void idMappingConflictKeepsThePlayerTheResolutionNames() throws Exception {
		// Resolution 1 followed by a Google Play login must make later handle reads return the
		// mapped player's handle.
		HostScript host = loggedIn("call setIDMappingConflictResolution 1", "call openSession \"g\" " + GOOGLE_PLAY, "wait 1");
		assertTrue(host.has("event openSessionComplete g"));
		assertTrue(handle(host, "a").contains("\"Cy\""));
		// a new run: Google Play user g3 is mapped to p3 again, and the current player p1 is kept
		host = loggedIn("call setIDMappingConflictResolution 0", "call openSession \"g\" " + GOOGLE_PLAY, "wait 1");
		// Resolution 0 in a fresh host must keep the original player's handle.
		assertTrue(handle(host, "b").contains("\"Ann\""));
		// A value of 2 must be refused with MSDKStatus(4).
		host.run("call setIDMappingConflictResolution 2");
		assertTrue(host.has("return setIDMappingConflictResolution com.alretix.msdk.MSDKStatus(4)"));
	}
}
