package com.renralia.start;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
 *   type:ID=TEXT      type TEXT into the field with that id name
 *   link:URL          the web page showing follows a link
 *   loaded | pagefail the web page showing finishes loading, or fails
 *   video | videoend  the video showing is ready, or is ready and plays to its end
 *   unity:JSON        Unity ends a story and starts the app's navigation with that JSON
 *   push:K=V,K=V      the push service delivers a message with those fields
 *   notification      tap the app's latest notification in the status bar
 *   usb:on | usb:off  plug the device into USB, or unplug it (the system's battery broadcast)
 *   home              press the home key
 *   back              press the back key
 *   swipe:ID:DX       drag a finger across the view with that id name by DX pixels (negative: left)
 *   fail:PATH:N       make the server fail the next N requests whose path ends so
 *   offline | online  the device loses, or regains, its connection
 *   server:maintenance=on|off  the server goes into, or out of, maintenance
 *   server:version=N  the server's latest app version becomes N (an older app must update)
 *   server:update=N   the server's data is dated N (an app with older data downloads again)
 *   server:news=on|off  the server asks home to open the news by itself, or not
 *   server:popup=ID   the server's popup window becomes ID (0: none)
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
				} else if (step.startsWith("type:")) {
					app.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
				} else if (step.startsWith("link:")) {
					app.link(arg);
				} else if (step.equals("loaded") || step.equals("pagefail")) {
					app.page(step.equals("loaded"));
				} else if (step.equals("video") || step.equals("videoend")) {
					app.video(step.equals("videoend"));
				} else if (step.startsWith("unity:")) {
					app.unity(arg);
				} else if (step.startsWith("push:")) {
					Bundle message = new Bundle();
					for (String kv : arg.split(",")) {
						message.putString(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
					}
					app.push(message);
				} else if (step.equals("notification")) {
					app.notification();
				} else if (step.equals("usb:on") || step.equals("usb:off")) {
					app.usb(step.equals("usb:on"));
				} else if (step.equals("home")) {
					app.home();
				} else if (step.startsWith("swipe:")) {
					app.swipe(arg.substring(0, arg.lastIndexOf(':')), Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1)));
				} else if (step.equals("back")) {
					app.back();
				} else if (step.startsWith("server:maintenance=")) {
					app.server.setMaintenance(arg.endsWith("=on"));
				} else if (step.startsWith("server:version=")) {
					app.server.setLatestAppVersion(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
				} else if (step.startsWith("server:update=")) {
					app.server.setLastUpdate(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
				} else if (step.startsWith("server:news=")) {
					app.server.setNewsFlag(arg.endsWith("=on"));
				} else if (step.startsWith("server:popup=")) {
					app.server.setPopupWindowId(arg.substring(arg.indexOf('=') + 1));
				} else if (step.equals("offline") || step.equals("online")) {
					app.network(step.equals("online"));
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
