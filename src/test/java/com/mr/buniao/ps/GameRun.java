package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import android.pay.PayState;

import app.core.GameView;
import app.core.Screens;
import app.ui.DisplayHost;
import carrier.UnpaidCarrier;
import com.game.ui.UiForm;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts BuNiaoPS as its users do and drives it by touch and keys while the game's own thread runs. */
public class GameRun {
	protected ActivityController<BuNiaoPS> controller;
	/** The carrier's stand-in, answering charge SMS unpaid; null where a test answers them itself. */
	protected UnpaidCarrier carrier;

	@Before
	public void decoder() {
		// stands in for the device's media decoder: every sound asset is a 1 s clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		freshProcess();
		carrier = new UnpaidCarrier();
	}

	/** The game's progress held in memory starts from its defaults, as in a new process of the program. */
	public static void freshProcess() {
		// Statics outlive a test in the same JVM, so each test resets them to a new process's
		// defaults.
		GameView.gold = 0;
		Arrays.fill(GameView.itemCounts, 0);
		Arrays.fill(GameView.bestScores, 0);
		Arrays.fill(GameView.levelOpen, (byte) 0);
		GameView.levelOpen[0] = 1;
		GameView.fullVersion = false;
		GameView.unlimitedTime = false;
		PayState.result = 0;
		PayState.status = 0;
		Screens.showNoMoney = false;
		Screens.gettingToolFromLocal = false;
	}

	@After
	public void stop() throws InterruptedException {
		if (controller != null) {
			// Taken before teardown and joined afterwards, for up to 2 s, so the next test does
			// not overlap this game thread.
			Thread game = GameView.gameThread;
			controller.pause().stop().destroy();
			controller = null;
			if (game != null) {
				game.join(2000);
			}
		}
	}

	public BuNiaoPS start() {
		// setup() runs create, start and resume, which creates the game and starts its thread.
		controller = Robolectric.buildActivity(BuNiaoPS.class).setup();
		return controller.get();
	}

	/** Starts the program and waits for its main menu. */
	public BuNiaoPS toMenu() {
		BuNiaoPS activity = start();
		// State 3 is the main menu.
		awaitState(3);
		return activity;
	}

	/** Ends this run of the program and starts it again, as a new process would. */
	public BuNiaoPS restart() throws InterruptedException {
		stop();
		freshProcess();
		return toMenu();
	}

	/** From the main menu, new game leads to the level select. */
	public void toLevelSelect() {
		tap(GameView.menuRects[0]);
		awaitState(50);
	}

	/** From the level select, the first level loads and play begins. */
	public void playFirstLevel() {
		tap(UiForm.getRect(12, 2));
		awaitState(11);
		frames(2);
	}

	/** With the full version, the level (an index) is opened, selected and loaded, and play begins. */
	public void playLevel(int level) {
		GameView.fullVersion = true;
		toMenu();
		GameView.levelOpen[level] = 1;
		toLevelSelect();
		tap(UiForm.getRect(12, 2 + level));
		// Level 0 starts selected. Any other level needs one tap to select it and a second to load
		// it.
		if (level > 0) {
			tap(UiForm.getRect(12, 2 + level));
		}
		awaitState(11);
		frames(2);
	}

	/** Lets the game run (and the main looper deliver what it posts) until the condition holds. */
	public void await(String what, BooleanSupplier condition) {
		// The limit is 15 s of real time, and the failure message reports the state reached.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + GameView.state + ")");
			}
			frames(1);
		}
	}

	public void awaitState(int state) {
		await("state " + state, () -> GameView.state == state);
	}

	/** Lets about n frames of the game pass. */
	public void frames(int n) {
		for (int i = 0; i < n; i++) {
			if (carrier != null) {
				// Answers any charge SMS sent during the last frame.
				carrier.answer();
			}
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(0);
			try {
				// Real time lets the game thread advance about one frame.
				Thread.sleep(GameView.frameMs);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// Delivers what the last frame posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public View view() {
		return DisplayHost.current().view;
	}

	/** A finger pressed on the game point (x, y), held for two frames, then lifted there. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Held two frames so the game sees the press before the release.
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	public void touch(int action, int x, int y) {
		// Scales a 480x320 game point to view pixels, with +0.5 aiming at the pixel's centre. On a
		// 960-wide view, x = 25 becomes 50.5.
		float viewX = x * view().getWidth() / 480f + 0.5f;
		float viewY = y * view().getHeight() / 320f + 0.5f;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, viewX, viewY, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps the centre of a game rect {x, y, w, h}. */
	public void tap(short[] rect) {
		// For {100, 50, 80, 40} this taps (140, 70).
		tap(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
	}

	public Bitmap screenshot(String file) throws Exception {
		View view = view();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	/** The colour a screenshot shows at the game point (x, y). */
	public static int pixel(Bitmap shot, int x, int y) {
		// The inverse of the scaling in touch().
		return shot.getPixel(x * shot.getWidth() / 480, y * shot.getHeight() / 320);
	}

	/** The main menu's new-game button is drawn over the menu's background. */
	public void assertNewGameDrawn(String file) throws Exception {
		Bitmap shot = screenshot(file);
		short[] newGame = GameView.menuRects[0];
		int button = pixel(shot, newGame[0] + newGame[2] / 2, newGame[1] + newGame[3] / 2);
		// A raw corner pixel stands for the menu background.
		int background = shot.getPixel(5, 5);
		// The button pixel must be fully opaque.
		assertEquals(0xFF, button >>> 24);
		assertNotEquals("the new-game button is drawn over the menu", background, button);
	}
}
