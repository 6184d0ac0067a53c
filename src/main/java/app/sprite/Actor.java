/*
 * Models one level entity whose saved state lives in the shared LevelConfig.actorData array, in
 * the block that LevelConfig.actorIndex[slotIndex] points to. load() copies fields out of that
 * block, reset() builds the runtime state and starts the first animation, and release(),
 * setAction() and setSlotField() write values back. Each frame, updatePhysics() applies queued
 * hits and animation root motion, followPath() drives scripted keyframe movement, and
 * updateCollisionState() sweeps the tile map, probes the surrounding tiles and hands the result to
 * applyMotion(). Positions, velocities and accelerations are fixed-point with 8 fractional bits,
 * and most per-step amounts pass through scaleByMode(). The static box arrays and camera fields
 * are shared by every actor, so their contents only hold until the next call that writes them.
 */
package app.sprite;

import app.core.DebugLog;
import app.core.GameView;
import app.core.Util;
import app.level.LevelConfig;
import app.effects.Camera;
import app.effects.ScreenEffects;
import com.a.a.anim.UiSprite;
import com.a.a.map.TileMap;
import com.engine.script.ScriptData;
import app.ui.Canvas;

import java.util.Vector;

public class Actor {

    /**
     * updatePhysics() passes the actor to ScriptData.track() only when this value is zero or more.
     */
    public int kind;           // read from slot data offset 5 in load()
    public int weight;         // read from slot data offset 14 in load()
    public int posX;           // world X position, fixed-point (pixel * 256)
    public int posY;           // world Y position, fixed-point (pixel * 256)
    public int prevX;          // posX saved in reset()
    public int prevY;          // posY saved in reset()
    /**
     * Velocity and acceleration use the same 1/256-pixel units as the position. playAnim() can
     * load all four from the animation's motion bytes, and applyMotion() adds acceleration to
     * velocity after moving.
     */
    public int velX;           // horizontal velocity
    public int velY;           // vertical velocity
    public int accX;           // horizontal acceleration
    public int accY;           // vertical acceleration
    public int layer;      // LevelConfig.classLayers[classId]
    /**
     * setAction() mirrors this into slot offset 3, which is where load() reads it back from.
     */
    public int currentAction;
    public int spriteIndex;    // index into LevelConfig.animations[]
    /**
     * playAnim() sets this even when there is no animator. updatePhysics() and processDeath() look
     * up frames of this animation.
     */
    public int animationId;
    /**
     * While this is above zero, a queued hit in updatePhysics() is consumed but changes no stats
     * and sets no flags.
     */
    public int stunTimer;      // decremented by decrementStun()
    /**
     * While true, updateCamera() leaves the vertical camera target unchanged. reset() and
     * setAction() clear it.
     */
    public boolean hitFlag;
    /**
     * The helpers strip the top two bits from every mask they are given. So 0x80000001 and
     * 0x40000001 both address bit value 1, and 0x40400000 addresses bit value 0x400000.
     */
    public int stateFlags;     // 30-bit state flags; use hasFlag/setFlag/clearFlag to access

    public int idleTimer;
    public boolean knockedBack;      // true while knockback is still running

    public int pathIndex;      // current path index; -1 = none
    /**
     * These hold fixed-point amounts. updateCollisionState() fills them, and applyMotion() adds
     * them to the position and then zeroes them.
     */
    int moveX;                 // movement applied by applyMotion() on X
    int moveY;                 // movement applied by applyMotion() on Y

    /**
     * Each updateCollisionState() call reduces these by the absolute velocity on the same axis and
     * floors them at zero. Once both reach zero, the knockback ends.
     */
    public int knockbackX;    // remaining knockback on X axis
    public int knockbackY;    // remaining knockback on Y axis

    public boolean active;     // true while processDeath() is running its animation

    /**
     * A landing hit copies hitParams[4] into this, and every playAnim() resets it to 0. It
     * therefore steers root motion only until the next animation starts.
     */
    int lastDirection;         // motion direction override; 0 = use facing
    boolean blocked;
    boolean landed;            // set after a hit was applied

    public int respawnAnim;    // played when processDeath() finishes and respawnRequested is set
    public int deathAnim;      // played once deathTimer has run out
    /**
     * This counts the frames to wait before deathAnim starts. processDeath() sets it to -1 once
     * the animation has started, so the animation is launched only once.
     */
    public int deathTimer;
    public int fadeTimer;      // remaining animation loops in processDeath()

    public boolean respawnRequested;
    public boolean movingDown;    // true when the last sweep moved downwards
    // --- Static tile-collision bitmasks ---
    public static int wallMask   = 131072;
    /**
     * Bit n of each mask stands for tile type n, because the sweep tests them against 1 <<
     * getTileType(). A climbMask tile stops horizontal motion, a hazardMask tile stops vertical
     * motion, and a wallMask tile stops vertical motion only when moving down.
     */
    public static int hazardMask = 134319104;
    public static int climbMask  = 101376;
    /**
     * reset() and detach() clear this. detach() also clears the player's carrier when it points at
     * this actor.
     */
    public Actor carrier;

    /**
     * This indexes the LevelConfig per-class tables: classSprites, classLayers and classTypeFlags.
     */
    public int classId;
    /**
     * This is the position in GameView's active actor lists, and -1 means the actor is not placed.
     * load() refuses to run while it is set, and leaveScreen() and release() check it first.
     */
    public int actorSlot;
    /**
     * A negative value means the actor has no data block. readData() then falls back to lastSlot,
     * and setSlotField() does nothing.
     */
    public int slotIndex;
    /**
     * reset() creates this from LevelConfig.animations[spriteIndex], and detach() releases it and
     * sets it to null. Most drawing and animation methods return early while it is null.
     */
    public UiSprite animator;

    /**
     * Bit value 1 of stateFlags marks the actor as facing left. It gives -1 for left and 1 for
     * right, and this sign mirrors motion, root motion and camera offsets.
     */
    private int facingSign() { return hasFlag(0x80000001) ? -1 : 1; }
    /**
     * This is the current frame's value, which updatePhysics() uses as a root-motion distance in
     * whole pixels.
     */
    private int currentFrameValue() { return animator.frameValue(animationId, animator.frameIndex()); }

    /**
     * Each entry is a three-string array of {text, "0", flag}. An amount of zero adds nothing, and
     * a null text falls back to the decimal amount, so -15 shows as "-15".
     */
    private void addMessage(int n, String s, byte flag) {
        if (n == 0) return;
        if (s == null) s = String.valueOf(n);
        messages.addElement(new String[]{s, String.valueOf(0), String.valueOf(flag)});
    }

    /**
     * The value is truncated to a short and stored at actorIndex[slotIndex] plus the low byte of
     * field. Only the low byte of field counts, the same as in readData().
     */
    private void setSlotField(short field, int value) {
        if (slotIndex >= 0)
            LevelConfig.actorData[(field & 0xFF) + LevelConfig.actorIndex[slotIndex]] = (short) value;
    }

    /**
     * The view is treated as 480 pixels wide with its left edge at focusX - 240. The half-width is
     * coefficient 0 when facing right and coefficient 2 when facing left, taken as an absolute
     * value. For example, with focusX 400 and a half-width of 10, the left limit is (160 + 10) <<
     * 8 = 43520. The actor stops at an edge only while moving into it or standing still, and its
     * velocity and acceleration are zeroed when it does.
     */
    private void clampToCamera() {
        short halfW = (facingSign() == 1) ? animator.coefficients[0] : animator.coefficients[2];
        int wallX = Camera.focusX - 240;
        if (posX <= (wallX + Math.abs(halfW)) << 8 && velX <= 0) {
            posX = (wallX + Math.abs(halfW)) << 8;
            velX = 0;
            accX = 0;
        } else if (posX >= (wallX + 480 - Math.abs(halfW)) << 8 && velX >= 0) {
            posX = (wallX + 480 - Math.abs(halfW)) << 8;
            velX = 0;
            accX = 0;
        }
    }

    /**
     * Returns false when the actor is already placed, or when its saved flags carry bit value 2
     * (which release() sets) and force is false. slotIndex and stateFlags are written before that
     * second test, so a refused load still changes them. With a negative heapSlot, no data is read
     * and only a fixed flag set is assigned.
     */
    public final boolean load(int slot, int heapSlot, boolean force) {
        if (actorSlot >= 0) return false;
        slotIndex = heapSlot;
        if (slotIndex >= 0) {
            stateFlags = readData(2);
            if (!force && hasFlag(0x80000002)) {
                return false;
            }
            classId = readData(0);
            // Slot offsets 8 and 9 hold whole-pixel coordinates, which are shifted into the
            // fixed-point format, so pixel 100 becomes 25600.
            posX    = readData(8) << 8;
            posY    = readData(9) << 8;

            kind = readData(5);
            weight = readData(14);

            spriteIndex = LevelConfig.classSprites[classId];
            drawFlag = hasFlag(-2147483584);
            // This is a diagnostic printed only when the debug switch is on, the class asks for
            // animations, and its sprite entry is empty.
            if (DebugLog.warnMissingAnimations && hasFlag(-2147483640) && spriteIndex > 0 && LevelConfig.animations[spriteIndex] == null) {
                System.out.println("you are a foolish pig");
                System.out.println("m_classID>>=" + classId + "   Animationsi's flag is not seleceted");
            }

            animationId = readData(7);
            // defaultAnim keeps the animation the actor was loaded with, even after later calls to
            // playAnim() change animationId.
            defaultAnim = animationId;
            currentAction = readData(3);
        } else {
            stateFlags = -2147483636;
        }
        // actorSlot is set only on success. This is what makes a second load() return false until
        // leaveScreen() clears it.
        actorSlot = slot;
        return true;
    }

    // ===========================================================================
    // reset() — initialize/restart this actor for the current level
    // ===========================================================================

    public void reset() {
        // The animator is created before playAnim(), because playAnim() does nothing without one.
        // The motion bit is set before playAnim() so the first animation's motion bytes become the
        // starting velocity and acceleration. Only after that are onStart() and one
        // updatePhysics() pass run, and updatePhysics() is given the final state. The value
        // updatePhysics() returns is not used.
        velX = 0;
        velY = 0;
        accX = 0;
        accY = 0;
        stunTimer = 0;
        layer = LevelConfig.classLayers[classId];
        idleTimer = 0;
        setFlag(0x40400000);
        // The starting position is recorded after the slot coordinates have been loaded.
        prevX = posX;
        prevY = posY;
        hitFlag = false;
        lastSlot = -1;
        knockedBack = false;
        active = false;
        movingDown = false;
        blocked = false;
        landed = false;
        recoiling = false;
        if (animator == null && spriteIndex != -1) {
            animator = new UiSprite(LevelConfig.animations[spriteIndex], posX >> 8, posY >> 8);
        }
        // All timers restart at zero on each reset, along with the queued messages and path state.
        for (int i = 0; i < timers.length; i++) timers[i] = 0;
        pathIndex = -1;
        carrier = null;
        messages.removeAllElements();
        playAnim(animationId);
        onStart();
        setFlag(0x40080000);
        initialized = true;
        updatePhysics();
        updated = false;
    }

    /**
     * Returns at once if the actor is not placed. Bit value 2 is set so that a later load()
     * without force skips this actor. Only the low byte and bits 28 and 29 of stateFlags (mask
     * 0x300000FF) are written back to slot offset 2. The flag argument adds bit value 0x80 to what
     * is saved.
     */
    public final void release(boolean flag) {
        if (actorSlot < 0) return;
        setFlag(0x80000100);
        clearFlag(0x80000200);
        setFlag(0x80000002);
        if (flag) setFlag(0x80000080);
        velX = 0;
        if (slotIndex >= 0) setSlotField((short) 2, stateFlags & 0x300000FF);
        // The next actor is read before deactivation, so the draw cursor can move past this actor
        // if it was pointing at it.
        int nextSlot = GameView.nextActor[actorSlot];
        // detach() and the cursor update run only when GameView reports that it actually removed
        // an actor.
        if (GameView.deactivateActor(actorSlot) != null) {
            detach();
            if (GameView.drawCursor == actorSlot) {
                GameView.drawCursor = nextSlot;
            }
        }
        setSlotField((short) 2, stateFlags & 0x300000FF);
    }

    /**
     * The sprite is moved to the whole-pixel position just before it is drawn, because positions
     * change between frames without touching the animator.
     */
    public void draw(Canvas c) {
        if (animator == null) return;
        animator.setPosition(posX >> 8, posY >> 8);
        animator.draw(c, null);
        UiSprite.drawOverlay(c);
    }

    // ===========================================================================
    // copyBox(output) — fill output[0..3] with the animator box moved to this actor's position
    // ===========================================================================

    public final void copyBox(short[] output) {
        // The first four animator coefficients form a box relative to the sprite origin, and
        // Util.moveRect shifts it by the whole-pixel position. This needs a non-null animator.
        System.arraycopy(animator.coefficients, 0, output, 0, 4);
        Util.moveRect(output, posX >> 8, posY >> 8);
    }

    // ===========================================================================
    // collidesWith(other) — test other's box against the box stored in this actor's slot data
    // ===========================================================================

    public final boolean collidesWith(Actor other) {
        // This overwrites the static boxA and boxB. The second box is taken from offsets 10 to 13
        // of this actor's slot block, so slotIndex must be non-negative here.
        other.copyBox(boxA);
        System.arraycopy(LevelConfig.actorData, LevelConfig.actorIndex[slotIndex] + 10, boxB, 0, 4);
        return Util.rectsIntersect(boxA, boxB);
    }

    public void onStart() {}

    /**
     * Returns false in game state 3. It also returns false when ScriptData tracking picks the
     * actor up (which can only happen outside the listed states and while no script moves or
     * events are pending), and when flag bit 0x20 is set. Otherwise it processes a queued hit if
     * flag bit 0x800000 is set, applies root motion, and returns true.
     */
    public boolean updatePhysics() {
        boolean flag = false;
        if (GameView.state != 3) {
            if (GameView.state != 17 && GameView.state != 12 && GameView.state != 18 && GameView.state != 19
                    && GameView.state != 10 && ScriptData.moveCount == 0 && ScriptData.eventCount == 0) {
                boolean tracked;
                if (kind >= 0 && !grounded && !ScriptData.active) {
                    // After tracking, grounded is read again. If track() set it, the rest of the
                    // step is skipped and stats 25 and 26 stay at -1.
                    ScriptData.track(this);
                    stats[25] = -1;
                    stats[26] = -1;
                    tracked = grounded;
                } else {
                    tracked = false;
                }
                if (tracked) return flag;
            }
            if (!hasFlag(0x80000020)) {
                if (hasFlag(0x40800000)) {
                    clearFlag(0x40800000);
                    // The hit request uses hitParams: index 0 is the animation, 1 the delay, 2 the
                    // push in pixels, 3 the amount and 4 the direction. A positive amount damages
                    // and a negative amount heals.
                    int amount = hitParams[3];
                    boolean hit;
                    if (stunTimer <= 0 && stats[1] > 0) {
                        int delta = -amount;
                        if (delta < 0) {
                            if (stats[1] > 0 && stunTimer <= 0) {
                                // A dodge consumes the hit without changing stats[1]. The hit
                                // still counts as landed below.
                                if (Util.randomPercent() <= dodgeChance) {
                                    dodged = true;
                                } else {
                                    if (stats[6] > 0) {
                                        // stats[6] absorbs part of the damage. For an amount of 50
                                        // with stats[6] at 10, physDmg is 30 - 10 = 20 and delta
                                        // becomes -20 - 20 = -40. Because |delta| is at least 12,
                                        // the message is queued with flag 1.
                                        int physDmg = Math.abs(delta) * 60 / 100 - stats[6];
                                        if (physDmg < 0) physDmg = 0;
                                        delta = delta * 40 / 100 - physDmg;
                                    }
                                    if (Math.abs(delta) >= 12) {
                                        addMessage(delta, null, (byte) 1);
                                    } else if (delta != 0) {
                                        addMessage(delta, null, (byte) 0);
                                    }
                                    // stats[1] is kept between 0 and stats[2] by clampStat().
                                    // Reaching zero sets bit value 0x100000, which is also set for
                                    // every processed hit just below.
                                    stats[1] += delta;
                                    if (stats[1] <= 0) setFlag(0x40100000);
                                    clampStat();
                                }
                            }
                        } else if (delta > 0) {
                            addMessage(delta, "\u751f\u547d+" + delta, (byte) 1);
                            stats[1] += delta;
                            clampStat();
                        }
                        setFlag(0x40100000);
                        hit = true;
                    } else {
                        hit = false;
                    }
                    if (hit) {
                        // The hit animation, defeat counter and push apply only to actors other
                        // than the player. landed is set for any processed hit.
                        if (GameView.player != this) {
                            if (stats[1] <= 0) {
                                GameView.keyCounters[1]++;
                            }
                            playAnim(hitParams[0]);
                            lastDirection = hitParams[4];
                            animator.setDelay(hitParams[1]);
                            // Classes with type flag 8 take the push as extra velocity for the
                            // next collision sweep. Other classes are moved directly by that many
                            // pixels.
                            if (hasTypeFlag(8)) {
                                extraVelX = hitParams[2] << 8;
                            } else {
                                posX = posX + (hitParams[2] << 8);
                            }
                        }
                        landed = true;
                    }
                }
                // Root motion from the current animation frame
                if (tryAnimStep()) {
                    // Root motion happens only on a step where tryAnimStep() succeeds and the
                    // frame value is non-zero. For frames with event code 11, it moves against the
                    // facing direction: a value of 3 while facing right gives posX -= 768.
                    if (currentFrameValue() != 0) flag = true;
                    if (flag) {
                        if (animator.getEventCode(animationId, animator.frameIndex()) == 11) {
                            if (hasTypeFlag(8)) {
                                extraVelX = (currentFrameValue() << 8) * -facingSign();
                            } else {
                                posX = posX + (currentFrameValue() << 8) * -facingSign();
                            }
                        } else {
                            // A direction left by the last hit overrides the facing sign until the
                            // next playAnim().
                            int dir = (lastDirection == 0) ? facingSign() : lastDirection;
                            if (hasTypeFlag(8)) {
                                extraVelX = dir * (currentFrameValue() << 8);
                            } else {
                                posX = posX + dir * (currentFrameValue() << 8);
                            }
                        }
                    }
                }
                // Reaching this point, with state not 3, bit 0x20 clear and no tracking return,
                // makes the method return true whether or not motion was applied.
                flag = true;
            }
        }
        return flag;
    }

    /**
     * This default returns true. Subclasses can override it.
     */
    public boolean onCaught() { return true; }

    public final void tick() {
        if (animator == null) return;
        // BirdPlayer animations advance with stepSkipping(), and all others use advance(). Nothing
        // happens without an animator.
        if (this instanceof BirdPlayer) {
            animator.stepSkipping();
        } else {
            animator.advance();
        }
    }

    public void onEnd() {}

    /**
     * animationId is set before the null check, so a missing animator still records the requested
     * animation. When bit 0x400000 is set, the four signed motion bytes become velocity and
     * acceleration, and the horizontal pair is negated when facing left. For example, bytes {2,
     * -1, 0, 0} facing left give velX -512 and velY -256. The bit is set again at the end, so the
     * next call also loads motion unless something clears it first.
     */
    public final void playAnim(int animation) {
        animationId = animation;
        if (animator == null) {
            System.out.println("actorID>>>" + slotIndex + ">>>>的动画数据为null");
            return;
        }
        animator.setMode(facingSign());
        animator.setPosition(posX >> 8, posY >> 8);
        animator.start(animation);
        if (hasFlag(0x40400000)) {
            byte[] motion = animator.getData();
            velX  = motion[0] << 8;
            velY  = motion[1] << 8;
            accX = motion[2] << 8;
            accY = motion[3] << 8;
            if (hasFlag(0x80000001)) {
                velX  = -velX;
                accX = -accX;
            }
        }
        setFlag(0x40400000);
        lastDirection = 0;
    }

    // ===========================================================================
    // followPath() — moves the actor along the keyframes of the current path
    // Each keyframe is 9 bytes: time, animation, x, y and flags.
    // ===========================================================================

    public final void followPath() {
        // Keyframes belong to the path table of GameView.scriptActor. Bytes 0 and 1 hold the key
        // time in scene frames, byte 2 the animation, bytes 4 to 7 the pixel x and y, and byte 8
        // the flags. pathIndex must be valid before this is called.
        byte[] path = LevelConfig.paths[GameView.scriptActor][pathIndex];
        int keyCount = path.length / 9;
        int offset;
        while (true) {
            offset = frameIndex * 9;
            byte keyFlags = path[offset + 8];
            // A keyframe is applied only on its exact scene frame, and only when sceneTick is a
            // multiple of 3. The search then stops on that key.
            if (GameView.sceneFrame == Util.bytesToShort(path[offset], path[offset + 1])) {
                if (GameView.sceneTick % 3 == 0) {
                    // In the key flags, bit 2 clears state bit 0x8 (otherwise it is set), bit 1
                    // sets the facing bit, and bit 8 ends the path. Bit 4 ends the path and
                    // releases the actor, unless the actor is the current script line.
                    if ((keyFlags & 2) == 2) {
                        clearFlag(0x80000008);
                    } else {
                        setFlag(0x80000008);
                    }
                    if ((keyFlags & 1) == 1) {
                        setFlag(0x80000001);
                    } else {
                        clearFlag(0x80000001);
                    }
                    if ((keyFlags & 8) == 8) {
                        pathIndex = -1;
                        return;
                    }
                    if ((keyFlags & 4) == 4 && slotIndex != GameView.scriptLine) {
                        pathIndex = -1;
                        release(false);
                        return;
                    }
                    int anim = path[offset + 2] & 0xFF;
                    posX = Util.bytesToShort(path[offset + 4], path[offset + 5]) << 8;
                    posY = Util.bytesToShort(path[offset + 6], path[offset + 7]) << 8;
                    playAnim(anim);
                }
                break;
            }
            // The search stops when the scene is past the last key time (compared unsigned) or
            // strictly between this key and the next one. If the scene is before this key, the
            // search steps back and stops at index 0. If the scene has reached the next key, it
            // steps forward.
            if (GameView.sceneFrame > (Util.bytesToShort(path[path.length - 9], path[path.length - 8]) & 0xFFFF)
                    || GameView.sceneFrame > Util.bytesToShort(path[offset], path[offset + 1])
                    && GameView.sceneFrame < Util.bytesToShort(path[offset + 9], path[offset + 10])) {
                break;
            }
            if (GameView.sceneFrame < Util.bytesToShort(path[offset], path[offset + 1])) {
                frameIndex--;
                if (frameIndex < 0) {
                    clearFlag(0x80000008);
                    frameIndex = 0;
                    return;
                }
                continue;
            }
            if (GameView.sceneFrame >= Util.bytesToShort(path[offset + 9], path[offset + 10])) {
                frameIndex++;
            }
        }
        // Without velocity or acceleration, the position is interpolated linearly between this key
        // and the next one, counting three sceneTick steps per scene frame. For keys at frames 10
        // and 20 with x going from 100 to 160 and sceneTick at 45, span is 30 and elapsed is 15,
        // so x is 130 pixels. The pre-decrement of keyCount makes sure a next key exists.
        if (velX == 0 && velY == 0 && accX == 0 && accY == 0) {
            // Interpolate between this keyframe and the next one
            if (frameIndex < --keyCount) {
                short startX = Util.bytesToShort(path[offset + 4], path[offset + 5]);
                short startY = Util.bytesToShort(path[offset + 6], path[offset + 7]);
                short endX = Util.bytesToShort(path[offset + 13], path[offset + 14]);
                short endY = Util.bytesToShort(path[offset + 15], path[offset + 16]);
                int span = (Util.bytesToShort(path[offset + 9], path[offset + 10])
                        - Util.bytesToShort(path[offset], path[offset + 1])) * 3;
                int elapsed = GameView.sceneTick - Util.bytesToShort(path[offset], path[offset + 1]) * 3;
                posX = startX + (endX - startX) * elapsed / span << 8;
                posY = elapsed * (endY - startY) / span + startY << 8;
            }
        } else {
            // When a velocity or acceleration is present, the keyframes stop positioning the
            // actor. It moves by its own scaled velocity and acceleration instead.
            velX += scaleByMode(accX);
            velY += scaleByMode(accY);
            posX += scaleByMode(velX);
            posY += scaleByMode(velY);
        }
    }

    /**
     * Reads the actor's own slot block when it has one. Otherwise it reads the block of lastSlot,
     * or returns 0 when that is also negative. Only the low byte of offset is used.
     */
    public final short readData(int offset) {
        if (slotIndex >= 0) return LevelConfig.actorData[(offset & 0xFF) + LevelConfig.actorIndex[slotIndex]];
        int ls = lastSlot;
        return (short) (ls < 0 ? 0 : LevelConfig.actorData[LevelConfig.actorIndex[ls] + (offset & 0xFF)]);
    }

    public final void updateCamera() {
        // Each of the two low bytes comes from pendingCameraFlags when that byte is non-zero, and
        // from zOrder otherwise. The top byte comes only from pendingCameraFlags.
        int ctlLow = (pendingCameraFlags & 0xFF) != 0 ? pendingCameraFlags : zOrder;
        int ctlHigh = (pendingCameraFlags & 0xFF00) != 0 ? pendingCameraFlags : zOrder;
        int ctl = (pendingCameraFlags & 0xFF000000) | (ctlLow & 0xFF) | (ctlHigh & 0xFF00);

        if ((ctl & 0x10000000) != 0 || (ctl & 0x40000000) != 0) {
            if ((ctl & 0x20000000) != 0) {
                cameraTargetY = Camera.focusY;
            }
        } else if (!hitFlag) {
            // The low byte sets the vertical offset in steps of 20 pixels around a neutral value
            // of 8. A byte of 10 puts the target 40 pixels above the actor.
            cameraTargetY = (posY >> 8) - ((ctl & 0xFF) - 8) * 20;
        }

        // The second byte works the same way in steps of 30 pixels. A byte of 10 gives an offset
        // of 60, and the offset is mirrored when facing left unless it came from the pending
        // flags.
        int offsetX = ((ctl & 0xFF00) - 2048 >> 8) * 30;
        int effectiveOffsetX = (facingSign() == -1 && (pendingCameraFlags & 0xFF00) == 0) ? -offsetX : offsetX;
        int targetX = (posX >> 8) - effectiveOffsetX;

        // Bits 0x2000000, 0x4000000 and 0x8000000 lock X, Y or both to the static lock values. The
        // X locks also keep the actor inside the current view. Bit 0x40000000 keeps the camera
        // where it already is.
        if ((ctl & 0x2000000) != 0) {
            targetX = cameraLockX;
            clampToCamera();
        } else if ((ctl & 0x4000000) != 0) {
            cameraTargetY = cameraLockY;
        } else if ((ctl & 0x8000000) != 0) {
            targetX = cameraLockX;
            cameraTargetY = cameraLockY;
            clampToCamera();
        }

        if ((ctl & 0x40000000) != 0) {
            targetX = Camera.focusX;
            cameraTargetY = Camera.focusY;
        }

        Camera.setFocus(targetX, cameraTargetY);

        // Pending flags without any lock or hold bit are used for one call only. With one of those
        // bits, they persist until something else clears them.
        if ((ctl & (0x2000000 | 0x4000000 | 0x8000000 | 0x10000000 | 0x40000000 | 0x20000000)) == 0) {
            pendingCameraFlags = 0;
        }
    }

    public final void detach() {
        // GameView.player is dereferenced without a check, so it must be set whenever an actor is
        // detached.
        if (GameView.player.hitItem == this) {
            GameView.player.hitItem = null;
        }
        if (GameView.player.heldItem == this) {
            GameView.player.heldItem = null;
        }
        if (carrier != null) carrier = null;
        if (GameView.player.carrier == this) {
            GameView.player.carrier = null;
        }
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    public final void setTargetId(int id) {
        if (targetId != id) {
            targetId = id;
        }
    }

    /**
     * The timer counts down by one per call and does not go below zero.
     */
    public final void decrementStun() {
        stunTimer--;
        if (stunTimer <= 0) stunTimer = 0;
    }

    /**
     * Succeeds only with an animator whose current frame can advance and which has no steps left.
     * It fires the frame event for subIndex before returning true.
     */
    public final boolean tryAnimStep() {
        if (animator != null && animator.canAdvance(animationId, animator.frameIndex())
                && animator.stepsLeft() == 0) {
            animator.triggerEvent(animationId, animator.subIndex);
            return true;
        }
        return false;
    }

    public final void updateCollisionState() {
        // Knockback distance shrinks by the distance moved each call, and it drops to zero at once
        // on an axis with no velocity.
        if (velX == 0) knockbackX = 0;
        else knockbackX -= Math.abs(velX);
        if (knockbackX <= 0) knockbackX = 0;

        if (velY == 0) knockbackY = 0;
        else knockbackY -= Math.abs(velY);
        if (knockbackY <= 0) knockbackY = 0;

        // Each call that finds both distances spent clears knockedBack and decrements
        // ScriptData.eventCount, the counter that updatePhysics() waits on before tracking. All
        // movement below happens only while the knockback is still running.
        if (knockbackX <= 0 && knockbackY <= 0) {
            knockedBack = false;
            ScriptData.eventCount--;
        }

        if (knockedBack) {
            if (Camera.target != null) Camera.target.updateCamera();
            else GameView.player.updateCamera();

            // physicsFlags bit 0x1000000 selects swept tile collision, and otherwise the actor
            // moves by its scaled velocity. Bit 1 forces a vertical probe while velY is 0. Bit 4
            // repeats the axis flags into collisionFlags, and bit 16 keeps the direction of travel
            // when the sweep clips.
            if ((physicsFlags & 0x1000000) != 0) {
                collisionFlags = 0;
                copyBox(prevBox);

                // A zero-width or zero-height box skips the sweep, leaving the previous moveX and
                // moveY for applyMotion().
                if (prevBox[0] != prevBox[2] && prevBox[1] != prevBox[3]) {
                    int dvx = velX + extraVelX;
                    int dvy = velY + extraVelY;
                    // With no vertical speed, a probe of 5120 (20 pixels) is forced, upward when
                    // facingLeft is set and downward otherwise. collisionFlags bit 1 records that
                    // this happened.
                    if (velY == 0 && (physicsFlags & 1) != 0) {
                        collisionFlags |= 1;
                        dvy = facingLeft ? -5120 : 5120;
                    }
                    // dirX and dirY index the leading edges, and only those edges are moved. A box
                    // of {100,50,116,80} moving +768 on x and +1280 on y becomes {100,50,119,85}.
                    int dirX = dvx >= 0 ? 2 : 0;
                    int dirY = dvy >= 0 ? 3 : 1;
                    System.arraycopy(prevBox, 0, tmpShort, 0, 4);
                    tmpShort[dirX] += dvx >> 8;
                    tmpShort[dirY] += dvy >> 8;

                    int axisFlag = 0;

                    if (tmpShort[dirX] == prevBox[dirX] && tmpShort[dirY] == prevBox[dirY]) {
                        axisFlag = 0;
                    } else {
                        // Pending bounds clip an out-of-range leading edge once, to the bound at
                        // that edge's index. The bounds are then reset to the full short range.
                        if (boundsDirty) {
                            if (tmpShort[dirX] < bounds[0] || tmpShort[dirX] > bounds[2]) {
                                tmpShort[dirX] = bounds[dirX];
                                axisFlag = 4;
                            }
                            if (tmpShort[dirY] < bounds[1] || tmpShort[dirY] > bounds[3]) {
                                tmpShort[dirY] = bounds[dirY];
                                axisFlag |= 8;
                            }
                            bounds[0] = -32767;
                            bounds[1] = -32767;
                            bounds[2] = 32767;
                            bounds[3] = 32767;
                            boundsDirty = false;
                        }
                        // Sweep the tiles between the old and the new box edges
                        int perpIdx = dirY >> 1;
                        short leadStart = prevBox[dirX];
                        int perpStart = perpIdx + prevBox[dirY];
                        short trailStart = prevBox[2 - dirX];
                        short perpBack = prevBox[4 - dirY];
                        short leadEnd = tmpShort[dirX];
                        short perpEnd = tmpShort[dirY];
                        int leadTile = leadStart >> 4;
                        int trailTile = trailStart >> 4;
                        int leadEndTile = leadEnd >> 4;
                        int perpTile = perpStart >> 4;
                        int perpBackTile = perpBack >> 4;
                        int perpEndTile = perpEnd >> 4;
                        int castDir = dirX - 1;
                        int perpDir = dirY - 2;
                        boolean perpMode = (perpTile == perpEndTile);
                        int column = perpMode ? leadTile : trailTile;
                        int columnEnd = leadEndTile + castDir;
                        int rowEnd = perpEndTile + perpDir;
                        movingDown = (perpDir == 1);
                        scan:
                        for (; column != columnEnd; column += castDir) {
                            if (!perpMode) {
                                perpMode = (column == leadTile);
                            }
                            boolean rowMode = !perpMode;
                            for (int row = perpMode ? perpBackTile : perpTile; row != rowEnd; row += perpDir) {
                                if (!rowMode) {
                                    rowMode = (row == perpTile);
                                }
                                int tileType = 1 << GameView.levelData.tileMap.getTileType(column, row);
                                int blockFlags = 0;
                                if ((climbMask & tileType) != 0) blockFlags = 4;
                                if ((hazardMask & tileType) != 0) blockFlags |= 8;
                                if ((tileType & wallMask) != 0) blockFlags |= 512;
                                if (rowMode && ((blockFlags & 8) != 0 || (blockFlags & 512) != 0 && perpDir == 1)) {
                                    axisFlag |= 8;
                                    // The stopped edge is placed against the blocking tile: row *
                                    // 16 - 1 when moving down (row 6 gives 95), or (row + 1) * 16
                                    // when moving up. Shrinking rowEnd limits the remaining
                                    // columns to rows before this one.
                                    tmpShort[dirY] = (short) ((hitOffsetLow[dirY] + row << 4) + hitOffsetHigh[dirY]);
                                    rowEnd = row + perpDir;
                                    break;
                                }
                                if (perpMode && (blockFlags & 4) != 0) {
                                    axisFlag |= 4;
                                    // A horizontal block ends the whole sweep, with the edge at
                                    // column * 16 - 1 when moving right or at (column + 1) * 16
                                    // when moving left.
                                    tmpShort[dirX] = (short) ((hitOffsetLow[dirX] + column << 4) + hitOffsetHigh[dirX]);
                                    break scan;
                                }
                            }
                        }
                    }

                    collisionFlags |= axisFlag;
                    workBox[0] = (int) tmpShort[0];
                    workBox[1] = (int) tmpShort[1];
                    workBox[2] = (int) tmpShort[2];
                    workBox[3] = (int) tmpShort[3];

                    if ((physicsFlags & 4) != 0) collisionFlags |= axisFlag;

                    tmpBox[0] = (int) prevBox[0];
                    tmpBox[1] = (int) prevBox[1];
                    tmpBox[2] = (int) prevBox[2];
                    tmpBox[3] = (int) prevBox[3];

                    workBox[0] = (int) tmpShort[0];
                    workBox[1] = (int) tmpShort[1];
                    workBox[2] = (int) tmpShort[2];
                    workBox[3] = (int) tmpShort[3];

                    // dx and dy are the whole-pixel distances the leading edges were allowed to
                    // move. In the example above, clipping the bottom to 83 gives dy = 3 and dx =
                    // 3.
                    int dx = workBox[dirX] - tmpBox[dirX];
                    int dy = workBox[dirY] - tmpBox[dirY];

                    // After a block, the shorter allowed distance is scaled by the speed-per-pixel
                    // ratio. For dvx 768 with dx 2 (ratio 384) and dvy 1280 with dy 3 (ratio 426),
                    // dx becomes 768 / 426 = 1. If either ratio is 256 or less, both distances
                    // drop to zero.
                    if ((physicsFlags & 16) != 0 && (collisionFlags & 12) != 0) {
                        if (dx == 0) {
                            dy = 0;
                        } else if (dy == 0) {
                            dx = 0;
                        } else {
                            int axisRatio = (dvx / dx);
                            int pathRatio = (dvy / dy);
                            if (axisRatio > 256 && pathRatio > 256) {
                                if (axisRatio < pathRatio) {
                                    dx = (dvx / pathRatio);
                                } else if (axisRatio > pathRatio) {
                                    dy = (dvy / axisRatio);
                                }
                            } else {
                                dx = 0;
                                dy = 0;
                            }
                        }
                    }

                    // Snap onto slopes and floors below the new foot position
                    if (velY >= 0) {
                        // The foot point is the position moved by the allowed distances. When the
                        // tile there does not match the ground mask, the tile one pixel lower is
                        // tried, and if that fails too no snapping happens.
                        int footX = (posX >> 8) + dx;
                        int footY = (posY >> 8) + dy;
                        int tx = footX >> 4;
                        int ty = footY >> 4;
                        int type = GameView.levelData.tileMap.getTileType(tx, ty);
                        int tt = 1 << type;
                        int surfaceY;
                        slope:
                        {
                            if ((0x37400080 & tt) == 0) {
                                ty = footY + 1 >> 4;
                                type = GameView.levelData.tileMap.getTileType(tx, ty);
                                tt = 1 << type;
                                if ((0x37400080 & tt) == 0) {
                                    surfaceY = -1;
                                    break slope;
                                }
                            } else if ((tt & 0x80) != 0) {
                                ty--;
                                type = GameView.levelData.tileMap.getTileType(tx, ty);
                                tt = 1 << type;
                                if ((0x37400080 & tt) == 0) {
                                    ty++;
                                    type = GameView.levelData.tileMap.getTileType(tx, ty);
                                    tt = 1 << type;
                                }
                            }
                            if ((0x37400000 & tt) != 0) {
                                // On slope tiles, the height comes from the pixel offset inside
                                // the tile. TileMap.lastTileFlags, read right after the
                                // getTileType() calls, decides whether the offset is mirrored. For
                                // a one-tile slope at ty 5 with an offset of 4, surfaceY is 96 - 4
                                // = 92. The two other mask groups spread the rise over three or
                                // two tiles by dividing.
                                int frac = footX & 15;
                                if ((TileMap.lastTileFlags & 0x80) == 0) {
                                    frac = 16 - frac;
                                    collisionFlags |= 64;
                                } else {
                                    collisionFlags |= 128;
                                }
                                if ((0x7000000 & tt) != 0) {
                                    surfaceY = (ty + 1 << 4) - (frac + (6 - type << 4)) / 3;
                                } else if ((tt & 0x30000000) != 0) {
                                    surfaceY = (ty + 1 << 4) - (frac + (9 - type << 4)) / 2;
                                    collisionFlags |= 256;
                                } else {
                                    surfaceY = (ty + 1 << 4) - frac;
                                }
                            } else {
                                surfaceY = ty << 4;
                            }
                        }
                        if (surfaceY >= 0) {
                            // The foot is snapped to one pixel above the surface. A foot at 95
                            // over a surface at 92 moves up by 4.
                            dy += surfaceY - footY - 1;
                            collisionFlags |= 8;
                        }
                    }

                    // When the allowed pixels match the requested speed, the sub-pixel speed is
                    // kept. Otherwise the clipped pixels are used: dvx 800 with dx 3 keeps 800,
                    // while dx 1 gives 256.
                    moveX = dvx >> 8 == dx ? dvx : dx << 8;
                    moveY = dvy >> 8 == dy ? dvy : dy << 8;
                }

                // The static boxA is reused as the probe box at the position reached after this
                // step's scaled movement.
                copyBox(boxA);
                if (moveX != 0) {
                    boxA[0] += scaleByMode(moveX) >> 8;
                    boxA[2] += scaleByMode(moveX) >> 8;
                }
                if (moveY != 0) {
                    boxA[1] += scaleByMode(moveY) >> 8;
                    boxA[3] += scaleByMode(moveY) >> 8;
                }

                // Probe the tiles around the moved box
                short[] box = boxA;
                int d = facingSign();
                hitTarget = false;
                hitFloor = false;
                hitWallA = false;
                hitRoof = false;
                hitSide = false;
                hitCenter = false;
                hitLeft = false;
                hitRight = false;
                hitCeiling = false;
                onLedge = false;
                hitWallLeft = false;
                hitWallRight = false;
                nearLadder = false;
                ropeFlag = false;
                // canFall starts true and is cleared only by the probes. All other probe results
                // start false on each call.
                canFall = true;
                hitSpikeLeft = false;
                hitSpikeRight = false;
                hitGap = false;
                hitWallB = false;
                hitPit = false;
                nearRope = false;
                hitEdge = false;
                // With the box bottom outside the map height, no tiles are read and both hitEdge
                // and hitTarget are set. At the map's side edges, the edge behind the facing
                // direction sets the wall flags and the edge ahead sets the front flags.
                if (box[3] < GameView.levelData.tileMap.pixelHeight - 1 && box[3] > 0) {
                    if (box[1] <= 0) {
                        hitEdge = true;
                        box[1] = 1;
                    }
                    if (box[0] <= 1) {
                        hitEdge = true;
                        if (d > 0) {
                            hitWallA = true;
                            hitWallB = true;
                        } else {
                            hitFloor = true;
                            hitPit = true;
                            hitGap = true;
                        }
                    }
                    if (box[2] >= GameView.levelData.tileMap.pixelWidth - 1) {
                        hitEdge = true;
                        if (d < 0) {
                            hitWallA = true;
                            hitWallB = true;
                        } else {
                            hitFloor = true;
                            hitPit = true;
                            hitGap = true;
                        }
                    }
                    int leftCol = box[0] / 16;
                    int frontCol = box[2] / 16;
                    int topRow = box[1] / 16;
                    int bottomRow = box[3] / 16;
                    int centerCol = (box[0] + box[2]) / 32;
                    int centerRow = (box[1] + box[3]) / 32;
                    int leftOuter = (box[0] - 1) / 16;
                    int frontOuter = (box[2] + 1) / 16;
                    int aboveRow = (box[1] - 1) / 16;
                    int belowRow = (box[3] + 1) / 16;
                    int backOuter;
                    int backCol;
                    int edgeOffset;
                    // For actors facing left, the front and back columns are swapped so that every
                    // scan below runs in the facing direction. edgeOffset picks the tile pixel
                    // nearest that side.
                    if (d > 0) {
                        backOuter = leftOuter;
                        backCol = leftCol;
                        edgeOffset = 15;
                    } else {
                        edgeOffset = 0;
                        backOuter = frontOuter;
                        frontOuter = leftOuter;
                        backCol = frontCol;
                        frontCol = leftCol;
                    }
                    int topIdx = topRow * GameView.levelData.tileMap.width;
                    int bottomIdx = bottomRow * GameView.levelData.tileMap.width;
                    byte centerTile = GameView.levelData.tileMap.tileTypes[bottomIdx + centerCol];
                    // A center-bottom tile of type 14 skips all tile probes and only sets
                    // hitTarget. In these tests, tile values of 10 and above count as solid.
                    if ((centerTile & 0x3F) != 14) {
                        int frontFootIdx = bottomIdx + frontCol;
                        byte frontFoot = GameView.levelData.tileMap.tileTypes[frontFootIdx];
                        if ((frontFoot & 0x3F) == 3) {
                            byte beside = GameView.levelData.tileMap.tileTypes[frontFootIdx + d];
                            if ((beside & 0x7F) >= 10) {
                                nearLadder = true;
                                ladderX = frontCol * 16 + edgeOffset << 8;
                            }
                        }
                        // Column in front of the box
                        int idx = topIdx + frontOuter;
                        int row = topRow - 1;
                        // The column just ahead of the box is scanned from top to bottom. A solid
                        // tile in the top row sets hitGap, and one in the bottom row sets
                        // hitCeiling.
                        while (row != bottomRow) {
                            row++;
                            byte tile = GameView.levelData.tileMap.tileTypes[idx];
                            if ((tile & 0x7F) >= 10) {
                                hitFloor = true;
                                if ((tile & 0x7F) == 10) hitPit = true;
                                if (row == topRow) hitGap = true;
                                if (row == bottomRow) hitCeiling = true;
                            }
                            idx += GameView.levelData.tileMap.width;
                        }
                        idx = topIdx + frontOuter;
                        row = topRow - 1;
                        while (row != centerRow) {
                            row++;
                            byte tile = GameView.levelData.tileMap.tileTypes[idx];
                            if ((tile & 0x3F) == 11) {
                                byte above = GameView.levelData.tileMap.tileTypes[idx - GameView.levelData.tileMap.width];
                                // Types 11 and 16 count only when the tile above them is open.
                                // Their tile top minus one pixel is stored, so row 4 gives
                                // wallLeftY = 63 << 8. Several probes share wallLeftX and
                                // wallLeftY, so the last match wins.
                                if ((above & 0x7F) < 10) {
                                    hitWallLeft = true;
                                    wallLeftX = frontCol * 16 + edgeOffset << 8;
                                    wallLeftY = row * 16 - 1 << 8;
                                }
                            } else if ((tile & 0x3F) == 16) {
                                byte above = GameView.levelData.tileMap.tileTypes[idx - GameView.levelData.tileMap.width];
                                if ((above & 0x7F) < 10) {
                                    hitWallRight = true;
                                    wallLeftX = frontCol * 16 + edgeOffset << 8;
                                    wallLeftY = row * 16 - 1 << 8;
                                }
                            }
                            idx += GameView.levelData.tileMap.width;
                        }
                        // Row under the box, from front to back
                        int floorIdx = bottomIdx + frontCol;
                        // The floor row is the one under the box only when the bottom edge is the
                        // last pixel of its tile row. Otherwise the box's own bottom row is used.
                        if (belowRow > bottomRow) {
                            floorIdx += GameView.levelData.tileMap.width;
                        }
                        int col = frontCol + d;
                        byte firstFloor = GameView.levelData.tileMap.tileTypes[floorIdx];
                        if ((firstFloor & 0x3F) == 11) {
                            canFall = false;
                        }
                        // Columns are visited from front to back, including the back column.
                        while (col != backCol) {
                            col -= d;
                            byte tile = GameView.levelData.tileMap.tileTypes[floorIdx];
                            byte above = GameView.levelData.tileMap.tileTypes[floorIdx - GameView.levelData.tileMap.width];
                            if ((tile & 0x3F) == 11) {
                                onLedge = true;
                                byte beside = GameView.levelData.tileMap.tileTypes[floorIdx + d];
                                // A ledge faces away from the actor when the tile beyond it in the
                                // facing direction is open.
                                ledgeDir = (beside & 0x3F) < 10 ? -d : d;
                                ledgeY = belowRow * 16 - 1 << 8;
                                ledgeX = (ledgeDir > 0 ? -1 : 16) + col * 16 << 8;
                            }
                            if ((tile & 0x3F) == 2) {
                                hitSpikeRight = true;
                                wallLeftX = col * 16 + 8 << 8;
                                wallLeftY = bottomRow * 16 + 16 - 1 << 8;
                            }
                            int low = tile & 0x7F;
                            int type = tile & 0x3F;
                            // Type 17 counts as solid floor only while the last sweep moved
                            // downward.
                            if (low >= 10 && low != 17
                                    || type >= 24 && type <= 29 || type == 22
                                    || movingDown && low == 17) {
                                hitSide = true;
                                if (low == 10) hitSpecial = true;
                                if (col == frontCol) hitLeft = true;
                                if (col == backCol) hitRight = true;
                                if (col == centerCol) hitCenter = true;
                                if (type == 14) hitTarget = true;
                            }
                            if ((above & 0x7F) == 4 && col == centerCol) {
                                nearRope = true;
                                ropeX = col * 16 + 8 << 8;
                            }
                            floorIdx -= d;
                        }
                        // Column behind the box
                        idx = backOuter + topIdx;
                        row = topRow - 1;
                        while (row != bottomRow) {
                            row++;
                            byte tile = GameView.levelData.tileMap.tileTypes[idx];
                            if ((tile & 0x7F) >= 10) {
                                hitWallA = true;
                            }
                            if ((tile & 0x7F) == 10) {
                                hitWallB = true;
                            }
                            idx += GameView.levelData.tileMap.width;
                        }
                        // A solid tile anywhere in the column just ahead of the front column
                        // clears canFall.
                        idx = topIdx + frontCol + d;
                        int scanRow = topRow - 1;
                        while (scanRow != bottomRow) {
                            scanRow++;
                            byte tile = GameView.levelData.tileMap.tileTypes[idx];
                            if ((tile & 0x7F) >= 10) {
                                canFall = false;
                            }
                            idx += GameView.levelData.tileMap.width;
                        }
                        // Row above the box, from front to back
                        int headTopIdx = topIdx + frontCol;
                        int headIdx = topIdx + frontCol;
                        int aboveIdx = aboveRow < topRow ? headTopIdx - GameView.levelData.tileMap.width : headTopIdx;
                        col = frontCol + d;
                        while (col != backCol) {
                            col -= d;
                            byte tile = GameView.levelData.tileMap.tileTypes[aboveIdx];
                            byte head = GameView.levelData.tileMap.tileTypes[headIdx];
                            if ((tile & 0x3F) == 11) {
                                byte beside = GameView.levelData.tileMap.tileTypes[aboveIdx + d];
                                if ((beside & 0x3F) >= 10 && col != backCol) {
                                    hitWallLeft = true;
                                    wallLeftY = aboveRow * 16 - 1 << 8;
                                    wallLeftX = (d > 0 ? -1 : 16) + col * 16 << 8;
                                }
                            }
                            if ((head & 0x3F) == 2) {
                                hitSpikeLeft = true;
                                wallLeftX = col * 16 + 8 << 8;
                                // scanRow equals bottomRow after the scan above, so this stores
                                // the last pixel of the tile row below the box's bottom row.
                                wallLeftY = (scanRow + 1) * 16 - 1 << 8;
                            }
                            if ((tile & 0x7F) >= 10 && (tile & 0x7F) != 17) {
                                hitRoof = true;
                            }
                            headIdx -= d;
                            aboveIdx -= d;
                        }
                        // After the loop, aboveIdx + d is the above-row tile over the back column.
                        // When that tile is solid, a roof hit cancels the wall-edge hit.
                        if (hitRoof && hitWallLeft) {
                            byte beside = GameView.levelData.tileMap.tileTypes[aboveIdx + d];
                            if ((beside & 0x7F) >= 10) hitWallLeft = false;
                        }
                    } else {
                        hitTarget = true;
                    }
                } else {
                    hitEdge = true;
                    hitTarget = true;
                }
            } else {
                collisionFlags = 0;
                moveX = scaleByMode(velX);
                moveY = scaleByMode(velY);
            }
            applyMotion();
            extraVelX = 0;
            extraVelY = 0;
        }
    }

    // ===========================================================================
    // processDeath() — runs while active: counts down deathTimer, then plays
    // deathAnim and repeats it fadeTimer times before finishing.
    // ===========================================================================

    public final void processDeath() {
        // Each time the animator reports flag 4, one repetition is counted. The flag is cleared so
        // the next one can be detected, except after the last repetition. A fadeTimer of 0
        // finishes on the first call after the wait. Finishing decrements ScriptData.moveCount,
        // which updatePhysics() checks before tracking.
        if (active) {
            if (deathTimer > 0) {
                deathTimer--;
            } else {
                if (deathAnim > 0 && deathTimer == 0) {
                    deathTimer = -1;
                    animator.clearFlags(15);
                    playAnim(deathAnim);
                }
                tick();
                if (fadeTimer > 0 && animator.hasFlags(4)) {
                    fadeTimer--;
                    if (fadeTimer > 0) {
                        animator.clearFlags(4);
                    }
                }
                if (fadeTimer == 0) {
                    active = false;
                    ScriptData.moveCount--;
                    if (respawnRequested) {
                        playAnim(respawnAnim);
                    } else {
                        // Without a respawn request, the animation is held on its last frame.
                        int lastFrame = animator.frameCount(animationId) - 1;
                        animator.restart(animationId, lastFrame, 1);
                    }
                }
                if (Camera.target != null) Camera.target.updateCamera();
                else GameView.player.updateCamera();
            }
        }
    }

    // ===========================================================================
    // applyMotion() — apply accumulated movement deltas to position/velocity
    // Skipped while bit 0x20 is set in physicsFlags; the deltas are cleared either way.
    // ===========================================================================

    public void applyMotion() {
        // Position moves first and velocity changes second, so new acceleration affects the next
        // step. The method is public and overridable, and an override that skips clearing would
        // repeat the movement on the following call.
        if ((physicsFlags & 32) == 0) {
            posX += scaleByMode(moveX);
            posY += scaleByMode(moveY);
            velX += scaleByMode(accX);
            velY += scaleByMode(accY);
        }
        moveY = 0;
        moveX = 0;
    }

    public static int scaleByMode(int value) {
        // Integer division truncates toward zero, so 256 gives 85, -256 gives -85, and 2 gives 0.
        return ScreenEffects.readyFlag ? value / 3 : value;
    }

    /**
     * Every bit of the stripped mask must be set, so a mask with several bits requires all of
     * them, and a mask of 0 or only high bits returns true.
     */
    public final boolean hasFlag(int flag) { return (stateFlags & 0x3FFFFFFF & (flag & 0x3FFFFFFF)) == (flag & 0x3FFFFFFF); }

    public final void setFlag(int flag) { stateFlags |= flag & 0x3FFFFFFF; }

    public final void clearFlag(int flag) { stateFlags &= ~(flag & 0x3FFFFFFF); }

    /**
     * Reads the per-class type bits. Bit 8 turns pushes and root motion into extra velocity.
     */
    public final boolean hasTypeFlag(int mask) { return (LevelConfig.classTypeFlags[classId] & mask) != 0; }

    /**
     * Applies only to stats[1], whose maximum is stats[2].
     */
    private void clampStat() {
        if (stats[1] < 0) stats[1] = 0;
        else if (stats[1] > stats[2]) stats[1] = stats[2];
    }

    /**
     * An action of -1 is rejected. The new action is written to slot offset 3 so that load()
     * restores it. stats[25] and stats[26] keep the current and previous actions as shorts, and
     * updatePhysics() tracking resets both to -1.
     */
    public final boolean setAction(int action) {
        if (action == -1) return false;
        setSlotField((short) 3, action);
        previousAction = currentAction;
        currentAction = action;
        animator.clearFlags(15);
        short prevAct = (short) previousAction;
        short curAct = (short) currentAction;
        stats[25] = curAct;
        stats[26] = prevAct;
        idleTimer = 0;
        hitFlag = false;
        return true;
    }

    /**
     * Refuses while the actor follows a path in a scripted scene, or while flag bit 0x200 is set.
     * On success it only clears actorSlot.
     */
    public final boolean leaveScreen() {
        if (actorSlot < 0) return false;
        if ((GameView.scriptActor >= 0 && pathIndex >= 0) || hasFlag(0x80000200)) return false;
        actorSlot = -1;
        return true;
    }

    /**
     * This default accepts every action. Subclasses can override it.
     */
    public boolean allowsAction(int action) { return true; }

    public int previousAction;
    int ledgeDir;
    int ledgeX, ledgeY;
    /**
     * This is the keyframe followPath() is currently on. It persists between calls, so the search
     * resumes from it.
     */
    public int frameIndex = 0;

    public int defaultAnim;
    public int reward;
    public boolean bombed;
    boolean initialized;
    public short extraFlags;
    public short tag = 0;

    public short[] boundsBox;
    short[] prevBox = new short[4];
    /**
     * These are one-shot limits for the leading edges, used by the next sweep only while
     * boundsDirty is set.
     */
    short[] bounds = new short[4];

    boolean boundsDirty;
    public byte[] frameData;

    public byte[][] frameBoxes;
    public byte[][] frameBoxesAlt;

    public int extraVelX;
    public int extraVelY;
    /**
     * The bits record sweep results: 1 for a forced vertical probe, 4 for a horizontal block, 8
     * for a vertical block or floor snap, 64 or 128 for slope orientation, and 256 for the
     * two-tile slope group.
     */
    int collisionFlags;
    boolean facingLeft;
    public int zOrder;
    public boolean dodged;
    public short dodgeChance;

    // --- Physics flags ---
    public int physicsFlags;
    public boolean recoiling = false;
    boolean onLedge;
    boolean hitCeiling;
    public boolean hitWallA;
    public boolean hitWallB;
    public boolean hitLeft;
    public boolean hitRight;
    boolean hitWallLeft;
    boolean hitWallRight;
    /**
     * This is the tile-edge position of the latest wall-edge, ledge or spike match, in
     * fixed-point. Every probe that matches overwrites it.
     */
    int wallLeftX;
    int wallLeftY;
    public boolean hitSpikeLeft;
    public boolean hitSpikeRight;
    public boolean hitSpecial;
    boolean canFall;
    boolean nearLadder;
    int ladderX;
    public boolean hitTarget;
    boolean nearRope;
    boolean ropeFlag;
    int ropeX;
    public boolean hitEdge;
    public boolean hitFloor;
    public boolean hitGap;
    public boolean hitPit;
    public boolean hitRoof;
    public boolean hitSide;
    public boolean hitCenter;
    public Vector children = new Vector();
    public boolean drawFlag = false;

    public boolean grounded;
    public int lastSlot = -1;
    int cameraTargetY;

    /**
     * stats[1] is clamped between 0 and stats[2], stats[6] absorbs damage, and stats[25] and
     * stats[26] hold the current and previous actions.
     */
    public int[] stats = new int[45];
    public int[] timers = new int[23];

    public static void setSlotValue(int slotIndex, int slotValue) {
        if (slotIndex < 0) return;
        // Writes the saved flag word (offset 2) of any slot. A negative slot index is ignored.
        LevelConfig.actorData[LevelConfig.actorIndex[slotIndex] + 2] = (short) slotValue;
    }

    public static Actor getActorBySlot(int slotIndex) {
        // slotOfActor maps a data slot to an index in GameView.actors, with a negative entry
        // meaning no actor.
        return (GameView.slotOfActor[slotIndex] < 0) ? null : GameView.actors[GameView.slotOfActor[slotIndex]];
    }

    /**
     * This sizes hitSlots when each actor is created, so changing it later does not resize arrays
     * that already exist.
     */
    public static byte maxSlots = 5;
    // --- Tile collision static workspace ---
    public static short[] boxA = new short[4];
    /**
     * These are shared by all actors. collidesWith() and updateCollisionState() overwrite boxA, so
     * a box read from it holds only until the next such call.
     */
    public static short[] boxB = new short[4];
    /**
     * These give the pixel offsets that place a stopped edge against a tile boundary. For edge
     * index 3 (bottom), row 6 gives ((0 + 6) << 4) - 1 = 95, and for edge index 1 (top), it gives
     * (1 + 6) << 4 = 112.
     */
    private static final short[] hitOffsetLow = {1, 1, 0, 0};
    private static final short[] hitOffsetHigh = {0, 0, -1, -1};
    /**
     * These are the camera target coordinates used when updateCamera() sees one of the lock bits.
     */
    public static int cameraLockX;
    public static int cameraLockY;
    /**
     * Camera control bits shared by all actors. updateCamera() merges them with the actor's zOrder
     * and clears them after a one-off use.
     */
    public static int pendingCameraFlags;
    public static int stateFallId = 16399;
    public static int stateLandId = 16400;
    public static int defaultLayer = 2;
    public static final byte[] solidTypes = new byte[]{2, 3, 8, 9, 7};

    public boolean updated;
    /**
     * Scratch arrays for the sweep in updateCollisionState(). They are overwritten on every call
     * and carry no state between calls.
     */
    private int[] workBox = new int[4];
    private int[] tmpBox = new int[4];
    private short[] tmpShort = new short[4];
    /**
     * updatePhysics() reads this when flag bit 0x800000 is set: index 0 is the animation, 1 the
     * delay, 2 the push in pixels, 3 the amount and 4 the direction.
     */
    public int[] hitParams = new int[5];
    int pendingHits = 0;
    /**
     * Each entry is a String[3] of {text, "0", flag}. reset() empties the list.
     */
    Vector messages = new Vector();
    public int targetId = -1;
    public int[] hitSlots = new int[maxSlots];

}
