package com.renralia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.renralia.g.tokso.en.R;
import com.renralia.g.tokso.en.ViewStart;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import stubserver.GameServer;

/**
 * Runs the app under Robolectric as a user would: launches it, follows the screens it starts,
 * taps views by id name, answers dialogs and prints what each screen shows.
 * Used by the start (StartApp) and by the tests.
 */
public class AppDriver {

	public final GameServer server;
	public final Application app;
	public final List<String> shown = new ArrayList<String>();
	/** URLs the app handed to other apps (browser, store, mailer). */
	public final List<Intent> outside = new ArrayList<Intent>();
	public Activity current;
	private ActivityController<? extends Activity> controller;
	private Dialog lastDialog;
	private boolean print;

	public AppDriver(boolean print) throws Exception {
		this.print = print;
		server = GameServer.start();
		app = RuntimeEnvironment.getApplication();
		// A device's decoder knows every media file the app plays.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// and has 1 GB free inside and on its external storage, which is mounted.
		storage(1024 * 1024 * 1024L);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new MediaStore());
	}

	/** Free space of the device's internal and external storage. */
	public void storage(long bytes) {
		for (String path : new String[] { android.os.Environment.getDataDirectory().getPath(),
				android.os.Environment.getExternalStorageDirectory().getPath() }) {
			ShadowStatFs.registerStats(path, (int) (bytes / 4096) + 1, (int) (bytes / 4096), (int) (bytes / 4096));
		}
	}

	public void stop() {
		server.stop();
	}

	/** Starts the launcher as the home screen does. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, ViewStart.class);
		return start(intent);
	}

	/** Starts an activity from an intent made outside the app (a link, a notification, Unity). */
	public Activity start(Intent intent) {
		try {
			open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		return settle();
	}

	private void open(Class<? extends Activity> cls, Intent intent) {
		if (controller != null && !current.isDestroyed()) {
			controller.pause().stop();
			if (current.isFinishing()) {
				controller.destroy();
			}
		}
		controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller.get();
		controller.windowFocusChanged(true);
		say("== " + cls.getSimpleName() + (intent.getExtras() != null ? " " + intent.getExtras() : ""));
	}

	/** Runs the main looper and waits for the app's background work until nothing changes. */
	public Activity settle() {
		String last = null;
		int still = 0;
		long end = System.currentTimeMillis() + 20000;
		while (still < 15 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
			if (followStarted()) {
				still = 0;
				continue;
			}
			String now = describe();
			// An AsyncTask still working, unless it waits for the dialog showing.
			boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					&& dialog() == null;
			if (now.equals(last) && !busy) {
				still++;
			} else {
				still = 0;
				last = now;
			}
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d != lastDialog && d.isShowing()) {
			lastDialog = d;
			say("   dialog: " + describe(d.getWindow().getDecorView()));
		}
		say(describe());
		return current;
	}

	/** Opens the next screen the app started, or records what it handed outside. */
	private boolean followStarted() {
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			try {
				say("-> service " + service.getComponent().getShortClassName() + " " + service.getExtras());
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				say("-> unknown service " + service.getComponent());
			}
			return true;
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null) {
			return false;
		}
		if (next.getComponent() == null) {
			outside.add(next);
			say("-> outside the app: " + next.getAction() + " " + next.getDataString());
			return true;
		}
		try {
			open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			say("-> unknown screen " + next.getComponent());
		}
		return true;
	}

	/** Touches the view with this id name: down, then up, as a finger does. */
	public Activity tap(String idName) {
		View v = view(idName);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		say("tap " + idName);
		return settle();
	}

	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = id == 0 ? null : current.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		return v;
	}

	/** The dialog showing now, or null. */
	public AlertDialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	/** Text of the dialog showing now, or null. */
	public String dialogText() {
		AlertDialog d = dialog();
		if (d == null) {
			return null;
		}
		TextView t = (TextView) d.findViewById(R.id.layoutText);
		return t != null ? t.getText().toString() : describe(d.getWindow().getDecorView());
	}

	/** Presses a button of the dialog showing now (DialogInterface.BUTTON_*). */
	public Activity answer(int which) {
		AlertDialog d = dialog();
		if (d == null) {
			throw new IllegalStateException("no dialog on " + current.getClass().getSimpleName());
		}
		say("answer " + d.getButton(which).getText());
		d.getButton(which).performClick();
		return settle();
	}

	/** Types text into the EditText with this id name. */
	public Activity type(String idName, String text) {
		((android.widget.EditText) view(idName)).setText(text);
		say("type " + idName + " = " + text);
		return settle();
	}

	/** The web page showing: the page follows a link, as a user's tap on it would. */
	public Activity link(String url) {
		WebView w = webView();
		say("link " + url);
		if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url)) {
			w.loadUrl(url);
		}
		return settle();
	}

	/** The web page showing has finished loading (ok) or failed (error). */
	public Activity page(boolean ok) {
		WebView w = webView();
		String url = shadowOf(w).getLastLoadedUrl();
		say(ok ? "page loaded" : "page failed");
		if (ok) {
			shadowOf(w).getWebViewClient().onPageFinished(w, url);
		} else {
			shadowOf(w).getWebViewClient().onReceivedError(w, -2, "net::ERR_FAILED", url);
		}
		return settle();
	}

	public WebView webView() {
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
		views.add(current.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v instanceof WebView) {
				return (WebView) v;
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					views.add(((ViewGroup) v).getChildAt(i));
				}
			}
		}
		throw new IllegalStateException("no page on " + current.getClass().getSimpleName());
	}

	/** The video showing is ready (its decoder prepared it), then, with end, plays to its end. */
	public Activity video(boolean end) {
		VideoView v = null;
		for (View each : current.getWindow().getDecorView().getTouchables()) {
			v = each instanceof VideoView ? (VideoView) each : v;
		}
		if (v == null) {
			v = (VideoView) current.findViewById(R.id.titlevideoView1);
		}
		android.media.MediaPlayer mp = new android.media.MediaPlayer();
		if (shadowOf(v).getOnPreparedListener() != null) {
			shadowOf(v).getOnPreparedListener().onPrepared(mp);
		}
		if (end) {
			say("video ends");
			shadowOf(v).getOnCompletionListener().onCompletion(mp);
		}
		return settle();
	}

	/** Unity ends a story and starts the app's navigation screen with its JSON. */
	public Activity unity(String json) {
		say("unity ends the story: " + json);
		return start(new Intent(app, com.renralia.activity.VLViewUnityNavigateActivity.class)
				.putExtra("put_extra_unity_data", json));
	}

	/** The push service delivers a message to the app's push service. */
	public Activity push(android.os.Bundle message) {
		say("push " + message);
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClass(app, com.renralia.g.tokso.en.GCMIntentService.class).putExtras(message);
		Robolectric.buildService(com.renralia.g.tokso.en.GCMIntentService.class, intent).create()
				.startCommand(0, 1);
		return settle();
	}

	public Activity back() {
		current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		say("back");
		return settle();
	}

	/** The screen as text: its class, texts and the ids of the views a user can touch. */
	public String describe() {
		if (current == null) {
			return "";
		}
		return current.getClass().getSimpleName() + (current.isFinishing() ? " (closed)" : "") + ": "
				+ describe(current.getWindow().getDecorView());
	}

	private String describe(View root) {
		StringBuilder sb = new StringBuilder();
		walk(root, sb);
		return sb.toString().trim();
	}

	private void walk(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f
				? app.getResources().getResourceEntryName(v.getId()) : null;
		if (v instanceof WebView) {
			sb.append(" page<").append(shadowOf((WebView) v).getLastLoadedUrl()).append(">");
		} else if (v instanceof VideoView) {
			sb.append(" video<").append(shadowOf((VideoView) v).getVideoPath()).append(">");
		} else if (v instanceof Button) {
			sb.append(" [").append(((Button) v).getText()).append("]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append("\"");
		} else if (name != null && (v.isClickable() || v.hasOnClickListeners())) {
			sb.append(" [").append(name).append("]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				walk(g.getChildAt(i), sb);
			}
		}
	}

	private void say(String line) {
		shown.add(line);
		if (print) {
			System.out.println(line);
		}
	}

	/** The device's media store: keeps the rows apps add (a gallery entry per saved image). */
	public static class MediaStore extends android.content.ContentProvider {
		public final List<android.content.ContentValues> rows = new ArrayList<android.content.ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			rows.add(values);
			return android.content.ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public int delete(android.net.Uri uri, String selection, String[] args) {
			int before = rows.size();
			rows.removeIf(row -> args != null && args.length == 1 && args[0].equals(row.getAsString(android.provider.MediaStore.MediaColumns.DATA)));
			return before - rows.size();
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}
	}
}
