/*
 * Drives the first-run screens through AppDriver, which starts activities, taps views by their id
 * name, answers dialogs and records server requests. setUp builds a fresh driver for each test and
 * tearDown stops it. Each test checks which activity a step lands on, what ApiPreferences holds
 * and which dialog text shows. Most tests call app.launch() first, because the first launch
 * registers the user and finishes on the ad page (see LaunchTest); only a later launch reaches the
 * movie.
 */
package com.renralia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.VideoView;

import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewMovie;
import com.renralia.activity.implement.ViewRoadMapFirst;
import com.renralia.activity.implement.ViewTitle;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.g.tokso.en.ViewStart;
import com.renralia.start.AppDriver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** J02, J03, J04 and J09: the mail link, the opening movie, the title and the first home. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Passed false, as in most tests here; HomeTest takes the same flag from the print system
		// property.
		app = new AppDriver(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private Activity open(String link) {
		// Builds a VIEW intent with the link as its data and aims it at ViewStart with setClass,
		// so ViewStart receives the link as it would from outside the app; returns the activity
		// the driver ends on.
		return app.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app.app, ViewStart.class));
	}

	@Test
	public void mailLinkSavesTheAddressAndGoesOnToTheMovie() {
		// This first launch only registers the user; the link opens below are later launches, so
		// they can reach the movie.
		app.launch();
		// A link without an address saves nothing and goes straight on.
		assertTrue(open("com.renralia.g.tokso.en://me.example.com") instanceof ViewMovie);
		assertNull(app.dialog());
		assertEquals("", ApiPreferences.loadMailAddress(app.app));

		// With an '@' the address is stored and a dialog showing it must be confirmed before the
		// movie opens.
		open("com.renralia.g.tokso.en://me@example.com");
		assertEquals("me@example.com", ApiPreferences.loadMailAddress(app.app));
		assertEquals("me@example.com", app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE) instanceof ViewMovie);
	}

	@Test
	public void movieSkipsOnlyOnceSeenAndItsEndOpensTheTitle() {
		// The first launch ends on the ad page; only this second one opens the movie.
		app.launch();
		Activity movie = app.launch();
		VideoView video = (VideoView) movie.findViewById(R.id.titlevideoView1);
		assertEquals("android.resource://com.renralia.g.tokso.en/" + R.raw.tokso_op_01,
				shadowOf(video).getVideoURIString());
		// video(false) leaves the movie unfinished, so it stays in START, and a tap returns the
		// same activity unfinished: an unseen movie can't be skipped.
		app.video(false);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertSame(movie, app.tap("titlevideoView1"));
		assertFalse(movie.isFinishing());

		// Ending the movie opens the title and finishes the movie; on the next launch the same tap
		// skips straight to the title.
		assertTrue(app.video(true) instanceof ViewTitle);
		assertTrue(movie.isFinishing());
		app.launch();
		assertTrue(app.tap("titlevideoView1") instanceof ViewTitle);
	}

	@Test
	public void titleBlinksItsStartImageAndATapOpensTheDownload() {
		app.launch();
		Activity title = app.start(ViewEnum.TITLE.getIntent(app.app));
		// The start image fades in, and again 2 s after each end.
		View start = title.findViewById(R.id.startImageView);
		// Counts the animations started so far; idling 3 s, more than the 2 s gap, must add at
		// least one more.
		int blinks = shadowOf(start).getAnimations().size();
		assertTrue(blinks > 0 && shadowOf(start).getAnimations().get(0) instanceof AlphaAnimation);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(start).getAnimations().size() > blinks);
		// Tapping the background opens the download screen and finishes the title.
		assertTrue(app.tap("titleBg") instanceof ViewDL);
		assertTrue(title.isFinishing());
	}

	@Test
	public void firstHomeShowsThePrologueGuideThenTheStorySelectGuide() {
		app.launch();
		app.start(ViewEnum.HOME_FIRST.getIntent(app.app));
		// Opening the first home sends the status request.
		assertNotNull(app.server.getLastRequest(define.URL_GET_STATUS));
		assertEquals(View.VISIBLE, app.view("buttonTutoPrologue").getVisibility());
		assertEquals(View.GONE, app.view("buttonTutoStorySelect").getVisibility());
		// Reading the prologue sets the stored prologue flag; the next first home checks it to
		// show the story-select button instead.
		Activity player = app.tap("buttonTutoPrologue");
		assertTrue(player instanceof VLViewUnityActivity);
		// The prologue the server names.
		assertEquals(define.prologueTypeId, player.getIntent().getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(define.prologueScenarioId, player.getIntent().getIntExtra("put_extra_scenario_id", 0));
		assertTrue(define.prologueScenarioId > 0);
		assertTrue(ApiPreferences.loadTutorialPrologueFlg(app.app));

		app.start(ViewEnum.HOME_FIRST.getIntent(app.app));
		assertEquals(View.VISIBLE, app.view("buttonTutoStorySelect").getVisibility());
		assertTrue(app.tap("buttonTutoStorySelect") instanceof ViewRoadMapFirst);
	}

	@Test
	public void aFirstHomeEndedWhileItsConnectionWaitsLetsTheNextOneLoad() {
		app.launch();
		// Only the next status request fails, so the screen shows the retry question.
		app.server.failNext(define.URL_GET_STATUS, 1);
		app.start(ViewEnum.HOME_FIRST.getIntent(app.app));
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		// The system ends the screen while its retry question waits.
		app.current.finish();
		app.start(ViewEnum.HOME_FIRST.getIntent(app.app));
		// The prologue button showing means this second screen got its status answer even though
		// the first was ended mid-retry.
		assertEquals(View.VISIBLE, app.view("buttonTutoPrologue").getVisibility());
	}
}
