/*
 * Starts the game and checks that the game thread reaches a drawn main menu in state 3, then sends
 * Android key events through the view and checks the bits they set in KeyState.bits. Each
 * assertion masks the one bit under test, so other bits do not affect it.
 */
package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.core.GameView;
import app.input.KeyState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start, and keys reaching the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends GameRun {
	@Test
	public void theGameThreadRunsToADrawnMainMenu() throws Exception {
		start();
		// Right after start, before the game thread moves on, the state is still 0.
		assertEquals(0, GameView.state);
		awaitState(3);
		frames(3);
		assertTrue(GameView.gameThread.isAlive());
		assertNewGameDrawn("target/start-test.png");
	}

	@Test
	public void androidKeysReachKeyStateThroughKeyMapper() {
		toMenu();
		// Pressing 5 sets bit 16384, and releasing it clears that bit again.
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		assertEquals("5 is the fire key", 16384, KeyState.bits & 16384);
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
		assertEquals(0, KeyState.bits & 16384);
		// Key 9 sets bit 512.
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
		assertEquals("9 uses the fifth item", 512, KeyState.bits & 512);
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_9));
	}
}
