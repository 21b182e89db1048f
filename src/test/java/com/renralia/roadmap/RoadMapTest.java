/*
 * Drives the roadmap guide and the roadmap screen through AppDriver. The tests check the images
 * shown, the genre, story and prologue requests made to the server, and the intents the roadmap
 * starts. setUp clears the static loading-indicator field by reflection, launches, saves the
 * downloaded images, and turns follow off. With follow off, started screens are recorded instead
 * of opened, and started() reads them back one at a time, in order. Images are compared by a
 * single pixel: assertShows loads the expected bitmap from the downloaded files or the resources,
 * and checks its pixel at (2, 2) against the view's pixel.
 */
package com.renralia.roadmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.renralia.activity.AppKoiGame;
import com.renralia.activity.ViewEnum;
import com.renralia.activity.implement.ViewRoadMap;
import com.renralia.activity.implement.ViewRoadMapFirst;
import com.renralia.api.ApiBitmapByte;
import com.renralia.api.ApiPreferences;
import com.renralia.api.billing.util.IabHelper;
import com.renralia.customview.CustomIndicator;
import com.renralia.customview.RoadMapGenreBarView;
import com.renralia.customview.RoadMapRingView;
import com.renralia.function.DownloadedFiles;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.start.AppDriver;

import stubserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J20 the roadmap guide and J21 the roadmap, on the downloads and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RoadMapTest {

	/**
	 * The three requests the roadmap makes on each load. The retry tests make them fail by these
	 * names.
	 */
	private static final String GENRES = "appli_get_genre_for_season.cgi";
	private static final String STORIES = "appli_get_season_story_genre.cgi";
	private static final String PROLOGUES = "appli_get_prologue.cgi";

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Printing is on only when the JVM runs with -Dprint=true, because Boolean.getBoolean
		// reads that system property.
		app = new AppDriver(Boolean.getBoolean("print"));
		// A new process: no loading indicator left from an earlier test's screen.
		Field indicator = AppKoiGame.class.getDeclaredField("dialog");
		indicator.setAccessible(true);
		indicator.set(null, null);
		app.launch();
		// The roadmap's images, as the first download saves them.
		DownloadedFiles.fetch(app.app);
		// Other parts' screens are left unopened: the tests read the intents the roadmap starts.
		app.follow = false;
	}

	@After
	public void tearDown() {
		IabHelper.paid = false;
		app.stop();
	}

	@Test
	public void guideOfThreeTapsOpensTheRoadmap() throws Exception {
		// This test follows started screens, so the guide's third tap really opens ViewRoadMap and
		// that screen can be inspected.
		app.follow = true;
		app.start(ViewEnum.ROADMAP_FIRST.getIntent(app.app));
		// Back on the guide asks whether to end the app. Answering with the negative button keeps
		// the guide open.
		app.back();
		assertEquals(define.COMMON_END, app.dialogText());
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		// Each of the first two taps moves the guide on by one picture, without leaving the screen
		// or saving the tutorial flag. The third tap opens the roadmap and saves the flag.
		app.tap("guideMap");
		assertShows("guideMap", R.drawable.guide_map_2);
		app.tap("guideMap");
		assertShows("guideMap", R.drawable.guide_map_3);
		assertTrue(app.current instanceof ViewRoadMapFirst);
		assertFalse(ApiPreferences.loadTutorialRoadmapFlg(app.app));

		assertTrue(app.tap("guideMap") instanceof ViewRoadMap);
		assertTrue(ApiPreferences.loadTutorialRoadmapFlg(app.app));
		assertEquals(ViewEnum.ROADMAP_FIRST, app.current.getIntent().getSerializableExtra("put_extra_from_activity"));
		// Opening from the guide makes each of the three load requests exactly once.
		for (String call : new String[] { GENRES, STORIES, PROLOGUES }) {
			assertEquals(1, app.server.getRequests(call).size());
		}
		assertEquals("1", app.server.getLastRequest(STORIES).param("season_id"));
		assertEquals(ApiPreferences.loadAplUid(app.app), app.server.getLastRequest(GENRES).param("dlap_uid"));
		assertTrue(app.view("roadmap_ringmenu").isShown());
		assertTrue(app.view("roadmap_genre_bar").isShown());
		assertShows("view_roadmap_chara", "roadmap_chara01.png");
		assertShows("view_roadmap_chara_info", "story_intro_101.png");
		assertShows("button_roadmap_buy_story", "button_buy_g01.png");
		assertTrue(app.view("button_roadmap_free").isShown());
		assertTrue(app.view("button_roadmap_prologue").isShown());
		assertFalse(app.view("img_roadmap_recommend").isShown());
		// The loading indicator showed during the loads and is gone.
		int indicators = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			indicators += d instanceof CustomIndicator ? 1 : 0;
			assertFalse(d instanceof CustomIndicator && d.isShowing());
		}
		// The count shows the indicator appeared at least once, while the loop above checks that
		// none is still showing.
		assertTrue(indicators > 0);
	}

	@Test
	public void ringAndGenreBarChangeTheStoryShown() throws Exception {
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
		// After a free read of Kaito's "Sweet days", as VLViewUnityNavigateActivity opens the roadmap.
		app.start(ViewEnum.ROADMAP.getIntent(app.app).putExtra("put_extra_from_activity", ViewEnum.UNITY)
				.putExtra("put_extra_season_id", 1).putExtra("put_extra_season_chara_id", 2).putExtra("put_extra_genre_id", 2)
				.putExtra("put_extra_gstory_type_id", 202).putExtra("put_extra_buy_promotion_image_flag", 1));
		// Chara 2 and story 202 from the intent choose the character shown. The promotion image
		// flag shows the recommend image and hides the free and prologue buttons.
		assertShows("view_roadmap_chara", "roadmap_chara02.png");
		assertShows("view_roadmap_chara_info", "story_intro_202.png");
		assertTrue(app.view("img_roadmap_recommend").isShown());
		assertFalse(app.view("button_roadmap_free").isShown());
		assertFalse(app.view("button_roadmap_prologue").isShown());

		// A swipe of -48 moves the ring on by one character, from chara 2 to chara 3. That brings
		// story 203 and its sale buy button, and hides the recommend image again.
		app.swipe("roadmap_ringmenu", -48);
		assertShows("view_roadmap_chara", "roadmap_chara03.png");
		assertShows("view_roadmap_chara_info", "story_intro_203.png");
		assertShows("button_roadmap_buy_story", "button_buy_sale_g02.png");
		assertFalse(app.view("img_roadmap_recommend").isShown());

		// genre bar order 1, 2, 6: one icon to the left is New Year, whose story of Sho can't be bought
		app.swipe("roadmap_genre_bar", -73);
		assertShows("view_roadmap_chara_info", "story_intro_603.png");
		assertTrue(app.view("button_roadmap_prologue").isShown());
		// The New Year story can't be bought, so its buy button has no click listener.
		assertFalse(app.view("button_roadmap_buy_story").hasOnClickListeners());

		app.tap("button_roadmap_album");
		// The album opens for the character and genre now on screen, which are chara 3 and genre
		// 6, not those from the intent.
		Intent album = started(ViewEnum.ALBUM_LIST);
		assertEquals(1, album.getIntExtra("put_extra_season_id", 0));
		assertEquals(3, album.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(6, album.getIntExtra("put_extra_genre_id", 0));
	}

	@Test
	public void tapRightOfTheLastGenreKeepsIt() throws Exception {
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
		app.start(fromChapter(2, 6));
		assertShows("view_roadmap_chara_info", "story_intro_602.png");
		// New Year, the last genre, sits in the middle; the right arrow is just right of it.
		View bar = app.view("roadmap_genre_bar");
		int[] at = new int[2];
		bar.getLocationOnScreen(at);
		// 25 pixels right of the bar's centre is where the arrow sits. For a bar at x 0 with width
		// 400, this gives x 225 (integer halving, then 25 added).
		float x = at[0] + bar.getWidth() / 2 + 25;
		float y = at[1] + bar.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// ACTION_DOWN is 0 and ACTION_UP is 1, so the up event is timed 50 ms after the down
			// event.
			MotionEvent e = MotionEvent.obtain(t, t + 50 * action, action, x, y, 0);
			// The point is computed in screen coordinates and shifted by the bar's screen position
			// into the view-local coordinates that dispatchTouchEvent takes.
			e.offsetLocation(-at[0], -at[1]);
			bar.dispatchTouchEvent(e);
		}
		// Lets any move the tap started finish first. The story stays 602, so a tap past the last
		// genre does not move the bar.
		app.settle();
		assertShows("view_roadmap_chara_info", "story_intro_602.png");
	}

	@Test
	public void surfaceChangedAgainKeepsOneDrawingThreadEach() throws Exception {
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
		app.start(fromChapter(1, 1));
		// The device changes both surfaces once more (a new size or format) without destroying them.
		for (String id : new String[] { "roadmap_ringmenu", "roadmap_genre_bar" }) {
			SurfaceView v = (SurfaceView) app.view(id);
			((SurfaceHolder.Callback) v).surfaceChanged(v.getHolder(), PixelFormat.TRANSLUCENT, v.getWidth(), v.getHeight());
		}
		// Gives the drawing threads time to start or end before they are counted.
		Thread.sleep(300);
		// Each view must have exactly one thread in its run loop, not an extra one started by the
		// second surfaceChanged.
		assertEquals(1, drawingThreads(RoadMapRingView.class));
		assertEquals(1, drawingThreads(RoadMapGenreBarView.class));
	}

	@Test
	public void favouriteIsKeptAndTheStoryButtonOpensOnIt() throws Exception {
		ApiPreferences.saveTutorialRoadmapFlg(app.app, true);
		app.start(fromHome());
		// After one swipe, the favourite tap saves that character's id, 2, and switches the
		// favourite button to its off picture.
		app.swipe("roadmap_ringmenu", -48);
		app.tap("button_roadmap_favorite");
		assertEquals(2, ApiPreferences.loadFavoriteCharId(app.app));
		assertShows("button_roadmap_favorite", R.drawable.button_map_favorite_off);
		// A second tap on the favourite does nothing.
		app.tap("button_roadmap_favorite");
		assertFalse(app.current.isFinishing());

		app.tap("button_correlation_diagram");
		Intent correlation = started(ViewEnum.CORRELATION);
		assertEquals(2, correlation.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(1, correlation.getIntExtra("put_extra_genre_id", 0));

		// Opened again from home, the roadmap starts on the saved favourite, chara 2. Its
		// favourite button then has no click listener.
		app.start(fromHome());
		assertShows("view_roadmap_chara", "roadmap_chara02.png");
		assertFalse(app.view("button_roadmap_favorite").hasOnClickListeners());
		app.tap("button_roadmap_home");
		// The home button starts home with no extras at all.
		assertNull(started(ViewEnum.HOME).getExtras());
	}

	@Test
	public void prologueOfMainStoryAndNewYearOpensTheStoryPlayer() {
		app.start(fromChapter(1, 1));
		app.tap("button_roadmap_prologue");
		Intent unity = started(ViewEnum.UNITY);
		// Chara 1 on genre 1 opens the main prologue with define's type and scenario ids. Chara 2
		// on genre 6, New Year, opens type 6 with scenario 61.
		assertEquals(define.prologueTypeId, unity.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(define.prologueScenarioId, unity.getIntExtra("put_extra_scenario_id", 0));

		app.start(fromChapter(2, 6));
		app.tap("button_roadmap_prologue");
		unity = started(ViewEnum.UNITY);
		assertEquals(6, unity.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(61, unity.getIntExtra("put_extra_scenario_id", 0));
	}

	@Test
	public void aNewYearPrologueMissingFromTheReplyKeepsTheRoadmap() throws Exception {
		// The catalogue is reached by reflection so that its second prologue, at index 1, can be
		// removed before the roadmap loads. This drops the New Year prologue from the reply.
		Field catalogue = GameServer.class.getDeclaredField("catalogue");
		catalogue.setAccessible(true);
		((JSONObject) catalogue.get(app.server)).optJSONArray("prologues").remove(1);
		app.start(fromChapter(2, 6));
		app.tap("button_roadmap_prologue");
		// With no prologue to open, the tap starts nothing and the roadmap stays open.
		assertFalse(app.current.isFinishing());
		assertNull(shadowOf(app.app).getNextStartedActivity());
	}

	@Test
	public void theRoadmapShowsUnderALocaleWithOtherDigits() throws Exception {
		app.start(fromChapter(2, 1));
		// Set after the loads: the server stand-in writes its keys with the default locale too.
		Locale before = Locale.getDefault();
		// Arabic for Egypt formats numbers with Arabic-Indic digits, so any number turned to text
		// with the default locale changes. The swipe must neither finish the screen nor start
		// another one.
		Locale.setDefault(Locale.forLanguageTag("ar-EG"));
		try {
			app.swipe("roadmap_ringmenu", -48);
			assertFalse(app.current.isFinishing());
			assertNull(shadowOf(app.app).getNextStartedActivity());
		} finally {
			// The default locale is JVM-wide, so it is restored in finally; otherwise a failed
			// assertion would leak it into later tests.
			Locale.setDefault(before);
		}
	}

	@Test
	public void freeReadOpensTheChapterAndBuyThePurchase() {
		app.start(fromChapter(2, 1));
		// Free read opens the chapter for story 102, the story of chara 2 on genre 1, and passes
		// the saved uid.
		app.tap("button_roadmap_free");
		Intent chapter = started(ViewEnum.CHAPTER);
		assertEquals(1, chapter.getIntExtra("put_extra_season_id", 0));
		assertEquals(102, chapter.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(ApiPreferences.loadAplUid(app.app), chapter.getStringExtra("put_extra_dlap_uid"));

		app.start(fromChapter(2, 1));
		app.tap("button_roadmap_buy_story");
		Intent billing = started(ViewEnum.BILLING);
		assertEquals(102, billing.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals("tokso_en_story_102", billing.getStringExtra("put_extra_product_number"));
		// The item id is two define prefixes followed by the story number, here 102.
		assertEquals(define.AD_GGL_PARAM + define.AD_ACTION_KEY_PARAM + "102", billing.getStringExtra("put_extra_item_id"));
		assertEquals("button_buy_g01.png", billing.getStringExtra("put_extra_buy_button"));
		assertTrue(billing.getBooleanExtra("put_extra_buy_flag", false));
		assertEquals(1, billing.getIntExtra("put_extra_free_display_flag", 0));
		assertEquals(2, billing.getIntExtra("put_extra_season_chara_id", 0));
		assertEquals(1, billing.getIntExtra("put_extra_genre_id", 0));
	}

	@Test
	public void paidStoryIsReadAndTheNewsLinkOpensIt() throws Exception {
		app.start(fromChapter(1, 1));
		app.tap("button_roadmap_buy_story");
		// paid is set after the buy tap. The billing screen, started from the recorded intent,
		// then completes the purchase and starts chapter 101.
		IabHelper.paid = true;
		app.start(started(ViewEnum.BILLING));
		assertEquals(101, started(ViewEnum.CHAPTER).getIntExtra("put_extra_gstory_type_id", 0));

		app.start(fromChapter(1, 1));
		// Once the story is bought, the buy button shows the reread picture, the free button is
		// hidden, and a tap opens the chapter directly.
		assertShows("button_roadmap_buy_story", R.drawable.object_map_storyeread);
		assertFalse(app.view("button_roadmap_free").isShown());
		app.tap("button_roadmap_buy_story");
		assertEquals(101, started(ViewEnum.CHAPTER).getIntExtra("put_extra_gstory_type_id", 0));

		// A news link to a story not bought shows it; one to a bought story reads it.
		app.start(fromNews(2, 1));
		assertFalse(app.current.isFinishing());
		assertNull(shadowOf(app.app).getNextStartedActivity());
		app.start(fromNews(1, 1));
		// For a bought story, the news link makes the roadmap finish itself and start chapter 101.
		assertTrue(app.current.isFinishing());
		Intent chapter = started(ViewEnum.CHAPTER);
		assertEquals(1, chapter.getIntExtra("put_extra_season_id", 0));
		assertEquals(101, chapter.getIntExtra("put_extra_gstory_type_id", 0));
	}

	@Test
	public void eachFailedLoadAsksToRetry() throws Exception {
		for (String call : new String[] { GENRES, STORIES, PROLOGUES }) {
			// Each request fails once, so each of the three loads raises one retry prompt, and
			// answering with the positive button loads again. The prologue request is made twice:
			// once failing and once on retry.
			app.server.failNext(call, 1);
		}
		app.start(fromChapter(1, 1));
		for (int i = 0; i < 3; i++) {
			assertEquals(define.CONNECT_RETRY, app.dialogText());
			app.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertShows("view_roadmap_chara", "roadmap_chara01.png");
		assertEquals(2, app.server.getRequests(PROLOGUES).size());
	}

	@Test
	public void afterFourRetriesTheErrorEndsTheScreen() {
		// GENRES fails five times. Four retries are offered, the fifth failure brings the error
		// dialog, and the screen ends without ever requesting the stories.
		app.server.failNext(GENRES, 5);
		app.start(fromChapter(1, 1));
		for (int i = 0; i < 4; i++) {
			assertEquals(define.CONNECT_RETRY, app.dialogText());
			app.answer(DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals(define.CONNECT_ERROR, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current.isFinishing());
		assertEquals(0, app.server.getRequests(STORIES).size());
	}

	@Test
	public void refusingToRetryGoesToTheErrorScreen() {
		// Declining the first retry opens the error screen. No second genres request is made and
		// no stories request is made, although a second failure was queued.
		app.server.failNext(GENRES, 2);
		app.start(fromChapter(1, 1));
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		assertNotNull(started(ViewEnum.ERROR));
		assertEquals(1, app.server.getRequests(GENRES).size());
		assertEquals(0, app.server.getRequests(STORIES).size());
	}

	/** The roadmap as ViewHOME's story button opens it. */
	private Intent fromHome() {
		return ViewEnum.ROADMAP.getIntent(app.app).putExtra("put_extra_from_activity", ViewEnum.HOME)
				.putExtra("put_extra_gstory_type_id", define.prologueTypeId).putExtra("put_extra_scenario_id", define.prologueScenarioId)
				.putExtra("put_extra_season_chara_id", 1).putExtra("put_extra_genre_id", 1);
	}

	/** The roadmap as a news page's link (view_id 4) opens it from ViewHOME. */
	private Intent fromNews(int chara, int genre) {
		return ViewEnum.ROADMAP.getIntent(app.app).putExtra("put_extra_from_activity", ViewEnum.HOME)
				.putExtra("put_extra_from_news", true).putExtra("put_extra_season_chara_id", chara).putExtra("put_extra_genre_id", genre);
	}

	/** The roadmap as ViewWebChapter's roadmap link opens it. */
	private Intent fromChapter(int chara, int genre) {
		return ViewEnum.ROADMAP.getIntent(app.app).putExtra("put_extra_from_activity", ViewEnum.CHAPTER)
				.putExtra("put_extra_season_id", 1).putExtra("put_extra_season_chara_id", chara).putExtra("put_extra_genre_id", genre);
	}

	/** The screen the app started last, which must be the given one. */
	private Intent started(ViewEnum screen) {
		// getNextStartedActivity hands out the recorded intents in order, so each call reads the
		// next one. If nothing was started, getComponent fails on null.
		Intent intent = shadowOf(app.app).getNextStartedActivity();
		assertEquals(screen.getIntent(app.app).getComponent(), intent.getComponent());
		return intent;
	}

	/** Threads now in the drawing loop of a view of this class. */
	private static int drawingThreads(Class<?> view) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				n += view.getName().equals(e.getClassName()) && "run".equals(e.getMethodName()) ? 1 : 0;
			}
		}
		return n;
	}

	private void assertShows(String id, String file) throws IOException {
		// The file name serves as the assertion message, so a mismatch names the expected image.
		assertEquals(file, colour(ApiBitmapByte.getBitmapFromByte(ApiBitmapByte.loadFileData(app.app, file))), shown(id));
	}

	private void assertShows(String id, int drawable) {
		assertEquals(colour(ApiBitmapByte.getBitmap(app.app, drawable)), shown(id));
	}

	private int shown(String id) {
		View v = app.view(id);
		// The view's id is the failure message when the view is hidden. The view must be an
		// ImageView holding a BitmapDrawable.
		assertTrue(id, v.isShown());
		return colour(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
	}

	private static int colour(Bitmap bitmap) {
		// Compares images only by their pixel at (2, 2), so two images that match there pass as
		// equal.
		return bitmap.getPixel(2, 2);
	}
}
