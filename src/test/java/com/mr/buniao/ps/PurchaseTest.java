/*
 * Runs the three SMS purchases — full version, gold and unlimited time — each answered unpaid.
 * Each test checks which request was made through payment.d() (0, 1 or 2), and that nothing was
 * granted after the failed answer. The test for the full version checks that the level gate still
 * holds afterwards.
 */
package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.pay.PayState;
import android.pay.store.DataStore;

import app.core.GameView;
import app.core.Screens;
import com.game.ui.UiForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The three SMS purchases, each answered unpaid by the carrier's stand-in; the gates hold.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends GameRun {
	/** At the level select, the second open level is selected; the next tap asks for the full version. */
	void askForTheFullVersion() {
		toMenu();
		GameView.levelOpen[1] = 1;
		toLevelSelect();
		// The first tap selects the second level, and the second tap asks for the full version
		// because fullVersion is false.
		tap(UiForm.getRect(12, 3));
		tap(UiForm.getRect(12, 3));
	}

	@Test
	public void unpaidFullVersionReturnsToTheMenuWithNothingUnlocked() {
		askForTheFullVersion();
		awaitState(3);
		// Request 0 is the full version; the other tests make requests 1 (gold) and 2 (unlimited
		// time).
		assertEquals(0, GameView.payment.d());
		assertFalse(GameView.fullVersion);
		assertEquals(0, PayState.result);
		assertFalse(DataStore.exists("BuNiao_IGame_PayData"));
		toLevelSelect();
		// The second level's entry still does not reach the loading state 10.
		tap(UiForm.getRect(12, 3));
		frames(3);
		assertTrue("the gate holds", GameView.state != 10);
	}

	@Test
	public void tooLittleGoldShowsTheNoticeAndUnpaidGoldAddsNothing() {
		toMenu();
		toLevelSelect();
		tap(UiForm.getRect(12, 33));
		awaitState(23);
		// Item 0 is already selected on entry, so one tap opens the confirm notice; with 0 gold
		// the shop shows the notice instead and asks to buy gold.
		tap(UiForm.getRect(6, 19));
		await("the confirm notice", () -> Screens.gettingToolFromLocal);
		tap(UiForm.getRect(13, 3));
		await("the notice", () -> Screens.showNoMoney);
		await("the answer", () -> PayState.status == 0);
		assertEquals(1, GameView.payment.d());
		assertEquals(0, GameView.gold);
		assertEquals("nothing is bought", 0, GameView.itemCounts[0]);
		await("the notice to close", () -> !Screens.showNoMoney);
		tap(455, 295);
		awaitState(50);
	}

	@Test
	public void unpaidUnlimitedTimeLetsTheClockRunOn() {
		toMenu();
		toLevelSelect();
		playFirstLevel();
		frames(5);
		// The tap at (370, 18) during play asks for unlimited time and stops the clock until the
		// answer.
		tap(370, 18);
		await("the answer", () -> PayState.status == 0);
		assertEquals(2, GameView.payment.d());
		assertFalse(GameView.unlimitedTime);
		long elapsed = GameView.elapsedMs;
		frames(10);
		assertEquals(11, GameView.state);
		// The clock must run again after the unpaid answer.
		assertTrue("the timer resumed", GameView.elapsedMs > elapsed);
	}

	@Test
	public void unpaidNextAfterTheFirstLevelReturnsToTheMenu() {
		toMenu();
		toLevelSelect();
		playFirstLevel();
		GameView.score = GameView.levelGoals[0]; // the level played through to its goal
		GameView.startTimeMs -= GameView.levelTime + 1000;
		awaitState(14);
		// On the first level without the full version, next asks for it first; the unpaid answer
		// leads to the menu, not to level 1.
		tap(UiForm.getRect(4, 6));
		awaitState(3);
		assertEquals(0, GameView.payment.d());
		assertEquals("the second level did not load", 0, GameView.level);
		assertFalse(GameView.fullVersion);
	}
}
