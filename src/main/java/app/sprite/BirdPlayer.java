/*
 * Drives the player's hook: it swings across 21 angle slots, shoots out when key 0x4000 is
 * pressed, tests its tip against other actors, and reels back to award what it caught. reset
 * places it and allowsAction sets the animation for each action. updatePhysics runs every tick: it
 * moves between swing actions 0 and 5, launches into action 1, and switches to action 3 or 6 after
 * a hit. While launched, hookLength grows or shrinks by speed, and applyAngle turns length and
 * slot into tip coordinates in 8-bit fixed point. The static flags and counters are shared through
 * GameView with caught actors, which also change speed and the player's action.
 */
package app.sprite;

import app.level.LevelConfig;
import app.core.GameView;
import app.core.Util;
import app.effects.Camera;
import app.ui.Canvas;
import app.input.KeyState;
import com.a.a.anim.UiSprite;

public final class BirdPlayer extends Actor {
	
	Actor lastHit;
	Actor heldItem;
	/**
	 * Maps a slot to itself for indexes 1..20, with index 0 left at the default 0; its length of
	 * 21 is also used to mirror a frame index into a slot.
	 */
	public static int[] angleTable;
	
	public static boolean launched = false; // false=on hook, true=in flight
	/**
	 * Set when something is hit or the tip leaves the screen; while it is true, each tick forces
	 * speed negative so the hook shortens.
	 */
	public static boolean returning = false;
	/**
	 * Counts finished retracts while GameView.shieldOn is set, and clears the shield on the third.
	 */
	public static int lockTimer = 0;
	
	/**
	 * Indexed by action number; the rows for actions 2 and 4 are empty, so those actions keep
	 * whatever animation is already playing.
	 */
	public static final int[][] animIds = {
		{0},
		{1},
		{},
		{2},
		{},
		{3},
		{4}
	};
	
	/**
	 * Scratch box shared by all instances; the hit loop refills it from the player on every pass.
	 */
	public static short[] hitBox = new short[4];
	
	
	public int startX, startY; // where hook leaves player
	public int aimX, aimY;     // swing pivot
	public int returnX, returnY; // hook tip position when moving backward
	/**
	 * Rope length in whole units, shifted left by 8 into fixed-point offsets; 15 is the rest
	 * length that launches start from and retracts end at.
	 */
	public int hookLength;
	public int frame;
	/**
	 * Swing slot from 0 to 20 taken when the hook launches; it selects the angle and is also
	 * handed to the hook line as its frame.
	 */
	public int slot;
	public Actor hitItem;
	/**
	 * Step added to hookLength on each tick in flight; its sign is forced from returning every
	 * tick, so other code only needs to set its size (caught actors set 5, 2 or 7).
	 */
	public int speed;
	public int baseSpeed;
	/**
	 * Counts retrieved items carrying flag 0x80000040; the level ends when it equals totalItems -
	 * 1. It is static and reset does not clear it.
	 */
	public static int hitCount;
	
	public static Actor[] itemSlots = new Actor[2];
	
	static {
		int[] lut = new int[21];
		for (int i = 1; i < 21; i++) {
			lut[i] = i;
		}
		angleTable = lut;
	}
	
	@Override
	public final void reset() {
		// Clears held keys so a press from before the reset cannot launch the hook at once.
		KeyState.clear();
		posX = GameView.pauseButtonX;
		posY = GameView.pauseButtonY;
		// The start point is where a finished retract puts the hook back, and the pivot is what
		// applyAngle measures from.
		startX = posX;
		startY = posY;
		hookLength = 15;
		aimX = posX;
		aimY = posY;
		speed = 7;
		baseSpeed = 7;
		returnY = 0;
		returnX = 0;
		frame = 0;
		lockTimer = 0;
		// allowsAction(0) comes after super.reset so the swing action and its animation are set
		// last.
		super.reset();
		allowsAction(0);
	}
	
	/**
	 * Scales degrees to a 256-step turn, truncating: 45 gives 11520 / 360 = 32, and 9 gives 2304 /
	 * 360 = 6.
	 */
	private static int degToFixed(int deg) {
		return deg * 0x100 / 360;
	}
	
	// places the hook tip at the swing angle of the given slot (10 points straight down)
	private void applyAngle(int slot) {
		boolean directMode = false;
		int angle = 0;
		switch (slot) {
			case 1:
			case 19:
				angle = degToFixed(9);
				break;
			case 2:
			case 18:
				angle = degToFixed(18);
				break;
			case 3:
			case 17:
				angle = degToFixed(27);
				break;
			case 4:
			case 16:
				angle = degToFixed(36);
				break;
			case 5:
			case 15:
				angle = degToFixed(45);
				break;
			case 6:
			case 14:
				angle = degToFixed(54);
				break;
			case 7:
			case 13:
				angle = degToFixed(63);
				break;
			case 8:
			case 12:
				angle = degToFixed(72);
				break;
			case 9:
			case 11:
				angle = degToFixed(81);
				break;
			case 10:
				posX = aimX;
				posY = aimY + (hookLength << 8);
				returnY = posY + 0x100;
				returnX = posX;
				directMode = true;
				break;
		}
		if (!directMode) {
			if (slot < 10 && slot >= 0) {
				posX = aimX - (Util.sinScaled(hookLength, angle) << 8);
				returnX = posX - (Util.sinScaled(1, angle) << 8);
			} else if (slot > 10 && slot <= 20) {
				posX = aimX + (Util.sinScaled(hookLength, angle) << 8);
				returnX = posX + (Util.sinScaled(1, angle) << 8);
			}
			posY = aimY + (Util.cosScaled(hookLength, angle) << 8);
			returnY = posY + (Util.cosScaled(1, angle) << 8);
		}
	}
	
	@Override
	public final void draw(Canvas canvas) {
		if (animator != null) {
			// While stunned, the sprite is drawn only on even stunTimer ticks, so it blinks.
			if (stunTimer <= 0 || stunTimer % 2 == 0) {
				animator.setPosition((posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
				// Every action except 0 and 5 draws the frame for the launch slot, so the sprite
				// keeps the angle it was fired at.
				if (currentAction != 0  && currentAction != 5) {
					animator.draw(canvas, slot);
				} else {
					if (currentAction == 6) {
						animator.draw(canvas, slot);
					} else {
						// In boosted mode the swing frame is stepped by hand through frame;
						// otherwise the animator's own playback is drawn.
						if (GameView.boosted) {
							animator.draw(canvas, frame);
						} else {
							animator.draw(canvas, boundsBox);
						}
					}
				}
			}
			UiSprite.drawOverlay(canvas);
		}
	}
	
	/**
	 * Inverse of applyAngle's return offset: it subtracts the same one-unit sin/cos step from
	 * returnX/returnY. For slot 4, applyAngle set returnX = posX - s, and this sets posX = returnX
	 * + s, which gives back the tip.
	 */
	public final void moveBack(int slot) {
		boolean directPos = false;
		int angle = 0;
		switch (slot) {
			case 1:
			case 19:
				angle = degToFixed(9);
				break;
			case 2:
			case 18:
				angle = degToFixed(18);
				break;
			case 3:
			case 17:
				angle = degToFixed(27);
				break;
			case 4:
			case 16:
				angle = degToFixed(36);
				break;
			case 5:
			case 15:
				angle = degToFixed(45);
				break;
			case 6:
			case 14:
				angle = degToFixed(54);
				break;
			case 7:
			case 13:
				angle = degToFixed(63);
				break;
			case 8:
			case 12:
				angle = degToFixed(72);
				break;
			case 9:
			case 11:
				angle = degToFixed(81);
				break;
			case 10:
				posY = returnY - 0x100;
				posX = returnX;
				directPos = true;
				break;
		}
		if (!directPos) {
			if (slot < 10 && slot >= 0) {
				posX = returnX + (Util.sinScaled(1, angle) << 8);
			} else if (slot > 10 && slot <= 20) {
				posX = returnX - (Util.sinScaled(1, angle) << 8);
			}
			posY = returnY - (Util.cosScaled(1, angle) << 8);
		}
	}
	
	@Override
	public final boolean allowsAction(int action) {
		// Always returns true. Actions 2 and 4 only record the action and leave the animation
		// unchanged.
		super.setAction(action);
		switch (action) {
			case 0:
				playAnim(animIds[0][0]);
				break;
			case 1:
				playAnim(animIds[1][0]);
				break;
			case 2:
			case 4:
				break;
			case 3:
				playAnim(animIds[3][0]);
				break;
			case 5:
				playAnim(animIds[5][0]);
				break;
			case 6:
				playAnim(animIds[6][0]);
				break;
		}
		return true;
	}
	
	@Override
	public final boolean updatePhysics() {
		if (super.updatePhysics()) {
			switch (currentAction) {
			case 0:
				// In boosted mode the swing is stepped by keys: key 8 moves frame forward and
				// clamps it at the last frame. Key 4, pressed only at the last frame, turns the
				// swing around into action 5.
				if (GameView.boosted) {
					if (KeyState.isPressed(8)) {
						if (frame >= animator.frameCount(animIds[0][0]) - 1) {
							frame = animator.frameCount(animIds[0][0]) - 1;
						} else {
							frame++;
						}
					} else if (KeyState.isPressed(4) && frame == animator.frameCount(0) - 1) {
						frame = 1;
						allowsAction(5);
					}
				} else {
					// Outside boosted mode, the direction changes when the animator reports flag
					// 4.
					if (animator.hasFlags(4)) {
						allowsAction(5);
					}
				}
				if (KeyState.isPressed(0x4000)) {
					frame = 0;
					speed = baseSpeed;
					launched = true;
					// In action 0 the animator frame index is the slot itself; action 5 mirrors it
					// instead.
					slot = animator.frameIndex();
					allowsAction(1);
					GameView.anchor.allowsAction(1);
					GameView.hookLine.allowsAction(1);
					GameView.hookLine.lineFrame = slot;
					if (GameView.tipVisible && !GameView.tipFlag) {
					  	GameView.tipFlag = true;
						GameView.showTip("\u9053\u5177\u8bf4\u660e\uff1a\u53f3\u8fb9\u7684\u9053\u5177\u4ece\u4e0a\u5230\u4e0b\u5206\u522b\u662f\u70b8\u5f39\u3001\u5e78\u8fd0\u8349\u3001\u7cbe\u70bc\u5668\uff0c\u5de6\u8fb9\u4ece\u4e0a\u5230\u4e0b\u5206\u522b\u662f\u52a8\u529b\u71c3\u6cb9\u3001\u56de\u6536\u88c5\u7f6e\uff1b\u70b8\u5f39\uff1a\u5f53\u6293\u5230\u4e0d\u60f3\u8981\u7684\u7269\u54c1\uff0c\u70b9\u51fb\u53ef\u70b8\u6bc1\uff1b\u5e78\u8fd0\u8349\uff1a\u4f7f\u5f69\u86cb\u5f00\u51fa\u597d\u4e1c\u897f\u7684\u51e0\u7387\u589e\u52a0\uff1b\u7cbe\u70bc\u5668\uff1a\u4f7f\u91d1\u8272\u9e1f\u86cb\u4ef7\u503c\u66f4\u9ad8\uff1b\u52a8\u529b\u71c3\u6cb9\uff1a\u4f7f\u529b\u6c14\u589e\u52a0\uff1b\u56de\u6536\u88c5\u7f6e\uff1a\u4f7f\u4e0d\u503c\u94b1\u7684\u9e1f\u5de2\u548c\u86cb\u58f3\u53d8\u503c\u94b1\uff1b\u6ce8\u610f\uff1a\u9664\u70b8\u5f39\u5916\uff0c\u5404\u79cd\u9053\u5177\u529f\u80fd\u4e0d\u53ef\u53e0\u52a0\uff01\u8be6\u7ec6\u8bf7\u67e5\u770b\u5e2e\u52a9\u4e2d\u9053\u5177\u8bf4\u660e");
					}
				}
				break;
			case 2:
			case 4:
				break;
			case 1:
				if (!returning) {
					int idx = GameView.activeHead;
					boolean hit = false;
					hitItem = null;
					Actor actor;
					// Walks GameView's actor list from activeHead through nextActor, stopping at
					// index 0. It takes the first actor with flag 0x80000008 whose box overlaps
					// the player's. Players, TimerSprite2, FollowSprite and LinkSprite are
					// skipped.
					while (idx > 0) {
						actor = GameView.actors[idx];
						GameView.player.copyBox(hitBox);
						if (actor != GameView.player && actor.hasFlag(0x80000008) && !(actor instanceof TimerSprite2) && !(actor instanceof FollowSprite) && !(actor instanceof LinkSprite)) {
							actor.copyBox(boxB);
							if (Util.rectsIntersect(hitBox, boxB)) {
								// onCaught runs for its side effects, such as PatrolEnemy snapping
								// to the tip and slowing the reel; both outcomes record the hit.
								if (actor.onCaught()) {
									hit = true;
									hitItem = actor;
								} else {
									hit = true;
									hitItem = actor;
								}
								break;
							}
						}
						idx = GameView.nextActor[idx];
					}
					if (hit) {
						returning = true;
						// A ShieldSprite hit plays sound 4, switches to action 6 and drops the
						// item, so the hook comes back empty. A TimerSprite gives action 3 only
						// while hookUpgraded is set.
						if (!(hitItem instanceof ShieldSprite)) {
							if (hitItem instanceof TimerSprite) {
								if (GameView.hookUpgraded) {
									allowsAction(3);
								} else {
									allowsAction(6);
								}
							} else {
								allowsAction(3);
							}
						} else {
							GameView.audio.play(4);
							allowsAction(6);
							hitItem = null;
							break;
						}
					}
				}
				break;
			case 3:
				break;
			case 5:
				if (GameView.boosted) {
					if (KeyState.isPressed(4)) {
						if (frame >= animator.frameCount(animIds[5][0]) - 1) {
							frame = animator.frameCount(animIds[5][0]) - 1;
						} else {
							frame++;
						}
					} else if (KeyState.isPressed(8)) {
						frame = 1;
						allowsAction(0);
					}
				} else {
					if (animator.hasFlags(4)) {
						allowsAction(0);
					}
				}
				if (KeyState.isPressed(0x4000)) {
					frame = 0;
					speed = baseSpeed;
					launched = true;
					// Mirrors the frame index for the opposite swing direction: with 21 table
					// entries, frame 3 gives slot 20 - 3 = 17.
					slot = angleTable.length - animator.frameIndex() - 1;
					allowsAction(1);
					GameView.anchor.allowsAction(1);
					GameView.hookLine.allowsAction(1);
					GameView.hookLine.lineFrame = slot;
					if (GameView.tipVisible && !GameView.tipFlag) {
					  	GameView.tipFlag = true;
						GameView.showTip("\u9053\u5177\u8bf4\u660e\uff1a\u53f3\u8fb9\u7684\u9053\u5177\u4ece\u4e0a\u5230\u4e0b\u5206\u522b\u662f\u70b8\u5f39\u3001\u5e78\u8fd0\u8349\u3001\u7cbe\u70bc\u5668\uff0c\u5de6\u8fb9\u4ece\u4e0a\u5230\u4e0b\u5206\u522b\u662f\u52a8\u529b\u71c3\u6cb9\u3001\u56de\u6536\u88c5\u7f6e\uff1b\u70b8\u5f39\uff1a\u5f53\u6293\u5230\u4e0d\u60f3\u8981\u7684\u7269\u54c1\uff0c\u70b9\u51fb\u53ef\u70b8\u6bc1\uff1b\u5e78\u8fd0\u8349\uff1a\u4f7f\u5f69\u86cb\u5f00\u51fa\u597d\u4e1c\u897f\u7684\u51e0\u7387\u589e\u52a0\uff1b\u7cbe\u70bc\u5668\uff1a\u4f7f\u91d1\u8272\u9e1f\u86cb\u4ef7\u503c\u66f4\u9ad8\uff1b\u52a8\u529b\u71c3\u6cb9\uff1a\u4f7f\u529b\u6c14\u589e\u52a0\uff1b\u56de\u6536\u88c5\u7f6e\uff1a\u4f7f\u4e0d\u503c\u94b1\u7684\u9e1f\u5de2\u548c\u86cb\u58f3\u53d8\u503c\u94b1\uff1b\u6ce8\u610f\uff1a\u9664\u70b8\u5f39\u5916\uff0c\u5404\u79cd\u9053\u5177\u529f\u80fd\u4e0d\u53ef\u53e0\u52a0\uff01\u8be6\u7ec6\u8bf7\u67e5\u770b\u5e2e\u52a9\u4e2d\u9053\u5177\u8bf4\u660e");
					}
				}
				break;
			case 6:
				break;
			}
		}
		if (launched) {
			if (returning) {
				speed = -Math.abs(speed);
			} else {
				speed = Math.abs(speed);
			}
			// With speed 7 from rest, length goes 15, 22, 29, ... outward. Once returning, it
			// drops by 7 per tick until it is 15 or less, which ends the retract.
			hookLength += speed;
			if (hookLength <= 15) {
				// A value of -1 for lineFrame, set together with line action 0, takes the line out
				// of its launched state.
				GameView.hookLine.allowsAction(0);
				GameView.hookLine.lineFrame = -1;
				if (hitItem != null) {
					// Items with flag 0x80000100 (written as -0x7fffff00) are not collected and
					// give no reward; only a ShieldSprite among them triggers the level-end check.
					if (!hitItem.hasFlag(-0x7fffff00)) {
						allowsAction(6);
						if (!hitItem.bombed) {
							int cate = 0;
							if (hitItem.hasFlag(0x80000040)) {
								hitCount++;
							}
							// Bringing an item back uses up one boost: boosted is cleared first,
							// and speedBoosted only when boosted was not set.
							if (GameView.boosted) {
								GameView.boosted = false;
							} else if (GameView.speedBoosted) {
								GameView.speedBoosted = false;
							}
							if (hitItem instanceof StepSprite) {
								// Most stages set exactly one of the exclusive power-up flags and
								// clear the rest. Stages 1, 9, 10 and 12 also reset
								// StepSprite.stage to 0, while the others leave it as it is. Stage
								// 4 only turns on the shield, and no stage outside 1-10 and 12
								// changes any state here.
								switch (StepSprite.stage) {
								case 1: // 爆弹
					        		GameView.itemCounts[0]++;
						        	GameView.saveRecord("BuNiao_SavaDaoju");
						        	StepSprite.stage = 0;
						        	GameView.showMessage("获得一个炸弹");
					        		break;
					        	case 2: // 动力燃油
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = true;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用了动力燃油");
					        		break;
					        	case 3: // 钩绳强化
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = true;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用钩绳强化");
					        		break;
					        	case 4:
					        		// Set before the lockTimer check further down, so the retract
					        		// that grants the shield counts as the first of its three.
					        		GameView.shieldOn = true;
					        		break;
					        	case 5: // 精炼器
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = true;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用了精炼器");
					        		break;
					        	case 6: // 幸运草
					        		GameView.luckyGrassActive = true;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用了幸运草");
					        		break;
					        	case 7: // 摆动速度加快
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = true;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用摆动速度加快");
					        		break;
					        	case 8: // 力量弱化
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = true;
					        		GameView.boosted = false;
					        		GameView.showMessage("获得并使用力量弱化");
					        		break;
					        	case 9: // 金币
					        		GameView.luckyGrassActive = false;
					        		GameView.refinerActive = false;
					        		GameView.fuelActive = false;
					        		GameView.hookUpgraded = false;
					        		GameView.speedBoosted = false;
					        		GameView.weakened = false;
					        		GameView.boosted = false;
					        		GameView.score += hitItem.reward;
					        		StepSprite.stage = 0;
                                    GameView.showMessage("获得" + hitItem.reward + "金币");
					        		break;
					        	case 10: // 时间加十
					        		GameView.levelTime += 10000;
					        		StepSprite.stage = 0;
					        		GameView.showMessage("时间增加10秒");
					        		break;
					        	case 12: // 金币
					        		GameView.score += hitItem.reward;
					        		StepSprite.stage = 0;
					        		GameView.showMessage("获得" + hitItem.reward + "金币");
					        		break;
								}
								TimerSprite2.setFrame(1);
								hitItem.allowsAction(6);
								GameView.audio.play(5);
							} else if (hitItem instanceof ItemSprite) {
								// The TimerSprite2 frame depends on category and defaultAnim:
								// category 1 uses frames 1-3 and category 3 uses frames 4-6, by
								// defaultAnim 0-2. Category 2 always uses frame 1, and other
								// categories leave the frame unchanged.
								cate = LevelConfig.categoryOf(hitItem.readData(0));
								switch (cate) {
								case 1:
									switch (hitItem.defaultAnim) {
									case 0:
										TimerSprite2.setFrame(1);
										break;
									case 1:
										TimerSprite2.setFrame(2);
										break;
									case 2:
										TimerSprite2.setFrame(3);
										break;
									}
									break;
								case 2:
									TimerSprite2.setFrame(1);
									break;
								case 3:
									switch (hitItem.defaultAnim) {
									case 0:
										TimerSprite2.setFrame(4);
										break;
									case 1:
										TimerSprite2.setFrame(5);
										break;
									case 2:
										TimerSprite2.setFrame(6);
										break;
									}
									break;	
								}
								GameView.score += hitItem.reward;
								hitItem.allowsAction(6);
								GameView.showMessage("获得" + hitItem.reward + "金币");
								GameView.audio.play(5);
							} else if (hitItem instanceof PatrolEnemy) {
								TimerSprite2.setFrame(10);
								GameView.score += hitItem.reward;
								hitItem.allowsAction(6);
								GameView.showMessage("获得" + hitItem.reward + "金币");
								GameView.audio.play(5);
							} else if (hitItem instanceof TimerSprite) {
								TimerSprite2.setFrame(8);
								// A TimerSprite is finished only while StepSprite.stage is 3;
								// otherwise the player just returns to swinging and the item is
								// left as it was.
								if (StepSprite.stage == 3) {
									hitItem.allowsAction(6);
								} else {
									allowsAction(0);
								}
							} else if (hitItem instanceof ShieldSprite) {
								TimerSprite2.setFrame(7);
								allowsAction(0);
								if (hitCount == GameView.totalItems - 1) {
									GameView.levelDone = true;
								}
							}
							hitItem = null;
						} else {
							allowsAction(0);
							// A bombed item reward is skipped, but the level-end check still runs.
							if (hitCount == GameView.totalItems - 1) {
								GameView.levelDone = true;
							}
						}
					} else {
						allowsAction(0);
						if (hitItem instanceof ShieldSprite) {
							if (hitCount == GameView.totalItems - 1) {
								GameView.levelDone = true;
							}
						}
						hitItem = null;
					}
				} else {
					TimerSprite2.setFrame(9);
					allowsAction(0);
				}
				launched = false;
				returning = false;
				hookLength = 15;
				// Called to refresh returnX/returnY for the slot. The tip position it computes is
				// replaced right away by the start point.
				applyAngle(angleTable[slot]);
				posX = startX;
				posY = startY;
				if (GameView.shieldOn) {
					lockTimer++;
					if (lockTimer >= 3) {
						lockTimer = 0;
						GameView.shieldOn = false;
					}
				}
			} else {
				// While in flight, the tip is recomputed from the new length each tick, along the
				// same slot angle.
				applyAngle(angleTable[slot]);
				// hook tip left the 480x320 screen
				if (posX >> 8 > 480 || posX >> 8 < 0 || posY >> 8 > 320 || posY >> 8 < 0) {
					returning = true;
				}
			}
		}
		return true;
	}
	
	@Override
	public final void onStart() {
		// These flags are static, and reset does not clear them, so this is where a new round
		// drops a hook state left over from before.
		launched = false;
		returning = false;
	}
}
