/*
 * Checks that screen events reach the AdWords remarketing reporter's static list of reports, and
 * that a purchase made after a free reading carries that reading's buy route. setUp clears the
 * static reports before launching. tearDown resets the static paid flag and the saved buy route,
 * so no test sees another test's purchase state. events() reduces the reports, in order, to their
 * screen_name parameters, which the tests compare by position.
 */
package com.renralia.function;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewWebChapter;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J40: remarketing events reach AdWords, and the buy route goes with a purchase. */
@RunWith(RobolectricTestRunner.class)
public class RemarketingTest {

	/** Unity ends a free reading of story 101 and returns to the roadmap. */
	private static final String FREE_READ_END = "{\"clear_flag\":\"0\",\"return_view_id\":\"15\",\"next_season_id\":\"1\","
			+ "\"next_genre_id\":\"1\",\"next_gstory_type_id\":\"101\",\"free_play_end_flag\":\"1\"}";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The reports live in a static list. Without clearing it, an earlier test's events would
		// shift the positions the assertions read, such as events().get(2).
		AdWordsRemarketingReporter.REPORTS.clear();
		app = new AppDriver(false);
		app.launch();
		// the roadmap shows the images of the first download
		DownloadedFiles.fetch(app.app);
		// the user has been through the roadmap guide
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
	}

	@After
	public void tearDown() {
		IabHelper.paid = false;
		FuncBuyRoute.clearBuyRouteInfo(app.app);
		app.stop();
	}

	private List<Object> events() {
		List<Object> names = new ArrayList<Object>();
		// Iterates over a copy, so the loop walks a snapshot of the reports taken at the time of
		// the call.
		for (AdWordsRemarketingReporter.Report r : new ArrayList<AdWordsRemarketingReporter.Report>(AdWordsRemarketingReporter.REPORTS)) {
			names.add(r.customParameters.get("screen_name"));
		}
		return names;
	}

	/** The roadmap's buy button for story 101, as ViewRoadMap builds it. */
	private void buy() {
		Intent intent = ViewEnum.BILLING.getIntent(app.app);
		intent.putExtra("put_extra_gstory_type_id", 101);
		intent.putExtra("put_extra_product_number", "tokso_en_story_101");
		intent.putExtra("put_extra_item_id", "101");
		intent.putExtra("put_extra_season_id", 1);
		intent.putExtra("put_extra_season_chara_id", 1);
		intent.putExtra("put_extra_genre_id", 1);
		intent.putExtra("put_extra_buy_button", "button_buy_g01.png");
		intent.putExtra("put_extra_buy_flag", true);
		intent.putExtra("put_extra_free_display_flag", 1);
		app.start(intent);
	}

	@Test
	public void aPurchaseAfterAFreeReadingCarriesItsRoute() {
		assertEquals("YOUR_CONVERSION_ID", AdWordsRemarketingReporter.REPORTS.get(0).conversionId);
		app.unity(FREE_READ_END);
		assertEquals(List.of("tokso-en_starting", "tokso-en_finishedreading-free"), events());

		// With paid set, the purchase completes and the receipt-finish request is made. buy_route
		// 7 is the route stored by the free reading. The second buy() sends 0, so the stored route
		// is used for one purchase only.
		IabHelper.paid = true;
		buy();
		assertTrue(app.current instanceof ViewWebChapter);
		assertEquals("7", app.server.getLastRequest(define.URL_COMFIRM_GGL_RECEIPT_FINISH).param("buy_route"));
		assertEquals("0", app.server.getLastRequest(define.URL_COMFIRM_GGL_RECEIPT_FINISH).param("buy_type"));
		assertEquals("tokso-en_purchase", events().get(2));

		buy();
		assertEquals("0", app.server.getLastRequest(define.URL_COMFIRM_GGL_RECEIPT_FINISH).param("buy_route"));
	}

	@Test
	public void aFailedPurchaseKeepsTheRouteAndNothingIsReportedWhenOff() {
		// With remarketing turned off, the free-reading event is not reported. Only the starting
		// event, recorded by setUp's launch before the switch, remains.
		FuncTrackRemarketing.setProvide(app.app, false);
		app.unity(FREE_READ_END);
		buy();
		// paid is false here, so the purchase fails. After the dialog is answered, no
		// receipt-finish request has been made, and the stored route is still FREE_STORY_ROUTE for
		// a later purchase.
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(app.server.getLastRequest(define.URL_COMFIRM_GGL_RECEIPT_FINISH));
		assertEquals(List.of("tokso-en_starting"), events());
		assertEquals(FuncBuyRoute.FREE_STORY_ROUTE, FuncBuyRoute.loadBuyRouteNumber(app.app));
	}
}
