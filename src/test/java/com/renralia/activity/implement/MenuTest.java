/*
 * Drives the settings, help, FAQ, mail-settings and error screens through AppDriver under
 * Robolectric. Each test taps buttons by view name and uses HomeTest.on to assert which screen
 * comes next. Each test gets a fresh AppDriver in setUp and stops it in tearDown. All but the
 * error-screen test begin with home(app), so a registered user and the home screen exist before
 * other screens are opened straight from their ViewEnum intent. open() returns to a menu between
 * taps instead of going back through the app, so each step checks one button on its own.
 */
package com.renralia.activity.implement;

import static com.renralia.activity.implement.HomeTest.home;
import static com.renralia.activity.implement.HomeTest.on;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.EditText;

import com.renralia.activity.ViewEnum;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14-J19: the settings, help and FAQ menus, mail settings, the error screen and the back key. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// The driver's flag is read from the JVM system property print; Boolean.getBoolean gives
		// false unless the run sets it to true.
		app = new AppDriver(Boolean.getBoolean("print"));
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private void open(ViewEnum screen) {
		// Starts the screen directly from its ViewEnum intent rather than through the menu that
		// would normally lead to it.
		app.start(screen.getIntent(app.app));
	}

	@Test
	public void settingsOpenTransferNameMailAndHome() throws Exception {
		home(app);
		app.tap("button_home_option");
		app.tap("takeOverPlayData");
		on(app, ViewEnum.TRANSFER);
		open(ViewEnum.SETTING);
		app.tap("changePlayName");
		// The name screen must receive put_extra_change_name_bar as 2 when opened from settings;
		// the default 0 makes a missing extra fail the assertion.
		assertEquals(2, on(app, ViewEnum.NAME_RESIST).getIntExtra("put_extra_change_name_bar", 0));
		open(ViewEnum.SETTING);
		app.tap("mailSetting");
		on(app, ViewEnum.MAIL_RESIST);
		open(ViewEnum.SETTING);
		app.tap("buttonHome");
		on(app, ViewEnum.HOME);
	}

	@Test
	public void helpOpensHowToPlayFaqInquiryAndHome() throws Exception {
		home(app);
		app.tap("button_home_help");
		app.tap("buttonExplainPlaying");
		on(app, ViewEnum.EXPLAIN_PLAYING);
		open(ViewEnum.HELP);
		app.tap("buttonFaq");
		on(app, ViewEnum.FAQ);
		open(ViewEnum.HELP);
		app.tap("buttonInq");
		on(app, ViewEnum.INQUIRE);
		open(ViewEnum.HELP);
		app.tap("buttonHome");
		on(app, ViewEnum.HOME);
	}

	@Test
	public void faqOpensOtherFaqHelpAndHome() throws Exception {
		home(app);
		open(ViewEnum.FAQ);
		app.tap("buttonInquire");
		on(app, ViewEnum.OTHER_FAQ);
		open(ViewEnum.FAQ);
		app.tap("buttonReturnFaq");
		on(app, ViewEnum.HELP);
		open(ViewEnum.FAQ);
		app.tap("buttonHome");
		on(app, ViewEnum.HOME);
	}

	@Test
	public void mailSettingsRefuseAnInvalidAddressAndSaveAValidOne() throws Exception {
		home(app);
		open(ViewEnum.MAIL_RESIST);
		EditText field = (EditText) app.view("mailAddressEditText");
		// The é makes the address invalid, so the app shows the incorrect-mail dialog, gives the
		// field a background and saves nothing, leaving the stored address empty.
		app.type("mailAddressEditText", "mé@example.com");
		app.tap("buttonSendMail");
		assertEquals(define.INCORRECT_MAIL_MSG, app.dialogText());
		assertNotNull(field.getBackground());
		app.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", ApiPreferences.loadMailAddress(app.app));

		// The valid address goes into the same field. Tapping the checkbox turns the
		// character-mail flag off, which shows both in the preference and as chara_mail_flag "0"
		// in the next status request, while the mail-magazine and initial-address flags read true.
		app.type("mailAddressEditText", "me@example.com");
		app.tap("charaMailCheckBox");
		app.tap("buttonSendMail");
		assertNull(field.getBackground());
		assertEquals("me@example.com", ApiPreferences.loadMailAddress(app.app));
		assertFalse(ApiPreferences.loadCharaMailFlag(app.app));
		assertTrue(ApiPreferences.loadMailMagagineFlag(app.app));
		assertTrue(ApiPreferences.loadInitMailAddressFlag(app.app));
		on(app, ViewEnum.HOME);
		// Saving returns to home, and the address reaches the server in the body of the last
		// appli_get_status2.cgi request.
		assertEquals("me@example.com", app.server.getLastRequest("appli_get_status2.cgi").json().optString("mail_address"));
		assertEquals("0", app.server.getLastRequest("appli_get_status2.cgi").json().optString("chara_mail_flag"));

		open(ViewEnum.MAIL_RESIST);
		// Reopening the screen shows the saved address, so it is loaded back into the field.
		assertEquals("me@example.com", field.getText().toString());
		app.tap("buttonPrivacy");
		// The privacy page is told through put_extra_personal_info_back to return to mail
		// settings.
		assertEquals("mail_setting", on(app, ViewEnum.PERSONAL_INFO).getStringExtra("put_extra_personal_info_back"));
		open(ViewEnum.MAIL_RESIST);
		app.tap("buttonReturn");
		on(app, ViewEnum.SETTING);
	}

	@Test
	public void theErrorScreenLeadsToTheInquiryPage() throws Exception {
		// launch() instead of home(), because the error screen is opened right after the start.
		app.launch();
		open(ViewEnum.ERROR);
		app.back();
		assertEquals(define.COMMON_END, app.dialogText());
		// Declining the end dialog keeps the error screen alive, so its contact button can still
		// be tapped.
		app.answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(app.current.isFinishing());
		app.tap("buttonContact");
		on(app, ViewEnum.INQUIRE);
	}

	@Test
	public void theBackKeyOffersToEndTheAppOnEveryScreen() throws Exception {
		home(app);
		for (ViewEnum screen : new ViewEnum[] { ViewEnum.SETTING, ViewEnum.HELP, ViewEnum.FAQ, ViewEnum.MAIL_RESIST, ViewEnum.HOME }) {
			open(screen);
			// The count of messages already sent to Unity is taken before back, so get(sent) reads
			// the first message sent after the quit is confirmed. Its field at index 1 must be
			// Quit.
			int sent = UnityPlayer.SENT_MESSAGES.size();
			app.back();
			assertEquals(define.COMMON_END, app.dialogText());
			app.answer(DialogInterface.BUTTON_POSITIVE);
			assertTrue(app.current.isFinishing());
			assertEquals("Quit", UnityPlayer.SENT_MESSAGES.get(sent)[1]);
		}
	}
}
