/*
 * Checks the album's character select and its still list, and the extra-story select and its still
 * lists, by tapping buttons and following page links through AppDriver. Expect.starts receives the
 * screen that a tap or link starts, followed by the extras expected on it as name and value pairs.
 * Each test launches a fresh driver with the downloaded files, and the frame delay is raised first
 * so the pagers' long animation stays cheap.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.view.View;

import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewAlbumExtra;
import com.renralia.activity.implement.ViewAlbumSeason;
import com.renralia.activity.implement.ViewWebStillList;
import com.renralia.activity.implement.ViewWebStillListExtra;
import com.renralia.api.ApiPreferences;
import com.renralia.function.DownloadedFiles;
import com.renralia.start.AppDriver;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** J27: album character select (ViewAlbumSeason) and its still list; J28: album extra-story select (ViewAlbumExtra). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Shared prefix of the appli page links. The view_id in each link picks the screen that the
	 * tests expect the app to move to.
	 */
	private static final String APPLI = "http://app.ggl.example.com/v3/ggl/cgi-bin/appli/";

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

	@Test
	public void aCharacterOpensItsStillListAndTheListComesBack() {
		app.start(ViewEnum.ALBUM_CHARA_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 1));
		assertEquals("1", app.server.getLastRequest("appli_get_chara_for_season.cgi").param("season_id"));
		// Chara 4 can't be selected in season 1 of the server's data.
		assertFalse(app.view("selectChara4").isEnabled());
		assertTrue(app.tap("selectChara2") instanceof ViewWebStillList);
		// The still list must be loaded with season 1 and chara 2 in its query.
		assertTrue(app.describe().contains("season_id=1&season_chara_id=2"));

		// view_id 6 goes back to the character select. Its return button then opens the album list
		// for the chara just shown, 2, on genre 1.
		assertTrue(app.link(APPLI + "view_still_list.cgi?view_id=6") instanceof ViewAlbumSeason);
		Expect.starts(ViewEnum.ALBUM_LIST, app.tapStarts("buttonReturnAlbum"),
				"put_extra_season_id", 1, "put_extra_season_chara_id", 2, "put_extra_genre_id", 1);
	}

	@Test
	public void theStillListsOtherLinks() {
		app.start(ViewEnum.ALBUM_CHARA_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 1));
		// On a character select opened directly, return goes to the genre screen for the season.
		Expect.starts(ViewEnum.GENRE, app.tapStarts("buttonReturnAlbum"), "put_extra_season_id", 1);
		app.start(ViewEnum.ALBUM_LIST.getIntent(app.app).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_season_chara_id", 3).putExtra("put_extra_genre_id", 2));
		// view_id 15 on the still list opens the roadmap with the list's season, chara and genre.
		// view_id 1 opens home.
		Expect.starts(ViewEnum.ROADMAP, app.linkStarts(APPLI + "view_still_list.cgi?view_id=15"), "put_extra_from_activity", ViewEnum.ALBUM_LIST,
				"put_extra_season_id", 1, "put_extra_season_chara_id", 3, "put_extra_genre_id", 2);
		app.start(ViewEnum.ALBUM_LIST.getIntent(app.app).putExtra("put_extra_season_id", 1).putExtra("put_extra_season_chara_id", 3));
		Expect.starts(ViewEnum.HOME, app.linkStarts(APPLI + "view_still_list.cgi?view_id=1"));
	}

	@Test
	public void aPaidExtraStoryOpensItsStillsAndAnUnpaidOneItsIntro() {
		// Granting stories 701 and 709 to this user makes them paid, so they open their still
		// lists, while story 702, not granted, opens its intro instead.
		app.server.grant(ApiPreferences.loadAplUid(app.app), "tokso_en_story_701");
		app.server.grant(ApiPreferences.loadAplUid(app.app), "tokso_en_story_709");
		app.start(ViewEnum.ALBUM_STORY_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 4));
		assertEquals(View.VISIBLE, app.view("pagerRight").getVisibility());
		// The first story, 701, opens its extra still list, which is queried with the user's uid.
		assertTrue(app.tap("selectStory1") instanceof ViewWebStillListExtra);
		assertTrue(app.describe().contains("view_still_list_extra.cgi?dlap_uid=" + ApiPreferences.loadAplUid(app.app) + "&gstory_id=701"));
		// view_id 9 opens the extra-story intro for story 701 in genre 7.
		Expect.starts(ViewEnum.EXTRA_STORY_INTRO, app.linkStarts(APPLI + "view_still_list_extra.cgi?view_id=9"),
				"put_extra_season_id", 4, "put_extra_gstory_type_id", 701, "put_extra_genre_id", 7);

		app.start(ViewEnum.ALBUM_LIST_EXTRA.getIntent(app.app).putExtra("put_extra_season_id", 4)
				.putExtra("put_extra_gstory_type_id", 709).putExtra("put_extra_genre_id", 7));
		// Back to the album on the page of that story, and from there back to its list.
		assertTrue(app.link(APPLI + "view_still_list_extra.cgi?view_id=10") instanceof ViewAlbumExtra);
		// The left pager arrow shows because the album opens on story 709's page and not on the
		// first page.
		assertEquals(View.VISIBLE, app.view("pagerLeft").getVisibility());
		Expect.starts(ViewEnum.ALBUM_LIST_EXTRA, app.tapStarts("buttonReturnAlbumExtra"),
				"put_extra_season_id", 4, "put_extra_gstory_type_id", 709, "put_extra_genre_id", 7);

		app.start(ViewEnum.ALBUM_STORY_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 4));
		// The unpaid story 702 opens its intro with story_intro_back 2.
		Expect.starts(ViewEnum.STORY_INTRO, app.tapStarts("selectStory2"),
				"put_extra_season_id", 4, "put_extra_gstory_type_id", 702, "put_extra_story_intro_back", 2);
		// Back from an unpaid story's intro: the album goes back to the season select.
		app.start(ViewEnum.ALBUM_STORY_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 4).putExtra("put_extra_gstory_type_id", 702));
		Expect.starts(ViewEnum.GENRE, app.tapStarts("buttonReturnAlbumExtra"), "put_extra_season_id", 4);
	}
}
