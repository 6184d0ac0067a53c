/*
 * Loads a UI layout from uiform_1.bin and sprite resources from uires_1.bin into static tables,
 * then draws widgets by centring a sprite player on each widget's rectangle. The layout holds text
 * entries, each with a list of frame ids, followed by groups of widget records of 18 shorts. In a
 * record, field 2 is the sprite id, field 3 is the frame, field 4 is the anchor index, and fields
 * 9–12 are the rectangle x, y, width and height. Every member reads the shared statics, so the
 * constructor must run before any drawing or lookup. Group 16, item 5 is the widget used for the
 * panel and player sprite.
 */
package com.game.ui;

import app.core.GameView;
import app.ui.Canvas;
import com.game.engine.Animation;
import com.a.a.anim.UiResources;
import com.a.a.anim.UiSprite;

import java.io.DataInputStream;
import java.io.IOException;

public final class UiForm {
	public static String uiTexts[];
	public static short uiFrameIds[][];
	public static int screenOffsetX;
	public static int screenOffsetY;
	public static short widgetData[][][];

	public static short panelSpriteId;
	public static short panelFrame;
	public static short currentSpriteId;
	public static short currentFrame;
	public static short currentAnchorIndex;

	private static UiResources sharedResources;

	/**
	 * Indexed by sprite id, so sprite ids in the widget data must be below 20.
	 */
	public static UiResources spriteResources[] = new UiResources[20];
	public static Animation animations[] = new Animation[100];
	public static UiSprite spritePlayers[] = new UiSprite[20];
	/**
	 * One two-short state per frame of each sprite. The state is passed to paintFrame, and
	 * drawWidgetFrame can overwrite it.
	 */
	public static short frameStates[][][] = new short[20][][];
	public static UiSprite overlayPlayers[] = new UiSprite[8];
	
	private static int transparentColor = 0xffffff;
	public static int panelX = 0;
	public static int panelY = 0;
	public static int frameInterval = 1500;
	static long frameDurationMs = 1500L;

	/**
	 * Read errors are only printed, which can leave widgetData partly filled or null. Later
	 * lookups then fail.
	 */
	public UiForm() {
		super();
		try {
			DataInputStream stream = GameView.openData("uiform_1.bin");
			UiForm.readHeader(stream);
			UiForm.readWidgets(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		UiForm.loadResources();

		screenOffsetX = -152;
		screenOffsetY = -56;
	}

	public static UiSprite createPanel() {
		panelSpriteId = getSpriteId(16, 5);
		UiSprite sprite = new UiSprite(spriteResources[panelSpriteId]);
		panelFrame = getFrameIndex(16, 5);
		sprite.setFrame(panelFrame);
		placePlayer(sprite);
		sprite.resetState();
		UiResources.activeAnimations = animations;
		return sprite;
	}

	public static short getSpriteId(int group, int item) {
		return widgetData[group][item][2];
	}

	public static short[] getRect(int group, int item) {
		short[] rect = new short[4];
		// Copies fields 9–12, so callers receive a new array each time and cannot change the
		// stored record.
		System.arraycopy(widgetData[group][item], 9, rect, 0, rect.length);
		return rect;
	}

	private static short getAnchorIndex(int group, int item) {
		return widgetData[group][item][4];
	}

	public static short getFrameIndex(int group, int item) {
		return widgetData[group][item][3];
	}

	public static void drawWidget(Canvas canvas, int group, int item) {
		// An item of -1 only prints a message and draws nothing.
		if (item == -1) {
			System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
		} else if (getSpriteId(group, item) >= 0) {
			currentSpriteId = getSpriteId(group, item);
			currentFrame = getFrameIndex(group, item);
			currentAnchorIndex = getAnchorIndex(group, item);
			if (currentSpriteId < 0) {
				System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
			} else {
				short[] rect = getRect(group, item);
				// The sprite is placed at the rectangle centre: a rect of {10, 20, 40, 30} gives
				// (30, 35).
				int centerX = rect[0] + rect[2] / 2;
				int centerY = rect[1] + rect[3] / 2;
				spritePlayers[currentSpriteId].setPosition(centerX, centerY);
				spritePlayers[currentSpriteId].addFlags(8);
				// An anchor index of -1 means the widget is drawn as a frame with its stored
				// state. Any other value draws that anchor instead.
				if (currentAnchorIndex == -1) {
					spritePlayers[currentSpriteId].paintFrame(canvas, currentFrame,
							frameStates[currentSpriteId][currentFrame]);
				} else {
					spritePlayers[currentSpriteId].paintAnchor(canvas, currentAnchorIndex);
				}
			}
		}
	}

	public static void drawWidgetFrame(Canvas canvas, int group, int item, int frame) {
		if (item == -1) {
			System.out.println("ui\u6570\u636e\u5df2\u7ecf\u88ab\u903b\u8f91\u5220\u9664");
		} else if (getSpriteId(group, item) >= 0) {
			currentSpriteId = getSpriteId(group, item);
			currentFrame = getFrameIndex(group, item);
			currentAnchorIndex = getAnchorIndex(group, item);
			if (currentSpriteId < 0) {
				System.out.println("\u52a8\u753bID\u4e0d\u5b58\u5728");
			} else {
				short[] rect = getRect(group, item);
				int centerX = rect[0] + rect[2] / 2;
				int centerY = rect[1] + rect[3] / 2;
				spritePlayers[currentSpriteId].setPosition(centerX, centerY);
				if (currentAnchorIndex == -1) {
					// A frame of -1 keeps the stored state. Any other value rewrites it, and that
					// also changes what later drawWidget calls show for the same sprite and frame.
					if (frame != -1) {
						frameStates[currentSpriteId][currentFrame][0] = (short) frame;
						frameStates[currentSpriteId][currentFrame][1] = 0;
					}
					spritePlayers[currentSpriteId].paintFrame(canvas, currentFrame,
							frameStates[currentSpriteId][currentFrame]);
				} else {
					spritePlayers[currentSpriteId].paintAnchor(canvas, currentAnchorIndex);
				}
			}
		}
	}

	public static void drawPlayerWidget(Canvas canvas, UiSprite sprite, int x, int y, int frame) {
		if (getSpriteId(16, 5) >= 0) {
			sprite.setFrame(getFrameIndex(16, 5));
			placePlayer(sprite);
			sprite.resetState();
			// Points the shared animation table at this class's animations before the sprite is
			// drawn.
			UiResources.activeAnimations = animations;
			// A given frame is painted directly at (x, y). Otherwise the sprite advances one step
			// and draws at its own position.
			if (frame != -1) {
				sprite.paintAt(canvas, x, y, frame);
			} else {
				sprite.advance();
				sprite.draw(canvas);
			}
		}
	}

	private static void placePlayer(UiSprite sprite) {
		short[] rect = getRect(16, 5);
		int centerX = rect[0] + rect[2] / 2;
		int centerY = rect[1] + rect[3] / 2;
		sprite.setPosition(centerX, centerY);
	}

	public static void playSprite(UiSprite sprite, int action) {
		sprite.resetState();
		UiResources.activeAnimations = animations;
		sprite.restart(action, 0, 0);
	}

	/**
	 * Format: a short count, then per entry a short frame count, that many shorts, and a UTF
	 * string.
	 */
	private static void readHeader(DataInputStream stream) throws IOException {
		short count = stream.readShort();
		uiTexts = new String[count];
		uiFrameIds = new short[count][];

		for (int index = 0; index < count; index = index + 1) {
			short frameCount = stream.readShort();
			uiFrameIds[index] = new short[frameCount];

			for (int frame = 0; frame < frameCount; frame = frame + 1) {
				uiFrameIds[index][frame] = stream.readShort();
			}
			String text = stream.readUTF();
			uiTexts[index] = text;
		}
	}

	private static void loadResources() {
		// Runs only once: a non-null first slot means the resources are already loaded.
		if (UiForm.spriteResources[0] == null) {
			sharedResources = new UiResources();
			// Loads sets 0 to 10 into the sprite and animation arrays, which are then scanned for
			// non-null slots.
			UiResources.loadAll("uires_1.bin", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
					spriteResources, animations);

			for (int index = 0; index < spriteResources.length; index = index + 1) {
				if (spriteResources[index] != null) {
					spritePlayers[index] = new UiSprite(spriteResources[index]);
					frameStates[index] = new short[spriteResources[index].frameCount][2];

					for (int frame = 0; frame < frameStates[index].length; frame = frame + 1) {
						frameStates[index][frame][0] = 0;
						frameStates[index][frame][1] = 0;
					}
				}
			}
			UiResources.activeAnimations = animations;
		}
	}

	/**
	 * Format: a short group count, then per group a short item count, then 18 shorts for each
	 * item.
	 */
	private static void readWidgets(DataInputStream stream) throws IOException {
		short groupCount = stream.readShort();
		widgetData = new short[groupCount][][];

		for (int group = 0; group < groupCount; group = group + 1) {
			short itemCount = stream.readShort();
			widgetData[group] = new short[itemCount][];

			for (int item = 0; item < itemCount; item = item + 1) {
				widgetData[group][item] = new short[18];

				for (int field = 0; field < 18; field = field + 1) {
					widgetData[group][item][field] = stream.readShort();
				}
			}
		}
	}
}
