/*
 * An actor that, in action 1, draws lineFrame between the level anchor and either the player or
 * the item the player is returning with. A clip rectangle limits where that frame can appear. In
 * action 0 it draws normally. The clip depends on whether the two ends share an x or a y, and on
 * the player's entry in BirdPlayer.angleTable. onEnd parks the sprite below the anchor, and every
 * draw ends by restoring the full 480 by 320 clip.
 */
package app.sprite;

import app.core.GameView;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class LinkSprite extends Actor {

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
    // Endpoints and clip area of the line drawn between the anchor and the player.
    int startX;
    int startY;
    int endX;

    int endY;

    int spanX;

    int spanY;

    int lineLeft;

    int lineY;
    // Frame drawn while the line is shown (action 1).

    public int lineFrame = -1;

    @Override
    public final void onStart() {
    }

    @Override
    public final void reset() {
        frameCounter = 0;
        tickCounter = 0;
        lineFrame = -1;
        super.reset();
        allowsAction(0);
    }

    @Override
    public final boolean onCaught() {
        return true;
    }

    @Override
    public final void onEnd() {
        posX = GameView.anchor.posX;
        // (2 << 8) * 100 is 51200 in position units, which is 200 pixels after the >> 8 used in
        // draw.
        posY = GameView.anchor.posY + (2 << 8) * 100;
    }

    @Override
    public final boolean updatePhysics() {
        super.updatePhysics();
        return true;
    }

    @Override
    public final void draw(Canvas gfx2) {
        if (animator != null) {
            if (stunTimer <= 0 || stunTimer % 2 == 0) {
                animator.setPosition((posX >> 8) - Camera.cameraX, (posY >> 8) - Camera.cameraY);
                if (currentAction == 1) {
                    startX = GameView.anchor.posX >> 8;
                    startY = GameView.anchor.posY >> 8;
                    // The line ends at the hit item only when all four hold: the player is not in
                    // action 6, the player holds a hit item, BirdPlayer.returning is set, and the
                    // item is not a ShieldSprite. Otherwise it ends at the player.
                    if (GameView.player.currentAction != 6 && GameView.player.hitItem != null && BirdPlayer.returning && !(GameView.player.hitItem instanceof ShieldSprite)) {
                        endX = GameView.player.hitItem.posX >> 8;
                        endY = GameView.player.hitItem.posY >> 8;
                    } else {
                        endX = GameView.player.posX >> 8;
                        endY = GameView.player.posY >> 8;
                    }
                    lineLeft = startX > endX ? endX : startX;
                    lineY = startY;
                    if (startX == endX) {
                        spanY = endY - startY;
                        // Same x: clip to a full-width band that starts at the anchor's y and is
                        // spanY pixels tall.
                        gfx2.setClip(0, lineY, 240 * 2, spanY);
                    } else if (startY == endY) {
                        spanX = Math.abs(endX - startX);
                        // Same y: clip to a full-height column that starts at the leftmost end and
                        // is spanX pixels wide.
                        gfx2.setClip(lineLeft, 0, spanX, 160 * 2);
                    } else if (BirdPlayer.angleTable[GameView.player.slot] >= 2 && BirdPlayer.angleTable[GameView.player.slot] <= 18) {
                        // Angle entries 9 to 11 are clipped like the vertical case.
                        if (BirdPlayer.angleTable[GameView.player.slot] >= 9 && BirdPlayer.angleTable[GameView.player.slot] <= 11) {
                            spanY = endY - startY;
                            gfx2.setClip(0, lineY, 240 * 2, spanY);
                        } else {
                            // Slanted case: the box is padded 3 pixels on each side and is at
                            // least 5 wide and 5 tall. For example, start x 100 and end x 110 give
                            // spanX 16 and a clip from x 97 to 113.
                            spanX = Math.abs(endX - startX) < 5 ? 5 : Math.abs(endX - startX) + 6;
                            spanY = endY - startY >= 5 ? endY - startY : 5;
                            gfx2.setClip(lineLeft - 3, lineY, spanX, spanY);
                        }
                    } else {
                        spanX = Math.abs(endX - startX);
                        gfx2.setClip(lineLeft, 0, spanX, 160 * 2);
                    }
                    animator.draw(gfx2, lineFrame);
                } else if (currentAction == 0) {
                    animator.draw(gfx2, boundsBox);
                }
                // Restores the whole 480 by 320 area so that later drawing is not cut by this
                // sprite's clip.
                gfx2.setClip(0, 0, 240 * 2, 160 * 2);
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
