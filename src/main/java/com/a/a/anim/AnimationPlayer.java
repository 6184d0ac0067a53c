/*
 * Plays frame-based animations from the tables in a UiResources object and draws any frame as a
 * set of sprite parts. start or restart picks an animation and first frame. advance or
 * stepSkipping is then called once per tick to build up time and move subIndex forward or
 * backward. Each frame change refreshes coefficients from two rectangles stored for that frame.
 * Bits in stateFlags steer playback and must be set before start, which reads them. draw and
 * drawBlended take the animation and frame as arguments, so they render independently of playback
 * state.
 */
package com.a.a.anim;

import app.core.GameView;
import app.effects.ScreenEffects;
import com.game.engine.Animation;
import app.ui.Canvas;

public abstract class AnimationPlayer {
   /**
    * Values other than -1 give the unmirrored coefficients; resetState sets it back to 0.
    */
   private int mode;
   /**
    * Extra hold added to the current frame's duration before the threshold is multiplied by 3; it
    * is cleared as soon as one frame has elapsed.
    */
   private int delay;
   /**
    * Animation id used to index animOffsets, frameCounts and infoIndices; a negative value makes
    * the no-argument advance and stepSkipping do nothing.
    */
   public int currentIndex;
   /**
    * Frame within the current animation, kept between 0 and frameCounts[currentIndex] - 1 by the
    * stepping methods.
    */
   public int subIndex;
   /**
    * Bit 1 freezes the tick counter and raises bit 4 on every step, bit 2 plays frames in reverse,
    * bit 4 is raised when the sequence runs past its end, and bit 8 holds the end frame instead of
    * wrapping.
    */
   public int stateFlags;
   public UiResources map;
   /**
    * Shared by all players; when true each tick adds 1 instead of 3, so a frame lasts three times
    * as many calls.
    */
   public static boolean fastMode;
   /**
    * Tick accumulator compared with the frame duration times 3; start sets it to -1 under bit 1,
    * which keeps it below any threshold of 0 or more.
    */
   private int counter;
   /**
    * Zeroed by start and not otherwise changed here.
    */
   public int phase;
   /**
    * Twelve values derived from the current frame's lower and upper rectangles;
    * computeCoefficients defines each slot.
    */
   public short[] coefficients;
   /**
    * Scratch buffers shared by every instance; loadTable returns them directly, so each result is
    * overwritten by the next call of the same kind and must be read before then.
    */
   private static short[] bufferPrimary = new short[4];
   private static short[] bufferSecondary = new short[4];

   /**
    * Only stores the tables; coefficients stay zero until start or restart selects an animation.
    */
   public AnimationPlayer(UiResources res) {
      this.map = res;
      this.coefficients = new short[12];
   }

   /**
    * Reads frame subIndex of animation currentIndex. Slot 11 is the midpoint of lower[1] and
    * lower[3], and slot 10 is the midpoint of lower[0] and lower[2]: with lower = {-5, 0, 15, 8},
    * slot 11 is 4, and slot 10 is 5 unmirrored or -5 mirrored. The two rectangles come from
    * different static buffers, so loading the upper one does not overwrite the lower.
    */
   private void computeCoefficients() {
      short[] lowerQuad = this.loadTable((byte)1, this.currentIndex, this.subIndex);
      short[] upperQuad = this.loadTable((byte)2, this.currentIndex, this.subIndex);
      this.setCoefficient(1, lowerQuad[1]);
      this.setCoefficient(3, lowerQuad[3]);
      this.setCoefficient(5, upperQuad[1]);
      this.setCoefficient(7, upperQuad[3]);
      this.setCoefficient(11, lowerQuad[1] + lowerQuad[3] >> 1);
      // mode -1 mirrors the horizontal coordinates
      if (this.mode == -1) {
         // Left and right are swapped as well as negated: lower[0] = -5 and lower[2] = 15 make
         // slots 0 and 2 become -15 and 5, and slots 8 and 9 the same.
         this.setCoefficient(0, -lowerQuad[2]);
         this.setCoefficient(2, -lowerQuad[0]);
         this.setCoefficient(4, -upperQuad[2]);
         this.setCoefficient(6, -upperQuad[0]);
         this.setCoefficient(8, -lowerQuad[2]);
         this.setCoefficient(9, -lowerQuad[0]);
         this.setCoefficient(10, -(lowerQuad[2] + lowerQuad[0] >> 1));
      } else {
         this.setCoefficient(0, lowerQuad[0]);
         this.setCoefficient(2, lowerQuad[2]);
         this.setCoefficient(4, upperQuad[0]);
         this.setCoefficient(6, upperQuad[2]);
         // Slots 8 and 9 hold the lower rectangle's values in the reverse order of slots 0 and 2.
         this.setCoefficient(8, lowerQuad[2]);
         this.setCoefficient(9, lowerQuad[0]);
         this.setCoefficient(10, lowerQuad[2] + lowerQuad[0] >> 1);
      }
   }

   /**
    * The int is narrowed to short, so values outside the short range wrap.
    */
   private void setCoefficient(int idx, int val) {
      this.coefficients[idx] = (short)val;
   }

   /**
    * Returns the lower (which 1) or upper (which 2) rectangle of a frame as four shorts, or null
    * for any other selector. rectIndices holds two unsigned bytes per frame index, one per
    * rectangle table, and each rectangle spans four shorts, so rectangle byte 3 copies
    * lowerRects[12..15].
    */
   private short[] loadTable(byte which, int animId, int curFrame) {
      // Each frame occupies two shorts at animOffsets[animId] + 2 * frame; the low 10 bits of the
      // first short give the frame index.
      short indexWithSpecial = this.map.frameData[this.map.animOffsets[animId] + (curFrame << 1)];
      short index = (short)(indexWithSpecial >> 0 & 1023);
      switch(which) {
      case 1:
         System.arraycopy(this.map.lowerRects, (this.map.rectIndices[index << 1] & 255) << 2, bufferSecondary, 0, 4);
         return bufferSecondary;
      case 2:
         System.arraycopy(this.map.upperRects, (this.map.rectIndices[(index << 1) + 1] & 255) << 2, bufferPrimary, 0, 4);
         return bufferPrimary;
      default:
         return null;
      }
   }

   /**
    * Ticks added per call; the threshold it is measured against is always a multiple of 3.
    */
   private static int stepSize() {
      return fastMode?1:3;
   }

   public final void addFlags(int i) {
      this.stateFlags |= i;
   }

   /**
    * Flags are added first because start reads bits 1 and 2; start computes coefficients for its
    * default frame, which the given frame then replaces and recomputes.
    */
   public final void restart(int anim, int frame, int flags) {
      this.addFlags(flags);
      this.start(anim);
      this.subIndex = frame;
      this.computeCoefficients();
   }

   /**
    * Same timing rules as the no-argument advance, but the frame and tick counter live in
    * skipCounters[0] and skipCounters[1]. Flags, delay and step size still come from this player,
    * and computeCoefficients still reads currentIndex and subIndex rather than skipCounters[0]. A
    * negative anim does nothing.
    */
   public final void advance(int anim, short[] skipCounters) {
      if(anim >= 0) {
         short spriteId;
         if(!this.hasFlags(2)) {
            if(!this.hasFlags(1)) {
               skipCounters[1] += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[anim];

            try {
               // Duration is bits 10–14 of the frame's first short (0–31): duration 4, delay 0 and
               // step 3 give a threshold of 12, so the frame changes on the fourth call.
               if(skipCounters[1] < ((this.map.frameData[spriteId + (skipCounters[0] << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               // Delay covers only the frame it was set for.
               this.delay = 0;
            } catch (Exception e) {
               // If the duration lookup throws, the trace is printed and the frame changes as if
               // its time had passed.
               e.printStackTrace();
            }

            skipCounters[1] = 0;
            ++skipCounters[0];
            if(skipCounters[0] < (this.map.frameCounts[anim] & 255)) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               // Bit 8 steps back onto the last frame, whose coefficients are already current, so
               // no recompute is done.
               if(this.hasFlags(8)) {
                  --skipCounters[0];
               } else {
                  skipCounters[0] = 0;
                  this.computeCoefficients();
               }
            }
         } else {
            // Reverse playback: the index counts down and wraps from 0 to the last frame unless
            // bit 8 holds it at 0.
            if(!this.hasFlags(1)) {
               skipCounters[1] += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[anim];

            try {
               if(skipCounters[1] < ((this.map.frameData[spriteId + (skipCounters[0] << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               this.delay = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

            skipCounters[1] = 0;
            --skipCounters[0];
            if(skipCounters[0] >= 0) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               if(this.hasFlags(8)) {
                  ++skipCounters[0];
               } else {
                  skipCounters[0] = (short)(this.map.frameCounts[anim] - 1);
                  this.computeCoefficients();
               }
            }
         }

      }
   }

   /**
    * Draws every part of one frame at (x, y). Parts run from partStarts[index] for
    * partCounts[index] entries, each packing the y offset in bits 0–8, the x offset in bits 9–17,
    * a spriteRefs index in bits 18–27 and a flip code in bits 28–30.
    */
   public final void draw(Canvas canvas, int animId, int curFrame, int x, int y, boolean mirror) {
      short frameIdx = this.map.frameData[this.map.animOffsets[animId] + (curFrame << 1)];
      int index = frameIdx >> 0 & 1023;

      for(int i = 0; i < this.map.partCounts[index]; ++i) {
         int partIdx = this.map.partStarts[index] + i;
         int partData0 = this.map.partData[partIdx];
         int spriteIdx = partData0 >> 18 & 1023;
         int xOff = partData0 >> 9 & 511;
         int yOff = partData0 & 511;
         int flip = partData0 >> 28 & 7;
         // sign-extend the 9-bit offsets
         if((xOff & 256) != 0) {
            // Raw 500 has bit 256 set and becomes 500 | -512 = -12, so offsets span -256 to 255.
            xOff |= -512;
         }

         if((yOff & 256) != 0) {
            yOff |= -512;
         }

         // High 16 bits pick the Animation block, low 16 bits the item inside it; parts whose
         // block returns null are skipped.
         int partData1 = this.map.spriteRefs[spriteIdx];
         int blockId = partData1 >> 16 & '\uffff';
         int itemIdx = partData1 & '\uffff';
         Animation die = this.map.getAnimation(blockId);
         if(die != null) {
            // Mirroring swaps flip codes 0 and 4 and codes 2 and 5, turns 1 into 6 and 3 into 7,
            // and leaves 6 and 7 as they are.
            if(mirror) {
               if(flip == 0) {
                  flip = 4;
               } else if(flip == 4) {
                  flip = 0;
               } else if(flip == 2) {
                  flip = 5;
               } else if(flip == 5) {
                  flip = 2;
               } else if(flip == 1) {
                  flip = 6;
               } else if(flip == 3) {
                  flip = 7;
               }

               // The offset is reflected so the part lands on the other side of x: xOff 10 with
               // width 16 gives -26, covering -26 to -10 instead of 10 to 26. Codes 6 and 7 use
               // the frame height in this step.
               if(flip != 6 && flip != 7) {
                  xOff = -xOff - die.getFrameWidth(itemIdx);
               } else {
                  xOff = -xOff - die.getFrameHeight(itemIdx);
               }
            }

            die.draw(canvas, itemIdx, x + xOff, y + yOff, flip);
         }
      }

   }

   /**
    * Re-blends the layers, then draws the frame as draw does but with parts from
    * getBlendedAnimation. blendData must have at least getBlendCount entries; null selects
    * map.defaultBlend.
    */
   public final void drawBlended(Canvas canvas, int anim, int curFrame, int x, int y, boolean mirror, short[] blendData) {
      if(blendData == null) {
         blendData = this.map.defaultBlend;
      }

      // high byte selects the group variant (0 = base group), low byte is the blend alpha
      for(int blobId = 0; blobId < this.map.getBlendCount(); ++blobId) {
         int variant = blendData[blobId] >> 8 & 255;
         int alpha = blendData[blobId] & 255;
         short[] groupIdx = this.map.blendTargets;
         short groupId;
         // Entry 0x0280 picks groupVariants[blobId][1] at alpha 128; a high byte of 0 uses
         // baseGroups[blobId], so target and source are then the same layer.
         if(variant == 0) {
            groupId = this.map.baseGroups[blobId];
         } else {
            groupId = this.map.groupVariants[blobId][variant - 1];
         }
         // groupIdx is map.blendTargets itself, so the choice is written into the shared table
         // that the next line reads.
         groupIdx[blobId] = groupId;
         UiResources.layers[this.map.blendTargets[blobId]].blendFrom(UiResources.layers[this.map.baseGroups[blobId]], alpha);
      }

      int index = this.map.frameData[this.map.animOffsets[anim] + (curFrame << 1)] >> 0 & 1023;

      // Same part layout, sign extension and mirroring as in draw.
      for(int i = 0; i < this.map.partCounts[index]; ++i) {
         int partIdx = this.map.partStarts[index] + i;
         int partData0 = this.map.partData[partIdx];
         int spriteIdx = partData0 >> 18 & 1023;
         int xOff = partData0 >> 9 & 511;
         int yOff = partData0 & 511;
         int flip = partData0 >> 28 & 7;
         if((xOff & 256) != 0) {
            xOff |= -512;
         }

         if((yOff & 256) != 0) {
            yOff |= -512;
         }

         int partData1 = this.map.spriteRefs[spriteIdx];
         int blockId = partData1 >> 16 & '\uffff';
         int itemIdx = partData1 & '\uffff';
         Animation die = this.map.getBlendedAnimation(blockId);
         if(die != null) {
            if(mirror) {
               if(flip == 0) {
                  flip = 4;
               } else if(flip == 4) {
                  flip = 0;
               } else if(flip == 2) {
                  flip = 5;
               } else if(flip == 5) {
                  flip = 2;
               } else if(flip == 1) {
                  flip = 6;
               } else if(flip == 3) {
                  flip = 7;
               }

               if(flip != 6 && flip != 7) {
                  xOff = -xOff - die.getFrameWidth(itemIdx);
               } else {
                  xOff = -xOff - die.getFrameHeight(itemIdx);
               }
            }

            die.draw(canvas, itemIdx, x + xOff, y + yOff, flip);
         }
      }

   }

   /**
    * True only when every bit of i is set, so hasFlags(0) is always true.
    */
   public final boolean hasFlags(int i) {
      return (this.stateFlags & i) == i;
   }

   /**
    * True when any bit of the frame's second short is set, including those read by frameValue and
    * getEventCode.
    */
   public final boolean canAdvance(int animId, int curFrame) {
      short frameIdx = this.map.frameData[this.map.animOffsets[animId] + ((curFrame << 1) + 1)];
      return frameIdx != 0;
   }

   /**
    * Clears bits 1, 2, 4 and 8 and zeroes timing, frame and mode; currentIndex, phase and
    * coefficients keep their values.
    */
   public final void resetState() {
      this.clearFlags(15);
      this.counter = 0;
      this.subIndex = 0;
      this.delay = 0;
      this.mode = 0;
   }

   public final void clearFlags(int i) {
      this.stateFlags &= ~i;
   }

   /**
    * Event code 10 calls ScreenEffects.startBlink, 11 startShake and 12 markReady; other codes do
    * nothing.
    */
   public final void triggerEvent(int animId, int curFrame) {
      int eventType = this.getEventCode(animId, curFrame);
      if(eventType == 10) {
         ScreenEffects.startBlink();
      } else if(eventType == 11) {
         ScreenEffects.startShake();
      } else if(eventType == 12) {
         ScreenEffects.markReady();
      }

   }

   public final int getMode() {
      return this.mode;
   }

   /**
    * Bits 8–11 of the frame's second short, 0 to 15: 0x0A00 gives 10.
    */
   public final int frameValue(int animId, int curFrame) {
      short frameIdx = this.map.frameData[this.map.animOffsets[animId] + ((curFrame << 1) + 1)];
      return (frameIdx & 3840) >> 8;
   }

   /**
    * For a negative id returns false and changes nothing. Otherwise it places subIndex on the
    * first frame, or on the last under bit 2, primes counter, clears bit 4 and computes
    * coefficients.
    */
   public final boolean start(int i) {
      boolean success = false;
      if(i >= 0) {
         this.phase = 0;
         this.currentIndex = i;
         if(this.hasFlags(2)) {
            this.subIndex = this.map.frameCounts[this.currentIndex] - 1;
         } else {
            this.subIndex = 0;
         }

         if(this.hasFlags(1)) {
            this.counter = -1;
         } else {
            this.counter = 0;
         }

         this.clearFlags(4);
         this.computeCoefficients();
         success = true;
      }

      return success;
   }

   /**
    * Returns the raw tick counter, which is -1 right after start under bit 1.
    */
   public final int stepsLeft() {
      return this.counter;
   }

   /**
    * The short is sign-extended before masking, but the mask keeps bits 12–15 only, so 0xC000
    * gives 12.
    */
   public final int getEventCode(int animId, int curFrame) {
      short frameIdx = this.map.frameData[this.map.animOffsets[animId] + ((curFrame << 1) + 1)];
      return (frameIdx & '\uf000') >> 12;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final int frameIndex() {
      return this.subIndex;
   }

   public final void setDelay(int delay) {
      this.delay = delay;
   }

   /**
    * Changes currentIndex only; subIndex and counter keep their values, and coefficients stay
    * until the next recompute.
    */
   public final void setFrame(int i) {
      this.currentIndex = i;
   }

   /**
    * Copies the first 4 bytes of this animation's 5-byte record into a new array: record 3 starts
    * at byte 15 and yields bytes 15–18.
    */
   public final byte[] getData() {
      byte[] dataTable = this.map.animInfo;
      int offset = this.map.infoIndices[this.currentIndex] * 5;
      byte[] data = new byte[4];
      System.arraycopy(dataTable, offset, data, 0, data.length);
      return data;
   }

   /**
    * Returns the unmasked count; the forward stepping branches compare against it with & 255.
    */
   public final int frameCount(int i) {
      return this.map.frameCounts[i];
   }

   /**
    * One tick for the player's own animation: once the frame's time is used up, subIndex moves and
    * coefficients follow, wrapping at the end or holding under bit 8.
    */
   public final void advance() {
      if(this.currentIndex >= 0) {
         short spriteId;
         if(!this.hasFlags(2)) {
            if(!this.hasFlags(1)) {
               this.counter += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[this.currentIndex];

            try {
               if(this.counter < ((this.map.frameData[spriteId + (this.subIndex << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               this.delay = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.counter = 0;
            ++this.subIndex;
            if(this.subIndex < (this.map.frameCounts[this.currentIndex] & 255)) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               if(this.hasFlags(8)) {
                  --this.subIndex;
               } else {
                  this.subIndex = 0;
                  this.computeCoefficients();
               }
            }
         } else {
            if(!this.hasFlags(1)) {
               this.counter += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[this.currentIndex];

            try {
               if(this.counter < ((this.map.frameData[spriteId + (this.subIndex << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               this.delay = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.counter = 0;
            --this.subIndex;
            if(this.subIndex >= 0) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               if(this.hasFlags(8)) {
                  ++this.subIndex;
               } else {
                  this.subIndex = this.map.frameCounts[this.currentIndex] - 1;
                  this.computeCoefficients();
               }
            }
         }

      }
   }

   /**
    * Like advance, except that in forward play with GameView.useFirstSequence set, durations are
    * read from the frames at offset 0 instead of this animation's offset; frame count and
    * coefficients still follow currentIndex.
    */
   public final void stepSkipping() {
      if(this.currentIndex >= 0) {
         short spriteId;
         if(!this.hasFlags(2)) {
            if(!this.hasFlags(1)) {
               this.counter += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[this.currentIndex];
            if(GameView.useFirstSequence) {
               spriteId = 0;
            }

            try {
               if(this.counter < ((this.map.frameData[spriteId + (this.subIndex << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               this.delay = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.counter = 0;
            ++this.subIndex;
            if(this.subIndex < (this.map.frameCounts[this.currentIndex] & 255)) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               if(this.hasFlags(8)) {
                  --this.subIndex;
               } else {
                  this.subIndex = 0;
                  this.computeCoefficients();
               }
            }
         } else {
            if(!this.hasFlags(1)) {
               this.counter += stepSize();
            } else {
               this.addFlags(4);
            }

            spriteId = this.map.animOffsets[this.currentIndex];

            try {
               if(this.counter < ((this.map.frameData[spriteId + (this.subIndex << 1)] >> 10 & 31) + this.delay) * 3) {
                  return;
               }

               this.delay = 0;
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.counter = 0;
            --this.subIndex;
            if(this.subIndex >= 0) {
               this.computeCoefficients();
            } else {
               this.addFlags(4);
               if(this.hasFlags(8)) {
                  ++this.subIndex;
               } else {
                  this.subIndex = this.map.frameCounts[this.currentIndex] - 1;
                  this.computeCoefficients();
               }
            }
         }

      }
   }

   public final UiResources getMap() {
      return this.map;
   }
}
