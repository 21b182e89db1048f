/*
 * Covers the home screen: its status checks on opening, its buttons, the news and popup-window web
 * views, banners, badges and the campaign button. The static helper home registers the user, saves
 * each file the server lists and opens home with the download-finished flag; on asserts that the
 * current activity is the class a ViewEnum id opens and returns its intent. Server answers are
 * scripted on app.server, pages are driven with app.page and app.link, and outside intents collect
 * in app.outside, so a test reads its last entry.
 */
package com.renralia.activity.implement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiGetBinaryFromServer;
import com.renralia.api.ApiPreferences;
import com.renralia.function.FuncMultiBanner;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10-J13: home, its news and campaign pages, banners, badges and the campaign button. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Boolean.getBoolean is true only when the print system property is "true", so the flag is
		// off by default.
		app = new AppDriver(Boolean.getBoolean("print"));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Registers the user, puts the files the first download fetches and opens home as ViewDL does. */
	static Activity home(AppDriver app) throws Exception {
		app.launch();
		for (String name : app.server.getFiles().keySet()) {
			// Each file is fetched by full path, url_image_dl plus its name, and saved under that
			// name.
			ApiBitmapByte.saveFileData(app.app, name, ApiGetBinaryFromServer.getBinaryFromFullPath(define.url_image_dl + name));
		}
		// Only this first open carries the download-finished flag; again() leaves it off.
		return app.start(ViewEnum.HOME.getIntent(app.app).putExtra("put_extra_dl_finish_flag", true));
	}

	/** The screen showing is the one the app opens for this id. */
	static Intent on(AppDriver app, ViewEnum screen) {
		// Compares class names, so any screen can be checked without naming its class.
		assertEquals(screen.getIntent(app.app).getComponent().getClassName(), app.current.getClass().getName());
		return app.current.getIntent();
	}

	private Activity again() {
		return app.start(ViewEnum.HOME.getIntent(app.app));
	}

	private int shown(String id) {
		return app.view(id).getVisibility();
	}

	@Test
	public void homeShowsTheStatusAndItsButtonsOpenTheirScreens() throws Exception {
		assertTrue(home(app) instanceof ViewHOMEPopUpWindow);
		assertNotNull(app.server.getLastRequest("appli_check_status.cgi"));
		assertNotNull(app.server.getLastRequest("appli_get_popupwindow.cgi"));
		// The status request asks for banner patterns 2, 3 and 4.
		assertEquals("[2,3,4]", app.server.getLastRequest("appli_get_status2.cgi").json().optJSONArray("banner_pattern_type").toString());
		assertEquals("Aki: Main story", ((TextView) app.view("text_home_continue")).getText().toString());
		assertEquals(View.VISIBLE, shown("button_home_story"));

		Intent roadmap = app.tap("button_home_story").getIntent();
		on(app, ViewEnum.ROADMAP);
		// The road map learns it came from home and opens season character 1.
		assertEquals(ViewEnum.HOME, roadmap.getSerializableExtra("put_extra_from_activity"));
		assertEquals(1, roadmap.getIntExtra("put_extra_season_chara_id", 0));

		again();
		app.tap("buuton_home_procon");
		assertTrue(on(app, ViewEnum.ROADMAP).getBooleanExtra("put_extra_from_continued", false));

		// A paid continue story opens the story player.
		app.server.grant(ApiPreferences.loadAplUid(app.app), "tokso_en_story_101");
		again();
		app.tap("buuton_home_procon");
		assertEquals(1011, on(app, ViewEnum.UNITY).getIntExtra("put_extra_scenario_id", 0));

		again();
		app.tap("button_home_substory");
		// The side-story button opens story select for season 4.
		assertEquals(4, on(app, ViewEnum.STORY_SELECT).getIntExtra("put_extra_season_id", 0));
		// Help and settings: MenuTest.
	}

	@Test
	public void homeChecksTheAppStatusRetriesAndDownloadsNewerData() throws Exception {
		// One failed status request: the retry succeeds and home fills in its continue text.
		app.server.failNext("appli_get_status2.cgi", 1);
		home(app);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Aki: Main story", ((TextView) app.view("text_home_continue")).getText().toString());

		// Maintenance sends home to the maintenance screen; a latest version of 2 raises the
		// forced-update dialog, whose OK opens the store page and finishes home.
		app.server.setMaintenance(true);
		again();
		on(app, ViewEnum.MAINTENANCE);
		app.server.setMaintenance(false);
		app.server.setLatestAppVersion(2);
		again();
		assertEquals(define.FORCEUPDATE_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en", app.outside.get(app.outside.size() - 1).getDataString());
		assertTrue(app.current.isFinishing());
		app.server.setLatestAppVersion(0);

		// A server update date one past the stored one sends home back to the first download.
		app.server.setLastUpdate(ApiPreferences.loadUpdateDate(app.app) + 1);
		again();
		on(app, ViewEnum.FIRST_DOWNLOAD);
	}

	@Test
	public void theNewsOpensByItselfOncePerLaunchWhenTheServerAsks() throws Exception {
		// With the news flag set, news opens by itself and the story button stays hidden until
		// both the news and the popup window close; the next home opens no news view.
		app.server.setNewsFlag(true);
		home(app);
		assertTrue(shadowOf(app.webView()).getLastLoadedUrl().contains("/html/news.html?"));
		assertEquals(View.INVISIBLE, shown("button_home_story"));
		app.tap("buttonClose");
		app.tap("buttonClosePopupWindow");
		assertEquals(View.VISIBLE, shown("button_home_story"));
		again();
		assertEquals(View.VISIBLE, shown("button_home_story"));
		assertNull(app.current.findViewById(com.renralia.g.tokso.en.R.id.newsWebView));
	}

	@Test
	public void newsLinksOpenTheScreensTheyName() throws Exception {
		home(app);
		app.tap("button_home_news");
		String news = shadowOf(app.webView()).getLastLoadedUrl();
		// The news address carries the user id, contents_id 77, up_coming_flag 1 and
		// error_info_flag 0.
		assertEquals(define.URL_DOMAIN + "/html/news.html?dlap_uid=" + ApiPreferences.loadAplUid(app.app)
				+ "&contents_id=77&up_coming_flag=1&error_info_flag=0", news);
		app.page(true);
		// A view_id 4 link opens the road map marked as from the news, with select_char_no 2 as
		// the season character.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?view_id=4&select_char_no=2&genre_id=1&se_id=1");
		Intent roadmap = on(app, ViewEnum.ROADMAP);
		assertTrue(roadmap.getBooleanExtra("put_extra_from_news", false));
		assertEquals(2, roadmap.getIntExtra("put_extra_season_chara_id", 0));
	}

	@Test
	public void newsLinksToOtherAppsAndSitesAskFirst() throws Exception {
		home(app);
		app.tap("button_home_news");
		// An app that isn't installed: its store page.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?app_id=com.example.other");
		// Yes sends the store details page for that package outside.
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.other", app.outside.get(app.outside.size() - 1).getDataString());

		// Links to the game's other apps: the missing one has a page here, an installed one opens.
		again();
		app.tap("button_home_news");
		// The app isn't installed, so url_appli_name_link filled with the template name and the
		// user id loads in the web view.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?judge_app_scheme=other&no_inst_tmpl=other_app");
		assertEquals(String.format(define.url_appli_name_link, "other_app", ApiPreferences.loadAplUid(app.app)),
				shadowOf(app.webView()).getLastLoadedUrl());
		// Two link.cgi links on different hosts ask with different dialogs: the general website
		// question and TEXT_KCAFE_LINK.
		app.link("http://links.delta.example/kcafe_en/cgi-bin/connect_appli/link.cgi?id=1");
		assertEquals(define.EXPRESSION_WEBSITE_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		app.link("http://cafe.example.net/kcafe_en/cgi-bin/connect_appli/link.cgi?id=1");
		assertEquals(define.TEXT_KCAFE_LINK, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		// The external_link_url value is what opens outside after yes.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?external_link_url=https://www.example.org/page");
		assertEquals(define.EXPRESSION_WEBSITE_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://www.example.org/page", app.outside.get(app.outside.size() - 1).getDataString());

		// Once the package is installed, the same app_id link starts its launcher activity, which
		// the driver logs as an unknown screen.
		installApp("com.example.other");
		again();
		app.tap("button_home_news");
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?app_id=com.example.other");
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.shown.contains("-> unknown screen ComponentInfo{com.example.other/com.example.other.Main}"));
	}

	/** Another app on the device, with its launcher screen. */
	private void installApp(String pkg) {
		// Registers the package and a Main activity with a MAIN/LAUNCHER filter, so a lookup of
		// the package's launcher activity finds Main.
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.app.getPackageManager());
		pm.installPackage(info);
		android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void newsLinksForBadgesFullViewAndOtherPagesStayInTheApp() throws Exception {
		home(app);
		app.tap("button_home_news");
		// The up-coming badge is acknowledged: its flag goes out as 0 and stays 0 on the next news.
		app.link(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?badge_action=news_notice&se_id=1");
		String uid = ApiPreferences.loadAplUid(app.app);
		// badge_action=news_notice becomes tf=news_notice with the user id and up_coming_flag 0.
		assertEquals(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=news_notice&dlap_uid=" + uid + "&up_coming_flag=0&error_info_flag=0",
				shadowOf(app.webView()).getLastLoadedUrl());
		// The web view stays hidden until app.page(true), then shows.
		assertEquals(View.INVISIBLE, app.webView().getVisibility());
		app.page(true);
		assertEquals(View.VISIBLE, app.webView().getVisibility());
		String page = define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=event";
		app.link(page);
		assertEquals(page, shadowOf(app.webView()).getLastLoadedUrl());
		app.tap("buttonClose");
		app.tap("buttonClosePopupWindow");
		app.tap("button_home_news");
		// Reopened news keeps up_coming_flag 0.
		assertTrue(shadowOf(app.webView()).getLastLoadedUrl().endsWith("&up_coming_flag=0&error_info_flag=0"));

		String full = define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=gallery&full_view=ON";
		app.link(full);
		// full_view=ON opens the full-view screen with the whole link as its extra.
		assertEquals(full, on(app, ViewEnum.FULL_VIEW).getStringExtra("put_extra_full_view_url"));
	}

	@Test
	public void aStillImageOnTheNewsIsSavedAfterAsking() throws Exception {
		home(app);
		app.tap("button_home_news");
		// The first fetch of the still fails: the save question, then a retry, then the completion
		// dialog, and the file is on external storage.
		app.server.failNext("still_101.png", 1);
		app.link("http://app.ggl.example.com/v3/common/img/download/ggl/still_101.png");
		assertEquals(define.IMG_SAVE_TITLE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.IMG_SAVE_COMPLEATE, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "voltage/tokso_en/still_101.png").exists());
	}

	@Test
	public void bannersOpenTheirLinksAfterAsking() throws Exception {
		home(app);
		app.tap("button_home_eachlink3");
		assertEquals(define.EXPRESSION_WEBSITE_MSG, app.dialogText());
		Activity before = app.current;
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// Yes opens the banner link outside, and a new home replaces the one that showed the
		// question.
		assertEquals(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=banner03&vlink=1", app.outside.get(app.outside.size() - 1).getDataString());
		assertTrue(app.current instanceof ViewHOMEPopUpWindow && app.current != before);

		// A store link closes the screens, and a fresh home comes back whose buttons work.
		before = app.current;
		app.tap("button_home_eachlink2");
		app.answer(DialogInterface.BUTTON_POSITIVE);
		// Banner 2 is a store link.
		assertEquals("market://details?id=com.renralia.g.sample", app.outside.get(app.outside.size() - 1).getDataString());
		assertTrue(before.isFinishing());
		assertTrue(app.current instanceof ViewHOMEPopUpWindow && app.current != before && !app.current.isFinishing());
		app.tap("button_home_help");
		assertTrue(app.current instanceof ViewHelp);

		// With the multi-banner feature off, home shows the one banner of the single layout.
		FuncMultiBanner.setProvide(app.app, false);
		again();
		// With the feature off the status request has no banner_pattern_type.
		assertFalse(app.server.getLastRequest("appli_get_status2.cgi").json().has("banner_pattern_type"));
		app.tap("button_home_eachlink");
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=banner01&vlink=1", app.outside.get(app.outside.size() - 1).getDataString());
		assertTrue(app.current instanceof ViewHOMEPopUpWindow && !app.current.isFinishing());
	}

	@Test
	public void thePopupBannerShowsWhenNoPopupWindowWaitsAndKeepsHomeInert() throws Exception {
		// Popup window id "0" means no window waits, so the popup banner shows; while it does, the
		// help button leaves home in place.
		app.server.setPopupWindowId("0");
		home(app);
		assertNotNull(((android.widget.ImageView) app.view("popup_banner")).getDrawable());
		app.tap("button_home_help");
		assertTrue(app.current instanceof ViewHOMEPopUpWindow);
		app.tap("eachlink");
		assertEquals(define.EXPRESSION_WEBSITE_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		// Going back removes the banner and hides the dim layer, and help then opens.
		app.tap("browser_back");
		assertNull(app.current.findViewById(com.renralia.g.tokso.en.R.id.popup_banner));
		assertEquals(View.INVISIBLE, shown("imageBlackPermeation"));
		app.tap("button_home_help");
		on(app, ViewEnum.HELP);

		// Once an hour (pop_disp_span 1): the next home shows no popup banner.
		again();
		assertEquals(View.VISIBLE, shown("button_home_story"));
		assertNull(app.current.findViewById(com.renralia.g.tokso.en.R.id.popup_banner));
	}

	@Test
	public void thePopupWindowShowsOnceAfterTheNewsCloses() throws Exception {
		home(app);
		app.tap("button_home_news");
		app.tap("buttonClose");
		// Closing the news opens popup window 1 over the dim layer.
		assertEquals(define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=popup_window&popup_window_id=1", shadowOf(app.webView()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, shown("imageBlackPermeation"));
		// A page of the game loads in the window; one of another site asks first.
		String page = define.URL_DOMAIN + "/cgi-bin/appli/view_pg.cgi?tf=detail";
		app.link(page);
		assertEquals(page, shadowOf(app.webView()).getLastLoadedUrl());
		assertNull(app.dialog());
		app.link("https://play.google.com/store/apps/details?id=com.renralia.g.sample");
		assertEquals(define.EXPRESSION_WEBSITE_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		// Closing the window hides the dim layer; a second news close shows no window.
		app.tap("buttonClosePopupWindow");
		assertEquals(View.INVISIBLE, shown("imageBlackPermeation"));
		app.tap("button_home_news");
		app.tap("buttonClose");
		assertEquals(View.VISIBLE, shown("button_home_story"));
		assertEquals(View.INVISIBLE, shown("imageBlackPermeation"));
	}

	@Test
	public void newBadgesHideOnceSeenAndTheCampaignButtonOpensItsPage() throws Exception {
		home(app);
		// Both badges show at first; the campaign button loads url_campaign with the user id and
		// hides only its badge, which stays hidden on the next home.
		assertEquals(View.VISIBLE, shown("newsBadgeImg"));
		assertEquals(View.VISIBLE, shown("campaignBadgeImg"));
		assertNotNull(((android.widget.ImageButton) app.view("button_home_campaign")).getDrawable());
		app.tap("button_home_campaign");
		assertEquals(String.format(define.url_campaign, ApiPreferences.loadAplUid(app.app)), shadowOf(app.webView()).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, shown("campaignBadgeImg"));
		again();
		assertEquals(View.VISIBLE, shown("newsBadgeImg"));
		assertEquals(View.INVISIBLE, shown("campaignBadgeImg"));
	}
}
