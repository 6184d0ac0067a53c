/*
 * Draws a rectangular region of an image onto a canvas through one lazily created shared drawer,
 * first remapping the flip code through a lookup table and clipping the region so it doesn't pass
 * the image's right or bottom edge.
 */
package app.core;

import com.game.ui.SpriteDrawer;
import app.ui.Canvas;
import app.ui.Image;

public final class SpriteFlipRenderer implements SpriteDrawer {
	public static SpriteDrawer instance;

	/**
	 * Indexed by the incoming flip code; the entry is the transform handed to drawRegion.
	 */
	public static final int[] flipTable = new int[] { 0, 6, 3, 5, 2, 1, 7, 4 };
	public static final int[] angleTable = new int[] { 0, 90, 180, 270, 8192, 16384, 8282, 8462 };

	private SpriteFlipRenderer() {
	}

	public static SpriteDrawer getInstance() {
		if ( instance == null ) {
			instance = new SpriteFlipRenderer();
		}
		return instance;
	}

	// Clamps the source region to the image bounds before drawing it.
	@Override
	public final void drawSprite(Canvas graphics, Image image, int x, int y, int width, int height, int destX, int destY, int flip) {
		// Flip must be 0 to 7, or the lookup throws ArrayIndexOutOfBoundsException.
		int translate = flipTable[flip];

		if ( x < 0 ) {
			x = 0;
		}
		if ( y < 0 ) {
			y = 0;
		}
		if ( x + width > image.getWidth() ) {
			// Trims the overhang, e.g. x=10, width=30 on a 32-wide image leaves width 22.
			width -= x + width - image.getWidth();
		}
		if ( y + height > image.getHeight() ) {
			height -= y + height - image.getHeight();
		}

		// Destination coordinates pass through unchanged.
		graphics.drawRegion( image, x, y, width, height, translate, destX, destY );
	}
}
