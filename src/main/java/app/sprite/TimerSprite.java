/*
 * Handles an item that holds the player in place when caught. Without hookUpgraded, onCaught saves
 * the item position as the player's return point, moves the player back along angleTable, stops it
 * and restarts a shared timer; updatePhysics then sets the player's speed to 7 once more than 3000
 * ms have passed. With hookUpgraded, the item is pinned to the return point and the player gets
 * speed 5. A bomb request during action 1 ends the hold at once.
 */
package app.sprite;

import app.core.GameView;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class TimerSprite extends Actor {
    /**
     * Static, so all instances share one timer; 0 means the timer has not started yet.
     */
    public static long startTime;
    public static long elapsed;
    /**
     * Maps actions 0, 1, 2 and 6 to animations 0, 1, 2 and 3; rows 3 to 5 are empty and never
     * read.
     */
    public static final int[][] ITEM_EVENTS = new int[][]{
        new int[1],
        {1},
        {2},
        new int[0],
        new int[0],
        new int[0],
        {3}
    };

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void draw(Canvas g) {
        if (this.animator != null) {
            if (this.stunTimer <= 0 || this.stunTimer % 2 == 0) {
                this.animator.setPosition((this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY);
                this.animator.draw(g, this.boundsBox);
            }

            UiSprite.drawOverlay(g);
        }
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final boolean allowsAction(int action) {
        super.setAction(action);
        switch (action) {
            case 0:
                playAnim(ITEM_EVENTS[0][0]);
                break;
            case 1:
                playAnim(ITEM_EVENTS[1][0]);
                break;
            case 2:
                playAnim(ITEM_EVENTS[2][0]);
                break;
            case 6:
                playAnim(ITEM_EVENTS[6][0]);
        }

        return true;
    }

    @Override
    public final boolean updatePhysics() {
        if ((super.updatePhysics())) {
            switch (this.currentAction) {
                case 1:
                    if (GameView.bombRequested) {
                        this.bombed = GameView.bombRequested;
                        GameView.bombRequested = false;
                        GameView.player.allowsAction(6);
                        allowsAction(2);
                        GameView.player.speed = 7;
                        // Returning here skips the timer checks for this frame.
                        return true;
                    }
                    if (GameView.hookUpgraded) {
                        this.posX = GameView.player.returnX;
                        this.posY = GameView.player.returnY;
                        return true;
                    }
                    // The timer starts on the first held frame after onCaught cleared it, not at
                    // the catch itself.
                    if (startTime == 0L) {
                        startTime = System.currentTimeMillis();
                    }
                    elapsed = System.currentTimeMillis() - startTime;
                    // Example: a start at 10000 ms lets the player move again from 13001 ms on;
                    // after that, speed is set to 7 again on every frame.
                    if (System.currentTimeMillis() - startTime > 3000L) {
                        GameView.player.speed = 7;
                    }
                    break;
                case 2:
                    if (this.animator.hasFlags(4)) {
                        release(false);
                    }
                    break;
                case 6:
                    if (this.animator.hasFlags(4)) {
                        release(true);
                        GameView.player.allowsAction(0);
                    }
            }
        }


        return true;
    }

    @Override
    public final boolean onCaught() {
        if (GameView.hookUpgraded) {
            this.posX = GameView.player.returnX;
            this.posY = GameView.player.returnY;
            GameView.player.speed = 5;
            GameView.player.allowsAction(6);
            allowsAction(1);
        } else {
            GameView.player.returnX = this.posX;
            GameView.player.returnY = this.posY;
            // moveBack gets the angle stored for the player's current slot.
            GameView.player.moveBack(BirdPlayer.angleTable[GameView.player.slot]);
            GameView.player.speed = 0;
            startTime = 0L;
            elapsed = 0L;
            allowsAction(1);
        }

        return true;
    }
}
