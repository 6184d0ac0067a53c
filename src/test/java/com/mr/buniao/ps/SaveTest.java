/*
 * Restarts the game and checks that saved gold, items, open levels and best scores read back, and
 * that a first start has no records and the default values. The last test writes a record directly
 * through DataStore to check that fields read back in the order they were written, that a second
 * write replaces the first, and what a read past the end gives.
 */
package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.pay.store.DataStore;

import app.core.GameView;
import app.core.Screens;
import com.game.ui.UiForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved progress survives a restart of the program; DataStore's record rules. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends GameRun {
	@Test
	public void aFirstStartHasTheDefaults() {
		toMenu();
		// On a first start none of the five records exists, and the defaults are 0 gold, only
		// level 0 open and no items.
		for (String name : new String[] {"BuNiao_HavaGold", "BuNiao_SavaDaoju", "BuNiao_OpenLevel",
				"BuNiao_BestScore", "BuNiao_IGame_PayData"}) {
			assertFalse(name, DataStore.exists(name));
		}
		assertEquals(0, GameView.gold);
		assertEquals(1, GameView.levelOpen[0]);
		assertEquals(0, GameView.levelOpen[1]);
		assertEquals(0, GameView.itemCounts[2]);
	}

	@Test
	public void goldItemsOpenLevelsAndBestScoresSurviveARestart() throws Exception {
		toMenu();
		GameView.gold = 400;
		toLevelSelect();
		tap(UiForm.getRect(12, 33));
		awaitState(23);
		// As in the shop test, the first tap selects item 2 and the second opens the confirm
		// notice.
		tap(UiForm.getRect(6, 21));
		tap(UiForm.getRect(6, 21));
		await("the confirm notice", () -> Screens.gettingToolFromLocal);
		tap(UiForm.getRect(13, 3));
		await("the purchase", () -> GameView.itemCounts[2] == 1);
		tap(455, 295);
		awaitState(50);
		playFirstLevel();
		GameView.score = 1700; // the level played through to its goal
		GameView.startTimeMs -= GameView.levelTime + 1000;
		awaitState(14);
		int gold = GameView.gold;
		// 400 gold, less the price of item 2, plus the level's total bonus.
		assertEquals(400 - GameView.bonusCharges[2] + GameView.totalBonus, gold);
		restart();
		assertEquals(gold, GameView.gold);
		assertEquals(1, GameView.itemCounts[2]);
		assertEquals(1, GameView.levelOpen[1]);
		// A win opens only the following level.
		assertEquals(0, GameView.levelOpen[2]);
		assertEquals(1700, GameView.bestScores[0]);
	}

	@Test
	public void recordsReadBackInTheOrderTheyWereWritten() {
		toMenu();
		DataStore store = DataStore.getInstance();
		store.openWrite("order");
		store.writeBoolean(true);
		store.writeInt(1234567);
		store.writeByte((byte) -3);
		assertTrue(store.commit());
		// Reusing the record name replaces its contents rather than adding to them.
		store.openWrite("order");
		store.writeBoolean(false);
		store.writeInt(7);
		store.writeByte((byte) 9);
		assertTrue("a second write replaces record 1", store.commit());
		assertTrue(DataStore.exists("order"));
		store.openRead("order");
		assertFalse(store.readBoolean());
		assertEquals(7, store.readInt());
		assertEquals(9, store.readByte());
		assertEquals("reading past the record gives 0", 0, store.readInt());
		store.close();
		assertFalse(DataStore.exists("never saved"));
	}
}
