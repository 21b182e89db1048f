/*
 * Exercises the mail-registration screen shown before a story is read. setUp launches the app,
 * clears UnityPlayer.SENT_MESSAGES and opens the screen with scenario 2011 of story type 201.
 * Registering and skipping both end on VLViewUnityActivity; loadedScenario reads the last message
 * sent to Unity to prove the ids travelled through. Only a valid registration sends the status
 * request and stores the mail flags.
 */
package com.renralia.activity;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;

import com.renralia.activity.implement.ViewMailResistPrereadEn;
import com.renralia.activity.implement.ViewWebPersonalInfo;
import com.renralia.api.ApiPreferences;
import com.renralia.start.AppDriver;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34: the mail prompt before reading (ViewMailResistPrereadEn). */
@RunWith(RobolectricTestRunner.class)
public class MailPrereadTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
		// Cleared so the last message loadedScenario reads comes from this test.
		UnityPlayer.SENT_MESSAGES.clear();
		// The chapter page's "read" with no mail address stored (ViewWebChapter, view_id 7).
		app.start(ViewEnum.MAIL_RESIST_PREREAD.getIntent(app.app).putExtra("put_extra_scenario_id", 2011)
				.putExtra("put_extra_gstory_type_id", 201));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private int loadedScenario() throws Exception {
		// Each entry is read with index 1 as the method name and index 2 as its JSON payload.
		String[] last = UnityPlayer.SENT_MESSAGES.get(UnityPlayer.SENT_MESSAGES.size() - 1);
		assertEquals("Load", last[1]);
		assertEquals(201, new JSONObject(last[2]).getInt("gstory_type_id"));
		return new JSONObject(last[2]).getInt("scenario_id");
	}

	@Test
	public void registeringSendsTheStatusAndStartsTheStory() throws Exception {
		assertTrue(app.current instanceof ViewMailResistPrereadEn);
		// After this one tap the character-mail flag is sent as 0 and stored as false.
		app.tap("charaMailCheckBox");
		// A mistake: a character the address can't hold.
		app.type("mailAddressEditText", "mia@exämple.com");
		// The bad address brings up the error dialog; after OK the screen stays, the field is
		// tinted, the button is clickable again, and nothing is stored or sent.
		app.tap("mailRegist");
		assertEquals(com.renralia.g.define.define.INCORRECT_MAIL_MSG, app.dialogText());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.current instanceof ViewMailResistPrereadEn);
		assertNotNull(app.view("mailAddressEditText").getBackground().getColorFilter());
		assertTrue(app.view("mailRegist").isClickable());
		assertEquals("", ApiPreferences.loadMailAddress(app.app));
		assertNull(app.server.getLastRequest("appli_get_status2.cgi"));

		app.type("mailAddressEditText", "mia@example.com");
		assertTrue(app.tap("mailRegist") instanceof VLViewUnityActivity);
		assertEquals(2011, loadedScenario());
		// The status request carries the address with mag_flag 1 alongside the character-mail
		// flag.
		JSONObject status = app.server.getLastRequest("appli_get_status2.cgi").json();
		assertEquals("mia@example.com", status.getString("mail_address"));
		assertEquals(1, status.getInt("mag_flag"));
		assertEquals(0, status.getInt("chara_mail_flag"));
		assertTrue(ApiPreferences.loadInitMailAddressFlag(app.app));
		assertFalse(ApiPreferences.loadCharaMailFlag(app.app));
	}

	@Test
	public void skippingStartsTheStoryWithoutAnAddress() throws Exception {
		// Skipping opens the same story but stores no initial-mail flag and sends no status
		// request.
		assertTrue(app.tap("notMailRegist") instanceof VLViewUnityActivity);
		assertEquals(2011, loadedScenario());
		assertFalse(ApiPreferences.loadInitMailAddressFlag(app.app));
		assertNull(app.server.getLastRequest("appli_get_status2.cgi"));
	}

	@Test
	public void privacyPageKeepsTheStoryIds() {
		// After hold, held returns the intent sent to that class, so its extras can be read.
		app.hold(ViewWebPersonalInfo.class);
		app.tap("privacyPolicy");
		Intent privacy = app.held(ViewWebPersonalInfo.class);
		// The privacy page gets a marker for where to return plus both story ids, so the way back
		// can still open story 2011.
		assertEquals("mail_preread", privacy.getStringExtra("put_extra_personal_info_back"));
		assertEquals(201, privacy.getIntExtra("put_extra_gstory_type_id", 0));
		assertEquals(2011, privacy.getIntExtra("put_extra_scenario_id", 0));
		assertTrue(app.current.isFinishing());
	}
}
