package com.game.ui;

import compat.gfx.Canvas;
import compat.gfx.ImageBuffer;

public interface SpriteDrawer {
    public void drawSprite(Canvas canvas, ImageBuffer image, int srcX, int srcY, int width, int height, int destX, int destY, int transform);
}
