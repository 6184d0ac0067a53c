/*
 * Runs the whole game on one canvas: a frame thread repaints every frameMs, and paint both
 * advances and draws whichever screen the byte state machine is in, with most transitions made
 * through setState, which tears down the outgoing state before building the new one. Level data is
 * loaded step by step through loadNextStep while the loading screen counts its own progress, then
 * startLevel rebuilds a fixed pool of 40 actor slots kept as an active list and a free list in
 * parallel index arrays. During play updateActors wakes actors whose level bounds meet the camera
 * view and puts the rest to sleep, and drawWorld sorts the awake ones by layer each frame. Touches
 * are scaled into a 480 by 320 game space and turned into key codes or KeyState bits, and gold,
 * item counts, unlocked levels and best scores are kept in persistent records, with gold and the
 * full-version flag also rewritten from the results polled from the payment object at the top of
 * each paint.
 */
package app.core;

import app.effects.Camera;
import app.effects.ScreenEffects;
import app.input.KeyState;
import app.level.LevelConfig;
import android.pay.store.DataStore;
import app.storage.Storage;
import app.sprite.Actor;
import app.sprite.BirdPlayer;
import app.sprite.TimerSprite2;
import app.sprite.FollowSprite;
import app.sprite.ItemSprite;
import app.sprite.LinkSprite;
import app.sprite.PatrolEnemy;
import app.sprite.ShieldSprite;
import app.sprite.StepSprite;
import app.sprite.TimerSprite;
import app.tables.GameTables;
import app.tables.ScoreTable;
import app.tables.UiStrings;
import com.game.sound.SoundManager;
import com.a.a.anim.UiResources;
import com.a.a.anim.UiSprite;
import com.a.a.map.TileRenderer;
import com.a.a.map.TileMap;
import com.engine.script.ScriptData;
import com.game.ui.UiForm;

import android.view.WindowManager;
import android.widget.Toast;

import app.assets.AssetLoader;
import app.ui.Font;
import app.ui.Screen;
import app.ui.Canvas;
import app.ui.Image;

import com.mr.buniao.ps.BuNiaoPS;

import java.io.DataInputStream;
import java.util.Random;

/**
 * Main game canvas: screen state machine, touch and key input, the actor pool, world and HUD rendering and the
 * saved progress.
 */
public final class GameView extends Screen implements ScoreTable, Runnable {
    /**
     * Travel-map position: set to 0 when state 22 is entered on level 0, raised by one each time
     * it is entered with loadMode 2, and used by paint to pick which of the map widgets to draw.
     */
    public static int mapStep;
    public static SoundManager audio;
    /**
     * The loop in run keeps going only while this still refers to the thread running it, so
     * hideNotify ends the loop by nulling it and showNotify starts a fresh one.
     */
    public static Thread gameThread;
    /**
     * Absolute code of the last key given to keyPressed; pointerReleased releases it, and
     * keyReleased resets it to 0.
     */
    static int lastKey;
    public static Image splashImage;
    public static Image menuImage;
    public static Image menuBadgeImage;
    public static boolean showResumeDialog;
    static Random random;
    public static short[] tipRect;
    public static short[] progressRect;
    public static Image loadingImage;
    /**
     * Raised elsewhere when a level ends before its time runs out; the playing frame then leaves
     * for state 14 if the goal score was reached, or state 13 if not.
     */
    public static boolean levelDone;
    public static Image levelLayerImage;
    public static Image levelDecorImage;
    public static Image levelOverlayImage;
    public static Image levelFrameImage;
    public static Image levelIconImage;
    public static Image levelHintImage;
    /**
     * Cleared by hideNotify; when run's loop finishes with this false and suspended also false,
     * the host is told to exit.
     */
    public static boolean running;
    public static Image awardImage;
    /**
     * The three bonus values are computed when state 14 is entered and zeroed again when it is
     * left.
     */
    public static int clearBonus;
    public static int itemBonus;
    public static int totalBonus;
    public static Canvas graphics;
    public static TileRenderer tileRenderer;
    /**
     * scriptActor and sceneFrame are both reset to -1 by unloading; updateActors treats a script
     * as running only while both are non-negative.
     */
    public static int scriptActor;
    public static int sceneFrame;
    public static int sceneTick;
    public static int scriptLine;
    public static BirdPlayer player;
    /**
     * First pool slot of the active actor list, -1 when it is empty; the list is doubly linked
     * through nextActor and prevActor.
     */
    public static int activeHead;
    /**
     * First pool slot of the free list; activateActor takes its slot from here and deactivateActor
     * pushes released slots back here.
     */
    public static int freeHead;
    /**
     * Shared walking cursor: drawWorld follows the draw list with it, while updateActors and
     * tickActors store the next active slot in it before each actor runs.
     */
    public static int drawCursor;
    /**
     * Indexed by level actor id, holding the pool slot that actor occupies, or -1 while it is
     * asleep.
     */
    public static short[] slotOfActor;
    /**
     * Per level actor id, the cellMask of its stored bounds, computed once in resetActors so
     * updateActors can cheaply test overlap with the view.
     */
    public static long[] actorCellMasks;
    public static Image levelBannerImage;
    public static Image scoreDigits;
    public static Image levelTitleImage;
    public static Image backgroundImage;
    public static Image countDigits;
    /**
     * Number of pool actors carrying the flag tested in startPlaying at the start of a fresh
     * attempt.
     */
    public static int totalItems;
    /**
     * In-place pause toggled by key bit 8192 during state 11: the clock and actors stop while the
     * HUD keeps drawing.
     */
    public static boolean paused;
    /**
     * Set on frames where the level is paused or frozen; the next frame that updates actors moves
     * TimerSprite.startTime forward so the held time is not counted.
     */
    public static boolean timerHeld;
    /**
     * Milliseconds allowed for the current attempt, copied from levelTimes on a fresh start and
     * left alone when resuming from the pause menu.
     */
    public static long levelTime;
    public static Image shopDigits;
    public static Image priceDigits;
    public static int currentItemIndex;
    public static Image mapImage;
    public static short[] failRetryRect;
    public static short[] failMenuRect;
    public static boolean failRetryPressed;
    public static boolean failMenuPressed;
    public static short[] winNextRect;
    public static short[] winRetryRect;
    public static short[] winMenuRect;
    public static short[] winScoreRect;
    public static short[] winTimeRect;
    public static short[] winItemRect;
    public static short[] winBonusRect;
    public static short[] winTotalRect;
    /**
     * First active TimerSprite of type 9 and first active TimerSprite2 of type 16 found in
     * resetActors; both are reset there.
     */
    public static TimerSprite timerActor;
    public static TimerSprite2 counterActor;
    public static short[][] menuRects;
    public static short[] pauseButtonRect;
    /**
     * Center X of the pause button in 8.8 fixed point, and below the bottom edge Y in the same
     * form, computed once in the constructor.
     */
    public static int pauseButtonX;
    public static int pauseButtonY;
    public static short[][] itemButtonRects;
    public static short[][] itemCountRects;
    public static Image closeImage;
    public static short[][] confirmRects;
    public static String tipText;
    public static Image scoreBar;
    public static Image scoreFrame;
    public static Image dollarIcon;
    public static Image timeFrame;
    public static Image timeBar;
    public static Image timeIcon;
    public static int score;
    public static int gold;
    /**
     * Dialog parameters read when state 18 is entered: box layout, speaking script actor, side of
     * the portrait, portrait action and text id.
     */
    public static short dialogLayout;
    public static short dialogSpeaker;
    public static short dialogSide;
    public static short dialogPortrait;
    public static short dialogTextId;
    public static Actor speaker;
    public static UiSprite portrait;
    /**
     * Play time in milliseconds, recomputed each playing frame as the current time minus
     * startTimeMs; every resume path rebuilds startTimeMs as now minus this value so the clock
     * carries on from where it stopped.
     */
    public static long elapsedMs;
    public static long timeLeftSec;
    /**
     * While set, keyPressed ignores all keys except code 53, which restores stateBeforeKey.
     */
    public static boolean waitingKey;
    public static int messageColorA;
    public static int messageColorB;
    /**
     * Frames since showMessage was called; drawGame flashes the message while this is below 25 and
     * then clears it.
     */
    public static int messageTimer;
    private static int lastColor;
    /**
     * Character range of the dialog page being drawn; drawDialogText pulls dialogEnd back to where
     * a fourth line would begin.
     */
    private static int dialogStart;
    private static int dialogEnd;
    private static int[][] dialogLines;
    private static int[] dialogBox;
    /**
     * Frame count used by dialog layout 2 to press the advance bit by itself after 18 frames.
     */
    private static int dialogAutoTimer;
    private static int[] dialogExtra;
    public static boolean fullVersion;
    public static boolean unlimitedTime;
    private static Image promptFrame;
    private static UiSprite logoAnim;
    /**
     * Step counter of the level loader: loadNextStep acts at values 1, 15, 25, 59 and 80, and a
     * level is started only once the counter reaches 100.
     */
    static int loadCounter;
    /**
     * Value shown by the loading bar; paint raises it by one per frame but holds it at 100 until
     * loadCounter has also reached 100, so the bar cannot finish before the loader.
     */
    private static int loadProgress;
    static int[] levelAnimIds;
    static int[] usedAnimIds;
    private static String dialogText;
    private static int dialogMarkCount;
    private static short[] dialogMarks;
    private static int dialogColor;
    /**
     * setState stores the outgoing state in prevState and the target in nextState before the new
     * state's setup runs, so setup code can branch on where it came from.
     */
    public static byte prevState;
    public static byte state;
    public static byte nextState;
    /**
     * Reset to 0 by every setState; states use it as their own frame timer.
     */
    public static int frameCounter;
    public static boolean frozen;
    /**
     * Level played before the current one; loadNextStep releases that level's animations at its
     * first step.
     */
    public static int prevLevel;
    public static int level;
    public static int selectedLevel;
    /**
     * How startLevel finishes: 0 and 1 go straight to play, 2 may stop at the map screen first;
     * the retry buttons set 1.
     */
    public static byte loadMode;
    /**
     * Background scene picked from level flags at loader step 80 (1, 2, 3, or 0 for none); it
     * chooses the music, the background image and the pause-menu hit boxes.
     */
    public static int scene;
    public static int loadedScene;
    /**
     * Target length of one iteration of run's loop; 70 ms gives roughly 14 frames a second.
     */
    public static long frameMs = 70L;
    public static long tickMs = 70L;
    /**
     * Level actor id that resetActors force-activates as the player.
     */
    private static int playerActorId = 0;
    /**
     * Time limits in milliseconds for the 20 levels, indexed by level; level 0 gets 150000, which
     * is 150 seconds.
     */
    public static final long[] levelTimes = {150000L, 130000L, 120000L, 150000L, 120000L, 200000L, 120000L, 180000L,
            150000L, 120000L, 110000L, 120000L, 110000L, 110000L, 100000L, 100000L, 90000L, 90000L, 80000L, 100000L};
    public static boolean bombRequested = false;
    public static boolean fuelActive = false;
    public static boolean weakened = false;
    public static boolean luckyGrassActive = false;
    public static boolean refinerActive = false;
    public static boolean shieldOn = false;
    public static boolean hookUpgraded = false;
    public static boolean speedBoosted = false;
    public static boolean boosted = false;
    public static boolean slowFlag = false;
    public static boolean freezeFlag = false;
    public static boolean started = false;
    /**
     * Most recent actor built for types 1 to 3 by activateActor.
     */
    public static Actor anchor;
    /**
     * Most recent LinkSprite built for types 8 or 15 by activateActor.
     */
    public static LinkSprite hookLine;
    public static boolean preloadAnimations;
    public static boolean useFirstSequence;
    /**
     * Cleared by keyPressed when a key wait ends in the main menu or a screen opened from it.
     */
    public static int resumeState = -1;
    /**
     * Set by hideNotify so the frame loop that ends while the app is hidden does not exit the
     * host.
     */
    public static boolean suspended = false;
    private static String resFile = "res.bin";
    public static int savedSelection = -1;
    public static int subPage = 0;
    public static int tipIndex = 0;
    public static int selectedScene = -1;
    public static short[] countRect = null;
    public static boolean nextPressed = false;
    public static boolean retryPressed = false;
    public static boolean menuPressed = false;
    public static boolean showItemBar = false;
    public static LevelConfig levelData = LevelConfig.getInstance();
    /**
     * Fixed pool of 40 actor slots; nextActor and prevActor doubly link every slot into either the
     * active or the free list, and drawNext singly links the per-frame draw order.
     */
    public static Actor[] actors = new Actor[40];
    public static int[] nextActor = new int[40];
    public static int[] prevActor = new int[40];
    public static int[] drawNext = new int[40];
    /**
     * Six counters zeroed by startLevel at the start of each attempt.
     */
    public static int[] keyCounters;
    /**
     * Actor type activateActor builds when it is called with a negative id and force; it is reset
     * to -1 after one use.
     */
    public static int forcedType;
    /**
     * Makes the next updateView redraw the whole tile view; resetActors sets it and the first
     * playing frame clears it.
     */
    public static boolean redrawMap;
    private static final int[] textColors;
    private static final Font[] fonts;
    private static final int[] fontOrder;
    private static final int[] colorOrder;
    private static final int[] sizeOrder;
    /**
     * A value of -1 means the level clock starts on the next playing frame.
     */
    public static long startTimeMs;
    /**
     * State to return to once a key wait ends in keyPressed.
     */
    public static byte stateBeforeKey;
    public static String message;
    public static boolean touching;
    /**
     * Pressed flags of the five item buttons: set by touch, cleared on any release, drawn as the
     * pressed frame, and while any is set a tap does not also count as a fire tap.
     */
    public static boolean[] itemPressed;
    public static short[][] pauseRects;
    public static boolean tipVisible;
    /**
     * Frames a tip stays up; showTip starts it at 450.
     */
    public static int tipTimer;
    public static boolean tipFlag;
    /**
     * Goal score of each of the 20 levels; meeting it when time runs out or the level ends decides
     * between the win state 14 and the fail state 13.
     */
    public static int[] levelGoals;
    /**
     * Owned count of each of the five items, saved in its own record; a count of 0 draws that
     * button closed.
     */
    public static int[] itemCounts;
    /**
     * Items of each of the five kinds collected in the current attempt, weighted 50, 70, 140, 100
     * and 140 in the win bonus.
     */
    public static int[] collected;
    public static int[] bestScores;
    /**
     * One byte per level, 1 meaning unlocked; the static initializer unlocks level 0 and each win
     * unlocks the following level.
     */
    public static byte[] levelOpen;
    /**
     * Polled at the top of every paint; its results set fullVersion, gold and unlimitedTime.
     */
    public static android.pay.a_2 payment;
    /**
     * Scratch rectangle shared by the touch handlers; each one overwrites it before testing, so
     * its value is only meaningful inside a single handler call.
     */
    public short[] hitRect;
    public short[] altHitRect;
    /**
     * Hit boxes of the five pause-menu entries, rebuilt on each pause-state touch from the current
     * scene.
     */
    public short[] pauseFirstRect;
    public short[] pauseSecondRect;
    public short[] pauseThirdRect;
    public short[] pauseFourthRect;
    public short[] pauseFifthRect;

    static {
        // Prepares the tile view before any other static state is set up.
        TileRenderer.initView();
        keyCounters = new int[6];
        forcedType = -1;
        redrawMap = true;
        // Colors are 0xRRGGBB ints: 65280 is pure green, 16711680 pure red and 16777215 white.
        textColors = new int[]{255, 255, 65280, 16711680, 16777215};
        fonts = new Font[]{GameTables.fixed8, GameTables.fixed0, GameTables.fixed16};
        // fontOrder, colorOrder and sizeOrder all end up as {0, 1, 2}.
        int[] order = new int[3];
        order[1] = 1;
        order[2] = 2;
        fontOrder = order;
        int[] order1 = new int[3];
        order1[1] = 1;
        order1[2] = 2;
        colorOrder = order1;
        int[] order2 = new int[3];
        order2[1] = 1;
        order2[2] = 2;
        sizeOrder = order2;
        startTimeMs = -1L;
        stateBeforeKey = -1;
        message = "";
        touching = false;
        itemPressed = new boolean[5];
        pauseRects = null;
        tipVisible = false;
        tipTimer = 0;
        tipFlag = false;
        levelGoals = new int[]{1500, 1600, 2500, 2100, 1300, 3000, 3200, 1750, 2500, 3000, 3300, 4000, 3000, 6000, 7000,
                3000, 4500, 5000, 5800, 3000};
        // Both item arrays hold one entry per item button, matching the five rects made in the
        // constructor.
        itemCounts = new int[5];
        collected = new int[5];
        // Twenty entries each, one per level, matching levelTimes and levelGoals; the first level
        // is unlocked on the next line.
        bestScores = new int[20];
        (levelOpen = new byte[20])[0] = 1;
        payment = null;
    }

    public GameView() {
        // Set before the frame thread is created at the end of the constructor, otherwise run
        // would exit at once.
        running = true;
        BuNiaoPS.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Level and script tables must be initialised before UiForm supplies rectangles and before
        // any state setup reads them.
        LevelConfig.init();
        ScriptData.init();
        new UiForm();
        // Shift binds looser than addition, so this is (left + width / 2) << 8; for a rect at x
        // 440 with width 30 the result is 455 * 256 = 116480.
        pauseButtonX = (pauseButtonRect = UiForm.getRect(15, 15))[0] + (pauseButtonRect[2] >> 1) << 8;
        // Bottom edge, top plus height, in 8.8 fixed point; a rect at y 5 with height 30 gives 35
        // * 256 = 8960.
        pauseButtonY = pauseButtonRect[1] + pauseButtonRect[3] << 8;
        itemButtonRects = new short[5][];
        itemCountRects = new short[5][];
        // Form 15 holds the five item buttons at entries 5 to 9 and their count labels at entries
        // 10 to 14.
        for (int index = 0; index < itemButtonRects.length; index++) {
            itemButtonRects[index] = UiForm.getRect(15, index + 5);
            itemCountRects[index] = UiForm.getRect(15, index + 10);
        }
        closeImage = Util.loadImage("close");
        menuBadgeImage = Util.loadImage("moregame");
        scene = 0;
        loadedScene = 0;
        (audio = new SoundManager()).enabled = true;
        audio.loop = true;
        // Each loader keeps the defaults when its record does not exist, so a first run starts
        // with no items, only level 0 open and zero best scores.
        loadRecord("BuNiao_SavaDaoju");
        loadRecord("BuNiao_OpenLevel");
        loadRecord("BuNiao_BestScore");
        waitingKey = false;
        frameCounter = 0;
        // All state variables start at -1 so the first setState finds no outgoing state to tear
        // down.
        loadMode = -1;
        nextState = -1;
        state = -1;
        prevState = -1;
        selectedLevel = -1;
        level = -1;
        prevLevel = -1;
        // Enters state 0, which loads the confirm rects and, when enabled, the splash image.
        setState((byte) 0);
        payment = new android.pay.b_2();
        DataStore payData = DataStore.getInstance();
        // The pay record stores the full-version flag followed by gold, read in that order.
        if (DataStore.exists("BuNiao_IGame_PayData")) {
            payData.openRead("BuNiao_IGame_PayData");
            fullVersion = payData.readBoolean();
            gold = payData.readInt();
            payData.close();
        }
        // Runs after the pay record, so an existing gold record overrides the gold read there; the
        // frame thread is started only once all records and the first state are in place.
        loadRecord("BuNiao_HavaGold");
        (gameThread = new Thread(this)).start();
    }

    // Bit mask of the map cells covered by a rect given in 8.8 fixed point
    private static long cellMask(short[] rect) {
        int left = 0;
        // Cells are 256 units wide and tall, so shifting the last pixel right by 8 gives the last
        // column and last row.
        int maxColumn = tileRenderer.map.pixelWidth - 1 >> 8;
        int bottom = tileRenderer.map.pixelHeight - 1 >> 8;
        // Index 2 is taken as the right edge and index 3 as the bottom edge, each clamped to the
        // map, while left and top are clamped at 0.
        int right = rect[2] >> 8;
        if (right > maxColumn) {
            right = maxColumn;
        }
        int rectBottom = rect[3] >> 8;
        if (rectBottom <= bottom) {
            bottom = rectBottom;
        }
        int top = rect[1] >> 8;
        if (top < 0) {
            top = 0;
        }
        int rectLeft = rect[0] >> 8;
        if (rectLeft >= 0) {
            left = rectLeft;
        }
        // Bits are numbered row by row, so cell (column, row) is bit row * columns + column.
        int columns = maxColumn + 1;
        long mask = 0L;
        // Bit of column 0 in the first covered row; it moves up by a full row of columns for each
        // row.
        long rowBit = 1L << top * columns;
        for (; top <= bottom; top++) {
            // Example: a map 1024 units wide has 4 columns; a rect with left 256, top 0, right 600
            // and bottom 300 covers columns 1 to 2 of rows 0 to 1, setting bits 1, 2, 5 and 6,
            // which is 0x66.
            for (int column = left; column <= right; column++) {
                mask |= rowBit << column;
            }
            rowBit <<= columns;
        }
        return mask;
    }

    /**
     * Takes the head of the free list for the given level actor id, building a fresh actor object
     * of the right subclass when the id is valid or force is set, asks it to load, and on success
     * links the slot at the head of the active list and records it in slotOfActor. Returns null
     * when there is no free slot or load declines.
     */
    private static Actor activateActor(int actorId, boolean force) {
        DebugLog.checkAssert(freeHead >= 0, "No available actor shells!");
        DebugLog.checkAssert(actorId < 0 || slotOfActor[actorId] < 0, "actor #" + actorId + " has been already activated.");
        short slot = (short) freeHead;
        create: {
            if (actorId >= 0 || force) {
                int type;
                if (actorId >= 0) {
                    // Data flag bit 2 skips building a new object unless forced; load is then
                    // called on the object already in the slot.
                    if ((LevelConfig.actorData[LevelConfig.actorIndex[actorId] + 2] & 2) != 0 && !force) {
                        break create;
                    }
                    // Field 0 of the actor's data record gives its type through
                    // LevelConfig.actorType.
                    type = LevelConfig.actorType(LevelConfig.actorData[LevelConfig.actorIndex[actorId] + 0]);
                } else {
                    type = forcedType;
                }
                if (type >= 0) {
                    switch (type) {
                        case 1:
                        case 2:
                        case 3:
                            actors[slot] = new FollowSprite();
                            anchor = actors[slot];
                            break;
                        case 4:
                            actors[slot] = new ShieldSprite();
                            break;
                        case 5:
                            actors[slot] = new StepSprite();
                            break;
                        case 6:
                            actors[slot] = new ItemSprite();
                            break;
                        case 7:
                            actors[slot] = new PatrolEnemy();
                            break;
                        case 8:
                        case 15:
                            actors[slot] = new LinkSprite();
                            hookLine = (LinkSprite) actors[slot];
                            break;
                        case 9:
                            actors[slot] = new TimerSprite();
                            break;
                        case 16:
                            actors[slot] = new TimerSprite2();
                            break;
                        default:
                            // Slot 0 holds the player; it is never replaced by a generic Actor for
                            // an unknown type.
                            if (actors[slot] != player) {
                                actors[slot] = new Actor();
                                actors[slot].layer = 50;
                            }
                            break;
                    }
                    // A slot number of -1 marks the object as not yet placed; load then receives
                    // the real slot.
                    actors[slot].actorSlot = -1;
                    // forcedType is one-shot: once used it returns to -1 so the next activation
                    // reads its type from level data again.
                    if (forcedType >= 0) {
                        forcedType = -1;
                    }
                }
            }
        }
        Actor actor;
        if (slot < 0) {
            actor = null;
        } else if (actors[slot].load(slot, actorId, force)) {
            if (actorId >= 0) {
                slotOfActor[actorId] = slot;
            }
            // Unlinking from the free list: the next free slot becomes the new free head with no
            // predecessor.
            if ((freeHead = nextActor[slot]) >= 0) {
                prevActor[freeHead] = -1;
            }
            // Pushing onto the active list, so the newest actor is walked first by updateActors
            // and drawWorld.
            nextActor[slot] = activeHead;
            if (activeHead >= 0) {
                prevActor[activeHead] = slot;
            }
            activeHead = slot;
            DebugLog.incrementActorCount();
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Changes screen in two passes: the first switch undoes what the outgoing state built, the
     * second prepares the incoming one, and finally state is set and frameCounter reset. Code that
     * runs inside the second pass still sees the old value in state, with the target only in
     * nextState.
     */
    public static void setState(byte newState) {
        switch (prevState = state) {
            case 0:
                frameCounter = 0;
                break;
            case 1:
                logoAnim = null;
                // Releases the logo animation set and its images once the logo screen is left.
                UiResources.release(new int[1], LevelConfig.logoAnimations, LevelConfig.logoImages);
                break;
            case 2:
                Screens.close();
                break;
            case 5:
                Screens.close();
                break;
            case 6:
                Screens.close();
                break;
            case 7:
                Screens.close();
                break;
            case 8:
                Screens.close();
                break;
            case 9:
                Screens.close();
                break;
            case 10:
                // Leaving the loading screen drops its tip, bar image and panel player, then
                // starts the music matching the loaded scene, 0 when no scene flag was set.
                tipRect = null;
                Screens.close();
                loadingImage = null;
                if (UiForm.overlayPlayers[1] != null) {
                    UiForm.overlayPlayers[1].release();
                    UiForm.overlayPlayers[1] = null;
                }
                switch (scene) {
                    case 1:
                        audio.play(1);
                        break;
                    case 2:
                        audio.play(2);
                        break;
                    case 3:
                        audio.play(3);
                        break;
                    default:
                        audio.play(0);
                        break;
                }
                break;
            case 11:
                // Leaving play clears the pause and freeze flags so the next entry starts running.
                timerHeld = false;
                paused = false;
                frozen = false;
                Screens.close();
                break;
            case 13:
                failRetryRect = null;
                failMenuRect = null;
                failRetryPressed = false;
                failMenuPressed = false;
                break;
            case 14:
                winNextRect = null;
                winRetryRect = null;
                winMenuRect = null;
                winScoreRect = null;
                winTimeRect = null;
                winItemRect = null;
                winBonusRect = null;
                winTotalRect = null;
                awardImage = null;
                clearBonus = 0;
                itemBonus = 0;
                totalBonus = 0;
                nextPressed = false;
                retryPressed = false;
                menuPressed = false;
                break;
            case 15:
                // Key bits are cleared on leaving the pause menu so the button that closed it is
                // not seen by play.
                KeyState.clear();
                break;
            case 16:
                Screens.close();
                break;
            case 18:
                if (speaker != null) {
                    speaker = null;
                }
                dialogText = null;
                dialogMarkCount = 0;
                dialogMarks = null;
                dialogLines = null;
                dialogBox = null;
                dialogExtra = null;
                if (portrait != null) {
                    portrait.release();
                    portrait = null;
                }
                break;
            case 21:
                // Restores the menu selection saved when state 21 was entered.
                Screens.selection = savedSelection;
                savedSelection = -1;
                subPage = 0;
                Screens.armed = false;
                Screens.close();
                break;
            case 22:
                frameCounter = 0;
                // Leaving the map drops its image and resets the loader counter before playing the
                // scene music.
                mapImage = null;
                KeyState.clear();
                loadCounter = 0;
                switch (scene) {
                    case 1:
                        audio.play(1);
                        break;
                    case 2:
                        audio.play(2);
                        break;
                    case 3:
                        audio.play(3);
                        break;
                    default:
                        audio.play(0);
                        break;
                }
                break;
            case 23:
                currentItemIndex = -1;
                KeyState.clear();
                shopDigits = null;
                priceDigits = null;
                Screens.close();
                break;
            case 50:
                countDigits = null;
                break;
            case 100:
                closePrompt();
                break;
            case 101:
                closePrompt();
                break;
            default:
                break;
        }
        nextState = newState;
        switch (newState) {
            case 0:
                frameCounter = 0;
                if (DebugLog.showSplash) {
                    splashImage = Util.loadImage("aiyouxi");
                }
                confirmRects = new short[2][];
                for (int index = 0; index < confirmRects.length; index++) {
                    confirmRects[index] = UiForm.getRect(13, index + 3);
                }
                break;
            case 1:
                (logoAnim = new UiSprite(LevelConfig.logoAnimations[0])).setPosition(240, 160);
                logoAnim.start(8);
                break;
            case 2:
                Screens.openConfirm();
                break;
            case 3:
                tipVisible = false;
                tipFlag = false;
                if (prevState == 16 || prevState == 13) {
                    // Returning from the options screen or the fail screen starts the menu with
                    // its first entry selected.
                    Screens.selection = 0;
                }
                if (menuImage == null) {
                    menuImage = Util.loadImage("menu");
                }
                // The menu draws from UiForm's animation set, so the active set is switched before
                // the menu opens.
                UiResources.activeAnimations = UiForm.animations;
                Screens.openMenu();
                showResumeDialog = false;
                break;
            case 4:
                // Any level already played makes the continue screen start on its second page.
                if (level > 0) {
                    subPage = 1;
                }
                break;
            case 5:
                {
                    Storage.put("HJKG_GAME_SCORE", 6);
                    Screens.openScores();
                    break;
                }
            case 6:
                Screens.openHelp();
                break;
            case 7:
                Screens.openAbout();
                break;
            case 8:
                Screens.openConfirm();
                break;
            case 9:
                Screens.openExit();
                break;
            case 10:
                {
                    menuImage = null;
                    // Both loader counters start from zero so the bar and the loader thread begin
                    // together.
                    loadCounter = 0;
                    loadProgress = 0;
                    totalItems = 0;
                    startLoader();
                    if (random == null) {
                        random = new Random();
                    }
                    // Picks one of five tips, 1 to 5; the tip text is index minus one in
                    // itemDescriptions.
                    tipIndex = Math.abs(random.nextInt()) % 5 + 1;
                    tipRect = UiForm.getRect(16, 3);
                    // Wrapped lines are built only when none are present, and as many lines are
                    // shown as fit at 18 pixels each.
                    if (Screens.helpLines == null) {
                        Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[tipIndex - 1], GameTables.fixed8, tipRect[2]);
                    }
                    Screens.visibleLines = (short) (tipRect[3] / 18);
                    Screens.scrollOffset = 0;
                    progressRect = UiForm.getRect(16, 5);
                    loadingImage = Util.loadImage("load");
                    // The panel player is animated along the bar by paint and released when
                    // loading ends.
                    UiForm.overlayPlayers[1] = UiForm.createPanel();
                    UiForm.playSprite(UiForm.overlayPlayers[1], UiForm.panelFrame);
                    UiForm.overlayPlayers[1].start(UiForm.panelFrame);
                    break;
                }
            case 11:
                startPlaying();
                break;
            case 13:
                failRetryRect = UiForm.getRect(5, 2);
                failMenuRect = UiForm.getRect(5, 3);
                failRetryPressed = false;
                failMenuPressed = false;
                break;
            case 14:
                winNextRect = UiForm.getRect(4, 6);
                winRetryRect = UiForm.getRect(4, 4);
                winMenuRect = UiForm.getRect(4, 5);
                winScoreRect = UiForm.getRect(4, 12);
                winTimeRect = UiForm.getRect(4, 13);
                winItemRect = UiForm.getRect(4, 14);
                winBonusRect = UiForm.getRect(4, 15);
                winTotalRect = UiForm.getRect(4, 16);
                if (awardImage == null) {
                    awardImage = Util.loadImage("awardnum");
                }
                // Win bonus example: with levelDone set the clear bonus is 200; collected {2, 1,
                // 0, 0, 1} gives 100 + 70 + 140 = 310 for items, so totalBonus is 510 and that is
                // added to gold.
                if (levelDone) {
                    clearBonus = 200;
                } else {
                    clearBonus = 100;
                }
                itemBonus = collected[0] * 50 + collected[1] * 70 + collected[2] * 140 + collected[3] * 100
                        + collected[4] * 140;
                totalBonus = clearBonus + itemBonus;
                gold += totalBonus;
                nextPressed = false;
                retryPressed = false;
                menuPressed = false;
                // Gold is saved on every win, best score only when beaten, and the open-level
                // record every time.
                saveRecord("BuNiao_HavaGold");
                if (bestScores[level] < score) {
                    bestScores[level] = score;
                    saveRecord("BuNiao_BestScore");
                }
                // The last level, 19, has no following level to unlock.
                if (level < 19) {
                    levelOpen[level + 1] = 1;
                }
                saveRecord("BuNiao_OpenLevel");
                // Bought unlimited time lasts only until the next win.
                unlimitedTime = false;
                break;
            case 15:
                Screens.selection = -1;
                // Pause rects are loaded once and kept; key bits are cleared so the key that
                // paused does not select an entry.
                loadPauseRects();
                KeyState.clear();
                break;
            case 16:
                Screens.openOptions();
                break;
            case 18:
                {
                    speaker = ScriptData.getActor(dialogSpeaker);
                    // One particular stored text is replaced by a different fixed string before it
                    // is shown.
                    if ("\u63090\u952e\u5207\u6362\u4eba\u7269".equals(dialogText = ScriptData.texts[dialogTextId])) {
                        dialogText = "\u70b9\u51fb\u5c4f\u5e55\u53f3\u4e0a\u89d2\u7684\u56fe\u6807\u5207\u6362\u4eba\u7269";
                    }
                    // Marks come in triples, so the count is the array length divided by three.
                    dialogMarkCount = (dialogMarks = ScriptData.textMarks[dialogTextId]).length / 3;
                    short portraitAction = dialogPortrait;
                    // A portrait is drawn only when the dialog names an action and the level has a
                    // portrait animation; side 1 places it at x 440 instead of 30.
                    if (portraitAction != -1 && LevelConfig.portraitAnim >= 0) {
                        short animIndex = LevelConfig.portraitAnim;
                        int portraitX = 30;
                        if (dialogSide == 1) {
                            portraitX = 440;
                        }
                        if (portrait == null) {
                            portrait = new UiSprite(LevelConfig.animations[animIndex], portraitX, portraitAction, (byte) 0);
                        }
                    }
                    // The first page starts at character 0 and is allowed to run to the end until
                    // drawDialogText finds where it must stop.
                    dialogStart = 0;
                    dialogEnd = dialogText.length();
                    dialogColor = 16777215;
                    switch (dialogLayout) {
                        case 0:
                        case 2:
                        case 3:
                            {
                                // Layouts 0, 2 and 3 open a box along the bottom of the screen,
                                // layout 1 one in the middle; dialogBox index 0 is unused and 1 to
                                // 4 hold x, y, width and height.
                                ScreenEffects.window = ScreenEffects.openWindow(10, 242, 460, 64);
                                int[] box = new int[5];
                                box[1] = 10;
                                box[2] = 242;
                                box[3] = 460;
                                box[4] = 64;
                                dialogBox = box;
                                // Returning early skips the common tail, so state and frameCounter
                                // are set here in each branch.
                                state = newState;
                                frameCounter = 0;
                                return;
                            }
                        case 1:
                            {
                                ScreenEffects.window = ScreenEffects.openWindow(20, 120, 440, 80);
                                int[] box = new int[5];
                                box[1] = 20;
                                box[2] = 120;
                                box[3] = 440;
                                box[4] = 80;
                                dialogBox = box;
                                state = newState;
                                frameCounter = 0;
                                return;
                            }
                        default:
                            state = newState;
                            frameCounter = 0;
                            return;
                    }
                }
            case 21:
                // The menu selection is saved so it can be restored when the quit dialog closes.
                savedSelection = Screens.selection;
                Screens.selection = -1;
                Screens.armed = false;
                Screens.openQuit();
                break;
            case 22:
                frameCounter = 0;
                mapImage = Util.loadImage("map");
                if (level == 0) {
                    mapStep = 0;
                } else if (loadMode == 2) {
                    mapStep++;
                }
                if (loadMode != 2) {
                    menuImage = null;
                    unloadLevel(true);
                    loadCounter = 0;
                    totalItems = 0;
                    startLoader();
                    // Music stops only when the map is reached from the main menu.
                    if (prevState == 3) {
                        audio.stop();
                    }
                }
                break;
            case 23:
                currentItemIndex = -1;
                shopDigits = Util.loadImage("shuzishangchen");
                priceDigits = Util.loadImage("shuzijiage");
                Screens.openShop();
                break;
            case 50:
                Screens.openLevelSelect();
                if (countDigits == null) {
                    countDigits = Util.loadImage("shuziCount");
                }
                if (awardImage == null) {
                    awardImage = Util.loadImage("awardnum");
                }
                break;
            case 100:
                openPrompt();
                break;
            case 101:
                openPrompt();
                break;
            default:
                break;
        }
        state = newState;
        frameCounter = 0;
    }

    public static void openSafely(GameHost host, String address) {
        try {
            // Any exception from opening the address is discarded, so callers never see a failure.
            host.open(address);
        } catch (Exception e) {}
    }

    public static void clearScreen(Canvas g, int color) {
        g.setColor(color);
        // The canvas is always the fixed 480 by 320 game space.
        g.setClip(0, 0, 480, 320);
        g.fillRect(0, 0, 480, 320);
    }

    private static void drawAnim(Canvas g, UiSprite anim) {
        // Level animations draw from the level image set, so it is made active first; the sprite
        // advances after drawing so the current frame is shown first.
        UiResources.activeAnimations = LevelConfig.images;
        if (anim != null) {
            anim.draw(g);
            anim.advance();
        }
    }

    /**
     * Draws text character by character inside the rect with a 25 pixel margin, starting a new
     * line when the next character would cross the right margin and stepping down by font height
     * plus 5.
     */
    private static void drawWrapped(Canvas g, String text, short[] rect) {
        g.setColor(16747520);
        int x = rect[0] + 25;
        int y = rect[1] + 25;
        for (int index = 0; index < text.length(); index++) {
            char ch = text.charAt(index);
            if (g.getFont().charWidth(ch) + x > rect[0] + rect[2] - 25) {
                x = rect[0] + 25;
                y += g.getFont().getHeight() + 5;
            }
            g.drawChar(ch, x, y);
            x += g.getFont().charWidth(ch);
        }
    }

    /**
     * Draws one page of the dialog starting at dialogStart, applying position marks as it goes and
     * breaking lines at marks or at the box's right edge. It also moves dialogEnd: to the first
     * character of a fourth line when the text overflows, or to the full length once the last
     * character fits.
     */
    private static void drawDialogText(Canvas g, int[] box) {
        int x = box[1] + 4;
        int y = box[2];
        g.setColor(dialogColor);
        g.setFont(GameTables.fixed8);
        int index = dialogStart;
        int line = 0;
        for (; index < dialogEnd; index++) {
            int markIndex = 0;
            int offset = 0;
            int newLine;
            // Each mark is three shorts: text position, kind and argument
            match: while (true) {
                // Marks are searched from the first one for every character, so a mark applies at
                // exactly the character position it names.
                if (markIndex < dialogMarks.length / 3) {
                    if (index != dialogMarks[offset + 0]) {
                        offset += 3;
                        markIndex++;
                        continue;
                    }
                    switch (dialogMarks[offset + 1]) {
                        case 0:
                            // Kind 0 forces a line break before this character.
                            newLine = 1;
                            break match;
                        case 1:
                            if (speaker != null) {
                                offset += 2;
                                // Kind 1 sets the speaker's action to the argument minus one; it
                                // is skipped when there is no speaker.
                                speaker.setAction(dialogMarks[offset] - 1);
                                newLine = 0;
                                break match;
                            }
                            break;
                        case 2:
                            {
                                offset += 2;
                                short style = dialogMarks[offset];
                                // Kind 2 switches color and font to the text style named by the
                                // argument; kind 3 returns to style 0.
                                g.setColor(colorOf(style));
                                g.setFont(fontOf(style));
                                newLine = 0;
                                break match;
                            }
                        case 3:
                            g.setColor(colorOf(0));
                            g.setFont(fontOf(0));
                            newLine = 0;
                            break match;
                        default:
                            {
                                markIndex++;
                                System.out.println("matchDialogSign():no match the dialog text sign = " + dialogMarks[markIndex]);
                                newLine = 0;
                                break match;
                            }
                    }
                }
                newLine = 0;
                break;
            }
            char ch = dialogText.charAt(index);
            if (newLine != 0 || g.getFont().charWidth(ch) + x > box[1] + box[3]) {
                line++;
                x = box[1] + 4;
                y += GameTables.lineHeight + 1;
                // The third break means a fourth line would be needed, so the page ends here and
                // this character becomes the start of the next page.
                if (line >= 3) {
                    dialogEnd = index;
                    continue;
                }
            }
            lastColor = g.getColor();
            g.setColor(lastColor);
            g.drawChar(ch, x, y);
            x += g.getFont().charWidth(ch);
            // Reaching the last character marks the whole text as shown, which paint uses to close
            // the dialog on the next advance.
            if (index == dialogText.length() - 1) {
                dialogEnd = dialogText.length();
            }
        }
        // The color in force at the end is kept so the next page continues in it.
        lastColor = g.getColor();
    }

    public static void showMessage(String text) {
        message = text;
        // Two flash colors the message alternates between, restarting the 25-frame display window.
        messageColorA = 11440687;
        messageColorB = 16580352;
        messageTimer = 0;
    }

    /**
     * Drops everything tied to the loaded level: actor data, triggers, scripts, level images and
     * item effect flags; with full set it also disposes every level animation and image and the
     * tile dirty bits. The scene returns to 0 only when a map had been loaded.
     */
    public static void unloadLevel(boolean full) {
        LevelConfig.actorData = null;
        LevelConfig.actorIndex = null;
        slotOfActor = null;
        actorCellMasks = null;
        if (tileRenderer != null) {
            tileRenderer.map.unload(full);
            scene = 0;
        }
        if (full) {
            for (int index = 0; index < LevelConfig.animCount; index++) {
                if (LevelConfig.animations[index] != null) {
                    LevelConfig.animations[index].dispose();
                    LevelConfig.animations[index] = null;
                }
            }
            for (int index = 0; index < LevelConfig.images.length; index++) {
                if (LevelConfig.images[index] != null) {
                    LevelConfig.images[index].release();
                    LevelConfig.images[index] = null;
                }
            }
            TileMap.dirtyBits = null;
        }
        LevelConfig.triggers = null;
        LevelConfig.paths = null;
        LevelConfig.areas = null;
        LevelConfig.events = null;
        scriptActor = -1;
        sceneFrame = -1;
        scriptLine = -1;
        ScriptData.scripts = null;
        ScriptData.labels = null;
        ScriptData.texts = null;
        levelLayerImage = null;
        levelDecorImage = null;
        levelOverlayImage = null;
        levelFrameImage = null;
        levelIconImage = null;
        levelHintImage = null;
        levelBannerImage = null;
        scoreDigits = null;
        countDigits = null;
        levelTitleImage = null;
        refinerActive = false;
        weakened = false;
        luckyGrassActive = false;
        fuelActive = false;
        shieldOn = false;
        hookUpgraded = false;
        speedBoosted = false;
        boosted = false;
        slowFlag = false;
        freezeFlag = false;
        backgroundImage = null;
        // Requests garbage collection after dropping the level so the next load has room.
        System.gc();
    }

    /**
     * Sends key 6 when the point lies in the given rect, or in a default bottom-left box at 0, 270
     * of size 72 by 50 when rect is null, and returns whether it did.
     */
    private boolean tapLeftSoft(short[] rect, int x, int y) {
        boolean hit = false;
        if (rect == null) {
            short[] area = new short[4];
            area[1] = 270;
            area[2] = 72;
            area[3] = 50;
            hitRect = area;
            if (!Util.contains(hitRect, x, y)) {
                return hit;
            }
            keyPressed(6);
        } else {
            if (!Util.contains(rect, x, y)) {
                return hit;
            }
            keyPressed(6);
        }
        return true;
    }

    private static short[] actorBounds(int actorId, short[] rect) {
        // Fields 10 to 13 of the actor's data record are its bounds; they are copied into the
        // caller's array, which is returned so calls can be nested, as with the shared Actor.boxA.
        System.arraycopy(LevelConfig.actorData, LevelConfig.actorIndex[actorId] + 10, rect, 0, 4);
        return rect;
    }

    public static final DataInputStream openData(String name) {
        // Wraps an asset stream; the caller closes it.
        return new DataInputStream(AssetLoader.open(name));
    }

    public static void drawMenuScreen(Canvas g) {
        g.setClip(0, 0, 480, 320);
        // Anchor 20 draws from the top-left corner.
        g.drawImage(menuImage, 0, 0, 20);
        Screens.drawMenu(g);
        g.drawImage(menuBadgeImage, 30, 275, 20);
    }

    public static boolean hasSceneFlag(byte flag) {
        // Tests one bit of the level flags; loadNextStep passes 4, 8 and 2 to choose the scene.
        return (LevelConfig.flags & flag) != 0;
    }

    /**
     * Sends key 7 when the point lies in the given rect, or in a default bottom-right box at 430,
     * 270 of size 50 by 50 when rect is null, and returns whether it did.
     */
    private boolean tapRightSoft(short[] rect, int x, int y) {
        boolean hit = false;
        if (rect == null) {
            hitRect = new short[]{430, 270, 50, 50};
            if (!Util.contains(hitRect, x, y)) {
                return hit;
            }
            keyPressed(7);
        } else {
            if (!Util.contains(rect, x, y)) {
                return hit;
            }
            keyPressed(7);
        }
        return true;
    }

    /**
     * Asks the actor in the slot to leave; if it agrees, the slot is unlinked from the active
     * list, pushed onto the free list and the actor returned; otherwise the slot stays active and
     * null is returned.
     */
    public static Actor deactivateActor(int slot) {
        int actorId = actors[slot].slotIndex;
        DebugLog.checkAssert(actorId < 0 || slotOfActor[actorId] >= 0, "actor " + actorId + " has not been activated yet.");
        Actor actor;
        if (actors[slot].leaveScreen()) {
            if (actorId >= 0) {
                slotOfActor[actorId] = -1;
            }
            // Unlinking works whether the slot is at the head, the middle or the end of the active
            // list.
            if (prevActor[slot] >= 0) {
                nextActor[prevActor[slot]] = nextActor[slot];
            } else {
                activeHead = nextActor[slot];
            }
            if (nextActor[slot] >= 0) {
                prevActor[nextActor[slot]] = prevActor[slot];
            }
            prevActor[slot] = -1;
            // The freed slot becomes the new free head, so the next activation reuses it first.
            nextActor[slot] = freeHead;
            if (freeHead >= 0) {
                prevActor[freeHead] = slot;
            }
            freeHead = slot;
            DebugLog.activeActorCount--;
            if (DebugLog.traceEnabled) {
                DebugLog.trace(" -- _active_actors_count " + DebugLog.activeActorCount);
            }
            actor = actors[slot];
        } else {
            actor = null;
        }
        return actor;
    }

    /**
     * Draws a playing frame: background, sorted actors, the flashing message, HUD bars for score
     * and time, and the item buttons.
     */
    public static void drawGame(Canvas g) {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, 240, 160, 3);
        }
        drawWorld(g);
        // The message alternates between its two color pairs every frame, and on level 0 sits
        // further left and lower.
        if (!message.equals("") && messageTimer < 25) {
            if (level == 0) {
                if (messageTimer % 2 == 0) {
                    Util.drawOutlined(g, message, 410, 53, 24, messageColorA, 2097666);
                } else {
                    Util.drawOutlined(g, message, 410, 53, 24, messageColorB, 16723968);
                }
            } else if (messageTimer % 2 == 0) {
                Util.drawOutlined(g, message, 460, 36, 24, messageColorA, 2097666);
            } else {
                Util.drawOutlined(g, message, 460, 36, 24, messageColorB, 16723968);
            }
        } else {
            message = "";
        }
        if (paused) {
            UiForm.drawWidgetFrame(g, 15, 1, 1);
        } else {
            UiForm.drawWidgetFrame(g, 15, 1, 0);
        }
        UiForm.drawWidgetFrame(g, 15, 2, 0);
        g.setClip(0, 0, 480, 320);
        Util.drawDigits(g, scoreDigits, new StringBuilder(String.valueOf(score)).append("/").append(levelGoals[level]).toString(),
                new short[]{88, 3, 8, 10});
        g.drawImage(dollarIcon, 1, 1, 20);
        g.drawImage(scoreFrame, 35, 30, 36);
        // The score bar is clipped to its share of the goal: with goal 1500, score 750 and a bar
        // 100 pixels wide it shows 50 pixels; at or above the goal it shows in full.
        if (score >= levelGoals[level]) {
            g.setClip(37, 15, scoreBar.getWidth(), scoreBar.getHeight());
            g.drawImage(scoreBar, 37, 15, 20);
        } else {
            g.setClip(37, 15, score * scoreBar.getWidth() / levelGoals[level], scoreBar.getHeight());
            g.drawImage(scoreBar, 37, 15, 20);
        }
        // The time bar shrinks as time passes: with 150000 ms allowed, 30000 ms gone and a bar 100
        // pixels wide, 80 pixels remain.
        int timeWidth = (int) (timeBar.getWidth() - elapsedMs * timeBar.getWidth() / levelTime);
        g.setClip(0, 0, 480, 320);
        g.drawImage(timeIcon, 355, 1, 20);
        g.drawImage(timeFrame, 391, 30, 36);
        g.setClip(394, 15, timeWidth, timeBar.getHeight());
        g.drawImage(timeBar, 394, 15, 20);
        g.setClip(0, 0, 480, 320);
        drawItemButtons(g);
    }

    public static void showTip(String text) {
        tipText = text;
        // A tip stays up for 450 frames, about 31 seconds at 70 ms a frame.
        tipTimer = 450;
    }

    private void tapFire(short[] rect, int x, int y) {
        if (Util.contains(rect, x, y)) {
            keyPressed(5);
        }
    }

    /**
     * Returns the pool actor for a level actor id, first force-activating and resetting it when it
     * is asleep.
     */
    public static Actor getActor(int actorId) {
        if (slotOfActor[actorId] < 0) {
            activateActor(actorId, true).reset();
        }
        return actors[slotOfActor[actorId]];
    }

    public static void releaseHudImages() {
        scoreDigits = null;
        countDigits = null;
        scoreBar = null;
        scoreFrame = null;
        dollarIcon = null;
        timeFrame = null;
        timeBar = null;
        timeIcon = null;
    }

    public static void drawPauseScreen(Canvas g) {
        Screens.paintPauseMenu(g);
    }

    /**
     * Writes one record chosen by key: gold as one int, item counts as five ints, open levels as
     * twenty bytes, or best scores as twenty ints; any other key writes nothing.
     */
    public static void saveRecord(String key) {
        int index = 0;
        if (key.equals("BuNiao_HavaGold")) {
            DataStore store = DataStore.getInstance();
            store.openWrite("BuNiao_HavaGold");
            store.writeInt(gold);
            store.commit();
        } else {
            if (key.equals("BuNiao_SavaDaoju")) {
                DataStore store = DataStore.getInstance();
                store.openWrite("BuNiao_SavaDaoju");
                for (; index < itemCounts.length; index++) {
                    store.writeInt(itemCounts[index]);
                }
                store.commit();
                return;
            }
            if (key.equals("BuNiao_OpenLevel")) {
                DataStore store = DataStore.getInstance();
                store.openWrite("BuNiao_OpenLevel");
                for (; index < levelOpen.length; index++) {
                    store.writeByte(levelOpen[index]);
                }
                store.commit();
                return;
            }
            if (key.equals("BuNiao_BestScore")) {
                DataStore store = DataStore.getInstance();
                store.openWrite("BuNiao_BestScore");
                for (; index < bestScores.length; index++) {
                    store.writeInt(bestScores[index]);
                }
                store.commit();
                return;
            }
        }
    }

    /**
     * Field 1 of a text style picks one of three fonts, defaulting to the first for unknown
     * values.
     */
    private static Font fontOf(int style) {
        Font font;
        switch (LevelConfig.textStyles[style][1]) {
            case 0:
                font = GameTables.fixed8;
                break;
            case 1:
                font = GameTables.fixed0;
                break;
            case 2:
                font = GameTables.fixed16;
                break;
            default:
                font = GameTables.fixed8;
                break;
        }
        return font;
    }

    /**
     * Form 13 entries 3 and 4 map to keys 6 and 7; either clears the selection.
     */
    private void handleConfirmTouch(int x, int y) {
        hitRect = UiForm.getRect(13, 3);
        if (Util.contains(hitRect, x, y)) {
            keyPressed(6);
            Screens.selection = -1;
        }
        hitRect = UiForm.getRect(13, 4);
        if (Util.contains(hitRect, x, y)) {
            Screens.selection = -1;
            keyPressed(7);
        }
    }

    /**
     * Draws each of the five item buttons: closed with a cross when the count is zero, pressed or
     * normal otherwise, then its count in digits.
     */
    private static void drawItemButtons(Canvas g) {
        for (int index = 0; index < itemCounts.length; index++) {
            if (itemCounts[index] <= 0) {
                int centerX = itemButtonRects[index][0] + (itemButtonRects[index][2] >> 1);
                int centerY = itemButtonRects[index][1] + (itemButtonRects[index][3] >> 1);
                UiForm.drawWidgetFrame(g, 15, index + 5, index + 1);
                g.drawImage(closeImage, centerX, centerY, 3);
            } else if (index == 0) {
                // The first item is usable only while the player is returning with an item that is
                // not in action 6, not bombed, not a ShieldSprite, and with no bomb already
                // requested; otherwise it is drawn closed.
                if (BirdPlayer.returning && player.hitItem != null && player.hitItem.currentAction != 6
                        && !player.hitItem.bombed && !bombRequested && !(player.hitItem instanceof ShieldSprite)) {
                    if (itemPressed[index]) {
                        // Pressed frames sit five after the normal ones: item 0 uses frame 6
                        // instead of 1.
                        UiForm.drawWidgetFrame(g, 15, index + 5, index + 1 + 5);
                    } else {
                        UiForm.drawWidgetFrame(g, 15, index + 5, index + 1);
                    }
                } else {
                    int centerX = itemButtonRects[index][0] + (itemButtonRects[index][2] >> 1);
                    int centerY = itemButtonRects[index][1] + (itemButtonRects[index][3] >> 1);
                    UiForm.drawWidgetFrame(g, 15, index + 5, index + 1);
                    g.drawImage(closeImage, centerX, centerY, 3);
                }
            } else if (itemPressed[index]) {
                UiForm.drawWidgetFrame(g, 15, index + 5, index + 1 + 5);
            } else {
                UiForm.drawWidgetFrame(g, 15, index + 5, index + 1);
            }
            // The count is drawn clipped to its own label rect from form 15.
            countRect = UiForm.getRect(15, index + 10);
            g.setClip(countRect[0], countRect[1], countRect[2], countRect[3]);
            Util.drawDigits(g, countDigits, new StringBuilder(String.valueOf(itemCounts[index])).toString(),
                    new int[]{countRect[0] + 2, countRect[1] - 1, 16, 12});
        }
    }

    /**
     * Reads the record chosen by key in the same layout saveRecord writes; a missing record leaves
     * the fields as they are.
     */
    private static void loadRecord(String key) {
        int index = 0;
        if (key.equals("BuNiao_HavaGold")) {
            DataStore store = DataStore.getInstance();
            if (DataStore.exists("BuNiao_HavaGold")) {
                store.openRead("BuNiao_HavaGold");
                gold = store.readInt();
                store.close();
            }
        } else if (key.equals("BuNiao_SavaDaoju")) {
            DataStore store = DataStore.getInstance();
            if (DataStore.exists("BuNiao_SavaDaoju")) {
                store.openRead("BuNiao_SavaDaoju");
                for (; index < itemCounts.length; index++) {
                    itemCounts[index] = store.readInt();
                }
                store.close();
                return;
            }
        } else if (key.equals("BuNiao_OpenLevel")) {
            DataStore store = DataStore.getInstance();
            if (DataStore.exists("BuNiao_OpenLevel")) {
                store.openRead("BuNiao_OpenLevel");
                for (; index < levelOpen.length; index++) {
                    levelOpen[index] = store.readByte();
                }
                store.close();
                return;
            }
        } else if (key.equals("BuNiao_BestScore")) {
            DataStore store = DataStore.getInstance();
            if (DataStore.exists("BuNiao_BestScore")) {
                store.openRead("BuNiao_BestScore");
                for (; index < bestScores.length; index++) {
                    bestScores[index] = store.readInt();
                }
                store.close();
                return;
            }
        }
    }

    // One step of level loading, run repeatedly by the loader thread
    static int loadNextStep() {
        // Step 1 drops the previous level's data and releases the animations that level used.
        if (loadCounter == 1) {
            unloadLevel(false);
            if (GameView.prevLevel != -1) {
                int previous = GameView.prevLevel;
                int[] ids;
                if (previous != -1) {
                    // Builds a bitset of the previous level's animation ids and reads it back,
                    // giving a sorted list without duplicates: ids {70, 3, 3} set bit 3 of word 0
                    // and bit 6 of word 1, and the scan yields [3, 70].
                    long[] used = new long[LevelConfig.animCount / 64 + 1];
                    for (int index = LevelConfig.levelAnimations[previous].length - 1; index >= 0; index--) {
                        short anim = LevelConfig.levelAnimations[previous][index];
                        used[anim / 64] |= 1L << anim % 64;
                    }
                    int[] found = new int[LevelConfig.animCount];
                    int count = 0;
                    for (int anim = 0; anim < LevelConfig.animCount; anim++) {
                        int word = anim / 64;
                        if ((1L << anim % 64 & used[word]) != 0L) {
                            found[count] = anim;
                            count++;
                        }
                    }
                    ids = new int[count];
                    System.arraycopy(found, 0, ids, 0, count);
                } else {
                    ids = null;
                }
                usedAnimIds = ids;
                UiResources.release(ids, LevelConfig.animations, LevelConfig.images);
            }
            System.gc();
        } else if (loadCounter == 15) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            TileMap mapData = TileMap.getInstance();
            // Step 15 loads the map for the current level and its scripts.
            mapData.load(level, "map.bin");
            tileRenderer = new TileRenderer(mapData);
            System.out.println("Map Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
            ScriptData.load(level);
        } else if (loadCounter == 25) {
            // Step 25 collects the animation ids this level needs; step 59 then loads them.
            levelAnimIds = UiResources.idsForLevel(level);
        } else if (loadCounter == 59) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            UiResources.loadAll("animation.bin", levelAnimIds, LevelConfig.animations, LevelConfig.images);
            UiResources.activeAnimations = LevelConfig.images;
            loadCounter = 59;
            System.out.println("Animation Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
        } else if (loadCounter == 80) {
            long freeMemory = Runtime.getRuntime().freeMemory();
            LevelConfig.load(level);
            // Step 80 loads level settings, then picks the scene with flag 4 checked first, then
            // 8, then 2, and loads the matching background.
            if (hasSceneFlag((byte) 4)) {
                scene = 1;
            } else if (hasSceneFlag((byte) 8)) {
                scene = 2;
            } else if (hasSceneFlag((byte) 2)) {
                scene = 3;
            }
            if (scene > 0) {
                backgroundImage = Util.loadImage("bg" + scene);
            }
            System.out.println("Scenes+Script Mem  :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1023L + "k");
        }
        // Every call advances the counter by one, so the loading steps run in order at the counts
        // above.
        return ++loadCounter;
    }

    private static int colorOf(int style) {
        // Field 0 of a text style is a palette index, with 0 meaning white.
        short colorIndex = LevelConfig.textStyles[style][0];
        int color;
        switch (colorIndex) {
            case 0:
                color = 16777215;
                break;
            default:
                color = GameTables.palette[colorIndex];
                break;
        }
        return color;
    }

    /**
     * Form 7 entries 7, 8 and 9 select choices 0, 1 and 2 and confirm with key 5.
     */
    private void handleChoiceTouch(int x, int y) {
        hitRect = UiForm.getRect(7, 7);
        if (Util.contains(hitRect, x, y)) {
            Screens.selection = 0;
            keyPressed(5);
        }
        hitRect = UiForm.getRect(7, 8);
        if (Util.contains(hitRect, x, y)) {
            Screens.selection = 1;
            keyPressed(5);
        }
        hitRect = UiForm.getRect(7, 9);
        if (Util.contains(hitRect, x, y)) {
            Screens.selection = 2;
            keyPressed(5);
        }
    }

    /**
     * Builds a draw order for the frame and draws it, then the screen effects on top.
     */
    private static void drawWorld(Canvas g) {
        ScreenEffects.updateShake();
        UiResources.activeAnimations = LevelConfig.images;
        int slot = activeHead;
        int first = -1;
        // Insertion sort of the visible actors by layer into the draw list
        for (; slot >= 0; slot = nextActor[slot]) {
            int layer = actors[slot].layer;
            // Only actors with a non-negative layer and the visibility flag test are drawn.
            if (layer >= 0 && actors[slot].hasFlag(-2147483640)) {
                int previous = -1;
                int current;
                int following;
                // Insertion keeps layers ascending and places a new actor before earlier ones of
                // equal layer: active actors A(50), B(10), C(50) end up drawn B, C, A.
                for (current = first; current >= 0 && actors[current].layer < layer; current = following) {
                    following = drawNext[current];
                    previous = current;
                }
                if (previous < 0) {
                    first = slot;
                } else {
                    drawNext[previous] = slot;
                }
                drawNext[slot] = current;
            }
        }
        drawCursor = first;
        while (drawCursor >= 0) {
            actors[drawCursor].draw(g);
            drawCursor = drawNext[drawCursor];
        }
        ScreenEffects.render(g);
        ScreenEffects.renderEffects(g);
    }

    private static void pressBits(int bits) {
        // Adds bits without removing any already held.
        KeyState.bits |= bits;
    }

    /**
     * Form 0 entries 3 and 4 map to keys 1 and 2.
     */
    private void handleArrowTouch(int x, int y) {
        hitRect = UiForm.getRect(0, 3);
        if (Util.contains(hitRect, x, y)) {
            keyPressed(1);
        }
        hitRect = UiForm.getRect(0, 4);
        if (Util.contains(hitRect, x, y)) {
            keyPressed(2);
        }
    }

    private static void handleConfirmRelease(int x, int y) {
        // The first confirm rect sets 20480, which is 16384 plus 4096; the second sets 8192.
        if (Util.isInside(x, y, confirmRects[0])) {
            pressBits(20480);
        } else if (Util.isInside(x, y, confirmRects[1])) {
            pressBits(8192);
        }
    }

    private static void openPrompt() {
        promptFrame = Util.loadImage("kuang");
    }

    private static void closePrompt() {
        // Screens.close runs only when a prompt was actually open; key bits are cleared either
        // way.
        if (promptFrame != null) {
            promptFrame = null;
            Screens.close();
        }
        KeyState.clear();
    }

    /**
     * Prepares state 11. Coming back from the pause menu keeps score, time and timers and shifts
     * start times back by the time already used; any other entry resets the attempt.
     */
    private static void startPlaying() {
        KeyState.clear();
        if (prevState != 15) {
            score = 0;
            for (int index = 0; index < collected.length; index++) {
                collected[index] = 0;
            }
            // A fresh attempt gets the full time of the current level from levelTimes.
            levelTime = levelTimes[level];
        }
        if (prevState != 15) {
            // HUD images are loaded only when absent, so repeated attempts reuse them.
            if (scoreBar == null) {
                scoreBar = Util.loadImage("fenshutiao");
            }
            if (scoreFrame == null) {
                scoreFrame = Util.loadImage("fenshukuang");
            }
            if (dollarIcon == null) {
                dollarIcon = Util.loadImage("dollar");
            }
            if (timeFrame == null) {
                timeFrame = Util.loadImage("timekuang");
            }
            if (timeBar == null) {
                timeBar = Util.loadImage("timetiao");
            }
            if (timeIcon == null) {
                timeIcon = Util.loadImage("time");
            }
            if (scoreDigits == null) {
                scoreDigits = Util.loadImage("shuzi");
            }
            if (countDigits == null) {
                countDigits = Util.loadImage("shuziCount");
            }
        }
        if (prevState != 15) {
            startTimeMs = -1L;
            elapsedMs = 0L;
            totalItems = 0;
            for (int index = 0; index < LevelConfig.actorCount; index++) {
                if (actors[index].hasFlag(-2147483584)) {
                    totalItems++;
                }
            }
        } else {
            // Resuming from pause: with 40000 ms used, the start time becomes now minus 40000 so
            // elapsed time continues from 40000.
            startTimeMs = System.currentTimeMillis() - elapsedMs;
        }
        paused = false;
        timerHeld = false;
        if (prevState != 15) {
            levelDone = false;
            messageTimer = 0;
            message = "";
        }
        if (prevState != 15) {
            BirdPlayer.hitCount = 0;
            BirdPlayer.launched = false;
            BirdPlayer.returning = false;
            StepSprite.stage = 0;
            TimerSprite.startTime = 0L;
            TimerSprite.elapsed = 0L;
        } else {
            // The level timer sprite is resumed the same way from its own elapsed time.
            TimerSprite.startTime = System.currentTimeMillis() - TimerSprite.elapsed;
        }
    }

    private static void startLoader() {
        new GameThread().start();
    }

    /**
     * Finishes a load or retry: rebuilds the actor pool, moves to play or the map screen depending
     * on loadMode, then zeroes the key counters and script variables of type 2 and syncs the
     * camera.
     */
    private static void startLevel() {
        switch (loadMode) {
            case 0:
                resetActors();
                loadedScene = scene;
                // State 17 is left untouched so a scene that has taken control keeps it.
                if (state != 17) {
                    setState((byte) 11);
                }
                if (level == 0) {
                    tipVisible = true;
                    // The first level also shows a fixed tip for its 450 frames.
                    showTip("\u6e29\u99a8\u63d0\u793a\uff1a\u70b9\u51fb\u5c0f\u732a\u91ca\u653e\u722a\u5b50");
                }
                break;
            case 1:
                resetActors();
                loadedScene = scene;
                if (state != 17) {
                    setState((byte) 11);
                }
                if (level == 0) {
                    tipVisible = true;
                    showTip("\u6e29\u99a8\u63d0\u793a\uff1a\u70b9\u51fb\u5c0f\u732a\u91ca\u653e\u722a\u5b50");
                }
                break;
            case 2:
                resetActors();
                // loadMode 2 stops at the map screen when one is due, otherwise plays directly.
                if (Screens.mapPending()) {
                    setState((byte) 22);
                    break;
                }
                if (state != 17) {
                    setState((byte) 11);
                }
                break;
            default:
                break;
        }
        for (int index = 0; index < keyCounters.length; index++) {
            keyCounters[index] = 0;
        }
        for (int index = 0; index < ScriptData.vars.length; index++) {
            if (ScriptData.varTypes[index] == 2) {
                ScriptData.vars[index] = 0;
            }
        }
        KeyState.clear();
        Camera.update(false);
    }

    /**
     * Rebuilds all 40 slots with the player in slot 0, links every slot into the free list,
     * computes each level actor's cell mask, activates the player, runs one actor update to wake
     * what the camera sees, and then finds and resets the level timer and counter actors.
     */
    private static void resetActors() {
        for (int index = 0; index < actors.length; index++) {
            actors[index] = new Actor();
            if (actors[index].animator != null) {
                actors[index].animator.release();
                actors[index].animator = null;
            }
            if (player == null) {
                player = new BirdPlayer();
            }
            player.animator = null;
            actors[0] = player;
        }
        if (DebugLog.traceEnabled) {
            DebugLog.activeActorCount = 0;
        }
        // Free list starts as 0, 1, ..., 39 with both ends at -1, and the active list starts
        // empty.
        for (int index = 0; index < 40; index++) {
            nextActor[index] = index + 1;
            prevActor[index] = index - 1;
            actors[index].actorSlot = -1;
        }
        prevActor[0] = -1;
        nextActor[39] = -1;
        activeHead = -1;
        freeHead = 0;
        for (int actorId = 0; actorId < LevelConfig.actorCount; actorId++) {
            slotOfActor[actorId] = -1;
            actorBounds(actorId, Actor.boxA);
            actorCellMasks[actorId] = cellMask(Actor.boxA);
        }
        Actor.pendingCameraFlags = 0;
        Camera.clampEnabled = false;
        ScreenEffects.clearSlots();
        // The player comes first, taking free slot 0.
        activateActor(playerActorId, true);
        player.reset();
        player.updateCamera();
        Camera.update(false);
        ScriptData.active = false;
        ScriptData.moveCount = 0;
        ScriptData.eventCount = 0;
        redrawMap = true;
        tileRenderer.updateView(Camera.cameraX, Camera.cameraY, redrawMap);
        System.gc();
        // One update wakes the actors in view so the timer and counter searches below can find
        // them.
        updateActors();
        int slot = activeHead;
        Actor timer;
        while (true) {
            // The search stops at slot 0 or -1, so the player in slot 0 is never a candidate.
            if (slot <= 0) {
                timer = null;
                break;
            }
            timer = actors[slot];
            if (timer instanceof TimerSprite && LevelConfig.actorType(timer.readData(0)) == 9) {
                break;
            }
            slot = nextActor[slot];
        }
        (timerActor = (TimerSprite) timer).reset();
        int counterSlot = activeHead;
        Actor counter;
        while (true) {
            if (counterSlot <= 0) {
                counter = null;
                break;
            }
            counter = actors[counterSlot];
            if (counter instanceof TimerSprite2 && LevelConfig.actorType(counter.readData(0)) == 16) {
                break;
            }
            counterSlot = nextActor[counterSlot];
        }
        (counterActor = (TimerSprite2) counter).reset();
    }

    /**
     * Drops actor and script data while keeping the map, images and HUD, so a retry can reload
     * only the level settings.
     */
    private static void clearScripts() {
        LevelConfig.actorData = null;
        LevelConfig.actorIndex = null;
        slotOfActor = null;
        actorCellMasks = null;
        LevelConfig.triggers = null;
        LevelConfig.paths = null;
        LevelConfig.areas = null;
        LevelConfig.events = null;
        scriptActor = -1;
        sceneFrame = -1;
        scriptLine = -1;
        ScriptData.scripts = null;
        ScriptData.labels = null;
        ScriptData.texts = null;
    }

    /**
     * Runs one simulation step. First every level actor is woken or put to sleep by whether it is
     * near the camera view, then each active actor is advanced along the branch matching the
     * current script, event or move activity.
     */
    private static void updateActors() {
        int scriptRunning = 1;
        long viewMask = cellMask(Camera.viewBounds);
        for (int actorId = LevelConfig.actorCount - 1; actorId >= 0; actorId--) {
            short flags = LevelConfig.actorData[LevelConfig.actorIndex[actorId] + 2];
            // Flag 4 keeps an actor awake wherever it is.
            int alwaysActive = (flags & 4) == 4 ? 1 : 0;
            // An actor counts as in view only when its cells meet the view's cells and its bounds
            // also intersect the view; the cell test is a cheap first filter.
            int nearView = (actorCellMasks[actorId] & viewMask) != 0L ? 1 : 0;
            boolean onScreen = Util.rectsIntersect(Camera.viewBounds, actorBounds(actorId, Actor.boxA));
            int shouldBeActive;
            if (alwaysActive == 0 && (nearView == 0 || !onScreen)) {
                shouldBeActive = 0;
            } else {
                shouldBeActive = 1;
            }
            int shouldSleep = shouldBeActive != 0 ? 0 : 1;
            short slot = slotOfActor[actorId];
            if (shouldBeActive != 0) {
                if (slot < 0) {
                    Actor actor = activateActor(actorId, false);
                    if (actor != null) {
                        // An exception while resetting a woken actor is printed and the loop
                        // carries on with the next id.
                        try {
                            actor.reset();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (shouldSleep != 0) {
                if (slot >= 0) {
                    Actor actor = deactivateActor(slot);
                    if (actor != null) {
                        actor.detach();
                    }
                }
                // A sleeping actor with both bits 0x80 and 0x02 set has bit 2 cleared, so a later
                // non-forced activation builds a fresh object for it.
                if ((flags & 0x82) == 130) {
                    Actor.setSlotValue(actorId, flags & ~2);
                }
            }
        }
        // Path following applies only while a scene script is running.
        if (sceneFrame < 0 || scriptActor < 0) {
            scriptRunning = 0;
        }
        for (int slot = activeHead; slot >= 0; slot = drawCursor) {
            // The next slot is read before the actor runs, so the walk does not depend on the
            // actor's links after its update.
            drawCursor = nextActor[slot];
            Actor actor = actors[slot];
            if (scriptRunning != 0 && actor.pathIndex >= 0) {
                actor.tick();
                actor.followPath();
            } else if (ScriptData.eventCount > 0 && actor.knockedBack && state != 12) {
                actor.tick();
                actor.updateCollisionState();
                // When events are done and the current script blocks the scene, control passes to
                // state 17 and the rest of this step is skipped.
                if (!ScriptData.eventsRunning() && ScriptData.current != null && ScriptData.current.blocksScene) {
                    setState((byte) 17);
                    return;
                }
            } else if (ScriptData.moveCount > 0 && actor.active && state != 12) {
                actor.processDeath();
                if (!ScriptData.movesRunning() && ScriptData.current != null && ScriptData.current.blocksScene) {
                    setState((byte) 17);
                    return;
                }
            } else {
                actor.tick();
                // In state 19 the player is ticked but not given stun or physics updates.
                if (state == 19) {
                    if (actor != player) {
                        actor.decrementStun();
                        actor.updatePhysics();
                    }
                } else {
                    actor.decrementStun();
                    actor.updatePhysics();
                    // An actor's physics update may move the game to state 17; the step ends
                    // there.
                    if (state == 17) {
                        return;
                    }
                    // The camera follows its own target when set, otherwise the player.
                    if (Camera.target != null) {
                        Camera.target.updateCamera();
                    } else if (player == actor) {
                        player.updateCamera();
                    }
                }
            }
        }
    }

    private static void tickActors() {
        // Advances actor timing only, used while a dialog is shown so the world keeps animating
        // without moving.
        for (int slot = activeHead; slot >= 0; slot = drawCursor) {
            drawCursor = nextActor[slot];
            actors[slot].tick();
        }
    }

    private static void loadPauseRects() {
        // Pause rects from form 2 entries 3 to 7 are built once and kept.
        if (pauseRects == null) {
            pauseRects = new short[5][];
            for (int index = 0; index < pauseRects.length; index++) {
                pauseRects[index] = UiForm.getRect(2, index + 3);
            }
            return;
        }
    }

    @Override
    public final void hideNotify() {
        running = false;
        suspended = true;
        if (gameThread != null) {
            // The stored start time is overwritten again when showNotify restarts the clock from
            // elapsedMs.
            startTimeMs = System.currentTimeMillis();
            if (audio.enabled) {
                audio.pause();
            }
            // Clearing the thread reference ends run's loop; with suspended set that loop does not
            // exit the host.
            gameThread = null;
        }
    }

    @Override
    public final void keyPressed(int keyCode) {
        // Negative codes are folded to positive ones before mapping to bits.
        int code = Math.abs(keyCode);
        int bits = KeyState.bitsFor(code);
        lastKey = code;
        KeyState.bits = bits | KeyState.bits;
        // During a key wait only code 53 resumes, and the key bits are cleared afterwards so no
        // key pressed during the wait reaches the next state.
        if (waitingKey) {
            if (code == 53) {
                waitingKey = false;
                state = stateBeforeKey;
                stateBeforeKey = -1;
                if (resumeState >= 0 && (state == 3 || state == 5 || state == 6 && prevState == 3 || state == 7
                        || state == 8 && prevState == 3 || state == 9 || state == 21 && prevState == 3)) {
                    resumeState = -1;
                }
            }
            KeyState.clear();
        }
    }

    @Override
    protected final void pointerPressed(int x, int y) {
        int index = 0;
        // Screen coordinates are scaled into the game space: with a game width of 480 on a
        // 960-pixel screen, x 500 becomes 250.
        int gameX = BuNiaoPS.gameWidth * x / BuNiaoPS.screenWidth;
        int gameY = BuNiaoPS.gameHeight * y / BuNiaoPS.screenHeight;
        if (waitingKey) {
            keyPressed(53);
        } else if (state == 3) {
            touching = true;
            if (Util.isInside(gameX, gameY, menuRects[0])) {
                Screens.selection = 0;
            } else if (!Util.isInside(gameX, gameY, menuRects[1]) && !Util.isInside(gameX, gameY, menuRects[2])) {
                if (Util.isInside(gameX, gameY, menuRects[3])) {
                    Screens.selection = 3;
                } else if (Util.isInside(gameX, gameY, menuRects[4])) {
                    Screens.selection = 4;
                } else if (Util.isInside(gameX, gameY, menuRects[5])) {
                    Screens.selection = 5;
                } else if (Util.isInside(gameX, gameY, menuRects[6])) {
                    Screens.selection = 6;
                } else {
                    Screens.selection = -1;
                }
            }
        } else if (state == 11 && gameX > 355 && gameX < 389 && gameY > 1 && gameY < 35) {
            if (unlimitedTime) {
                Toast.makeText(BuNiaoPS.activity,
                        "\u60a8\u5df2\u8d2d\u4e70\u65e0\u9650\u65f6\u95f4\uff0c\u65e0\u9700\u518d\u6b21\u8d2d\u4e70\uff01",
                        1).show();
            } else {
                GameView.payment.a((byte) 2);
            }
        } else if (state == 15) {
            touching = true;
            // Pause press selects entries 0 to 3; touching the fifth rect keeps the selection and
            // anything else clears it.
            if (Util.isInside(gameX, gameY, pauseRects[0])) {
                Screens.selection = 0;
            } else if (Util.isInside(gameX, gameY, pauseRects[1])) {
                Screens.selection = 1;
            } else if (Util.isInside(gameX, gameY, pauseRects[2])) {
                Screens.selection = 2;
            } else if (Util.isInside(gameX, gameY, pauseRects[3])) {
                Screens.selection = 3;
            } else if (!Util.isInside(gameX, gameY, pauseRects[4])) {
                Screens.selection = -1;
            }
        } else if (state != 8 && state != 16 && state != 9) {
            if (GameView.payment != null) {
                android.pay.a_2 service = GameView.payment;
            }
            switch (state) {
                case 2:
                    handleConfirmTouch(gameX, gameY);
                    return;
                case 3:
                    {
                        this.hitRect = UiForm.getRect(11, 1);
                        this.hitRect[0] = (short) (this.hitRect[0] - 15);
                        this.hitRect[1] = (short) (this.hitRect[1] - 10);
                        this.hitRect[2] = (short) (this.hitRect[2] + 15);
                        this.hitRect[3] = (short) (this.hitRect[3] + 15);
                        this.altHitRect = UiForm.getRect(11, 2);
                        this.altHitRect[1] = (short) (this.altHitRect[1] - 10);
                        this.altHitRect[2] = (short) (this.altHitRect[2] + 15);
                        this.altHitRect[3] = (short) (this.altHitRect[3] + 15);
                        if (Util.contains(this.hitRect, gameX, gameY)) {
                            keyPressed(52);
                        }
                        if (Util.contains(this.altHitRect, gameX, gameY)) {
                            keyPressed(54);
                        }
                        short[] area = new short[4];
                        area[1] = 295;
                        area[2] = 40;
                        area[3] = 25;
                        this.hitRect = area;
                        tapLeftSoft(this.hitRect, gameX, gameY);
                        this.hitRect = new short[]{212, 280, 56, 30};
                        tapFire(this.hitRect, gameX, gameY);
                        return;
                    }
                case 4:
                case 5:
                    {
                        tapRightSoft(null, gameX, gameY);
                        return;
                    }
                case 6:
                    {
                        tapRightSoft(null, gameX, gameY);
                        handleArrowTouch(gameX, gameY);
                        return;
                    }
                case 7:
                    {
                        tapRightSoft(null, gameX, gameY);
                        handleArrowTouch(gameX, gameY);
                        return;
                    }
                case 8:
                    handleChoiceTouch(gameX, gameY);
                    handleConfirmTouch(gameX, gameY);
                    return;
                case 9:
                    {
                        tapLeftSoft(null, gameX, gameY);
                        tapRightSoft(null, gameX, gameY);
                        return;
                    }
                case 11:
                    {
                        // Item buttons 0 to 4 send key codes 48, 49, 51, 55 and 57.
                        if (Util.contains(itemButtonRects[0], gameX, gameY)) {
                            itemPressed[0] = true;
                            keyPressed(48);
                        }
                        if (Util.contains(itemButtonRects[1], gameX, gameY)) {
                            itemPressed[1] = true;
                            keyPressed(49);
                        }
                        if (Util.contains(itemButtonRects[2], gameX, gameY)) {
                            itemPressed[2] = true;
                            keyPressed(51);
                        }
                        if (Util.contains(itemButtonRects[3], gameX, gameY)) {
                            itemPressed[3] = true;
                            keyPressed(55);
                        }
                        int itemTapped;
                        if (Util.contains(itemButtonRects[4], gameX, gameY)) {
                            itemPressed[4] = true;
                            keyPressed(57);
                            itemTapped = 1;
                        } else {
                            itemTapped = 0;
                        }
                        // Without a tap on the last item, the tap goes to the left soft box, then
                        // the right one, and finally counts as a fire tap anywhere, unless another
                        // item button was pressed.
                        if (itemTapped == 0) {
                            short[] area = new short[4];
                            area[1] = 270;
                            area[2] = 50;
                            area[3] = 50;
                            this.hitRect = area;
                            if (!tapLeftSoft(this.hitRect, gameX, gameY)) {
                                this.hitRect = new short[]{430, 270, 50, 50};
                                if (!tapRightSoft(this.hitRect, gameX, gameY)) {
                                    short[] screen = new short[4];
                                    screen[2] = 480;
                                    screen[3] = 320;
                                    this.hitRect = screen;
                                    for (; index < itemPressed.length; index++) {
                                        if (itemPressed[index]) {
                                            return;
                                        }
                                    }
                                    tapFire(this.hitRect, gameX, gameY);
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    }
                case 13:
                    // Retry reloads only level settings and restarts with loadMode 1; menu unloads
                    // everything and returns to state 3.
                    if (Util.contains(failRetryRect, gameX, gameY)) {
                        failRetryPressed = true;
                        failMenuPressed = false;
                        clearScripts();
                        LevelConfig.load(level);
                        loadMode = 1;
                        startLevel();
                        return;
                    }
                    if (Util.contains(failMenuRect, gameX, gameY)) {
                        failRetryPressed = false;
                        failMenuPressed = true;
                        unloadLevel(true);
                        setState((byte) 3);
                    }
                    return;
                case 14:
                    nextPressed = false;
                    retryPressed = false;
                    menuPressed = false;
                    // The last level offers no buttons here.
                    if (level != 19) {
                        if (Util.contains(winNextRect, gameX, gameY)) {
                            nextPressed = true;
                            retryPressed = false;
                            menuPressed = false;
                            // Without the full version, going on from level 0 passes 0 to the
                            // payment object and stays on this screen.
                            if (!fullVersion && level <= 0) {
                                GameView.payment.a((byte) 0);
                                return;
                            }
                            // Moving on records the finished level so the loader can release its
                            // animations, then starts loading the next one.
                            prevLevel = level;
                            level++;
                            setState((byte) 10);
                            return;
                        }
                        if (Util.contains(winRetryRect, gameX, gameY)) {
                            retryPressed = true;
                            nextPressed = false;
                            menuPressed = false;
                            clearScripts();
                            LevelConfig.load(level);
                            loadMode = 1;
                            startLevel();
                            return;
                        }
                        if (Util.contains(winMenuRect, gameX, gameY)) {
                            nextPressed = false;
                            retryPressed = false;
                            menuPressed = true;
                            unloadLevel(true);
                            setState((byte) 3);
                            return;
                        }
                    }
                    return;
                case 15:
                    // Each scene lays out the five pause entries differently; with scene 0 the
                    // rects from an earlier touch are kept.
                    switch (scene) {
                        case 1:
                            pauseFirstRect = new short[]{158, 55, 164, 38};
                            pauseSecondRect = new short[]{158, 97, 164, 38};
                            pauseThirdRect = new short[]{158, 139, 164, 38};
                            pauseFourthRect = new short[]{158, 181, 164, 38};
                            pauseFifthRect = new short[]{158, 223, 164, 38};
                            break;
                        case 2:
                            pauseFirstRect = new short[]{176, 90, 128, 24};
                            pauseSecondRect = new short[]{176, 119, 128, 24};
                            pauseThirdRect = new short[]{176, 148, 128, 24};
                            pauseFourthRect = new short[]{176, 177, 128, 24};
                            pauseFifthRect = new short[]{176, 206, 128, 24};
                            break;
                        case 3:
                            pauseFirstRect = new short[]{152, 60, 176, 38};
                            pauseSecondRect = new short[]{152, 102, 176, 38};
                            pauseThirdRect = new short[]{152, 144, 176, 38};
                            pauseFourthRect = new short[]{152, 186, 176, 38};
                            pauseFifthRect = new short[]{152, 228, 176, 38};
                            break;
                        default:
                            break;
                    }
                    // First tap selects an entry, a second tap on the same entry confirms it with
                    // key 5.
                    if (Util.contains(pauseFirstRect, gameX, gameY)) {
                        if (Screens.selection == 0) {
                            keyPressed(5);
                        } else {
                            Screens.selection = 0;
                        }
                    }
                    if (Util.contains(pauseSecondRect, gameX, gameY)) {
                        if (Screens.selection == 1) {
                            keyPressed(5);
                        } else {
                            Screens.selection = 1;
                        }
                    }
                    if (Util.contains(pauseThirdRect, gameX, gameY)) {
                        if (Screens.selection == 2) {
                            keyPressed(5);
                        } else {
                            Screens.selection = 2;
                        }
                    }
                    if (Util.contains(pauseFourthRect, gameX, gameY)) {
                        if (Screens.selection == 3) {
                            keyPressed(5);
                        } else {
                            Screens.selection = 3;
                        }
                    }
                    if (Util.contains(pauseFifthRect, gameX, gameY)) {
                        if (Screens.selection == 4) {
                            keyPressed(5);
                            return;
                        }
                        Screens.selection = 4;
                    }
                    return;
                case 16:
                    handleConfirmTouch(gameX, gameY);
                    break;
                case 21:
                    {
                        handleChoiceTouch(gameX, gameY);
                        tapRightSoft(null, gameX, gameY);
                        return;
                    }
                case 23:
                    {
                        // While Screens.gettingToolFromLocal is set the shop behaves as a confirm
                        // dialog.
                        if (Screens.gettingToolFromLocal) {
                            handleConfirmTouch(gameX, gameY);
                            return;
                        }
                        tapRightSoft(null, gameX, gameY);
                        this.hitRect = UiForm.getRect(6, 19);
                        if (Util.contains(this.hitRect, gameX, gameY)) {
                            // Items with no stock ignore taps and end the handler; otherwise the
                            // first tap selects the item and shows its wrapped description, and a
                            // second tap confirms with key 5.
                            if (shopStock[0] == 0) {
                                return;
                            }
                            if (currentItemIndex == 0) {
                                keyPressed(5);
                            } else {
                                currentItemIndex = 0;
                                Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[currentItemIndex], GameTables.fixed8, Screens.areaRect[2]);
                            }
                        }
                        this.hitRect = UiForm.getRect(6, 20);
                        if (Util.contains(this.hitRect, gameX, gameY)) {
                            if (shopStock[1] == 0) {
                                return;
                            }
                            if (currentItemIndex == 1) {
                                keyPressed(5);
                            } else {
                                currentItemIndex = 1;
                                Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[currentItemIndex], GameTables.fixed8, Screens.areaRect[2]);
                            }
                        }
                        this.hitRect = UiForm.getRect(6, 21);
                        if (Util.contains(this.hitRect, gameX, gameY)) {
                            if (shopStock[2] == 0) {
                                return;
                            }
                            if (currentItemIndex == 2) {
                                keyPressed(5);
                            } else {
                                currentItemIndex = 2;
                                Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[currentItemIndex], GameTables.fixed8, Screens.areaRect[2]);
                            }
                        }
                        this.hitRect = UiForm.getRect(6, 22);
                        if (Util.contains(this.hitRect, gameX, gameY)) {
                            if (shopStock[3] == 0) {
                                return;
                            }
                            if (currentItemIndex == 3) {
                                keyPressed(5);
                            } else {
                                currentItemIndex = 3;
                                Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[currentItemIndex], GameTables.fixed8, Screens.areaRect[2]);
                            }
                        }
                        this.hitRect = UiForm.getRect(6, 6);
                        if (Util.contains(this.hitRect, gameX, gameY) && shopStock[4] != 0) {
                            if (currentItemIndex == 4) {
                                keyPressed(5);
                                return;
                            }
                            currentItemIndex = 4;
                            Screens.helpLines = Util.wrapText(UiStrings.itemDescriptions[currentItemIndex], GameTables.fixed8, Screens.areaRect[2]);
                        }
                        return;
                    }
                case 50:
                    break;
                default:
                    return;
            }
            // Only states 16 and 50 reach the shared screen touch handler.
            Screens.onTouch(gameX, gameY);
        }
    }

    /**
     * Each frame first applies any result from the payment object, then advances and draws the
     * current state. Updates are skipped while the payment object reports busy, and each state
     * draws only if it is still current after its update, so a frame that changes state does not
     * draw the one it left.
     */
    @Override
    protected final void paint(Canvas g) {
        int pressedFrame = 1;
        boolean payBusy;
        if (GameView.payment != null) {
            // Result 1: the value of d() picks the reward, 0 sets the full version, 1 adds 1000
            // gold and saves it, 2 grants unlimited time; then the full-version flag and gold are
            // written to the pay record and c() is called.
            if (GameView.payment.b() == 1) {
                switch (GameView.payment.d()) {
                    case 0:
                        fullVersion = true;
                        break;
                    case 1:
                        gold += 1000;
                        saveRecord("BuNiao_HavaGold");
                        break;
                    case 2:
                        unlimitedTime = true;
                        break;
                    default:
                        break;
                }
                DataStore payData = DataStore.getInstance();
                payData.openWrite("BuNiao_IGame_PayData");
                payData.writeBoolean(fullVersion);
                payData.writeInt(gold);
                payData.commit();
                GameView.payment.c();
            } else if (GameView.payment.b() == 2) {
                switch (GameView.payment.d()) {
                    case 0:
                        fullVersion = false;
                        setState((byte) 3);
                        break;
                    case 1:
                        gold += 0;
                        break;
                    case 2:
                        unlimitedTime = false;
                        startTimeMs = System.currentTimeMillis() - elapsedMs;
                        break;
                    default:
                        break;
                }
                GameView.payment.c();
            }
            payBusy = GameView.payment.a();
        } else {
            payBusy = false;
        }
        switch (state) {
            case 0:
                // The splash stays for about 30 frames when enabled, otherwise it is passed at
                // once.
                if (!payBusy && (!DebugLog.showSplash || frameCounter++ > 30)) {
                    setState((byte) 2);
                }
                if (state == 0 && DebugLog.showSplash) {
                    clearScreen(g, 16777215);
                    g.drawImage(splashImage, 240, 160, 3);
                }
                break;
            case 1:
                // The logo state ends when its animation reports flag 4.
                if (!payBusy && logoAnim.hasFlags(4)) {
                    setState((byte) 3);
                }
                if (state == 1) {
                    clearScreen(g, 16777215);
                    UiResources.activeAnimations = LevelConfig.logoImages;
                    logoAnim.advance();
                    logoAnim.draw(g);
                }
                break;
            case 2:
                if (!payBusy) {
                    setState((byte) 3);
                    // The menu music starts here because state 2 is passed on its first unbusy
                    // frame.
                    audio.play(0);
                }
                if (state == 2) {
                    clearScreen(g, 0);
                    Screens.drawConfirm(g);
                }
                break;
            case 3:
                if (!payBusy) {
                    Screens.updateMenu();
                }
                if (state == 3) {
                    drawMenuScreen(g);
                }
                break;
            case 4:
                if (!payBusy) {
                    Screens.updateContinue();
                }
                if (state == 4) {
                    Screens.drawContinue(g);
                }
                break;
            case 5:
                if (!payBusy) {
                    Screens.updateScores();
                }
                break;
            case 6:
                if (!payBusy) {
                    Screens.updateHelp();
                }
                if (state == 6) {
                    Screens.drawHelp(g);
                }
                break;
            case 7:
                if (!payBusy) {
                    Screens.updateAbout();
                }
                if (state == 7) {
                    Screens.drawAbout(g);
                }
                break;
            case 8:
                if (!payBusy) {
                    Screens.updateConfirm();
                }
                if (state == 8) {
                    Screens.drawConfirm(g);
                }
                break;
            case 9:
                if (!payBusy) {
                    Screens.updateExit();
                }
                if (state == 9) {
                    Screens.drawExit(g);
                }
                break;
            case 10:
                if (!payBusy) {
                    // The bar climbs one unit a frame; once it is at 100 and not behind the loader
                    // it waits for loadCounter to reach 100 before starting the level.
                    if (loadProgress >= loadCounter && loadProgress >= 100) {
                        if (loadCounter >= 100 && loadProgress >= 100) {
                            startLevel();
                        }
                    } else {
                        loadProgress++;
                    }
                }
                if (state == 10) {
                    UiForm.drawWidgetFrame(g, 16, 1, -1);
                    UiForm.drawWidgetFrame(g, 16, 2, -1);
                    UiForm.drawWidgetFrame(g, 16, 4, tipIndex);
                    g.setClip(tipRect[0], tipRect[1], tipRect[2], tipRect[3]);
                    int centerX = tipRect[0] + tipRect[2] / 2;
                    // Tip lines are drawn centered in the tip rect, as many as visibleLines allows
                    // from scrollOffset.
                    for (int row = 0; row < Screens.visibleLines && Screens.scrollOffset + row < Screens.helpLines.length; row++) {
                        String line = Screens.helpLines[Screens.scrollOffset + row];
                        short top = tipRect[1];
                        Util.drawOutlined(g, line, centerX, GameTables.lineHeight * row + top, 17, 16776192, 16711788);
                    }
                    // The bar is clipped to its share of the rect less 20 pixels: with a 400-pixel
                    // rect at progress 50 it shows 190 pixels.
                    g.setClip(0, progressRect[1], loadProgress * (progressRect[2] - 20) / 100, progressRect[3]);
                    g.drawImage(loadingImage, 0, progressRect[1] + (progressRect[3] >> 1) + 6, 6);
                    g.setClip(0, 0, 480, 320);
                    UiForm.drawPlayerWidget(g, UiForm.overlayPlayers[1], loadProgress * (progressRect[2] - 20) / 100,
                            progressRect[1] + (progressRect[3] >> 1), loadProgress % 3);
                }
                break;
            case 11:
                playing: {
                    if (!payBusy) {
                        if (!paused) {
                            messageTimer++;
                            // A start time below zero means the clock starts this frame from zero.
                            if (startTimeMs < 0L) {
                                elapsedMs = 0L;
                                startTimeMs = System.currentTimeMillis();
                            } else {
                                elapsedMs = System.currentTimeMillis() - startTimeMs;
                            }
                            // Whole seconds left, computed before unlimited time resets elapsed.
                            timeLeftSec = (levelTime - elapsedMs) / 1000L;
                            if (levelDone) {
                                player.hitItem = null;
                                if (score >= levelGoals[level]) {
                                    setState((byte) 14);
                                } else {
                                    setState((byte) 13);
                                }
                                BirdPlayer.launched = false;
                                BirdPlayer.returning = false;
                                break playing;
                            }
                            // Unlimited time holds elapsed at zero each frame, so time never runs
                            // out and the bar stays full.
                            if (unlimitedTime) {
                                elapsedMs = 0L;
                            }
                            // When time runs out the result is decided by score alone, as for an
                            // early end.
                            if (elapsedMs > levelTime) {
                                if (score >= levelGoals[level]) {
                                    setState((byte) 14);
                                } else {
                                    setState((byte) 13);
                                }
                                player.hitItem = null;
                                BirdPlayer.launched = false;
                                BirdPlayer.returning = false;
                                break playing;
                            }
                            // A frozen level skips actor and camera updates but still handles
                            // items and the pause key.
                            if (!frozen) {
                                if (timerHeld) {
                                    TimerSprite.startTime = System.currentTimeMillis() - TimerSprite.elapsed;
                                    timerHeld = false;
                                }
                                updateActors();
                                // The camera moves by itself only when no scene script drives it,
                                // and eases only outside state 19.
                                if (scriptActor < 0) {
                                    if (state == 19) {
                                        Camera.update(false);
                                    } else {
                                        Camera.update(true);
                                    }
                                }
                                tileRenderer.updateView(Camera.cameraX, Camera.cameraY, redrawMap);
                                redrawMap = false;
                            } else {
                                timerHeld = true;
                            }
                            Screens.useItem();
                            // Bit 4096 opens the pause menu; bit 8192 below instead toggles the
                            // in-place pause.
                            if (KeyState.isPressed(4096)) {
                                setState((byte) 15);
                            }
                        } else {
                            timerHeld = true;
                        }
                        if (KeyState.isPressed(8192)) {
                            if (paused) {
                                // Unpausing rebuilds the start time from elapsed so the paused
                                // period is not counted.
                                startTimeMs = System.currentTimeMillis() - elapsedMs;
                                paused = false;
                                if (audio.enabled) {
                                    audio.resume();
                                }
                            } else {
                                paused = true;
                                if (audio.enabled) {
                                    audio.pause();
                                }
                            }
                        }
                    }
                }
                if (state == 11) {
                    drawGame(g);
                }
                break;
            case 12:
                break;
            case 13:
                if (state == 13) {
                    g.setClip(0, 0, 480, 320);
                    UiForm.drawWidgetFrame(g, 5, 1, -1);
                    UiForm.drawWidgetFrame(g, 5, 4, 0);
                    UiForm.drawWidgetFrame(g, 5, 2, failRetryPressed ? 1 : 0);
                    UiForm.drawWidgetFrame(g, 5, 3, !failMenuPressed ? 0 : pressedFrame);
                    g.setClip(0, 0, 480, 320);
                }
                break;
            case 14:
                if (state == 14) {
                    g.setClip(0, 0, 480, 320);
                    UiForm.drawWidgetFrame(g, 4, 1, -1);
                    UiForm.drawWidget(g, 4, 2);
                    UiForm.drawWidgetFrame(g, 4, 4, retryPressed ? 1 : 0);
                    UiForm.drawWidgetFrame(g, 4, 5, menuPressed ? 1 : 0);
                    UiForm.drawWidgetFrame(g, 4, 6, !nextPressed ? 0 : pressedFrame);
                    UiForm.drawWidgetFrame(g, 4, 7, -1);
                    UiForm.drawWidgetFrame(g, 4, 8, -1);
                    UiForm.drawWidgetFrame(g, 4, 9, -1);
                    UiForm.drawWidgetFrame(g, 4, 10, -1);
                    UiForm.drawWidgetFrame(g, 4, 11, -1);
                    g.setClip(0, 0, 480, 320);
                    Util.drawDigits(g, awardImage, new StringBuilder(String.valueOf(score)).toString(), winScoreRect);
                    Util.drawDigits(g, awardImage,
                            new StringBuilder(String.valueOf(levelTime - elapsedMs <= 0L ? 0L : levelTime - elapsedMs)).toString(),
                            winTimeRect);
                    Util.drawDigits(g, awardImage, new StringBuilder(String.valueOf(itemBonus)).toString(), winItemRect);
                    Util.drawDigits(g, awardImage, new StringBuilder(String.valueOf(clearBonus)).toString(), winBonusRect);
                    Util.drawDigits(g, awardImage, new StringBuilder(String.valueOf(totalBonus)).toString(), winTotalRect);
                    if (level != 19) {
                        g.setClip(0, 0, 480, 320);
                    }
                }
                break;
            case 100:
                if (state == 100) {
                    g.setClip(0, 0, 480, 320);
                    g.drawImage(promptFrame, 110, 60, 20);
                    g.setColor(16747520);
                    // Prompt text wraps inside the loaded frame, with the two answer labels at
                    // fixed spots that pointerReleased tests.
                    drawWrapped(g, "\u662f\u5426\u8d2d\u4e70\u65e0\u9650\u65f6\u95f4?",
                            new short[]{110, 60, (short) promptFrame.getWidth(), (short) promptFrame.getHeight()});
                    g.drawString("\u662f", 150, 200, 20);
                    g.drawString("\u5426", 315, 200, 20);
                    break;
                }
            case 101:
                if (state == 101) {
                    g.setClip(0, 0, 480, 320);
                    g.drawImage(promptFrame, 110, 60, 20);
                    g.setColor(16747520);
                    drawWrapped(g, "\u662f\u5426\u6fc0\u6d3b\u540e\u7eed\u6240\u6709\u7cbe\u5f69\u5173\u5361?",
                            new short[]{110, 60, (short) promptFrame.getWidth(), (short) promptFrame.getHeight()});
                    g.drawString("\u662f", 150, 200, 20);
                    g.drawString("\u5426", 315, 200, 20);
                    break;
                }
            case 15:
                if (!payBusy) {
                    Screens.updatePause();
                }
                if (state == 15) {
                    Screens.paintPauseMenu(g);
                }
                break;
            case 16:
                if (!payBusy) {
                    Screens.updateOptions();
                }
                if (state == 16) {
                    Screens.drawOptions(g);
                }
                break;
            case 17:
                break;
            case 18:
                if (!payBusy) {
                    tickActors();
                    if (ScreenEffects.effectDone) {
                        // Layout 2 advances by itself 18 frames after the box has finished
                        // opening, unless the advance bit is pressed first.
                        switch (dialogLayout) {
                            case 2:
                                if (KeyState.isPressed(16384)) {
                                    dialogAutoTimer = 0;
                                    break;
                                }
                                if (++dialogAutoTimer > 18) {
                                    dialogAutoTimer = 0;
                                    KeyState.bits |= 0x4000;
                                }
                                break;
                            default:
                                break;
                        }
                        // Advancing closes the dialog when the page already reached the end of the
                        // text, otherwise the next page starts where this one stopped and keeps
                        // its color.
                        if (KeyState.isPressed(16384)) {
                            if (dialogEnd == dialogText.length()) {
                                ScreenEffects.stopEffect(ScreenEffects.window);
                                setState((byte) 17);
                            } else {
                                dialogStart = dialogEnd;
                                dialogEnd = dialogText.length();
                                dialogColor = lastColor;
                            }
                            KeyState.clear();
                        }
                    }
                }
                if (state == 18) {
                    drawWorld(g);
                    switch (dialogLayout) {
                        case 0:
                        case 3:
                            // Portraits on side 0 draw as they are; on the other side setMode(-1)
                            // is called first.
                            if (dialogSide == 0) {
                                if (ScreenEffects.effectDone) {
                                    if (portrait != null) {
                                        drawAnim(g, portrait);
                                    }
                                    drawDialogText(g, dialogBox);
                                }
                                break;
                            }
                            if (ScreenEffects.effectDone) {
                                if (portrait != null) {
                                    portrait.setMode(-1);
                                    drawAnim(g, portrait);
                                }
                                drawDialogText(g, dialogBox);
                            }
                            break;
                        case 1:
                            if (ScreenEffects.effectDone) {
                                drawDialogText(g, dialogBox);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 21:
                if (!payBusy) {
                    // Stores a value under a fixed key and goes straight to the pause menu on the
                    // first unbusy frame.
                    Storage.put("HJKG_GAME", 2);
                    setState((byte) 15);
                }
                break;
            case 22:
                if (!payBusy) {
                    frameCounter++;
                    if (loadMode == 2) {
                        // With loadMode 2 the map shows for 30 frames before play; otherwise the
                        // level starts on the first 30-frame boundary after loading finishes.
                        if (frameCounter % 30 == 0) {
                            setState((byte) 11);
                        }
                    } else if (loadCounter == 100 && frameCounter % 30 == 0) {
                        startLevel();
                    }
                }
                if (state == 22) {
                    g.setClip(0, 0, 480, 320);
                    g.drawImage(mapImage, 0, 0, 20);
                    // Map steps 0 to 8 draw widgets 9 down to 1 of form 12; step 3, for example,
                    // draws widget 6.
                    switch (mapStep) {
                        case 0:
                            UiForm.drawWidget(g, 12, 9);
                            break;
                        case 1:
                            UiForm.drawWidget(g, 12, 8);
                            break;
                        case 2:
                            UiForm.drawWidget(g, 12, 7);
                            break;
                        case 3:
                            UiForm.drawWidget(g, 12, 6);
                            break;
                        case 4:
                            UiForm.drawWidget(g, 12, 5);
                            break;
                        case 5:
                            UiForm.drawWidget(g, 12, 4);
                            break;
                        case 6:
                            UiForm.drawWidget(g, 12, 3);
                            break;
                        case 7:
                            UiForm.drawWidget(g, 12, 2);
                            break;
                        case 8:
                            UiForm.drawWidget(g, 12, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 23:
                if (!payBusy) {
                    Screens.updateShop();
                }
                if (state == 23) {
                    g.setClip(0, 0, 480, 320);
                    Screens.drawShop(g);
                }
                break;
            case 50:
                if (state == 50) {
                    Screens.drawLevelSelect(g);
                }
                break;
            default:
                break;
        }
        if (GameView.payment != null) {
            android.pay.a_2 service = GameView.payment;
        }
    }

    @Override
    public final void showNotify() {
        // Restarts the frame thread only if hideNotify had stopped it, shifting the start time so
        // hidden time is not counted as play time.
        running = true;
        suspended = false;
        if (gameThread == null) {
            startTimeMs = System.currentTimeMillis() - elapsedMs;
            (gameThread = new Thread(this)).start();
            if (audio.enabled) {
                audio.resume();
            }
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        // Removes only the bits of the released key, leaving others held.
        int bits = KeyState.bitsFor(keyCode);
        lastKey = 0;
        KeyState.bits = ~bits & KeyState.bits;
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        int gameX = BuNiaoPS.gameWidth * x / BuNiaoPS.screenWidth;
        int gameY = BuNiaoPS.gameHeight * y / BuNiaoPS.screenHeight;
        // Any release lets go of the last pressed key and all item buttons.
        keyReleased(lastKey);
        for (int index = 0; index < itemPressed.length; index++) {
            itemPressed[index] = false;
        }
        if (state == 3) {
            touching = false;
            // A menu entry is confirmed only when the release lands on the entry already selected;
            // entries 1 and 2 are not confirmed here.
            if (Util.isInside(gameX, gameY, menuRects[0])) {
                if (Screens.selection == 0) {
                    pressBits(20480);
                }
            } else if (!Util.isInside(gameX, gameY, menuRects[1]) && !Util.isInside(gameX, gameY, menuRects[2])) {
                if (Util.isInside(gameX, gameY, menuRects[3])) {
                    if (Screens.selection == 3) {
                        pressBits(20480);
                    }
                } else if (Util.isInside(gameX, gameY, menuRects[4])) {
                    if (Screens.selection == 4) {
                        pressBits(20480);
                    }
                } else if (Util.isInside(gameX, gameY, menuRects[5])) {
                    if (Screens.selection == 5) {
                        pressBits(20480);
                    }
                } else if (Util.isInside(gameX, gameY, menuRects[6])) {
                    if (Screens.selection == 6) {
                        pressBits(20480);
                    }
                } else if (gameX > 30 && gameX < 120 && gameY > 275 && gameY < 318) {
                    payment.e();
                } else {
                    Screens.selection = -1;
                }
            }
        } else if (state == 15) {
            touching = false;
            if (Util.isInside(gameX, gameY, pauseRects[0])) {
                if (Screens.selection == 0) {
                    pressBits(20480);
                }
            } else if (Util.isInside(gameX, gameY, pauseRects[1])) {
                if (Screens.selection == 1) {
                    pressBits(20480);
                }
            } else if (Util.isInside(gameX, gameY, pauseRects[2])) {
                if (Screens.selection == 2) {
                    pressBits(20480);
                }
            } else if (Util.isInside(gameX, gameY, pauseRects[3])) {
                if (Screens.selection == 3) {
                    pressBits(20480);
                }
            } else {
                Screens.selection = -1;
            }
        } else if (state != 8 && state != 16 && state != 9) {
            if (state == 21) {
                // The quit dialog accepts releases only once Screens.armed is set.
                if (Screens.armed) {
                    handleConfirmRelease(gameX, gameY);
                }
            } else if (state == 100) {
                // Yes and no hit boxes sit at x 155 to 175 and 315 to 335, y 200 to 220; no on
                // prompt 100 returns to play, on prompt 101 to the menu.
                if (gameX > 155 && gameX < 175 && gameY > 200 && gameY < 220) {
                    payment.a((byte) 2);
                } else if (gameX > 315 && gameX < 335 && gameY > 200 && gameY < 220) {
                    setState((byte) 11);
                }
            } else if (state == 101) {
                if (gameX > 155 && gameX < 175 && gameY > 200 && gameY < 220) {
                    payment.a((byte) 0);
                } else if (gameX > 315 && gameX < 335 && gameY > 200 && gameY < 220) {
                    setState((byte) 3);
                }
            }
        } else {
            handleConfirmRelease(gameX, gameY);
        }
    }

    @Override
    public final void pointerDragged(int x, int y) {
        int gameX = BuNiaoPS.gameWidth * x / BuNiaoPS.screenWidth;
        int gameY = BuNiaoPS.gameHeight * y / BuNiaoPS.screenHeight;
        // Dragging moves the selection with the finger, including menu entries 1 and 2 that a
        // press ignores.
        if (state == 3) {
            if (Util.isInside(gameX, gameY, menuRects[0])) {
                Screens.selection = 0;
            } else if (Util.isInside(gameX, gameY, menuRects[1])) {
                Screens.selection = 1;
            } else if (Util.isInside(gameX, gameY, menuRects[2])) {
                Screens.selection = 2;
            } else if (Util.isInside(gameX, gameY, menuRects[3])) {
                Screens.selection = 3;
            } else if (Util.isInside(gameX, gameY, menuRects[4])) {
                Screens.selection = 4;
            } else if (Util.isInside(gameX, gameY, menuRects[5])) {
                Screens.selection = 5;
            } else if (Util.isInside(gameX, gameY, menuRects[6])) {
                Screens.selection = 6;
            } else {
                Screens.selection = -1;
            }
        } else if (state == 15) {
            if (Util.isInside(gameX, gameY, pauseRects[0])) {
                Screens.selection = 0;
            } else if (Util.isInside(gameX, gameY, pauseRects[1])) {
                Screens.selection = 1;
            } else if (Util.isInside(gameX, gameY, pauseRects[2])) {
                Screens.selection = 2;
            } else if (Util.isInside(gameX, gameY, pauseRects[3])) {
                Screens.selection = 3;
            } else {
                Screens.selection = -1;
            }
        }
    }

    @Override
    public final void run() {
        // Fixed-step loop: each pass polls keys, requests a repaint, then yields until frameMs has
        // passed since the pass began.
        while (running && gameThread == Thread.currentThread()) {
            long deadline = System.currentTimeMillis() + frameMs;
            KeyState.poll();
            repaint();
            while (deadline > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        // Reaching here without a suspend means the game itself stopped running, so the host is
        // told to exit.
        if (!running && !suspended) {
            GameHost.instance.exit();
        }
    }
}
