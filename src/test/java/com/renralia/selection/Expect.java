package com.renralia.selection;

import static org.junit.Assert.*;

import android.content.Intent;

import com.renralia.activity.ViewEnum;

import org.robolectric.RuntimeEnvironment;

/** Checks on the screens the app starts. */
final class Expect {

	private Expect() {
	}

	/** The app started this screen with these extras (name, value pairs). */
	static void starts(ViewEnum screen, Intent started, Object... extras) {
		assertNotNull("nothing started", started);
		assertEquals(screen.getIntent(RuntimeEnvironment.getApplication()).getComponent(), started.getComponent());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals((String) extras[i], extras[i + 1], started.getExtras().get((String) extras[i]));
		}
	}
}
