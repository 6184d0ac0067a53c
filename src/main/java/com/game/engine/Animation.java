/*
 * An image cut into rectangular modules. load reads one record holding the module table and the
 * PNG bytes. The PNG is decoded only on the first draw, and release drops the decoded image but
 * keeps the bytes, so a later draw decodes it again.
 */
package com.game.engine;

import app.core.SpriteFlipRenderer;
import app.core.Util;
import app.ui.Canvas;
import app.ui.Image;

import java.io.DataInputStream;
import java.io.IOException;

// 切成若干模块的图片
public final class Animation {
   private short[] modules;
   private byte[] png;
   private Image image;

   // reads exactly one record: shorts modules (x,y,w,h per module), int n, byte[n] png
   public static Animation load(DataInputStream in) throws IOException {
      Animation anim = new Animation();
      // The module table holds four shorts per module: x, y, width, height.
      anim.modules = Util.readShortArray(in);
      anim.png = new byte[in.readInt()];
      in.readFully(anim.png);
      return anim;
   }

   public void prepare() {
      this.image = Image.createImage(this.png, 0, this.png.length);
   }

   public void release() {
      this.image = null;
   }

   public int getFrameWidth(int m) {
      // Module m starts at index m*4; offset 2 is width and offset 3 is height.
      return this.modules[(m << 2) + 2];
   }

   public int getFrameHeight(int m) {
      return this.modules[(m << 2) + 3];
   }

   public void draw(Canvas c, int m, int x, int y, int flip) {
      // Decodes lazily, so loading a record costs no image decode until it is drawn.
      if (this.image == null) {
         this.prepare();
      }

      int base = m << 2;
      SpriteFlipRenderer.getInstance().drawSprite(c, this.image, this.modules[base], this.modules[base + 1], this.modules[base + 2], this.modules[base + 3], x, y, flip);
   }

   // minimal: share the source image, alpha is not applied
   public void blendFrom(Animation src, int alpha) {
      // Shares the source's arrays and image. If the source has not been decoded yet, the first
      // draw here decodes the shared PNG.
      this.image = src.image;
      this.modules = src.modules;
      this.png = src.png;
   }
}
