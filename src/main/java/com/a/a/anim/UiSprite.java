/*
 * Adds a screen position to an AnimationPlayer and forwards each draw variant to the player's
 * drawing with that position. Mode -1 turns on mirroring for most variants.
 */
package com.a.a.anim;

import app.ui.Canvas;

// 带位置的动画播放器, 负责绘制
public class UiSprite extends AnimationPlayer {
   public int x;
   public int y;

   public UiSprite(UiResources res) {
      super(res);
   }

   public UiSprite(UiResources res, int x, int y) {
      super(res);
      this.setPosition(x, y);
   }

   // portrait: the caller gives no y, the figure stands on the bottom line of the screen
   public UiSprite(UiResources res, int x, int anim, byte mode) {
      super(res);
      // 320 is the bottom edge of the 480x320 screen.
      this.setPosition(x, 320);
      this.setMode(mode);
      this.start(anim);
   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void draw(Canvas c, short[] blend) {
      // Draws the current animation and frame through the given blend table.
      this.drawBlended(c, this.currentIndex, this.subIndex, this.x, this.y, this.getMode() == -1, blend);
   }

   // frame -1 = current frame
   public final void draw(Canvas c, int frame) {
      // A negative frame uses the player's current subIndex.
      this.draw(c, this.currentIndex, frame < 0 ? this.subIndex : frame, this.x, this.y, this.getMode() == -1);
   }

   public final void draw(Canvas c) {
      this.draw(c, -1);
   }

   // 恢复全屏裁剪区域
   public static void drawOverlay(Canvas c) {
      c.setClip(0, 0, 480, 320);
   }

   // state[0] = frame, state[1] = tick
   public final void paintFrame(Canvas c, int anim, short[] state) {
      this.draw(c, anim, state[0], this.x, this.y, this.getMode() == -1);
      // Draws frame state[0] first; advance then updates state for the next call.
      this.advance(anim, state);
   }

   public final void paintAnchor(Canvas c, int idx) {
      // Draws frame 0 of animation idx, never mirrored.
      this.draw(c, idx, 0, this.x, this.y, false);
   }

   public final void paintAt(Canvas c, int x, int y, int frame) {
      // Draws the given frame at an explicit position without moving the sprite or mirroring.
      this.draw(c, this.currentIndex, frame, x, y, false);
   }

   public final void release() {
      this.map = null;
   }
}
