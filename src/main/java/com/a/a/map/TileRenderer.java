/*
 * Draws a tile map into a fixed 496×352 off-screen image that acts as a wrap-around buffer, so
 * scrolling only repaints the tiles that newly come into view. initView must run after initialized
 * is set to true, or no buffer or canvas is created. updateView turns a view offset into a column
 * and row range and compares it with the cached range to pick which strips to repaint. drawRegion
 * paints each tile in a range by layer: the base layer, the overlay layer, and an optional debug
 * colouring of tile types.
 */
package com.a.a.map;

import app.core.DebugLog;
import app.ui.Canvas;
import app.ui.Image;

public final class TileRenderer {
	public TileMap map;

	/**
	 * When true, updateView rescales the view offset and drawRegion skips the overlay layer.
	 */
	public static boolean isScaled = false; // 地图是否要缩放
	public static byte layerBase = 0;
	public static byte layerOverlay = 1;
	public static byte layerEvent = 2;
	public static boolean initialized = false;

	static int viewWidth;
	static int viewHeight;

	static Image buffer;
	static Canvas graphics;

	/**
	 * Inclusive tile range drawn by the last updateView call, used to find which strip is new on
	 * the next call.
	 */
	static int cachedStartCol;
	static int cachedEndCol;
	static int cachedStartRow;
	static int cachedEndRow;

	public static int designWidth;
	public static int designHeight;

	public static Image fallbackImage;
	public static int gridStep;

	public static void initView() {
		viewWidth = 496;
		viewHeight = 352;
		if (initialized) {
			buffer = Image.create(viewWidth, viewHeight);
			graphics = buffer.getCanvas();
		}
	}

	public TileRenderer(TileMap map) {
		this.map = map;
	}

	/**
	 * Bounds are inclusive and are clamped to the map before drawing. Any range with start greater
	 * than end draws nothing.
	 */
	private void drawRegion(int startCol, int startRow, int endCol, int endRow) {
		int tileValue = 0;
		if (startCol < 0) {
			startCol = 0;
		}
		if (startRow < 0) {
			startRow = 0;
		}
		if (endCol >= map.width) {
			endCol = map.width - 1;
		}
		if (endRow >= map.height) {
			endRow = map.height - 1;
		}
		// The buffer is used as a ring: tile positions wrap around its edges
		int pixelY = startRow * 16 % viewHeight;

		for (int row = startRow; row <= endRow; row++) {
			int pixelX = startCol * 16 % viewWidth;

			for (int col = startCol; col <= endCol; col++) {
				for (int layer = 0; layer < map.layerCount; layer++) {
					int tileIndex = map.width * row + col;
					if (layer == layerBase) {
						tileValue = map.layer1[tileIndex];
						// A stored value below -1 is read as an unsigned byte, so -2 becomes 254.
						// Only -1 is left as an empty tile, which is filled black.
						if (tileValue < -1) {
							tileValue &= 0xff;
						}
						if (tileValue == -1) {
							graphics.setColor(0);
							graphics.fillRect(pixelX, pixelY, 16, 16);
						}
					} else if (layer == layerOverlay) {
						tileValue = map.layer2[tileIndex];
						if (tileValue < -1) {
							tileValue &= 0xff;
						}
					} else if (layer == layerEvent) {
						tileValue = map.getTileType(col, row);
					}
					if (tileValue >= 0) {
						int flag;
						byte frameIndex;
						int frameObject;
						if (layer == layerBase) {
							try {
								// Each tile value has a pair of entries in animPos: entry 2t
								// selects a pair in animSeq, and entry 2t+1 is the frame. For
								// example, tile 3 reads animPos[6] and animPos[7].
								flag = map.animPos[tileValue << 1] & 0xff;
								frameIndex = map.animPos[(tileValue << 1) + 1];
								frameObject = map.animSeq[(flag << 1) + 1] & 0xff;
								byte elementType = map.animSeq[flag << 1];
								TileMap.animations[elementType].draw(graphics, frameObject, pixelX, pixelY, frameIndex);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (layer == layerOverlay) {
							if (!isScaled) {
								flag = map.animPos2[tileValue << 1] & 0xff;
								frameIndex = map.animPos2[(tileValue << 1) + 1];
								frameObject = map.animSeq2[(flag << 1) + 1] & 0xff;
								byte elementType = map.animSeq2[flag << 1];
								TileMap.animations[elementType].draw(graphics, frameObject, pixelX, pixelY, frameIndex);
							}
						} else if (layer == layerEvent && DebugLog.showTileTypes) {
							graphics.setClip(0, 0, viewWidth, viewHeight);
							switch (tileValue) {
							case 1:
								graphics.setColor(1193046);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							case 3:
								graphics.setColor(255);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								graphics.setColor(0);
								graphics.drawString(String.valueOf(row), pixelX, pixelY, 20);
								break;
							case 4:
								graphics.setColor(16772863);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							case 10:
								graphics.setColor(65280);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								graphics.setColor(0);
								graphics.drawString(String.valueOf(row), pixelX, pixelY, 20);
								break;
							case 17:
								graphics.setColor(255);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							case 22:
								graphics.setColor(16776966);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							case 24:
							case 25:
							case 26:
								graphics.setColor(291);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							case 28:
							case 29:
								graphics.setColor(16715270);
								graphics.fillRect(pixelX, pixelY, 15, 15);
								break;
							}
						}
					}
				}
				// The position wraps at the buffer edge: with a width of 496, a column at x=480
				// steps to 0 rather than 496.
				pixelX += 16;
				if (pixelX >= viewWidth) {
					pixelX -= viewWidth;
				}
			}
			pixelY += 16;
			if (pixelY >= viewHeight) {
				pixelY -= viewHeight;
			}
		}
	}

	public final void updateView(int viewX, int viewY, boolean full) {
		if (!DebugLog.freezeMap && initialized) {
			if (isScaled) {
				// The offset is mapped proportionally onto the design size. For example, with
				// designWidth 960 and a map 1440 pixels wide, viewX 480 becomes 480*480/960 = 240.
				viewX = viewX * (designWidth - 480) / (map.pixelWidth - 480);
				viewY = viewY * (designHeight - 320) / (map.pixelHeight - 320);
			}
			int startCol = viewX / 16;
			// The ranges are inclusive, giving 31 columns and 22 rows. That is 496×352 pixels,
			// exactly the buffer size, so each visible tile has its own slot in the ring.
			int endCol = startCol + 30;
			int startRow = viewY / 16;
			int endRow = startRow + 20 + 1;

			if (full) {
				drawRegion(startCol, startRow, endCol, endRow);
				cachedStartCol = startCol;
				cachedStartRow = startRow;
				cachedEndCol = endCol;
				cachedEndRow = endRow;

			}

			// Only the columns and rows that came into view are redrawn
			if (cachedStartCol != startCol || cachedEndCol != endCol) {
				int colMinRegion;
				int colMaxRegion;
				// Scrolling right from 0..30 to 1..31 repaints only column 31. Scrolling left from
				// 5..35 to 4..34 repaints only column 4.
				if (cachedStartCol < startCol) {
					colMinRegion = cachedEndCol + 1;
					colMaxRegion = endCol;
				} else {
					colMinRegion = startCol;
					colMaxRegion = cachedStartCol - 1;
				}
				drawRegion(colMinRegion, startRow, colMaxRegion, endRow);
				cachedStartCol = startCol;
				cachedEndCol = endCol;
			}

			if (cachedStartRow != startRow || cachedEndRow != endRow) {
				int colMinRegion;
				int colMaxRegion;
				if (cachedStartRow < startRow) {
					colMinRegion = cachedEndRow + 1;
					colMaxRegion = endRow;
				} else {
					colMinRegion = startRow;
					colMaxRegion = cachedStartRow - 1;
				}
				// The row strip uses the new column range, because the cache was already updated
				// for columns above.
				drawRegion(startCol, colMinRegion, endCol, colMaxRegion);

				cachedStartRow = startRow;
				cachedEndRow = endRow;
			}
		}
	}
}
