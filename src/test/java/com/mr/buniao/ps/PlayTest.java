/*
 * Plays level index 0 through touches and checks scoring, bonuses, saved records, pause, items and
 * the screens at a level's end. throwAt times a tap to the hook's swing by polling the hook's
 * animation, and repeats throws until one leaves along the wanted slot. timeRunsOut ends the level
 * by moving its start time back instead of waiting. Most tests begin with toFirstLevel, which
 * reaches play state 11 through the inherited playFirstLevel.
 */
package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.pay.store.DataStore;
import android.view.MotionEvent;

import app.core.GameView;
import app.level.LevelConfig;
import app.sprite.BirdPlayer;
import app.sprite.TimerSprite2;
import com.game.ui.UiForm;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Loading, play, items, pause, win and fail on level 1 (index 0), whose hook hangs at (240,70). Its targets by
 * throw angle slot: slot 3 the 600-coin nest, slot 18 the 25-coin shell, slot 10 (straight down) nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends GameRun {
	private void toFirstLevel() {
		toMenu();
		toLevelSelect();
		tap(UiForm.getRect(12, 2));
		awaitState(10);
		playFirstLevel();
	}

	/** Taps the screen when the swinging hook points along the given slot, until a throw leaves along it. */
	private void throwAt(int slot) {
		BirdPlayer hook = GameView.player;
		// With action 0 the slot is the frame index; on the way back it is 20 minus the frame
		// index, so frame 7 gives slot 13. Only actions 0 and 5 count.
		BooleanSupplier atSlot = () -> (hook.currentAction == 0
				? hook.animator.frameIndex() : 20 - hook.animator.frameIndex()) == slot
				&& (hook.currentAction == 0 || hook.currentAction == 5);
		// A tap can land a slot late, so up to five throws are tried before the test fails.
		for (int tries = 0; tries < 5; tries++) {
			// the hook shows each slot for two frames: a tap within ms of its arrival lands on the slot
			long end = System.currentTimeMillis() + 15000;
			// Starting with before set to true, the loop exits only on a change from off the slot
			// to on it, never partway through the slot's two frames.
			boolean before = true;
			while (before || !atSlot.getAsBoolean()) {
				before = atSlot.getAsBoolean();
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the hook never swung to slot " + slot);
				}
				LockSupport.parkNanos(1_000_000L);
			}
			touch(MotionEvent.ACTION_DOWN, 240, 200);
			frames(2);
			touch(MotionEvent.ACTION_UP, 240, 200);
			await("the throw", () -> BirdPlayer.launched);
			// hook.slot records the direction of the throw; on a miss the test waits for the hook
			// to come back and tries again.
			if (hook.slot == slot) {
				return;
			}
			await("the hook back", () -> !BirdPlayer.launched);
		}
		throw new AssertionError("no throw along slot " + slot);
	}

	private void awaitHookBack() {
		await("the hook back", () -> !BirdPlayer.launched && GameView.player.currentAction == 0);
	}

	/** The level's clock runs out (the test moves the level's start back instead of waiting for it). */
	private void timeRunsOut() {
		// Moving the start back by the level time plus 1000 ms puts the elapsed time one second
		// past the limit.
		GameView.startTimeMs -= GameView.levelTime + 1000;
	}

	@Test
	public void aLevelLoadsAndAThrowCatchesAndPays() {
		toMenu();
		toLevelSelect();
		tap(UiForm.getRect(12, 2));
		awaitState(10);
		playFirstLevel();
		assertEquals(12, LevelConfig.actorCount);
		assertEquals(GameView.levelTimes[0], GameView.levelTime);
		throwAt(3);
		await("the catch", () -> BirdPlayer.returning && GameView.player.hitItem != null);
		awaitHookBack();
		assertEquals(600, GameView.score);
		assertEquals("\u83b7\u5f97600\u91d1\u5e01", GameView.message);
	}

	@Test
	public void aThrowThatMissesComesBackEmpty() {
		toFirstLevel();
		throwAt(10);
		awaitHookBack();
		assertEquals(0, GameView.score);
		assertEquals(9, TimerSprite2.frameCounter);
	}

	@Test
	public void aLevelWonAtTimeUpPaysItsBonusesAndOpensTheNextLevel() throws Exception {
		toFirstLevel();
		// The target count is kept so the retry check can show the targets are not counted twice.
		int targets = GameView.totalItems;
		throwAt(3);
		awaitHookBack();
		GameView.score = GameView.levelGoals[0]; // the rest of the level's catches
		timeRunsOut();
		awaitState(14);
		// Gold starts at 0 on a first start, so after the win it equals the total bonus, the clear
		// bonus plus the item bonus.
		assertEquals(100, GameView.clearBonus);
		assertEquals(GameView.clearBonus + GameView.itemBonus, GameView.totalBonus);
		assertEquals(GameView.totalBonus, GameView.gold);
		assertEquals(GameView.levelGoals[0], GameView.bestScores[0]);
		assertEquals(1, GameView.levelOpen[1]);
		DataStore store = DataStore.getInstance();
		store.openRead("BuNiao_OpenLevel");
		// The open-level record starts with one byte per level: level 0 and the newly opened level
		// 1.
		assertEquals(1, store.readByte());
		assertEquals(1, store.readByte());
		store.close();
		store.openRead("BuNiao_BestScore");
		assertEquals(GameView.levelGoals[0], store.readInt());
		store.close();
		// Rectangle (4, 4) on the win screen is retry, and (4, 5) is the menu.
		tap(UiForm.getRect(4, 4));
		awaitState(11);
		assertEquals("retry starts the level again", 0, GameView.score);
		assertEquals("retry counts the level's targets once", targets, GameView.totalItems);
		GameView.score = GameView.levelGoals[0];
		timeRunsOut();
		awaitState(14);
		tap(UiForm.getRect(4, 5));
		awaitState(3);
		frames(3);
		assertNewGameDrawn("target/menu-after-level.png");
	}

	@Test
	public void aLevelLostOnTimeOffersRetryAndMenu() {
		toFirstLevel();
		timeRunsOut();
		awaitState(13);
		// A lost level pays no gold.
		assertEquals(0, GameView.gold);
		tap(UiForm.getRect(5, 2));
		awaitState(11);
		timeRunsOut();
		awaitState(13);
		tap(UiForm.getRect(5, 3));
		awaitState(3);
	}

	@Test
	public void catchingTheLastTargetEndsTheLevel() {
		toFirstLevel();
		BirdPlayer.hitCount = GameView.totalItems - 2; // every target but one caught already
		throwAt(18);
		await("the level's end", () -> GameView.state != 11);
		assertTrue(GameView.levelDone);
		// The last catch ends the level even though time remains; 25 coins fall short of the goal,
		// so the level ends in state 13, not 14.
		assertEquals("25 coins are short of the goal", 13, GameView.state);
	}

	@Test
	public void pauseStopsTheTimerAndItsMenuLeadsOn() {
		toFirstLevel();
		frames(5);
		// The tap at (25, 295) pauses, and elapsedMs must stay the same over the next 15 frames.
		tap(25, 295);
		awaitState(15);
		long elapsed = GameView.elapsedMs;
		frames(15);
		assertEquals(elapsed, GameView.elapsedMs);
		// Each pair is a pause menu entry, counted from rectangle (2, 3), and the state it opens.
		// The help screen (6) is left by a tap at (455, 295) and the others by rectangle (13, 4).
		int[][] items = {{1, 8}, {2, 6}, {3, 16}};
		for (int[] item : items) {
			tap(UiForm.getRect(2, 3 + item[0]));
			awaitState(item[1]);
			if (item[1] == 6) {
				tap(455, 295);
			} else {
				tap(UiForm.getRect(13, 4));
			}
			awaitState(15);
		}
		tap(UiForm.getRect(2, 3));
		awaitState(11);
		frames(5);
		assertTrue(GameView.elapsedMs >= elapsed);
		// The 3000 ms limit shows that the pause time did not count toward the clock.
		assertTrue("the clock goes on from where it stopped", GameView.elapsedMs < elapsed + 3000);
	}

	@Test
	public void anItemIsUsedOnlyWhileHeld() {
		toFirstLevel();
		// The count is set after the level starts, so only this one clover is held.
		GameView.itemCounts[1] = 1;
		tap(UiForm.getRect(15, 6));
		await("the clover", () -> GameView.luckyGrassActive);
		assertEquals(0, GameView.itemCounts[1]);
		assertEquals(1, GameView.collected[1]);
		DataStore store = DataStore.getInstance();
		store.openRead("BuNiao_SavaDaoju");
		assertEquals(0, store.readInt());
		// Both item counts are saved as 0 at once, after the clover's count drops.
		assertEquals(0, store.readInt());
		store.close();
		GameView.luckyGrassActive = false;
		tap(UiForm.getRect(15, 6));
		frames(3);
		assertFalse("a count of 0 does nothing", GameView.luckyGrassActive);
		assertEquals(0, GameView.itemCounts[1]);
		assertEquals(1, GameView.collected[1]);
	}

	@Test
	public void theBombBlowsUpTheCaughtItem() {
		toFirstLevel();
		// One bomb is held, and it is used by rectangle (15, 5) while the hook returns with its
		// catch.
		GameView.itemCounts[0] = 1;
		throwAt(3);
		await("the catch", () -> BirdPlayer.returning && GameView.player.hitItem != null);
		tap(UiForm.getRect(15, 5));
		awaitHookBack();
		assertEquals(0, GameView.itemCounts[0]);
		assertEquals("a blown-up catch pays nothing", 0, GameView.score);
		assertNull(GameView.player.hitItem);
	}

	@Test
	public void nextLoadsTheFollowingLevelWithTheFullVersionUpToTheLast() {
		// Level index 18 is the second to last, so the test checks both a next that loads and a
		// next at the end of the levels that does nothing.
		playLevel(18);
		GameView.score = GameView.levelGoals[18]; // the level played through to its goal
		timeRunsOut();
		awaitState(14);
		tap(UiForm.getRect(4, 6));
		awaitState(10);
		assertEquals(19, GameView.level);
		awaitState(11);
		assertEquals(GameView.levelTimes[19], GameView.levelTime);
		frames(2);
		GameView.score = GameView.levelGoals[19];
		timeRunsOut();
		awaitState(14);
		tap(UiForm.getRect(4, 6));
		frames(3);
		assertEquals("the last level has no next one", 14, GameView.state);
		assertEquals(19, GameView.level);
	}
}
