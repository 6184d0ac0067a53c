/*
 * Drives the main menu, help, about, the dialog, exit, the level select and the shop through
 * touches on the running game, and checks the outcome in GameView.state and the Screens fields
 * after each step. Each test first reaches the menu through the inherited toMenu, and every screen
 * it opens it leaves again before the next step. The private back helper picks the way out from
 * the current state, so the button loop in the first test can reuse it for every screen. The shop
 * test also reads the saved gold and item records back through DataStore to check what was
 * written.
 */
package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.pay.store.DataStore;
import android.view.MotionEvent;

import app.core.GameView;
import app.core.Screens;
import com.game.ui.UiForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu, help and about, the dialog, exit, the level select and the shop, by touch. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameRun {
	@Test
	public void mainMenuButtonsSelectOnPressAndFireOnRelease() throws Exception {
		toMenu();
		// The test reads entries 0 and 1 of a menu rectangle as its left and top, and entry 3 as
		// its height.
		short[] help = GameView.menuRects[4];
		frames(2);
		Bitmap up = screenshot("target/menu-up.png");
		touch(MotionEvent.ACTION_DOWN, help[0] + 10, help[1] + 10);
		frames(3);
		assertEquals(4, Screens.selection);
		assertEquals("a press alone only selects", 3, GameView.state);
		Bitmap pressed = screenshot("target/menu-pressed.png");
		// The sample point is 5 pixels inside the button's left edge at half its height, and it is
		// compared between the screenshot before the press and the one after it.
		int x = help[0] + 5;
		int y = help[1] + help[3] / 2;
		assertNotEquals("the pressed button looks pressed", pixel(up, x, y), pixel(pressed, x, y));
		touch(MotionEvent.ACTION_UP, help[0] + 10, help[1] + 10);
		awaitState(6);
		back();
		// Each pair is a menu rectangle index and the state its tap leads to; for example,
		// rectangle 6 leads to 9, and back() then returns to 3.
		int[][] buttons = {{3, 8}, {5, 7}, {6, 9}, {0, 50}};
		for (int[] button : buttons) {
			tap(GameView.menuRects[button[0]]);
			awaitState(button[1]);
			back();
		}
	}

	/** Leaves a screen opened from the main menu the way its own buttons do. */
	private void back() {
		// States 8 and 9 are closed with rectangle (13, 4), the level select (50) with its home
		// rectangle (12, 34), and every other screen by a tap at (455, 295).
		if (GameView.state == 8 || GameView.state == 9) {
			tap(UiForm.getRect(13, 4));
		} else if (GameView.state == 50) {
			tap(UiForm.getRect(12, 34));
		} else {
			tap(455, 295);
		}
		awaitState(3);
	}

	@Test
	public void helpTextScrollsWithinItsBoundsAndReturns() {
		toMenu();
		tap(GameView.menuRects[4]);
		awaitState(6);
		// Scrolling can only be checked when there are more help lines than fit on the screen.
		assertTrue(Screens.helpLines.length > Screens.visibleLines);
		tap(UiForm.getRect(0, 3));
		assertEquals("up at the top stays at the top", 0, Screens.scrollOffset);
		// This is the largest offset; for example, 30 lines with 10 visible give 20, and the loop
		// taps 22 times so the last two taps hit the limit.
		int last = Screens.helpLines.length - Screens.visibleLines;
		for (int i = 0; i < last + 2; i++) {
			tap(UiForm.getRect(0, 4));
		}
		assertEquals("down stops at the last page", last, Screens.scrollOffset);
		tap(UiForm.getRect(0, 3));
		assertEquals(last - 1, Screens.scrollOffset);
		tap(455, 295);
		awaitState(3);
	}

	@Test
	public void aboutReturnsToTheMenu() {
		toMenu();
		tap(GameView.menuRects[5]);
		awaitState(7);
		// The about screen fills the same helpLines array.
		assertTrue(Screens.helpLines[0].length() > 0);
		tap(455, 295);
		awaitState(3);
	}

	@Test
	public void dialogYesGoesToTheMenu() {
		toMenu();
		tap(GameView.menuRects[3]);
		awaitState(8);
		tap(UiForm.getRect(13, 3));
		awaitState(3);
		// Unlike exit, the dialog's yes keeps the game thread running.
		assertTrue(GameView.gameThread.isAlive());
	}

	@Test
	public void exitYesFinishesTheActivity() {
		BuNiaoPS activity = toMenu();
		tap(GameView.menuRects[6]);
		awaitState(9);
		tap(UiForm.getRect(13, 3));
		await("the activity to finish", activity::isFinishing);
	}

	@Test
	public void levelSelectLoadsOpenLevelsOnlyAndLeadsToShopAndHome() {
		toMenu();
		toLevelSelect();
		// With levelOpen[1] left at 0, the second level's entry is locked, so neither the state
		// nor the selected index changes.
		tap(UiForm.getRect(12, 3));
		frames(3);
		assertEquals("a locked level does nothing", 50, GameView.state);
		assertEquals(0, Screens.curArchiveIndex);
		tap(UiForm.getRect(12, 34));
		awaitState(3);
		toLevelSelect();
		tap(UiForm.getRect(12, 33));
		awaitState(23);
		tap(455, 295);
		awaitState(50);
		// The first level's entry loads at once: state 10 with level 0, then state 11.
		tap(UiForm.getRect(12, 2));
		awaitState(10);
		assertEquals(0, GameView.level);
		awaitState(11);
	}

	@Test
	public void aSecondOpenLevelIsSelectedThenLoaded() {
		// With the full version, the second tap loads the level; without it, the same tap asks for
		// a purchase, as the purchase tests show.
		GameView.fullVersion = true;
		toMenu();
		GameView.levelOpen[1] = 1;
		toLevelSelect();
		tap(UiForm.getRect(12, 3));
		frames(3);
		assertEquals(1, Screens.curArchiveIndex);
		assertEquals(50, GameView.state);
		tap(UiForm.getRect(12, 3));
		awaitState(10);
		assertEquals(1, GameView.level);
	}

	@Test
	public void shopBuysWithGoldAndSavesBoth() {
		toMenu();
		// Gold is set after toMenu, so it is in place before the shop reads it.
		GameView.gold = 400;
		toLevelSelect();
		tap(UiForm.getRect(12, 33));
		awaitState(23);
		// The first tap on the slot selects item 1, and the second opens the confirm notice.
		tap(UiForm.getRect(6, 20));
		frames(2);
		assertEquals(1, GameView.currentItemIndex);
		tap(UiForm.getRect(6, 20));
		await("the confirm notice", () -> Screens.gettingToolFromLocal);
		tap(UiForm.getRect(13, 3));
		await("the purchase", () -> GameView.itemCounts[1] == 1);
		// The price of item 1 is bonusCharges[1], taken from the 400 gold.
		assertEquals(400 - GameView.bonusCharges[1], GameView.gold);
		DataStore store = DataStore.getInstance();
		store.openRead("BuNiao_HavaGold");
		assertEquals(GameView.gold, store.readInt());
		store.close();
		// The item record holds one int per item in index order: 0 for item 0, then 1 for the item
		// just bought.
		store.openRead("BuNiao_SavaDaoju");
		assertEquals(0, store.readInt());
		assertEquals(1, store.readInt());
		store.close();
	}
}
