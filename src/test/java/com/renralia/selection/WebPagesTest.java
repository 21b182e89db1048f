/*
 * Checks the app's plain web screens under Robolectric through AppDriver. page() opens a screen,
 * checks the address it loads, and fails that load once. It checks that the web view hides behind
 * the retry dialog, retries, loads, and returns the intent that a link starts; Expect.starts then
 * compares that intent with a screen and its extras. The other tests cover the personal info back
 * link, store links from the full view, and the inquiry opening with an empty user id.
 */
package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewWebInquire;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30: the other web pages, their retry after a failed load and the links back. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private static final String APPLI = "http://app.ggl.example.com/v3/ggl/cgi-bin/appli/";
	private static final String INQUIRE = "http://app.ggl.example.com/v3/ggl/cgi-bin/inquire/";

	private AppDriver app;
	/**
	 * The user id stored at launch, which several page addresses carry.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		uid = ApiPreferences.loadAplUid(app.app);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens the page, fails its load once, retries, and follows the link; returns what it starts. */
	private Intent page(Intent screen, String address, String link) {
		app.start(screen);
		// describe() shows a web view as page<url>; on failure the message prints the whole
		// screen.
		assertTrue(app.describe(), app.describe().contains("page<" + address + ">"));
		app.page(false);
		// The web view stays hidden while the retry dialog is up.
		assertEquals(View.INVISIBLE, app.webView().getVisibility());
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		app.page(true);
		assertEquals(View.VISIBLE, app.webView().getVisibility());
		// linkStarts only idles the main looper, so the started screen is returned but not opened.
		return app.linkStarts(link);
	}

	private Intent page(ViewEnum screen, String address, String link) {
		return page(screen.getIntent(app.app), address, link);
	}

	@Test
	public void eachPageLoadsItsAddressAndLinksBack() {
		// A link's view_id picks the screen: 14 help, 1 home, 15 roadmap, 12 setting, 17 FAQ.
		Expect.starts(ViewEnum.HELP, page(ViewEnum.EXPLAIN_PLAYING, INQUIRE + "view_question.cgi?tf=question_1",
				INQUIRE + "view_question.cgi?view_id=14&se_id=2"));
		// The generic page names itself as the screen the home screen came from.
		Expect.starts(ViewEnum.HOME, page(ViewEnum.GENERICWEB, APPLI + "view_pg.cgi?tf=popup_backnumber&amp",
				APPLI + "view_pg.cgi?view_id=1"), "put_extra_from_activity", ViewEnum.GENERICWEB);
		Expect.starts(ViewEnum.HOME, page(ViewEnum.FULL_VIEW.getIntent(app.app).putExtra("put_extra_full_view_url", APPLI + "view_pg.cgi?tf=plot_s1"),
				APPLI + "view_pg.cgi?tf=plot_s1", APPLI + "view_pg.cgi?view_id=1"));
		// The correlation screen passes itself and its season, character and genre on to the
		// roadmap.
		Expect.starts(ViewEnum.ROADMAP, page(ViewEnum.CORRELATION.getIntent(app.app).putExtra("put_extra_season_id", 1)
				.putExtra("put_extra_season_chara_id", 2).putExtra("put_extra_genre_id", 6),
				APPLI + "view_relation_chara.cgi?tf=relation_chara&dlap_uid=" + uid, APPLI + "view_relation_chara.cgi?view_id=15&se_id=2"),
				"put_extra_from_activity", ViewEnum.CORRELATION, "put_extra_season_id", 1, "put_extra_season_chara_id", 2, "put_extra_genre_id", 6);
		Expect.starts(ViewEnum.HOME, page(ViewEnum.CONTINUE, APPLI + "view_continue.cgi?dlap_uid=" + uid, APPLI + "view_continue.cgi?view_id=1"));
		Expect.starts(ViewEnum.SETTING, page(ViewEnum.TRANSFER, APPLI + "transfer_playhistory.cgi?dlap_uid=" + uid,
				APPLI + "transfer_playhistory.cgi?view_id=12&se_id=2"));
		// The inquiry page is on the support domain rather than the app path.
		Expect.starts(ViewEnum.HELP, page(ViewEnum.INQUIRE, define.URL_SUPPORT_DOMAIN + "/cgi-bin/inquire/view_inquire.cgi?dlap_uid=" + uid,
				define.URL_SUPPORT_DOMAIN + "/cgi-bin/inquire/view_inquire.cgi?view_id=14&se_id=2"));
		Expect.starts(ViewEnum.FAQ, page(ViewEnum.OTHER_FAQ, INQUIRE + "view_question.cgi?tf=question_2&dlap_uid=" + uid,
				INQUIRE + "view_question.cgi?view_id=17&se_id=2"));
		Expect.starts(ViewEnum.HOME, page(ViewEnum.MAINTENANCE, APPLI + "view_maintenance.cgi", APPLI + "view_maintenance.cgi?view_id=1"));
	}

	@Test
	public void personalInfoReturnsToTheMailScreenItCameFrom() {
		// view_id 13 returns to the mail screen chosen by the back extra.
		String back = INQUIRE + "view_question.cgi?view_id=13&se_id=2";
		Expect.starts(ViewEnum.MAIL_RESIST, page(ViewEnum.PERSONAL_INFO.getIntent(app.app).putExtra("put_extra_personal_info_back", "mail_setting"),
				INQUIRE + "view_question.cgi?tf=mailregist_privacy", back));
		// With mail_preread, the same link starts the preread mail prompt and carries the story
		// and scenario.
		app.start(ViewEnum.PERSONAL_INFO.getIntent(app.app).putExtra("put_extra_personal_info_back", "mail_preread")
				.putExtra("put_extra_gstory_type_id", 701).putExtra("put_extra_scenario_id", 7011));
		Expect.starts(ViewEnum.MAIL_RESIST_PREREAD, app.linkStarts(back), "put_extra_gstory_type_id", 701, "put_extra_scenario_id", 7011);
	}

	@Test
	public void theFullViewHandsStoreLinksToTheStore() {
		app.start(ViewEnum.FULL_VIEW.getIntent(app.app).putExtra("put_extra_full_view_url", APPLI + "view_pg.cgi?tf=banner01"));
		// A market link is handed out as a Play Store web address, and the full view stays open.
		Intent store = app.linkStarts("market://details?id=com.renralia.g.tokso.en");
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en", store.getDataString());
		assertFalse(app.current.isFinishing());
	}

	@Test
	public void theInquiryOpensWithoutAUserId() {
		// With the user id saved as empty, the inquiry screen still opens and does not finish.
		ApiPreferences.saveAplUid(app.app, "");
		assertEquals("", ApiPreferences.loadAplUid(app.app));
		assertTrue(app.start(ViewEnum.INQUIRE.getIntent(app.app)) instanceof ViewWebInquire);
		assertFalse(app.current.isFinishing());
	}
}
