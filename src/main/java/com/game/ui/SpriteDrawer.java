/*
 * Declares one operation for drawing a rectangular image region onto a canvas with a transform.
 */
package com.game.ui;

import app.ui.Canvas;
import app.ui.Image;

public interface SpriteDrawer {
    public void drawSprite(Canvas canvas, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int transform);
}
