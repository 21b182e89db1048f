/*
 * Feeds unparseable story data, the string "{", to the app through AppDriver.unity and checks the
 * error report posted to GameServer: the sender's uid, the app version and the exception text. It
 * then checks that a report whose request fails is not resent and that turning the feature off
 * stops reports.
 */
package com.renralia.function;

import static org.junit.Assert.*;

import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import stubserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J38: an error the app catches is reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void unreadableStoryDataFromUnityIsReported() {
		app.unity("{");
		GameServer.Request report = app.server.getLastRequest(define.URL_ERROR_CODE);
		assertEquals(ApiPreferences.loadAplUid(app.app), report.param(define.DLAPUID_PARAM));
		assertEquals("1", report.param(define.APPVER_PARAM));
		// Parsing "{" throws a JSONException, whose class name opens the error text.
		assertTrue(report.param(define.ERROR_PARAM).startsWith("org.json.JSONException"));
	}

	@Test
	public void aReportIsSentOnceEvenWhenItFailsAndNotAtAllWhenTurnedOff() {
		app.server.failNext(define.URL_ERROR_CODE, 1);
		app.unity("{");
		// The failed report produced only one request, so it was not retried; after
		// setProvide(false) the same error sends nothing more.
		assertEquals(1, app.server.getRequests(define.URL_ERROR_CODE).size());
		FuncSendError.setProvide(app.app, false);
		app.unity("{");
		assertEquals(1, app.server.getRequests(define.URL_ERROR_CODE).size());
	}
}
