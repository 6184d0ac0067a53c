/*
 * Runs the game's menu-type screens: main menu, level select, help, about, options, exit and
 * return confirmations, pause menu and item shop, plus in-level item use. Each screen is a set of
 * static open, update and draw methods. An open method reads widget rectangles from UiForm forms
 * into static fields, an update method reads KeyState masks and switches GameView to another state
 * through setState, and a draw method paints with UiForm.drawWidgetFrame and the Util text and
 * digit helpers. All screens share the same static scratch fields, such as buttonRect, helpLines,
 * scrollOffset, visibleLines and buttonRects2, so a screen's open call has to run before its draw
 * and update, and close clears those fields so the next open reloads them.
 */
package app.core;

import app.input.KeyState;
import app.sprite.BirdPlayer;
import app.sprite.ShieldSprite;
import app.storage.Storage;
import app.tables.GameTables;
import app.tables.UiStrings;
import com.game.ui.UiForm;
import com.a.a.anim.UiSprite;
import app.ui.Canvas;

public final class Screens
{

    /**
     * One rectangle per item icon on the level select screen, filled from form 12 widgets 23 to 27
     * by openLevelSelect.
     */
    public static short itemIconRects[][];
    /**
     * Rectangles where drawLevelSelect prints each item's owned count, filled from form 12 widgets
     * 28 to 32.
     */
    public static short itemCountRects[][];
    public static short bestScoreRect[];
    /**
     * Highlighted level on the level select screen. onTouch moves it on a first tap and starts
     * that level on a second tap, and drawLevelSelect uses it to index bestScores.
     */
    public static int curArchiveIndex;
    public static short actionButtonRect[];
    public static short homeButtonRect[];
    /**
     * Sprite and frame index of the purchase animation, refetched from form 6 widget 24 on every
     * drawShop call while toolUsedySY is set.
     */
    private static UiSprite animation;
    private static int frameIndex_sy;
    /**
     * Highlighted entry shared by the main menu and the pause menu. The value -1 selects a
     * separate action in both update switches, and paintPauseMenu draws frame 0 for any negative
     * value.
     */
    public static int selection;
    public static boolean armed;
    /**
     * Scan position used by updateShop when stepping past items whose bonusCharges is zero. It is
     * put back to currentItemIndex after every step.
     */
    public static int itemCursor;
    /**
     * True while the purchase confirmation is shown. In that state updateShop sends keys 20480 and
     * 8192 to buy or cancel instead of moving between items.
     */
    public static boolean gettingToolFromLocal;
    /**
     * Set when a purchase fails for lack of gold. updateShop clears it once noMoneyTimer reaches
     * the next multiple of 20, so each showing lasts 20 updates.
     */
    public static boolean showNoMoney;
    public static int noMoneyTimer;
    /**
     * The 20 level button rectangles, form 12 widgets 2 to 21, in the same order as
     * GameView.levelOpen.
     */
    public static short levelButtonRects[][];
    static String mainMenuItems[] = {
        "新游戏", "继续游戏", "排行榜", "更多游戏", "设置", "帮助", "关于", "退出"
    };
    /**
     * Its length (5) is the wrap bound used by updatePause, so valid selections run from 0 to 4.
     */
    static String pauseMenuItems[] = {
        "继续游戏", "保存关卡", "帮助", "设置", "返回主菜单"
    };
    static String nameTable[] = {
        "存档一", "存档二", "存档三"
    };
    public static boolean isChanged = false;
    /**
     * Rectangle whose role depends on the open screen: the text area for help and about (form 0
     * widget 7), the gold counter for the shop, and form 7 widget 7 after openQuit.
     */
    public static short buttonRect[] = null;
    /**
     * Wrapped text lines for help, about or the current shop item's description. openHelp and
     * openAbout fill it only while it is null.
     */
    public static String helpLines[] = null;
    /**
     * First visible line. updateHelp and updateAbout keep it between 0 and helpLines.length -
     * visibleLines.
     */
    public static byte scrollOffset = 0;
    public static short visibleLines = 0;
    public static short areaRect[] = null;
    public static short dialogRect[] = null;
    /**
     * Scratch rectangle that the drawing loops point at each dialog part in turn before clipping
     * and drawing.
     */
    public static short curRect[] = null;
    public static short extraRect[] = null;
    /**
     * The five shop slot rectangles, form 6 widgets 14 to 18, indexed like GameView.bonusCharges.
     */
    public static short toolBarRect[][] = null;
    /**
     * Three dialog rectangles from form 13 widgets 2 to 4: the question text, then the two
     * UiStrings.dialogButtons captions. The return-to-menu confirmation, both shop messages and
     * openQuit use it.
     */
    public static short buttonRects2[][] = null;
    public static short stageBtnRect[][] = null;
    /**
     * The same form 13 widgets as buttonRects2, but held separately for the options and exit
     * dialogs and loaded only while null.
     */
    public static short buttonRects[][] = null;
    /**
     * Records GameView.prevState at the moment sound is switched off in updateOptions.
     */
    public static byte lastMenuState = 0;
    public static boolean toolUsed = false;
    public static boolean toolUsedySY = false;
    /**
     * Frames drawn so far of the purchase animation, compared each frame with animLength, the
     * sprite's frame count.
     */
    private static int animRun = 0;
    private static int animLength = 0;

    public Screens()
    {
    }

    /**
     * Loads every level select rectangle from form 12 and highlights the first level. Widgets 2 to
     * 21 are the level buttons, 22 the best score, 23 to 27 the icons, 28 to 32 the counts, and 33
     * and 34 the two buttons.
     */
    public static void openLevelSelect()
    {
        levelButtonRects = new short[20][];
        itemIconRects = new short[5][];
        itemCountRects = new short[5][];
        for (int i = 0; i < levelButtonRects.length; i++)
            levelButtonRects[i] = UiForm.getRect(12, i + 2);

        for (int i = 0; i < itemIconRects.length; i++)
            itemIconRects[i] = UiForm.getRect(12, i + 23);

        for (int i = 0; i < itemCountRects.length; i++)
            itemCountRects[i] = UiForm.getRect(12, i + 28);

        bestScoreRect = UiForm.getRect(12, 22);
        actionButtonRect = UiForm.getRect(12, 33);
        homeButtonRect = UiForm.getRect(12, 34);
        curArchiveIndex = 0;
    }

    public static void openMenu()
    {
        // GameView.menuRects gets the seven main menu entries from form 11 widgets 3 to 9,
        // matching the seven entries drawMenu loops over.
        GameView.menuRects = new short[7][];
        for (int i = 0; i < GameView.menuRects.length; i++)
            GameView.menuRects[i] = UiForm.getRect(11, i + 3);

    }

    public static void onTouch(int x, int y)
    {
        // Only levels whose levelOpen value is 1 respond. For example, with level 0 highlighted, a
        // tap on button 4 moves the highlight to 4, and a second tap on it sets GameView.level to
        // 4 and moves to state 10.
        for (int i = 0; i < 20; i++)
            if (Util.contains(levelButtonRects[i], x, y) && GameView.levelOpen[i] == 1)
            {
                // Outside the full version, once a level past the first is highlighted, each tap
                // on an open level calls GameView.payment.a with 0. That tap neither changes the
                // highlight nor starts a level.
                if (!GameView.fullVersion && curArchiveIndex > 0)
                {
                    GameView.payment.a((byte)0);
                } else
                if (curArchiveIndex == i)
                {
                    // second tap on the selected level starts it
                    GameView.resumeState = -1;
                    // loadMode is 0 here, while the resume path in updateMenu and the continue
                    // entry set it to 1.
                    GameView.loadMode = 0;
                    GameView.level = curArchiveIndex;
                    GameView.setState((byte)10);
                } else
                {
                    curArchiveIndex = i;
                }
            }

        // These button checks run whatever the level loop did with the same tap: widget 33 leads
        // to state 23 and widget 34 to state 3.
        if (Util.contains(actionButtonRect, x, y))
            GameView.setState((byte)23);
        if (Util.contains(homeButtonRect, x, y))
            GameView.setState((byte)3);
    }

    public static void drawMenu(Canvas g)
    {
        int x = 0;
        // While showResumeDialog is set, the menu is replaced by a full 480 by 320 screen with a
        // question in the middle and the two answers in the bottom corners.
        if (!GameView.showResumeDialog)
        {
            for (x = 0; x < 7; x++)
                if (x != 2 && x != 1)
                    if (GameView.touching)
                    {
                        if (selection == x)
                            UiForm.drawWidgetFrame(g, 11, x + 3, x + 7);
                        else
                            UiForm.drawWidgetFrame(g, 11, x + 3, x);
                    } else
                    {
                        UiForm.drawWidgetFrame(g, 11, x + 3, x);
                    }

        } else
        {
            g.setClip(0, 0, 480, 320);
            GameView.clearScreen(g, 0);
            g.setColor(0xffffff);
            g.drawString("是否继续上一次的游戏?", 240, 160, 17);
            g.drawString("是", 1, 319, 36);
            g.drawString("否", 479, 319, 40);
        }
    }

    public static void updateMenu()
    {
        if (GameView.showResumeDialog)
        {
            // Accepting the resume question writes 1 under the HJKG_GAME key, sets loadMode 1 and
            // enters state 10. Declining goes to state 50. Both clear the dialog flag.
            if (KeyState.isPressed(20480))
            {
                GameView.loadMode = 1;
                Storage.put("HJKG_GAME", 1);
                GameView.setState((byte)10);
                GameView.showResumeDialog = false;
            } else
            if (KeyState.isPressed(8192))
            {
                GameView.showResumeDialog = false;
                GameView.setState((byte)50);
            }
        } else
        if (KeyState.isPressed(20480))
            switch(selection)
            {
            case -1:
                GameView.openSafely(GameHost.instance, "");
                break;

            case 0:
                GameView.setState((byte)50);
                break;

            case 1:
                GameView.loadMode = 1;
                GameView.setState((byte)21);
                break;

            case 2:
                GameView.setState((byte)5);
                break;

            case 3:
                GameView.setState((byte)8);
                break;

            case 4:
                GameView.setState((byte)6);
                break;

            case 5:
                GameView.setState((byte)7);
                break;

            case 6:
                GameView.setState((byte)9);
                break;

            default:
                break;
            }
        // KeyState.clear runs on every path, after the press has been acted on, including when no
        // branch matched.
        KeyState.clear();
    }

    public static void drawContinue(Canvas g)
    {
        // Paints only when no level is stored (GameView.level 0 or below). Otherwise
        // updateContinue moves on to state 21 and nothing is drawn here.
        if (GameView.level <= 0)
        {
            GameView.clearScreen(g, 0);
            g.setColor(0x00ff00);
            g.drawString("无存档", 240, 160, 17);
            g.setColor(0xffffff);
            g.drawString("返回", 480, 320, 40);
        }
    }

    public static void updateContinue()
    {
        if (GameView.level > 0)
            GameView.setState((byte)21);
        else
        if (KeyState.isPressed(8192))
            GameView.setState(GameView.prevState);
    }

    public static void drawAbout(Canvas g)
    {
        // Draws the about frame, an up marker when scrolled below the top and a down marker while
        // lines remain below, then the visible slice of helpLines clipped to buttonRect.
        UiForm.drawWidgetFrame(g, 0, 1, -1);
        UiForm.drawWidgetFrame(g, 0, 2, -1);
        UiForm.drawWidgetFrame(g, 0, 5, 4);
        UiForm.drawWidgetFrame(g, 0, 6, -1);
        
        g.setClip(0, 0, 480, 320);
        if (scrollOffset > 0)
            UiForm.drawWidgetFrame(g, 0, 3, -1);
        // For example, with 30 lines and 7 visible, the down marker shows until scrollOffset
        // reaches 23.
        if (scrollOffset + visibleLines < helpLines.length)
            UiForm.drawWidgetFrame(g, 0, 4, 0);
        g.setFont(GameTables.fixed8);
        g.setClip(buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]);
        // The loop also stops at the end of helpLines, so text shorter than the window draws
        // without indexing past the array. Lines sit lineHeight + 2 pixels apart at the horizontal
        // middle of buttonRect.
        for (int i = 0; i < visibleLines && scrollOffset + i < helpLines.length; i++)
        {
            g.setColor(0x483207);
            g.drawString(helpLines[scrollOffset + i], buttonRect[0] + buttonRect[2] / 2, buttonRect[1] + (GameTables.lineHeight + 2) * i, 17);
        }

    }

    public static void openHelp()
    {
        // Both steps run only while their field is null, so the rectangle and the wrapped text
        // load once until close resets them.
        if (buttonRect == null)
            buttonRect = UiForm.getRect(0, 7);
        if (helpLines == null)
        {
            helpLines = Util.wrapText("游戏操作：&点击星图标键调出游戏菜单&点击暂停图标暂停游戏，再次点击恢复游戏&点击屏幕:抛出爪子&点击左右两边道具图标，释放道具&&任务完成说明:&当前获得的金币数大于等于当前关卡的目标金币数的时候过关&&幸运蛋开出物品说明:&炸弹：炸毁抓取的物品&动力燃油：可以使你抓取物品毫不费力&幸运草：提升从彩蛋中获得有益道具的几率&回收装置：有几率将鸟巢或蛋壳鉴定成非常值钱的物品&精炼器：能够使你所抓取的金色鸟蛋价值更高&注意：道具状态只存在一种，当自身有一种状态时，再使用另一道具(除炸弹外)会覆盖当前状态,幸运带开出的道具，除炸弹外开出来就立马自动使用，每关购买的道具只存在当前关卡，下一关中会消失", GameTables.fixed8, buttonRect[2]);
            // One line fewer than fits. A 100-pixel-high rectangle with a 12-pixel font gives 100
            // / 12 - 1 = 7 lines, using integer division.
            visibleLines = (short)(buttonRect[3] / GameTables.fixed8.getHeight() - 1);
        }
    }

    public static void drawHelp(Canvas g)
    {
        UiForm.drawWidgetFrame(g, 0, 1, -1);
        UiForm.drawWidgetFrame(g, 0, 2, -1);
        // Same layout as drawAbout, except that frame 5 follows selection instead of a fixed frame
        // 4.
        UiForm.drawWidgetFrame(g, 0, 5, selection);
        UiForm.drawWidgetFrame(g, 0, 6, -1);
        g.setClip(0, 0, 480, 320);
        if (scrollOffset > 0)
            UiForm.drawWidgetFrame(g, 0, 3, -1);
        if (scrollOffset + visibleLines < helpLines.length)
            UiForm.drawWidgetFrame(g, 0, 4, 0);
        g.setFont(GameTables.fixed8);
        g.setClip(buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]);
        for (int i = 0; i < visibleLines && scrollOffset + i < helpLines.length; i++)
        {
            g.setColor(0x483207);
            g.drawString(helpLines[scrollOffset + i], buttonRect[0] + buttonRect[2] / 2, buttonRect[1] + (GameTables.lineHeight + 2) * i, 17);
        }

    }

    public static void updateHelp()
    {
        // Key 1 scrolls up one line and key 2 down one line, each clamped to the valid range, and
        // key 8192 returns to prevState. Only the first matching key is handled per update.
        if (KeyState.isPressed(1))
        {
            if (scrollOffset > 0)
                scrollOffset--;
        } else
        if (KeyState.isPressed(2))
        {
            if (scrollOffset + visibleLines < helpLines.length)
                scrollOffset++;
        } else
        if (KeyState.isPressed(8192))
        {
            GameView.setState(GameView.prevState);
        }
    }

    public static void drawOptions(Canvas g)
    {
        // The dialog is painted over the screen it was opened from: the main menu for prevState 3,
        // the pause menu for prevState 15, and nothing otherwise.
        if (GameView.prevState == 3)
            GameView.drawMenuScreen(g);
        else
        if (GameView.prevState == 15)
            paintPauseMenu(g);
        UiForm.drawWidgetFrame(g, 13, 1, -1);
        String sPromptText = "";
        for (int i = 0; i < buttonRects.length; i++)
        {
            switch(i)
            {
            case 0:
                curRect = buttonRects[0];
                // The prompt asks to turn effects off when they are on and to turn them on when
                // they are off.
                if (GameView.audio.effectsEnabled)
                {
                    sPromptText = "是否关闭音效";
                    break;
                }
                sPromptText = "是否开启音效?";
                break;

            case 1:
                curRect = buttonRects[1];
                sPromptText = UiStrings.dialogButtons[0];
                break;

            case 2:
                curRect = buttonRects[2];
                sPromptText = UiStrings.dialogButtons[1];
                break;

            default:
                break;
            }
            g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
            int loc_x = curRect[0] + curRect[2] / 2;
            int loc_y = curRect[1] + curRect[3] / 2;
            // The two colours swap with the sound state. The prompt (i equal to 0) is placed at
            // its rectangle's vertical middle, and the two captions at the top of their
            // rectangles.
            if (GameView.audio.effectsEnabled)
            {
                if (i == 0)
                    Util.drawOutlined(g, sPromptText, loc_x, loc_y, 17, 0xfffc00, 0xff006c);
                else
                    Util.drawOutlined(g, sPromptText, loc_x, curRect[1], 17, 0xfffc00, 0xff006c);
            } else
            if (i == 0)
                Util.drawOutlined(g, sPromptText, loc_x, loc_y, 17, 0xff006c, 0xfffc00);
            else
                Util.drawOutlined(g, sPromptText, loc_x, curRect[1], 17, 0xff006c, 0xfffc00);
        }

    }

    public static void openAbout()
    {
        // Same lazy loading as openHelp, filling the same buttonRect and helpLines fields.
        if (buttonRect == null)
            buttonRect = UiForm.getRect(0, 7);
        if (helpLines == null)
        {
            helpLines = Util.wrapText("游戏名称:&愤怒的小猪捕鸟记2&游戏版本:1.0&游戏类型:益智类&开发商:示例游戏工作室&免责声明:本游戏的版权归示例游戏工作室所有,游戏中的文字.图片等内容均为游戏版权所有者的个人态度或立场.中国电信对此不承担任何法律责任&电话:12345678900&邮箱:contact@mail.example", GameTables.fixed8, buttonRect[2]);
            visibleLines = (short)(buttonRect[3] / GameTables.fixed8.getHeight() - 1);
        }
    }

    public static void drawExit(Canvas g)
    {
        // Same backdrop rule and dialog layout as drawOptions, but with a fixed prompt and fixed
        // colours.
        if (GameView.prevState == 3)
            GameView.drawMenuScreen(g);
        else
        if (GameView.prevState == 15)
            paintPauseMenu(g);
        UiForm.drawWidgetFrame(g, 13, 1, -1);
        String sPromptText = "";
        for (int i = 0; i < buttonRects.length; i++)
        {
            switch(i)
            {
            case 0:
                curRect = buttonRects[0];
                sPromptText = "是否退出游戏?";
                break;

            case 1:
                curRect = buttonRects[1];
                sPromptText = UiStrings.dialogButtons[0];
                break;

            case 2:
                curRect = buttonRects[2];
                sPromptText = UiStrings.dialogButtons[1];
                break;

            default:
                break;
            }
            g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
            int loc_x = curRect[0] + curRect[2] / 2;
            int loc_y = curRect[1] + curRect[3] / 2;
            if (i == 0)
                Util.drawOutlined(g, sPromptText, loc_x, loc_y, 17, 0xfffc00, 0xff006c);
            else
                Util.drawOutlined(g, sPromptText, loc_x, curRect[1], 17, 0xfffc00, 0xff006c);
        }

    }

    public static void updateAbout()
    {
        // Scrolling and leaving follow the same rules as updateHelp.
        if (KeyState.isPressed(1))
        {
            if (scrollOffset > 0)
                scrollOffset--;
        } else
        if (KeyState.isPressed(2))
        {
            if (scrollOffset + visibleLines < helpLines.length)
                scrollOffset++;
        } else
        if (KeyState.isPressed(8192))
        {
            GameView.setState(GameView.prevState);
        }
    }

    public static void paintPauseMenu(Canvas g)
    {
        // The running game frame is drawn first so the pause panel appears on top of it. The entry
        // frame is selection + 1, so selection 2 shows frame 3, and any negative selection shows
        // frame 0.
        g.setClip(0, 0, 480, 320);
        GameView.drawGame(g);
        UiForm.drawWidgetFrame(g, 2, 1, -1);
        if (selection < 0)
            UiForm.drawWidgetFrame(g, 2, 2, 0);
        else
            UiForm.drawWidgetFrame(g, 2, 2, selection + 1);
    }

    public static void openOptions()
    {
        // Loaded only while null, and shared with openExit, which fills the same field from the
        // same widgets.
        if (buttonRects == null)
        {
            buttonRects = new short[3][4];
            buttonRects[0] = UiForm.getRect(13, 2);
            buttonRects[1] = UiForm.getRect(13, 3);
            buttonRects[2] = UiForm.getRect(13, 4);
        }
    }

    public static void drawConfirm(Canvas g)
    {
        // Any prevState other than 3 gets the pause screen as backdrop. Font and colour are set
        // once before the loop, which then draws the question and the two captions.
        if (GameView.prevState == 3)
            GameView.drawMenuScreen(g);
        else
            GameView.drawPauseScreen(g);
        UiForm.drawWidgetFrame(g, 13, 1, -1);
        String sPromptText = "";
        g.setFont(GameTables.fixed8);
        g.setColor(0x483207);
        for (int i = 0; i < buttonRects2.length; i++)
        {
            switch(i)
            {
            case 0:
                curRect = buttonRects2[0];
                sPromptText = "是否返回主菜单";
                break;

            case 1:
                curRect = buttonRects2[1];
                sPromptText = UiStrings.dialogButtons[0];
                break;

            case 2:
                curRect = buttonRects2[2];
                sPromptText = UiStrings.dialogButtons[1];
                break;

            default:
                break;
            }
            g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
            int loc_x = curRect[0] + curRect[2] / 2;
            int loc_y = curRect[1] + curRect[3] / 2;
            if (i == 0)
                Util.drawOutlined(g, sPromptText, loc_x, loc_y, 17, 0xfffc00, 0xff006c);
            else
                Util.drawOutlined(g, sPromptText, loc_x, curRect[1], 17, 0xfffc00, 0xff006c);
        }

    }

    public static void updateOptions()
    {
        if (KeyState.isPressed(20480))
        {
            // Key 20480 switches effects and audio together. Turning them off also stops playback
            // and records lastMenuState.
            if (GameView.audio.effectsEnabled)
            {
                GameView.audio.effectsEnabled = false;
                GameView.audio.enabled = false;
                GameView.audio.stop();
                lastMenuState = GameView.prevState;
            } else
            {
                GameView.audio.effectsEnabled = true;
                GameView.audio.enabled = true;
                // When returning to a level (prevState other than 3), the track follows
                // GameView.scene: scenes 1 to 3 play tracks 1 to 3, and any other scene plays
                // track 0. From the main menu, track 0 plays.
                if (GameView.prevState != 3)
                {
                    switch(GameView.scene)
                    {
                    case 1:
                        GameView.audio.play(1);
                        break;

                    case 2:
                        GameView.audio.play(2);
                        break;

                    case 3:
                        GameView.audio.play(3);
                        break;

                    default:
                        GameView.audio.play(0);
                        break;
                    }
                } else
                {
                    GameView.audio.play(0);
                }
            }
            // Both keys return to prevState, but only 20480 changes the sound setting.
            GameView.setState(GameView.prevState);
        } else
        if (KeyState.isPressed(8192))
        {
            GameView.setState(GameView.prevState);
        }
    }

    public static void drawShop(Canvas g)
    {
        // Background widgets are drawn in this fixed order before the animation and slots, so
        // later layers cover earlier ones.
        UiForm.drawWidgetFrame(g, 6, 1, -1);
        UiForm.drawWidgetFrame(g, 6, 3, -1);
        UiForm.drawWidgetFrame(g, 6, 4, -1);
        UiForm.drawWidgetFrame(g, 6, 2, -1);
        UiForm.drawWidgetFrame(g, 6, 7, -1);
        UiForm.drawWidgetFrame(g, 6, 5, -1);
        UiForm.drawWidgetFrame(g, 6, 23, -1);
        // The purchase animation runs after a successful buy, one frame per call, until animRun
        // reaches the sprite's frame count. Then the flag and the counter reset.
        if (toolUsedySY)
        {
            // purchase animation runs for the length of its frame
            animRun++;
            animation = UiForm.spritePlayers[UiForm.getSpriteId(6, 24)];
            frameIndex_sy = UiForm.getFrameIndex(6, 24);
            animLength = animation.frameCount(frameIndex_sy);
            UiForm.drawWidgetFrame(g, 6, 24, -1);
            if (animRun >= animLength)
            {
                toolUsedySY = false;
                animRun = 0;
            }
        }
        // Only items with positive bonusCharges get a slot. The slot shows that value with
        // priceDigits, which is also the amount updateShop takes from gold. Items 0 to 3 use
        // widgets 9 to 12 and 19 to 22, and item 4 uses 13 and 6.
        for (int i = 0; i < GameView.bonusCharges.length; i++)
            if (GameView.bonusCharges[i] > 0)
            {
                curRect = toolBarRect[i];
                g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
                Util.drawDigits(g, GameView.priceDigits, (new StringBuilder()).append(GameView.bonusCharges[i]).toString(), new int[] {
                    curRect[0] + 2, curRect[1] + 3, 11, 9
                });
                boolean bIsCurTool = GameView.currentItemIndex == i;
                switch(i)
                {
                case 0: // '\0'
                    UiForm.drawWidgetFrame(g, 6, 9, 0);
                    // Highlight frame 1 marks the current item and frame 0 the others.
                    UiForm.drawWidgetFrame(g, 6, 19, bIsCurTool ? 1 : 0);
                    break;

                case 1: // '\001'
                    UiForm.drawWidgetFrame(g, 6, 10, 0);
                    UiForm.drawWidgetFrame(g, 6, 20, bIsCurTool ? 1 : 0);
                    break;

                case 2: // '\002'
                    UiForm.drawWidgetFrame(g, 6, 11, 0);
                    UiForm.drawWidgetFrame(g, 6, 21, bIsCurTool ? 1 : 0);
                    break;

                case 3: // '\003'
                    UiForm.drawWidgetFrame(g, 6, 12, 0);
                    UiForm.drawWidgetFrame(g, 6, 22, bIsCurTool ? 1 : 0);
                    break;

                case 4: // '\004'
                    UiForm.drawWidgetFrame(g, 6, 13, 0);
                    UiForm.drawWidgetFrame(g, 6, 6, bIsCurTool ? 1 : 0);
                    break;
                }
            }

        // The count line sits 25 pixels above areaRect. Since openShop moved areaRect down by 25,
        // this places it at the widget's original top.
        Util.drawOutlined(g, "当前拥有此道具数量：" + GameView.itemCounts[GameView.currentItemIndex], areaRect[0] + areaRect[2] / 2, areaRect[1] - 25, 17, 0xff006c, 0xfffc00);
        g.setClip(areaRect[0], areaRect[1], areaRect[2], areaRect[3]);
        int loc_x = areaRect[0] + areaRect[2] / 2;
        // Description lines are spaced by lineHeight only, without the extra 2 pixels the help
        // screen adds.
        for (int i = 0; i < visibleLines && scrollOffset + i < helpLines.length; i++)
            Util.drawOutlined(g, helpLines[scrollOffset + i], loc_x, areaRect[1] + GameTables.lineHeight * i, 17, 0xfffc00, 0xff006c);

        g.setClip(buttonRect[0], buttonRect[1], buttonRect[2], buttonRect[3]);
        // The player's gold is drawn with shopDigits inside buttonRect, which openShop loads from
        // form 6 widget 8.
        Util.drawDigits(g, GameView.shopDigits, (new StringBuilder()).append(GameView.gold).toString(), new int[] {
            buttonRect[0], buttonRect[1] + 5, 14, 15
        });
        // The purchase confirmation is drawn over the shop using the form 13 dialog rectangles
        // from buttonRects2.
        if (gettingToolFromLocal)
        {
            UiForm.drawWidgetFrame(g, 13, 1, -1);
            String sPromptText = "";
            g.setFont(GameTables.fixed8);
            g.setColor(0x483207);
            for (int i = 0; i < buttonRects2.length; i++)
            {
                switch(i)
                {
                case 0: // '\0'
                    curRect = buttonRects2[0];
                    sPromptText = "确定购买该道具";
                    break;

                case 1: // '\001'
                    curRect = buttonRects2[1];
                    sPromptText = UiStrings.dialogButtons[0];
                    break;

                case 2: // '\002'
                    curRect = buttonRects2[2];
                    sPromptText = UiStrings.dialogButtons[1];
                    break;
                }
                g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
                int loc_x2 = curRect[0] + curRect[2] / 2;
                int loc_y2 = curRect[1] + curRect[3] / 2;
                if (i == 0)
                    Util.drawOutlined(g, sPromptText, loc_x2, loc_y2, 17, 0xfffc00, 0xff006c);
                else
                    Util.drawOutlined(g, sPromptText, loc_x2, curRect[1], 17, 0xfffc00, 0xff006c);
            }

        }
        if (showNoMoney)
        {
            UiForm.drawWidgetFrame(g, 13, 1, -1);
            g.setFont(GameTables.fixed8);
            g.setColor(0xff0000);
            curRect = buttonRects2[0];
            g.setClip(curRect[0], curRect[1], curRect[2], curRect[3]);
            int loc_y2 = curRect[1] + curRect[3] / 2;
            // The x position is loc_x, the middle of areaRect computed above, not the middle of
            // the dialog rectangle.
            Util.drawOutlined(g, "当前金钱数不够", loc_x, loc_y2, 17, 0xfffc00, 0xff006c);
        }
    }

    public static void openExit()
    {
        // Same lazy loading as openOptions, filling the same buttonRects field.
        if (buttonRects == null)
        {
            buttonRects = new short[3][4];
            buttonRects[0] = UiForm.getRect(13, 2);
            buttonRects[1] = UiForm.getRect(13, 3);
            buttonRects[2] = UiForm.getRect(13, 4);
        }
    }

    public static void drawLevelSelect(Canvas g)
    {
        UiForm.drawWidgetFrame(g, 12, 1, -1);
        UiForm.drawWidgetFrame(g, 12, 33, -1);
        UiForm.drawWidgetFrame(g, 12, 34, -1);
        UiForm.drawWidgetFrame(g, 12, 35, curArchiveIndex);
        // Frame 2 marks the highlighted level, frame 1 an open level and frame 0 a locked one. The
        // highlight is checked first, so a highlighted level shows frame 2 whether or not it is
        // open.
        for (int i = 0; i < 20; i++)
            if (curArchiveIndex == i)
                UiForm.drawWidgetFrame(g, 12, i + 2, 2);
            else
            if (GameView.levelOpen[i] == 1)
                UiForm.drawWidgetFrame(g, 12, i + 2, 1);
            else
                UiForm.drawWidgetFrame(g, 12, i + 2, 0);

        for (int i = 0; i < 5; i++)
            UiForm.drawWidgetFrame(g, 12, i + 23, i + 1);

        // Each item count is drawn with countDigits at 2 and 3 pixels inside its rectangle's
        // corner. This needs the rectangles from openLevelSelect.
        for (int i = 0; i < 5; i++)
        {
            g.setClip(itemCountRects[i][0], itemCountRects[i][1], itemCountRects[i][2], itemCountRects[i][3]);
            Util.drawDigits(g, GameView.countDigits, (new StringBuilder()).append(GameView.itemCounts[i]).toString(), new int[] {
                itemCountRects[i][0] + 2, itemCountRects[i][1] + 3, 16, 12
            });
        }

        g.setClip(0, 0, 480, 320);
        UiForm.drawWidgetFrame(g, 12, 36, -1);
        // The best score shown belongs to the highlighted level, drawn 5 pixels below
        // bestScoreRect's top.
        Util.drawDigits(g, GameView.awardImage, (new StringBuilder()).append(GameView.bestScores[curArchiveIndex]).toString(), new short[] {
            bestScoreRect[0], (short)(bestScoreRect[1] + 5), 11, 12
        });
    }

    public static void updateExit()
    {
        // Key 20480 exits through GameHost.instance, and key 8192 returns to prevState.
        if (KeyState.isPressed(20480))
            GameHost.instance.exit();
        else
        if (KeyState.isPressed(8192))
            GameView.setState(GameView.prevState);
    }

    public static void initStageButtons()
    {
        // The fourteen 4-element arrays allocated here are replaced by the rectangles from form 14
        // widgets 3 to 16.
        stageBtnRect = new short[14][4];
        for (int i = 0; i < stageBtnRect.length; i++)
            stageBtnRect[i] = UiForm.getRect(14, i + 3);

    }

    public static void updateBackToMenu()
    {
        if (KeyState.isPressed(8192))
            GameView.setState((byte)3);
    }

    public static void updateLevelSelect()
    {
    }

    public static void openQuit()
    {
        // Writes four fixed values under four storage keys, then loads the form 7 layout and the
        // three shared dialog rectangles.
        Storage.put("HJKG_GAME_SELSECT_STORES", 3);
        Storage.put("HJKG_GAME_STORE_DAOJU", 4);
        Storage.put("HJKG_GAME_HAVE_STORE", 5);
        Storage.put("HJKG_GAME_MAP", 7);
        buttonRect = UiForm.getRect(7, 7);
        areaRect = UiForm.getRect(7, 8);
        dialogRect = UiForm.getRect(7, 9);
        buttonRects2 = new short[3][4];
        buttonRects2[0] = UiForm.getRect(13, 2);
        buttonRects2[1] = UiForm.getRect(13, 3);
        buttonRects2[2] = UiForm.getRect(13, 4);
    }

    public static void openScores()
    {
    }

    public static void updateScores()
    {
    }

    public static void updatePause()
    {
        // up and down wrap around the pause menu entries
        int length = pauseMenuItems.length;
        // Example with five entries: up from 0 gives 4, up from 3 gives 2, down from 4 gives 0,
        // and down from 1 gives 2.
        if (KeyState.isPressed(1))
        {
            if (selection == 0)
            {
                length--;
            } else
            {
                length = selection - 1;
                selection = length;
            }
            selection = length;
        } else
        if (KeyState.isPressed(2))
        {
            int next;
            if (selection == --length)
            {
                next = 0;
            } else
            {
                next = selection + 1;
                selection = next;
            }
            selection = next;
        }
        // Selection -1 reads the HJKG_GAME key with Storage.read, and 0 to 3 move to their states.
        // Selection 4, the last entry, matches no case and does nothing here.
        if (KeyState.isPressed(20480))
            switch(selection)
            {
            case -1:
                Storage.read("HJKG_GAME", 1);
                break;

            case 0:
                GameView.setState((byte)11);
                break;

            case 1:
                GameView.setState((byte)8);
                break;

            case 2:
                GameView.setState((byte)6);
                break;

            case 3:
                GameView.setState((byte)16);
                break;

            default:
                break;
            }
        KeyState.clear();
    }

    public static void openConfirm()
    {
        // Unlike openOptions, this reallocates the dialog rectangles on every call.
        buttonRects2 = new short[3][4];
        buttonRects2[0] = UiForm.getRect(13, 2);
        buttonRects2[1] = UiForm.getRect(13, 3);
        buttonRects2[2] = UiForm.getRect(13, 4);
    }

    public static void updateConfirm()
    {
        if (KeyState.isPressed(20480))
        {
            // The level is unloaded before the switch to the main menu state 3.
            GameView.unloadLevel(true);
            GameView.setState((byte)3);
        } else
        if (KeyState.isPressed(8192))
        {
            GameView.setState(GameView.prevState);
        }
    }

    public static void useItem()
    {
        // Keys 16, 32, 64, 256 and 512 map to item slots 0 to 4, and only the first one pressed,
        // in that order, is handled. A successful use decrements itemCounts, increments collected,
        // saves the item record, sets toolUsed and hides the item bar. A zero count only prints a
        // console message.
        if (KeyState.isPressed(16))
        {
            // Slot 0 works only while the bird is returning with a hit item that is not in action
            // 6, not already bombed and not a ShieldSprite, and while no bomb request is pending.
            if (BirdPlayer.returning && GameView.player.hitItem != null && GameView.player.hitItem.currentAction != 6 && !GameView.player.hitItem.bombed && !GameView.bombRequested && !(GameView.player.hitItem instanceof ShieldSprite))
            {
                if (GameView.itemCounts[0] > 0)
                {
                    GameView.audio.play(4);
                    GameView.bombRequested = true;
                    GameView.itemCounts[0]--;
                    GameView.collected[0]++;
                    GameView.saveRecord("BuNiao_SavaDaoju");
                    toolUsed = true;
                    GameView.showItemBar = false;
                    System.out.println("退出道具栏");
                } else
                {
                    System.out.println("当前没有炸弹道具");
                }
            } else
            {
                System.out.println("当前情况下不能使用该道具");
            }
        } else
        if (KeyState.isPressed(32))
        {
            if (GameView.itemCounts[1] > 0)
            {
                // Slots 1, 3 and 4 each set their own flag and clear the others in this group, so
                // at most one of these states is active at a time.
                GameView.luckyGrassActive = true;
                GameView.refinerActive = false;
                GameView.fuelActive = false;
                GameView.speedBoosted = false;
                GameView.hookUpgraded = false;
                GameView.weakened = false;
                GameView.boosted = false;
                GameView.itemCounts[1]--;
                GameView.collected[1]++;
                GameView.saveRecord("BuNiao_SavaDaoju");
                toolUsed = true;
                GameView.showItemBar = false;
                System.out.println("退出道具栏");
            } else
            {
                System.out.println("当前没有使用幸运草道具");
            }
        } else
        if (KeyState.isPressed(64))
        {
            if (GameView.itemCounts[2] > 0)
            {
                // Slot 2 sets shieldOn without touching the other state flags.
                GameView.shieldOn = true;
                GameView.itemCounts[2]--;
                GameView.collected[2]++;
                GameView.saveRecord("BuNiao_SavaDaoju");
                toolUsed = true;
                GameView.showItemBar = false;
                System.out.println("退出道具栏");
            } else
            {
                System.out.println("当前没有石头藏书道具");
            }
        } else
        if (KeyState.isPressed(256))
        {
            if (GameView.itemCounts[3] > 0)
            {
                GameView.fuelActive = true;
                GameView.luckyGrassActive = false;
                GameView.refinerActive = false;
                GameView.speedBoosted = false;
                GameView.hookUpgraded = false;
                GameView.weakened = false;
                GameView.boosted = false;
                GameView.itemCounts[3]--;
                GameView.collected[3]++;
                GameView.saveRecord("BuNiao_SavaDaoju");
                toolUsed = true;
                GameView.showItemBar = false;
                System.out.println("退出道具栏");
            } else
            {
                System.out.println("当前没有生力水道具");
            }
        } else
        if (KeyState.isPressed(512))
        {
            if (GameView.itemCounts[4] > 0)
            {
                GameView.refinerActive = true;
                GameView.luckyGrassActive = false;
                GameView.fuelActive = false;
                GameView.speedBoosted = false;
                GameView.hookUpgraded = false;
                GameView.weakened = false;
                GameView.boosted = false;
                GameView.itemCounts[4]--;
                GameView.collected[4]++;
                GameView.saveRecord("BuNiao_SavaDaoju");
                toolUsed = true;
                GameView.showItemBar = false;
                System.out.println("退出道具栏");
            } else
            {
                System.out.println("当前没有优质钻石道具");
            }
        }
    }

    public static void openShop()
    {
        helpLines = null;
        visibleLines = 0;
        // Makes the first item with positive bonusCharges current. If no item has any,
        // currentItemIndex keeps its previous value.
        for (int i = 0; i < GameView.bonusCharges.length; i++)
            if (GameView.bonusCharges[i] > 0)
            {
                GameView.currentItemIndex = i;
                break;
            }

        itemCursor = GameView.currentItemIndex;
        areaRect = UiForm.getRect(6, 25);
        // Moves the description area down by 25 pixels. drawShop draws the count line at
        // areaRect[1] - 25, in the space this frees.
        areaRect[1] += 25;
        if (helpLines == null)
            helpLines = Util.wrapText(UiStrings.itemDescriptions[GameView.currentItemIndex], GameTables.fixed8, areaRect[2]);
        // Unlike help, this assumes a fixed 18-pixel line: a 90-pixel area gives 5 lines.
        visibleLines = (short)(areaRect[3] / 18);
        buttonRect = UiForm.getRect(6, 8);
        toolBarRect = new short[5][];
        toolBarRect[0] = UiForm.getRect(6, 14);
        toolBarRect[1] = UiForm.getRect(6, 15);
        toolBarRect[2] = UiForm.getRect(6, 16);
        toolBarRect[3] = UiForm.getRect(6, 17);
        toolBarRect[4] = UiForm.getRect(6, 18);
        buttonRects2 = new short[3][4];
        buttonRects2[0] = UiForm.getRect(13, 2);
        buttonRects2[1] = UiForm.getRect(13, 3);
        buttonRects2[2] = UiForm.getRect(13, 4);
    }

    public static void updateShop()
    {
        if (showNoMoney)
        {
            // The timer is never reset. It stops on a multiple of 20, so the next showing again
            // counts 20 updates.
            if (++noMoneyTimer % 20 == 0)
                showNoMoney = false;
        } else
        if (gettingToolFromLocal)
        {
            if (KeyState.isPressed(20480))
            {
                // The price is the item's bonusCharges value. A successful buy saves both gold and
                // items and starts the purchase animation.
                if (GameView.gold >= GameView.bonusCharges[GameView.currentItemIndex])
                {
                    GameView.gold -= GameView.bonusCharges[GameView.currentItemIndex];
                    GameView.itemCounts[GameView.currentItemIndex]++;
                    toolUsedySY = true;
                    GameView.saveRecord("BuNiao_HavaGold");
                    GameView.saveRecord("BuNiao_SavaDaoju");
                } else
                {
                    showNoMoney = true;
                    GameView.payment.a((byte)1);
                    System.out.println("您当前的金钱数不够买当前道具");
                }
                // The dialog closes whether the purchase succeeded or not.
                gettingToolFromLocal = false;
            } else
            if (KeyState.isPressed(8192))
            {
                gettingToolFromLocal = false;
            }
        } else
        if (KeyState.isPressed(4))
        {
            if (GameView.currentItemIndex < 0)
            {
                System.out.println("当前关卡没有道具");
            } else
            if (GameView.currentItemIndex == 0)
            {
                // Already at the first item, so the left key leaves it unchanged.
                GameView.currentItemIndex = 0;
            } else
            {
                // skip items that are not offered in this level
                while (GameView.bonusCharges[itemCursor - 1] == 0 && --itemCursor > 0) ;
                if (itemCursor > 0)
                    GameView.currentItemIndex = itemCursor - 1;
                itemCursor = GameView.currentItemIndex;
                helpLines = Util.wrapText(UiStrings.itemDescriptions[GameView.currentItemIndex], GameTables.fixed8, areaRect[2]);
            }
        } else
        if (KeyState.isPressed(8))
        {
            // Example with bonusCharges {5, 8, 0, 0, 2} and itemCursor 1: indices 2 and 3 are
            // skipped and currentItemIndex becomes 4. If index 4 were also zero, itemCursor would
            // reach 4 and nothing would change.
            if (GameView.currentItemIndex >= GameView.bonusCharges.length - 1)
            {
                GameView.currentItemIndex = GameView.bonusCharges.length - 1;
            } else
            {
                while (GameView.bonusCharges[itemCursor + 1] == 0 && ++itemCursor < GameView.bonusCharges.length - 1) ;
                if (itemCursor < GameView.bonusCharges.length - 1)
                    GameView.currentItemIndex = itemCursor + 1;
                itemCursor = GameView.currentItemIndex;
                helpLines = Util.wrapText(UiStrings.itemDescriptions[GameView.currentItemIndex], GameTables.fixed8, areaRect[2]);
            }
        } else
        if (KeyState.isPressed(8192))
        {
            GameView.setState((byte)50);
        } else
        if (KeyState.isPressed(20480))
        {
            // Key 20480 on the item list only opens the purchase confirmation. The purchase itself
            // happens on the next accepted press.
            gettingToolFromLocal = true;
        }
    }

    public static void close()
    {
        // Clears the shared layout and scroll state so that the lazy open methods (openHelp,
        // openAbout, openOptions, openExit) load their own rectangles and text again next time.
        buttonRect = null;
        helpLines = null;
        scrollOffset = 0;
        visibleLines = 0;
        areaRect = null;
        dialogRect = null;
        curRect = null;
        extraRect = null;
        if (toolBarRect != null)
            toolBarRect = null;
        buttonRects2 = null;
        stageBtnRect = null;
        buttonRects = null;
    }

    public static void releaseRanking()
    {
    }

    public static boolean mapPending()
    {
        // True when the scene currently loaded differs from GameView.scene.
        return GameView.loadedScene != GameView.scene;
    }

}
