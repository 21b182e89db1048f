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
import android.widget.CompoundButton;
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
	private String lastDialogSeen;
	private boolean print;

	public AppDriver(boolean print) throws Exception {
		this.print = print;
		server = GameServer.start();
		app = RuntimeEnvironment.getApplication();
		// A device's decoder knows every media file the app plays.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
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
		dropSurfaces();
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
		if (toSingleTask(cls, intent)) {
			return;
		}
		if (controller != null && !current.isDestroyed()) {
			dropSurfaces();
			controller.pause().stop();
			if (current.isFinishing()) {
				controller.destroy();
			}
		}
		controller = Robolectric.buildActivity(cls, intent).setup();
		current = controller.get();
		keepSingleTask(cls);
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
			syncSurfaces();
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
			// An AsyncTask still working, unless it waits for the dialog showing (not a progress one).
			boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
					&& (dialog() == null || dialog() instanceof android.app.ProgressDialog);
			if (now.equals(last) && !busy) {
				still++;
			} else {
				still = 0;
				last = now;
			}
		}
		host();
		Dialog d = topDialog();
		String seen = d != null ? describe(d.getWindow().getDecorView()) : null;
		if (seen != null && (d != lastDialog || !seen.equals(lastDialogSeen))) {
			lastDialog = d;
			lastDialogSeen = seen;
			say("   dialog: " + seen);
		}
		say(describe());
		return current;
	}

	/** Opens the next screen the app started, or records what it handed outside. */
	private boolean followStarted() {
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			say("-> service " + service.getComponent().getShortClassName() + " " + service.getExtras());
			runService(service);
			return true;
		}
		if (stopServices()) {
			return true;
		}
		Intent next = follow ? shadowOf(app).getNextStartedActivity() : null;
		if (next == null) {
			return false;
		}
		if (next.getComponent() == null) {
			outside.add(next);
			say("-> outside the app: " + next.getAction() + " " + next.getDataString());
			return true;
		}
		if (holding.contains(next.getComponent().getClassName())) {
			held.add(next);
			say("-> held " + next.getComponent().getShortClassName() + " " + next.getExtras());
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
		v = v == null && id != 0 ? overlayView(id) : v;
		v = v == null && id != 0 ? dialogView(id) : v;
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
		}
		return v;
	}

	/** The dialog showing now, or null. */
	public AlertDialog dialog() {
		Dialog d = topDialog();
		return d instanceof AlertDialog ? (AlertDialog) d : null;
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
		// As a device's WebView does, the load starts before it finishes or fails.
		shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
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
			sb.append(" video<").append(shadowOf((VideoView) v).getVideoPath() != null
					? shadowOf((VideoView) v).getVideoPath() : shadowOf((VideoView) v).getVideoURIString()).append(">");
		} else if (v instanceof Button) {
			sb.append(v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " [x " : " [")
					.append(((Button) v).getText()).append("]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append("\"");
		} else if (name != null && (v.isClickable() || v.hasOnClickListeners() || shadowOf(v).getOnTouchListener() != null)) {
			sb.append(" [").append(name).append(v.isClickable() || !v.hasOnClickListeners() ? "]" : " (off)]");
		} else if (name != null && v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
			sb.append(" <").append(name).append(">");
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

	// ---- what the device shows besides the screen: services, notifications, overlays, sound ----

	/** The app's services running now, by class name. */
	private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
	private int notificationsSeen;
	private String overlaysSeen = "";
	private int reportsSeen = com.google.ads.conversiontracking.AdWordsRemarketingReporter.REPORTS.size();
	private int requestsSeen;
	private boolean musicSeen;
	/** Every media player the app made, oldest first. */
	public final List<android.media.MediaPlayer> players = java.util.Collections.synchronizedList(new ArrayList<android.media.MediaPlayer>());
	private int playersSeen;

	/** Delivers a start to the app's service as the system does: to the running one, else to a new one. */
	private void runService(Intent service) {
		String name = service.getComponent().getClassName();
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc = services.get(name);
		if (sc == null || shadowOf(sc.get()).isStoppedBySelf()) {
			try {
				sc = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create();
			} catch (ClassNotFoundException e) {
				say("-> unknown service " + service.getComponent());
				return;
			}
			services.put(name, sc);
		}
		sc.withIntent(service).startCommand(0, 1);
	}

	/** Destroys the services the app stopped; true when there was one. */
	private boolean stopServices() {
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped == null) {
			return false;
		}
		org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc = services
				.remove(stopped.getComponent().getClassName());
		if (sc != null) {
			say("-> service " + stopped.getComponent().getShortClassName() + " stops");
			sc.destroy();
		}
		return true;
	}

	/** Prints what changed outside the screen: notifications, windows laid over it, AdWords reports, music. */
	private void host() {
		java.util.List<android.app.Notification> all = shadowOf(
				(android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		for (int i = notificationsSeen; i < all.size(); i++) {
			android.os.Bundle n = all.get(i).extras;
			say("   notification: " + n.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
					+ n.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		notificationsSeen = all.size();
		StringBuilder sb = new StringBuilder();
		for (View v : overlays()) {
			sb.append(" overlay:").append(describe(v)).append(';');
		}
		if (!sb.toString().equals(overlaysSeen)) {
			say(sb.length() == 0 ? "   overlay gone" : "  " + sb);
			overlaysSeen = sb.toString();
		}
		java.util.List<com.google.ads.conversiontracking.AdWordsRemarketingReporter.Report> reports =
				com.google.ads.conversiontracking.AdWordsRemarketingReporter.REPORTS;
		for (int i = reportsSeen; i < reports.size(); i++) {
			say("-> AdWords: " + reports.get(i));
		}
		reportsSeen = reports.size();
		unityMessages();
		List<GameServer.Request> requests = server.getRequests();
		for (int i = requestsSeen; i < requests.size(); i++) {
			GameServer.Request r = requests.get(i);
			if (r.path.endsWith(com.renralia.g.define.define.URL_ERROR_CODE)) {
				say("-> server gets an error report: " + r.param(com.renralia.g.define.define.ERROR_PARAM).split("\n")[0]);
			} else if (r.path.endsWith(com.renralia.g.define.define.URL_PUSH_OPEN_RESULT)) {
				say("-> server gets the push-open result: " + r.body);
			}
		}
		requestsSeen = requests.size();
		android.media.MediaPlayer bgm = com.renralia.api.ApiMediaMgr.getMenuModeBGMPlayer();
		boolean music = bgm != null && bgm.isPlaying();
		if (music != musicSeen) {
			say(music ? "   music plays" : "   music stops");
			musicSeen = music;
		}
		for (int i = playersSeen; i < players.size(); i++) {
			if (players.get(i) != bgm && shadowOf(players.get(i)).getDataSource() != null) {
				say("   sound effect plays");
			}
		}
		playersSeen = players.size();
	}

	/** The views the app laid over the screen through the window manager (not screens or dialogs). */
	public List<View> overlays() {
		List<View> list = new ArrayList<View>();
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
			android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp instanceof android.view.WindowManager.LayoutParams
					&& ((android.view.WindowManager.LayoutParams) lp).type >= android.view.WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) {
				list.add(v);
			}
		}
		return list;
	}

	private View overlayView(int id) {
		for (View o : overlays()) {
			if (o.findViewById(id) != null) {
				return o.findViewById(id);
			}
		}
		return null;
	}

	/** The user taps the app's latest notification in the status bar. */
	public Activity notification() {
		java.util.List<android.app.Notification> all = shadowOf(
				(android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		if (all.isEmpty()) {
			throw new IllegalStateException("no notification");
		}
		say("tap the notification");
		try {
			all.get(all.size() - 1).contentIntent.send();
		} catch (android.app.PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
		return settle();
	}

	/** The device is plugged into USB (or unplugged): the system's battery broadcast, sticky as on a device. */
	public Activity usb(boolean plugged) {
		say(plugged ? "plug USB" : "unplug USB");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged ? android.os.BatteryManager.BATTERY_PLUGGED_USB : 0));
		return settle();
	}

	/** The user presses the home key: the system closes its dialogs with reason "homekey", and the app goes to the background. */
	public Activity home() {
		say("home key");
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(Looper.getMainLooper()).idle();
		controller.pause().stop();
		return settle();
	}

	/** The system makes the screen showing again from its saved state (a setting changed, or the app came back after being stopped). */
	public Activity recreate() {
		say("screen made again");
		controller.recreate();
		current = controller.get();
		return settle();
	}

	/** The user turns the device: the configuration changes and the app's running services are told, as the system tells them. */
	public Activity rotate(boolean landscape) {
		say(landscape ? "turn to landscape" : "turn to portrait");
		RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
		for (org.robolectric.android.controller.ServiceController<? extends android.app.Service> sc : services.values()) {
			sc.get().onConfigurationChanged(app.getResources().getConfiguration());
		}
		return settle();
	}

	/** Screens the app started that the driver did not open (see hold). */
	public final List<Intent> held = new ArrayList<Intent>();
	private final java.util.Set<String> holding = new java.util.HashSet<String>();

	/** From now on, screens of these classes are kept in held instead of being opened (a test reads how the app starts them). */
	public void hold(Class<?>... screens) {
		for (Class<?> screen : screens) {
			holding.add(screen.getName());
		}
	}

	/** The last screen of this class the app started and the driver held, or null. */
	public Intent held(Class<?> screen) {
		for (int i = held.size() - 1; i >= 0; i--) {
			if (held.get(i).getComponent().getClassName().equals(screen.getName())) {
				return held.get(i);
			}
		}
		return null;
	}

	/** Live screens whose manifest launchMode is singleTask, by class name. */
	private final java.util.Map<String, ActivityController<? extends Activity>> singleTasks = new java.util.HashMap<String, ActivityController<? extends Activity>>();

	private void keepSingleTask(Class<? extends Activity> cls) {
		try {
			if (app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0).launchMode
					== android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
				singleTasks.put(cls.getName(), controller);
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			// not in the manifest: standard
		}
	}

	/** As Android does for a singleTask screen still alive: the new start goes to it (onNewIntent). */
	private boolean toSingleTask(Class<? extends Activity> cls, Intent intent) {
		ActivityController<? extends Activity> task = singleTasks.get(cls.getName());
		if (task == null || task.get().isFinishing() || task.get().isDestroyed()) {
			return false;
		}
		if (controller != task && !current.isDestroyed()) {
			// The screens above it in the task are closed.
			controller.pause().stop().destroy();
		}
		controller = task;
		current = task.get();
		task.newIntent(intent);
		if (!current.isFinishing()) {
			task.restart().resume().windowFocusChanged(true);
		}
		say("== " + cls.getSimpleName() + " (again) " + intent.getExtras());
		return true;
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

	/** The view with this id in the dialog showing now (e.g. a full-screen dialog fragment), or null. */
	private View dialogView(int id) {
		Dialog d = topDialog();
		return d != null ? d.findViewById(id) : null;
	}

	/**
	 * The dialog on top of those showing now (the last shown that is still up), or null. A closed
	 * screen takes its dialogs with its window.
	 */
	private Dialog topDialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			android.content.Context owner = dialogs.get(i).getContext();
			while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
				owner = ((android.content.ContextWrapper) owner).getBaseContext();
			}
			if (dialogs.get(i).isShowing() && !(owner instanceof Activity && ((Activity) owner).isFinishing())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	/**
	 * The device loses (false) or regains (true) its connection: the app's HTTP goes to a loopback
	 * port where nothing listens, so connections are refused as with no network.
	 */
	public void network(boolean on) {
		int port = server.getPort();
		if (!on) {
			try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
				port = free.getLocalPort();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
		say(on ? "online" : "offline");
	}

	/**
	 * Whether the screens the app starts are opened (a test of one part may leave another part's
	 * screens unopened and read their intents with shadowOf(app).getNextStartedActivity()).
	 */
	public boolean follow = true;

	// ---- the device's surfaces -----------------------------------------------------------------

	/** Surfaces the device gave to the SurfaceViews showing. */
	private final java.util.Map<android.view.SurfaceView, DeviceSurface> surfaces = new java.util.LinkedHashMap<android.view.SurfaceView, DeviceSurface>();

	/**
	 * As the device's window system does: a SurfaceView showing on the screen gets a surface
	 * (surfaceCreated, surfaceChanged), and one no longer showing loses it (surfaceDestroyed).
	 */
	private void syncSurfaces() {
		for (android.view.SurfaceView v : new ArrayList<android.view.SurfaceView>(surfaces.keySet())) {
			if (!v.isShown() || v.getContext() != current) {
				surfaces.remove(v).destroy();
			}
		}
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<View>();
		views.add(current.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View v = views.poll();
			// (a VideoView's surface is the decoder's part, stood in by its shadow and the video steps)
			if (v instanceof android.view.SurfaceView && !(v instanceof VideoView) && v.isShown() && v.getWidth() > 0
					&& !surfaces.containsKey(v)) {
				surfaces.put((android.view.SurfaceView) v, new DeviceSurface((android.view.SurfaceView) v));
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				views.add(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private void dropSurfaces() {
		for (DeviceSurface surface : surfaces.values()) {
			surface.destroy();
		}
		surfaces.clear();
	}

	/** A surface of the device: a bitmap of the view's size, one frame drawn at a time. */
	private static final class DeviceSurface implements android.view.SurfaceHolder {
		private final android.view.SurfaceView view;
		private final android.graphics.Bitmap bitmap;
		private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();
		/** Frames posted. */
		private final java.util.concurrent.atomic.AtomicInteger frames = new java.util.concurrent.atomic.AtomicInteger();

		DeviceSurface(android.view.SurfaceView view) {
			this.view = view;
			bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			for (android.view.SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(this);
				callback.surfaceChanged(this, android.graphics.PixelFormat.TRANSLUCENT, view.getWidth(), view.getHeight());
			}
		}

		void destroy() {
			for (android.view.SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceDestroyed(this);
			}
		}

		/** Waits (up to a second) for the app to post a frame after the given count. */
		boolean frameAfter(int count) {
			long end = System.currentTimeMillis() + 1000;
			while (frames.get() <= count && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					break;
				}
			}
			return frames.get() > count;
		}

		@Override
		public android.graphics.Canvas lockCanvas() {
			lock.lock();
			return new android.graphics.Canvas(bitmap);
		}

		@Override
		public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(android.graphics.Canvas canvas) {
			frames.incrementAndGet();
			lock.unlock();
		}

		@Override
		public android.graphics.Rect getSurfaceFrame() {
			return new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public void addCallback(android.view.SurfaceHolder.Callback callback) {
		}

		@Override
		public void removeCallback(android.view.SurfaceHolder.Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public android.view.Surface getSurface() {
			return null;
		}
	}

	/** Touches the view with this id name and returns the screen the app starts, without opening it. */
	public Intent tapStarts(String idName) {
		View v = view(idName);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The page showing follows a link; returns the screen the app starts, without opening it. */
	public Intent linkStarts(String url) {
		WebView w = webView();
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Drags a finger across the view with this id name by dx pixels (negative: to the left), the
	 * device drawing a frame of a surface view between moves.
	 */
	public Activity swipe(String idName, int dx) {
		View v = view(idName);
		DeviceSurface surface = surfaces.get(v);
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0), at);
		for (int i = 1; i <= 10; i++) {
			int frame = surface != null ? surface.frames.get() : 0;
			touch(v, MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0), at);
			if (surface != null) {
				surface.frameAfter(frame);
			}
		}
		touch(v, MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x + dx, y, 0), at);
		say("swipe " + idName + " by " + dx);
		return settle();
	}

	/** Delivers a touch given in screen coordinates to the view. */
	private static void touch(View v, MotionEvent event, int[] at) {
		event.offsetLocation(-at[0], -at[1]);
		v.dispatchTouchEvent(event);
	}

	private int unitySeen = com.unity3d.player.UnityPlayer.SENT_MESSAGES.size();

	/** Messages the app sent to Unity besides a story's Load (which the player shows), e.g. _main.Quit. */
	private void unityMessages() {
		List<String[]> sent = com.unity3d.player.UnityPlayer.SENT_MESSAGES;
		for (int i = unitySeen; i < sent.size(); i++) {
			if (!"Load".equals(sent.get(i)[1])) {
				say("-> Unity: " + sent.get(i)[0] + "." + sent.get(i)[1] + "(" + sent.get(i)[2] + ")");
			}
		}
		unitySeen = sent.size();
	}
}
