/*
 * Drives the two story intro screens under Robolectric through AppDriver. Each test launches the
 * app, fetches the downloaded files, and opens an intro with season 4, a story id and a back code.
 * It then checks the data request the intro sends, how its buttons appear once the page loads, and
 * which screen each tap starts. A server grant makes a story count as paid, and saved mail
 * preferences decide whether reading goes through the mail prompt. tapStarts only returns the
 * started intent without opening it, so the intro is reopened before each further tap.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;

import com.renralia.activity.VLViewErrorActivity;
import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncPreferences;
import com.renralia.g.define.define;
import com.renralia.function.DownloadedFiles;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the extra story intros (ViewStoryIntroductionExtraAddScene, ViewStoryIntroductionExtra). */
@RunWith(RobolectricTestRunner.class)
public class ExtraIntroTest {

	/**
	 * Path suffix of the story data request, used to read its parameters and count requests.
	 */
	private static final String DATA = "appli_get_story_for_genre.cgi";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// Done in setUp so every test opens its screens with the files already fetched.
		DownloadedFiles.fetch(app.app);
	}

	@After
	public void tearDown() {
		// Stops the stub server and drops the driver's surfaces, so no server or surface carries
		// over between tests.
		app.stop();
	}

	/** The intro as the extra story select opens it (back 1), or as the album opens it (back 2). */
	private void intro(ViewEnum screen, int gstory, int back) {
		// The back code is passed through unchanged, as the billing intents with 1 and with 2
		// show.
		app.start(screen.getIntent(app.app).putExtra("put_extra_season_id", 4).putExtra("put_extra_gstory_type_id", gstory)
				.putExtra("put_extra_story_intro_back", back));
	}

	private void grant(String product) {
		// The stub server records this product as bought for the stored user id.
		app.server.grant(ApiPreferences.loadAplUid(app.app), product);
	}

	@Test
	public void showsTheProfileThenBuyGoesToThePurchase() {
		intro(ViewEnum.EXTRA_STORY_INTRO, 702, 1);
		// The story id goes out as gstory_id before any page has loaded.
		assertEquals("702", app.server.getLastRequest(DATA).param("gstory_id"));
		// The buy button stays hidden until the page reports that it finished, and then shows.
		assertEquals(View.INVISIBLE, app.view("buyOrPaidButton").getVisibility());
		app.page(true);
		assertTrue(app.describe().contains("view_chara_profile.cgi?gstory_id=702&season_id=4"));
		assertEquals(View.VISIBLE, app.view("buyOrPaidButton").getVisibility());
		// For an unpaid story the scene button has no click listener.
		assertFalse(app.view("sceneButton").hasOnClickListeners());
		// The product number and item id are built from the story id: 702 gives tokso_en_story_702
		// and an item id ending in 702.
		Expect.starts(ViewEnum.BILLING, app.tapStarts("buyOrPaidButton"), "put_extra_gstory_type_id", 702,
				"put_extra_product_number", "tokso_en_story_702", "put_extra_item_id", define.AD_GGL_PARAM + define.AD_ACTION_KEY_PARAM + "702",
				"put_extra_season_id", 4, "put_extra_genre_id", 7, "put_extra_buy_button", "button_buy_sale_g07.png",
				"put_extra_buy_flag", true, "put_extra_free_display_flag", 0, "put_extra_story_intro_back", 1);
	}

	@Test
	public void aPaidStoryIsReadAfterTheMailPromptAndOpensItsAlbum() {
		grant("tokso_en_story_701");
		intro(ViewEnum.EXTRA_STORY_INTRO, 701, 1);
		app.page(true);
		// A granted story with no mail address saved first starts the mail prompt, carrying
		// scenario 7011 for story 701.
		Expect.starts(ViewEnum.MAIL_RESIST_PREREAD, app.tapStarts("buyOrPaidButton"), "put_extra_gstory_type_id", 701, "put_extra_scenario_id", 7011);
		ApiPreferences.saveMailAddress(app.app, "me@example.com");
		// With both the address and the init flag saved, the same tap on the reopened intro goes
		// straight to Unity.
		ApiPreferences.saveInitMailAddressFlag(app.app, true);
		intro(ViewEnum.EXTRA_STORY_INTRO, 701, 1);
		app.page(true);
		Expect.starts(ViewEnum.UNITY, app.tapStarts("buyOrPaidButton"), "put_extra_gstory_type_id", 701, "put_extra_scenario_id", 7011);
		intro(ViewEnum.EXTRA_STORY_INTRO, 701, 1);
		app.page(true);
		Expect.starts(ViewEnum.ALBUM_LIST_EXTRA, app.tapStarts("sceneButton"), "put_extra_season_id", 4, "put_extra_gstory_type_id", 701, "put_extra_genre_id", 7);
		intro(ViewEnum.EXTRA_STORY_INTRO, 701, 1);
		app.page(true);
		Expect.starts(ViewEnum.HOME, app.tapStarts("buttonHome"));
		intro(ViewEnum.EXTRA_STORY_INTRO, 701, 1);
		app.page(true);
		// With back code 1, return goes to the story select and names the story to come back to.
		Expect.starts(ViewEnum.STORY_SELECT, app.tapStarts("buttonReturnStoryIntro"), "put_extra_season_id", 4, "put_extra_gstory_type_id", 701);
	}

	@Test
	public void theAlbumsIntroReadsWithAnAddressAndGoesBackToTheAlbum() {
		grant("tokso_en_story_701");
		// Only the address is saved here, without the init flag, and this intro still starts Unity
		// directly.
		ApiPreferences.saveMailAddress(app.app, "me@example.com");
		intro(ViewEnum.STORY_INTRO, 701, 2);
		app.page(true);
		Expect.starts(ViewEnum.UNITY, app.tapStarts("buyOrPaidButton"), "put_extra_gstory_type_id", 701, "put_extra_scenario_id", 7011);
		// Starting the story records it as the current story in the function preferences.
		assertEquals(701, FuncPreferences.loadNowGStoryTypeId(app.app));
		intro(ViewEnum.STORY_INTRO, 702, 2);
		app.page(true);
		Expect.starts(ViewEnum.BILLING, app.tapStarts("buyOrPaidButton"), "put_extra_product_number", "tokso_en_story_702", "put_extra_story_intro_back", 2);
		intro(ViewEnum.STORY_INTRO, 702, 2);
		app.page(true);
		// With back code 2, return goes to the album's story select instead.
		Expect.starts(ViewEnum.ALBUM_STORY_SELECT, app.tapStarts("buttonReturnStoryIntro"), "put_extra_season_id", 4, "put_extra_gstory_type_id", 702);
	}

	@Test
	public void aFailedPageIsRetriedAndShown() {
		intro(ViewEnum.STORY_INTRO, 702, 2);
		// A failed load shows the retry dialog; yes, then a finished load, shows the buy button.
		app.page(false);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		app.page(true);
		assertEquals(View.VISIBLE, app.view("buyOrPaidButton").getVisibility());
		intro(ViewEnum.EXTRA_STORY_INTRO, 702, 1);
		app.page(false);
		app.answer(DialogInterface.BUTTON_POSITIVE);
		app.page(true);
		assertEquals(View.VISIBLE, app.view("buttonHome").getVisibility());
	}

	@Test
	public void aReplyWithNoStoryIsAnErrorThatEndsTheIntro() {
		// Story 799 is not in the reply, so the app error dialog shows, and yes finishes the intro
		// after a single request.
		intro(ViewEnum.EXTRA_STORY_INTRO, 799, 1);
		assertEquals(define.APPLI_ERROR, app.dialogText());
		assertTrue(app.answer(DialogInterface.BUTTON_POSITIVE).isFinishing());
		assertEquals(1, app.server.getRequests(DATA).size());
	}

	@Test
	public void refusingToRetryTheDataEndsEitherIntroAndItsWork() {
		// Queues failures so each intro's first request fails; refusing the retry ends it after
		// one request each, two in all.
		app.server.failNext(DATA, 9);
		intro(ViewEnum.STORY_INTRO, 702, 2);
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
		intro(ViewEnum.EXTRA_STORY_INTRO, 702, 1);
		assertTrue(app.answer(DialogInterface.BUTTON_NEGATIVE) instanceof VLViewErrorActivity);
		assertEquals(2, app.server.getRequests(DATA).size());
	}
}
