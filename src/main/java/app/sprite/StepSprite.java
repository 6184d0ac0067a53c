/*
 * An actor that, when caught, rolls a random value and compares it with twelve thresholds in turn
 * to pick a stage number, sometimes with an 800 reward. It then rides with the player in action 1
 * and sets the player's speed each update. A bomb request moves it to action 2 and the player to
 * action 6. Actions 2 and 6 each release the sprite once the animator reports flag 4. Ending
 * action 6 also puts the player back in action 0 and can mark the level done.
 */
package app.sprite;

import app.core.GameView;
import app.core.Util;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class StepSprite extends Actor {

    public static int frameCounter;

    // Outcome of the last random roll in onCaught().
    public static int stage;

    public static final int[][] FRAME_TABLE = {
        new int[] {0},
        new int[] {1},
        new int[] {2},
        new int[0],
        new int[0],
        new int[0],
        new int[] {3},
    };
    // Thresholds used to split the random roll.
    public short stepLimit1;
    public short stepLimit2;
    public short stepLimit3;
    public short stepLimit4;
    public short stepLimit5;
    public short stepLimit6;

    public short stepLimit7;

    public short stepLimit8;

    public short stepLimit9;

    public short stepLimit10;

    public short stepLimit11;

    public short stepLimit12;

    @Override
    public final void onStart() {
        // Loads the thresholds from twelve consecutive data slots. The first slot goes to
        // stepLimit2 and the second to stepLimit1.
        stepLimit2 = readData(16399);
        stepLimit1 = readData(16399 + 1);
        stepLimit3 = readData(16399 + 2);
        stepLimit4 = readData(16399 + 3);
        stepLimit5 = readData(16399 + 4);
        stepLimit6 = readData(16399 + 5);
        stepLimit7 = readData(16399 + 6);
        stepLimit8 = readData(16399 + 7);
        stepLimit9 = readData(16399 + 8);
        stepLimit10 = readData(16399 + 9);
        stepLimit11 = readData(16399 + 10);
        stepLimit12 = readData(16399 + 11);
    }

    @Override
    public final void reset() {
        stage = 0;
        frameCounter = 0;
        super.reset();
    }

    private static boolean lessOrEqual(int lhs, int rhs) {
        return lhs <= rhs;
    }

    @Override
    public final boolean onCaught() {
        posX = GameView.player.posX;
        posY = GameView.player.posY;
        GameView.player.speed = 5;
        // With lucky grass the thresholds are overwritten with fixed values. The fields keep those
        // values for later catches, since only onStart reloads them here. Because stepLimit6 to
        // stepLimit8 are all 72, stages 7 and 8 cannot be reached while they hold.
        if (GameView.luckyGrassActive) {
            stepLimit1 = 12;
            stepLimit2 = 24;
            stepLimit3 = 36;
            stepLimit4 = 48;
            stepLimit5 = 60;
            stepLimit6 = 72;
            stepLimit7 = 72;
            stepLimit8 = 72;
            stepLimit9 = 84;
            stepLimit10 = 84;
            stepLimit11 = 84;
            stepLimit12 = 100;
        }
        // The first threshold the roll does not exceed picks the stage. Under lucky grass, a roll
        // of 50 passes 48 but not 60 and gives stage 5. A roll of 84 gives stage 12 with reward
        // 800, as does any roll from 85 to 100.
        int randomValue = Util.randomPercent();
        if (lessOrEqual(randomValue, stepLimit1)) {
            stage = 1;
        } else if (lessOrEqual(randomValue, stepLimit2)) {
            stage = 2;
        } else if (lessOrEqual(randomValue, stepLimit3)) {
            stage = 3;
        } else if (lessOrEqual(randomValue, stepLimit4)) {
            stage = 4;
        } else if (lessOrEqual(randomValue, stepLimit5)) {
            stage = 5;
        } else if (lessOrEqual(randomValue, stepLimit6)) {
            stage = 6;
        } else if (lessOrEqual(randomValue, stepLimit7)) {
            stage = 7;
        } else if (lessOrEqual(randomValue, stepLimit8)) {
            stage = 8;
        } else if (lessOrEqual(randomValue, stepLimit9)) {
            stage = 12;
            reward = 800;
        } else if (lessOrEqual(randomValue, stepLimit10)) {
            stage = 10;
        } else if (!lessOrEqual(randomValue, stepLimit11)) {
            if (lessOrEqual(randomValue, stepLimit12)) {
                stage = 12;
                reward = 800;
            }
        }
        allowsAction(1);
        return true;
    }

    @Override
    public final boolean updatePhysics() {
        if (super.updatePhysics()) {
            switch (currentAction) {
                case 1:
                    // The bomb request is cleared here, so later sprites do not see it. The player
                    // goes to action 6, this sprite goes to action 2, and the reward is cancelled.
                    if (GameView.bombRequested) {
                        bombed = GameView.bombRequested;
                        GameView.bombRequested = false;
                        GameView.player.allowsAction(6);
                        allowsAction(2);
                        // The item total drops by one only when hasFlag reports this mask.
                        if (hasFlag(-2147483584)) {
                            GameView.totalItems--;
                        }
                        GameView.player.speed = 7;
                        reward = 0;
                    }
                    // Fuel sets speed 7 even after a bomb, and weakness lowers it to 2 only
                    // without fuel. Otherwise the speed set on catch or by the bomb stays.
                    if (GameView.fuelActive) {
                        GameView.player.speed = 7;
                    } else if (GameView.weakened) {
                        GameView.player.speed = 2;
                    }
                    // Follows the player each update while held.
                    posX = GameView.player.posX;
                    posY = GameView.player.posY;
                    break;
                case 2:
                    if (animator.hasFlags(4)) {
                        release(true);
                    }
                    break;
                case 6:
                    if (animator.hasFlags(4)) {
                        release(true);
                        GameView.player.allowsAction(0);
                        // The level is marked done when BirdPlayer.hitCount equals totalItems
                        // minus one.
                        if (BirdPlayer.hitCount == GameView.totalItems - 1) {
                            GameView.levelDone = true;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public final void draw(Canvas gfx2) {
        if (animator != null) {
            if (stunTimer <= 0 || stunTimer % 2 == 0) {
                animator.setPosition((posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
                animator.draw(gfx2, boundsBox);
            }
            UiSprite.drawOverlay(gfx2);
        }
    }

    @Override
    public final boolean allowsAction(int actionId) {
        super.setAction(actionId);
        switch (actionId) {
            case 0:
            case 1:
            case 2:
            case 6:
                // FRAME_TABLE rows 0, 1, 2 and 6 hold one frame each. Other ids change the action
                // without starting a new animation.
                playAnim(FRAME_TABLE[actionId][0]);
                break;
        }
        return true;
    }
}
