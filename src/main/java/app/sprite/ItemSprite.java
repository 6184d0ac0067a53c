/*
 * Handles a collectible item from its catch to its release. onCaught sets the player's speed and
 * the item's reward from REWARD_CONFIG by category and defaultAnim, then starts action 11, 12 or
 * 13. updatePhysics waits for that animation to report flag 4, then holds the item on the player
 * as action 8, 9 or 10 while applying the bomb, refiner, fuel, shield and weakened flags from
 * GameView. allowsAction turns each action into an animation through ITEM_EVENTS.
 */
package app.sprite;

import app.core.GameView;
import app.effects.Camera;
import app.level.LevelConfig;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class ItemSprite extends Actor {
    /**
     * Indexed as [category][defaultAnim][0 = player speed, 1 = reward]; row 0 is empty because
     * onCaught only reads categories 1 to 3. For example, category 2 with defaultAnim 1 gives
     * speed 5 and reward 500.
     */
    public static int[][][] REWARD_CONFIG = new int[][][]{new int[0][], {{2, 500}, {3, 100}, {5, 50}}, {{5, 600}, {5, 500}, {5, 200}}, {{2, 25}, {3, 25}, {5, 25}}};
    /**
     * Maps an action number to the animation allowsAction plays. Only rows with one entry may be
     * read; allowsAction touches only actions 2, 6 and 8 to 13, so the empty rows are never
     * indexed.
     */
    public static final int[][] ITEM_EVENTS = new int[][]{
        new int[0],
        new int[0],
        {3},
        new int[0],
        new int[0],
        new int[0],
        {4},
        new int[0],
        {5},
        {6},
        {7},
        {8},
        {9},
        {10}
    };

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void draw(Canvas g) {
        if (this.animator != null) {
            // While stunTimer is positive the sprite is drawn only on even values, so it blinks;
            // at zero or below it is drawn every frame.
            if (this.stunTimer <= 0 || this.stunTimer % 2 == 0) {
                // Positions keep 8 fractional bits, so >> 8 gives whole pixels before the camera
                // offset is subtracted; posX 25600 with cameraX 40 draws at 60.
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
        // The action is stored before any animation starts; actions with no case here, such as 1,
        // change state without playing anything.
        super.setAction(action);
        switch (action) {
            case 2:
                playAnim(ITEM_EVENTS[2][0]);
                break;
            case 6:
                playAnim(ITEM_EVENTS[6][0]);
                break;
            case 8:
                playAnim(ITEM_EVENTS[8][0]);
                break;
            case 9:
                playAnim(ITEM_EVENTS[9][0]);
                break;
            case 10:
                playAnim(ITEM_EVENTS[10][0]);
                break;
            case 11:
                playAnim(ITEM_EVENTS[11][0]);
                break;
            case 12:
                playAnim(ITEM_EVENTS[12][0]);
                break;
            case 13:
                playAnim(ITEM_EVENTS[13][0]);
        }

        return true;
    }

    @Override
    public final boolean updatePhysics() {
        if ((super.updatePhysics())) {
            switch (this.currentAction) {
                // Actions 1 and 8 to 10 are the held states: the checks below run every frame, and
                // the item ends each frame pinned to the player's position.
                case 1:
                case 8:
                case 9:
                case 10:
                    // The request is consumed here, so one request destroys only one held item.
                    // The player goes to action 6, the item to action 2, and the reward drops to
                    // 0.
                    if (GameView.bombRequested) {
                        this.bombed = GameView.bombRequested;
                        GameView.bombRequested = false;
                        GameView.player.allowsAction(6);
                        allowsAction(2);
                        // Only items carrying this flag lower totalItems when bombed.
                        if (hasFlag(-2147483584)) {
                            GameView.totalItems -= 1;
                        }
                        GameView.player.speed = 7;
                        this.reward = 0;
                    }
                    // This runs after the bomb branch in the same frame, so it can still set the
                    // reward.
                    if ((GameView.refinerActive) && (LevelConfig.categoryOf(readData(0)) == 3)) {
                        this.reward = 600;
                    }
                    // fuelActive takes precedence over shieldOn and weakened. The shield reward
                    // applies only to category 2, and weakened slows the player to 2 only when
                    // neither other flag is set.
                    if (GameView.fuelActive) {
                        GameView.player.speed = 7;
                    } else if (GameView.shieldOn) {
                        if (LevelConfig.categoryOf(readData(0)) == 2) {
                            this.reward = 800;
                        }
                    } else if (GameView.weakened) {
                        GameView.player.speed = 2;
                    }
                    this.posX = GameView.player.posX;
                    this.posY = GameView.player.posY;
                    break;
                case 2:
                    if (this.animator.hasFlags(4)) {
                        release(true);
                    }
                    break;
                case 6:
                    if (this.animator.hasFlags(4)) {
                        release(true);
                        GameView.player.allowsAction(0);
                        // With totalItems 5, the level ends here only if hitCount is 4.
                        if (BirdPlayer.hitCount == GameView.totalItems - 1) {
                            GameView.levelDone = true;
                        }
                    }
                    break;
                case 11:
                case 12:
                case 13:
                    if (this.animator.hasFlags(4)) {
                        // Once the catch animation (11, 12 or 13) reports flag 4, the item moves
                        // to the matching held action 8, 9 or 10. A defaultAnim outside 0 to 2
                        // leaves it in the catch action.
                        switch (this.defaultAnim) {
                            case 0:
                                allowsAction(8);
                                break;
                            case 1:
                                allowsAction(9);
                                break;
                            case 2:
                                allowsAction(10);
                        }
                    }
            }
        }


        return true;
    }

    @Override
    public final boolean onCaught() {
        this.posX = GameView.player.posX;
        this.posY = GameView.player.posY;
        // A category other than 1 to 3, or a defaultAnim outside 0 to 2, leaves speed, reward and
        // action unchanged.
        switch (LevelConfig.categoryOf(readData(0))) {
            case 1:
                switch (this.defaultAnim) {
                    case 0:
                        GameView.player.speed = REWARD_CONFIG[1][0][0];
                        this.reward = REWARD_CONFIG[1][0][1];
                        allowsAction(11);
                        // Only category 1 plays a sound: 7, 8 or 9, chosen by defaultAnim.
                        GameView.audio.play(7);
                        break;
                    case 1:
                        GameView.player.speed = REWARD_CONFIG[1][1][0];
                        this.reward = REWARD_CONFIG[1][1][1];
                        allowsAction(12);
                        GameView.audio.play(8);
                        break;
                    case 2:
                        GameView.player.speed = REWARD_CONFIG[1][2][0];
                        this.reward = REWARD_CONFIG[1][2][1];
                        allowsAction(13);
                        GameView.audio.play(9);
                    default:
                }
                break;
            case 2:
                switch (this.defaultAnim) {
                    case 0:
                        GameView.player.speed = REWARD_CONFIG[2][0][0];
                        this.reward = REWARD_CONFIG[2][0][1];
                        allowsAction(11);
                        break;
                    case 1:
                        GameView.player.speed = REWARD_CONFIG[2][1][0];
                        this.reward = REWARD_CONFIG[2][1][1];
                        allowsAction(12);
                        break;
                    case 2:
                        GameView.player.speed = REWARD_CONFIG[2][2][0];
                        this.reward = REWARD_CONFIG[2][2][1];
                        allowsAction(13);
                    default:
                }
                break;
            case 3:
                switch (this.defaultAnim) {
                    case 0:
                        GameView.player.speed = REWARD_CONFIG[3][0][0];
                        this.reward = REWARD_CONFIG[3][0][1];
                        allowsAction(11);
                        break;
                    case 1:
                        GameView.player.speed = REWARD_CONFIG[3][1][0];
                        this.reward = REWARD_CONFIG[3][1][1];
                        allowsAction(12);
                        break;
                    case 2:
                        GameView.player.speed = REWARD_CONFIG[3][2][0];
                        this.reward = REWARD_CONFIG[3][2][1];
                        allowsAction(13);
                    default:
                }
        }


        return true;
    }
}
