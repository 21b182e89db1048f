/*
 * Checks the menu BGM and sound effects, which play from files that DownloadedFiles.fetch puts in
 * place. setUp makes the next genre-story request fail, so ending a story through
 * app.unity(STORY_END) leaves the retry dialog over the player screen; each test declines it at
 * the end. musicPlays asks ApiMediaMgr for its menu BGM player, and tearDown stops that BGM before
 * stopping the driver.
 */
package com.renralia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;

import com.renralia.api.ApiMediaMgr;
import com.renralia.function.DownloadedFiles;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J41: BGM and sound effects from the downloaded files, and the home-key receiver. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** A story ends and the next story's data fails to load: the retry dialog stays over the screen. */
	private static final String STORY_END = "{\"clear_flag\":\"0\",\"return_view_id\":\"4\",\"next_season_id\":\"1\","
			+ "\"next_genre_id\":\"1\",\"next_gstory_type_id\":\"101\",\"free_play_end_flag\":\"0\"}";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// Only the next genre-story request fails: the load STORY_END starts.
		app.server.failNext("appli_get_genre_story.cgi", 1);
	}

	@After
	public void tearDown() {
		ApiMediaMgr.stopMenuModeBGM();
		app.stop();
	}

	private boolean musicPlays() {
		MediaPlayer bgm = ApiMediaMgr.getMenuModeBGMPlayer();
		// No player yet counts as silent.
		return bgm != null && bgm.isPlaying();
	}

	@Test
	public void theDownloadedBgmPlaysUntilTheHomeKey() throws Exception {
		DownloadedFiles.fetch(app.app);
		app.unity(STORY_END);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		assertTrue(musicPlays());

		// A close-system-dialogs broadcast with reason recentapps leaves the music playing; only
		// app.home() stops it.
		app.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		app.settle();
		assertTrue(musicPlays());
		app.home();
		assertFalse(musicPlays());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void withoutTheFilesNothingPlaysAndAMissingEffectIsReported() throws Exception {
		AppKoiGame screen = (AppKoiGame) app.unity(STORY_END);
		assertFalse(musicPlays());
		// With no files the effect can't open its file, and the error report sent carries the
		// FileNotFoundException in ERROR_PARAM.
		screen.startSE("app://?se_id=1");
		app.settle();
		assertTrue(app.server.getLastRequest(define.URL_ERROR_CODE).param(define.ERROR_PARAM)
				.startsWith("java.io.FileNotFoundException"));

		DownloadedFiles.fetch(app.app);
		// app.players records each MediaPlayer made, so the entry at the old size is the one made
		// for this effect.
		int made = app.players.size();
		screen.startSE("app://?se_id=1");
		MediaPlayer effect = app.players.get(made);
		assertNotNull(shadowOf(effect).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(effect).getState());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
	}
}
