/*
 * Checks the launch from ViewStart. The first launch requests a user id, sends one ad-page link
 * outside the app and finishes; later launches keep the saved id and go on to the movie.
 * Connection failures are scripted with app.server.failNext, and app.answer returns the activity
 * that follows each answered dialog.
 */
package com.renralia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.renralia.activity.implement.ViewMovie;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: the launch from ViewStart. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void firstLaunchOpensTheAdPageAndTheNextGoesToTheMovie() {
		// The first launch finishes at once, after handing the ad page to an outside app.
		assertTrue(app.launch().isFinishing());
		String uid = ApiPreferences.loadAplUid(app.app);
		assertEquals(1, app.outside.size());
		assertTrue(app.outside.get(0).getDataString().startsWith(define.URL_AD + "?ada="));
		assertEquals(1, app.server.getRequests(define.URL_GET_USER_ID).size());

		assertTrue(app.launch() instanceof ViewMovie);
		// The same id is kept and app.outside still holds one link: the ad page opens only on the
		// first launch.
		assertEquals(uid, ApiPreferences.loadAplUid(app.app));
		assertEquals(1, app.outside.size());
	}

	@Test
	public void lowStorageIsWarnedBeforeTheMovie() {
		app.launch();
		// 10 * 1024 * 1024 = 10485760 bytes free is low enough to raise the storage warning;
		// confirming it goes on to the movie.
		app.storage(10 * 1024 * 1024L);
		app.launch();
		assertEquals(define.CONNECT_MEMORY_CHECK, app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE) instanceof ViewMovie);
	}

	@Test
	public void failedConnectionAsksToRetryThenGivesUp() {
		// One failure: the retry answered yes succeeds, so the launch goes on to the ad page.
		app.server.failNext(define.URL_GET_USER_ID, 1);
		app.launch();
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.outside.get(0).getDataString().startsWith(define.URL_AD));

		// Five failures in a row: attempts one to four each end in a retry question, and the fifth
		// shows CONNECT_ERROR instead, whose OK opens the error screen.
		app.server.failNext(define.URL_GET_USER_ID, 5);
		app.launch();
		for (int i = 0; i < 4; i++) {
			assertEquals(define.CONNECT_RETRY, app.dialogText());
			app.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(define.CONNECT_ERROR, app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE) instanceof VLViewErrorActivity);
	}

	@Test
	public void refusingToRetryGoesToTheErrorScreen() {
		app.server.failNext(define.URL_GET_USER_ID, 1);
		app.launch();
		// Declining the first retry goes straight to the error screen.
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
	}
}
