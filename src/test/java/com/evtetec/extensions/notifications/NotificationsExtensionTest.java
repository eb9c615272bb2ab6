/*
 * Runs the notifications extension in a HostScript host and checks the event, return and
 * notification lines it writes to host.output. The tests cover push registration, where the token
 * is delivered once and then reported again from storage, and unregistering. They also check that
 * a push broadcast is shown as a notification only in the background, and that local notifications
 * fire only in the background and can be cancelled by group id. starting filters the output by
 * prefix, so an assertion can count the lines of one kind or take the first.
 */
package com.evtetec.extensions.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alretix.host.HostScript;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsExtensionTest {
	static final String START = "extension com.evtetec.extensions.notifications.NotificationsExtension";
	/**
	 * The "parameters" JSON is the payload returned in the foreground event, and the ALERT text
	 * becomes the notification's text.
	 */
	static final String PUSH = "broadcast com.google.android.c2dm.intent.RECEIVE parameters={\"gift\":7} com.urbanairship.push.ALERT=Gift";

	/**
	 * Output lines are kept in order, so get(0) is the first line with the prefix.
	 */
	static List<String> starting(HostScript host, String prefix) {
		return host.output.stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
	}

	@Test
	public void registerPushDeliversTokenOnceThenFromStore() throws Exception {
		HostScript host = new HostScript();
		host.run(START, "call registerPush");
		// registerPush with no sender argument emits no event at all.
		assertTrue(starting(host, "event ").isEmpty());
		host.run("call registerPush \"42\"");
		assertEquals("event REGISTERING success", starting(host, "event ").get(0));
		String token = starting(host, "event TOKEN_SUCCESS").get(0);
		// The token event carries an apmid of hex digits and dashes and a registrationId of word
		// characters.
		assertTrue(token, token.matches("event TOKEN_SUCCESS \\{\"apmid\":\"[-0-9a-f]+\",\"registrationId\":\"\\w+\"\\}"));
		// The output is cleared so the events of the second registration can be counted on their
		// own.
		host.output.clear();
		host.run("call registerPush \"42\"");
		// With the same sender, the second call emits one event, identical to the first token
		// line, and no REGISTERING event.
		assertEquals(token, starting(host, "event ").get(0));
		assertEquals(1, starting(host, "event ").size());
	}

	@Test
	public void emptySenderFails() throws Exception {
		HostScript host = new HostScript();
		host.run(START, "call registerPush \"\"");
		assertTrue(host.has("event TOKEN_FAIL INVALID_SENDER"));
		assertFalse(host.has("TOKEN_SUCCESS"));
	}

	@Test
	public void unregisterPushReportsIdAndForgetsIt() throws Exception {
		HostScript host = new HostScript();
		host.run(START, "call registerPush \"42\"");
		// The registrationId is pulled out of the token JSON so it can be matched against the
		// UNREGISTERED event.
		String id = host.lines("TOKEN_SUCCESS").get(0).replaceAll(".*\"registrationId\":\"(\\w+)\".*", "$1");
		host.run("call unregisterPush");
		assertTrue(host.has("event UNREGISTERING success"));
		assertTrue(host.has("event UNREGISTERED " + id));
		host.output.clear();
		host.run("call registerPush \"42\"");
		// After unregistering, a new registration starts over with REGISTERING instead of
		// repeating a stored token.
		assertEquals("event REGISTERING success", starting(host, "event ").get(0));
	}

	@Test
	public void pushMessageNotifiesOnlyInBackground() throws Exception {
		HostScript host = new HostScript();
		host.run(START, "background", PUSH);
		assertTrue(starting(host, "notification ").get(0).matches("notification \\d+ title=Example text=Gift number=0"));
		// the user can swipe it away
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The FLAG_ONGOING_EVENT bit is clear on the posted notification.
		assertEquals(0, manager.getActiveNotifications()[0].getNotification().flags & Notification.FLAG_ONGOING_EVENT);
		assertFalse(host.has("event NOTIFICATION_RECEIVED_WHEN_IN_FOREGROUND"));
		host.output.clear();
		// The PING broadcast, which has no parameters, produces nothing; in the foreground the
		// push then gives exactly one event with the parameters JSON and no notification.
		host.run("broadcast com.google.android.c2dm.intent.RECEIVE com.urbanairship.push.PING=ping", "foreground", PUSH);
		assertTrue(starting(host, "notification ").isEmpty());
		assertEquals("event NOTIFICATION_RECEIVED_WHEN_IN_FOREGROUND {\"gift\":7}", starting(host, "event ").get(0));
		assertEquals(1, starting(host, "event ").size());
	}

	@Test
	public void localNotificationFiresInBackgroundOnly() throws Exception {
		HostScript host = new HostScript();
		// Of the three schedules, only the full one with a positive first argument returns an id
		// ("game" followed by digits). The two-argument call and the one starting with -1 return
		// null. After two seconds in the background exactly one notification fires, from the
		// fourth, fifth and second arguments.
		host.run(START, "call scheduleLocalNotification 1 \"Full\" \"ding\" 3 \"Lives\" \"tick\" \"game\"",
				"call scheduleLocalNotification 1 \"Few\"",
				"call scheduleLocalNotification -1 \"Neg\" \"ding\" 1 \"Neg\" \"tick\" \"game\"",
				"background", "wait 2");
		assertTrue(starting(host, "return ").get(0).matches("return scheduleLocalNotification \"game\\d+\""));
		assertEquals(2, starting(host, "return scheduleLocalNotification null").size());
		assertEquals(1, starting(host, "notification ").size());
		// The notification id may be negative.
		assertTrue(starting(host, "notification ").get(0).matches("notification -?\\d+ title=Lives text=Full number=3"));
		assertTrue(host.has("event COMING_FROM_NOTIFICATION "));
		host.output.clear();
		// In the foreground the same schedule gives a log line containing "Skipping" and no
		// notification or event.
		host.run("foreground", "call scheduleLocalNotification 1 \"Full\" \"ding\" 3 \"Lives\" \"tick\" \"game\"", "wait 2");
		assertTrue(host.has("Skipping"));
		assertTrue(starting(host, "notification ").isEmpty() && starting(host, "event ").isEmpty());
	}

	@Test
	public void cancelAllStopsOnlyThatGame() throws Exception {
		HostScript host = new HostScript();
		// Cancelling group "game" removes only the first schedule, so only the notification titled
		// Other fires.
		host.run(START, "call scheduleLocalNotification 1 \"A\" \"ding\" 1 \"Mine\" \"tick\" \"game\"",
				"call scheduleLocalNotification 1 \"B\" \"ding\" 1 \"Other\" \"tick\" \"other\"",
				"call cancelAllLocalNotifications \"game\"", "background", "wait 2");
		assertEquals(1, starting(host, "notification ").size());
		assertTrue(host.has("title=Other"));
	}
}
