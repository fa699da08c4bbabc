package unnamed;

import game.Main;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends BaseCanvas implements Runnable {

    public Main main;
    public boolean menuOpen;
    public boolean menuActive;
    public boolean active2;
    public boolean loadRequested;
    public boolean keyHeld;
    public boolean started;
    public boolean dragging;
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    public static final int charWidth;
    public static final int MAX_SAVE_SLOTS;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int shopColumnWidth;
    private int lastEventId;
    private int menuEvent;
    private int eventId;
    private Object[] eventArgs;
    public static int frameCount;
    public int flags;
    public boolean transitionPending;
    public boolean transitionDone;
    public boolean introDone;
    public int progress = 0;
    public int progressStep = 1;
    public static int progressMax;
    public static int loadingBarY;
    public static final int[] menuSpriteIds;
    public int menuIndex;
    public static final int[] hudSpriteIds;
    public int hudIndex;
    public static boolean redrawAll;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    public static boolean active;
    public ItemList selectedGroup;
    public static int selectedSlot;
    private static boolean initialized;
    public static Sprite[] sprites;
    public int spriteCount;
    public int[] tabCursor = new int[4];
    public static boolean dialogOpen;
    public String message;
    public boolean messageShown;
    public boolean busy;
    public boolean dismissable;
    public int scrollOffset;
    public int scrollMax;
    public int scrollStep;
    public static final String[] menuItems2;
    public static final int MAX_ITEMS;
    public static final int modeEquip;
    public static final int modeMain;
    public static int menuCursor;
    public static boolean menuVisible;
    public static int tabIndex;
    public static int tabCount;
    public static final String[] infoTabs;
    public boolean equipDirty = false;
    public boolean skillDirty = false;
    public boolean itemDirty = false;
    public static ItemList equipGroup;
    public static ItemList itemGroup;
    public static int listTop;
    public static int listSize;
    public static boolean listScrolling;
    public static int listCursor;
    public static ActionQueue taskQueue;
    public final int[] cursorPos = { 11 };
    public boolean topMenuActive;
    public static int mapX;
    public static int mapY;
    public static int mapZoom;
    public static boolean mapShown;
    public static MapObject[] mapObjects;
    public static Sprite[] effectSprites;
    public static ActionQueue pendingTasks;
    public static short[] eventBuffer;
    public static Player[] soundPlayers;
    public static boolean soundLoaded;
    public static int soundIndex;
    public static int currentSound;
    public static long soundStartTime;
    public static boolean soundMuted;
    public static byte[] mapBytes;
    public static int mapWidth;
    public static byte[] tileData;
    public static int tileCols;
    public static int tileRows;
    public static short[] tileIds;
    public static int[] tileColors;
    public static int[] tilePalette;
    public static short[] layerIds;
    public static int layerCount;
    public static short[] npcIds;
    public static short[] npcPositions;
    public static short[][] npcPaths;
    public static byte[][][] npcFrames;
    public static int cameraX;
    public static int cameraY;
    public static int cameraSpeed;
    public static Actor player;
    public static boolean playerDead;
    public static boolean playerMoving;
    public static boolean playerVisible;
    public static Image[] images;
    public static Layer[] layers;
    public static int layerIndex;
    public static int[] layerOffsets;
    public static Actor[] actors;
    public static Actor[] actorsBack;
    public static int actorCount;
    public static int enemyCount;
    public static int fadeAlpha;
    public static int fadeStep;
    public static int fadeTarget;
    public static boolean dialogActive;
    public static String dialogText;
    public static String[] dialogLines;
    public static int dialogLine;
    public static int dialogTimer;
    public static boolean hudVisible;
    public static final int dialogLinesPerPage;
    public static int dialogBoxWidth;
    public static final int dialogBoxHeight;
    public static final int dialogBoxY;
    public static final byte[] itemOrder;
    public static Actor targetActor;
    public static boolean targetLocked;
    public static boolean cutsceneActive;
    public static boolean controlEnabled;
    public static int cutsceneIndex;
    public static int cutsceneStep;
    public static MapInfo currentMap;
    public static Actor speaker;
    public static boolean speaking;
    public static int speakTimer;
    public static short[][] triggerAreas;
    public static boolean[][][] triggerFlags;
    public static int triggerX;
    public static int triggerY;
    public static int triggerWidth;
    public static int triggerHeight;
    public static Image portrait;
    public static int portraitX;
    public static int portraitY;
    public static ItemList shopGroup;
    public static ItemList bagGroup;
    public static int panelLeft;
    public static int panelTop;
    public static int panelPadding;
    public static int panelRowHeight;
    public static int panelTextX;
    public static int panelTextY;
    public static int selectedRow;
    public static int selectedItem;
    public static int selectedSkill;
    public static int selectedEquip;
    public static int shopCursor;
    public static int shopTop;
    public static int shopCount;
    public static int shopPrice;
    public static int shopQuantity;
    public static short statHp;
    public static short statMp;
    public static short statAttack;
    public static short statDefense;
    public static int comboCount;
    public static int comboTarget;
    public static int lastHitActor;
    public static int comboTimer;
    public static int killCount;
    public static int expGained;
    public static boolean levelUp;
    public static short[][][] animFrames;
    public static Image[] animImages;
    public static byte[] animFlags;
    public static boolean animLoaded;
    public static int animIndex;
    public static short[] questIds;
    public static short[] questStates;
    public static byte[] saveSlots;
    public static byte[] saveLevels;
    public static byte[] saveScenes;
    public static Image offscreen;
    public static Graphics offscreenGraphics;
    public static ImageDrawer offscreenDrawer;
    public static int shakeX;
    public static int shakeY;
    public static int shakeTime;
    public static int flashTime;
    public static int flashColor;
    public static int weatherType;
    public static int weatherTimer;
    public static int rainX;
    public static int rainY;
    public static int rainSpeed;
    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;
    public static int moveDir;
    public static int moveSteps;
    public static int waitTime;
    public static int delayTime;
    public static int effectTimer;
    public static int effectFrame;
    public static int menuTimer;
    public static boolean menuRedraw;
    public static int saveState;
    public static int saveSlot;
    public static int saveCount;
    public static String[] pauseMenuItems;
    public static final Image[] resourceImages;
    public static boolean resourcesLoaded;
    public static byte[] settings;
    public static int settingsSize;
    public static byte soundLevel;
    public static byte keyMode;
    public static final int[] keyMasks;
    public static int[] keyStates;
    public static final int[][] menuPositions;
    public static final String[] shortcutTabs;
    public static int shortcutTab;
    public static boolean shortcutOpen;
    public static boolean shortcutChanged;
    public static boolean tipShown;
    public static boolean tipPending;
    public static boolean guideShown;
    public static boolean guidePending;
    public static boolean guideDone;
    public static int blinkTimer;
    public static boolean blinkShown;
    public static byte tipIndex;
    public static boolean tipOpen;
    public static Effect[] effects;

    public String[] helpTexts = {
            "装备购买：用身上的钱尽快购买些装备吧，敌人的攻击可不是闹着玩的。",
            "-设置快捷键-^角色信息=〉快捷=〉要定义的道具或技能=〉快捷键位=〉具体技能或道具^",
            "2.4.6.8键:控制人物移动^确认键.5键:攻击^",
            "*.#键:切换快捷栏^左右软键:菜单及暂停^",
            "-菜单界面-^2.4.6.8键:选择^确认键.5键:确认^",
            "-合成-^在鬼集的商人处，可以用从敌人身上搜集来的废物合成强力装备。",
            "-合成-^合成材料“方解石”是十分稀有的。^",
            "-合成-^合成成功率并不是100%，越好的东西，越有可能失败。^",
            "-合成-^合成失败是会损失合成材料的，包括参与合成的装备。^",
            "-技能升级-^鬼集的尸二哥会教你所有技能,当然贪财的他不会免费教你 。^",
            "-技能升级-^技能等级越高，伤害越高。^",
            "-道具购买-^药品和装备商人都在鬼集，多准备些药品，以备不时之需。^",
            "-必杀技提示-^连击12次，就可以释放全屏必杀技。^",
            "-存储-^路边的墓碑就是存储点，遇到了一定要存哦。", "-装备-^角色信息=〉状态=〉装备位置=〉具体装备^" };

    public String[] pages = null;
    public byte pageIndex;
    public static int tipBoxHeight;
    public static boolean dialogOpen2;
    public static boolean gameReady;
    public static String tipText;
    public static int idleTicks;
    public static final int boxHeight;
    public static final int boxY;
    private static int tickerIndex;
    public static String[] tickerTexts;
    public static int tickerX;
    public static int tickerY;
    public static boolean soundEnabled;
    public static boolean messageActive;
    public static int messageTimer;
    public static boolean messageHasImage;
    public static Image messageImage;
    public static boolean messageWaiting;
    public static boolean blinkEnabled;
    public static String[] purchaseItems;
    public static boolean purchaseOpen;
    public static boolean purchaseConfirm;
    public static int purchaseIndex;
    public static final int purchaseMenuWidth;
    public static final int purchaseMenuHeight;
    public long lastFpsTime = 0L;
    public int fps = 0;
    public long peakMemory = Runtime.getRuntime().totalMemory();
    public static boolean showDebug;

    static {
        Font.getDefaultFont();
        font = smallFont;
        charWidth = font.charWidth('中');
        MAX_SAVE_SLOTS = font.charWidth('A');
        lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
        "\u529b\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1"
                .length();
        digitWidth = 88 / "1234567890/".length(); // 数字与斜杠的平均宽度
        shopColumnWidth = 153 / "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570".length();
        progressMax = 250;
        loadingBarY = 269;
        menuSpriteIds = new int[] { 57, 63, 7 };
        hudSpriteIds = new int[] { 61, 5, 6, 14 };
        active = true;
        dialogOpen = false;
        menuItems2 = new String[] { "返回游戏", "返回菜单", "角色信息", "迷你地图", "设置" };
        MAX_ITEMS = menuItems2.length;
        modeEquip = charWidth * 5 + 2;
        modeMain = lineHeight * MAX_ITEMS + 2;
        tabIndex = 0;
        infoTabs = new String[] { "\u88c5\u5907", "\u6280\u80fd", "\u9053\u5177", "\u5feb\u6377" };
        equipGroup = new ItemList(5);
        taskQueue = new ActionQueue(8);
        pendingTasks = new ActionQueue();
        eventBuffer = new short[200];
        soundIndex = 0;
        currentSound = -1;
        fadeAlpha = 255;
        hudVisible = true;
        dialogLinesPerPage = 34 / lineHeight;
        dialogBoxWidth = charWidth * 4 + 4;
        dialogBoxHeight = lineHeight + 4;
        dialogBoxY = 273 - dialogBoxHeight;
        itemOrder = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1 };
        controlEnabled = true;
        cutsceneIndex = -1;
        shopGroup = new ItemList();
        bagGroup = new ItemList();
        panelLeft = 0;
        panelTop = 49;
        panelPadding = 7;
        panelRowHeight = 30;
        panelTextX = 48;
        panelTextY = 69;
        selectedItem = -1;
        selectedSkill = -1;
        selectedEquip = -1;
        comboTarget = -1;
        lastHitActor = -1;
        comboTimer = 0;
        levelUp = false;
        menuRedraw = true;
        pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u5b58\u50a8", "\u8fdb\u5165\u9b3c\u96c6" };
        resourceImages = new Image[ImageTable.names.length];
        keyMasks = new int[] { 4, 4, 8, 8, 1, 2, 1, 2, 16384, 32768 };
        keyStates = new int[keyMasks.length];
        menuPositions = new int[][] { { 14, 48 }, { 65, 90 }, { 24, 149 } };
        shortcutTabs = new String[] { "\u9053\u5177", "\u6280\u80fd" };
        shortcutTab = 0;
        shortcutOpen = false;
        shortcutChanged = false;
        tipShown = false;
        tipPending = false;
        guideShown = false;
        guidePending = false;
        guideDone = false;
        blinkTimer = 0;
        blinkShown = false;
        tipIndex = 0;
        tipOpen = false;
        tipBoxHeight = 130;
        gameReady = true;
        idleTicks = 0;
        boxHeight = lineHeight + 4;
        boxY = 320 - boxHeight;
        tickerIndex = 0;
        soundEnabled = true;
        purchaseItems = new String[] { "\u8d2d\u4e70\u91d1\u94b1", "\u8d2d\u4e70\u6df7\u5929\u7b26",
                "\u53cc\u500d\u7ecf\u9a8c", "\u7acb\u5373\u5347\u7ea7", "\u968f\u65f6\u5b58\u76d8" };
        purchaseIndex = 0;
        purchaseMenuWidth = charWidth * 5 + 2;
        purchaseMenuHeight = lineHeight * purchaseItems.length + 2;
        showDebug = false;
    }

    public static GameCanvas getInstance() {
        return Main.instance;
    }

    public GameCanvas(Main main) {
        super(6, 7);
        this.main = main;
        setFullScreenMode(true);
        BaseCanvas.setInputEnabled(false);
        loadSettings();
        initMap();
        initSounds();
        initTexts();
        loadImages();
        BaseCanvas.setInputEnabled(false);
        new Thread(this).start();
        enterState(1, 4, null);
    }

    public final void enterState(int eventId, int menuEvent, Object[] eventArgs) {
        BaseCanvas.clearInput();
        flags = menuEvent;
        if ((flags & 8) != 0)
            stopBGM();
        frameCount = 0;
        this.eventId = eventId;
        this.menuEvent = lastEventId;
        introDone = (flags & 1) != 0;
        this.eventArgs = eventArgs;

        startProgressThread();
        if ((flags & 2) != 0)
            loadState(this.menuEvent);
        if ((flags & 4) != 0)
            runAction();

        if (!introDone) {
            progress = progressMax;
        }
        transitionPending = true;
    }

    private void runAction() {
        try {
            switch (eventId) {
                case 1:
                    initState1();
                    break;
                case 2:
                    initState2();
                    break;
                case 3:
                    initState3();
                    break;
                case 4:
                    initState4();
                    break;
                case 5:
                    initState5();
                    break;
                case 6:
                    initState6();
                    break;
                case 7:
                    initState7();
                    break;
                case 10:
                    initState10();
                    break;
                case 20:
                    initState20();
                    break;
                case 21:
                    initState21();
                    break;
                case 22:
                    initState22();
                    break;
                case 24:
                    initState24();
                    break;
                case 25:
                    initState25();
                    break;
                case 27:
                    initState27();
                    break;
                case 28:
                    initState28();
                    break;
                case 29:
                    break;
                case 30:
                    initState30();
                    break;
                case 31:
                    initState31();
                    break;
                case 32:
                    initState32();
                    break;
                case 33:
                    initState33();
                    break;
                case 34:
                    initState34();
                    return;
                case 36:
                    initState36();
                    break;
                case 38:
                    initState32();
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadState(int eventId) {
        switch (eventId) {
            case 1:
                unloadState1();
                break;
            case 2:
                unloadState2();
                break;
            case 3:
                unloadState3();
                break;
            case 4:
                unloadState4();
                break;
            case 5:
                unloadState5();
                break;
            case 6:
                unloadState6();
                break;
            case 7:
                unloadState7();
                break;
            case 10:
                unloadState10();
                break;
            case 20:
                loadCoreSprites();
                break;
            case 21:
                unloadState21();
                break;
            case 32:
                unloadState32();
                break;
            case 34:
                unloadState34();
                break;
            case 36:
                unloadState36();
                break;
            default:
                break;
        }
        System.gc();
    }

    private static void loadCoreSprites() {
        loadSprite(11);
        loadSprite(13);
        loadSprite(28);
    }

    private void updateState() {
        BaseCanvas.pollInput();
        if (menuOpen) {
            if (!menuActive) {
                handleMenuInput();
                return;
            }
            handleMenuInput();
            return;
        }
        if (transitionDone) {
            return;
        }
        if (busy && dismissable) {
            handleMessageInput();
            return;
        }
        if (dialogActive) {
            handleDialogInput();
            return;
        }
        if (dialogOpen2) {
            handleDialog2Input();
            return;
        }
        if (cutsceneActive) {
            return;
        }
        if (messageActive) {
            handleTextInput();
            return;
        }
        switch (lastEventId) {
            case 1:
                return;
            case 2:
                inputState2();
                return;
            case 3:
                inputState3();
                return;
            case 4:
                inputState4();
                return;
            case 5:
                inputState5();
                return;
            case 6:
                inputState6();
                return;
            case 7:
                inputState7();
                return;
            case 10:
                inputState10();
                return;
            case 20:
                inputState20();
                return;
            case 21:
                inputState21();
                return;
            case 22:
                inputState22();
                return;
            case 24:
                inputState24();
                return;
            case 25:
                inputState25();
                return;
            case 27:
                inputState27();
                return;
            case 28:
                inputState28();
                return;
            case 29:
                return;
            case 30:
                inputState30();
                return;
            case 31:
                inputState31();
                return;
            case 32:
                inputState32();
                return;
            case 33:
                inputState33();
                return;
            case 34:
                inputState34();
                return;
            case 36:
                inputState36();
                return;
            case 37:
                inputState37();
                break;
            default:
                break;
        }
    }

    private void updateLogic() {
        if (menuOpen)
            return;
        if (transitionDone) {
            tickTransition();
            return;
        }
        if (cutsceneActive) {
            tickCutscene();
            return;
        }
        if (busy && dismissable) {
            updateMessage();
            return;
        }
        if (messageActive) {
            scrollText();
            return;
        }
        switch (lastEventId) {
            case 1:
                tickState1();
                break;
            case 5:
                tickState5();
                break;
            case 6:
                tickState6();
                break;
            case 10:
                if (saveState == 0) {
                    menuTimer++;
                    if (menuTimer >= 20) {
                        saveState = 2;
                        menuTimer = 0;
                    }
                }
                if (saveState == 2) {
                    menuTimer++;
                    if (menuTimer >= 20) {
                        menuRedraw = true;
                        menuTimer = 0;
                        saveState = 1;
                    }
                }
                if (!(controlEnabled && menuRedraw && hudVisible && gameReady && active && soundEnabled)
                        || messageActive) {
                    return;
                }
                tickState10();
                break;
            case 32:
                if (gameReady) {
                    if (++idleTicks >= 10 && !Actor.locked) {
                        Actor.current.setState(8, true);
                        dialogOpen2 = false;
                        resetMenuFlags();
                        idleTicks = 0;
                    }
                    Actor.current.setState(8, false);
                }
                break;
            case 33:
                tickState33();
                break;
            default:
                break;
        }
        if (busy && !dismissable)
            updateMessage();
    }

    public final void paint(ImageDrawer imageDrawer, Graphics graphics) {
        graphics.setFont(font);
        graphics.setClip(0, 0, 240, 320);
        if (menuOpen) {
            if (!menuActive) {
                drawMenuOverlay(imageDrawer, graphics);
                return;
            }
            drawMenuOverlay(imageDrawer, graphics);
            return;
        }
        if (transitionDone) {
            if (introDone) {
                drawLoadingBar(imageDrawer, graphics);
                drawLoadingScreen(imageDrawer, graphics);
                if (showDebug) {
                    drawDebugInfo(graphics);
                }
            }
            return;
        }
        if (busy && dismissable) {
            drawMessage(imageDrawer, graphics);
            return;
        }

        switch (lastEventId) {
            case 1:
                drawState1(graphics);
                break;
            case 2:
                drawState2(imageDrawer, graphics);
                break;
            case 3:
                drawState3(imageDrawer, graphics);
                break;
            case 4:
                drawState4(imageDrawer, graphics);
                break;
            case 5:
                drawState5(imageDrawer, graphics);
                break;
            case 6:
                drawState6(imageDrawer, graphics);
                break;
            case 7:
                drawState7(imageDrawer, graphics);
                break;
            case 10:
                drawState10(imageDrawer, graphics);
                break;
            case 20:
                drawState20(imageDrawer, graphics);
                break;
            case 21:
                drawState21(imageDrawer, graphics);
                break;
            case 22:
                drawState22(imageDrawer, graphics);
                break;
            case 24:
                drawState24(imageDrawer, graphics);
                break;
            case 25:
                drawState25(imageDrawer, graphics);
                break;
            case 27:
                drawState27(imageDrawer, graphics);
                break;
            case 28:
                drawState28(imageDrawer, graphics);
                break;
            case 30:
                drawState30(imageDrawer, graphics);
                break;
            case 31:
                drawState31(imageDrawer, graphics);
                break;
            case 32:
                drawState32(imageDrawer, graphics);
                break;
            case 33:
                drawState33(imageDrawer, graphics);
                break;
            case 34:
                drawState34(imageDrawer, graphics);
                break;
            case 36:
                drawState36(imageDrawer, graphics);
                break;
            case 37:
                drawState37(imageDrawer, graphics);
                break;
            default:
                break;
        }

        drawFade(graphics);

        if (messageActive) {
            drawText(imageDrawer, graphics);
            if (lastEventId == 10) {
                blinkTimer++;

                if (blinkTimer > 10) {
                    blinkTimer = 0;
                }
                if (blinkTimer % 10 < 5 && blinkEnabled) {
                    imageDrawer.drawImage(loadLoadingImage(60), 235, 318, 0, 40);
                }
            }
        }

        if (busy && !dismissable) {
            drawMessage(imageDrawer, graphics);
        }

        drawTopBar(imageDrawer, graphics);
        drawFrameInfo(graphics);

        // 底部滚动公告
        if (dialogOpen) {
            frameCount -= 6;
            if (frameCount + font.stringWidth(Actor.notice) < 0) {
                frameCount = 240;
                Actor.notice = "";
                dialogOpen = false;
            }
            graphics.setColor(0);
            graphics.fillRect(0, boxY, 239, boxHeight);
            graphics.setColor(13027014);
            graphics.drawRect(0, boxY, 239, boxHeight);
            graphics.setColor(16777215);
            graphics.drawString(Actor.notice, 2 + frameCount, boxY + 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (showDebug)
            drawDebugInfo(graphics);

    }

    private void startProgressThread() {
        transitionPending = false;
        transitionDone = true;
        progress = 0;
        progressStep = 1;
        prepareLoading();
        if (introDone)
            loadLoadingImage(55);

        if (introDone) {
            // 加载进度线程：推进进度并重绘，直到达到 progressMax
            new Thread() {
                public final void run() {

                    while (progress != progressMax) {

                        if (soundMuted) {
                            continue;
                        }

                        GameCanvas.this.progress += progressStep;
                        if (transitionPending) {
                            if (progress * progressMax / progressMax == 90) {
                                Thread.yield();
                            }
                            if (introDone) {
                                progressStep += 4;
                            } else {
                                progress = progressMax;
                            }
                        }
                        if (progress > progressMax) {
                            progress = progressMax;
                        }
                        try {
                            if (introDone) {
                                GameCanvas.this.repaint();
                                GameCanvas.this.serviceRepaints();
                                Thread.sleep(5L);
                                System.gc();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            Thread.yield();
        }
    }

    private static void loadIntroAssets() {
        loadSprite(55);
    }
}
