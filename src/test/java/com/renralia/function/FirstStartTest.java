/*
 * Checks what a launch does to data already on the device. The first start wipes preferences and
 * files left by an earlier install but keeps the user id, its transfer ids and the verification
 * file. When the game files are present, later starts keep everything, while a missing bgm01
 * triggers the wipe again. The last test checks that the update check records the running version,
 * so it fires only once. DownloadedFiles.fetch supplies the game files that a real first download
 * would store.
 */
package com.renralia.function;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.DialogInterface;

import com.renralia.activity.implement.ViewMovie;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41: the first-start wipe (FuncClearData) and the app-update check (FuncAppliUpdate). */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private List<String> files() {
		return Arrays.asList(app.app.fileList());
	}

	@Test
	public void theFirstStartWipesWhatAnEarlierInstallLeftButKeepsTheUser() throws Exception {
		// Stale data written before the first launch: the wipe must clear both this saved address
		// and this file.
		ApiPreferences.saveMailAddress(app.app, "old@example.com");
		FileOutputStream out = app.app.openFileOutput("story_intro_101", Context.MODE_PRIVATE);
		out.write(1);
		out.close();

		app.launch();
		String uid = ApiPreferences.loadAplUid(app.app);
		assertEquals(app.server.getUserIds().get(0), uid);
		assertEquals("", ApiPreferences.loadMailAddress(app.app));
		// After the wipe only the transfer verification file remains in the files dir.
		assertEquals(List.of(FuncTransfer.getVerificationFileName()), files());
		assertFalse(FuncTransfer.loadTransferMainId(app.app).isEmpty());
		assertTrue(ApiPreferences.loadFirstActivateFlg(app.app));
		assertTrue(FuncClearData.isProvide(app.app));
	}

	@Test
	public void withTheGameFilesTheStartKeepsAllAndWithoutBgmItWipesAgain() throws Exception {
		app.launch();
		String uid = ApiPreferences.loadAplUid(app.app);
		String mainId = FuncTransfer.loadTransferMainId(app.app);
		DownloadedFiles.fetch(app.app);
		ApiPreferences.saveMailAddress(app.app, "me@example.com");
		ApiPreferences.saveInitMovieFlg(app.app, true);
		app.launch();
		assertEquals("me@example.com", ApiPreferences.loadMailAddress(app.app));
		assertTrue(files().contains("se_01"));

		// Removing bgm01 alone makes the start treat the game files as missing. It opens the movie
		// and wipes again but keeps the uid, the transfer main id and the init-movie flag, and
		// app.outside holds one entry.
		app.app.deleteFile("bgm01");
		assertTrue(app.launch() instanceof ViewMovie);
		assertEquals("", ApiPreferences.loadMailAddress(app.app));
		assertEquals(List.of(FuncTransfer.getVerificationFileName()), files());
		assertEquals(uid, ApiPreferences.loadAplUid(app.app));
		assertEquals(mainId, FuncTransfer.loadTransferMainId(app.app));
		assertTrue(ApiPreferences.loadInitMovieFlg(app.app));
		assertEquals(1, app.outside.size());
	}

	@Test
	public void withTheUpdateCheckOnTheStartRecordsTheRunningVersion() throws Exception {
		app.launch();
		DownloadedFiles.fetch(app.app);
		app.server.failNext(define.URL_GET_USER_ID, 1);
		app.launch();
		// the start wrote the flags (APPLI_UPDATE off); its check runs once the user id is in
		FuncAppliUpdate.setProvide(app.app, true);
		// The first check reports an update, and the dialog's positive answer opens the movie. The
		// running version is recorded after that, so a second check with the flag turned on again
		// returns false.
		assertTrue(FuncAppliUpdate.checkUpdate(app.app));
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE) instanceof ViewMovie);
		FuncAppliUpdate.setProvide(app.app, true);
		assertFalse(FuncAppliUpdate.checkUpdate(app.app));
	}
}
