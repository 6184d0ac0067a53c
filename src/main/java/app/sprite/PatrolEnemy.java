/*
 * Moves an actor that patrols a rectangle until the hook catches it, then follows the hook tip
 * back and pays its reward. reset loads the rectangle from data slots 10-13. updatePhysics runs a
 * state machine: action 4 patrols, 0 and 9 play turn animations, 8 and 1 handle the catch, and 2
 * and 6 end in release. onCaught is called by the player's hit test. It sets the player's reel
 * speed and this actor's reward, and while the actor is held, bombs and active power-ups can
 * change both.
 */
package app.sprite;

import app.core.GameView;
import app.effects.Camera;
import app.ui.Canvas;
import com.a.a.anim.UiSprite;

public final class PatrolEnemy extends Actor {
	
	public static final int[][] animIds = {
		{0},
		{1},
		{2},
		{},
		{3},
		{},
		{4},
		{},
		{5},
		{6}
	};
	
	public boolean movingUp;
	public static int catchSpeed = 5;
	public static int catchReward = 2;
	/**
	 * Patrol bounds in whole units: left, top, right, bottom, compared against posX >> 8 and posY
	 * >> 8.
	 */
	public short[] hitBox = new short[4];
	
	@Override
	public final void reset() {
		hitBox[0] = readData(10);
		hitBox[1] = readData(11);
		hitBox[2] = readData(12);
		hitBox[3] = readData(13);
		movingUp = true;
		super.reset();
	}
	
	@Override
	public final void draw(Canvas canvas) {
		if (animator != null) {
			if (stunTimer <= 0 || stunTimer % 2 == 0) {
				animator.setPosition((posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
				animator.draw(canvas, boundsBox);
			}
			UiSprite.drawOverlay(canvas);
		}
	}
	
	@Override
	public final boolean allowsAction(int action) {
		super.setAction(action);
		switch (action) {
		case 0:
			playAnim(animIds[0][0]);
			break;
		case 1:
			playAnim(animIds[1][0]);
			break;
		case 2:
			playAnim(animIds[2][0]);
			break;
		case 4:
			playAnim(animIds[4][0]);
			break;
		case 6:
			playAnim(animIds[6][0]);
			break;
		case 8:
			playAnim(animIds[8][0]);
			break;
		case 9:
			playAnim(animIds[9][0]);
			break;
		}
		return true;
	}
	
	@Override
	public final boolean updatePhysics() {
		if (super.updatePhysics()) {
			switch (currentAction) {
			case 0:
				if (animator.hasFlags(4)) {
					// Each turn animation ends on flag 4 and then goes back to patrolling.
					allowsAction(4);
				}
				break;
			case 1:
				if (GameView.bombRequested) {
					// Consumes a pending bomb request, so only one held item is bombed per
					// request. The actor is taken out of the item total and its reward is set to
					// 0, and the player stops with action 6 and gets speed 7 back.
					bombed = GameView.bombRequested;
					GameView.bombRequested = false;
					GameView.player.allowsAction(6);
					allowsAction(2);
					if (hasFlag(0x80000040)) {
						GameView.totalItems--;
					}
					GameView.player.speed = 7;
					reward = 0;
				}
				// Power-ups override the reel speed set by onCaught on every held tick: fuel gives
				// 7 and weakened gives 2, and with neither the catchSpeed of 5 stays.
				if (GameView.fuelActive) {
					GameView.player.speed = 7;
				} else if (GameView.weakened) {
					GameView.player.speed = 2;
				}
				posX = GameView.player.posX;
				posY = GameView.player.posY;
				break;
			case 2:
				if (animator.hasFlags(4)) {
					release(true);
				}
				break;
			case 4:
				// Flag 0x80000001 marks rightward travel. Passing a horizontal bound sets or
				// clears it and starts a turn animation, which is action 9 for data kind 14 and
				// action 0 for others.
				if (!hasFlag(0x80000001)) {
					velX = -Math.abs(velX);
					if (posX >> 8 < hitBox[0]) {
						if (readData(0) == 14) {
							allowsAction(9);
							setFlag(0x80000001);
						} else {
							setFlag(0x80000001);
							allowsAction(0);
						}
					}
				} else {
					velX = Math.abs(velX);
					if (posX >> 8 > hitBox[2]) {
						if (readData(0) == 14) {
							allowsAction(9);
							clearFlag(0x80000001);
						} else {
							clearFlag(0x80000001);
							allowsAction(0);
						}
					}
				}
				if (movingUp) {
					velY = -Math.abs(velY);
					if (posY >> 8 < hitBox[1]) {
						movingUp = false;
						allowsAction(0);
					}
				} else {
					velY = Math.abs(velY);
					if (posY >> 8 > hitBox[3]) {
						movingUp = true;
						allowsAction(0);
					}
				}
				break;	
			case 6:
				if (animator.hasFlags(4)) {
					release(true);
					GameView.player.allowsAction(0);
					// Same level-end check the player uses after a retract, run here once the
					// collected animation ends.
					if (BirdPlayer.hitCount == GameView.totalItems - 1) {
						GameView.levelDone = true;
					}
				}
				break;
			case 8:
				if (animator.hasFlags(4)) {
					allowsAction(1);
				}
				break;
			case 9:
				if (animator.hasFlags(4)) {
					allowsAction(4);
				}
				break;
			}
		}
		// Runs every tick, even when the base update reports no step, so the actor keeps moving in
		// every state.
		applyMotion();
		return true;
	}
	
	@Override
	public final boolean onCaught() {
		posX = GameView.player.posX;
		posY = GameView.player.posY;
		// The player keeps only the size of this speed, and its sign follows the returning flag.
		GameView.player.speed = catchSpeed;
		reward = catchReward;
		allowsAction(8);
		return true;
	}
	
	@Override
	public final void onStart() {}
	
	@Override
	public final void applyMotion() {
		// Position moves with the old velocity before acceleration is added, so a change in
		// acceleration first shows in movement on the next tick.
		if (tryAnimStep()) {
			posX += scaleByMode(velX);
			posY += scaleByMode(velY);
			velX += scaleByMode(accX);
			velY += scaleByMode(accY);
		}
	}
}
