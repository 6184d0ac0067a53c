/*
 * Positions a 480 by 320 pixel view around a focus point. update turns the focus into a top-left
 * origin and clamps it to the tile map, and also to mapBounds when clampEnabled is set. It then
 * either snaps there or takes a capped half step, and publishes the result in viewBounds. setFocus
 * only stores the point, so it takes effect on the next update call.
 */
package app.effects;

import app.core.GameView;
import app.sprite.Actor;
import com.a.a.map.TileRenderer;

public final class Camera {

    /**
     * World point the view is centred on; the default 240,160 puts the view origin at 0,0.
     */
    public static int focusX = 240;

    public static int focusY = 160;

    /**
     * Left, top, right, bottom of the view, with right and bottom 480 and 320 past the origin.
     */
    public static short[] viewBounds = new short[4];

    /**
     * Same left, top, right, bottom order as viewBounds; read only when clampEnabled is set.
     */
    public static short[] mapBounds = new short[4];

    public static Actor target;

    public static boolean clampEnabled;

    /**
     * update writes the view origin here, copies it into viewBounds, then sets both back to 0
     * before returning.
     */
    public static int cameraX;
    public static int cameraY;

    public static void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    public static void update(boolean smooth) {
        int targetX = focusX - 240;
        int targetY = focusY - 160;
        int prevX = cameraX;
        if (clampEnabled) {
            if (targetX < mapBounds[0]) {
                targetX = mapBounds[0];
            }
            // The upper limit leaves the view's far edge one pixel inside the bound: mapBounds[2]
            // of 1000 allows at most 519, so the right edge is 999. Because this check runs after
            // the lower one, a range narrower than the view yields a negative origin.
            if (targetX >= mapBounds[2] - 240 * 2) {
                targetX = mapBounds[2] - 240 * 2 - 1;
            }
            if (targetY < mapBounds[1]) {
                targetY = mapBounds[1];
            }
            if (targetY >= mapBounds[3] - 160 * 2) {
                targetY = mapBounds[3] - 160 * 2 - 1;
            }
            // Tile map limits are applied last, so they win over mapBounds.
            if (targetX < 0) {
                targetX = 0;
            }
            if (targetX >= GameView.levelData.tileMap.pixelWidth - 240 * 2) {
                targetX = GameView.levelData.tileMap.pixelWidth - 240 * 2 - 1;
            }
            if (targetY < 0) {
                targetY = 0;
            }
            if (targetY >= GameView.levelData.tileMap.pixelHeight - 160 * 2) {
                targetY = GameView.levelData.tileMap.pixelHeight - 160 * 2 - 1;
            }
        } else {
            if (targetX < 0) {
                targetX = 0;
            }
            if (targetX >= GameView.levelData.tileMap.pixelWidth - 240 * 2) {
                targetX = GameView.levelData.tileMap.pixelWidth - 240 * 2 - 1;
            }
            if (targetY < 0) {
                targetY = 0;
            }
            if (targetY >= GameView.levelData.tileMap.pixelHeight - 160 * 2) {
                targetY = GameView.levelData.tileMap.pixelHeight - 160 * 2 - 1;
            }
        }
        if (smooth) {
            // Limit the step along the longer axis to 30 pixels, keeping the direction.
            int dx = targetX - cameraX;
            int dy = targetY - cameraY;
            int absDx;
            if (dx >= 0) {
                absDx = dx;
            } else {
                absDx = -dx;
            }
            int absDy;
            if (dy >= 0) {
                absDy = dy;
            } else {
                absDy = -dy;
            }
            // When both magnitudes are equal, no cap applies. Example: dx 100, dy 50 gives slope
            // 128 in 8.8 fixed point, so dx becomes 30 and dy 15; the halving below then moves 15
            // and 7.
            if (absDx > absDy) {
                if (absDx > 30) {
                    int slope;
                    // dx cannot be zero here because its magnitude exceeds 30; the same holds for
                    // dy in the other branch.
                    slope = (dy << 8) / dx;
                    int camSpeed = 30;
                    if (dx > 0) {
                        dx = camSpeed;
                    } else {
                        dx = -camSpeed;
                    }
                    dy = dx * slope >> 8;
                }
            } else if (absDx < absDy && absDy > 30) {
                int slope;
                slope = (dx << 8) / dy;
                int camSpeed = 30;
                if (dy <= 0) {
                    camSpeed = -camSpeed;
                }
                dx = camSpeed * slope >> 8;
                dy = camSpeed;
            }
            // Halving truncates toward zero, so a remaining step of 1 or -1 moves nothing.
            targetX = cameraX + dx / 2;
            targetY = cameraY + dy / 2;
        }
        cameraX = targetX;
        cameraY = targetY;
        // Snapping rewrites the focus to the clamped centre, while smooth mode keeps the requested
        // focus as its goal.
        if (!smooth) {
            targetX += 240;
            focusX = targetX;
            targetY += 160;
            focusY = targetY;
        }
        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 240 * 2);
        viewBounds[3] = (short) (cameraY + 160 * 2);
        cameraX = 0;
        cameraY = 0;
        if (GameView.hasSceneFlag((byte) 16) || GameView.hasSceneFlag((byte) 32)) {
            TileRenderer.gridStep = (Math.abs(prevX - cameraX) < 2 ? prevX - cameraX : (prevX - cameraX) / 2) + TileRenderer.gridStep;
            if (TileRenderer.fallbackImage != null) {
                // Keeps the offset within the image width; Java's remainder keeps the sign, so
                // negative offsets stay negative.
                TileRenderer.gridStep %= TileRenderer.fallbackImage.getWidth();
            }
        }
    }
}
