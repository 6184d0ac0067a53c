package com.mr.buniao.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.pay.store.DataStore;
import android.telephony.SmsManager;

import app.core.GameView;
import com.game.ui.UiForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the carrier's stand-in left out, only the test's own call answers the charge SMS, paid. */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest extends GameRun {
	@Test
	public void aPaidAnswerFromTheTestUnlocksAndIsSavedAcrossARestart() throws Exception {
		carrier = null;
		toMenu();
		GameView.levelOpen[1] = 1;
		toLevelSelect();
		tap(UiForm.getRect(12, 3));
		tap(UiForm.getRect(12, 3));
		// payment.a() reports the request as still pending until an answer comes.
		assertTrue("busy until the answer", GameView.payment.a());
		frames(5);
		assertFalse(GameView.fullVersion);
		// Only this result code counts as paid; a failure code, as in the unpaid purchase tests,
		// leaves fullVersion false.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		await("the full version", () -> GameView.fullVersion);
		assertTrue(DataStore.exists("BuNiao_IGame_PayData"));
		GameView.gold = 100; // gold earned after the purchase, as a won level pays and saves it
		GameView.saveRecord("BuNiao_HavaGold");
		restart();
		assertTrue(GameView.fullVersion);
		assertEquals("the newest gold is read back", 100, GameView.gold);
		GameView.levelOpen[1] = 1;
		toLevelSelect();
		tap(UiForm.getRect(12, 3));
		// With the full version restored from its record, the second tap loads level 1 without
		// asking to pay.
		tap(UiForm.getRect(12, 3));
		awaitState(10);
		assertEquals(1, GameView.level);
	}
}
