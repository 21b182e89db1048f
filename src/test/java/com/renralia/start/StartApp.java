package com.renralia.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renralia.g.tokso.en.ViewStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: launches ViewStart with the server stand-in running and prints each screen.
 * Steps come from -Dsteps, separated by spaces:
 *   launch            start the app from the launcher (again)
 *   open:URI          start it from a link (e.g. open:com.renralia.g.tokso.en://me@example.com)
 *   tap:ID            touch the view with that id name
 *   yes | no | ok     answer the dialog showing
 *   back              press the back key
 *   fail:PATH:N       make the server fail the next N requests whose path ends so
 * Run: mvn -q test -Dtest=StartApp -Dsteps="launch launch"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver(true);
		try {
			for (String step : System.getProperty("steps", "launch").trim().split("\\s+")) {
				String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
				if (step.equals("launch")) {
					app.launch();
				} else if (step.startsWith("open:")) {
					app.start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setClass(app.app, ViewStart.class));
				} else if (step.startsWith("tap:")) {
					app.tap(arg);
				} else if (step.equals("yes") || step.equals("ok")) {
					app.answer(DialogInterface.BUTTON_POSITIVE);
				} else if (step.equals("no")) {
					app.answer(DialogInterface.BUTTON_NEGATIVE);
				} else if (step.equals("back")) {
					app.back();
				} else if (step.startsWith("fail:")) {
					String[] f = arg.split(":");
					app.server.failNext(f[0], Integer.parseInt(f[1]));
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
			}
		} finally {
			app.stop();
		}
	}
}
