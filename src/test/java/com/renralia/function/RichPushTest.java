/*
 * Checks the overlay shown for a push that has a body or an image, instead of a notification. The
 * tests cover its texts and image, its start and stop buttons, its behaviour on rotation, a
 * restart of its service without an intent, and the fallback to a plain notification. setUp
 * launches twice, with the downloaded files fetched in between, and only then turns rich push on
 * through FuncRichPush.setProvide. Each test stops the driver in tearDown.
 */
package com.renralia.function;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.activity.implement.ViewMovie;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J37: the rich-push overlay, with RICH_PUSH turned on after the start wrote the flags. */
@RunWith(RobolectricTestRunner.class)
public class RichPushTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		DownloadedFiles.fetch(app.app);
		app.launch();
		FuncRichPush.setProvide(app.app, true);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Pairs alternating key and value strings into a Bundle, so it needs an even count of
	 * arguments.
	 */
	private static Bundle message(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	/**
	 * A full rich push with a header, a body, an image name and a reserved id. The last test shows
	 * that a message alone gives a notification, not an overlay.
	 */
	private void richPush() {
		app.push(message("message", "Spring event", "body_message", "Read the new story", "img_name",
				"button_campaign.png", "reserved_id", "9"));
	}

	private static String text(View overlay, int id) {
		return ((TextView) overlay.findViewById(id)).getText().toString();
	}

	@Test
	public void theOverlayShowsThePushAndStartOpensTheApp() {
		richPush();
		assertEquals(1, app.overlays().size());
		View overlay = app.overlays().get(0);
		assertEquals("Spring event", text(overlay, R.id.header_text));
		assertEquals("Read the new story", text(overlay, R.id.body_text));
		// The drawable's width tells which picture was loaded. The named campaign image gives 160,
		// while an unknown name gives 144, the icon's width in the third test.
		assertEquals(160, ((ImageView) overlay.findViewById(R.id.push_image)).getDrawable().getIntrinsicWidth());

		// Start opens the movie screen, closes the overlay, sends the open result with reserved_id
		// 9, and clears the saved push message to an empty string.
		assertTrue(app.tap("start_button") instanceof ViewMovie);
		assertTrue(app.overlays().isEmpty());
		assertEquals("9", app.server.getLastRequest(define.URL_PUSH_OPEN_RESULT).param("reserved_id"));
		assertEquals("", FuncPreferences.loadPushMessage(app.app));
	}

	@Test
	public void stopClosesTheOverlayAndTheNextPushShowsAgain() {
		richPush();
		// Stop closes the overlay without sending an open result. A second push still shows an
		// overlay, so stopping does not block the next one. The final tap closes that overlay so
		// none is left when the driver stops.
		app.tap("stop_button");
		assertTrue(app.overlays().isEmpty());
		assertTrue(app.current instanceof ViewMovie);
		assertNull(app.server.getLastRequest(define.URL_PUSH_OPEN_RESULT));
		richPush();
		assertEquals(1, app.overlays().size());
		app.tap("stop_button");
	}

	@Test
	public void anUnknownImageShowsTheIconAndTurningKeepsOneOverlay() {
		app.push(message("message", "Hello", "body_message", "Body", "img_name", "no_such_image.png"));
		assertEquals(144, ((ImageView) app.overlays().get(0).findViewById(R.id.push_image)).getDrawable().getIntrinsicWidth());
		// Rotating to landscape swaps in the landscape layout and keeps the header text, but still
		// leaves a single overlay. Stopping before rotating back leaves no overlay at all.
		app.rotate(true);
		assertEquals(1, app.overlays().size());
		View overlay = app.overlays().get(0);
		assertEquals(R.layout.riched_push_information_land, overlay.getSourceLayoutResId());
		assertEquals("Hello", text(overlay, R.id.header_text));
		app.tap("stop_button");
		app.rotate(false);
		assertTrue(app.overlays().isEmpty());
	}

	@Test
	public void aServiceRestartedWithoutItsIntentShowsNothing() {
		// The service is built and created directly, outside any push, so that onStartCommand can
		// be called with a null intent.
		FuncRichPushLayerService service = Robolectric.buildService(FuncRichPushLayerService.class).create().get();
		// The system restarts a sticky service with no intent.
		service.onStartCommand(null, 0, 1);
		assertTrue(app.overlays().isEmpty());
	}

	@Test
	public void aPushWithoutBodyOrImageIsANotification() {
		app.push(message("message", "Plain news"));
		assertTrue(app.overlays().isEmpty());
		assertEquals("Plain news", org.robolectric.Shadows.shadowOf((android.app.NotificationManager) app.app
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).extras
				.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
	}
}
