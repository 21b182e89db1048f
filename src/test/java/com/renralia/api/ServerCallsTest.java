/*
 * Calls the app's API and function classes directly against a local GameServer, with no screens,
 * and checks both the parsed replies and what the server received. setUp starts the server, fills
 * the define URL fields these calls read and then runs FuncCheckProvide.exexute; tearDown stops
 * the server. registerUser repeats the start screen's registration, and several tests call it
 * first so their requests carry a dlap_uid. awaitRequest polls for requests sent from other
 * threads.
 */
package com.renralia.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.renralia.function.FuncCheckProvide;
import com.renralia.function.FuncFraudCheck;
import com.renralia.function.FuncSendError;
import com.renralia.function.FuncTransfer;
import com.renralia.function.FuncZipDownload;
import com.renralia.g.define.define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.GameServer;

/** The app's server calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private GameServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		context = RuntimeEnvironment.getApplication();
		// What AppKoiGame.selectActualOrTest sets for the calls below.
		define.URL_DOMAIN = String.format(define.URL_DOMAIN_LIST[0], "app", "example") + "v3/ggl";
		define.PREF_USERID = define.PREF_USERID_LIST[0];
		define.url_get_userId = define.URL_DOMAIN + define.URL_GET_USER_ID;
		define.url_get_status = define.URL_DOMAIN + define.URL_GET_STATUS;
		define.url_prologue_list_data = define.URL_DOMAIN + define.URL_GET_PROLOGUE_LIST;
		define.url_download_list = define.URL_DOMAIN + define.URL_DOWNLOAD_LIST;
		define.url_image_dl = define.URL_DOMAIN + define.URL_IMAGES;
		define.url_send_error = define.URL_DOMAIN + define.URL_ERROR_CODE;
		define.url_transfer_error_log = define.URL_DOMAIN + define.URL_TRANSFER_ERROR_LOG;
		FuncCheckProvide.exexute(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Registers a user as the start screen does and returns its id. */
	private String registerUser() throws Exception {
		// Sends the stored uid, empty on a fresh install, to the user-id call and decodes the
		// reply. data00 carries the issued dlap_uid and the main and sub transfer ids, which are
		// saved before the uid is returned.
		JSONObject reply = ApiCreateWiget.returnEncodingCode(
				ApiDlGetStatus.getUserId(context, ApiPreferences.loadAplUid(context)));
		JSONObject data = reply.getJSONObject("data00");
		String uid = data.getString("dlap_uid");
		ApiPreferences.saveAplUid(context, uid);
		FuncTransfer.savePreferTxtUserTransferId(context, uid, data.getString("main_id"), data.getString("sub_id"));
		return uid;
	}

	private GameServer.Request awaitRequest(String path) throws InterruptedException {
		// Polls every 50 ms up to 100 times, about 5 seconds, because the request may be sent from
		// another thread; it returns null if the request never arrives.
		for (int i = 0; i < 100 && server.getLastRequest(path) == null; i++) {
			Thread.sleep(50);
		}
		return server.getLastRequest(path);
	}

	@Test
	public void userIdIsIssuedStoredAndKeptOnTheNextStart() throws Exception {
		assertEquals("", ApiPreferences.loadAplUid(context));
		String uid = registerUser();
		assertTrue(uid.matches("\\d+"));
		assertEquals(uid, ApiPreferences.loadAplUid(context));
		// The second registration sends the saved uid back, so the server must return the same id
		// and still hold only one user.
		assertEquals(uid, registerUser());
		assertEquals(1, server.getUserIds().size());
		assertFalse(FuncTransfer.loadTransferMainId(context).isEmpty());
	}

	@Test
	public void aUserWithoutTransferIdsKeepsItsIdOnEveryRead() {
		// Saving a uid while no transfer ids exist must not make later loads change or clear it;
		// two reads check that it stays stable.
		ApiPreferences.saveAplUid(context, "10000001");
		assertEquals("10000001", ApiPreferences.loadAplUid(context));
		assertEquals("10000001", ApiPreferences.loadAplUid(context));
	}

	@Test
	public void statusAndListRepliesAreParsed() throws Exception {
		String uid = registerUser();
		JSONObject status = ApiCreateWiget.returnEncodingCode(ApiDlGetStatus.getStatus(context));
		assertTrue(status.has("last_update"));
		// The status call must send the registered uid as dlap_uid in its JSON body.
		assertEquals(uid, server.getLastRequest(define.URL_GET_STATUS).json().getString("dlap_uid"));
		JSONObject prologue = ApiCreateWiget.returnEncodingCode(ApiDlGetListScenario.getPrologData(context));
		assertTrue(prologue.getJSONObject("prologue").length() > 0);
		// A reply that is not the expected encoded JSON, such as an HTML page, decodes to null
		// instead of throwing.
		assertNull(ApiCreateWiget.returnEncodingCode("<html></html>".getBytes("UTF-8")));
	}

	@Test
	public void downloadListAndZipAreFetchedAndUnzipped() throws Exception {
		registerUser();
		JSONObject list = ApiCreateWiget.returnEncodingCode(ApiDlGetStatus.getFirstDlData(context));
		// Only the first entry is checked, since keys() gives no fixed order.
		JSONObject first = list.getJSONObject(list.keys().next());
		assertTrue(first.has("file_name") && first.has("ver"));
		// getBinaryFromZip yields the downloaded zip's path, which saveZipFileData unpacks into
		// the files dir, where bgm01 must then exist.
		String zip = FuncZipDownload.getBinaryFromZip(context);
		assertTrue(FuncZipDownload.saveZipFileData(context, "", zip));
		assertTrue(new File(context.getFilesDir(), "bgm01").exists());
	}

	@Test
	public void aZipWithNestedFoldersIsUnzipped() throws Exception {
		File zip = new File(context.getCacheDir(), "nested.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("img/still/still_101.png"));
			out.write(new byte[] { 1, 2, 3 });
		}
		assertTrue(FuncZipDownload.saveZipFileData(context, "", zip.getPath()));
		// The entry's folders are recreated under the files dir and the .png extension is dropped,
		// so the three bytes land in img/still/still_101.
		assertEquals(3, new File(context.getFilesDir(), "img/still/still_101").length());
	}

	@Test
	public void aZipCutOffMidwayIsNoDownload() throws Exception {
		// Port 0 lets the OS pick a free port. The thread reads the request and then answers with
		// a chunked reply that announces a 0x400-byte (1024-byte) chunk but sends only PK before
		// closing, so the body ends midway.
		final ServerSocket socket = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = socket.accept()) {
				s.getInputStream().read(new byte[8192]);
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\nPK".getBytes("UTF-8"));
			} catch (IOException e) {
			}
		}).start();
		try {
			// The truncated body must surface as an IOException rather than a partial zip; finally
			// closes the server socket either way.
			FuncZipDownload.httpGetDataZip("http://127.0.0.1:" + socket.getLocalPort() + "/init.zip", 3004, context);
			fail("a partial zip was returned");
		} catch (IOException expected) {
		} finally {
			socket.close();
		}
	}

	@Test
	public void errorReportReachesTheServer() throws Exception {
		registerUser();
		// setup runs before writeLog, and the report is awaited because it may arrive after
		// writeLog returns.
		FuncSendError.setup(context);
		FuncSendError.writeLog(context, new IllegalStateException("boom"));
		GameServer.Request report = awaitRequest(define.URL_ERROR_CODE);
		assertNotNull(report);
		assertTrue(report.json().getString(define.ERROR_PARAM).contains("boom"));
	}

	@Test
	public void illegalPlayIsFoundWhenTheVerificationFileNamesAnotherUser() throws Exception {
		String uid = registerUser();
		// With the registered uid the check passes and sends nothing to the transfer error log;
		// with an id the verification file does not name, it fails and a log request is sent.
		assertTrue(FuncTransfer.isValidateIllegalPlay(context, uid));
		assertNull(server.getLastRequest(define.URL_TRANSFER_ERROR_LOG));
		assertFalse(FuncTransfer.isValidateIllegalPlay(context, "99999999"));
		assertNotNull(server.getLastRequest(define.URL_TRANSFER_ERROR_LOG));
	}

	@Test
	public void fraudCheckEndsTheScreenOnlyWhenAListedAppIsInstalled() throws Exception {
		// With no listed app installed, the fraud list is fetched but the screen survives. The
		// sleep and idle let any result posted to the main looper run before isFinishing is read.
		Activity clean = Robolectric.buildActivity(Activity.class).create().get();
		FuncFraudCheck.checkFraud(context, clean);
		assertNotNull(awaitRequest("fraud_list.txt"));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(clean.isFinishing());

		// Installing a listed package makes the same check send an error report and finish the
		// activity.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.cheat.speedhack";
		shadowOf(context.getPackageManager()).installPackage(info);
		Activity caught = Robolectric.buildActivity(Activity.class).create().get();
		FuncFraudCheck.checkFraud(context, caught);
		assertNotNull(awaitRequest("errorreport.php"));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(caught.isFinishing());
	}

	@Test
	public void failedConnectionGivesNull() throws Exception {
		// failNext makes the next user-id request fail once, so getUserId returns null instead of
		// throwing.
		server.failNext(define.URL_GET_USER_ID, 1);
		assertNull(ApiDlGetStatus.getUserId(context, ""));
	}
}
