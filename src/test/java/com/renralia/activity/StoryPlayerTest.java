/*
 * Drives VLViewUnityActivity, which hands a story to Unity as a Load message to _main with a JSON
 * payload; lastLoad reads the last entry of UnityPlayer.SENT_MESSAGES, which setUp clears. story
 * builds the intent the chapter page sends, with story-type and scenario ids. Other tests cover an
 * intent without ids sending the user back to ViewStart, and the static
 * VLViewUnityActivity.finishFlag closing a player when it shows again.
 */
package com.renralia.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;

import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.ViewStart;
import com.renralia.start.AppDriver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J31: the story player on the Unity stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayerTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		UnityPlayer.SENT_MESSAGES.clear();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The intent the chapter page builds for "read" (ViewWebChapter, view_id 7). */
	private Intent story(int gstoryTypeId, int scenarioId) {
		return ViewEnum.UNITY.getIntent(app.app).putExtra("put_extra_gstory_type_id", gstoryTypeId)
				.putExtra("put_extra_scenario_id", scenarioId);
	}

	private JSONObject lastLoad() throws Exception {
		// Each entry is read as target object, method name and JSON payload.
		String[] last = UnityPlayer.SENT_MESSAGES.get(UnityPlayer.SENT_MESSAGES.size() - 1);
		assertEquals("_main", last[0]);
		assertEquals("Load", last[1]);
		return new JSONObject(last[2]);
	}

	@Test
	public void readingAStorySendsLoadWithTheStory() throws Exception {
		// Names are stored before the player opens so the Load payload carries them.
		ApiPreferences.savePlayFirstName(app.app, "Mia");
		ApiPreferences.savePlayLastName(app.app, "Rose");
		assertTrue(app.start(story(101, 1011)) instanceof VLViewUnityActivity);
		JSONObject load = lastLoad();
		assertEquals(ApiPreferences.loadAplUid(app.app), load.getString("dlap_uid"));
		assertEquals(define.URL_DOMAIN + "/", load.getString("domain"));
		assertEquals(1011, load.getInt("scenario_id"));
		assertEquals(101, load.getInt("gstory_type_id"));
		assertEquals("Mia", load.getString("first_name"));
		assertEquals("Rose", load.getString("last_name"));
		assertTrue(ApiPreferences.loadUnityActivateFlg(app.app));
		// The driver's description of the state includes the loaded scenario.
		assertTrue(app.describe().contains("\"scenario_id\":1011"));

		// The story ends (Unity opens the navigation); the next story goes to the same player.
		app.hold(com.renralia.activity.implement.ViewWebChapter.class);
		app.unity("{\"clear_flag\":\"0\",\"return_view_id\":\"5\",\"next_season_id\":\"1\",\"next_gstory_type_id\":\"102\",\"next_free_play_flag\":\"0\"}");
		assertTrue(app.start(story(102, 1021)) instanceof VLViewUnityActivity);
		assertEquals(1021, lastLoad().getInt("scenario_id"));
		// Two messages in all: the second story reuses the player and sends exactly one more Load.
		assertEquals(2, UnityPlayer.SENT_MESSAGES.size());
	}

	@Test
	public void withoutStoryExtrasItGoesBackToTheStart() {
		app.hold(ViewStart.class);
		// Without ids the player finishes, ViewStart is requested, no Load goes out and the
		// activate flag stays false.
		assertTrue(app.start(ViewEnum.UNITY.getIntent(app.app)).isFinishing());
		assertNotNull(app.held(ViewStart.class));
		assertTrue(UnityPlayer.SENT_MESSAGES.isEmpty());
		assertFalse(ApiPreferences.loadUnityActivateFlg(app.app));
	}

	/** A story plays; home then opens an outside link (finishFlag) and the user comes back to the player. */
	private VLViewUnityActivity backAfterHomeClosedIt() {
		// Built directly so each lifecycle step can be driven in order.
		ActivityController<VLViewUnityActivity> player = Robolectric.buildActivity(VLViewUnityActivity.class, story(101, 1011)).setup();
		player.pause().stop();
		// Set while the player is stopped, so restart and resume find it.
		VLViewUnityActivity.finishFlag = true;
		player.restart().resume();
		return player.get();
	}

	@Test
	public void aPlayerClosedFromHomeFinishesWhenShownAgain() {
		assertTrue(backAfterHomeClosedIt().isFinishing());
	}

	@Test
	public void keysAfterThePlayerIsReleasedDoNotCrash() {
		VLViewUnityActivity player = backAfterHomeClosedIt();
		// No assertion: the test passes when both key events are dispatched without throwing.
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
	}
}
