/*
 * Checks saving a still image that is linked from the still lists, the chapter and the full view,
 * under Robolectric through AppDriver. Following a still link asks for consent. The app then
 * downloads the file from the stub server, writes it under a site-named folder on external
 * storage, and adds a row to the media store that the driver registers; gallery() reads those
 * rows. The tests also cover retries after failed downloads, refusal, removed storage and a file
 * name whose dot is escaped.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.os.Environment;
import android.provider.MediaStore;

import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

/** J29: the still lists (ViewWebStillList, ...Extra) and saving a still image to storage. */
@RunWith(RobolectricTestRunner.class)
public class StillSaveTest {

	private static final String APPLI = "http://app.ggl.example.com/v3/ggl/cgi-bin/appli/";
	/**
	 * The last path part of this link, still_101.png, becomes the saved file's name.
	 */
	private static final String STILL = "http://app.ggl.example.com/v3/common/img/download/ggl/still_101.png";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// Marks story 101's product as bought for this user before any screen opens.
		app.server.grant(ApiPreferences.loadAplUid(app.app), "tokso_en_story_101");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void stillList() {
		// Opens the album list, whose page is the still list for season 1, character 1 and genre
		// 1.
		app.start(ViewEnum.ALBUM_LIST.getIntent(app.app).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_season_chara_id", 1).putExtra("put_extra_genre_id", 1));
	}

	/** The rows of the device's media store. */
	private static java.util.List<android.content.ContentValues> gallery() {
		// The driver registers its own provider for the MediaStore authority, which is why this
		// cast holds.
		return ((AppDriver.MediaStore) ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).rows;
	}

	private File saved() {
		// Where a save of still_101.png is expected to land.
		return new File(Environment.getExternalStorageDirectory(), "voltage/" + define.SITE_NAME + "/still_101.png");
	}

	@Test
	public void aStillOfTheListIsSavedToStorage() {
		stillList();
		// The list page address carries the user id, the season and the character.
		assertTrue(app.describe().contains("view_still_list.cgi?dlap_uid=" + ApiPreferences.loadAplUid(app.app) + "&season_id=1&season_chara_id=1"));
		app.link(STILL);
		// The app asks for consent first, and shows the completion notice only after the download
		// and write.
		assertEquals(define.IMG_SAVE_TITLE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.IMG_SAVE_COMPLEATE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// One download request; the gallery row holds the saved file's path and the type
		// image/png.
		assertEquals(1, app.server.getRequests("still_101.png").size());
		assertEquals(saved().getPath(), gallery().get(0).getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("image/png", gallery().get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
		assertTrue(saved().isFile());
	}

	@Test
	public void aLinkWithAnEmptySoundIdStillOpensItsScreen() {
		stillList();
		Expect.starts(ViewEnum.ROADMAP, app.linkStarts("app://?se_id=&view_id=15"));
	}

	@Test
	public void aFailedDownloadIsRetriedAndRefusingEndsTheList() {
		stillList();
		// Two queued failures each bring a retry dialog; the third try succeeds.
		app.server.failNext("still_101.png", 2);
		app.link(STILL);
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.IMG_SAVE_COMPLEATE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);

		// After one failure, refusing the retry ends the list in the error activity.
		app.server.failNext("still_101.png", 1);
		app.link(STILL);
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
	}

	@Test
	public void withoutStorageOrConsentNothingIsSaved() {
		stillList();
		app.link(STILL);
		// Saying no to the save question sends no download request.
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.server.getRequests("still_101.png").isEmpty());

		// With storage removed, consenting shows the storage error, no dialog stays up after it,
		// and no gallery row is added.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.link(STILL);
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.SD_CARD_STATE_ERROR, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(app.dialog());
		assertTrue(gallery().isEmpty());
	}

	@Test
	public void theChapterTheExtraListAndTheFullViewOfferTheSave() {
		// The chapter, the extra album list and the full view each ask the same save question for
		// a still link.
		app.start(ViewEnum.CHAPTER.getIntent(app.app).putExtra("put_extra_season_id", 1).putExtra("put_extra_gstory_type_id", 101));
		app.link(STILL);
		assertEquals(define.IMG_SAVE_TITLE, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		app.start(ViewEnum.ALBUM_LIST_EXTRA.getIntent(app.app).putExtra("put_extra_season_id", 4).putExtra("put_extra_gstory_type_id", 701));
		app.link(STILL);
		assertEquals(define.IMG_SAVE_TITLE, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		app.start(ViewEnum.FULL_VIEW.getIntent(app.app).putExtra("put_extra_full_view_url", APPLI + "view_pg.cgi?tf=plot_s1"));
		app.link(STILL);
		assertEquals(define.IMG_SAVE_TITLE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.IMG_SAVE_COMPLEATE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void aStillWhoseLastPartHasNoDotIsSavedWithoutExtension() {
		stillList();
		// The page's address escapes the dot of the file name, so only the host has one.
		app.link(STILL.replace(".png", "%2Epng"));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.IMG_SAVE_COMPLEATE, app.dialogText());
		assertTrue(new File(saved().getParentFile(), "still_101%2Epng").isFile());
	}
}
