/*
 * Clears nearby actors when caught. onCaught grows the sprite's box by 35 pixels on each side,
 * clamps it to a 480 by 320 area, and releases every matching actor that overlaps it, then starts
 * action 2. updatePhysics releases the sprite itself once action 2's animation reports flag 4.
 */
package app.sprite;

import app.core.GameView;
import app.core.Util;
import app.effects.Camera;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class ShieldSprite extends Actor {
    /**
     * Shared by every instance and rewritten on each catch as left, top, right, bottom.
     */
    public static short[] shieldBounds = new short[4];
    /**
     * Action 0 plays animation 0 and action 2 plays animation 1; row 1 is empty, and allowsAction
     * never reads it.
     */
    public static final int[][] SHIELD_EVENTS = new int[][]{new int[1], new int[0], {1}};
    public int pieceCount;
    /**
     * Holds at most 40 actors, so one catch must not match more than 40.
     */
    public Actor[] pieces = new Actor[40];

    @Override
    public final void reset() {
        super.reset();
        this.pieceCount = 0;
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
                playAnim(SHIELD_EVENTS[0][0]);
                break;
            case 2:
                playAnim(SHIELD_EVENTS[2][0]);
        }

        return true;
    }

    @Override
    public final boolean updatePhysics() {
        if ((super.updatePhysics())) {
            switch (this.currentAction) {
                case 2:
                    if (this.animator.hasFlags(4)) {
                        release(false);
                    }
            }
        }


        return true;
    }

    @Override
    public final boolean onCaught() {
        // boxB is scratch space: it first holds this sprite's box, then each candidate's box in
        // turn.
        copyBox(this.boxB);
        // Range around this sprite, clamped to the 480x320 screen
        shieldBounds[0] = ((short) (this.boxB[0] - 35));
        shieldBounds[1] = ((short) (this.boxB[1] - 35));
        shieldBounds[2] = ((short) (this.boxB[2] + 35));
        shieldBounds[3] = ((short) (this.boxB[3] + 35));
        // Clamp example: a left edge of 20 gives 20 - 35 = -15, so shieldBounds[0] becomes 0.
        if (this.boxB[0] - 35 <= 0) {
            shieldBounds[0] = 0;
        }
        if (this.boxB[1] - 35 <= 0) {
            shieldBounds[1] = 0;
        }
        if (this.boxB[2] + 35 >= 480) {
            shieldBounds[2] = 480;
        }
        if (this.boxB[3] + 35 >= 320) {
            shieldBounds[3] = 320;
        }
        int actorIndex = GameView.activeHead;
        // Follows the nextActor chain from activeHead; an index of 0 or below ends the walk. This
        // sprite, the player and LinkSprite instances are skipped.
        while (actorIndex > 0) {
            Actor nearActor = GameView.actors[actorIndex];
            if ((nearActor != this) && (nearActor != GameView.player) && (!(nearActor instanceof LinkSprite))) {
                if (nearActor.hasFlag(-2147483640)) {
                    nearActor.copyBox(this.boxB);
                    if (Util.rectsIntersect(shieldBounds, this.boxB)) {
                        this.pieces[this.pieceCount++] = nearActor;
                    }
                }
            }
            actorIndex = GameView.nextActor[actorIndex];
        }
        allowsAction(2);
        if (this.pieceCount > 0) {
            for (int i = 0; i < this.pieceCount; i++) {
                Actor nearActor = this.pieces[i];
                // totalItems drops only for pieces that carry the first flag value and lack the
                // second, and each piece is released either way.
                if ((nearActor.hasFlag(-2147483584)) && (!nearActor.hasFlag(-2147483392))) {
                    GameView.totalItems -= 1;
                }
                this.pieces[i].release(false);
            }
            this.pieceCount = 0;
            // A fresh array replaces the old one, so released actors are no longer referenced from
            // here.
            this.pieces = new Actor[40];
            return true;
        }
        return true;
    }
}
