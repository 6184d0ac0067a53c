/*
 * Draws full-screen transitions and weather over a 480×320 view, and animates up to six framed
 * windows, keeping all state in static fields so that each call advances an animation by one
 * frame. render checks entries of effectFlags, which are set through setSlot, getSlots or
 * clearSlots, and steps and draws blinds, snow, rain, black top and bottom bars, a fade and a
 * hint; it then draws a sliding fill box while boxMoving is set. renderEffects walks effectTable,
 * whose rows openWindow claims and stopEffect frees, and moves each row through opening, open,
 * closing and pulsing states drawn by drawFrame. updateShake shifts Camera.cameraX/cameraY, which
 * the snow, rain and box drawing subtract as the view offset. Both render methods change their
 * state as they draw, so each should run once per frame.
 */
package app.effects;

import app.core.DebugLog;
import app.core.Util;
import app.ui.Canvas;

import java.util.Random;

public final class ScreenEffects {
    /**
     * hintVisible gates the hint together with effectFlags[14]; hintX, hintY and hintWidth place
     * and size it.
     */
    public static boolean hintVisible;
    public static int hintY;
    public static int hintWidth;
    public static int hintX;
    /**
     * Counts down by one on each isBlinkOn call; odd values mean the blink is visible.
     */
    public static int blinkTicks;
    /**
     * Despite its name, render uses this as the shared sideways drift for snow (-1 or 1), and
     * drawRain reloads it with 0..4; updateShake never reads it.
     */
    private static int shakeDir;
    /**
     * Countdown shared by snow and rain; only the snow branch decrements it, and both branches
     * reload it once it is at 1 or below.
     */
    private static int burstTimer;
    /**
     * Camera offset per shake step and the number of steps left; updateShake uses up one step per
     * call.
     */
    private static int shakeStep;
    private static int shakeCount;
    /**
     * 0 makes the blinds stripes shrink and any other value makes them grow; render sets it to -1
     * at the end of each run.
     */
    private static byte blindsDirection;
    /**
     * Overlay strength, which render keeps within 0..255.
     */
    private static int fadeLevel;
    private static int fadeTarget;
    /**
     * Shared by every row of effectTable: it counts the frames rows spend open, and any row in an
     * opening or closing state resets it.
     */
    private static int holdFrames;
    /**
     * Edge codes tested when the box fill hits a limit: 0 is the column minimum, 1 the column
     * maximum, 2 the row minimum and 3 the row maximum. bounceEdgeX stops the motion at that edge,
     * while bounceEdgeY sets boxDone.
     */
    private static int bounceEdgeX;
    private static int bounceEdgeY;
    /**
     * 0 grows the box fill from its top-left corner; any other value shrinks it and anchors it to
     * the bottom-right corner.
     */
    private static int slideDirection;
    /**
     * Outline size of the box; boxPosY is the fill height clamped to 0..boxRows-1, and boxPosX is
     * the fill width clamped to 0..boxCols-1.
     */
    private static int boxRows;
    private static int boxCols;
    private static int boxPosY;
    private static int boxPosX;
    /**
     * When true the box is drawn at its screen coordinates; otherwise the camera offset is
     * subtracted first.
     */
    private static boolean boxAnchored;
    private static int boxOriginX;
    private static int boxOriginY;
    /**
     * Per-frame change of the box fill: boxSpeedX is applied to boxPosY and boxSpeedY to boxPosX.
     */
    private static int boxSpeedY;
    private static int boxSpeedX;
    private static int boxColor;
    private static boolean boxMoving;
    private static boolean boxDone;
    /**
     * Bar animation step, from 0 to 18; in phases 0, 1, 2 and 6, step 18 means both bars cover the
     * whole screen.
     */
    public static int wipeStep;
    /**
     * Bar phase driven by render and setPhase: 1 and 5 count down, 2 and 4 count up, 0 holds
     * partial bars, 3 clears the effect and 6 holds the bars closed.
     */
    public static int phase;
    /**
     * Top and bottom bar heights at step 0 for phases 0, 1, 2 and 6; setPhase sets them to 64/32
     * or to 0/0.
     */
    static int wipeStartX;
    static int wipeStartY;
    /**
     * With 1 the fade rises by fadeSpeed per frame and stays at 255; with any other value it falls
     * and switches itself off at 0.
     */
    public static byte fadeMode;
    public static int fadeSpeed;
    public static boolean readyFlag;
    /**
     * Sizes the particle arrays when the class initialises, and the snow loops iterate up to it,
     * so it must not be raised above their length later.
     */
    static int particleCount = 120;
    /**
     * Shared by snow and rain; rain uses only the first rainCount entries.
     */
    private static int[] particleX = new int[particleCount];
    private static int[] particleY = new int[particleCount];
    private static int[] particleSpeed = new int[particleCount];
    private static int[] particleDriftX = new int[particleCount];
    private static byte[] particleKind = new byte[particleCount];
    /**
     * Each is set after its effect's seeding frame and is never cleared here, so each effect seeds
     * only once.
     */
    private static boolean snowStarted = false;
    private static boolean rainStarted = false;
    /**
     * When false, snow and rain are still drawn but their positions and drift stop changing.
     */
    static boolean effectsEnabled = true;
    static int sizeFactorA = 1;
    static int sizeFactorB = 0;
    static int particleBaseSpeed = 10;
    static int particleMinSpeed = 3;
    static int burstDelay = 20;
    static int rainCount = 30;
    /**
     * Starts at -1 because render pre-increments it, so the first drawn blinds frame is 0.
     */
    private static int blindsFrame = -1;
    private static final int[] screenCornerX = {0, 480, 480, 0};
    private static final int[] screenCornerY = {0, 0, 320, 320};
    /**
     * effectFlags is indexed by effect number; render reads entries 2, 5, 6, 8, 10 and 14 and
     * treats any positive value as on.
     */
    public static int[] slotStates = new int[50];
    public static int[] effectFlags = new int[19];
    public static int maxTint = 1064807167;
    public static int midTint = 1064763647;
    public static int minTint = 1064807167;
    public static int effectId = -1;
    public static int passCount = 1;
    public static int stepCount = 2;
    public static int effectLevel = 2;
    public static int targetX = -1;
    public static int targetY = -1;
    public static int targetWidth = -1;
    public static int targetHeight = -1;
    public static int targetColor = -1;
    /**
     * Set once rows have stayed in state 1 for more than three frames, and cleared by any row in
     * an opening or closing state.
     */
    public static boolean effectDone = false;
    // Columns: 0 state, 1 x, 2 y, 3 width, 4 height, 5 color, 6/7 inset steps, 8 pulse direction, 9 previous state
    static int[][] effectTable = new int[6][10];
    static final int[] edgeCornerX = {0, 479, 479, 0};
    static final int[] edgeCornerY = {0, 0, 319, 319};
    static final int[] innerCornerX = {1, 478, 478, 1};
    static final int[] innerCornerY = {1, 1, 318, 318};
    static boolean borderEnabled = true;
    public static final int[] viewCornerX = {0, 480, 480, 0};
    public static final int[] viewCornerY = {0, 0, 320, 320};
    public static int window = -1;

    /**
     * Claims the first free row of the six and returns its index, or -1 when every row is busy.
     * Because the state has just been set to 6, the branch taken sets column 6 to 0 and column 7
     * to (height/2)/4-1. For example, height 200 gives 24, so the first opening frame is inset 96
     * pixels from the top and bottom.
     */
    public static int openWindow(int x, int y, int width, int height) {
        int i = -1;
        for (int i2 = 0; i2 < 6; i2++) {
            if (effectTable[i2][0] == 0) {
                i = i2;
                effectTable[i2][0] = 6;
                effectTable[i2][1] = x;
                effectTable[i2][2] = y;
                effectTable[i2][3] = width;
                effectTable[i2][4] = height;
                // Fixed fill colour for the window interior.
                effectTable[i2][5] = 815748096;
                if (effectTable[i2][0] == 4) {
                    effectTable[i2][6] = width / 4 - 1;
                    effectTable[i2][7] = height / 4 - 1;
                } else if (effectTable[i2][0] == 2) {
                    effectTable[i2][6] = ((width / 2) / 6) - 1;
                    effectTable[i2][7] = ((height / 2) / 6) - 1;
                } else if (effectTable[i2][0] == 6) {
                    effectTable[i2][6] = 0;
                    effectTable[i2][7] = ((height / 2) / 4) - 1;
                } else if (effectTable[i2][0] == 5) {
                    effectTable[i2][6] = ((width / 2) / 4) - 1;
                }
                // Sets the pulse direction to 3; state 4 treats any value other than 0 as
                // shrinking.
                effectTable[i2][8] = 3;
                break;
            }
        }
        return i;
    }

    /**
     * Fourteen steps of 2 pixels, alternating direction, so the camera ends where it started after
     * updateShake has run fourteen times.
     */
    public static void startShake() {
        shakeStep = 2;
        shakeCount = 14;
    }

    /**
     * Frees a row so openWindow can reuse it; -1, which openWindow returns when no row was free,
     * is ignored.
     */
    public static void stopEffect(int i) {
        if (effectTable != null && i >= 0) {
            effectTable[i][0] = 0;
        }
    }

    /**
     * Value first, then flag index; indexes outside 0..18 are ignored.
     */
    private static void setSlot(int i, int i2) {
        if (i2 >= 0 && i2 < 19) {
            effectFlags[i2] = i;
        }
    }

    /**
     * Steps and draws each active full-screen effect in a fixed order (blinds, snow, rain, bars,
     * fade, hint, box), so later effects paint over earlier ones.
     */
    public static void render(Canvas g) {
        if (effectFlags[2] > 0) {
            // Frames 0..10 draw the blinds and frame 11 ends the effect. With direction 0 the
            // stripe width runs 22, 20 … 2; otherwise it runs 0, 2 … 20, and at 20 the 24 stripes
            // spaced 20 apart cover all 480 pixels.
            if (++blindsFrame >= 0 && blindsFrame < 11) {
                g.setClip(0, 0, 480, 320);
                g.setColor(0);
                int stripeWidth = blindsDirection == 0 ? 11 - blindsFrame : blindsFrame;
                for (int stripe = 0; stripe < 24; stripe++) {
                    g.fillRect(stripe * 20, 0, stripeWidth * 2, 320);
                }
            } else {
                // Turns the effect off and resets its frame so the next run starts from 0 in
                // growing mode.
                setSlot(0, 2);
                blindsDirection = -1;
                blindsFrame = -1;
            }
        }
        if (effectFlags[5] > 0) {
            int dx = Camera.cameraX;
            int dy = Camera.cameraY;
            Random random = new Random();
            // The first frame only seeds the particles and draws nothing. nextInt()%100 lies in
            // -99..99, so the seeds spread about one screen to either side of the camera, and the
            // wrap below folds them into the view.
            if (!snowStarted) {
                for (int i = 0; i < particleCount; i++) {
                    particleX[i] = ((random.nextInt() % 100) * 480) / 100 + dx;
                    particleY[i] = ((random.nextInt() % 100) * 320) / 100 + dy;
                    // Drift and kind each come out as -1, 0 or 1; a nonzero kind is drawn as a
                    // single point and 0 as a 1×1 rectangle outline.
                    particleDriftX[i] = random.nextInt() % 2;
                    particleKind[i] = (byte) (random.nextInt() % 2);
                }
                snowStarted = true;
            } else {
                g.setColor(255, 255, 255);
                if (effectsEnabled) {
                    if (burstTimer > 1) {
                        burstTimer--;
                    } else {
                        // With burstDelay 20 the reload is 13..27 frames. The loop rerolls until
                        // the shared drift is nonzero, so it is always -1 or 1.
                        burstTimer = burstDelay + (random.nextInt() % 8);
                        while (true) {
                            int nextInt = random.nextInt() % 2;
                            shakeDir = nextInt;
                            if (nextInt != 0) {
                                break;
                            }
                        }
                    }
                }
                for (int i = 0; i < particleCount; i++) {
                    if (effectsEnabled) {
                        particleX[i] = particleX[i] + particleDriftX[i];
                        particleY[i] = particleY[i] + 1;
                        // Wraps positions into a 480×320 window starting at the camera, so
                        // particles leave one edge and reappear at the other.
                        particleX[i] = dx + (((particleX[i] - dx) + 480) % 480);
                        particleY[i] = dy + (((particleY[i] - dy) + 320) % 320);
                        // True only on the frame the countdown reaches 1, since the next frame
                        // reloads it. On that frame nextInt()%10 below -6 (values -9..-7) gives
                        // the particle its own random ±1 drift, and all other particles take the
                        // shared drift.
                        if (burstTimer <= 1) {
                            if (random.nextInt() % 10 < -6) {
                                do {
                                    particleDriftX[i] = random.nextInt() % 2;
                                } while (particleDriftX[i] == 0);
                            } else {
                                particleDriftX[i] = shakeDir;
                            }
                        }
                    }
                    if (particleKind[i] != 0) {
                        g.drawLine(particleX[i] - dx, particleY[i] - dy, particleX[i] - dx, particleY[i] - dy);
                    } else {
                        g.drawRect(particleX[i] - dx, particleY[i] - dy, 1, 1);
                    }
                }
            }
        }
        if (effectFlags[6] > 0) {
            // Draws with the camera position as its offset so rain streaks stay in place in the
            // world while the view moves.
            drawRain(g, Camera.cameraX, Camera.cameraY);
        }
        if (effectFlags[8] > 0) {
            // Phases 1 and 5 count the step down to 0 and then clear the effect through phase 3;
            // phase 2 counts up to 18 and holds in phase 6, and phase 4 counts up to 18 and holds
            // in phase 0.
            if (phase == 1) {
                wipeStep--;
                if (wipeStep < 0) {
                    wipeStep = 0;
                    setPhase(3);
                }
            } else if (phase == 2) {
                wipeStep++;
                if (wipeStep > 18) {
                    wipeStep = 18;
                    setPhase(6);
                }
            } else if (phase == 4) {
                wipeStep++;
                if (wipeStep > 18) {
                    wipeStep = 18;
                    setPhase(0);
                }
            } else if (phase == 5) {
                wipeStep--;
                if (wipeStep < 0) {
                    wipeStep = 0;
                    setPhase(3);
                }
            } else if (phase == 0) {
                wipeStep = 0;
            }
            int progress;
            int topHeight;
            int bottomHeight;
            // Phases 4 and 5 scale the bars from 0 up to 64 on top and 32 on the bottom; for
            // example, step 9 gives 32 and 16. Any other phase outside 0, 1, 2 and 6 draws no
            // bars.
            if (phase != 2 && phase != 1 && phase != 0 && phase != 6) {
                if (phase != 4 && phase != 5) {
                    progress = 0;
                    bottomHeight = 0;
                    topHeight = 0;
                } else {
                    progress = wipeStep;
                    topHeight = (progress * 64) / 18;
                    bottomHeight = (progress * 32) / 18;
                }
            } else {
                if (wipeStep > 18) {
                    progress = 18;
                } else {
                    progress = wipeStep;
                }
                // Interpolates from the start heights to 161 each, which together overlap the
                // 320-pixel height. For example, with starts 64/32 at step 9 the top is 97*9/18+64
                // = 112 and the bottom is 129*9/18+32 = 96.
                topHeight = (160 - wipeStartX + 1) * progress / 18 + wipeStartX;
                bottomHeight = wipeStartY + (160 - wipeStartY + 1) * progress / 18;
            }
            g.setClip(0, 0, 480, 320);
            g.setColor(0);
            g.fillRect(0, 0, 480, topHeight);
            g.fillRect(0, 320 - bottomHeight, 480, bottomHeight);
            // Two edge lines in two colours mark the inner edge of each bar while it is still
            // moving; a fully closed screen has none.
            if (progress != 18) {
                g.setColor(4276545);
                g.drawLine(0, topHeight, 480, topHeight);
                g.drawLine(0, (320 - bottomHeight) - 1, 480, (320 - bottomHeight) - 1);
                g.setColor(6974058);
                g.drawLine(0, topHeight + 1, 480, topHeight + 1);
                g.drawLine(0, (320 - bottomHeight) - 2, 480, (320 - bottomHeight) - 2);
            }
        }
        if (effectFlags[10] > 0) {
            // For example, with fadeSpeed 15 the overlay reaches 255 after 17 frames.
            if (fadeMode == 1) {
                fadeLevel += fadeSpeed;
                if (fadeLevel >= 255) {
                    fadeLevel = 255;
                }
            } else {
                fadeLevel -= fadeSpeed;
                if (fadeLevel <= 0) {
                    fadeLevel = 0;
                    setSlot(0, 10);
                }
            }
            g.setClip(0, 0, 480, 320);
            if (fadeLevel > 0) {
                // fadeLevel goes into the top byte of the colour, with zero lower bytes.
                Util.fillRectColored(g, 0, 0, 480, 320, fadeLevel << 24);
            }
        }
        if (effectFlags[14] > 0 && hintVisible) {
            g.setColor(16777215);
            g.drawRoundRect(hintX + 1, hintY);
            g.setColor(16711680);
            g.fillRect(41, 305, hintWidth, hintY - 1);
        }
        // Advances the fill, clamps it to the outline, and checks the edges: the row limits are
        // tested with strict comparisons and the column limits inclusively, so the column checks
        // fire as soon as the fill touches 0 or boxCols-1.
        if (boxMoving) {
            int width = boxPosY;
            int nextInt2;
            if (slideDirection == 0) {
                nextInt2 = boxSpeedX;
            } else {
                nextInt2 = -boxSpeedX;
            }
            boxPosY = nextInt2 + width;
            width = boxPosX;
            if (slideDirection == 0) {
                nextInt2 = boxSpeedY;
            } else {
                nextInt2 = -boxSpeedY;
            }
            boxPosX = nextInt2 + width;
            if (boxPosY > boxRows - 1) {
                boxPosY = boxRows - 1;
                if (bounceEdgeX == 3) {
                    boxMoving = false;
                }
                if (bounceEdgeY == 3) {
                    boxDone = true;
                }
            } else if (boxPosY < 0) {
                boxPosY = 0;
                if (bounceEdgeX == 2) {
                    boxMoving = false;
                }
                if (bounceEdgeY == 2) {
                    boxDone = true;
                }
            }
            if (boxPosX >= boxCols - 1) {
                boxPosX = boxCols - 1;
                if (bounceEdgeX == 1) {
                    boxMoving = false;
                }
                if (bounceEdgeY == 1) {
                    boxDone = true;
                }
            } else if (boxPosX <= 0) {
                boxPosX = 0;
                if (bounceEdgeX == 0) {
                    boxMoving = false;
                }
                if (bounceEdgeY == 0) {
                    boxDone = true;
                }
            }
            g.setClip(0, 0, 480, 320);
            g.setColor(0);
            // Outline at the box origin with the full boxCols×boxRows size.
            g.drawRect(!boxAnchored ? boxOriginX - Camera.cameraX : boxOriginX, !boxAnchored ? boxOriginY - Camera.cameraY : boxOriginY, boxCols, boxRows);
            g.setColor(boxColor);
            int startX;
            int startY;
            // Direction 0 grows the fill from just inside the top-left corner; otherwise the fill
            // is anchored at the bottom-right. For example, with boxCols 100 and boxPosX 40 it
            // starts at boxOriginX+60.
            if (slideDirection == 0) {
                startX = boxOriginX + 1;
                startY = boxOriginY + 1;
            } else {
                startX = (boxOriginX + boxCols) - boxPosX;
                startY = (boxOriginY + boxRows) - boxPosY;
            }
            g.fillRect(!boxAnchored ? startX - Camera.cameraX : startX, !boxAnchored ? startY - Camera.cameraY : startY, boxPosX, boxPosY);
        }
    }

    /**
     * Like snow, rain seeds on its first frame and draws nothing that frame. Its seeds start at x
     * = i*8 with no camera offset, and the wrap below moves them into the view.
     */
    private static void drawRain(Canvas g, int dx, int dy) {
        Random random = new Random();
        if (!rainStarted) {
            for (int i = 0; i < rainCount; i++) {
                particleX[i] = i * 8;
                particleY[i] = ((random.nextInt() % 100) * 320) / 100 + dy;
                // particleSpeed is seeded here but not read when moving the rain; the kind
                // (nextInt()%6, so -5..5) chooses the motion instead.
                particleSpeed[i] = particleBaseSpeed + (random.nextInt() % 6);
                particleDriftX[i] = Math.abs(particleMinSpeed + (random.nextInt() % 5));
                particleKind[i] = (byte) (random.nextInt() % 6);
            }
            rainStarted = true;
            return;
        }
        g.setColor(167, 167, 167);
        // Rain only reloads the countdown, here to burstDelay plus -79..79; the decrement happens
        // in the snow branch.
        if (effectsEnabled && burstTimer <= 1) {
            burstTimer = burstDelay + (random.nextInt() % 80);
            shakeDir = Math.abs(random.nextInt() % 5);
        }
        for (int i2 = 0; i2 < rainCount; i2++) {
            if (effectsEnabled) {
                // Kind 0 moves 3 left and 5 down and is drawn as a short one-pixel diagonal; other
                // kinds move 5 left and 7 down and are drawn as a 7×13 streak.
                if (particleKind[i2] == 0) {
                    particleY[i2] = particleY[i2] + 5;
                    particleX[i2] = particleX[i2] - 3;
                } else {
                    particleY[i2] = particleY[i2] + 7;
                    particleX[i2] = particleX[i2] - 5;
                }
                particleY[i2] = dy + (((particleY[i2] - dy) + 320) % 320);
                particleX[i2] = dx + (((particleX[i2] - dx) + 480) % 480);
                // Drift goes up only on a roll of 9 and down on any roll from -9 to 1. It is then
                // kept within 0..5, and a value above 5 is reset to 4.
                int i3 = random.nextInt() % 10;
                if (i3 > 8) {
                    particleDriftX[i2] = particleDriftX[i2] + 1;
                }
                if (i3 < 2) {
                    particleDriftX[i2] = particleDriftX[i2] - 1;
                }
                if (particleDriftX[i2] < 0) {
                    particleDriftX[i2] = 0;
                }
                if (particleDriftX[i2] > 5) {
                    particleDriftX[i2] = 4;
                }
            }
            if (particleKind[i2] == 0) {
                g.drawLine(particleX[i2] - dx, particleY[i2] - dy, (particleX[i2] - dx) - 1, (particleY[i2] - dy) + 1);
            } else {
                g.drawLine(particleX[i2] - dx, particleY[i2] - dy, (particleX[i2] - dx) - 7, (particleY[i2] - dy) + 13);
            }
        }
    }

    private static void drawFrame(Canvas g, int x, int y, int width, int height, int color, int action) {
        if (action != 4) {
            Util.fillRectColored(g, x, y, width, height, color);
            g.setColor(0);
            g.drawLine(x, y - 4, x + width, y - 4);
            g.drawLine(x, (y + height) + 3, x + width, (y + height) + 3);
            g.drawLine(x - 4, y, x - 4, y + height);
            g.drawLine((x + width) + 3, y, (x + width) + 3, y + height);
            g.setColor(4299956);
            g.drawLine(x, y - 3, x + width, y - 3);
            g.drawLine(x, (y + height) + 2, x + width, (y + height) + 2);
            g.drawLine(x - 3, y, x - 3, y + height);
            g.drawLine((x + width) + 2, y, (x + width) + 2, y + height);
        }
    }

    /**
     * Even counts move the camera +step on both axes and odd counts move it -step, so the fourteen
     * steps from startShake cancel out exactly.
     */
    public static void updateShake() {
        if (shakeCount > 0) {
            if ((shakeCount & 1) == 0) {
                Camera.cameraX += shakeStep;
                Camera.cameraY += shakeStep;
            } else {
                Camera.cameraX -= shakeStep;
                Camera.cameraY -= shakeStep;
            }
            shakeCount--;
        }
    }

    /**
     * Each phase sets its own start step and bar start heights and turns flag 8 on. Phase 3 turns
     * the flag off, and phase 6 changes only the phase, keeping the current step and heights.
     */
    private static void setPhase(int newPhase) {
        if (newPhase == 1) {
            phase = 1;
            wipeStep = 18;
            setSlot(1, 8);
        } else if (newPhase == 2) {
            phase = 2;
            wipeStep = 0;
            setSlot(1, 8);
        } else if (newPhase == 4) {
            wipeStartX = 0;
            wipeStartY = 0;
            phase = 4;
            wipeStep = 0;
            setSlot(1, 8);
        } else if (newPhase == 5) {
            wipeStartX = 64;
            wipeStartY = 32;
            phase = 5;
            wipeStep = 18;
            setSlot(1, 8);
        } else if (newPhase == 0) {
            wipeStep = 0;
            wipeStartX = 64;
            wipeStartY = 32;
            phase = 0;
            setSlot(1, 8);
        } else if (newPhase == 3) {
            phase = 3;
            wipeStartX = 0;
            wipeStartY = 0;
            wipeStep = 0;
            setSlot(0, 8);
        } else if (newPhase == 6) {
            phase = 6;
        }
    }

    /**
     * Advances every active row of effectTable by passCount steps per call, drawing only on the
     * last pass so several steps happen per visible frame.
     */
    public static void renderEffects(Canvas g) {
        g.setClip(0, 0, 480, 320);
        int windowID = 0;
        if (effectTable != null) {
            int pass;
            int offsetX;
            int offsetY;
            while (windowID < 6) {
                if (windowID < 0) {
                    DebugLog.checkAssert(false, "windowID 不正确");
                } else {
                    switch (effectTable[windowID][0]) {
                        // Open window: drawn at full size each frame, and holdFrames counts toward
                        // effectDone.
                        case 1:
                            drawFrame(g, effectTable[windowID][1], effectTable[windowID][2], effectTable[windowID][3], effectTable[windowID][4], effectTable[windowID][5], 0);
                            holdFrames++;
                            if (holdFrames > 3) {
                                effectDone = true;
                                break;
                            }
                            break;
                        // Opening: the insets shrink by one per pass until both reach 0, and the
                        // row then records its state in column 9 and switches to state 1. State 2
                        // shrinks both insets, state 5 only column 6 and state 6 only column 7.
                        case 2:
                        case 5:
                        case 6:
                            holdFrames = 0;
                            effectDone = false;
                            pass = 0;
                            while (pass < passCount) {
                                if (effectTable[windowID][0] == 2) {
                                    offsetX = effectTable[windowID][6] * 6;
                                    offsetY = effectTable[windowID][7] * 6;
                                } else {
                                    offsetX = effectTable[windowID][6] * 4;
                                    offsetY = effectTable[windowID][7] * 4;
                                }
                                if (pass == passCount - 1) {
                                    drawFrame(g, effectTable[windowID][1] + offsetX, effectTable[windowID][2] + offsetY, effectTable[windowID][3] - (offsetX * 2), effectTable[windowID][4] - (offsetY * 2), effectTable[windowID][5], 0);
                                }
                                if (effectTable[windowID][0] == 2) {
                                    if (effectTable[windowID][6] > 0) {
                                        effectTable[windowID][6] = effectTable[windowID][6] - 1;
                                    }
                                    if (effectTable[windowID][7] > 0) {
                                        effectTable[windowID][7] = effectTable[windowID][7] - 1;
                                    }
                                } else if (effectTable[windowID][0] == 5) {
                                    if (effectTable[windowID][6] > 0) {
                                        effectTable[windowID][6] = effectTable[windowID][6] - 1;
                                    }
                                } else if (effectTable[windowID][0] == 6 && effectTable[windowID][7] > 0) {
                                    effectTable[windowID][7] = effectTable[windowID][7] - 1;
                                }
                                if (effectTable[windowID][6] == 0 && effectTable[windowID][7] == 0) {
                                    effectTable[windowID][9] = effectTable[windowID][0];
                                    effectTable[windowID][0] = 1;
                                }
                                pass++;
                            }
                            break;
                        // Closing: the step size and the maximum inset come from the state saved
                        // in column 9, and the row is freed once its moving insets reach max-1.
                        // For example, a 200-pixel-high row from state 6 closes when column 7
                        // reaches (200/2)/4-1 = 24.
                        case 3:
                        case 7:
                        case 8:
                            holdFrames = 0;
                            effectDone = false;
                            pass = 0;
                            while (pass < passCount) {
                                if (effectTable[windowID][9] == 2) {
                                    offsetX = effectTable[windowID][6] * 6;
                                    offsetY = effectTable[windowID][7] * 6;
                                } else {
                                    offsetX = effectTable[windowID][6] * 4;
                                    offsetY = effectTable[windowID][7] * 4;
                                }
                                int maxX = 0;
                                int maxY = 0;
                                if (effectTable[windowID][9] == 2) {
                                    maxX = (effectTable[windowID][3] / 2) / 6;
                                    maxY = (effectTable[windowID][4] / 2) / 6;
                                } else {
                                    maxX = (effectTable[windowID][3] / 2) / 4;
                                    maxY = (effectTable[windowID][4] / 2) / 4;
                                }
                                if (pass == passCount - 1) {
                                    drawFrame(g, effectTable[windowID][1] + offsetX, effectTable[windowID][2] + offsetY, effectTable[windowID][3] - (offsetX * 2), effectTable[windowID][4] - (offsetY * 2), effectTable[windowID][5], 0);
                                }
                                if (effectTable[windowID][0] == 3) {
                                    if (effectTable[windowID][6] < maxX - 1) {
                                        effectTable[windowID][6] = effectTable[windowID][6] + 1;
                                    }
                                    if (effectTable[windowID][7] < maxY - 1) {
                                        effectTable[windowID][7] = effectTable[windowID][7] + 1;
                                    }
                                } else if (effectTable[windowID][0] == 7) {
                                    if (effectTable[windowID][6] < maxX - 1) {
                                        effectTable[windowID][6] = effectTable[windowID][6] + 1;
                                    }
                                } else if (effectTable[windowID][0] == 8 && effectTable[windowID][7] < maxY - 1) {
                                    effectTable[windowID][7] = effectTable[windowID][7] + 1;
                                }
                                if (effectTable[windowID][0] == 3) {
                                    if (effectTable[windowID][6] == maxX - 1 && effectTable[windowID][7] == maxY - 1) {
                                        effectTable[windowID][0] = 0;
                                    }
                                } else if (effectTable[windowID][0] == 7) {
                                    if (effectTable[windowID][6] == maxX - 1) {
                                        effectTable[windowID][0] = 0;
                                    }
                                } else if (effectTable[windowID][0] == 8 && effectTable[windowID][7] == maxY - 1) {
                                    effectTable[windowID][0] = 0;
                                }
                                pass++;
                            }
                            break;
                        // Pulsing: passCount is set to 3 for every row from now on. The state
                        // itself is passed to drawFrame as the action, and drawFrame draws nothing
                        // for 4, so this state only moves the insets.
                        case 4:
                            holdFrames = 0;
                            passCount = 3;
                            int x;
                            int y;
                            // Direction 0 grows both insets by one pixel per pass up to a quarter
                            // of the size minus one and then flips to 1. Any other direction,
                            // including the 3 set by openWindow, shrinks them to 0 and flips back
                            // to 0.
                            if (effectTable[windowID][8] == 0) {
                                pass = 0;
                                while (pass < passCount) {
                                    x = effectTable[windowID][6];
                                    y = effectTable[windowID][7];
                                    if (pass == passCount - 1) {
                                        drawFrame(g, effectTable[windowID][1] + x, effectTable[windowID][2] + y, effectTable[windowID][3] - (x * 2), effectTable[windowID][4] - (y * 2), effectTable[windowID][5], effectTable[windowID][0]);
                                    }
                                    if (effectTable[windowID][6] < (effectTable[windowID][3] / 2) / 2 - 1) {
                                        effectTable[windowID][6] = effectTable[windowID][6] + 1;
                                    }
                                    if (effectTable[windowID][7] < (effectTable[windowID][4] / 2) / 2 - 1) {
                                        effectTable[windowID][7] = effectTable[windowID][7] + 1;
                                    }
                                    if (effectTable[windowID][6] == (effectTable[windowID][3] / 2) / 2 - 1 && effectTable[windowID][7] == (effectTable[windowID][4] / 2) / 2 - 1) {
                                        effectTable[windowID][8] = 1;
                                    }
                                    pass++;
                                }
                                break;
                            }
                            pass = 0;
                            while (pass < passCount) {
                                x = effectTable[windowID][6];
                                y = effectTable[windowID][7];
                                if (pass == passCount - 1) {
                                    drawFrame(g, effectTable[windowID][1] + x, effectTable[windowID][2] + y, effectTable[windowID][3] - (x * 2), effectTable[windowID][4] - (y * 2), effectTable[windowID][5], effectTable[windowID][0]);
                                }
                                if (effectTable[windowID][6] > 0) {
                                    effectTable[windowID][6] = effectTable[windowID][6] - 1;
                                }
                                if (effectTable[windowID][7] > 0) {
                                    effectTable[windowID][7] = effectTable[windowID][7] - 1;
                                }
                                if (effectTable[windowID][6] == 0 && effectTable[windowID][7] == 0) {
                                    effectTable[windowID][8] = 0;
                                }
                                pass++;
                            }
                            break;
                        default:
                            break;
                    }
                }
                windowID++;
            }
        }
    }

    /**
     * Returns the live flag array, so writes by the caller switch effects on or off in render
     * directly.
     */
    public static final int[] getSlots() {
        return effectFlags;
    }

    /**
     * Switches off every flag-driven effect but leaves blindsFrame, fadeLevel, phase and the
     * particle seeds as they are, so a re-enabled effect continues from its last state.
     */
    public static void clearSlots() {
        for (int i = 0; i < effectFlags.length; i++) {
            effectFlags[i] = 0;
        }
    }

    public static void markReady() {
        if (!readyFlag) {
            readyFlag = true;
        }
    }

    /**
     * Sixteen ticks give eight visible and eight hidden calls, alternating, starting visible.
     */
    public static void startBlink() {
        blinkTicks = 16;
    }

    /**
     * Each call uses up one tick, so it should be called once per frame. For example, after
     * startBlink the first call returns 15 % 2 == 1, which is true; once the ticks reach 0 it
     * always returns false.
     */
    public static boolean isBlinkOn() {
        if (blinkTicks > 0) {
            blinkTicks--;
        }
        return blinkTicks % 2 == 1;
    }
}
