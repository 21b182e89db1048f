/*
 * Checks, under Robolectric, that the push registration token is saved in the preferences, that a
 * delivered push message becomes a notification, and that opening the notification reports the
 * open to the server with the message's ids. Each test gets a fresh AppDriver in setUp, which is
 * launched once and given the downloaded files, and the driver is stopped in tearDown. The third
 * test checks that a failed open report is sent once more at the next launch and then not again.
 */
package com.renralia.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.GameServer;

/** J36: push registration, the notification, and the push-open result of a launch from it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		DownloadedFiles.fetch(app.app);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Reads the notifications posted so far through Robolectric's shadow of the notification
	 * manager. The list is empty again once the notification is opened, as the first test checks.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Builds a push payload from alternating keys and values, so ("message", "Hi", "reserved_id",
	 * "7") gives two string entries. An odd count of arguments throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Bundle message(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	@Test
	public void theTokenIsKeptAndANotificationLaunchSendsTheOpenResult() throws Exception {
		String token = GCMRegistrar.getRegistrationId(app.app);
		assertTrue(token.startsWith("stub-"));
		assertEquals(token, ApiPreferences.loadPushToken(app.app));

		// A second launch runs with the token already saved, and the test expects the token to be
		// unchanged at the end.
		app.launch();
		app.push(message("message", "New chapter out", "reserved_id", "12", "open_pattern_id", "3"));
		Notification n = notifications().get(0);
		assertEquals("New chapter out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only showing the notification sends no open result; the request appears only after the
		// notification is opened.
		assertNull(app.server.getLastRequest(define.URL_PUSH_OPEN_RESULT));

		assertTrue(app.notification() instanceof ViewMovie);
		assertTrue(notifications().isEmpty());
		JSONObject sent = app.server.getLastRequest(define.URL_PUSH_OPEN_RESULT).json();
		assertEquals(ApiPreferences.loadAplUid(app.app), sent.getString("dlap_uid"));
		assertEquals("12", sent.getString("reserved_id"));
		assertEquals("3", sent.getString("open_pattern_id"));
		assertEquals(token, ApiPreferences.loadPushToken(app.app));
	}

	@Test
	public void aMessageWithoutTextShowsTheDefaultText() {
		app.push(message("reserved_id", "5"));
		assertEquals(define.NOTIFICATION_MESSAGE,
				notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anOpenResultThatFailsIsSentAtTheNextStartOnly() {
		app.push(message("message", "Hi", "reserved_id", "7"));
		// The first open-result request fails. Opening the notification sends that failing
		// request, and the next launch resends it, so two requests are sent in all and the second
		// carries reserved_id 7. A third launch sends nothing more.
		app.server.failNext(define.URL_PUSH_OPEN_RESULT, 1);
		app.notification();
		app.launch();
		List<GameServer.Request> sent = app.server.getRequests(define.URL_PUSH_OPEN_RESULT);
		assertEquals(2, sent.size());
		assertEquals("7", sent.get(1).param("reserved_id"));
		app.launch();
		assertEquals(2, app.server.getRequests(define.URL_PUSH_OPEN_RESULT).size());
	}
}
