/*
 * Runs BillingMain with purchase intents built the way the roadmap and the extra story intro build
 * them. IabHelper.paid decides whether the store flow succeeds, and each test checks the receipt
 * requests on GameServer and the screen the purchase hands off to. setUp launches the app, records
 * the registered uid and holds the roadmap, web chapter and extra-intro screens, so their intents
 * can be read with held() instead of being run. tearDown resets the static paid flag, which would
 * otherwise carry into the next test.
 */
package com.renralia.api.billing;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewRoadMap;
import com.renralia.activity.implement.ViewStoryIntroductionExtraAddScene;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J35: the purchase (BillingMain) on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private AppDriver app;
	private String uid;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// The uid registered by the launch; receipt requests and owned products are keyed by it.
		uid = ApiPreferences.loadAplUid(app.app);
		app.hold(ViewRoadMap.class, ViewWebChapter.class, ViewStoryIntroductionExtraAddScene.class);
	}

	@After
	public void tearDown() {
		IabHelper.paid = false;
		app.stop();
	}

	/** The roadmap's "buy" for a story of seasons 1-3 (ViewRoadMap), or the extra story intro's (season 4). */
	private Intent buy(int seasonId, int gstoryTypeId, String product) {
		// The item id joins the two define prefixes with the story type id; a return to the
		// roadmap must carry it back unchanged.
		Intent intent = ViewEnum.BILLING.getIntent(app.app).putExtra("put_extra_gstory_type_id", gstoryTypeId)
				.putExtra("put_extra_product_number", product)
				.putExtra("put_extra_item_id", define.AD_GGL_PARAM + define.AD_ACTION_KEY_PARAM + gstoryTypeId)
				.putExtra("put_extra_season_id", seasonId).putExtra("put_extra_genre_id", 2)
				.putExtra("put_extra_buy_button", "button_buy_g02.png").putExtra("put_extra_buy_flag", true)
				.putExtra("put_extra_free_display_flag", 0);
		// Season 4 intents carry where the extra intro goes back to, and seasons 1-3 carry the
		// chosen character instead.
		return seasonId == 4 ? intent.putExtra("put_extra_story_intro_back", 3) : intent.putExtra("put_extra_season_chara_id", 1);
	}

	private String dialog() {
		// Reads the text only when a dialog is showing, so tests can assert that none appeared.
		return app.dialog() == null ? null : app.dialogText();
	}

	@Test
	public void unpaidPurchaseFailsAndGoesBackToTheRoadmap() {
		app.start(buy(1, 201, "tokso_en_story_201"));
		// Even an unpaid purchase first posts the start receipt with the uid and is counted as
		// begun.
		assertEquals(uid, app.server.getLastRequest("comfirm_ggl_receipt_start.php").param("dlap_uid"));
		assertEquals(1, app.server.getPurchasesBegun(uid).size());
		assertTrue(dialog().contains("Failed to complete purchase."));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		Intent back = app.held(ViewRoadMap.class);
		// The roadmap is told it came from billing and gets back the story, product, item,
		// character and genre, so it can show the same story again.
		assertEquals(ViewEnum.BILLING, back.getSerializableExtra("put_extra_from_activity"));
		assertEquals(201, back.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("tokso_en_story_201", back.getStringExtra("put_extra_product_number"));
		assertEquals("ggltoksoen201", back.getStringExtra("put_extra_item_id"));
		assertEquals(1, back.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(2, back.getIntExtra("put_extra_genre_id", 0));
		// No finish request was made, so nothing is owned and the billing screen finishes.
		assertNull(app.server.getLastRequest("comfirm_ggl_receipt_finish.php"));
		assertTrue(app.server.getOwnedProducts(uid).isEmpty());
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void paidPurchaseIsFinishedAndOpensTheChapterOrTheIntro() throws Exception {
		IabHelper.paid = true;
		app.start(buy(1, 201, "tokso_en_story_201"));
		assertNull(dialog());
		// A paid purchase posts the finish receipt with the store's purchase JSON, whose productId
		// is the bought product, and a non-empty signature; after that the server lists the
		// product as owned.
		stubserver.GameServer.Request finish = app.server.getLastRequest("comfirm_ggl_receipt_finish.php");
		assertEquals(uid, finish.param("dlap_uid"));
		assertEquals("tokso_en_story_201", new JSONObject(finish.param("purchase_data")).getString("productId"));
		assertFalse(finish.param("signature_data").isEmpty());
		assertEquals("0", finish.param("buy_type"));
		assertTrue(app.server.getOwnedProducts(uid).contains("tokso_en_story_201"));
		Intent chapter = app.held(ViewWebChapter.class);
		assertEquals(1, chapter.getIntExtra("put_extra_season_id", 0));
		assertEquals(1, chapter.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(201, chapter.getIntExtra("put_extra_gstory_type_id", 0));

		// A season 4 purchase leads to the extra story intro instead of the chapter, keeping the
		// intro's back target 3 and the product number.
		app.start(buy(4, 701, "tokso_en_story_701"));
		assertTrue(app.server.getOwnedProducts(uid).contains("tokso_en_story_701"));
		Intent intro = app.held(ViewStoryIntroductionExtraAddScene.class);
		assertEquals(701, intro.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(3, intro.getIntExtra("put_extra_story_intro_back", 0));
		assertEquals("tokso_en_story_701", intro.getStringExtra("put_extra_product_number"));
	}

	@Test
	public void refusedPurchaseShowsOneErrorAndGoesBack() {
		IabHelper.paid = true;
		// A product the server doesn't sell: it refuses the receipt.
		app.start(buy(1, 201, "tokso_en_story_999"));
		// The server refuses the unknown product with ERROR:203; the dialog text doubles as the
		// assertion message so a mismatch shows it.
		assertTrue(dialog(), dialog().contains("ERROR:203"));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// Once it is dismissed no second dialog appears, and exactly one screen, the roadmap, is
		// held.
		assertNull(dialog());
		assertEquals(1, app.held.size());
		assertNotNull(app.held(ViewRoadMap.class));
		assertTrue(app.server.getOwnedProducts(uid).isEmpty());
	}

	@Test
	public void backingOutOfThePurchaseScreenGoesBackToTheRoadmap() {
		app.start(buy(1, 201, "tokso_en_story_201"));
		// The purchase screen closed by back: its result carries no data.
		((BillingMain) app.current).onActivityResult(BillingMain.ACTION_CHARGE_REQUEST, Activity.RESULT_CANCELED, null);
		app.settle();
		assertEquals(201, app.held(ViewRoadMap.class).getIntExtra("put_extra_gstory_type_id", 0));
		assertNull(app.server.getLastRequest("comfirm_ggl_receipt_finish.php"));
	}

	@Test
	public void startFailureShowsTheErrorAndGoesBackToTheIntro() {
		// The start receipt fails once with HTTP 503, and because the season is 4 the error leads
		// back to the extra intro with back target 3.
		app.server.failNext("comfirm_ggl_receipt_start.php", 1);
		app.start(buy(4, 701, "tokso_en_story_701"));
		assertTrue(dialog().contains("HTTP 503"));
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, app.held(ViewStoryIntroductionExtraAddScene.class).getIntExtra("put_extra_story_intro_back", 0));
	}
}
