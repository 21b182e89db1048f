// Stand-in for the Unity 4 Android player (com.unity3d.player.UnityPlayer from Unity's classes.jar): no engine, it shows what it was told to play and records the messages the app sends.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unityプレイヤーの代役。
 * The real player draws the story with the engine and receives the app's messages through
 * {@link #UnitySendMessage(String, String, String)}. This one has no engine: its view is a text
 * that names what the last "Load" message asked for, and every message is kept in
 * {@link #SENT_MESSAGES} as {gameObject, methodName, message}, oldest first, so a run or a test
 * can read what the app sent.
 */
public class UnityPlayer extends FrameLayout {

	private static final String TAG = "UnityPlayer";

	/** Messages sent with UnitySendMessage, each {gameObject, methodName, message}. */
	public static final List<String[]> SENT_MESSAGES = Collections.synchronizedList(new ArrayList<String[]>());

	/** The player that receives messages; null when none is running. */
	private static UnityPlayer currentPlayer = null;

	/** Player settings. There is no engine settings file, so it is empty and callers' defaults apply. */
	private final Bundle settings = new Bundle();

	private TextView statusText = null;
	private int glesMode = 0;
	private boolean paused = false;
	private String lastLoad = null;

	public UnityPlayer(ContextWrapper contextWrapper) {
		super(contextWrapper);
		currentPlayer = this;
	}

	/**
	 * Sends a message to a method of a game object in the engine.
	 * The stand-in records it, and the running player shows a "Load" request.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		SENT_MESSAGES.add(new String[] { gameObject, methodName, message });
		Log.d(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
		final UnityPlayer player = currentPlayer;
		if (player != null && "Load".equals(methodName)) {
			player.lastLoad = message;
			// Messages may come from any thread; the view is updated on the main thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					player.showStatus();
				}
			});
		}
	}

	public Bundle getSettings() {
		return settings;
	}

	/** Builds the player's view. glesMode is kept; the stand-in draws no GL surface. */
	public void init(int glesMode, boolean trueColor8888) {
		this.glesMode = glesMode;
		statusText = new TextView(getContext());
		statusText.setGravity(Gravity.CENTER);
		addView(statusText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setFocusable(true);
		setFocusableInTouchMode(true);
		showStatus();
	}

	public View getView() {
		return this;
	}

	public void resume() {
		paused = false;
		showStatus();
	}

	public void pause() {
		paused = true;
		showStatus();
	}

	/** Ends the player. Later messages reach no player (they are still recorded). */
	public void quit() {
		if (currentPlayer == this) {
			currentPlayer = null;
		}
		removeAllViews();
		statusText = null;
	}

	public void configurationChanged(Configuration newConfig) {
		Log.d(TAG, "configurationChanged orientation=" + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "windowFocusChanged " + hasFocus);
	}

	private void showStatus() {
		if (statusText == null) {
			return;
		}
		StringBuilder text = new StringBuilder("Story player (Unity stand-in, GLES mode ").append(glesMode).append(")");
		if (lastLoad != null) {
			text.append("\nLoad: ").append(lastLoad);
		}
		if (paused) {
			text.append("\n(paused)");
		}
		statusText.setText(text.toString());
	}
}
