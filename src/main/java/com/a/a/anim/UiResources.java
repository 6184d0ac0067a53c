/*
 * Holds one animation resource's tables read from a packed data file, plus two static banks of
 * Animation images that the tables index. loadAll decodes only the requested resource records and
 * then loads the images their spriteRefs point to. release frees those images and tables again,
 * and idsForLevel builds the sorted, duplicate-free id list that suits both calls.
 * activeAnimations, and layers when blending is used, must be assigned before getAnimation or
 * getBlendedAnimation is called.
 */
package com.a.a.anim;

import app.core.GameView;
import app.core.Util;
import app.level.LevelConfig;
import com.game.engine.Animation;

import java.io.DataInputStream;
import java.util.Arrays;

// 一个资源的动画数据表, 以及它们的静态加载器
public class UiResources {
   // current image bank, assigned by the callers before drawing
   public static Animation[] activeAnimations;
   // blend bank, only used when getBlendCount() > 0
   public static Animation[] layers;
   /**
    * Equals frameCounts.length after loading.
    */
   public int frameCount;
   public short[] frameData;
   public short[] animOffsets;
   public byte[] frameCounts;
   public byte[] rectIndices;
   public short[] lowerRects;
   public short[] upperRects;
   public byte[] partCounts;
   public short[] partStarts;
   public int[] partData;
   /**
    * The high 16 bits of each entry are an index into the image bank.
    */
   public int[] spriteRefs;
   public byte[] animInfo;
   public byte[] infoIndices;
   public short[] defaultBlend;
   public short[] baseGroups;
   public short[][] groupVariants;
   /**
    * Starts as a copy of baseGroups and is used as an index into layers.
    */
   public short[] blendTargets;

   public UiResources() {
   }

   public final Animation getAnimation(int id) {
      return activeAnimations[id];
   }

   /**
    * Linear search of baseGroups. The first match returns layers[blendTargets[b]], and no match
    * falls back to activeAnimations[id].
    */
   public final Animation getBlendedAnimation(int id) {
      for (int b = 0; b < this.getBlendCount(); ++b) {
         if (this.baseGroups[b] == id) {
            return layers[this.blendTargets[b]];
         }
      }

      return this.getAnimation(id);
   }

   public final int getBlendCount() {
      // 0 when the resource has no blend tables or has been disposed.
      return this.baseGroups == null ? 0 : this.baseGroups.length;
   }

   /**
    * After this call getBlendCount returns 0; frameCount is left unchanged.
    */
   public final void dispose() {
      this.frameData = null;
      this.animOffsets = null;
      this.frameCounts = null;
      this.rectIndices = null;
      this.lowerRects = null;
      this.upperRects = null;
      this.partCounts = null;
      this.partStarts = null;
      this.partData = null;
      this.spriteRefs = null;
      this.animInfo = null;
      this.infoIndices = null;
      this.defaultBlend = null;
      this.baseGroups = null;
      this.groupVariants = null;
      this.blendTargets = null;
   }

   // loads res[id] for every id, then the images they reference that are still null
   public static void loadAll(String fileName, int[] ids, UiResources[] res, Animation[] images) {
      try {
         // The file layout is a short record count, then each record as an int length followed by
         // its body, so unwanted records are skipped by length.
         DataInputStream in = GameView.openData(fileName);
         short count = in.readShort();

         for (int r = 0; r < count; ++r) {
            int len = in.readInt();
            boolean wanted = false;
            // A linear scan over ids; duplicate ids are harmless.
            for (int i = 0; i < ids.length; ++i) {
               if (ids[i] == r) {
                  wanted = true;
               }
            }

            if (!wanted) {
               in.skipBytes(len);
               continue;
            }

            UiResources item = new UiResources();
            // Each byte table is a short length followed by its bytes. Short and int tables use
            // Util's length-prefixed readers, and the read order must match the file exactly.
            item.frameCounts = new byte[in.readShort()];
            in.readFully(item.frameCounts);
            item.frameCount = item.frameCounts.length;
            item.animOffsets = Util.readShortArray(in);
            item.frameData = Util.readShortArray(in);
            item.infoIndices = new byte[in.readShort()];
            in.readFully(item.infoIndices);
            item.animInfo = new byte[in.readShort()];
            in.readFully(item.animInfo);
            item.partCounts = new byte[in.readShort()];
            in.readFully(item.partCounts);
            item.partStarts = Util.readShortArray(in);
            item.rectIndices = new byte[in.readShort()];
            in.readFully(item.rectIndices);
            item.lowerRects = Util.readShortArray(in);
            item.upperRects = Util.readShortArray(in);
            item.partData = Util.readIntArray(in);
            item.spriteRefs = Util.readIntArray(in);
            // Blend tables follow only when this byte is positive. groupVariants gets one row per
            // blend count, while baseGroups carries its own length.
            byte blendCount = in.readByte();
            if (blendCount > 0) {
               item.baseGroups = Util.readShortArray(in);
               item.defaultBlend = Util.readShortArray(in);
               item.groupVariants = new short[blendCount][];
               for (int b = 0; b < blendCount; ++b) {
                  item.groupVariants[b] = Util.readShortArray(in);
               }

               item.blendTargets = new short[item.baseGroups.length];
               System.arraycopy(item.baseGroups, 0, item.blendTargets, 0, item.blendTargets.length);
            }

            res[r] = item;
         }

         // image id = position in the image list
         short imageCount = in.readShort();
         // Marks every image referenced by a requested id. An id with no loaded entry in res makes
         // this loop throw, and the catch below only prints the error.
         boolean[] needed = new boolean[imageCount];
         for (int i = 0; i < ids.length; ++i) {
            int[] refs = res[ids[i]].spriteRefs;
            for (int j = 0; j < refs.length; ++j) {
               needed[refs[j] >>> 16] = true;
            }
         }

         for (int m = 0; m < imageCount; ++m) {
            int len = in.readInt();
            // An image already in the bank is kept and its record skipped, so repeated calls load
            // each image once.
            if (needed[m] && images[m] == null) {
               images[m] = Animation.load(in);
            } else {
               in.skipBytes(len);
            }
         }

         in.close();
      } catch (Exception e) {
         // Any error ends loading at that point; entries already filled stay in res and images.
         e.printStackTrace();
      }
   }

   public static void release(int[] ids, UiResources[] res, Animation[] images) {
      if (ids != null) {
         for (int i = 0; i < ids.length; ++i) {
            UiResources item = res[ids[i]];
            if (item != null) {
               // several parts share one image: it may already be gone
               for (int j = 0; j < item.spriteRefs.length; ++j) {
                  // Images are dropped even when another loaded resource still refers to them.
                  int image = item.spriteRefs[j] >>> 16;
                  if (images[image] != null) {
                     images[image].release();
                     images[image] = null;
                  }
               }

               item.dispose();
               // Clearing the slot lets a later loadAll decode this id again.
               res[ids[i]] = null;
            }
         }
      }
   }

   // 关卡用到的资源id, 排序并去重
   public static int[] idsForLevel(int level) {
      // Each level lists its resource ids in LevelConfig.levelAnimations, possibly with repeats.
      short[] list = LevelConfig.levelAnimations[level];
      int[] sorted = new int[list.length];
      for (int i = 0; i < list.length; ++i) {
         sorted[i] = list[i];
      }

      Arrays.sort(sorted);
      int count = 0;
      for (int i = 0; i < sorted.length; ++i) {
         // Compacts the sorted copy in place. Example: [5, 2, 5, 3] sorts to [2, 3, 5, 5] and
         // keeps count 3, giving [2, 3, 5].
         if (count == 0 || sorted[i] != sorted[count - 1]) {
            sorted[count++] = sorted[i];
         }
      }

      int[] ids = new int[count];
      System.arraycopy(sorted, 0, ids, 0, count);
      return ids;
   }
}
