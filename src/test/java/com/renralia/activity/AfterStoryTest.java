/*
 * Drives the after-story navigation end to end: each test hands Unity's end-of-story JSON to the
 * app and then checks which screen intent was produced and with which extras, along with server
 * requests, saved preferences, dialogs and remarketing reports. Every test starts from the same
 * state set in setUp: a launched app, story type 201 as the current story with its quality review
 * done, and the roadmap tutorial finished. Tests that need another state change one of these
 * first. The tests read the intents for the listed screens from the driver's held list.
 */
package com.renralia.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewHOMEPopUpWindow;
import com.renralia.activity.implement.ViewRoadMap;
import com.renralia.activity.implement.ViewSeasonSelectTab;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.activity.implement.ViewWebTranslationReview;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncBuyRoute;
import com.renralia.function.FuncPreferences;
import com.renralia.function.FuncReviewPopup;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32, J33: after a story, Unity starts VLViewUnityNavigateActivity with put_extra_unity_data. */
@RunWith(RobolectricTestRunner.class)
public class AfterStoryTest {

	/**
	 * Made fresh for each test in setUp and stopped in tearDown, so no screen or server state
	 * carries over.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// The tests look for the intents of these screens in app.held, by class or as the last
		// entry.
		app.hold(ViewHOMEPopUpWindow.class, ViewHOMEFirst.class, ViewSeasonSelectTab.class, ViewStorySelectSeason.class,
				ViewWebChapter.class, ViewRoadMap.class);
		// The story read is the one the chapter page saved; its quality review is done unless a test says otherwise.
		FuncPreferences.saveNowGStoryTypeId(app.app, 201);
		// With this flag true, only the test that clears it sees the review screen; the others go
		// straight to navigation.
		FuncPreferences.saveQualityReviewFlag(app.app, 201, true);
		// Without this flag, home and roadmap returns lead to the first-home screen instead; one
		// test clears it to check that.
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
		// REPORTS is static and outlives a test, so it is cleared here to let index 0 and isEmpty
		// refer to this test's reports only.
		AdWordsRemarketingReporter.REPORTS.clear();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Unity's JSON: key, value, key, value... (values as strings, as Unity sends them). */
	private Activity end(Object... fields) throws Exception {
		// Keys and values alternate, and every value becomes a string: end("clear_flag", 0,
		// "return_view_id", 15) sends {"clear_flag":"0","return_view_id":"15"}. An odd number of
		// arguments fails on fields[i + 1].
		JSONObject json = new JSONObject();
		for (int i = 0; i < fields.length; i += 2) {
			json.put((String) fields[i], String.valueOf(fields[i + 1]));
		}
		return app.unity(json.toString());
	}

	private Intent last() {
		// Fails if nothing has been held yet.
		return app.held.get(app.held.size() - 1);
	}

	@Test
	public void freeStoryEndGoesToTheRoadmapWithItsStoryFromTheServer() throws Exception {
		end("clear_flag", 0, "return_view_id", 15, "next_season_id", 1, "next_genre_id", 2, "next_gstory_type_id", 201,
				"free_play_end_flag", 1);
		// The server receives the story id from next_gstory_type_id as the string "201".
		assertEquals("201", app.server.getLastRequest("appli_get_genre_story.cgi").json().getString("gstory_id"));
		Intent roadmap = app.held(ViewRoadMap.class);
		// The JSON carries no character id, so this 1 comes from the server's story data.
		assertEquals(1, roadmap.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(1, roadmap.getIntExtra("put_extra_season_id", 0));
		assertEquals(2, roadmap.getIntExtra("put_extra_genre_id", 0));
		assertEquals(201, roadmap.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("tokso_en_story_201", roadmap.getStringExtra("put_extra_product_number"));
		assertEquals("201", roadmap.getStringExtra("put_extra_item_id"));
		assertEquals("button_buy_g02.png", roadmap.getStringExtra("put_extra_buy_button"));
		assertTrue(roadmap.getBooleanExtra("put_extra_buy_flag", false));
		// A default of -1 makes a missing extra fail rather than pass as 0.
		assertEquals(0, roadmap.getIntExtra("put_extra_free_display_flag", -1));
		assertEquals(1, roadmap.getIntExtra("put_extra_buy_promotion_image_flag", 0));
		assertEquals(ViewEnum.UNITY, roadmap.getSerializableExtra("put_extra_from_activity"));
		assertEquals(FuncBuyRoute.FREE_STORY_ROUTE, FuncBuyRoute.loadBuyRouteNumber(app.app));
		assertEquals("tokso-en_finishedreading-free", AdWordsRemarketingReporter.REPORTS.get(0).customParameters.get("screen_name"));
		// The navigation screen finishes once it has handed over to the roadmap.
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void qualityReviewPageThenTheNavigationGoesOn() throws Exception {
		// The review is decided by the current story, 201, not by next_gstory_type_id 202.
		FuncPreferences.saveQualityReviewFlag(app.app, 201, false);
		assertTrue(end("clear_flag", 1, "return_view_id", 5, "next_season_id", 1, "next_gstory_type_id", 202,
				"next_free_play_flag", 0, "scenario_id", 2011) instanceof ViewWebTranslationReview);
		// The page URL is built from the user id and the scenario id, passed as the string "2011".
		assertEquals(String.format(define.url_quality_review, ApiPreferences.loadAplUid(app.app), "2011"),
				org.robolectric.Shadows.shadowOf(app.webView()).getLastLoadedUrl());
		app.page(true);
		// A link without a screen id stays on the page.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_quality_review.cgi?answer=1");
		assertTrue(app.current instanceof ViewWebTranslationReview);
		assertFalse(FuncPreferences.loadQualityReviewFlag(app.app, 201));

		// A link with a view id both saves the review flag for 201 and resumes the navigation that
		// was put off, here the chapter for return id 5 with story 202.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?view_id=1");
		assertTrue(FuncPreferences.loadQualityReviewFlag(app.app, 201));
		Intent chapter = app.held(ViewWebChapter.class);
		assertEquals(1, chapter.getIntExtra("put_extra_season_id", 0));
		assertEquals(202, chapter.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(0, chapter.getIntExtra("put_extra_next_free_flag", -1));
		assertTrue(app.current instanceof VLViewUnityNavigateActivity);
	}

	@Test
	public void reviewPopupYesOpensTheStoreNoGoesOn() throws Exception {
		// The popup shows only while the feature is on.
		FuncReviewPopup.setProvide(app.app, true);
		end("clear_flag", 1, "return_view_id", 2, "next_season_id", 1);
		assertEquals(define.REVIEW_POPUP_MSG, app.dialogText());
		// Answering yes opens the store, yet the navigation still goes on to the screen for return
		// id 2.
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en",
				app.outside.get(app.outside.size() - 1).getDataString());
		assertEquals(1, last().getIntExtra("put_extra_season_id", 0));
		// The count rises on each showing, whichever answer is given, reaching 2 below.
		assertEquals(1, FuncPreferences.loadReviewPopupCount(app.app));

		// Counting outside intents first shows that "no" opens nothing new.
		int outside = app.outside.size();
		end("clear_flag", 1, "return_view_id", 1);
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(outside, app.outside.size());
		assertEquals(ViewHOMEPopUpWindow.class.getName(), last().getComponent().getClassName());
		assertEquals(2, FuncPreferences.loadReviewPopupCount(app.app));
	}

	@Test
	public void eachReturnIdLeadsToItsScreen() throws Exception {
		// Return ids as checked here: 1 home, 2 season tab, 3 story select, 5 chapter, 4 and 15
		// roadmap.
		end("clear_flag", 0, "return_view_id", 1);
		assertEquals(ViewHOMEPopUpWindow.class.getName(), last().getComponent().getClassName());
		end("clear_flag", 0, "return_view_id", 2, "next_season_id", 3);
		assertEquals(ViewSeasonSelectTab.class.getName(), last().getComponent().getClassName());
		assertEquals(3, last().getIntExtra("put_extra_season_id", 0));
		end("clear_flag", 0, "return_view_id", 3, "next_season_id", 1, "next_genre_id", 6);
		assertEquals(ViewStorySelectSeason.class.getName(), last().getComponent().getClassName());
		assertEquals(1, last().getIntExtra("put_extra_season_id", 0));
		assertEquals(6, last().getIntExtra("put_extra_genre_id", 0));
		end("clear_flag", 0, "return_view_id", 5, "next_season_id", 1, "next_gstory_type_id", 101, "next_free_play_flag", 1);
		assertEquals(ViewWebChapter.class.getName(), last().getComponent().getClassName());
		assertEquals(1, last().getIntExtra("put_extra_next_free_flag", 0));
		// The character intro goes to the roadmap, with the story's character from the server.
		end("clear_flag", 1, "return_view_id", 4, "next_season_id", 1, "next_genre_id", 1, "next_gstory_type_id", 103,
				"free_play_end_flag", 0);
		assertEquals(ViewRoadMap.class.getName(), last().getComponent().getClassName());
		// Story 103's character, 3, is supplied by the server.
		assertEquals(3, last().getIntExtra("put_extra_season_chara_id", 0));
		// A story the server doesn't know has no character: home.
		end("clear_flag", 0, "return_view_id", 4, "next_season_id", 1, "next_genre_id", 1, "next_gstory_type_id", 999,
				"free_play_end_flag", 0);
		assertEquals(ViewHOMEPopUpWindow.class.getName(), last().getComponent().getClassName());
		// No return id: home.
		end("clear_flag", 0);
		assertEquals(ViewHOMEPopUpWindow.class.getName(), last().getComponent().getClassName());
		// None of the returns above produced a remarketing report.
		assertTrue(AdWordsRemarketingReporter.REPORTS.isEmpty());

		// Before the roadmap tutorial, home and the roadmap lead to the first home; the prologue's end is reported.
		ApiPreferences.saveTutorialRoadmapFlg(app.app, false);
		// Two ends follow, so exactly two new intents are expected, both for the first home.
		int held = app.held.size();
		end("clear_flag", 0, "return_view_id", 1);
		end("clear_flag", 0, "return_view_id", 15, "next_season_id", 1);
		assertEquals(held + 2, app.held.size());
		assertEquals(ViewHOMEFirst.class.getName(), app.held.get(held).getComponent().getClassName());
		assertEquals(ViewHOMEFirst.class.getName(), last().getComponent().getClassName());
		assertEquals("tokso-en_prologue", AdWordsRemarketingReporter.REPORTS.get(0).customParameters.get("screen_name"));
	}

	@Test
	public void storyDataFailureAsksToRetryOrEnds() throws Exception {
		// Only the next story-data request fails; the retry then succeeds and returns story 102's
		// character, 2.
		app.server.failNext("appli_get_genre_story.cgi", 1);
		end("clear_flag", 0, "return_view_id", 15, "next_season_id", 1, "next_genre_id", 1, "next_gstory_type_id", 102,
				"free_play_end_flag", 0);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, app.held(ViewRoadMap.class).getIntExtra("put_extra_season_chara_id", 0));

		app.server.failNext("appli_get_genre_story.cgi", 1);
		end("clear_flag", 0, "return_view_id", 15, "next_season_id", 1, "next_genre_id", 1, "next_gstory_type_id", 102,
				"free_play_end_flag", 0);
		// Refusing the retry ends on the error screen.
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
	}

	@Test
	public void withoutAClearFlagOrReadableDataTheNavigationStillGoesOn() throws Exception {
		int held = app.held.size();
		// No clear_flag key, and navigation still follows the return id.
		end("return_view_id", 2, "next_season_id", 3);
		assertEquals(ViewSeasonSelectTab.class.getName(), last().getComponent().getClassName());
		// An empty message cannot be parsed as JSON and leads home.
		app.unity("");
		assertEquals(held + 2, app.held.size());
		assertEquals(ViewHOMEPopUpWindow.class.getName(), last().getComponent().getClassName());
	}
}
