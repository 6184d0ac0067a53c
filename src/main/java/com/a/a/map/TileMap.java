/*
 * Holds one level's tile grid and animation tables in a lazily created singleton, and keeps a
 * shared set of Animation objects loaded across levels. load reads a sectioned file: a table of
 * level block offsets, the chosen level's grid, then two header bytes that pick an animation
 * section and a level object section, each found through its own offset table, and finally a table
 * of Animation lengths. It then compares the animations this level uses with those still loaded,
 * releasing unused ones and reading only new ones. getTileType queries the grid; unload clears it.
 */
package com.a.a.map;

import app.core.GameView;
import app.level.LevelConfig;
import com.game.engine.Animation;
import java.io.DataInputStream;

public final class TileMap {

   private static TileMap instance;
   public int layerCount = 3;
   public static int[] indices = new int[1000];
   public int width;
   public int height;
   public int pixelWidth;
   public int pixelHeight;
   /**
    * Each layer holds width * height bytes in file order.
    */
   public byte[] layer1;
   public byte[] layer2;
   /**
    * Remapped tile codes indexed width * y + x; getTileType exposes bits 4–7 through lastTileFlags
    * and bits 0–6 as the type.
    */
   public byte[] tileTypes;
   protected byte animCount;
   protected short[] animIds;
   protected short[][] animFrames;
   protected byte[] animSeq;
   protected byte[] animPos;
   protected byte animCount2;
   protected short[] animIds2;
   protected short[][] animFrames2;
   protected byte[] animSeq2;
   protected byte[] animPos2;
   public static byte tileWidth;
   public static byte tileHeight;
   /**
    * Set by each in-bounds getTileType call to bits 4–7 of that cell; left unchanged for
    * out-of-bounds queries.
    */
   public static int lastTileFlags;
   public static Animation[] animations;
   /**
    * One bit per animation id now loaded into animations, 64 ids per long; kept between load
    * calls.
    */
   public static long[] dirtyBits;

   private TileMap() {
   }

   public static TileMap getInstance() {
      if (instance == null) {
         instance = new TileMap();
      }

      return instance;
   }

   /**
    * Out-of-range cells report 15 once a grid is loaded and 0 before. A stored -99 (0x9D) gives
    * lastTileFlags 144 and type 29.
    */
   public final int getTileType(int x, int y) {
      int idx = 0;
      if (x < 0 || x >= this.width || y < 0 || y >= this.height) {
         idx = this.tileTypes == null ? 0 : 15;
      }
      else {
         idx = this.tileTypes[this.width * y + x];
         lastTileFlags = idx & 240;
         idx &= 127;
      }
      return idx;
   }

   /**
    * Offset tables hold count + 1 ints, and each section is reached by skipping its start offset
    * after its table, then skipping to the end of the last section so the next table can be read;
    * each block must be exactly as long as its table says. Any exception ends the load where it
    * occurred.
    */
   public final void load(int index, String path) {
      try {
         if (dirtyBits == null) {
            // Sized once from LevelConfig.animationCount: 100 animations give 100 / 64 + 1 = 2
            // longs.
            dirtyBits = new long[LevelConfig.animationCount / 64 + 1];
         }

         long[] animDirtyBits = new long[dirtyBits.length];
         long[] dirtyBeforeUpdate = new long[dirtyBits.length];
         long[] dirtyAfterUpdate = new long[dirtyBits.length];
         DataInputStream stream = GameView.openData(path);
         // This table is only read to move the stream past it; m is rebuilt for the later
         // sections.
         byte sectionCount = stream.readByte();
         int[] m = new int[sectionCount + 1];

         int dis;
         for (dis = 0; dis < m.length; ++dis) {
            m[dis] = stream.readInt();
         }

         sectionCount = stream.readByte();
         int[] n = new int[sectionCount + 1];

         for (int data = 0; data < n.length; ++data) {
            n[data] = stream.readInt();
         }

         // Offsets count from the end of this table, so skipping n[index] lands on the level's
         // header.
         stream.skip((long) n[index]);
         // Dimensions are unsigned bytes, 0 to 255 cells.
         this.width = (short) (stream.readByte() & 255);
         this.height = (short) (stream.readByte() & 255);
         tileWidth = stream.readByte();
         tileHeight = stream.readByte();
         this.pixelWidth = (short) (this.width * tileWidth);
         this.pixelHeight = (short) (this.height * tileHeight);
         // These two bytes choose this level's animation section and level object section.
         byte animSection = stream.readByte();
         byte levelObjectCount = stream.readByte();
         this.layer1 = new byte[this.width * this.height];
         stream.read(this.layer1);
         this.layer2 = new byte[this.width * this.height];
         stream.read(this.layer2);
         this.tileTypes = new byte[this.width * this.height];
         stream.read(this.tileTypes);

         // translate stored tile codes into the game's tile types
         for (int data = 0; data < this.tileTypes.length; ++data) {
            // Each cell is tested once, so codes do not cascade: a stored 10 becomes 22, and a
            // stored 12 becomes 10 without being mapped again. Codes not listed, such as 2, 3 and
            // 11, stay as stored.
            if (this.tileTypes[data] == 0) {
               this.tileTypes[data] = 0;
            }
            else if (this.tileTypes[data] == 1) {
               this.tileTypes[data] = 11;
            }
            else if (this.tileTypes[data] == 4) {
               this.tileTypes[data] = 24;
            }
            else if (this.tileTypes[data] == 5) {
               this.tileTypes[data] = 25;
            }
            else if (this.tileTypes[data] == 6) {
               this.tileTypes[data] = 26;
            }
            else if (this.tileTypes[data] == 7) {
               this.tileTypes[data] = 27;
            }
            else if (this.tileTypes[data] == 8) {
               this.tileTypes[data] = 28;
            }
            else if (this.tileTypes[data] == 9) {
               this.tileTypes[data] = 29;
            }
            else if (this.tileTypes[data] == 10) {
               this.tileTypes[data] = 22;
            }
            else if (this.tileTypes[data] == 12) {
               this.tileTypes[data] = 10;
            }
            else if (this.tileTypes[data] == 13) {
               this.tileTypes[data] = 14;
            }
            else if (this.tileTypes[data] == 14) {
               this.tileTypes[data] = 17;
            }
            else if (this.tileTypes[data] == 15) {
               this.tileTypes[data] = 1;
            }
            else if (this.tileTypes[data] == 16) {
               this.tileTypes[data] = 4;
            }
            else if (this.tileTypes[data] == 17) {
               // -99 to -104 are 0x9D to 0x98 as bytes, which getTileType reads as flags 144 with
               // types 29 down to 24.
               this.tileTypes[data] = -99;
            }
            else if (this.tileTypes[data] == 18) {
               this.tileTypes[data] = -100;
            }
            else if (this.tileTypes[data] == 19) {
               this.tileTypes[data] = -101;
            }
            else if (this.tileTypes[data] == 20) {
               this.tileTypes[data] = -102;
            }
            else if (this.tileTypes[data] == 21) {
               this.tileTypes[data] = -103;
            }
            else if (this.tileTypes[data] == 22) {
               this.tileTypes[data] = -104;
            }
         }

         // Moves from the end of this level's block to the end of all level blocks.
         stream.skip((long) (n[sectionCount] - n[index + 1]));
         int animSectionCount = stream.readByte() & 255;
         m = new int[animSectionCount + 1];

         for (dis = 0; dis < m.length; ++dis) {
            m[dis] = stream.readInt();
         }

         // This section is chosen by animSection, not by index.
         stream.skip((long) m[animSection]);
         this.animCount = stream.readByte();
         this.animIds = new short[this.animCount];
         this.animFrames = new short[this.animCount][];

         for (int i = 0; i < this.animCount; ++i) {
            this.animIds[i] = stream.readShort();
            short animId = this.animIds[i];
            // Marks the id in this level's bitset: id 130 sets bit 2 of word 2.
            animDirtyBits[animId / 64] |= 1L << animId % 64;
         }

         for (int i = 0; i < this.animCount; ++i) {
            short frameCount = stream.readShort();
            this.animFrames[i] = new short[frameCount];

            for (int j = 0; j < frameCount; ++j) {
               this.animFrames[i][j] = stream.readShort();
            }
         }

         // The length byte counts pairs, so each array holds twice that many bytes.
         this.animSeq = new byte[(stream.readByte() & 255) << 1];
         stream.read(this.animSeq);
         this.animPos = new byte[(stream.readByte() & 255) << 1];
         stream.read(this.animPos);
         stream.skip((long) (m[animSectionCount] - m[animSection + 1]));
         animSectionCount = stream.readByte() & 255;
         m = new int[animSectionCount + 1];

         for (dis = 0; dis < m.length; ++dis) {
            m[dis] = stream.readInt();
         }

         stream.skip((long) m[levelObjectCount]);
         this.animCount2 = stream.readByte();
         this.animIds2 = new short[this.animCount2];
         this.animFrames2 = new short[this.animCount2][];

         for (int i = 0; i < this.animCount2; ++i) {
            this.animIds2[i] = stream.readShort();
            short animId = this.animIds2[i];
            animDirtyBits[animId / 64] |= 1L << animId % 64;
         }

         for (int i = 0; i < this.animCount2; ++i) {
            short frameCount = stream.readShort();
            this.animFrames2[i] = new short[frameCount];

            for (int j = 0; j < frameCount; ++j) {
               this.animFrames2[i][j] = stream.readShort();
            }
         }

         this.animSeq2 = new byte[(stream.readByte() & 255) << 1];
         stream.read(this.animSeq2);
         this.animPos2 = new byte[(stream.readByte() & 255) << 1];
         stream.read(this.animPos2);
         stream.skip((long) (m[animSectionCount] - m[levelObjectCount + 1]));
         // Offsets of each Animation in the block that follows, so n[i + 1] - n[i] is animation
         // i's byte length.
         n = new int[LevelConfig.animationCount + 1];

         for (dis = 0; dis < n.length; ++dis) {
            n[dis] = stream.readInt();
         }

         // split into animations no longer needed and animations newly needed
         for (int i = 0; i < dirtyBits.length; ++i) {
            // Loaded but now unused ids go to dirtyBeforeUpdate, needed but not loaded ones to
            // dirtyAfterUpdate, and afterwards dirtyBits equals this level's set. With {3, 5}
            // loaded and {5, 7} needed, 3 is released, 7 loaded and 5 kept.
            dirtyBeforeUpdate[i] = (dirtyBits[i] ^ animDirtyBits[i]) & dirtyBits[i];
            dirtyAfterUpdate[i] = (dirtyBits[i] ^ animDirtyBits[i]) & animDirtyBits[i];
            dirtyBits[i] |= dirtyAfterUpdate[i];
            dirtyBits[i] &= ~dirtyBeforeUpdate[i];
         }

         // animations must already have animationCount slots; releases happen before any loading,
         // and kept animations are neither released nor read again.
         for (int i = 0; i < LevelConfig.animationCount; ++i) {
            if ((dirtyBeforeUpdate[i / 64] & 1L << i % 64) != 0L) {
               animations[i].release();
            }
         }

         // Every id is visited in order to keep the stream aligned: each animation is either read
         // by Animation.load or skipped by its length.
         for (int i = 0; i < LevelConfig.animationCount; ++i) {
            if ((dirtyAfterUpdate[i / 64] & 1L << i % 64) != 0L) {
               animations[i] = Animation.load(stream);
               if (GameView.preloadAnimations) {
                  animations[i].prepare();
               }
            }
            else {
               stream.skip((long) (n[i + 1] - n[i]));
            }
         }

         stream.close();
      }
      catch (Exception e) {
      }

   }

   /**
    * Clears the grid and both animation tables; with unloadAnims it also releases and nulls every
    * loaded Animation. animFrames, animFrames2 and dirtyBits keep their values.
    */
   public final void unload(boolean unloadAnims) {
      this.width = 0;
      this.height = 0;
      this.layer1 = null;
      this.layer2 = null;
      this.tileTypes = null;
      this.animIds = null;
      this.animSeq = null;
      this.animPos = null;
      this.animCount = 0;
      this.animIds2 = null;
      this.animSeq2 = null;
      this.animPos2 = null;
      this.animCount2 = 0;
      if (unloadAnims) {
         for (int idx = 0; idx < animations.length; ++idx) {
            if (animations[idx] != null) {
               animations[idx].release();
               animations[idx] = null;
            }
         }

      }
   }
}
