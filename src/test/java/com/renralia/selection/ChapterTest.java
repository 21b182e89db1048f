/*
 * Checks the chapter page: the free-play popup that blocks links until OK is tapped, where the
 * read link leads with and without a registered mail address, the select, roadmap and home links,
 * and the retry count for a failing page. READ is the read link for scenario 1011 of story 101,
 * built on PAGE. Each test launches a fresh driver, and chapter() opens the page for season 1 and
 * story 101.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: the chapter page and the links it routes. */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	private static final String PAGE = "http://app.ggl.example.com/v3/ggl/cgi-bin/appli/view_chapter.cgi?se_id=1&";
	private static final String READ = PAGE + "view_id=7&scenario_id=1011&gstory_id=101";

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

	private void chapter() {
		app.start(ViewEnum.CHAPTER.getIntent(app.app).putExtra("put_extra_season_id", 1).putExtra("put_extra_gstory_type_id", 101));
	}

	@Test
	public void freePlayPopupHoldsTheLinksUntilOkThenReadGoesToTheMailPrompt() {
		// Unity returns with view 5 and the free-play flag, and the chapter page for season 1 and
		// story 101 is expected to open.
		assertTrue(app.unity("{\"clear_flag\":\"0\",\"return_view_id\":\"5\",\"next_season_id\":\"1\","
				+ "\"next_gstory_type_id\":\"101\",\"next_free_play_flag\":\"1\"}") instanceof ViewWebChapter);
		assertTrue(app.describe().contains("view_chapter.cgi?dlap_uid=" + ApiPreferences.loadAplUid(app.app) + "&season_id=1&gstory_id=101"));
		app.page(true);
		assertEquals(View.VISIBLE, app.view("freeBg").getVisibility());
		// While the popup shows, a link starts nothing.
		assertNull(app.linkStarts(READ));

		app.tap("buttonOk");
		assertEquals(View.INVISIBLE, app.view("freeBg").getVisibility());
		assertEquals(View.INVISIBLE, app.view("buttonOk").getVisibility());
		// With no saved mail address, read goes to the mail prompt and saves 101 as the current
		// story.
		Expect.starts(ViewEnum.MAIL_RESIST_PREREAD, app.linkStarts(READ), "put_extra_gstory_type_id", 101, "put_extra_scenario_id", 1011);
		assertEquals(101, FuncPreferences.loadNowGStoryTypeId(app.app));
	}

	@Test
	public void readWithARegisteredAddressStartsTheStory() {
		// Both the address and its init flag are saved, so the read link goes straight to the
		// story player.
		ApiPreferences.saveMailAddress(app.app, "me@example.com");
		ApiPreferences.saveInitMailAddressFlag(app.app, true);
		chapter();
		Expect.starts(ViewEnum.UNITY, app.linkStarts(READ), "put_extra_gstory_type_id", 101, "put_extra_scenario_id", 1011);
	}

	@Test
	public void storySelectRoadmapAndHomeLinks() {
		chapter();
		Expect.starts(ViewEnum.CHARACTER_SELECT, app.linkStarts(PAGE + "view_id=3&genre_id=2"),
				"put_extra_season_id", 1, "put_extra_genre_id", 2, "put_extra_gstory_type_id", 101);
		chapter();
		Expect.starts(ViewEnum.ROADMAP, app.linkStarts(PAGE + "view_id=15&season_chara_id=3&genre_id=1"),
				"put_extra_from_activity", ViewEnum.CHAPTER, "put_extra_season_id", 1, "put_extra_season_chara_id", 3, "put_extra_genre_id", 1);
		chapter();
		Expect.starts(ViewEnum.HOME, app.linkStarts(PAGE + "view_id=1"));
	}

	@Test
	public void aFailingPageIsOfferedFiveRetriesThenTheErrorScreen() {
		chapter();
		// Each of five failures offers a retry. The failure after the following successful load
		// brings the error at once, so that load does not restart the count of five.
		for (int i = 0; i < 5; i++) {
			app.page(false);
			assertEquals(define.CONNECT_RETRY, app.dialogText());
			app.answer(DialogInterface.BUTTON_POSITIVE);
		}
		app.page(true);
		assertEquals(View.VISIBLE, app.webView().getVisibility());
		app.page(false);
		assertEquals(define.CONNECT_ERROR, app.dialogText());
		// Answering the error dialog opens the error screen.
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE) instanceof VLViewErrorActivity);
	}
}
