/*
 * Checks the season select tab and the story select by season under Robolectric through AppDriver.
 * The screens are reached either through a Unity end-of-story JSON or by starting a screen with a
 * season id. Each test launches the app and fetches the downloaded files first. Visibility and
 * enabled checks show which season tabs, genres and story slots the server's lists fill. Because
 * tapStarts does not open the started screen, a screen is reopened before each further tap.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewSeasonSelectTab;
import com.renralia.activity.implement.ViewStorySelectSeason;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.function.DownloadedFiles;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: season select (ViewSeasonSelectTab); J26: story select by season (ViewStorySelectSeason). */
@RunWith(RobolectricTestRunner.class)
public class SeasonSelectTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		DownloadedFiles.fetch(app.app);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void seasonSelect(int season) {
		// Opens the GENRE screen, which the first test shows is the season select tab.
		app.start(ViewEnum.GENRE.getIntent(app.app).putExtra("put_extra_season_id", season));
	}

	/**
	 * Returns a View visibility constant: VISIBLE, INVISIBLE or GONE.
	 */
	private int shown(String id) {
		return app.view(id).getVisibility();
	}

	@Test
	public void seasonTabsChooseWhereStorySelectGoes() {
		// return_view_id 2 with next season 1 settles the navigation screen on the season select
		// tab.
		assertTrue(app.unity("{\"clear_flag\":\"0\",\"return_view_id\":\"2\",\"next_season_id\":\"1\"}") instanceof ViewSeasonSelectTab);
		assertEquals(View.VISIBLE, shown("categoryButtonSetSeason1"));
		assertEquals(View.VISIBLE, shown("buttonPrologue"));
		assertNotNull(((ImageView) app.view("extraBgImage")).getDrawable());
		// The server lists seasons 1 and 4 only.
		assertFalse(app.view("season2_s1").isEnabled());
		// Tapping the disabled season 2 tab leaves season 1's button set in place.
		app.tap("season2_s1");
		assertEquals(View.VISIBLE, shown("categoryButtonSetSeason1"));
		Expect.starts(ViewEnum.CHARACTER_SELECT, app.tapStarts("buttonCharachoice"), "put_extra_season_id", 1);

		seasonSelect(1);
		// The substory tab swaps the button set and hides the prologue button; character choice
		// then starts the story select with season 4.
		app.tap("substory_s1");
		assertEquals(View.VISIBLE, shown("categoryButtonSetSubstory"));
		assertEquals(View.GONE, shown("categoryButtonSetSeason1"));
		assertEquals(View.INVISIBLE, shown("buttonPrologue"));
		Expect.starts(ViewEnum.STORY_SELECT, app.tapStarts("buttonCharachoice"), "put_extra_season_id", 4);
	}

	@Test
	public void plotAlbumPrologueAndBackButtons() {
		// Static defines set the story and scenario that the prologue button passes on: 1 and 11.
		define.prologueTypeId = 1;
		define.prologueScenarioId = 11;
		seasonSelect(1);
		// The plot page address is built from the app path, tf=plot_s1 and the stored user id.
		Expect.starts(ViewEnum.FULL_VIEW, app.tapStarts("buttonFloorPlan"), "put_extra_full_view_url",
				"http://app.ggl.example.com/v3/ggl/cgi-bin/appli/view_pg.cgi?tf=plot_s1&dlap_uid=" + ApiPreferences.loadAplUid(app.app));
		seasonSelect(1);
		Expect.starts(ViewEnum.ALBUM_CHARA_SELECT, app.tapStarts("buttonAlbum"), "put_extra_season_id", 1);
		// Season 4 opens on the substory set, and its album button starts the album story select
		// instead of the character select.
		seasonSelect(4);
		assertEquals(View.VISIBLE, shown("categoryButtonSetSubstory"));
		Expect.starts(ViewEnum.ALBUM_STORY_SELECT, app.tapStarts("buttonAlbum"), "put_extra_season_id", 4);
		seasonSelect(1);
		Expect.starts(ViewEnum.UNITY, app.tapStarts("buttonPrologue"), "put_extra_gstory_type_id", 1, "put_extra_scenario_id", 11);
		seasonSelect(1);
		Expect.starts(ViewEnum.HOME, app.tapStarts("buttonReturn"));
	}

	@Test
	public void aFailedListIsRetried() {
		// One failure of the season list brings the retry dialog; yes reloads and shows season 1's
		// buttons.
		app.server.failNext("appli_get_season.cgi", 1);
		seasonSelect(1);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, shown("categoryButtonSetSeason1"));
	}

	@Test
	public void genresChooseTheStoriesAndAStoryOpensItsChapter() {
		// return_view_id 3 with season 1 and genre 2 settles on the story select by season.
		assertTrue(app.unity("{\"clear_flag\":\"0\",\"return_view_id\":\"3\",\"next_season_id\":\"1\",\"next_genre_id\":\"2\"}")
				instanceof ViewStorySelectSeason);
		// Genres 1, 2 and 6; a story for each of the three characters.
		assertEquals(View.INVISIBLE, shown("genreImage4"));
		assertTrue(app.view("selectStoryType3").isEnabled());
		assertFalse(app.view("selectStoryType4").isEnabled());
		// The third genre image picks the third listed genre, 6, so slot 2 opens story 602 in the
		// chapter screen.
		app.tap("genreImage3");
		Expect.starts(ViewEnum.CHAPTER, app.tapStarts("selectStoryType2"), "put_extra_season_id", 1, "put_extra_gstory_type_id", 602);

		// A genre the season lacks shows the first genre.
		app.start(ViewEnum.CHARACTER_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 1).putExtra("put_extra_genre_id", 9));
		// Genre 9 is not in season 1, so the first genre is shown and slot 1 opens story 101.
		Expect.starts(ViewEnum.CHAPTER, app.tapStarts("selectStoryType1"), "put_extra_gstory_type_id", 101);
		app.start(ViewEnum.CHARACTER_SELECT.getIntent(app.app).putExtra("put_extra_season_id", 1));
		// Return goes back to the season select on the same season.
		Expect.starts(ViewEnum.GENRE, app.tapStarts("buttonReturnCharaSelect"), "put_extra_season_id", 1);
	}
}
