/*
 * Walks the first-download screen through its whole flow: the two-box policy agreement, the
 * download prompt, the ZIP or file-by-file download, and the name registration that follows. Other
 * tests cover maintenance and forced update at entry, connection failures with retry or refusal,
 * storage too small for the ZIP, an unwritable file, and the screen being recreated. After a
 * refused retry, the tests check that no background task is left running and that nothing was
 * recorded as downloaded. Each test builds its own driver and launches it when ready, so server
 * state can be set before the screen starts.
 */
package com.renralia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renralia.activity.implement.ViewDL;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewNameResist;
import com.renralia.activity.implement.ViewWebMaintenance;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.g.tokso.en.R;
import com.renralia.start.AppDriver;
import com.renralia.vlink.sdk.VLinkManager;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J05 and J06: the first-download screen (ViewDL) and its policy dialogs. */
@RunWith(RobolectricTestRunner.class)
public class FirstDownloadTest {

	private static final int YES = DialogInterface.BUTTON_POSITIVE;
	private static final int NO = DialogInterface.BUTTON_NEGATIVE;

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Not launched here, so a test can change server state between launch and the screen's
		// start.
		app = new AppDriver(false);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A registered user opens the download screen as the title's tap does. */
	private Activity toDownload() {
		// Launching first gives the user id the download screen relies on.
		app.launch();
		return app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app));
	}

	/**
	 * Both boxes must be ticked before the agree button responds; with only one it stays
	 * unclickable.
	 */
	private void agree() {
		app.tap("termsCheckBox");
		app.tap("privacyPolicyCheckBox");
		app.tap("imgButton_agreeButton");
		app.tap("imgButton_ok");
	}

	/** The page the policy dialog showing loads. */
	private String page() {
		// The cast fails if the policy view is not a WebView.
		return shadowOf((WebView) app.view("webView_policy")).getLastLoadedUrl();
	}

	private boolean idle() {
		// The cast holds for Android's shared AsyncTask pool; zero active threads means a refused
		// retry left no download running.
		return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
	}

	@Test
	public void firstDownloadRegistersTheDeviceAndUnpacksTheZip() throws Exception {
		Activity dl = toDownload();
		agree();
		assertEquals(define.FIRST_GAMEDATA_DOWNLOAD, app.dialogText());
		assertTrue(app.answer(YES) instanceof ViewNameResist);

		String uid = ApiPreferences.loadAplUid(app.app);
		JSONObject udid = app.server.getLastRequest(define.URL_IDENTIFY).json();
		assertEquals(uid, udid.getString("dlap_uid"));
		// The device key sent to the server matches what VLinkManager reports for this screen.
		assertEquals(VLinkManager.getUniqueID(dl), udid.getString("provider_unique_key"));
		assertEquals(uid, app.server.getLastRequest(define.URL_APPLI_REG_DEVICE_EX).json().getString("dlap_uid"));
		// Element 2 of the last access record holds the user id.
		assertEquals(uid, VLinkManager.ACCESSES.get(VLinkManager.ACCESSES.size() - 1)[2]);
		// The ZIP is checked, then fetched once, and its entries are unpacked without extension.
		assertEquals(2, app.server.getRequests("/init/init.zip").size());
		assertEquals(0, app.server.getRequests("/init/se_01.wav").size());
		// The file is stored without its ".wav", while its version is recorded under the full
		// name.
		assertTrue(new File(app.app.getFilesDir(), "se_01").exists());
		assertEquals(1, ApiPreferences.loaddlDataVer(app.app, "se_01.wav"));
		assertEquals(1, ApiPreferences.loadFirstTimeDownloadEndFlag(app.app));
		ProgressBar bar = (ProgressBar) dl.findViewById(R.id.progressBarNormal);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(100, bar.getProgress());
		// At the end, the bar and the label both show completion: 100 and "100%".
		assertEquals("100%", ((TextView) dl.findViewById(R.id.percent)).getText().toString());
	}

	@Test
	public void policyNeedsBothBoxesShowsBothPagesAndRegistersTheAgreement() {
		toDownload();
		String uid = ApiPreferences.loadAplUid(app.app);
		app.tap("imgButton_agreeButton");
		// Neither no box nor a single box makes the agree button clickable.
		assertFalse(app.view("imgButton_agreeButton").isClickable());
		app.tap("termsCheckBox");
		assertFalse(app.view("imgButton_agreeButton").isClickable());

		app.tap("imgButton_policyButton");
		// Both policy pages are formatted with "tokso_en".
		assertEquals(String.format(define.url_policy_view_license, "tokso_en"), page());
		app.tap("imgButton_closeButton");
		app.tap("privacyPolicyCheckBox");
		app.tap("imgButton_privacyPolicyButton");
		assertEquals(String.format(define.url_policy_view_privacy, "tokso_en"), page());
		app.tap("imgButton_closeButton");
		// The boxes keep their state across the two pages.
		assertTrue(app.view("imgButton_agreeButton").isClickable());
		app.tap("imgButton_agreeButton");
		// Tapping agree alone sends nothing; by the time the download is accepted, the server has
		// the agreement.
		assertFalse(app.server.hasAgreed(uid));
		app.tap("imgButton_ok");
		assertEquals(define.FIRST_GAMEDATA_DOWNLOAD, app.dialogText());
		assertTrue(app.answer(YES) instanceof ViewNameResist);
		assertTrue(app.server.hasAgreed(uid));
	}

	@Test
	public void maintenanceOpensItsPageAndAForcedUpdateTheStore() {
		app.launch();
		app.server.setMaintenance(true);
		assertTrue(app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app)) instanceof ViewWebMaintenance);

		app.server.setMaintenance(false);
		// A newer version on the server brings up the forced-update dialog, and "yes" closes the
		// screen and opens the store.
		app.server.setLatestAppVersion(2);
		Activity dl = app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app));
		assertEquals(define.FORCEUPDATE_MSG, app.dialogText());
		app.answer(YES);
		assertTrue(dl.isFinishing());
		assertEquals("https://play.google.com/store/apps/details?id=com.renralia.g.tokso.en",
				app.outside.get(app.outside.size() - 1).getDataString());
	}

	@Test
	public void withoutRoomForTheZipEachFileIsFetchedAndLaterOnlyNewerOnes() {
		Activity dl = toDownload();
		agree();
		// With no room, the ZIP is only checked once; after the memory dialog, each file is
		// fetched exactly once.
		app.storage(0);
		app.answer(YES);
		assertEquals(define.CONNECT_MEMORY_CHECK, app.dialogText());
		assertTrue(app.answer(YES) instanceof ViewNameResist);
		assertEquals(1, app.server.getRequests("/init/init.zip").size());
		for (String file : app.server.getFiles().keySet()) {
			assertEquals(file, 1, app.server.getRequests("/init/" + file).size());
		}
		assertTrue(new File(app.app.getFilesDir(), "bgm01").exists());
		assertEquals(100, ((ProgressBar) dl.findViewById(R.id.progressBarNormal)).getProgress());

		app.type("editTextLastName", "Smith");
		app.type("editTextFirstName", "Jo");
		assertTrue(app.tap("okButton") instanceof ViewHOMEFirst);
		// A later visit asks nothing and fetches only the file the server has a newer version of.
		app.server.setFileVersion("se_01.wav", 2);
		assertTrue(app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app)) instanceof ViewHOMEFirst);
		assertEquals(2, app.server.getRequests("/init/se_01.wav").size());
		assertEquals(1, app.server.getRequests("/init/se_02.wav").size());
		assertEquals(2, ApiPreferences.loaddlDataVer(app.app, "se_01.wav"));
	}

	@Test
	public void failedStatusAndAgreementCallsAskToRetryAndTheDownloadGoesOn() {
		app.launch();
		String uid = ApiPreferences.loadAplUid(app.app);
		// The status check fails once; the retry lets the screen go on.
		app.server.failNext(define.URL_APPLI_CHECK_STATUS, 1);
		app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app));
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(YES);

		app.server.failNext(define.URL_POLICY_REG_AGREEMENT, 1);
		agree();
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.answer(YES);
		assertEquals(define.FIRST_GAMEDATA_DOWNLOAD, app.dialogText());
		assertTrue(app.answer(YES) instanceof ViewNameResist);
		assertTrue(app.server.hasAgreed(uid));
		// The failed agreement call and its retry make two requests.
		assertEquals(2, app.server.getRequests(define.URL_POLICY_REG_AGREEMENT).size());
	}

	@Test
	public void refusingARetryEndsOnTheErrorScreenWithNothingLeftWaiting() {
		toDownload();
		agree();
		// The connection drops before the ZIP check.
		app.network(false);
		app.answer(YES);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		assertTrue(app.answer(NO) instanceof VLViewErrorActivity);
		app.network(true);
		assertTrue(idle());

		// A file that fails to download, then a refused retry: the download is not recorded as done.
		app.server.setZipAvailable(false);
		app.server.failNext("/init/se_01.wav", 1);
		app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app));
		assertEquals(define.FIRST_GAMEDATA_DOWNLOAD, app.dialogText());
		app.answer(YES);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		assertTrue(app.answer(NO) instanceof VLViewErrorActivity);
		assertTrue(idle());
		assertEquals(0, ApiPreferences.loaddlDataVer(app.app, "se_01.wav"));
		assertEquals(0, ApiPreferences.loadFirstTimeDownloadEndFlag(app.app));
	}

	@Test
	public void aZipDownloadStoppedAtItsRetryRecordsNoFile() {
		toDownload();
		agree();
		// The ZIP is there, but the list fails, then the ZIP itself; the user stops at its retry.
		app.server.failNext("appli_download_list.cgi", 1);
		app.answer(YES);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		app.server.failNext("/init/init.zip", 1);
		app.answer(YES);
		assertEquals(define.CONNECT_RETRY, app.dialogText());
		assertTrue(app.answer(NO) instanceof VLViewErrorActivity);
		assertTrue(idle());
		assertEquals(0, ApiPreferences.loaddlDataVer(app.app, "se_01.wav"));
	}

	@Test
	public void aFileThatCannotBeSavedIsNotRecorded() {
		toDownload();
		agree();
		// File by file; a folder is where se_01 would be written. The user ends at the error.
		app.server.setZipAvailable(false);
		// A folder at se_01's path blocks the write, which leads to the data error and then the
		// error screen.
		assertTrue(new File(app.app.getFilesDir(), "se_01").mkdirs());
		app.answer(YES);
		assertEquals(define.DATA_ERROR, app.dialogText());
		assertTrue(app.answer(YES) instanceof VLViewErrorActivity);
		assertEquals(0, ApiPreferences.loaddlDataVer(app.app, "se_01.wav"));
	}

	@Test
	public void anEmptyStoredNameIsAskedForAgain() {
		toDownload();
		agree();
		assertTrue(app.answer(YES) instanceof ViewNameResist);
		// As read back from the device's storage: a string of its own, not the literal "".
		ApiPreferences.savePlayLastName(app.app, new String(""));
		ApiPreferences.savePlayFirstName(app.app, new String(""));
		assertTrue(app.start(ViewEnum.FIRST_DOWNLOAD.getIntent(app.app)) instanceof ViewNameResist);
	}

	@Test
	public void thePolicyDialogComesBackWhenTheScreenIsMadeAgain() {
		toDownload();
		app.tap("termsCheckBox");
		// Since agree() taps the terms box again, the download dialog appears only if the
		// recreated screen shows the policy dialog with both boxes cleared.
		assertTrue(app.recreate() instanceof ViewDL);
		agree();
		assertEquals(define.FIRST_GAMEDATA_DOWNLOAD, app.dialogText());
	}
}
