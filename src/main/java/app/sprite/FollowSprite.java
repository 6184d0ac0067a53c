/*
 * An actor that idles in action 0, plays animation 1 in action 1 and drops back to action 0 when
 * that animation ends. At onEnd it jumps to the player's aim point. reset clears the shared
 * counters, then runs the base reset, then enters action 0.
 */
package app.sprite;

import app.core.GameView;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class FollowSprite extends Actor {

    public static int frameCounter = 0;

    public static int tickCounter = 0;

    public static final int[][] FRAME_TABLE = {
        new int[] {0},
        new int[] {1},
        new int[0],
        new int[0],
        new int[0],
        new int[0],
        new int[0],
    };
    @Override
    public final void onStart() {
    }

    @Override
    public final void reset() {
        frameCounter = 0;
        tickCounter = 0;
        super.reset();
        allowsAction(0);
    }

    @Override
    public final boolean onCaught() {
        return true;
    }

    @Override
    public final void onEnd() {
        // Copies the player's aim coordinates in the same units as posX and posY.
        posX = GameView.player.aimX;
        posY = GameView.player.aimY;
    }

    @Override
    public final boolean updatePhysics() {
        if (super.updatePhysics()) {
            switch (currentAction) {
                case 1:
                    // Action 1 ends once the animator reports flag 4, which returns the sprite to
                    // idle action 0.
                    if (animator.hasFlags(4)) {
                        allowsAction(0);
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public final void draw(Canvas gfx2) {
        if (animator != null) {
            // While stunTimer is positive, the sprite is drawn only on even values, so it blinks.
            // The overlay is still drawn every frame.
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
                playAnim(FRAME_TABLE[0][0]);
                break;
            case 1:
                playAnim(FRAME_TABLE[1][0]);
                break;
        }
        return true;
    }
}
