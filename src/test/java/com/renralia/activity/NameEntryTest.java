/*
 * Tests name entry in the two modes set by the put_extra_change_name_bar extra. Mode 1 hides the
 * return and home buttons and ends on the first home, or on the popup home once the prologue flag
 * is saved; mode 2 shows them and ends on ViewNameResistCompleate. enter types both fields and
 * taps OK; red reports whether a field carries a color filter, the error tint.
 */
package com.renralia.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.renralia.activity.implement.ViewHOMEFirst;
import com.renralia.activity.implement.ViewHOMEPopUpWindow;
import com.renralia.activity.implement.ViewNameResistCompleate;
import com.renralia.api.ApiPreferences;
import com.renralia.g.define.define;
import com.renralia.start.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07 and J08: name entry (ViewNameResist) in both modes, and the name-saved screen. */
@RunWith(RobolectricTestRunner.class)
public class NameEntryTest {

	private static final int OK = DialogInterface.BUTTON_POSITIVE;

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver(false);
		app.launch();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Opens name entry as the download screen (1) or the settings menu (2) does. */
	private Activity nameEntry(int mode) {
		return app.start(ViewEnum.NAME_RESIST.getIntent(app.app).putExtra("put_extra_change_name_bar", mode));
	}

	/** The field has the red error background. */
	private boolean red(String field) {
		Drawable background = ((EditText) app.view(field)).getBackground();
		// A field with no background counts as not tinted.
		return background != null && background.getColorFilter() != null;
	}

	private Activity enter(String lastName, String firstName) {
		app.type("editTextLastName", lastName);
		app.type("editTextFirstName", firstName);
		return app.tap("okButton");
	}

	@Test
	public void firstRegistrationRefusesAnEmptyNameThenSavesOneAndOpensTheFirstHome() {
		nameEntry(1);
		assertEquals(View.INVISIBLE, app.view("buttonReturn").getVisibility());
		assertEquals(View.INVISIBLE, app.view("buttonHome").getVisibility());
		// With both fields empty the dialog shows and both fields turn red; after OK the button is
		// clickable again.
		app.tap("okButton");
		assertEquals(define.INCORRECT_NAME_MSG, app.dialogText());
		assertTrue(red("editTextLastName") && red("editTextFirstName"));
		app.answer(OK);
		assertTrue(app.view("okButton").isClickable());

		// Spaces are dropped.
		assertTrue(enter("Van Dyke", "Jo") instanceof ViewHOMEFirst);
		// "Van Dyke" is stored as "VanDyke".
		assertEquals("VanDyke", ApiPreferences.loadPlayLastName(app.app));
		assertEquals("Jo", ApiPreferences.loadPlayFirstName(app.app));
		// The last remarketing report sent names this screen.
		AdWordsRemarketingReporter.Report last = AdWordsRemarketingReporter.REPORTS
				.get(AdWordsRemarketingReporter.REPORTS.size() - 1);
		assertEquals("tokso-en_username", last.customParameters.get("screen_name"));

		// Once the prologue is read, the first registration ends on the home screen.
		ApiPreferences.saveTutorialPrologueFlg(app.app, true);
		nameEntry(1);
		assertTrue(enter("Smith", "Jo") instanceof ViewHOMEPopUpWindow);
	}

	@Test
	public void namesTooLongOrNotInAsciiAreRefusedFieldByField() {
		nameEntry(1);
		// "Abcdefghijk" has 11 letters and is refused while "Abcdefghij" with 10 passes below;
		// only the long field turns red.
		enter("Abcdefghijk", "Jo");
		assertEquals(define.INCORRECT_NAME_MSG, app.dialogText());
		assertTrue(red("editTextLastName"));
		assertFalse(red("editTextFirstName"));
		app.answer(OK);

		// A letter outside ASCII wins over the length.
		enter("Abcdefghijk", "Zoë");
		// Here both fields turn red: the first is still 11 letters and the second holds ë, and the
		// message is INCORRECT_NAME_ERROR_MSG.
		assertEquals(define.INCORRECT_NAME_ERROR_MSG, app.dialogText());
		assertTrue(red("editTextLastName") && red("editTextFirstName"));
		app.answer(OK);
		// Refused entries store nothing.
		assertEquals("", ApiPreferences.loadPlayLastName(app.app));

		assertTrue(enter("Abcdefghij", "Zoe") instanceof ViewHOMEFirst);
	}

	@Test
	public void changedNameEndsOnTheSavedScreenWhoseButtonGoesHome() {
		nameEntry(2);
		assertEquals(View.VISIBLE, app.view("buttonReturn").getVisibility());
		assertEquals(View.VISIBLE, app.view("buttonHome").getVisibility());
		Activity saved = enter("Smith", "Jo");
		assertTrue(saved instanceof ViewNameResistCompleate);
		// The mode is passed on to the saved screen.
		assertEquals(2, saved.getIntent().getIntExtra("put_extra_change_name_bar", 0));
		assertEquals("Smith", ApiPreferences.loadPlayLastName(app.app));
		assertTrue(app.tap("button_home") instanceof ViewHOMEFirst);

		// The saved prologue flag switches the saved screen's home button the same way as mode 1.
		ApiPreferences.saveTutorialPrologueFlg(app.app, true);
		nameEntry(2);
		enter("Smith", "Ann");
		assertTrue(app.tap("button_home") instanceof ViewHOMEPopUpWindow);
	}
}
