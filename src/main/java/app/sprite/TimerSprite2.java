/*
 * An actor that draws a frame chosen through the static setFrame, but only when
 * LevelConfig.categoryOf(readData(0)) is 15. Otherwise it draws normally. updatePhysics advances a
 * shared tick counter that setFrame restarts. Once more than 20 ticks have passed, draw replaces
 * the chosen frame with 0.
 */
package app.sprite;

import app.level.LevelConfig;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class TimerSprite2 extends Actor {

    public static int frameCounter = 0;

    public static int tickCounter = 0;

    public static final int[][] FRAME_TABLE = {};

    @Override
    public final void onStart() {
    }

    /**
     * Static, so it sets the frame for every instance at once.
     */
    public static void setFrame(int value) {
        frameCounter = value;
        tickCounter = 0;
    }

    @Override
    public final void reset() {
        frameCounter = 0;
        tickCounter = 0;
        super.reset();
    }

    @Override
    public final boolean onCaught() {
        return true;
    }

    @Override
    public final boolean updatePhysics() {
        if (super.updatePhysics()) {
            tickCounter++;
            // The counter runs from 0 to 100, then wraps back to 0.
            if (tickCounter > 100) {
                tickCounter = 0;
            }
        }
        return true;
    }

    @Override
    public final void draw(Canvas gfx2) {
        if (animator != null) {
            if (stunTimer <= 0 || stunTimer % 2 == 0) {
                animator.setPosition((posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
                if ((LevelConfig.categoryOf(readData(0))) == 15) {
                    if (tickCounter > 20) {
                        frameCounter = 0;
                    }
                    animator.draw(gfx2, frameCounter);
                } else {
                    animator.draw(gfx2, boundsBox);
                }
            }
            UiSprite.drawOverlay(gfx2);
        }
    }

    @Override
    public final boolean allowsAction(int actionId) {
        return true;
    }
}
