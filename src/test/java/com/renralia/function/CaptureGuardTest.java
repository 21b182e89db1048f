/*
 * Opens the Unity story player through AppDriver and drives USB and power state to check that a
 * capture-guard overlay is added over the player and removed again. It also checks that no overlay
 * appears once the player is closed or the feature is turned off with FuncCheckCapture.setProvide.
 */
package com.renralia.function;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.renralia.activity.VLViewUnityActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.g.tokso.en.R;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39: the capture-guard overlay over the story player while the device is on USB. */
@RunWith(RobolectricTestRunner.class)
public class CaptureGuardTest {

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

	private void openPlayer() {
		// The story type and scenario ids make this a story start; an intent without them closes
		// the player, which the last test relies on.
		Intent intent = ViewEnum.UNITY.getIntent(app.app);
		intent.putExtra("put_extra_gstory_type_id", 101);
		intent.putExtra("put_extra_scenario_id", 1011);
		assertTrue(app.start(intent) instanceof VLViewUnityActivity);
	}

	@Test
	public void usbPowerCoversThePlayerAndUnpluggingUncoversIt() {
		openPlayer();
		assertTrue(app.overlays().isEmpty());
		app.usb(true);
		assertEquals(1, app.overlays().size());
		View guard = app.overlays().get(0);
		assertEquals(R.layout.overlay, guard.getSourceLayoutResId());
		// The guard is inflated from R.layout.overlay and its window has FLAG_SECURE set, which
		// keeps the window's content out of screenshots and screen recording.
		assertTrue((((WindowManager.LayoutParams) guard.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
		app.usb(false);
		assertTrue(app.overlays().isEmpty());
	}

	@Test
	public void aPlayerOpenedOnUsbIsCoveredAtOnceAndMainsPowerUncoversIt() {
		app.usb(true);
		openPlayer();
		assertEquals(1, app.overlays().size());
		// A sticky ACTION_BATTERY_CHANGED whose EXTRA_PLUGGED is AC means mains power, so the
		// guard is gone once settle() has delivered it.
		app.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC));
		app.settle();
		assertTrue(app.overlays().isEmpty());
		// With the feature turned off, plugging into USB again adds no overlay.
		FuncCheckCapture.setProvide(app.app, false);
		app.usb(true);
		assertTrue(app.overlays().isEmpty());
	}

	@Test
	public void aClosedPlayerNoLongerCoversTheScreen() {
		openPlayer();
		openPlayer();
		// A start without a story closes the player (onNewIntent); the next screen replaces it.
		app.start(ViewEnum.UNITY.getIntent(app.app));
		// launch() brings the start screen forward so no player is left, and USB power then covers
		// nothing.
		app.launch();
		app.usb(true);
		assertTrue(app.overlays().isEmpty());
	}
}
