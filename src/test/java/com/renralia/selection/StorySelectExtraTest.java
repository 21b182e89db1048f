/*
 * Checks the extra story select grid for season 4 under Robolectric through AppDriver. The tests
 * cover the list request it sends, which slots are enabled or badged, paging with the two pager
 * buttons, and the intents its buttons start. Setup stretches the frame delay before launching so
 * the pagers' animation stays short. Retries of the list request are tested by queueing failures
 * on the stub server and answering the dialogs.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.function.DownloadedFiles;
import com.renralia.start.AppDriver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** J23: the extra story select grid (ViewStorySelectExtra). */
@RunWith(RobolectricTestRunner.class)
public class StorySelectExtraTest {

	private static final String LIST = "appli_get_story_for_genre.cgi";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Robolectric plays an animation to its end in 15 ms frames; the pagers' jiggle runs
		// 10,000,000 ms, so longer frames keep each drawing short.
		ShadowChoreographer.setFrameDelay(Duration.ofSeconds(10));
		app = new AppDriver(false);
		app.launch();
		DownloadedFiles.fetch(app.app);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * 0 opens the first page; a story id opens the page that holds that story, as 709 shows.
	 */
	private void storySelect(int gstory) {
		app.start(ViewEnum.STORY_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 4)
				.putExtra("put_extra_gstory_type_id", gstory));
	}

	/**
	 * A slot counts as badged when its option image has a drawable.
	 */
	private boolean badge(int slot) {
		return ((ImageView) app.view("optionImage" + slot)).getDrawable() != null;
	}

	@Test
	public void pagesThroughTheStoriesAndOpensTheIntroOfTheOneTapped() {
		// Only 701 is granted, so slot 1 is badged and slot 2 is not.
		app.server.grant(ApiPreferences.loadAplUid(app.app), "tokso_en_story_701");
		storySelect(0);
		assertEquals("4", app.server.getLastRequest(LIST).param("season_id"));
		// 701 paid, 703 not displayed (locked), nine stories: a second page.
		assertTrue(app.view("selectStory1").isEnabled() && badge(1));
		assertTrue(app.view("selectStory2").isEnabled() && !badge(2));
		// Slot 3 is disabled but still badged.
		assertFalse(app.view("selectStory3").isEnabled());
		assertTrue(badge(3));
		assertEquals(View.VISIBLE, app.view("pagerRight").getVisibility());
		assertEquals(View.INVISIBLE, app.view("pagerLeft").getVisibility());

		// The second page holds one story, so slot 2 there is disabled and no page follows it.
		app.tap("pagerRight");
		assertTrue(app.view("selectStory1").isEnabled());
		assertFalse(app.view("selectStory2").isEnabled());
		assertEquals(View.INVISIBLE, app.view("pagerRight").getVisibility());
		app.tap("pagerLeft");
		assertEquals(View.INVISIBLE, app.view("pagerLeft").getVisibility());

		// On page one, slot 2 is story 702; back code 1 lets the intro return here.
		Expect.starts(ViewEnum.EXTRA_STORY_INTRO, app.tapStarts("selectStory2"),
				"put_extra_season_id", 4, "put_extra_gstory_type_id", 702, "put_extra_story_intro_back", 1);
	}

	@Test
	public void comingBackFromAnIntroOpensItsPageAndHomeLeaves() {
		// Story 709 opens on page two, with the left pager showing and 709 in slot 1.
		storySelect(709);
		assertEquals(View.VISIBLE, app.view("pagerLeft").getVisibility());
		Expect.starts(ViewEnum.EXTRA_STORY_INTRO, app.tapStarts("selectStory1"), "put_extra_gstory_type_id", 709);
		storySelect(0);
		Expect.starts(ViewEnum.HOME, app.tapStarts("buttonHome"), "put_extra_season_id", 4);
	}

	@Test
	public void refusingToRetryEndsTheScreenAndItsWork() {
		// Refusing the first retry ends the screen after a single request.
		app.server.failNext(LIST, 9);
		storySelect(0);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
		assertEquals(1, app.server.getRequests(LIST).size());
	}

	@Test
	public void afterFourRetriesTheErrorEndsTheScreen() {
		app.server.failNext(LIST, 9);
		storySelect(0);
		// Four yes answers make five requests in all; after the fifth failure the connection error
		// shows, and confirming it finishes the screen.
		for (int i = 0; i < 4; i++) {
			app.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(define.CONNECT_ERROR, app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE).isFinishing());
		assertEquals(5, app.server.getRequests(LIST).size());
	}
}
