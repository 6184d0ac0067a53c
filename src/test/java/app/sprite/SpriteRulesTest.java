/*
 * Plays real levels, pauses the game thread, then calls the actors' catch and physics steps
 * directly and checks their results. It covers rewards by value class and the items that raise
 * them, where the stone stops the hook, the lucky egg's outcome thresholds, and the birds' patrol
 * turns.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.GameView;
import app.level.LevelConfig;
import com.mr.buniao.ps.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The actors' own rules: rewards by value class and the item effects on them, the stone's hold, the lucky egg's roll, the birds' patrol. */
@RunWith(RobolectricTestRunner.class)
public class SpriteRulesTest extends GameRun {
	/** Pauses play (the pause menu) so the game thread leaves the actors alone. */
	private void pause() {
		// Tapping (25, 295) opens the pause menu, state 15, so the game thread stops updating
		// actors while the test changes them.
		tap(25, 295);
		awaitState(15);
	}

	/**
	 * Walks the active list from activeHead through nextActor until it reaches -1, and returns the
	 * first actor of the given class.
	 */
	private static <T extends Actor> T find(Class<T> kind) {
		for (int slot = GameView.activeHead; slot >= 0; slot = GameView.nextActor[slot]) {
			if (kind.isInstance(GameView.actors[slot])) {
				return kind.cast(GameView.actors[slot]);
			}
		}
		throw new AssertionError("no " + kind.getSimpleName());
	}

	@Test
	public void aCatchPaysByValueClassAndSizeAndTheItemsRaiseIt() {
		playLevel(0);
		pause();
		boolean[] seen = new boolean[4];
		for (int slot = GameView.activeHead; slot >= 0; slot = GameView.nextActor[slot]) {
			if (GameView.actors[slot] instanceof ItemSprite) {
				ItemSprite item = (ItemSprite) GameView.actors[slot];
				int category = LevelConfig.categoryOf(item.readData(0));
				// onCaught uses REWARD_CONFIG[category][defaultAnim]: entry 0 becomes the hook's
				// pull speed, entry 1 the reward, and the action becomes 11 + defaultAnim.
				item.onCaught();
				int[] config = ItemSprite.REWARD_CONFIG[category][item.defaultAnim];
				assertEquals(config[1], item.reward);
				assertEquals("the pull speed", config[0], GameView.player.speed);
				assertEquals(11 + item.defaultAnim, item.currentAction);
				seen[category] = true;
				if (category == 3) {
					// Each item flag is set only around one physics step and cleared right after,
					// so the items that follow are checked at base value.
					GameView.refinerActive = true;
					item.allowsAction(8);
					item.updatePhysics();
					assertEquals("the refiner makes golden eggs worth 600", 600, item.reward);
					GameView.refinerActive = false;
				}
				if (category == 2) {
					GameView.shieldOn = true;
					item.allowsAction(8);
					item.updatePhysics();
					assertEquals("the recycler makes nests worth 800", 800, item.reward);
					GameView.shieldOn = false;
				}
			}
		}
		// Level 0 must contain catches of value classes 1, 2 and 3.
		assertTrue(seen[1] && seen[2] && seen[3]);
	}

	@Test
	public void theStoneHoldsTheHookOneStepShortOfIt() {
		playLevel(0);
		pause();
		TimerSprite stone = find(TimerSprite.class);
		GameView.player.slot = 10; // thrown straight down
		stone.onCaught();
		assertEquals(stone.posX, GameView.player.posX);
		// Positions are fixed point with 8 fraction bits, so 0x100 is one whole unit; the hook
		// stops one unit above the stone.
		assertEquals("a step back toward the pig", stone.posY - 0x100, GameView.player.posY);
	}

	@Test
	public void theLuckyEggRollsByItsThresholds() {
		playLevel(1);
		pause();
		StepSprite egg = find(StepSprite.class);
		// With both thresholds at 100 every roll falls inside them, so the first outcome, stage 1,
		// is the one chosen.
		egg.stepLimit1 = 100;
		egg.stepLimit2 = 100;
		egg.onCaught();
		assertEquals("every roll is within both thresholds: the first, the bomb", 1, StepSprite.stage);
		// A threshold of -1 no roll can fall inside moves the outcome to stage 2.
		egg.stepLimit1 = -1;
		egg.onCaught();
		assertEquals("then fuel", 2, StepSprite.stage);
		assertEquals(1, egg.currentAction);
		// While the clover is active, onCaught replaces the thresholds with 12 and 100 of its own.
		GameView.luckyGrassActive = true;
		egg.onCaught();
		assertEquals("the clover sets its own odds", 12, egg.stepLimit1);
		assertEquals(100, egg.stepLimit12);
		GameView.luckyGrassActive = false;
	}

	@Test
	public void theBirdsPatrolTheirBoxesAndEachTurnsAtItsOwnEdge() {
		playLevel(10);
		PatrolEnemy bird = find(PatrolEnemy.class);
		await("the flight", () -> bird.currentAction == 4);
		int x = bird.posX;
		frames(5);
		assertTrue("it flies", bird.posX != x);
		await("the flight", () -> bird.currentAction == 4);
		// The bird is marked as flying right and placed 2 units past hitBox[2]; the test then
		// waits for the flag to clear, which shows it turned.
		bird.setFlag(0x80000001);
		bird.posX = (bird.hitBox[2] + 2) << 8;
		await("the turn at the right edge", () -> !bird.hasFlag(0x80000001));
		await("the flight back", () -> bird.currentAction == 4);
		int right = bird.posX;
		frames(5);
		assertTrue("back to the left", bird.posX < right);
		assertFalse(bird.hasFlag(0x80000001));
		// The game is paused before direct calls so that the game thread does not move the birds
		// as well.
		pause();
		PatrolEnemy other = null;
		for (int slot = GameView.activeHead; slot >= 0; slot = GameView.nextActor[slot]) {
			if (GameView.actors[slot] instanceof PatrolEnemy && GameView.actors[slot] != bird) {
				other = (PatrolEnemy) GameView.actors[slot];
			}
		}
		// Both birds fly upward, but only this one is moved above its top edge, hitBox[1], so the
		// direction is shown to belong to each bird.
		other.movingUp = true;
		bird.movingUp = true;
		bird.allowsAction(4);
		bird.posY = (bird.hitBox[1] - 2) << 8;
		bird.updatePhysics();
		assertFalse("it turns down at its top edge", bird.movingUp);
		assertTrue("the other bird keeps its way", other.movingUp);
	}
}
