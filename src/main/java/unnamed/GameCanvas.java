/*
 * Runs the game on one canvas as an integer state machine: logo and title screens, play, the
 * character menus, shop and forge, skill teacher, save point and minimap, all sharing static
 * tables, inventory, actor and level data. The constructor's thread loops updateLogic,
 * updateState, a repaint and a 40 ms wait. enterState starts each screen change, optionally
 * stopping music, cleaning up the old state and preparing the new one behind a loading bar;
 * finishTransition then swaps currentState. Overlays such as fades, scrolling text, messages,
 * dialogs and guide banners are checked before the per-state code and take that tick's input or
 * logic.
 */
package unnamed;

import game.Main;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
/**
 * Also serves as the Runnable of the game thread. Static code reaches the live canvas through
 * getInstance, which returns Main.instance.
 */
public final class GameCanvas extends BaseCanvas implements Runnable {

    public Main main;
    /**
     * True while paused. pausedBySystem marks a pause made by hideNotify, which only mask 64 ends.
     * A pause the player made with mask 64 during play also accepts mask 65536, which resumes and
     * opens the game menu.
     */
    public boolean gamePaused;
    public boolean pausedBySystem;
    /**
     * Set by the title menu's last entry. run() leaves its loop on the next pass, stops and
     * releases the current sound, then calls main.quit().
     */
    public boolean quitRequested;
    /**
     * Requests read by resetGameState when state 10 is prepared. A load restores the saved record
     * first, and a new game resets the level, exploration and counters. Both are cleared at the
     * end of that setup.
     */
    public boolean loadRequested;
    public boolean newGameRequested;
    /**
     * When set, updateActors moves play to the end screen (state 34) and clears it. endText
     * instead returns to the title and clears it if text was scrolling.
     */
    public boolean gameOver;
    public boolean dragging;
    /**
     * The small system font is the only font used. The static block copies it to font and derives
     * all glyph metrics from it once.
     */
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font font;
    /**
     * Fixed glyph metrics. Layouts centre text by multiplying a string's length by charWidth for
     * Chinese text or latinCharWidth for digits and Latin, rather than measuring the string.
     */
    public static final int charWidth;
    public static final int latinCharWidth;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int labelGlyphWidth;
    /**
     * State ids: 1 intro, 2 music prompt, 3 skip screen, 4 title menu, 5 about, 6 help, 7 music
     * toggle, 10 play, 20 game menu, 21 info menu, 22 equipment, 24 armor, 25 helmet, 27 weapon,
     * 28 skills, 30 items, 31 shortcuts, 32 shop, 33 tombstone save point, 34 end screen, 36 skill
     * teacher, 37 minimap. Only finishTransition changes it.
     */
    private int currentState;
    /**
     * Set by enterState to the state that was current when the change began. returnToPreviousState
     * re-enters it, which is how the tombstone menu gets back to play.
     */
    private int previousState;
    /**
     * Target of the transition in progress. prepareState reads it and finishTransition copies it
     * into currentState.
     */
    private int nextState;
    /**
     * Arguments passed with enterState. The music screen (state 7) reads eventArgs[0] as the
     * Integer state to return to.
     */
    private Object[] eventArgs;
    /**
     * One x position shared by the notice ticker, the guide banner and the weapon and item list
     * marquees. Each moves it leftward and resets it to 240 once its text has left the screen.
     */
    public static int scrollTextX;
    /**
     * Flags of the last enterState. Bit 1 shows the loading screen, 2 runs leaveState for the old
     * state, 4 runs prepareState for the new one, 8 stops the current sound first, and 0x10
     * restarts currentSound when the transition ends. For example 15 is 1|2|4|8, and 6 is leave
     * plus prepare with no loading bar.
     */
    public int flags;
    /**
     * stateLoading spans from startProgressThread to finishTransition. stateReady turns true only
     * after enterState has finished its leave and prepare steps, and finishTransition needs it
     * together with a full bar.
     */
    public boolean stateReady;
    public boolean stateLoading;
    public boolean showLoadingScreen;
    /**
     * Loading bar position, from 0 to progressMax (250). progressStep is what the loader thread
     * adds on each pass, and it grows by 4 per pass once the state is ready.
     */
    public int progress = 0;
    public int progressStep = 1;
    public static int progressMax;
    public static int barY;
    /**
     * Image cache indices loaded when the intro is prepared and released when it is left.
     */
    public static final int[] introImages;
    /**
     * Intro tick counter. Below 45 the first logo shows, then the second screen, and past 90 the
     * game moves to the music prompt.
     */
    public int sceneTimer;
    /**
     * Image indices loaded for the title menu and released on leaving it.
     */
    public static final int[] titleMenuImages;
    public int hudIndex;
    public static boolean redrawAll;
    public static int viewX;
    public static int viewY;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Cleared while the shop or teacher is open. Play updates actors only while this and fadeDone,
     * menuRedraw, dialogDone, bannerDone and finished are all true and no text is scrolling.
     */
    public static boolean active;
    /**
     * Goods passed to openShop. Shop page 1 points bagList back at it, since pages 2 and 3 point
     * bagList at the bag and the forge list.
     */
    public ItemList shopGoods;
    public static int selectedSlot;
    private static boolean initialized;
    /**
     * Skills the teacher screen offers, cleared when the teacher closes. Entries the player owns
     * are matched to skills by id, so the owned copy's level is the one shown and upgraded.
     */
    public static InventoryItem[] teacherSkills;
    public int spriteCount;
    public int[] tabCursor = new int[4];
    /**
     * Turns on the bottom ticker that scrolls Actor.notice. paint clears both once the text has
     * moved fully off the left edge.
     */
    public static boolean noticeActive;
    /**
     * Text of the one-line busy message set by the instance showMessage. A dismissable one takes
     * over input, logic and drawing. A non-dismissable one is drawn over the current screen while
     * it counts down.
     */
    public String message;
    public boolean messageShown;
    public boolean busy;
    public boolean dismissable;
    public int messageX;
    public int messageY;
    public int scrollStep;
    /**
     * Entries of the in-game menu; updateGameMenu's menuIndex follows this order.
     */
    public static final String[] gameMenuLabels;
    public static final int gameMenuCount;
    public static final int gameMenuWidth;
    public static final int gameMenuHeight;
    /**
     * Tombstone menu cursor: 0 returns, 1 saves, 2 travels to homeLevel. Guide step 7 drives the
     * same cursor.
     */
    public static int menuCursor;
    /**
     * True while the shop or the teacher is open; their draw and input code check it.
     */
    public static boolean menuVisible;
    /**
     * Selected info tab: 0 equipment, 1 skills, 2 items, 3 shortcuts. selectSubmenu opens the
     * screen for an index and paintHeader highlights it.
     */
    public static int tabIndex;
    public static int tabCount;
    public static final String[] infoTabLabels;
    public boolean equipDirty = false;
    public boolean skillDirty = false;
    public boolean itemDirty = false;
    /**
     * Equipped cards by slot (0 armor, 1 weapon, 2 helmet), matching the equipment cursor and the
     * menuLayout rows. Built as ItemList(5) here and as ItemList(8) by loadGame. equipItem treats
     * a slot whose card id is not above -1 as empty.
     */
    public static ItemList equipList;
    /**
     * The list the current screen works on. Screens repoint it (shop goods, the whole bag, a
     * type-filtered list, the forge list) and some set it to null on leaving, so code that reads
     * it must run only in its own screen.
     */
    public static ItemList bagList;
    public static int listTop;
    public static int listSize;
    public static boolean listScrolling;
    public static int listCursor;
    /**
     * Eight shortcut entries in two pages of four. Each holds a CardInfo, a skill InventoryItem or
     * null. The shortcut tab removes an object from its old slot before placing it in a new one.
     */
    public static ObjectList shortcutSlots;
    /**
     * Image indices loaded with the info menu and released with it.
     */
    public final int[] cursorPos = { 11 };
    /**
     * In the shortcut tab, true while the choice between the item and skill source lists is shown.
     */
    public boolean topMenuActive;
    public static int mapX;
    public static int mapY;
    public static int mapZoom;
    public static boolean mapShown;
    /**
     * Item table read from /Property.bin at start-up. An item's id equals its index here, so lists
     * and recipes reach an item's template as itemTypes[id].
     */
    public static CardInfo[] itemTypes;
    /**
     * Skill table read from /magic.bin, indexed by skill id in the same way.
     */
    public static InventoryItem[] skillTypes;
    /**
     * Skills the player owns, in learning order. The skill and shortcut tabs list it, and saves
     * store each id with its level.
     */
    public static ObjectList skills;
    /**
     * 200 game progress values. A new game sets the first two to 1 and the rest to 0, and saves
     * write and restore the whole array.
     */
    public static short[] counters;
    /**
     * One MIDI player per entry of /sd.bin, created on first play and kept realized until
     * stopSound releases it.
     */
    public static Player[] players;
    public static boolean musicOn;
    /**
     * The sound and loop count last requested. playSound records them even when music is off or
     * suspended, so turning music on, resuming, or a transition with flag 0x10 can restart the
     * same track.
     */
    public static int currentSound;
    public static int currentLoops;
    /**
     * Time of the last player creation or stop. playSound sleeps 100 ms if that operation was more
     * recent than 100 ms.
     */
    public static long lastSoundTime;
    /**
     * Set by hideNotify and cleared by showNotify. While it is set, playSound starts nothing and
     * the loader thread spins without advancing the bar.
     */
    public static boolean soundSuspended;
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
    public static int minimapLeft;
    public static int minimapTop;
    public static int cameraSpeed;
    /**
     * When not null, the camera follows this actor instead of playerActor.
     */
    public static Actor focusActor;
    public static boolean playerDead;
    public static boolean playerMoving;
    public static boolean playerVisible;
    public static Image[] images;
    public static Animation[] layers;
    public static int layerIndex;
    public static int[] layerOffsets;
    /**
     * Pool of maxSprites actors. Indices below activeCount are live, and the first actorCount of
     * them are the scene's own actors. createSprite stages new sprites at the top of the array,
     * from freeIndex upward, until the next updateActors moves them into the live range.
     */
    public static Actor[] actors;
    /**
     * Live actors that are drawn, rebuilt by collectVisibleSprites and depth-sorted on every play
     * tick; visibleCount is its filled length.
     */
    public static Actor[] visibleActors;
    public static int visibleCount;
    public static int activeCount;
    public static int maxSprites;
    /**
     * Lowest staged slot at the top of actors, or maxSprites when nothing is staged. pendingSpawns
     * counts staged sprites not yet moved into the live range.
     */
    public static int freeIndex;
    public static int pendingSpawns;
    /**
     * The dialog box draws while dialogVisible is set. dialogDone turns true once the reader moves
     * past the last page, and play actors stay frozen until it does.
     */
    public static boolean dialogVisible;
    public static String dialogTitle;
    public static String[] dialogLines;
    public static int lineScroll;
    public static int lineTotal;
    public static boolean dialogDone;
    /**
     * Lines per dialog page: 34 pixels divided by lineHeight, e.g. 2 lines when lineHeight is 14
     * or 16.
     */
    public static final int linesPerPage;
    public static int titleWidth;
    public static final int titleBoxHeight;
    public static final int titleY;
    /**
     * Maps a dialog speaker number to a portrait action. -1 (speaker 14) means no portrait, and
     * actions up to 5 put the portrait on the left.
     */
    public static final byte[] portraitStates;
    public static Actor dialogSprite;
    public static boolean portraitOnLeft;
    /**
     * fadeTarget -1 means no fade has been set, so drawFade draws nothing. An odd target raises
     * fadeStep from 0 to 10 and leaves the screen black; an even one counts down from 10 to reveal
     * it.
     */
    public static boolean fadeRunning;
    public static boolean fadeDone;
    public static int fadeTarget;
    public static int fadeStep;
    /**
     * Camera created per level by initCamera. updateActors and the level setup steer it, and
     * drawMap reads its position.
     */
    public static Viewport viewport;
    public static Actor playerActor;
    /**
     * Result of the last viewport.update() call.
     */
    public static boolean cameraArrived;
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
    /**
     * The player's bag. Every owned card lives here whether or not it is equipped, and saves store
     * each id with its count.
     */
    public static ItemList bagSlots;
    /**
     * Source of the craftable list shown on shop page 3, through getAll().
     */
    public static ItemList forge;
    public static int currentLevel;
    /**
     * Level 49 is where the tombstone's third entry travels. A save made while in it records
     * previousLevel and the return position instead of the current ones.
     */
    public static int homeLevel;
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
    /**
     * Tile layers of the current level as [layer][row][col]. Values hold a tile number plus one in
     * the low 12 bits, with 0 meaning empty, and a transform in the top 4 bits. The last layer is
     * read as single signed bytes.
     */
    public static short[][][] tiles;
    public static Image[] animImages;
    public static byte[] animFlags;
    public static boolean animLoaded;
    public static int animIndex;
    public static short[] questIds;
    public static short[] questStates;
    public static byte[] saveSlots;
    public static byte[] saveLevels;
    public static byte[] saveScenes;
    public static Image offscreenImage;
    public static Graphics offscreenGraphics;
    public static ImageDrawer renderer;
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
    public static int dirtyLeft;
    public static int dirtyRight;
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
    /**
     * Save prompt phase shared by play and the tombstone: 1 asks, 0 is saving, 2 shows the result.
     * Each screen runs its own timer through these values.
     */
    public static int saveState;
    public static boolean saveFailed;
    public static int saveSlot;
    public static int saveCount;
    public static String[] tombstoneMenuLabels;
    /**
     * One slot per entry of SpriteNames.paths. loadImage fills a slot on first use and the release
     * helpers only null it, so the image is read again from its resource the next time it is asked
     * for.
     */
    public static final Image[] imageCache;
    public static boolean paused;
    /**
     * Entry table of the file last opened by openTable, six bytes per entry (a 4-byte end offset
     * and a 2-byte redirect). entrySize reads it and closeStream drops it.
     */
    public static byte[] dataBuffer;
    public static int tableEntryCount;
    /**
     * Number of keys in cheatBuffer. Once a code is active, drawCheatText reuses it as a frame
     * counter up to 40.
     */
    public static byte keyCount;
    public static byte cheatLevel;
    /**
     * Ten key values that recordCheatKey compares position by position with cheatBuffer.
     */
    public static final int[] cheatCode;
    public static int[] cheatBuffer;
    /**
     * Top-left corner of each equipment row in slot order 0, 1, 2, used by both the equipment and
     * info menu screens.
     */
    public static final int[][] menuLayout;
    public static final String[] menuLabels;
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
    /**
     * Recipes read from /Mixture.bin. A recipe is matched to a product by comparing its result
     * string with the product's name.
     */
    public static Recipe[] recipeList;

    /**
     * Tip pages for the loading screen. '^' separates lines for TextWrapper, and pickPage chooses
     * one per transition.
     */
    public String[] pages = {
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

    /**
     * Tip chosen by pickPage, already wrapped to 240 pixels. drawPage draws it under the bar and
     * clearPage drops it.
     */
    public String[] wrappedLines = null;
    public byte pageIndex;
    public static int textY;
    public static boolean bannerActive;
    public static boolean bannerDone;
    public static String bannerText;
    /**
     * Ticks counted in the shop by updateLogic and reset every 10. The guide only completes a step
     * on a tick where this is 0.
     */
    public static int idleTicks;
    /**
     * Height and top of the one-line bar at the screen bottom, used by the ticker and the guide
     * banner.
     */
    public static final int boxHeight;
    public static final int boxY;
    private static int tickerIndex;
    public static String[] tickerTexts;
    public static int tickerX;
    public static int tickerY;
    /**
     * finished is false while scrolling text runs, and messageActive is true while it is shown.
     * startText sets both and endText restores them.
     */
    public static boolean finished;
    public static boolean messageActive;
    public static int messageTimer;
    public static boolean clearBackground;
    public static Image messageIcon;
    public static boolean skippable;
    public static boolean blinkEnabled;
    public static String[] purchaseItems;
    public static boolean purchaseOpen;
    public static boolean purchaseConfirm;
    public static int purchaseIndex;
    public static final int purchaseMenuWidth;
    public static final int purchaseMenuHeight;
    public long lastFpsTime = 0L;
    public int fps = 0;
    /**
     * Lowest free memory seen by drawDebugInfo. It starts from total memory, so the first reading
     * always replaces it.
     */
    public long minFreeMemory = Runtime.getRuntime().totalMemory();
    public static boolean showDebug;
    public int selectedIndex;
    /**
     * Units chosen in the shop quantity panel: 1 to 99 when buying, 1 to the stack size when
     * selling.
     */
    public static int quantity;
    /**
     * shopMenuIndex is the cursor on shop page 0 (0 buy, 1 sell, 2 forge). shopPage is the page
     * shown: 0 the choice, 1 buying, 2 selling, 3 forging.
     */
    public static int shopMenuIndex;
    public static int shopPage;
    /**
     * True while the in-game menu is open; play ignores its input while it is set.
     */
    public static boolean inGameMenu;
    public static int offsetX;
    public static int offsetY;
    public static byte[] sceneData;
    public static int sceneDataPos;
    public static byte[] actorData;
    /**
     * Number of actor records in the scene file. These occupy the first slots of actors, and
     * removeSprite keeps them in place instead of compacting.
     */
    public static int actorCount;
    /**
     * Offset in mapData just past the actor records, where parseBanks starts.
     */
    public static int dataEnd;
    public static short[] sceneAnimationIds;
    public static int[] tileFlags;
    public static short[][] tileMap;
    public static byte[][][] frameData;
    public static int mapCols;
    public static int mapRows;
    public static int levelLoadCount;
    public static boolean dialogOpen2;
    public static boolean loadDone;
    public static boolean hidden;
    public static Animation[] animations;
    public static int animationCount;
    public static int[] imageRefs;
    /**
     * Minimap cells seen, per map id, as [map][row][col]. It is null after a new game and restored
     * from saves.
     */
    public static boolean[][][] exploredCells;
    /**
     * Hero values read from a save or stored by the guide; -1 positions mean none is known.
     */
    public static int savedHeroX;
    public static int savedHeroY;
    public static int savedLevel;
    /**
     * True when the minimap was opened from play, so closing it returns to state 10; otherwise it
     * returns to the game menu.
     */
    public static boolean minimapFromGame;
    public static boolean soundEnabled;
    /**
     * Scrolling text: the wrapped lines, their total height, and the y of the first line, which
     * scrollText moves up from 320.
     */
    public static String[] textLines;
    public static int textBlockHeight;
    public static int textTop;

    public boolean s;
    /**
     * x of the shop description marquee. It moves 3 pixels left per frame, resets to 240 once
     * off-screen, and resets to 120 on a cursor move.
     */
    public static int shopMarqueeX;
    /**
     * Ticks an up or down key has been held in the quantity panel; after 10, the quantity changes
     * every tick.
     */
    public static int holdTicks;
    public static byte craftStep;
    public static boolean toggleFlag;
    private static boolean quantityMode;    // 数量选择确认状态
    /**
     * Forge flags. craftConfirm shows the recipe panel, and craftPending makes the next shop
     * update call synthesize, which clears them when it ends a craft.
     */
    public static boolean craftConfirm;
    public static boolean craftPending;
    public static boolean craftDone;
    public static boolean craftCancelled;
    /**
     * True when the shop was opened from the game menu, so leaving it reopens that menu instead of
     * returning to play.
     */
    public static boolean shopFromGameMenu;

    public static int scrollOffset;  // 物品列表滚动行偏移
    public static boolean craftLocked;
    public static int frameCounter;
    /**
     * The teacher's first confirm press sets this to show the buy or upgrade panel; the second
     * press acts on it.
     */
    public static boolean teacherConfirm;
    public int teacherPage;
    public static int itemIndex;          // 列表选中索引
    public static int descScrollX;        // 选中名称跑马灯当前 x 坐标
    private static int animTick;

    public int[] slots = new int[4];
    /**
     * messageTicks counts the ticks of an autoClose busy message, which hides itself once the
     * count passes 30.
     */
    public int messageTicks;
    public boolean autoClose;
    // 菜单光标索引
    public static int menuIndex;

    // 跑马灯文字的 X 坐标
    public static int marqueeX;

    public static boolean skipIntro;

    /**
     * Set while drawing the equipment view when an equipped card of that type is found; a row
     * whose flag stays false shows '无'. resetItemView clears them.
     */
    public boolean hasWeapon = false;
    public boolean hasArmor = false;
    public boolean hasHelmet = false;
    /**
     * Selected slot (0 to 3) on the current shortcut page.
     */
    public static int slotCursor;
    /**
     * Set by the first confirm in the item tab to show the use prompt; the second confirm uses the
     * item.
     */
    public static boolean confirmDialog;
    public static boolean listActive;       // 列表激活
    /**
     * Shortcut tab phase: 0 choosing the source, 1 choosing a slot, 2 choosing the entry to put in
     * it.
     */
    public static int menuState; // 菜单状态
    public static int slotPage;    // 槽页码
    public static boolean showingSkills;// 显示技能
    /**
     * Cursor on the shortcut tab's two source entries: 0 items, 1 skills.
     */
    public static int shortcutSourceCursor;

    /**
     * 场景文件数据
     */
    public static byte[] mapData;
    /**
     * tileData长度
     */
    public static int tileDataLength;
    /**
     * 场景用到的动画数量
     */
    public static int sceneAnimationCount;
    /**
     * Four-byte value read at offset 4 of each actor record.
     */
    public static int[] spriteOffsets;
    /**
     * 实体数据起始位置
     */
    public static int[] spriteStarts;
    /**
     * 实体区域数据，每个实体4个值
     */
    public static short[] spriteRects;

    /**
     * Banks parsed after the actor records. Each bank has an id and a frame count; each frame has
     * an id and a block of size times 10 bytes.
     */
    public static int bankCount;
    public static short[] bankIds;
    public static short[] bankSizes;
    public static short[][] bankFrames;
    public static byte[][][] bankData;

    /**
     * 动画用到的图片
     */
    public static Image[] animationImages;
    /**
     * 动画标记
     */
    public static int[] animationFlags;
    /**
     * 当前小地图编号
     */
    public static int minimapId;
    public static int mapHeight;
    /**
     * Minimap cell of the player, which drawTileMap highlights.
     */
    public static int cursorX;
    public static int cursorY;
    public static Image tileSheet;
    /**
     * Makes the next drawMap paint every visible tile into the off-screen buffer, rather than only
     * the strips that scrolled into view.
     */
    public static boolean needsFullRedraw;
    /**
     * Size in pixels of layer 0, used as the camera's bounds.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
	public static int levelSetCount;
	/**
	 * Last row of the last layer in which loadLevel read a 0 cell.
	 */
	public static int blankRow;
	public static int savedExp;
	public static int savedGold;
	public static int savedHp;
	public static int savedEnergy;
	public static int savedMaxHp;
	public static short savedStrength;
	public static short savedAgility;
	public static short savedIntellect;
	public static short savedVitality;
	public static int savedPoints;
	public static int returnX;
	public static int returnY;
	public static int previousLevel;
	/**
	 * Shifts that turn tile columns and rows into pixels. initLevelLayout fixes both at 4, so
	 * drawMap and drawTileLayer assume 16-pixel tiles.
	 */
	public static int tileShiftX;
	public static int tileShiftY;
	/**
	 * Chooses drawMap's buffered path, which keeps tiles in an off-screen ring buffer and redraws
	 * only newly exposed strips.
	 */
	public static boolean useOffscreen;
	/**
	 * Tile images of the current level; tileCellsPerImage is how many tiles fit across each image.
	 */
	public static Image[] tileImages;
	public static byte[] tileCellsPerImage;
	public static short[] layerRows;
	public static short[] layerCols;
	public static byte[] tileW;
	public static byte[] tileH;
	public static byte[] layerFlags;
	/**
	 * Off-screen buffer size, one tile larger than the screen in each direction. offscreenTileRows
	 * and offscreenTileCols give the same size in tiles.
	 */
	public static int offscreenWidth;
	public static int offscreenHeight;
	public static int tileWidth;
	public static int tileHeight;
	public static int offscreenTileRows;
	public static int offscreenTileCols;
	/**
	 * Together with dirtyLeft and dirtyRight, the tile range currently held in the off-screen
	 * buffer.
	 */
	public static int dirtyTop;
	public static int dirtyBottom;
	/**
	 * Grid of layer 2, which getTileAt uses for its diamond-shaped cells.
	 */
	public static int overlayRows;
	public static int overlayCols;
	public static int overlayTileW;
	public static int overlayTileH;
	public static int overlayPixelW;
	public static int overlayPixelH;
	/**
	 * Tombstone menu phase: 0 the list, 1 the save prompt.
	 */
	public static int menuPhase;
   public static int stageIndex;
   public static int stageCounter;
   public static int stageTimer;
   public static Actor selectedActor;
   public static boolean redrawHud;
   public static boolean redrawMap;
   public static int animationIndex;

	/**
	 * Read from the settings store by loadSettings.
	 */
	public static boolean dataLoaded;

	public static boolean demoMode;

	public static int versionLimit;

    static {
        Font.getDefaultFont();
        font = smallFont;
        // Width of a Chinese glyph, used to size boxes and to centre Chinese text.
        charWidth = font.charWidth('中');
        latinCharWidth = font.charWidth('A');
        lineHeight = charWidth == font.getHeight() ? charWidth + 2 : font.getHeight();
        "\u529b\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1"
                .length();
        // 8 pixels per glyph: 88 divided by the 11 characters of the digit charset.
        digitWidth = 88 / "1234567890/".length(); // 数字与斜杠的平均宽度
        // 17 pixels per glyph for the label strip drawn from image 66: 153 divided by the nine
        // characters of its charset.
        labelGlyphWidth = 153 / "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570".length();
        progressMax = 250;
        barY = 269;
        introImages = new int[] { 57, 63, 7 };
        titleMenuImages = new int[] { 61, 5, 6, 14 };
        active = true;
        noticeActive = false;
        gameMenuLabels = new String[] { "返回游戏", "返回菜单", "角色信息", "迷你地图", "设置" };
        gameMenuCount = gameMenuLabels.length;
        // Five Chinese glyphs plus a 2-pixel border wide, and one line per entry plus 2 high.
        gameMenuWidth = charWidth * 5 + 2;
        gameMenuHeight = lineHeight * gameMenuCount + 2;
        tabIndex = 0;
        infoTabLabels = new String[] { "\u88c5\u5907", "\u6280\u80fd", "\u9053\u5177", "\u5feb\u6377" };
        equipList = new ItemList(5);
        shortcutSlots = new ObjectList(8);
        skills = new ObjectList();
        counters = new short[200];
        currentSound = 0;
        currentLoops = -1;
        // Size of the actor pool, and also the starting freeIndex.
        maxSprites = 255;
        dialogDone = true;
        linesPerPage = 34 / lineHeight;
        titleWidth = charWidth * 4 + 4;
        titleBoxHeight = lineHeight + 4;
        // Places the speaker name tab so its bottom edge is at y 273, above the dialog text rows
        // that start at 288.
        titleY = 273 - titleBoxHeight;
        portraitStates = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, -1 };
        fadeDone = true;
        fadeTarget = -1;
        bagSlots = new ItemList();
        forge = new ItemList();
        currentLevel = 0;
        homeLevel = 49;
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
        tombstoneMenuLabels = new String[] { "\u8fd4\u56de\u6e38\u620f", "\u5b58\u50a8", "\u8fdb\u5165\u9b3c\u96c6" };
        // Sized to the path table so every image index has a slot.
        imageCache = new Image[SpriteNames.paths.length];
        cheatCode = new int[] { 4, 4, 8, 8, 1, 2, 1, 2, 16384, 32768 };
        cheatBuffer = new int[cheatCode.length];
        menuLayout = new int[][] { { 14, 48 }, { 65, 90 }, { 24, 149 } };
        menuLabels = new String[] { "\u9053\u5177", "\u6280\u80fd" };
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
        textY = 130;
        bannerDone = true;
        idleTicks = 0;
        boxHeight = lineHeight + 4;
        // The bottom bar sits flush with the 320-pixel screen bottom.
        boxY = 320 - boxHeight;
        tickerIndex = 0;
        finished = true;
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

    /**
     * Loads the settings, the item, skill and recipe tables, the sound count and the loading
     * screen images, then starts the game thread and requests the intro.
     */
    public GameCanvas(Main main) {
        super(6, 7);
        this.main = main;
        // Full screen, so the 240x320 layout used by every draw routine covers the display.
        setFullScreenMode(true);
        BaseCanvas.setRepeatEnabled(false);
        loadSettings();
        loadTables();
        initSounds();
        initTexts();
        loadImages();
        BaseCanvas.setRepeatEnabled(false);
        // The game thread starts before the first enterState. Because enterState(1, 4) fills the
        // bar itself, the thread's next updateLogic finishes the transition into the intro.
        new Thread(this).start();
        enterState(1, 4, null);
    }

    /**
     * 读取道具、技能与合成配方表
     */
    private static void loadTables() {
        loadProperties();
        loadMagic();
        loadMixture();
    }

    /**
     * 按/sd.bin中的声音数量建立播放器表
     */
    private static void initSounds() {
        try {
            // Opening the table reads only its header, so tableEntryCount becomes the number of
            // sounds and the player array is sized to it. The stream is closed straight away.
            closeStream(openTable("/sd.bin", 0));
            players = new Player[tableEntryCount];
        } catch (Exception e) {
            ErrorLogger.log(e, "sd");
        }
    }

    private static void initTexts() {
        Actor.notice = "";
    }

    /**
     * 预先载入读取画面的进度条与提示箭头
     */
    private static void loadImages() {
        loadImage(55);
        loadImage(60);
    }

    /**
     * Starts a screen change, and the order of steps matters. The loading flags go up first so the
     * old state stops getting input and logic. The old state's cleanup runs before the new state's
     * setup, so images one releases can be reloaded by the other. stateReady comes last so
     * finishTransition cannot switch before setup ends.
     */
    public final void enterState(int stateId, int stateFlags, Object[] eventArgs) {
        // Drops pending key presses so the press that caused the change does not act again in the
        // new state.
        BaseCanvas.clearKeys();
        flags = stateFlags;
        if ((flags & 8) != 0)
            stopCurrentSound();
        scrollTextX = 0;
        this.nextState = stateId;
        this.previousState = currentState;
        showLoadingScreen = (flags & 1) != 0;
        this.eventArgs = eventArgs;

        startProgressThread();
        if ((flags & 2) != 0)
            leaveState(this.previousState);
        if ((flags & 4) != 0)
            prepareState();

        // Without a loading screen no thread advances progress, so it is filled here and the next
        // updateLogic can finish the transition.
        if (!showLoadingScreen) {
            progress = progressMax;
        }
        stateReady = true;
    }

    /**
     * Setup for nextState; ids with no case do nothing. Shop ids 32 and 38 share initShop.
     * Exceptions are printed and swallowed, so a failed setup still lets the transition complete.
     */
    private void prepareState() {
        try {
            switch (nextState) {
                case 1:
                    enterIntro();
                    break;
                case 2:
                    loadSoftKeyImage();
                    break;
                case 3:
                    loadMenuImages();
                    break;
                case 4:
                    enterTitleMenu();
                    break;
                case 5:
                    showAboutDialog();
                    break;
                case 6:
                    showHelpText();
                    break;
                case 7:
                    loadSoundOnImage();
                    break;
                case 10:
                    resetGameState();
                    break;
                case 20:
                    resetMenuState();
                    break;
                case 21:
                    loadBagMenu();
                    break;
                case 22:
                    resetItemView();
                    break;
                case 24:
                    initArmorList();
                    break;
                case 25:
                    initHelmetList();
                    break;
                case 27:
                    initWeaponList();
                    break;
                case 28:
                    initSkillTab();
                    break;
                case 29:
                    break;
                case 30:
                    initItemTab();
                    break;
                case 31:
                    initShortcutTab();
                    break;
                case 32:
                    initShop();
                    break;
                case 33:
                    enterTombstoneMenu();
                    break;
                case 34:
                    enterEndScreen();
                    return;
                case 36:
                    openTeacher();
                    break;
                case 38:
                    initShop();
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cleanup for the state being left, followed by System.gc(), since most cleanups only null
     * cached images and data arrays.
     */
    private void leaveState(int stateId) {
        switch (stateId) {
            case 1:
                leaveIntro();
                break;
            case 2:
                releaseSoftKeyImage();
                break;
            case 3:
                unloadMenuImages();
                break;
            case 4:
                leaveTitleMenu();
                break;
            case 5:
                cleanupAbout();
                break;
            case 6:
                cleanupHelp();
                break;
            case 7:
                unloadSoundOnImage();
                break;
            case 10:
                unloadGameAssets();
                break;
            // Leaving the game menu loads images 11, 13 and 28 instead of releasing anything.
            case 20:
                loadCoreSprites();
                break;
            case 21:
                hideItemMenu();
                break;
            case 32:
                closeShop();
                break;
            case 34:
                leaveEndScreen();
                break;
            case 36:
                closeTeacher();
                break;
            default:
                break;
        }
        System.gc();
    }

    private static void loadCoreSprites() {
        loadImage(11);
        loadImage(13);
        loadImage(28);
    }

    /**
     * Input pass for one tick. The checks run in priority order and each returns, so only the
     * highest active layer sees the keys: pause, loading, dismissable message, dialog, guide
     * banner, fade, scrolling text, then the current state.
     */
    private void updateState() {
        BaseCanvas.pollInput();
        if (gamePaused) {
            if (!pausedBySystem) {
                updateUserPaused();
                return;
            }
            updatePaused();
            return;
        }
        // During a transition no state handles input.
        if (stateLoading) {
            return;
        }
        if (busy && dismissable) {
            checkDismiss();
            return;
        }
        if (dialogVisible) {
            advanceDialog();
            return;
        }
        if (bannerActive) {
            updateSceneInput();
            return;
        }
        if (fadeRunning) {
            return;
        }
        if (messageActive) {
            skipTextOnBack();
            return;
        }
        // Each state's key handler. States 1 and 29 take no input.
        switch (currentState) {
            case 1:
                return;
            case 2:
                handleSoundToggle();
                return;
            case 3:
                handleSkipInput();
                return;
            case 4:
                handleTitleMenuInput();
                return;
            case 5:
                handleAboutInput();
                return;
            case 6:
                handleHelpInput();
                return;
            case 7:
                toggleMusic();
                return;
            case 10:
                handleGameInput();
                return;
            case 20:
                updateGameMenu();
                return;
            case 21:
                updateListMenu();
                return;
            case 22:
                updateEquipList();
                return;
            case 24:
                updateArmorList();
                return;
            case 25:
                updateHelmetList();
                return;
            case 27:
                updateWeaponList();
                return;
            case 28:
                updateSkillTab();
                return;
            case 29:
                return;
            case 30:
                updateItemTab();
                return;
            case 31:
                updateShortcutTab();
                return;
            case 32:
                updateShop();
                return;
            case 33:
                handleTombstoneInput();
                return;
            case 34:
                handleEndInput();
                return;
            case 36:
                updateTeacher();
                return;
            case 37:
                handleMinimapInput();
                break;
            default:
                break;
        }
    }

    /**
     * Logic pass for one tick, also in priority order. Pause stops everything, a transition only
     * tries to finish, a fade or dismissable message only advances itself, scrolling text only
     * scrolls, and otherwise the current state's timers run.
     */
    private void updateLogic() {
        if (gamePaused)
            return;
        if (stateLoading) {
            finishTransition();
            return;
        }
        if (fadeRunning) {
            updateFade();
            return;
        }
        if (busy && dismissable) {
            tickMessage();
            return;
        }
        if (messageActive) {
            scrollText();
            return;
        }
        switch (currentState) {
            case 1:
                tickSceneTimer();
                break;
            case 5:
                advanceAfterAbout();
                break;
            case 6:
                advanceAfterHelp();
                break;
            case 10:
                // The play state's own save prompt timing. saveState 0 turns to 2 after 20 ticks,
                // and 2 turns to 1 after another 20, with menuRedraw set again so actors resume.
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
                // Actors only move while no fade, save prompt, dialog, banner or scrolling text is
                // pending and the shop or teacher is closed.
                if (!(fadeDone && menuRedraw && dialogDone && bannerDone && active && finished)
                        || messageActive) {
                    return;
                }
                updateActors();
                break;
            case 32:
                // While bannerDone holds, every 10th tick restarts the current actor's action 8
                // with true, hides the banner and resets idleTicks, unless Actor.guideRunning is
                // set. Every tick also calls playAction(8, false).
                if (bannerDone) {
                    if (++idleTicks >= 10 && !Actor.guideRunning) {
                        Actor.current.playAction(8, true);
                        bannerActive = false;
                        hideBanner();
                        idleTicks = 0;
                    }
                    Actor.current.playAction(8, false);
                }
                break;
            case 33:
                updateSaveProgress();
                break;
            default:
                break;
        }
        // A non-dismissable busy message counts down alongside the state instead of blocking it.
        if (busy && !dismissable)
            tickMessage();
    }

    /**
     * Draws one frame in layers. The pause screen, the loading screen or a dismissable message is
     * drawn alone. Otherwise the current state is drawn, followed by the fade, scrolling text with
     * its blinking arrow, the busy message, dialog, guide banner, bottom ticker and debug text.
     */
    public final void paint(ImageDrawer imageDrawer, Graphics graphics) {
        graphics.setFont(font);
        // Resets the clip, since drawText can leave a narrower one.
        graphics.setClip(0, 0, 240, 320);
        if (gamePaused) {
            if (!pausedBySystem) {
                drawPaused(imageDrawer, graphics);
                addLeftKey(imageDrawer);
                return;
            }
            drawPaused(imageDrawer, graphics);
            return;
        }
        if (stateLoading) {
            if (showLoadingScreen) {
                drawLoadingBar(imageDrawer, graphics);
                drawPage(imageDrawer, graphics);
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

        switch (currentState) {
            case 1:
                drawIntro(graphics);
                break;
            case 2:
                drawSoundPrompt(imageDrawer, graphics);
                break;
            case 3:
                drawSkipScreen(imageDrawer, graphics);
                break;
            case 4:
                drawTitleMenu(imageDrawer, graphics);
                break;
            case 5:
                drawAboutScreen(imageDrawer, graphics);
                break;
            case 6:
                drawHelpScreen(imageDrawer, graphics);
                break;
            case 7:
                drawSoundScreen(imageDrawer, graphics);
                break;
            case 10:
                drawGame(imageDrawer, graphics);
                break;
            case 20:
                drawGameMenu(imageDrawer, graphics);
                break;
            case 21:
                drawMenuList(imageDrawer, graphics);
                break;
            case 22:
                drawEquipList(imageDrawer, graphics);
                break;
            case 24:
                drawArmorList(imageDrawer, graphics);
                break;
            case 25:
                drawHelmetList(imageDrawer, graphics);
                break;
            case 27:
                drawWeaponList(imageDrawer, graphics);
                break;
            case 28:
                drawSkillTab(imageDrawer, graphics);
                break;
            case 30:
                drawItemTab(imageDrawer, graphics);
                break;
            case 31:
                drawShortcutTab(imageDrawer, graphics);
                break;
            case 32:
                drawShop(imageDrawer, graphics);
                break;
            case 33:
                drawTombstoneMenu(imageDrawer, graphics);
                break;
            case 34:
                drawEndScreen(imageDrawer, graphics);
                break;
            case 36:
                drawTeacher(imageDrawer, graphics);
                break;
            case 37:
                drawMinimapScreen(imageDrawer, graphics);
                break;
            default:
                break;
        }

        drawFade(graphics);

        if (messageActive) {
            drawText(imageDrawer, graphics);
            if (currentState == 10) {
                // The blink counter runs 0 to 10. The arrow shows while it is below 5 modulo 10,
                // about half the frames, and only once the text has stopped scrolling.
                blinkTimer++;

                if (blinkTimer > 10) {
                    blinkTimer = 0;
                }
                if (blinkTimer % 10 < 5 && blinkEnabled) {
                    imageDrawer.drawImage(loadImage(60), 235, 318, 0, 40);
                }
            }
        }

        if (busy && !dismissable) {
            drawMessage(imageDrawer, graphics);
        }

        drawDialog(imageDrawer, graphics);
        drawBanner(graphics);

        // 底部滚动公告
        if (noticeActive) {
            // Moves the ticker 6 pixels left per frame. Once its right end passes x 0, the notice
            // is cleared and the ticker stops.
            scrollTextX -= 6;
            if (scrollTextX + font.stringWidth(Actor.notice) < 0) {
                scrollTextX = 240;
                Actor.notice = "";
                noticeActive = false;
            }
            graphics.setColor(0);
            graphics.fillRect(0, boxY, 239, boxHeight);
            graphics.setColor(13027014);
            graphics.drawRect(0, boxY, 239, boxHeight);
            graphics.setColor(16777215);
            graphics.drawString(Actor.notice, 2 + scrollTextX, boxY + 2,
                    Graphics.TOP | Graphics.LEFT);
        }

        if (showDebug)
            drawDebugInfo(graphics);

    }

    /**
     * Marks the transition as loading and chooses a tip. With a loading screen, it also starts a
     * thread that raises progress and repaints until the bar is full.
     */
    private void startProgressThread() {
        stateReady = false;
        stateLoading = true;
        progress = 0;
        progressStep = 1;
        pickPage();
        if (showLoadingScreen)
            loadImage(55);

        if (showLoadingScreen) {
            // 加载进度线程：推进进度并重绘，直到达到 progressMax
            new Thread() {
                public final void run() {

                    // The step is 1 until the new state is ready, then grows by 4 each pass (1, 5,
                    // 9, 13, ...). So the bar crawls during setup and completes quickly
                    // afterwards. The loop ends when progress is exactly progressMax, which the
                    // clamp below makes reachable.
                    while (progress != progressMax) {

                        // While the app is hidden, the loop spins here without advancing or
                        // drawing.
                        if (soundSuspended) {
                            continue;
                        }

                        GameCanvas.this.progress += progressStep;
                        if (stateReady) {
                            // The expression reduces to progress, so the thread yields once when
                            // progress is exactly 90.
                            if (progress * progressMax / progressMax == 90) {
                                Thread.yield();
                            }
                            if (showLoadingScreen) {
                                progressStep += 4;
                            } else {
                                progress = progressMax;
                            }
                        }
                        if (progress > progressMax) {
                            progress = progressMax;
                        }
                        try {
                            if (showLoadingScreen) {
                                // Repaints synchronously on each pass so the bar moves on screen
                                // even while the game thread is busy in prepareState, then sleeps
                                // 5 ms.
                                GameCanvas.this.repaint();
                                GameCanvas.this.serviceRepaints();
                                Thread.sleep(5L);
                                System.gc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
            // Lets the new loader thread begin before prepareState takes over this one.
            Thread.yield();
        }
    }

    private static void loadIntroAssets() {
        loadImage(55);
    }

    /**
     * Switches to nextState once setup is done and the bar is full. Calling updateState and
     * updateLogic straight away gives the new state its first input and logic pass in the same
     * tick. Flag 0x10 then restarts the remembered sound.
     */
    private void finishTransition() {
        if (stateReady && progress >= progressMax) {
            stateLoading = false;
            currentState = nextState;
            progress = progressMax;
            clearPage();
            updateState();
            updateLogic();
            if ((flags & 0x10) != 0) {
                playSound(currentSound, currentLoops);
            }
        }
    }

    private void drawLoadingBar(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0);
        // 13 segments spaced 12 pixels apart from x 40. For example, progress 125 of 250 is 50
        // percent, and 50 × 13 / 100 gives 6 segments. The segment frame alternates as progress
        // crosses each block of 5.
        int percent = (progress * 100 / progressMax);
        int segments = percent * 13 / 100;
        for(int i = 0; i < segments; i++)
        {
            if(progress%10<5)
            {
                g.drawFrame(1, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
            else
            {
                g.drawFrame(0, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
        }
    }

    private void enterIntro() {
        loadImages(introImages);
        sceneTimer = 0;
    }

    private static void leaveIntro() {
        releaseImages(introImages);
    }

    /**
     * After 90 ticks, at least 3.6 seconds at the 40 ms frame wait, moves to the music prompt with
     * flags 6: leave the intro and prepare the next state, with no loading bar.
     */
    private void tickSceneTimer() {
        sceneTimer++;
        if (sceneTimer > 90) {
            enterState(2, 6, null);
        }
    }

    private void drawIntro(Graphics gr)
    {
        // Anchor 3 (HCENTER|VCENTER) centres the first logo. The second screen draws a full image
        // and then one anchored at its bottom-right corner (40 = BOTTOM|RIGHT).
        fillScreen(gr,0xffffff);
        if(sceneTimer<45)
        {
            gr.drawImage(loadImage(57), 120, 160, 3 );
        }
        else
        {
            gr.drawImage(loadImage(56), 0, 0, 0);
            gr.drawImage(loadImage(63), 240, 320, 40);
        }
    }

    private static void loadSoftKeyImage() {
        loadImage(61);
    }

    private static void releaseSoftKeyImage() {
        releaseImageAt(61);
    }

    private void drawSoundPrompt(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0);
        addRightKey(g);
        addLeftKeyAlt(g);
        addCenterKey(g);
    }

    /**
     * Mask 48 turns music on and mask 64 turns it off. Both go to the title with flags 7, which
     * shows the loading bar and runs leave and prepare.
     */
    private void handleSoundToggle() {
        if (BaseCanvas.isKeyPressed(48))
        {
            musicOn = true;
            enterState(4,7, null);

        }
        else if (BaseCanvas.isKeyPressed(64))
        {
            musicOn = false;
            enterState(4,7, null);
        }

    }

    private static void loadMenuImages() {
        loadImage(61);
    }

    private static void unloadMenuImages() {
        releaseImageAt(61);
    }

    private void drawSkipScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0);
        gr.setColor(0xffffff);
        gr.drawString("跳过开场", 120, 160, 1 | 16);
        addLeftKey(g);
    }

    private void handleSkipInput() {
        if (BaseCanvas.isKeyPressed(48) )
        {
            enterState(4,7, null);

        }

    }

    private void enterTitleMenu() {
        selectedIndex = 0;
        loadImages(titleMenuImages);
        // Loop count -1 makes the title music repeat until it is stopped.
        playSound(0, -1);
    }

    private static void leaveTitleMenu() {
        releaseImages(titleMenuImages);
    }

    private void drawTitleMenu(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        gr.setColor(0xff0000);
        g.drawImage( loadImage(5), 0, 0, 0, 0);
        g.drawImage( loadImage(14), 120, 250, 0, 0x11);
        // Frame selectedIndex of image 6 marks the highlighted entry, so each highlight is
        // pre-drawn art.
        g.drawFrame(selectedIndex ,loadImage(6), 120, 254, 0,0x11, 120, 37);
        addLeftKey(g);
        // Shows the secret-code mark for a short while after a code was entered.
        drawCheatText(g,gr);
    }

    /**
     * Six entries: new game, continue, music, help, about, quit.
     */
    private void handleTitleMenuInput() {
        if(BaseCanvas.isKeyPressed(4) )
        {
            if(selectedIndex>0)
            {
                selectedIndex--;
            }

        }
        if(BaseCanvas.isKeyPressed(8) )
        {
            if(selectedIndex+1<6)
            {
                selectedIndex++;
            }
        }
        else if(BaseCanvas.isKeyPressed(48))
        {
            switch(selectedIndex)
            {
                case 0:
                    // counters[0] is set before the new game starts; resetGameState then sets all
                    // counters through initFlags.
                    counters[0]=1;
                    newGameRequested=true;
                    enterState(10, 15, null);
                    break;
                case 1:
                    // Without a save, state 10 is entered with neither request set, so
                    // resetGameState reuses the level and progress already held in the static
                    // fields.
                    if(hasSavedGame())
                    {
                        loadRequested=true;
                    }
                    enterState(10, 15, null);
                    break;

                case 2:
                    // The Integer 4 tells the music screen to return to the title.
                    enterState(7, 4, new Integer[]{new Integer(4)});
                    break;
                case 3:
                    enterState(6, 4, null);
                    break;
                case 4:
                    enterState(5, 4, null);
                    break;
                case 5:
                    quitRequested=true;
                    break;
            }
        }

        // Every tick feeds the current key state into the secret-code check.
        recordCheatKey(keys);
    }

    private static void showAboutDialog() {
        String about="关于^"+"示例工作室独家发行^"+"games.example"+"^"+"客服电话：000-00000000"+"^"+"客服信箱：service@games.example";
        // Started as non-skippable text, so only the back key (through skipTextOnBack) closes it;
        // advanceAfterAbout then returns to the title.
        startText(about, false, false, null);

    }

    private static void cleanupAbout() {
        endText();
        System.gc();
    }

    /**
     * Runs only once the text is gone, because updateState routes input to skipTextOnBack while
     * messageActive is set.
     */
    private void handleAboutInput() {
        if (BaseCanvas.isKeyPressed(64)) {
            enterState(4, 2, null);
        }
    }

    private void advanceAfterAbout() {
        if (!messageActive) {
            enterState(4, 2, null);
        }
    }

    private void drawAboutScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        drawText(g,gr);
        addRightKey(g);

    }

    private static void showHelpText() {
        String help="-帮助-^-游戏中-"+"^"+"2.4.6.8键:控制人物移动"+"^"+"确认键.5键:攻击"+"^"+"1.3.7.9键:快捷键"+"^"+"*.#键:切换快捷栏"+"^"+"左右软键:菜单及暂停"+"^^-菜单界面-^2.4.6.8键:选择"+"^"+"确认键.5键:确认"+"^"+"左右软键:确认及返回";
        // Started as non-skippable text like the about screen. Once back closes it,
        // advanceAfterHelp returns to the title.
        startText(help,false,false,null);

    }

    private static void cleanupHelp() {
        endText();
        System.gc();
    }

    private void handleHelpInput() {
        if (BaseCanvas.isKeyPressed(64)) {
            enterState(4, 2, null);
        }

    }

    private void advanceAfterHelp() {
        if (!messageActive) {
            enterState(4, 2, null);
        }
    }

    /**
     * The help lines themselves come from paint's scrolling-text overlay.
     */
    private void drawHelpScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        addRightKey(g);
    }

    private static void loadSoundOnImage() {
        loadImage(11);
    }

    private static void unloadSoundOnImage() {
        releaseImageAt(11);
    }

    private void toggleMusic() {
        if (BaseCanvas.isKeyPressed(64)) {
            // Back returns to the state saved in eventArgs[0] with flag 2, which runs only this
            // screen's cleanup.
            enterState(((Integer)eventArgs[0]).intValue(), 2, null);
        } else if (BaseCanvas.isKeyPressed(48)) {
            // Confirm flips music and starts or stops the remembered track at once.
            musicOn = !musicOn;
            if (musicOn) {
                playSound(currentSound, currentLoops);
            } else {
                stopCurrentSound();
            }
        }
    }

    private void drawSoundScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        gr.drawImage(loadImage(11), 120, 160, 3 );
        gr.setColor(0x6b3a8b);
        // The label names the action confirm will take: '关闭音乐' while music is on, '打开音乐' while it
        // is off.
        if(musicOn)
        {
            gr.drawString("关闭音乐",120, 160,1|16);
        }
        else
        {
            gr.drawString("打开音乐",120, 160, 1| 16);
        }
        addLeftKey(g);
        addRightKey(g);
    }

    private static void enterEndScreen() {
        loadImage(3);
        // End music loops until the screen is left.
        playSound(2, -1);
    }

    private static void leaveEndScreen() {
        releaseImageAt(3);
    }

    private void handleEndInput() {
        if (BaseCanvas.isKeyPressed(64)) {
            // Back returns to the title with the full transition flags 15.
            enterState(4, 15, null);
        }
    }

    private void drawEndScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        g.drawImage(loadImage(3), 120, 160,0,3);
        addRightKey(g);
    }

    private void handleMinimapInput() {
        if (BaseCanvas.isKeyPressed(64)) {
            // closeMinimap picks the return state. Clearing keys afterwards keeps the back press
            // from acting again there.
            closeMinimap();
            BaseCanvas.clearKeys();
        }
    }

    private void drawMinimapScreen(ImageDrawer g, Graphics gr)
    {
        fillScreen(gr,0 );
        drawTileMap(g,gr);
        addRightKey(g);
    }

    private void openMinimap() {
        enterState(37, 4, null);
    }

    private void closeMinimap() {
        if (minimapFromGame) {
            // Flags 0: play's assets were never released, so play resumes without reloading.
            enterState(10, 0, null);
        } else {
            enterState(20, 0, null);
        }
        minimapFromGame = false;
    }

    /**
     * Prepares state 10. It resets the overlay gates so actors can update and applies a pending
     * load or new game. Then it builds the level in order: actor pool, scene file and banks, scene
     * animations, tile layers and layout, animation images, camera, scene actors, two fixed
     * sprites, camera focus on the hero, and extra animations and HUD images.
     */
    private void resetGameState() {
        noticeActive = false;
        bannerDone = true;
        fadeDone = true;
        menuRedraw = true;
        dialogDone = true;
        active = true;
        finished = true;
        dialogOpen2 = false;
        focusActor = null;
        fadeRunning = false;
        // With fadeTarget 1 and fadeDone set, drawFade covers the screen in black until a later
        // startFade with an even type reveals it.
        fadeTarget = 1;
        fadeStep = 0;
        dialogVisible = false;
        if (soundEnabled) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        if (menuVisible) {
            menuVisible = true;
        } else {
            menuVisible = false;
        }
        inGameMenu = false;
        loadDone = false;
        hidden = false;
        dialogOpen2 = false;
        menuRedraw = true;

        // Loading must come before the level is built, because it sets currentLevel and may
        // restore exploredCells.
        if (loadRequested) {
            loadGame();
        }

        if (newGameRequested) {
            exploredCells = null;
            savedLevel = -1;
            savedHeroX = -1;
            savedHeroY = -1;
            currentLevel = 0;
            exploredCells = null;
            initFlags();
        }

        // initSprites replaces the actor pool and zeroes activeCount. It must run before
        // parseScene sets activeCount and before the loop that resets the scene actors.
        initSprites();
        // currentLevel selects the entry of /c.bin here and of /p0.bin below.
        loadScene(currentLevel);
        parseScene();
        parseBanks();
        for (int i = 0; i < sceneAnimationIds.length; i++) {
            loadAnimation(sceneAnimationIds[i]);
        }
        loadLevel(0, currentLevel);
        initLevelLayout();
        for (int i = 0; i < sceneAnimationIds.length; i++) {
            loadAnimationImages(sceneAnimationIds[i]);
        }
        initCamera();
        visibleCount = 0;
        activeCount = 0;
        // Each scene actor gets its pool index as its slot, is reset from the scene data and is
        // added to the draw list. activeCount is rebuilt up to actorCount.
        for (int i = 0; i < actorCount; i++) {
            actors[i].setSlot(i);
            actors[i].reset();
            collectVisibleSprite(i);
            activeCount++;
        }
        // Two helper sprites are staged with delay 20; the updateActors call at the end moves them
        // into the live range.
        Actor sprite;
        (sprite = createSprite(52, 4)).delay = 20;
        sprite.activate();
        (sprite = createSprite(53, 10)).delay = 20;
        sprite.activate();
        // Snaps the camera onto the hero without easing, so the first frame starts centred.
        focusCamera(Actor.hero);
        viewport.moveToX(playerActor.x, 0, 0, true);
        viewport.moveToY(playerActor.y, 0, 0, true);
        cameraArrived = viewport.update();
        loadAnimation(31);
        loadAnimation(22);
        loadAnimation(23);
        loadImage(29);
        loadImage(44);
        loadImage(58);
        // One update, so the first frame has the staged sprites live, the actors sorted and the
        // camera placed.
        updateActors();
        newGameRequested = false;
        loadRequested = false;
    }

    /**
     * Drops everything resetGameState built, so entering play again always rebuilds it from the
     * files.
     */
    private static void unloadGameAssets() {
        clearScene();
        clearBanks();
        clearAnimations();
        resetSprites();
        clearCamera();
        releaseTileArrays();
        releaseLevel();
        clearTileMap();
        releaseImageAt(29);
        releaseImageAt(44);
        releaseImageAt(58);
        System.gc();
    }

    /**
     * One play tick for all actors. It finishes a pending game over, moves staged sprites into the
     * live range, updates every live actor, removes those flagged for removal, depth-sorts the
     * draw list and moves the camera.
     */
    private void updateActors() {
        if (gameOver) {
            getInstance().enterState(34, 15, null);
            gameOver = false;
            return;
        }

        if (pendingSpawns > 0) {
            // Staged sprites sit at freeIndex and above, the newest lowest. Each pass swaps the
            // sprite at freeIndex into the next live slot, re-initialises the actor swapped back
            // to the stage and raises freeIndex, so freeIndex ends at maxSprites. E.g. with
            // activeCount 10, sprites staged at 253 and 254 end at 10 and 11.
            for (int i = 0; i < pendingSpawns; i++) {
                int idx = i + activeCount;
                swapSprites(actors, idx, freeIndex);
                actors[idx].slot = idx;
                actors[freeIndex].init();
                collectVisibleSprite(idx);
                freeIndex++;
            }
            activeCount += pendingSpawns;
            pendingSpawns = 0;
        }

        // All live actors update before any removal, so an actor removed this tick still completes
        // its update.
        for (int i = 0; i < activeCount; i++) {
            actors[i].update();
        }

        for (int i = 0; i < activeCount; i++) {
            Actor actor;
            // Flag 64 asks for removal. When removeSprite compacts the array, the next actor moves
            // into index i, so i is decremented to check that actor too.
            if ((actor = actors[i]).hasFlag(64)) {
                removeSprite(actor.slot);
                if (actors[i] != actor) {
                    i--;
                }
            }
        }

        sortActors(visibleActors, visibleCount);

        // The camera eases toward the focus actor, or the player, using that actor's own offsets
        // and speeds.
        if (focusActor != null) {
            viewport.moveToX(focusActor.x, focusActor.cameraOffsetX, focusActor.cameraSpeedX, false);
            viewport.moveToY(focusActor.y, focusActor.cameraOffsetY, focusActor.cameraSpeedY, false);
        } else {
            viewport.moveToX(playerActor.x, playerActor.cameraOffsetX, playerActor.cameraSpeedX, false);
            viewport.moveToY(playerActor.y, playerActor.cameraOffsetY, playerActor.cameraSpeedY, false);
        }

        cameraArrived = viewport.update();
    }

    /**
     * Draws play: map, top bar, actors (skipped while text scrolls), the four shortcut slots,
     * combo count, hit flash or charge bar, the save prompt and the blinking arrow.
     */
    private void drawGame(ImageDrawer g, Graphics gr)
    {
        System.currentTimeMillis();
        drawMap(g,gr);

        System.currentTimeMillis();
        drawTopBar(g,gr);

        if (!messageActive) {
            for (int i = 0; i < visibleCount; i++) {
                visibleActors[i].draw(g,gr);
            }
        }

        System.currentTimeMillis();
        int i;
        // The shortcut bar is hidden while the hero's phase is 26.
        for(i=0;i<4;i++)
        {
            if(Actor.hero.getPhase()!=26)
            {
                g.drawImage( loadImage(18), 91+36*i,8, 0,0 );
                g.drawFrame(i, loadImage(31), 84+36*i,25, 0,0,6,9 );
            }
        }
        if(Actor.hero.getPhase()!=26)
            paintSlots(g,gr,91,8);

        // comboFrames counts the frames the count has shown. The big digits come from image 53 at
        // 15 pixels per glyph, the later ones from image 51 at 10.
        if(Actor.comboCount>0)
        {
            // the first frame of a combo uses the larger digits
            if(Actor.comboFrames++==0)
            {
                g.drawText(loadImage(53),String.valueOf(Actor.comboCount),"0123456789",191, 50,150/"0123456789".length() ,21,10,1,0);
                g.drawImage(loadImage(54),235,50,0, 10 );
            }
            else
            {
                g.drawText(loadImage(51),String.valueOf(Actor.comboCount),"0123456789",191, 50,100/"0123456789".length() ,14,10,1, 0 );
                g.drawImage(loadImage(54), 230,50,0, 10 );
            }
        }

        // A hit flash alternates full-screen black and white for six frames, then clears
        // hitFlashing and resets the timer.
        if(Actor.hero.flashing)
        {
            if(Actor.hero.hitFlashing==true)
            {
                if(Actor.flashTimer++%2==0)
                    gr.setColor(0);
                else
                    gr.setColor(0xffffff);
                gr.fillRect(0,0,240,320);
                if(Actor.flashTimer>5)
                {
                    Actor.hero.hitFlashing=false;
                    Actor.flashTimer=0;
                }
            }
            else
            {
                // The charge bar is 68 pixels wide and fills 17 pixels per charge level, so four
                // levels fill it. The chargeSlots frames are drawn over it 17 pixels apart.
                gr.setColor(0xbec0bf);
                gr.fillRect(86,150,68,19);
                gr.setColor(0xff0000);
                gr.fillRect(86,150,Actor.chargeLevel*17,19);
                for(i=0;i<Actor.chargeSlots.length;i++)
                    g.drawFrame(Actor.slotFrame(Actor.chargeSlots[i]), loadImage(64), 86+17*i,150,0,0,17, 19 );
            }
        }

        // While menuRedraw is false, play shows the save prompt, driven by saveState and the timer
        // in updateLogic.
        if(menuRedraw==false)
        {
            if(saveState==1)
                drawCenteredMessage(g,gr,"是否保存游戏",0xffffff);
            else if(saveState==0)
                drawCenteredMessage(g,gr,"正在保存游戏",0xffffff);
            else if(saveState==2)
                drawCenteredMessage(g,gr,saveFailed?"游戏保存失败":"游戏保存成功",0xffffff);
        }

        if(messageActive||dialogOpen2)
        {
            blinkTimer++;
            if(blinkTimer>10)
                blinkTimer=0;

            if(blinkTimer%10<5&&blinkEnabled==true)
                g.drawImage(loadImage(60),235,318,0,0x28);
        }
    }

    /**
     * Input in play: mask 32 attacks, mask 64 pauses unless a dialog is open, and mask 65536 opens
     * the minimap. All are ignored while a fade, menu, text, pause or busy message is active.
     */
    private void handleGameInput() {
        if (fadeRunning || inGameMenu || messageActive || gamePaused || busy) {
            // input is ignored while any of these is active
        } else if (BaseCanvas.isKeyPressed(32)) {
            attack();
        } else if (!dialogOpen2 && (BaseCanvas.isKeyPressed(64))) {
            // A player pause. With pausedBySystem false, mask 65536 on the pause screen can reopen
            // the game menu.
            gamePaused = true;
            pausedBySystem = false;
            stopCurrentSound();
            BaseCanvas.clearKeys();
        } else if (BaseCanvas.isKeyPressed(65536)) {
            minimapFromGame = true;
            openMinimap();
        }
    }

    /**
     * 主角攻击：连击中接下一招
     */
    private static void attack() {
        // While hurt or dead, the hero stays in its current phase. A press during ATTACK moves to
        // ATTACK2, so presses chain into a two-step combo.
        if (Actor.hero.hurtOrDead) {
            Actor.hero.setState(Actor.hero.phase);
        } else if (Actor.hero.phase == Actor.ATTACK) {
            Actor.hero.setState(Actor.ATTACK2);
        } else {
            Actor.hero.setState(Actor.ATTACK);
        }
    }

    private static void drawTopBar(ImageDrawer g, Graphics gr)
    {
        gr.setColor(0x3399);
        gr.fillRect(1,1, 240-2,3);
        g.drawImage(loadImage(44),0,0,0,0);
        gr.setColor(0x00CCFF);
        // HP bar across 238 pixels, scaled by hp / maxHp. For example, 30 of 120 HP gives 59
        // pixels.
        gr.fillRect(1,1,Actor.hero.hp*(240-2)/Actor.hero.maxHp,3);
    }

    /**
     * Thumb height is visible/total of the track, and its offset scales first over the total -
     * visible possible starts. E.g. height 134 with 4 of 10 rows and first 3 gives a 53-pixel
     * thumb at 81 × 3 / 6 = 40. Callers draw it only when total exceeds visible, which keeps the
     * divisor above 0.
     */
    private static void drawScrollBar(Graphics gr, int x, int y,
                                      int width, int height, int first, int visible, int total) {
        int maxFirst = total - visible;
        int thumbH = height * visible / total;
        int thumbY = (height - thumbH) * first / maxFirst;
        gr.setColor(0xa380ba);
        gr.drawRect(x, y, width, height);
        gr.setColor(0x8958aa);
        gr.fillRect(x, y + thumbY, width, thumbH);
    }

    /**
     * Starts scrolling text like startText, but keeps the current blinkEnabled and skippable
     * values.
     */
    public static void showMessage(String text, boolean blackBackground, Image icon) {
        textLines=TextWrapper.wrap(text, font, 240, '^');
        textBlockHeight=textLines.length*lineHeight;
        textTop=320;
        finished=false;
        messageActive=true;
        messageTimer=0;
        clearBackground=blackBackground;
        messageIcon=icon;
    }

    private static void drawCenteredMessage(ImageDrawer g, Graphics gr, String message, int color) {
        int width = font.stringWidth(message) + 4;
        int height = lineHeight + 4;
        // Shift binds more loosely than minus, so this is (240 - width) / 2. For example, a
        // 60-pixel string gives a 64-pixel box at x 88.
        int x = 240 - (font.stringWidth(message) + 4) >> 1;
        int y = 320 - (lineHeight + 4) >> 1;
        drawPanel(gr, x, y, width, height);
        gr.setColor(color);
        gr.drawString(message, x + 2, y + 2, 0);
    }

    private static void skipTextOnBack()
    {
        // The back key ends scrolling text early.
        if(BaseCanvas.isKeyPressed(64))
        {
            BaseCanvas.clearKeys();
            endText();
        }
    }

    private static void drawPanel(Graphics gr, int x, int y, int width, int height) {
        gr.setColor(0x111310);
        gr.fillRect(x, y, width, height);
        gr.setColor(0x61615a);
        gr.drawLine(x, y, x + width, y);
        gr.setColor(0x3F3F3C);
        gr.drawLine(x, y, x, y + height);
    }

    private static void drawStripedBox(Graphics gr, int x, int y, int width, int height, int color) {
        gr.setColor(color);
        gr.fillRect(x, y, width, height);
        gr.setColor(0xffffff);
        gr.drawLine(x+1, y, x+1, y + height);
        gr.drawLine(x+3, y, x+3, y + height);

        gr.drawLine(x + width - 2, y, x + width - 2, y + height);
        gr.drawLine(x + width - 4, y, x + width - 4, y + height);
    }

    private static void drawSelectionFrame(Graphics gr, int x, int y, int width, int height) {
        gr.setColor(0x9142d3);
        gr.drawRect(x - 3, y - 3, width + 5, height + 5);
        gr.setColor(0xecf5f4);
        gr.drawRect(x - 2, y - 2, width + 3, height + 3);
        gr.setColor(0x502aa6);
        gr.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

    public final void openShop(ItemList list) {
        active = false;
        menuVisible = true;
        bagList = list;
        shopGoods = list;
        enterState(32, 5, null);
    }

    private static void initShop() {
        bagList.init(0, 4, 40);
        quantity=0;
        shopMenuIndex = 0;
        shopPage = 0;
        loadImage(66);
        loadImage(11);
        loadImage(58);
        loadImage(59);
        loadImage(1);
    }

    public static void closeShop() {
        active = true;
        menuVisible = false;
        bagList = null;
        quantity = 1;
        releaseImageAt(66);
        releaseImageAt(11);
        releaseImageAt(1);
    }

    private void openTeacher() {
        teacherConfirm = false;
        active = false;
        menuVisible = true;
        teacherPage = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }
        loadImage(65);
        loadImage(66);
        loadImage(11);
        loadImage(58);
        loadImage(59);
    }

    private static void closeTeacher() {
        teacherSkills = null;
        active = true;
        menuVisible = false;
    }

    private void drawShop(ImageDrawer imageDrawer, Graphics graphics) {
        if (menuVisible) {
            imageDrawer.drawImage(loadImage(11), 0, 0, 0, 0);

            switch (shopPage) {
                case 0 -> {
                    if (shopMenuIndex == 0) {
                        graphics.drawImage(loadImage(28), 66, 100, 0);
                    } else if (shopMenuIndex == 1) {
                        graphics.drawImage(loadImage(28), 66, 160, 0);
                    } else {
                        graphics.drawImage(loadImage(28), 66, 220, 0);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawImage(loadImage(24), 120, 100, 17);
                    graphics.drawImage(loadImage(16), 120, 160, 17);
                    graphics.drawImage(loadImage(26), 120, 220, 17);
                    addLeftKey(imageDrawer);
                    addRightKey(imageDrawer);
                }
                case 1, 2, 3 -> {
                    if (bagList == null || bagList.count == 0) {
                        if (BaseCanvas.isKeyPressed(64)) {
                            shopPage = 0;
                            if (bagList != null) {
                                bagList.cursor = 0;
                                bagList.firstVisible = 0;
                            }
                        }
                        return;
                    }
                    int selRow = 0;
                    CardInfo[] items = bagList.items;
                    int first = bagList.firstVisible;
                    int count = bagList.count;
                    int cursor = bagList.cursor;
                    int rows = bagList.visibleRows;
                    for (int r = 0; r < rows; r++) {
                        int idx = first + r;
                        if (idx >= count) break;
                        int ry = 40 + r * 36;
                        graphics.drawImage(loadImage(43), 50, ry, 0);
                        items[idx].draw(imageDrawer, 20, ry, 26);
                        int nameY = ry + (30 - lineHeight + 3) / 4;
                        imageDrawer.drawText(loadImage(58), String.valueOf(items[idx].power), "1234567890/", 201, nameY + 2, digitWidth, 13, 24, 0, 0);
                        if (items[idx].equipped) {
                            graphics.setColor(0x660000);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        graphics.drawString(items[idx].name, 65, nameY, 20);
                        if (cursor == idx) {
                            selRow = r;
                            shopMarqueeX -= 3;
                            drawSelectionFrame(graphics, 20, ry, 196, 30);
                            graphics.drawImage(loadImage(41), 120, 320, 33);
                            if (items[idx].type != 4) {
                                StringBuffer buffer = new StringBuffer();
                                if (items[idx].level > 0) buffer.append("血+").append(items[idx].level).append(",");
                                if (items[idx].attack > 0) buffer.append("力+").append(items[idx].attack).append(",");
                                if (items[idx].defense > 0) buffer.append("防+").append(items[idx].defense).append(",");
                                buffer.append(items[idx].requiredLevel).append("级可装备,").append(items[idx].description);
                                graphics.setColor(0xFF9900);
                                graphics.drawString(buffer.toString(), shopMarqueeX, 293, 0);
                                if (shopMarqueeX + font.stringWidth(buffer.toString()) < 0) {
                                    shopMarqueeX = 240;
                                }
                            } else {
                                graphics.setColor(0xFF9900);
                                graphics.drawString(items[idx].description, shopMarqueeX, 293, 0);
                            }
                            imageDrawer.drawImage(loadImage(36), 123, 270, 0, 0);
                            imageDrawer.drawImage(loadImage(15), 143, 259, 0, 0);
                            imageDrawer.drawText(loadImage(58), String.valueOf(Actor.hero.gold), "1234567890/", 144 + (labelGlyphWidth << 1), 283, digitWidth, 13, 36, 0, 0);
                            imageDrawer.drawText(loadImage(66), "持有数", "合计价格金钱持有数", 22, 288, labelGlyphWidth, 17, 36, 0, 0);
                            int index;
                            if ((index = bagSlots.indexOf(items[idx].id)) != -1) {
                                imageDrawer.drawText(loadImage(58), String.valueOf(bagSlots.items[index].count), "1234567890/", 22 + labelGlyphWidth * 3 + 4, 285, digitWidth, 13, 36, 0, 0);
                            } else {
                                imageDrawer.drawText(loadImage(58), String.valueOf(0), "1234567890/", 22 + labelGlyphWidth * 3 + 4, 285, digitWidth, 13, 36, 0, 0);
                            }
                        }
                    }
                    if (quantityMode) {
                        int ry = 40 + 36 * selRow + 6;
                        // 数量选择面板
                        drawStripedBox(graphics, 60, ry, 100, 55, 0x52524A);
                        imageDrawer.drawText(loadImage(66), "合计", "合计价格金钱持有数", 60 + 2, ry + 2, labelGlyphWidth, 17, 0, 0, 0);
                        imageDrawer.drawText(loadImage(66), "价格", "合计价格金钱持有数", 60 + 2, ry + 17 + 8, labelGlyphWidth, 17, 0, 0, 0);
                        imageDrawer.drawText(loadImage(58), String.valueOf(quantity), "1234567890/", 130, ry + 2, digitWidth, 13, 17, 0, 0);
                        int cost = bagList.current().power * quantity;
                        if (shopPage == 2) {
                            // 卖出按半价计算
                            cost = (bagList.current().power >> 1) * quantity;
                        }
                        imageDrawer.drawText(loadImage(58), String.valueOf(cost), "1234567890/", 130, ry + 17 + 8, digitWidth, 13, 17, 0, 0);
                        imageDrawer.drawFrame(0, loadImage(1), 137, ry + 2, 0, 0, 7, 4);
                        imageDrawer.drawFrame(0, loadImage(1), 137, ry + 3 + 4, 1, 0, 7, 4);
                    }
                    if (shopPage == 3 && craftConfirm) {
                        // 合成面板
                        drawStripedBox(graphics, 30, (320 - (6 * lineHeight + 4)) >> 1, 180, 4 * lineHeight + 4, 0x5F3CBE);
                        graphics.setColor(0xFF9900);
                        CardInfo product = bagList.current();
                        graphics.drawString("合成" + product.name + "需要", (240 - ("合成需要".length() + product.name.length()) * charWidth) >> 1, ((320 - (6 * lineHeight + 4)) >> 1) + 4, 0);
                        for (int i = 0; i < recipeList.length; i++) {
                            if (product.name.equals(recipeList[i].result)) {
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString(itemTypes[recipeList[i].ingredientA].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredientA]) + " /" + recipeList[i].countA, (240 - (itemTypes[recipeList[i].ingredientA].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredientA]) + " /" + recipeList[i].countA).length() * latinCharWidth) >> 1, ((320 - (4 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.drawString(itemTypes[recipeList[i].ingredientB].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredientB]) + " /" + recipeList[i].countB, (240 - (itemTypes[recipeList[i].ingredientB].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredientB]) + " /" + recipeList[i].countB).length() * latinCharWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                if (recipeList[i].ingredientC != -1) {
                                    if (recipeList[i].ingredientC == 146) {
                                        continue;
                                    }
                                    graphics.drawString(itemTypes[recipeList[i].ingredientC].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredientC]) + " /" + recipeList[i].countC, (240 - (itemTypes[recipeList[i].ingredientC].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredientC]) + " /" + recipeList[i].countC).length() * latinCharWidth) >> 1, 164, 0);
                                }
                            }
                        }
                    }
                    if (shopPage == 3) {
                        animTick++;
                        if (animTick > 20) animTick = 0;
                        if (animTick % 20 < 10) {
                            imageDrawer.drawImage(loadImage(49), 0, 220, 3, 6);
                            imageDrawer.drawImage(loadImage(49), 240, 220, 0, 10);
                        } else {
                            imageDrawer.drawImage(loadImage(49), 5, 220, 3, 6);
                            imageDrawer.drawImage(loadImage(49), 235, 220, 0, 10);
                        }
                    }
                    addLeftKey(imageDrawer);
                    addRightKey(imageDrawer);
                    if (count > rows) {
                        drawScrollBar(graphics, 227, 40, 5, rows * 36 - 10, first, rows, count);
                    }
                }
            }
        }
    }

    private void updateShop() {
        if (!busy) {
            switch (shopPage) {
                case 0 -> {
                    if (BaseCanvas.isKeyPressed(48)) {
                        if (shopMenuIndex == 0) {
                            shopPage = 1;
                            bagList = shopGoods;
                        } else if (shopMenuIndex == 1) {
                            shopPage = 2;
                            bagList = bagSlots;
                            bagList.init(0, 5, 40);
                        } else {
                            shopPage = 3;
                            bagList = forge.getAll();
                            bagList.init(0, 5, 40);
                        }
                        shopMarqueeX = 120;
                        BaseCanvas.clearKeys();
                    } else if (BaseCanvas.isKeyPressed(4)) {
                        if (shopMenuIndex > 0) {
                            shopMenuIndex--;
                        }
                    } else if (BaseCanvas.isKeyPressed(8)) {
                        if (shopMenuIndex < 2) {
                            shopMenuIndex++;
                        }
                    } else if (BaseCanvas.isKeyPressed(64)) {
                        closeShop();
                        if (shopFromGameMenu) {
                            openGameMenu();
                        } else {
                            enterState(10, 0, null);
                        }
                        BaseCanvas.clearKeys();
                    }
                }
                case 1, 2 -> {
                    if (!quantityMode) {
                        if (bagList.handleUpDown()) {
                            shopMarqueeX = 120;
                        } else {
                            if (BaseCanvas.isKeyPressed(48)) {
                                holdTicks = 0;
                                quantity = 1;
                                quantityMode = true;
                                BaseCanvas.clearKeys();
                            } else if (BaseCanvas.isKeyPressed(64)) {
                                shopPage = 0;
                                bagList.cursor = 0;
                                bagList.firstVisible = 0;
                                BaseCanvas.clearKeys();
                            }
                        }
                    } else {
                        if (BaseCanvas.isKeyPressed(4)) {
                            if (shopMenuIndex == 0) {
                                if (quantity < 99)
                                    quantity++;
                            } else {
                                if (quantity < bagList.current().count)
                                    quantity++;
                            }
                        } else if (BaseCanvas.isKeyPressed(8)) {
                            if (quantity > 1) {
                                quantity--;
                            }
                        } else if (BaseCanvas.isKeyDown(4)) {
                            holdTicks++;
                            if (holdTicks > 10) {
                                if (shopMenuIndex == 0) {
                                    if (quantity < 99)
                                        quantity++;
                                } else {
                                    if (quantity < bagList.current().count)
                                        quantity++;
                                }
                            }
                        } else if (BaseCanvas.isKeyDown(8)) {
                            holdTicks++;
                            if (holdTicks > 10 && quantity > 1) {
                                quantity--;
                            }
                        } else if (BaseCanvas.isKeyReleased(12)) {
                            holdTicks = 0;
                        } else if (BaseCanvas.isKeyPressed(48)) {
                            int cost = bagList.current().power * quantity;
                            int gold = shopMenuIndex == 0 ? cost : (bagList.current().power >> 1) * quantity;
                            if (shopMenuIndex == 0) {
                                if (Actor.hero.gold >= gold) {
                                    quantityMode = false;
                                    Actor.hero.gold -= gold;
                                    for (int i = 0; i < quantity; i++) {
                                        bagSlots.add(bagList.current().copy());
                                    }
                                    bagSlots.remove(bagSlots.get(146));
                                } else {
                                    showMessage("金钱不足", true, false);
                                }
                            } else {
                                quantityMode = false;
                                Actor.hero.gold += gold;
                                if (bagList.current().equipped && bagList.current().count <= quantity) {
                                    equipList.set(new CardInfo(), equipList.indexOf(bagList.current().id));
                                    Actor.hero.refreshStats(Actor.hero.level);
                                }
                                for (int i = 0; i < quantity; i++) {
                                    bagSlots.remove(bagList.current());
                                    bagList = bagSlots;
                                }
                            }
                        } else if (BaseCanvas.isKeyPressed(64)) {
                            quantityMode = false;
                            BaseCanvas.clearKeys();
                        }
                    }
                }
                case 3 -> {
                    if (craftConfirm || craftLocked || craftDone || craftPending) {
                        if (craftConfirm && !craftLocked && !craftDone && !craftPending) {
                            if (BaseCanvas.isKeyPressed(48)) {
                                if (craftStep == 0) {
                                    craftConfirm = false;
                                    craftPending = true;
                                    craftCancelled = false;
                                }
                            } else if (BaseCanvas.isKeyPressed(64)) {
                                craftConfirm = false;
                            }
                        } else {
                            if (craftPending) {
                                synthesize(bagList.current());
                                Actor.hero.refreshStats(Actor.hero.level);
                                bagList = forge.getAll();
                                bagList.init(0, 5, 40);
                                craftPending = false;
                            }
                        }
                    } else {
                        if (bagList.handleUpDown()) {
                            shopMarqueeX = 120;
                        } else {
                            if (BaseCanvas.isKeyPressed(48)) {
                                craftConfirm = true;
                            } else if (BaseCanvas.isKeyPressed(64)) {
                                shopPage = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    // ================================================================
    // ====== 技能师傅 ======
    // ================================================================
    private void updateTeacher() {
        switch (teacherPage) {
            case 0 -> {
                if (menuVisible) {
                    if (BaseCanvas.isKeyPressed(4)) {
                        if (itemIndex > 0) {
                            teacherConfirm = false;
                            itemIndex--;
                            if (itemIndex < scrollOffset) scrollOffset--;
                        }
                        descScrollX = 120;
                    } else if (BaseCanvas.isKeyPressed(8)) {
                        if (itemIndex < teacherSkills.length - 1) {
                            teacherConfirm = false;
                            itemIndex++;
                            if (itemIndex > scrollOffset + 4 - 1) scrollOffset++;
                        }
                        descScrollX = 120;
                    } else if (BaseCanvas.isKeyPressed(64)) {
                        enterState(10, 2, null);
                    } else if (BaseCanvas.isKeyPressed(48)) {
                        if (!teacherConfirm) {
                            teacherConfirm = true;
                        } else {
                            if (teacherConfirm) {
                                if (skills != null && !skills.isEmpty() && teacherSkills != null) {
                                    InventoryItem item = teacherSkills[itemIndex];
                                    boolean owned = false;
                                    InventoryItem bagItem = item;
                                    for (int i = 0; i < skills.size; i++) {
                                        if (((InventoryItem) skills.get(i)).id == item.id) {
                                            bagItem = (InventoryItem) skills.get(i);
                                            owned = true;
                                        }
                                    }
                                    if (owned) {
                                        // 已拥有：升级
                                        if (bagItem.level < 9 && Actor.hero.gold >= 0 && Actor.hero.gold >= bagItem.cost) {
                                            Actor.hero.gold -= bagItem.cost;
                                            bagItem.upgrade();
                                        }
                                        teacherConfirm = false;
                                    } else {
                                        // 未拥有：购买
                                        if (Actor.hero.gold >= 0 && Actor.hero.gold >= bagItem.cost) {
                                            Actor.hero.gold -= bagItem.cost;
                                            skills.add(bagItem);
                                        }
                                        teacherConfirm = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawTeacher(ImageDrawer imageDrawer, Graphics graphics) {
        imageDrawer.drawImage(loadImage(11), 0, 0, 0, 0);
        graphics.drawImage(loadImage(39), 120, 10, 17);
        switch (teacherPage) {
            case 0 -> {
                for (int i = 0; i < 3; i++) {
                    imageDrawer.drawImage(loadImage(19), 30 + i * 64, 45, 0, 0);
                    imageDrawer.drawFrame(i, loadImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
                }
                int total = teacherSkills.length;
                for (int i = 0; i < 4; i++) {
                    int idx = scrollOffset + i;
                    if (idx >= total) break;
                    InventoryItem item = teacherSkills[idx];
                    int ry = 75 + i * 40;
                    int countY = ry + (40 - lineHeight + 3) / 4;
                    item.draw(imageDrawer, 35, ry + 1);
                    for (int j = 0; j < skills.size; j++) {
                        if (item.id == ((InventoryItem) skills.get(j)).id) {
                            item = (InventoryItem) skills.get(j);
                            imageDrawer.drawFrame(item.level - 1, loadImage(42), 108, ry + 1, 0, 0, 26, 26);
                            imageDrawer.drawText(loadImage(58), String.valueOf(item.energyCost), "1234567890/", 158 + (54 - String.valueOf(item.energyCost).length() * digitWidth) / 2, countY + 5, digitWidth, 13, 0, 0, 0);
                        }
                    }
                    imageDrawer.drawText(loadImage(58), String.valueOf(item.energyCost), "1234567890/", 158 + (54 - String.valueOf(item.energyCost).length() * digitWidth) / 2, countY + 5, digitWidth, 13, 0, 0, 0);
                    if (itemIndex == idx && menuVisible) {
                        descScrollX -= 3;
                        if (descScrollX + font.stringWidth(item.name) < 0) {
                            descScrollX = 240;
                        }
                        graphics.drawImage(loadImage(41), 120, 320, 33);
                        graphics.setColor(0xFF9900);
                        graphics.drawString(item.name, descScrollX, 293, 0);

                        if (frameCounter % 4 < 2) {
                            graphics.drawImage(loadImage(45), 33, ry + 1, 0);
                        } else {
                            graphics.drawImage(loadImage(46), 33, ry + 1, 0);
                        }
                    }
                    if (teacherConfirm) {
                        drawStripedBox(graphics, 30, (320 - (2 * lineHeight + 4)) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
                        graphics.setColor(0xFF9900);
                        InventoryItem selectedItem = teacherSkills[itemIndex];
                        for (int j = 0; j < skills.size; j++) {
                            if (selectedItem.id == ((InventoryItem) skills.get(j)).id) {
                                selectedItem = (InventoryItem) skills.get(j);
                            }
                        }
                        if (skills.indexOf(selectedItem) == -1) {
                            if (selectedItem.level < 9 && Actor.hero.gold >= selectedItem.cost) {
                                graphics.setColor(0xFF9900);
                                graphics.drawString("是否购买", (240 - "是否升级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("花费" + selectedItem.cost, (240 - "花费".length() * charWidth - ("" + selectedItem.cost).length() * latinCharWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4 + lineHeight, 0);
                            } else if (Actor.hero.gold < selectedItem.cost) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString("现金不够！", (240 - "现金不够！".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                            }
                        } else {
                            if (selectedItem.level < 9 && Actor.hero.gold >= selectedItem.cost) {
                                graphics.setColor(0xFF9900);
                                graphics.drawString("是否升级", (240 - "是否升级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("花费" + selectedItem.cost, (240 - "花费".length() * charWidth - ("" + selectedItem.cost).length() * latinCharWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4 + lineHeight, 0);
                            } else if (selectedItem.level >= 9) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString("已经是最高级", (240 - "已经是最高级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.drawString("无法升级", (240 - "无法升级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4 + lineHeight, 0);
                            } else if (Actor.hero.gold < selectedItem.cost) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString("现金不够！", (240 - "现金不够！".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                            }
                        }
                    }
                }
                if (total > 4) {
                    drawScrollBar(graphics, 223, 75, 5, 146, scrollOffset, 4, total);
                }
                imageDrawer.drawImage(loadImage(36), 123, 270, 0, 0);
                imageDrawer.drawImage(loadImage(15), 143, 259, 0, 0);
                imageDrawer.drawText(loadImage(58), String.valueOf(Actor.hero.gold), "1234567890/", 144 + (labelGlyphWidth << 1), 283, digitWidth, 13, 36, 0, 0);
                addLeftKey(imageDrawer);
                addRightKey(imageDrawer);
            }
        }
    }

    public final void showMessage(String message, boolean dismissable, boolean autoClose) {
        this.dismissable = dismissable;
        busy = true;
        this.message = message;
        messageTicks = 0;
        this.autoClose = autoClose;
        messageX = (240 - (font.stringWidth(this.message) + 4)) >> 1;
        if (currentState == 10) {
            messageY = 106;
        } else {
            messageY = (320 - (lineHeight + 4)) >> 1;
        }
    }

    private void clearMessage() {
        message = null;
    }

    private void hideMessage() {
        busy = false;
        clearMessage();
    }

    private void tickMessage() {
        if (autoClose) {
            messageTicks++;
            if (messageTicks > 30) {
                hideMessage();
            }
        }
    }

    private void checkDismiss() {
        if (dismissable && !autoClose && BaseCanvas.isKeyPressed(16)) {
            hideMessage();
            BaseCanvas.clearKeys();
        }
    }

    private void drawMessage(ImageDrawer imageDrawer, Graphics graphics) {
        if (!busy) return;
        int w = font.stringWidth(message) + 4;
        int h = lineHeight + 4;
        graphics.setColor(0x111310);
        graphics.fillRect(messageX, messageY, w, h);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(messageX, messageY, w, h);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(message, messageX + 2, messageY + 2, 0);
        if (dismissable) {
            addLeftKey(imageDrawer);
            addRightKeyAlt(imageDrawer);
        }
    }

    private static void resetMenuState() {
        inGameMenu = true;
        /* 重置菜单索引 */
        menuIndex = 0;
        /* 重置帧计数 */
        frameCounter = 0;
    }

    /**
     * 进入状态20
     */
    private void openGameMenu() {
        shopFromGameMenu = false;
        tabIndex = 0;
        enterState(20, 4, null);
    }

    /**
     * 退出菜单 (状态10)
     */
    private void returnToPlay() {
        inGameMenu = false;
        enterState(10, 0, null);
    }

    /**
     * 渲染游戏菜单界面
     */
    private void drawGameMenu(ImageDrawer drawer, Graphics g) {
        /* 绘制菜单背景 */
        drawer.drawImage(loadImage(11), 0, 0, 0, 0);

        /* 绘制菜单项 */
        for (int i = 0; i < gameMenuLabels.length; i++) {
            drawer.drawImage(loadImage(13), 0,
                    (165 * i) / gameMenuLabels.length,
                    102, 165 / gameMenuLabels.length,
                    0, 69,
                    70 + i * (165 / gameMenuLabels.length) + 10, 0);

            /* 选中指示器 */
            if (i == menuIndex) {
                drawer.drawImage(loadImage(28), 44,
                        70 + i * (165 / gameMenuLabels.length) + 15, 0, 0);
            }
        }

        addLeftKey(drawer);
        /* 绘制底部菜单栏 */
        addRightKey(drawer);
    }

    /**
     * 游戏菜单输入
     */
    private void updateGameMenu() {
        /* 光标上移 */
        if (BaseCanvas.isKeyPressed(4)) {
            if (menuIndex > 0) {
                menuIndex--;
            }
        }
        /* 光标下移 */
        else if (BaseCanvas.isKeyPressed(8)) {
            if (menuIndex + 1 < gameMenuLabels.length) {
                menuIndex++;
            }
        }
        /* 确认键：进入选中菜单项 */
        else if (BaseCanvas.isKeyPressed(48)) {
            switch (menuIndex) {
                case 0:
                    returnToPlay();
                    break;
                case 1:
                    returnToPlay();
                    unloadGameAssets();
                    enterState(4, 15, null);
                    break;
                case 2:
                    openStatus();
                    break;
                case 3:
                    openMinimap();
                    break;
                case 4:
                    enterState(7, 4, new Integer[]{new Integer(20)});
                    break;
                case 5:
                    shopFromGameMenu = true;
                    openShop(bagSlots);
                    break;
            }
        }
        /* 返回键 */
        else if (BaseCanvas.isKeyPressed(64)) {
            returnToPlay();
            BaseCanvas.clearKeys();
        }
    }

    /**
     * 加载菜单界面资源
     */
    private void loadBagMenu() {
        tabIndex = 0;
        loadImage(65);
        loadImage(58);
        loadImage(59);
        loadImage(11);
        loadImage(37);
        loadImage(29);
        loadImages(cursorPos);
    }

    /**
     * 返回状态20
     */
    private void backFromMenuList() {
        enterState(20, 0, null);
    }

    /**
     * 释放菜单界面资源
     */
    private void hideItemMenu() {
        releaseImageAt(65);
        releaseImageAt(58);
        releaseImageAt(59);
        releaseImageAt(11);
        releaseImageAt(37);
        releaseImageAt(29);
        releaseImageAt(29);
        releaseImages(cursorPos);
    }

    /**
     * 根据子项索引触发对应操作
     */
    private void selectSubmenu(int index) {
        switch (index) {
            case 0:
                openStatus();
                break;

            case 1:
                openSkillTab();
                break;

            case 2:
                openItemTab();
                break;

            case 3:
                openShortcutTab();
                break;
        }
    }

    /**
     * 绘制菜单列表
     */
    private void drawMenuList(ImageDrawer drawer, Graphics g) {
        /* 绘制头部信息栏 */
        paintHeader(drawer);

        /* 绘制列表背景 */
        drawer.drawImage(loadImage(37), 14, 45, 0, 0);

        /* 逐项绘制菜单 */
        for (int i = 0; i < menuLayout.length; i++) {
            /* 项目背景 */
            drawer.drawImage(loadImage(17),
                    menuLayout[i][0], menuLayout[i][1],
                    0, 0);

            /* 项目文字 */
            drawer.drawFrame(i, loadImage(48),
                    100, menuLayout[i][1] + 2,
                    0, 0, 23,
                    69 / menuLayout.length);

            /* 箭头指示 */
            drawer.drawImage(loadImage(14),
                    125, menuLayout[i][1], 0, 0);
        }

        /* 状态窗口背景 */
        drawer.drawImage(loadImage(38), 61, 190, 0, 0);

        for (int i = 0; i < 5; i++) {
            drawer.drawImage(loadImage(18),
                    61 + i * 36, 248, 0, 0);
        }

        /* 绘制底部菜单栏 */
        addRightKey(drawer);
    }

    /**
     * 菜单列表通用输入
     * 左右切换标签页 + 按返回键回到上一层
     */
    private void updateListMenu() {
        if (BaseCanvas.isKeyPressed(1)) {
            if (tabIndex > 0) {
                tabIndex--;
                selectSubmenu(tabIndex);
            }
        } else if (BaseCanvas.isKeyPressed(2)) {
            if (tabIndex + 1 < infoTabLabels.length) {
                tabIndex++;
                selectSubmenu(tabIndex);
            }
        } else if (BaseCanvas.isKeyPressed(64)) {
            backFromMenuList();
            BaseCanvas.clearKeys();
        }
    }

    /**
     * 重置装备界面状态
     */
    private void resetItemView() {
        ItemList list = equipList;
        hasWeapon = false;
        hasArmor = false;
        hasHelmet = false;
        tabIndex = 0;
        list.init(0, 3, 36);
        list.enabled = true;

        confirmDialog = false;
    }

    /**
     * 进入状态22
     */
    private void openStatus() {
        enterState(22, 4, null);
    }

    /**
     * 返回游戏菜单界面 (状态20)
     */
    private void backToGameMenu() {
        enterState(20, 0, null);
    }

    /**
     * 绘制装备界面
     */
    private void drawEquipList(ImageDrawer drawer, Graphics g) {
        /* 动画帧递增 */
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }

        /* 绘制背景 */
        fillScreen(g, 0);

        /* 绘制头部信息栏 */
        paintHeader(drawer);

        /* 绘制列表背景 */
        drawer.drawImage(loadImage(37), 14, 45, 0, 0);

        /* 逐项绘制装备栏 */
        for (int i = 0; i < menuLayout.length; i++) {
            /* 项目背景 */
            drawer.drawImage(loadImage(17),
                    menuLayout[i][0], menuLayout[i][1],
                    0, 0);

            /* 项目文字 */
            drawer.drawFrame(i, loadImage(48),
                    100, menuLayout[i][1] + 2,
                    0, 0, 23,
                    69 / menuLayout.length);

            /* 箭头指示 */
            drawer.drawImage(loadImage(15),
                    125, menuLayout[i][1], 0, 0);
        }

        /* 状态窗口背景 */
        drawer.drawImage(loadImage(38), 85, 190, 0, 0);
        drawer.drawImage(loadImage(8), 15, 190, 0, 0);

        g.setColor(7027339);

        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.level), "1234567890/", 60, 195, digitWidth, 13, 20, 0, 0);
        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.exp), "1234567890/", 165, 190, digitWidth, 13, 20, 0, 0);
        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.gold), "1234567890/", 65, 285, digitWidth, 13, 20, 0, 0);
        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.hp), "1234567890/", 205, 225, digitWidth, 13, 20, 0, 0);
        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.energy), "1234567890/", 55, 225, digitWidth, 13, 20, 0, 0);
        drawer.drawText(loadImage(58), String.valueOf(Actor.hero.attack), "1234567890/", 190, 285, digitWidth, 13, 20, 0, 0);

        ItemList list;
        /* 显示已装备的物品 */
        CardInfo[] cards = (list = bagSlots.getAll()).items;
        int cardCount = list.count;
        int selectedEquip = equipList.cursor;

        CardInfo card;
        for (int i = 0; i < cardCount; ++i) {
            g.setColor(0xffffff);
            if ((card = cards[i]).equipped) {
                if (card.type == 2) {
                    /* 绘制头盔图标 */
                    drawer.drawFrame(card.frame, loadImage(27),
                            menuLayout[2][0] + 3,
                            menuLayout[2][1] + 3, 0, 0, 26, 26);
                    /* 绘制头盔名称 */
                    g.drawString(card.name, 145, menuLayout[2][1] + 3 + 3, 0);
                    hasHelmet = true;
                } else if (card.type == 0) {
                    /* 绘制盔甲图标 */
                    drawer.drawFrame(card.frame, loadImage(20),
                            menuLayout[0][0] + 3,
                            menuLayout[0][1] + 3, 0, 0, 26, 26);
                    /* 绘制盔甲名称 */
                    g.drawString(card.name, 145, menuLayout[0][1] + 3 + 3, 0);
                    hasArmor = true;
                } else if (card.type == 1) {
                    /* 绘制武器图标 */
                    drawer.drawFrame(card.frame, loadImage(47),
                            menuLayout[1][0] + 3,
                            menuLayout[1][1] + 3, 0, 0, 26, 26);
                    /* 绘制武器名称 */
                    g.drawString(card.name, 145, menuLayout[1][1] + 3 + 3, 0);
                    hasWeapon = true;
                }
            }
        }
        if (selectedEquip == 0) {
            if (frameCounter % 4 < 2) {
                g.drawImage(loadImage(45), menuLayout[0][0] + 1,
                        menuLayout[0][1] + 1, 0);
            } else {
                g.drawImage(loadImage(46), menuLayout[0][0] + 1,
                        menuLayout[0][1] + 1, 0);
            }
        } else if (selectedEquip == 1) {
            if (frameCounter % 4 < 2) {
                g.drawImage(loadImage(45), menuLayout[1][0] + 1,
                        menuLayout[1][1] + 1, 0);
            } else {
                g.drawImage(loadImage(46), menuLayout[1][0] + 1,
                        menuLayout[1][1] + 1, 0);
            }
        } else if (selectedEquip == 2) {
            if (frameCounter % 4 < 2) {
                g.drawImage(loadImage(45), menuLayout[2][0] + 1,
                        menuLayout[2][1] + 1, 0);
            } else {
                g.drawImage(loadImage(46), menuLayout[2][0] + 1,
                        menuLayout[2][1] + 1, 0);
            }
        }
        if (!hasHelmet) {
            g.drawString("无", 165, menuLayout[2][1] + 3 + 3, 0);
        }
        if (!hasArmor) {
            g.drawString("无", 165, menuLayout[0][1] + 3 + 3, 0);
        }
        if (!hasWeapon) {
            g.drawString("无", 165, menuLayout[1][1] + 3 + 3, 0);
        }

        addLeftKey(drawer);
        /* 绘制底部菜单栏 */
        addRightKey(drawer);
    }

    /**
     * 装备界面输入
     */
    private void updateEquipList() {
        if (!equipList.handleUpDown()) {
            if (BaseCanvas.isKeyPressed(48)) {
                switch (equipList.cursor) {
                    case 0:
                    {
                        openArmorList();
                        break;
                    }
                    case 1:
                    {
                        openWeaponList();
                        break;
                    }
                    case 2:
                    {
                        openHelmetList();
                        break;
                    }
                }
                BaseCanvas.clearKeys();
            } else if (BaseCanvas.isKeyPressed(64)) {
                equipList.enabled = false;
                equipList.cursor = 0;
                backToGameMenu();
                BaseCanvas.clearKeys();
            }
        }
        if (BaseCanvas.isKeyPressed(1)) {
            if (tabIndex > 0) {
                tabIndex--;
                selectSubmenu(tabIndex);
            }
        } else if (BaseCanvas.isKeyPressed(2) && tabIndex + 1 < infoTabLabels.length) {
            tabIndex++;
            selectSubmenu(tabIndex);
        }
    }

    /**
     * 执行装备：放入 equipList[slot]，原有装备退回背包
     */
    private static boolean equipItem(CardInfo card, int slot) {
        CardInfo slotItem = equipList.items[slot];
        if (Actor.hero.level < card.requiredLevel) {
            getInstance().showMessage("需要等级" + card.requiredLevel, true, false);
            return false;
        }
        if (slotItem.id > -1) {
            if (equipList.indexOf(card.id) <= -1) {
                slotItem.equipped = false;
                bagSlots.unequip(slotItem);
                Actor.hero.equipAttack -= slotItem.attack;
                Actor.hero.equipDefense -= slotItem.defense;
            } else {
                getInstance().showMessage("已经装备", true, false);
                return false;
            }
        }
        card.equipped = true;
        equipList.set(card, slot);
        Actor.hero.refreshStats(Actor.hero.level);
        return true;
    }

    /**
     * 执行道具效果：装备 → equipItem；消耗品 → 加成属性并从背包移除
     */
    public static boolean applyItem(CardInfo card) {
        if (card.canUse()) {
            return equipItem(card, equipList.cursor);
        } else if (card.type == 4) {
            Actor.hero.addHp(card.hp);
            Actor.hero.addEnergy(card.mana);
            Actor.hero.bonusAttack += card.attack;
            Actor.hero.bonusDefense += card.damage;
            Actor.hero.bonusLevel += card.luck;
            Actor.hero.refreshStats(Actor.hero.level + Actor.hero.bonusLevel);
            bagSlots.remove(card);
        }
        return true;
    }

    /**
     * 使用技能
     */
    public static boolean useSkill(InventoryItem skill) {
        if (Actor.hero.level < skill.requiredLevel) {
            getInstance().showMessage("等级不足", false, true);
            return false;
        }
        if (Actor.hero.energy < skill.energyCost) {
            getInstance().showMessage("气力不足", false, true);
            return false;
        }
        if (currentLevel != 2 && currentLevel != 3 && currentLevel != 5
                && currentLevel != 6 && currentLevel != 7) {
            Actor.hero.energy -= skill.energyCost;
        }
        Actor.hero.addHp(skill.hp * Actor.hero.skillRate / 100);
        Actor.hero.addEnergy(skill.mana);

        for (int lvl = 0; lvl < Actor.hero.eventTable.length / 6; lvl++) {
            if (Actor.hero.eventTable[lvl * 6 + 3] == skill.id && Actor.hero.eventTable[lvl * 6 + 4] == 1) {
                Actor.hero.triggerEvent(lvl);
                break;
            }
        }

        for (int n = 0; n < skill.range; ++n) {
            int offset = 0;
            if (skill.level <= 3) {
                offset = 0;
            } else if (skill.level >= 4 && skill.level <= 6) {
                offset = 2;
            } else if (skill.level > 6) {
                offset = 1;
            }

            if (skill.id == 6) {
                offset = 0;
            }

            Actor actor = createSprite(skill.groupId + offset, skill.slot);
            actor.owner = Actor.hero;
            actor.team = actor.owner.team;
            actor.activate();
        }
        return true;
    }

    private static void initArmorList() {
        bagList = bagSlots.getList(0);
        bagList.init(0, 3, 36);
        marqueeX = 240;
    }

    private void openArmorList() {
        enterState(24, 4, null);
    }

    private void backFromArmorList() {
        enterState(22, 0, null);
    }

    /**
     * 渲染物品列表
     */
    private void drawArmorList(ImageDrawer drawer, Graphics g) {
        /* 动画帧递增 */
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }

        /* 绘制背景 */
        fillScreen(g, 0);

        /* 绘制头部信息栏 */
        paintHeader(drawer);

        CardInfo[] items = bagList.items;
        int scrollOff = bagList.firstVisible;
        int totalItems = bagList.count;
        int selected = bagList.cursor;
        int displayCount = bagList.visibleRows;

        int drawY = 50;
        for (int i = 0; i < displayCount && (scrollOff + i) < totalItems; i++) {
            int idx = scrollOff + i;
            drawY = 50 + i * 40;
            /* 绘制物品图标 */
            items[idx].draw(drawer, 18, drawY, 26);

            /* 选中项外框 */
            if (selected == idx) {
                if (frameCounter % 4 < 2) {
                    g.drawImage(loadImage(45), 16, drawY, 0);
                } else {
                    g.drawImage(loadImage(46), 16, drawY, 0);
                }

                /* 选中项详情面板 */
                g.drawImage(loadImage(12), 63, 50, 0);

                /* 物品名称 */
                if (items[idx].equipped) {
                    g.setColor(0x660000);
                } else {
                    g.setColor(0xff9900);
                }
                g.drawString(items[idx].name, 73, 54, 20);

                /* 物品属性 */
                drawer.drawText(loadImage(65), "防", "力防灵体躲闪暴击护武经验气血等级金", 72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                drawer.drawText(loadImage(65), "体", "力防灵体躲闪暴击护武经验气血等级金", 72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].level), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                drawer.drawText(loadImage(65), "力", "力防灵体躲闪暴击护武经验气血等级金", 72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].attack), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);

                drawer.drawText(loadImage(66), "持有", "合计价格金钱持有数", 72, 148, labelGlyphWidth, 17, 0, 0, 0);
                drawer.drawText(loadImage(58), "" + items[idx].count, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                /* 跑马灯左移 */
                marqueeX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);  /* 底部描述背景 */

                CardInfo template = itemTypes[items[idx].id];
                StringBuffer desc = new StringBuffer();
                if (items[idx].level > 0) {
                    desc.append("体+").append(items[idx].level).append(",");
                }
                if (items[idx].attack > 0) {
                    desc.append("力+").append(items[idx].attack).append(",");
                }
                if (items[idx].defense > 0) {
                    desc.append("防+").append(items[idx].defense).append(",");
                }
                desc.append(template.requiredLevel).append("级可装备,").append(template.description);
                g.setColor(0xff9900);
                g.drawString(desc.toString(), marqueeX, 293, 0);
                if (marqueeX + font.stringWidth(desc.toString()) < 0) {
                    marqueeX = 240;
                }

            }
        }

        if (totalItems > displayCount) {
            drawScrollBar(g, 227, 50, 5, displayCount * 40 - 14, scrollOff, displayCount, totalItems);
        }
        /* "没有装备"提示（无装备时） */
        if (totalItems <= 0) {
            drawOutlinedString(g, "没有装备", 120, (320 - lineHeight) >> 1, 0, 0xffffff, 17);
            drawOutlinedString(g, "(按返回键回到上一层)", 120, (324 + lineHeight) >> 1, 0, 0xffffff, 17);
        }

        addLeftKey(drawer);
        /* 绘制底部菜单栏 */
        addRightKey(drawer);
    }

    /**
     * 物品列表输入 (使用/返回)
     */
    private void updateArmorList() {
        if (bagList.handleUpDown()) {
            marqueeX = 240;
            return;
        }
        if (BaseCanvas.isKeyPressed(64)) {
            backFromArmorList();
        } else {
            if (!BaseCanvas.isKeyPressed(48)) {
                return;
            }
            /* 确认键：装备 */
            if (bagList.count > 0 && applyItem(bagList.current())) {
                backFromArmorList();
                bagList.remove(bagList.current());
            }
        }
        BaseCanvas.clearKeys();
    }

    private static void initHelmetList() {
        bagList = bagSlots.getList(2);
        bagList.init(0, 3, 36);
        marqueeX = 240;
    }

    private void openHelmetList() {
        enterState(25, 4, null);
    }

    private void backFromHelmetList() {
        enterState(22, 0, null);
    }

    /**
     * 渲染物品列表 (光标闪烁)
     */
    private void drawHelmetList(ImageDrawer drawer, Graphics g) {
        /* 绘制背景 */
        fillScreen(g, 0);

        /* 动画帧递增 */
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }

        /* 绘制头部信息栏 */
        paintHeader(drawer);

        CardInfo[] items = bagList.items;
        int scrollOff = bagList.firstVisible;
        int totalItems = bagList.count;
        int selected = bagList.cursor;
        int displayCount = bagList.visibleRows;

        int drawY = 50;
        for (int i = 0; i < displayCount && (scrollOff + i) < totalItems; i++) {
            int idx = scrollOff + i;
            drawY = 50 + i * 40;
            /* 绘制物品图标 */
            items[idx].draw(drawer, 18, drawY, 26);

            /* 选中项外框 */
            if (selected == idx) {
                if (frameCounter % 4 < 2) {
                    g.drawImage(loadImage(45), 16, drawY, 0);
                } else {
                    g.drawImage(loadImage(46), 16, drawY, 0);
                }

                /* 选中项详情面板 */
                g.drawImage(loadImage(12), 63, 50, 0);

                /* 物品名称 */
                if (items[idx].equipped) {
                    g.setColor(0x660000);
                } else {
                    g.setColor(0xff9900);
                }
                g.drawString(items[idx].name, 73, 54, 20);

                drawer.drawText(loadImage(65), "防", "力防灵体躲闪暴击护武经验气血等级金", 72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                drawer.drawText(loadImage(65), "体", "力防灵体躲闪暴击护武经验气血等级金", 72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].level), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                drawer.drawText(loadImage(65), "力", "力防灵体躲闪暴击护武经验气血等级金", 72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawText(loadImage(58), String.valueOf(items[idx].attack), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);

                drawer.drawText(loadImage(66), "持有", "合计价格金钱持有数", 72, 148, labelGlyphWidth, 17, 0, 0, 0);
                drawer.drawText(loadImage(58), "" + items[idx].count, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                /* 跑马灯左移 */
                marqueeX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);  /* 底部描述背景 */

                CardInfo template = itemTypes[items[idx].id];
                StringBuffer desc = new StringBuffer();
                if (items[idx].level > 0) {
                    desc.append("体+").append(items[idx].level).append(",");
                }
                if (items[idx].attack > 0) {
                    desc.append("力+").append(items[idx].attack).append(",");
                }
                if (items[idx].defense > 0) {
                    desc.append("防+").append(items[idx].defense).append(",");
                }
                desc.append(template.requiredLevel).append("级可装备,").append(template.description);
                g.setColor(0xff9900);
                g.drawString(desc.toString(), marqueeX, 293, 0);
                if (marqueeX + font.stringWidth(desc.toString()) < 0) {
                    marqueeX = 240;
                }
            }
        }

        if (totalItems > displayCount) {
            drawScrollBar(g, 227, 50, 5, displayCount * 40 - 14, scrollOff, displayCount, totalItems);
        }
        /* "没有装备"提示（无装备时） */
        if (totalItems <= 0) {
            drawOutlinedString(g, "没有装备", 120, (320 - lineHeight) >> 1, 0, 0xffffff, 17);
            drawOutlinedString(g, "(按返回键回到上一层)", 120, (324 + lineHeight) >> 1, 0, 0xffffff, 17);
        }

        addLeftKey(drawer);
        /* 绘制底部菜单栏 */
        addRightKey(drawer);

    }

    private void updateHelmetList() {
        if (bagList.handleUpDown()) {
            scrollTextX = 240;
            return;
        } else if (isKeyPressed(0x40)) {
            backFromHelmetList();
        } else if (isKeyPressed(0x30)) {
            if (bagList.count > 0 && applyItem(bagList.current())) {
                backFromHelmetList();
                bagList.remove(bagList.current());
            }
        } else {
            return;
        }
        clearKeys();
    }    

    private static void initWeaponList() {
        bagList = bagSlots.getList(1);
        bagList.init(0, 3, 36);
        scrollTextX = 240;
    }

    private void backFromWeaponList() {
        this.enterState(22, 0, null);
    }
    
    private void openWeaponList() {
        this.enterState(27, 4, null);
    }

    private void drawWeaponList(ImageDrawer painter, Graphics graphics) {
        this.fillScreen(graphics, 0);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        paintHeader(painter);
        CardInfo[] listItems = bagList.items;
        int firstIndex = bagList.firstVisible;
        int count = bagList.count;
         int cursor = bagList.cursor;
        int rows = bagList.visibleRows;
        for (int row = 0; row < rows; ++row) {
            int index;
            if ((index = firstIndex + row) >= count) {
                break;
            }
            int rowY = 50 + row * 40;
            listItems[index].draw(painter, 18, rowY, 26);
            if (cursor != index) continue;
            if (frameCounter % 4 < 2) {
                graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
            } else {
                graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
            }
            graphics.drawImage(loadImage(0xC), 63, 50, 0);
            if (listItems[index].equipped) {
                graphics.setColor(0x660000);
            } else {
                graphics.setColor(0xFF9900);
            }
            graphics.drawString(listItems[index].name, 73, 54, 0x14);
            painter.drawText(loadImage(0x41), "\u9632", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 74, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
            painter.drawText(loadImage(0x3A), String.valueOf(listItems[index].defense), "1234567890/", 109, 77, digitWidth, 13, 0x14, 0, 0);
           painter.drawText(loadImage(0x41), "\u4F53", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 98, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
           painter.drawText(loadImage(0x3A), String.valueOf(listItems[index].level), "1234567890/", 109, 100, digitWidth, 13, 0x14, 0, 0);
            painter.drawText(loadImage(0x41), "\u529B", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 123, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
            painter.drawText(loadImage(0x3A), new StringBuffer().append("").append(listItems[index].attack).toString(), "1234567890/", 109, 125, digitWidth, 13, 0x14, 0, 0);
            painter.drawText(loadImage(0x42), "\u6301\u6709", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", 72, 148, labelGlyphWidth, 17, 0, 0, 0);
           painter.drawText(loadImage(0x3A), new StringBuffer().append("").append(listItems[index].count).toString(), "1234567890/", 109, 150, digitWidth, 13, 0x14, 0, 0);
           scrollTextX -= 3;
            graphics.drawImage(loadImage(0x29), 120, 320, 33);
            CardInfo item = itemTypes[listItems[index].id];
            StringBuffer stringBuffer = new StringBuffer();
            if (listItems[index].level > 0) {
                stringBuffer.append(new StringBuffer().append("\u4F53+").append(listItems[index].level).append(",").toString());
            }
            if (listItems[index].attack > 0) {
                stringBuffer.append(new StringBuffer().append("\u529B+").append(listItems[index].attack).append(",").toString());
            }
            if (listItems[index].defense > 0) {
                stringBuffer.append(new StringBuffer().append("\u9632+").append(listItems[index].defense).append(",").toString());
            }
            stringBuffer.append(new StringBuffer().append(item.requiredLevel).append("\u7ea7\u53ef\u88c5\u5907,").append(item.description).toString());
            graphics.setColor(0xFF9900);
            graphics.drawString(stringBuffer.toString(), scrollTextX, 293, 0);
            if (scrollTextX + font.stringWidth(stringBuffer.toString()) < 0) {
                scrollTextX = 240;
            }
        }
        if (count > rows) {
            drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, firstIndex, rows, count);
        }
        if (count <= 0) {
            drawOutlinedString(graphics, "\u6CA1\u6709\u88C5\u5907", 120, 320 - lineHeight >> 1, 0, 0xFFFFFF, 17);
            drawOutlinedString(graphics, "(\u6309\u8FD4\u56DE\u952E\u56DE\u5230\u4E0A\u4E00\u5C42)", 120, 324 + lineHeight >> 1, 0, 0xFFFFFF, 17);
        }
        addRightKey(painter);
        addLeftKey(painter);
        return;
    }

    private void updateWeaponList() {
        if (bagList.handleUpDown()) {
            scrollTextX = 120;
            return;
        } else if (isKeyPressed(0x40)) {
            backFromWeaponList();
        } else if (isKeyPressed(0x30)) {
            if (bagList.count > 0 && applyItem(bagList.current())) {
                backFromWeaponList();
                bagList.remove(bagList.current());
            }
        } else {
            return;
        }
        clearKeys();
    }
    private static void initItemTab() {
        bagList = bagSlots.getList(4, 3);
        bagList.init(0, 5, 36);
        bagList.enabled = true;
        confirmDialog = false;
    }

    private void openItemTab() {
        this.enterState(30, 4, null);
    }

    private void closeList() {
        bagList = null;
        this.enterState(20, 0, null);
    }

    private void drawItemTab(ImageDrawer painter, Graphics graphics) {
        this.fillScreen(graphics, 0);
        paintHeader(painter);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        CardInfo[] listItems = bagList.items;
        int firstIndex = bagList.firstVisible;
        int count = bagList.count;
        int cursor = bagList.cursor;
        int rows = bagList.visibleRows;
        for (int row = 0; row < rows; ++row) {
            int index;
            if ((index = firstIndex + row) >= count) {
                break;
            }
            int rowY = 50 + row * 40;
            int textY = rowY + (40 - lineHeight + 3) / 4;
            graphics.drawImage(loadImage(0x2B), 48, rowY + 1, 0);
            listItems[index].draw(painter, 18, rowY, 26);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(listItems[index].name, 66, textY, 0x14);
            painter.drawText(loadImage(0x3A), String.valueOf(listItems[index].count), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
            if (cursor != index) continue;
            if (!bagList.enabled) continue;
            scrollTextX -= 3;
            if (scrollTextX + font.stringWidth(listItems[index].description) < 0) {
                scrollTextX = 240;
            }
            graphics.drawImage(loadImage(0x29), 120, 320, 33);
            graphics.setColor(0xFF9900);
            graphics.drawString(listItems[index].description, scrollTextX, 293, 0);
            if (frameCounter % 4 < 2) {
                graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
                continue;
            }
            graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
        }
        painter.drawImage(loadImage(0x24), 123, 270, 0, 0);
        painter.drawImage(loadImage(0xF), 143, 259, 0, 0);
        painter.drawText(loadImage(0x3A), String.valueOf(Actor.hero.gold), "1234567890/", 144 + (labelGlyphWidth << 1), 283, digitWidth, 13, 0x24, 0, 0);
        if (count > rows) {
            drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, firstIndex, rows, count);
        }
        if (confirmDialog && bagList.selectedType() != 3) {
            drawStripedBox(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
            graphics.setColor(0xFF9900);
            graphics.drawString("\u662F\u5426\u4F7F\u7528", 240 - "\u662F\u5426\u4F7F\u7528".length() * charWidth >> 1, (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
        } else if (confirmDialog && bagList.selectedType() == 3) {
            drawStripedBox(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
            graphics.setColor(0xFF0000);
            graphics.drawString("\u4E0D\u80FD\u4F7F\u7528", 240 - "\u4E0D\u80FD\u4F7F\u7528".length() * charWidth >> 1, (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
        }
        addRightKey(painter);
        addLeftKey(painter);
    }

    private void updateItemTab() {
        if (bagList.enabled) {
            if (bagList.handleUpDown()) {
                scrollTextX = 120;
                return;
            } else if (GameCanvas.isKeyPressed(48)) {
                if (!confirmDialog) {
                    confirmDialog = true;
                    return;
                } else if (confirmDialog && bagList.selectedType() != 3) {
                 if (bagList != null && !bagList.isEmpty()) {
                     this.applyItem(bagList.current());
                     bagList = bagSlots.getList(4, 3);
                     bagList.init(0, 5, 36);
                     bagList.enabled = true;
                     bagList.setFocus(0);
                     confirmDialog = false;
                     GameCanvas.clearKeys();
                     return;
                 }
             } else if (confirmDialog && bagList.selectedType() == 3) {
                 confirmDialog = false;
                 GameCanvas.clearKeys();
                 return;
             }
            } else if (GameCanvas.isKeyPressed(64)) {
                if (confirmDialog) {
                    confirmDialog = false;
                    GameCanvas.clearKeys();
                    return;
                } else {
                    confirmDialog = false;
                    bagList.enabled = true;
                    bagList.cursor = 0;
                    closeList();
                    GameCanvas.clearKeys();
                    return;
                }
            } else if (isKeyPressed(1)) {
            if (tabIndex > 0) {
                tabIndex--;
                selectSubmenu(tabIndex);
           }
            } else if (isKeyPressed(2)) {
                if (tabIndex + 1 < infoTabLabels.length) {
                 tabIndex++;
                 selectSubmenu(tabIndex);
                }
            }
        }
    }

    private static void initSkillTab() {
    itemIndex = 0;
    scrollOffset = 0;
    listActive = true;
    descScrollX = 0;
    }

    private void openSkillTab() {
        this.enterState(28, 4, null);
    }

    private void openListScreen() {
        this.enterState(20, 0, null);
    }

    private void drawSkillTab(ImageDrawer painter, Graphics graphics) {
        int index;
        this.fillScreen(graphics, 0);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        paintHeader(painter);
       for (int tab = 0; tab < 3; tab++) {
            painter.drawImage(loadImage(0x13), 30 + tab * 64, 45, 0, 0);
            painter.drawFrame(tab, loadImage(0x20), 30 + tab * 64 + 8, 48, 0, 0, 37, 19);
        }
        int listSize = skills.size;
        for (int row = 0; row < 4 && (index = scrollOffset + row) < listSize; ++row) {
            InventoryItem card = (InventoryItem)skills.get(index);
            int y = 75 + row * 40;
            int textY = y + (40 - lineHeight + 3) / 4;
            card.draw(painter, 35, y + 1);
            painter.drawFrame(card.level - 1, loadImage(42), 108, y + 1, 0, 0, 26, 26);
            painter.drawText(loadImage(0x3A), String.valueOf(card.energyCost), "1234567890/", 158 + (54 - String.valueOf(card.energyCost).length() * digitWidth) / 2, textY + 5, digitWidth, 13, 0, 0, 0);
            if (itemIndex != index || !listActive) continue;
            descScrollX -= 3;
            if (descScrollX + font.stringWidth(card.name) < 0) {
                descScrollX = 240;
            }
            graphics.drawImage(loadImage(41), 120, 320, 0x21);
            graphics.setColor(0xFF9900);
            graphics.drawString(card.name, descScrollX, 293, 0);
            if (frameCounter % 4 < 2) {
                graphics.drawImage(loadImage(0x2D), 33, y + 1, 0);
                continue;
            }
            graphics.drawImage(loadImage(0x2E), 33, y + 1, 0);
        }
        if (listSize > 4) {
            drawScrollBar(graphics, 223, 75, 5, 146, scrollOffset, 4, listSize);
        }
        addRightKey(painter);
        addLeftKey(painter);
    }

    private void updateSkillTab() {
    if (listActive) {
    if (GameCanvas.isKeyPressed(4)) {
        if (itemIndex > 0) {
            itemIndex--;
            if (itemIndex < scrollOffset) {
                scrollOffset--;
            }
        }
        descScrollX = 120;
    } else if (GameCanvas.isKeyPressed(8)) {
        if (itemIndex < skills.size - 1) {
            ++itemIndex;
            if (itemIndex > scrollOffset + 4 - 1) {
                ++scrollOffset;
            }
        }
        descScrollX = 120;
    } else if (GameCanvas.isKeyPressed(64)) {
        openListScreen();
        listActive = true;
        descScrollX = 120;
        GameCanvas.clearKeys();
    } else if (isKeyPressed(1)) {
        if (tabIndex > 0) {
        tabIndex--;
        selectSubmenu(tabIndex);
        }
    } else if (isKeyPressed(2)) {
        if (tabIndex + 1 < infoTabLabels.length) {
         tabIndex++;
         selectSubmenu(tabIndex);
        }
   }
    }
    }

    private void initShortcutTab() {
        menuState = 0;
        this.shortcutSourceCursor = 0;
        showingSkills = false;
        this.topMenuActive = true;
        GameCanvas.bagList = GameCanvas.bagSlots.getList(4);
        GameCanvas.bagList.init(0, 5, 38);
        GameCanvas.bagList.enabled = false;
        GameCanvas.itemIndex = 0;
        GameCanvas.scrollOffset = 0;
    }

    private void openShortcutTab() {
        slotCursor = 0;
        this.enterState(31, 4, null);
    }

    private void resetMenu() {
        bagList = null;
        this.topMenuActive = true;
        menuState = 0;
        showingSkills = false;
        this.enterState(20, 0, null);
    }

    private static int indexOfSlot(Object o) {
    for (int i = 0; i < shortcutSlots.size; i++) {
    Object object;
    if ((object = shortcutSlots.get(i)) == null) {
    continue;
    } else if (object.equals(o)) {
    return i;
    }
  }
  return -1;
}

    private void drawShortcutTab(ImageDrawer painter, Graphics graphics) {
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        painter.drawImage(loadImage(11), 120, 160, 0, 3);
        paintHeader(painter);
        if (this.topMenuActive) {
            for (int i = 0; i < menuLabels.length; i++) {
            painter.drawImage(loadImage(15), 74, 61 + i * 32, 0, 0);
            if (i == 0) {
            	painter.drawImage(loadImage(0x20), 0, 57, 37, 19, 0, 101, 67 + i * 32, 0);
            } else if (i == 1) {
            	painter.drawImage(loadImage(0x20), 0, 0, 37, 19, 0, 101, 67 + i * 32, 0);
            }
            if (i == this.shortcutSourceCursor) {
            	painter.drawImage(loadImage(28), 59, 63 + i * 32, 0, 0);
            }
            }
        } else {
            for (int slot = 0; slot < 4; ++slot) {
                painter.drawImage(loadImage(0x12), 50 + slot * 36, 268, 0, 0);
                painter.drawFrame(slot, loadImage(31), 42 + slot * 36, 294, 0, 36, 6, 9);
            }
            if (!showingSkills) {
                CardInfo[] listItems = bagList.items;
                int firstIndex = bagList.firstVisible;
                int count = bagList.count;
                int cursor = bagList.cursor;
                int rows = bagList.visibleRows;
                for (int row = 0; row < rows; ++row) {
                    int index;
                    if ((index = firstIndex + row) >= count) {
                        break;
                    }
                    int rowY = 50 + row * 40;
                    int textY = rowY + (40 - lineHeight + 3) / 4;
                    graphics.drawImage(loadImage(0x2B), 48, rowY + 1, 0);
                    listItems[index].draw(painter, 18, rowY, 26);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(listItems[index].name, 66, textY, 0x14);
                    painter.drawText(loadImage(0x3A), String.valueOf(listItems[index].count), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
                    if (cursor != index) continue;
                    if (frameCounter % 4 < 2) {
                        graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
                        continue;
                    }
                    graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
                }
                if (count > rows) {
                    drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, firstIndex, rows, count);
                }
            } else {
                int size = skills.size;
                int index;
                for (int row = 0; row < 5 && (index = scrollOffset + row) < size; ++row) {
                    InventoryItem card = (InventoryItem)skills.get(index);
                    int rowY = 50 + row * 40;
                    int textY = rowY + (40 - lineHeight + 3) / 4;
                    graphics.drawImage(loadImage(0x2B), 48, rowY + 1, 0);
                    card.draw(painter, 18, rowY);
                    graphics.setColor(16777215);
                    graphics.drawString(card.description, 66, textY, 0x14);
                    painter.drawText(loadImage(58), String.valueOf(card.level), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
                    if (itemIndex != index) continue;
                    if (frameCounter % 4 < 2) {
                        graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
                        continue;
                    }
                    graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
                }
                if (size > 5) {
                    drawScrollBar(graphics, 227, 50, 5, 186, scrollOffset, 5, size);
                }
            }
            paintSlots(painter, graphics, 50, 267);
            if (this.menuState == 1) {
                if (frameCounter % 4 < 2) {
                    graphics.drawImage(loadImage(0x2D), 50 + slotCursor * 36 - 2, 266, 0);
                } else {
                    graphics.drawImage(loadImage(0x2E), 50 + slotCursor * 36 - 2, 266, 0);
                }
            }
        }
        addRightKey(painter);
        addLeftKey(painter);
    }

    private void updateShortcutTab() {
    if (this.topMenuActive) {
    if (GameCanvas.isKeyPressed(4)) {
          if (this.shortcutSourceCursor > 0) {
        --this.shortcutSourceCursor;
    }} else if (GameCanvas.isKeyPressed(8)) {
    if (this.shortcutSourceCursor < menuLabels.length - 1) {
        ++this.shortcutSourceCursor;
    }} else if (isKeyPressed(1)) {
        if (tabIndex > 0) {
        tabIndex--;
        selectSubmenu(tabIndex);
        }
    } else if (isKeyPressed(2)) {
        if (tabIndex + 1 < infoTabLabels.length) {
         tabIndex++;
         selectSubmenu(tabIndex);
        }
    } else {
    if (GameCanvas.isKeyPressed(48)) {
    switch (this.shortcutSourceCursor) {
        case 0: {
            this.topMenuActive = false;
            this.menuState = 1;
            showingSkills = false;
        }
        break;
        case 1: {
        this.topMenuActive = false;
        this.menuState = 1;
        showingSkills = true;
        }
        break;
    } return;
    } else if (GameCanvas.isKeyPressed(64)) {
    resetMenu();
    GameCanvas.clearKeys();
    return;
    }
    }
    } else if (this.menuState == 1) {
    if (GameCanvas.isKeyPressed(1)) {
        shortcutSlots.mark -= 1;
        if (shortcutSlots.mark < 0) {
        shortcutSlots.mark = 0;
        }
        slotCursor -= 1;
        if (slotCursor < 0) {
        slotCursor = 0;
        return;
       }
    } else if (GameCanvas.isKeyPressed(2)) {
        shortcutSlots.mark += 1;
        if (shortcutSlots.mark > 3) {
        shortcutSlots.mark = 3;
        }
       slotCursor += 1;
        if (slotCursor > 3) {
        slotCursor = 3;
        return;
       }
    } else if (GameCanvas.isKeyPressed(48)) {
    this.menuState = 2;
    return;
    } else if (GameCanvas.isKeyPressed(64)) {
    this.topMenuActive = true;
    menuState = 0;
    showingSkills = false;
    return;
    } else if (GameCanvas.isKeyPressed(524288)) {
    slotPage = 0;
    } else if (GameCanvas.isKeyPressed(1048576)) {
    slotPage = 1;
    }
    }
    else if (this.menuState == 2) {
    if (showingSkills) {
    if (GameCanvas.isKeyPressed(4)) {
        if (GameCanvas.itemIndex > 0) {
        --itemIndex;
    if (itemIndex < scrollOffset) {
      --scrollOffset;
    }}return;
    } else if (GameCanvas.isKeyPressed(8)) {
            if (itemIndex < skills.size - 1) {
                ++itemIndex;
         if (itemIndex > scrollOffset + 5 - 1) {
        ++scrollOffset;
         }}return;
} else if (GameCanvas.isKeyPressed(64)) {
    menuState--;
    } else if (GameCanvas.isKeyPressed(48)){
     if (!skills.isEmpty()){
     int slotIndex;
     InventoryItem card;
     if ((slotIndex = indexOfSlot((card = (InventoryItem)skills.get(
             itemIndex)))) != -1){
     shortcutSlots.set(null, slotIndex);
     }
     shortcutSlots.set(card, slotPage * 4 + slotCursor);
     }
     menuState--;//取前一个状态
     return;
     }
    } else if (bagList.handleUpDown()) {
        return;
} else  if (GameCanvas.isKeyPressed(64)) {
    menuState--;
    } else  if (GameCanvas.isKeyPressed(48)){
         if (!bagList.isEmpty()) {
         int slotIndex;
         if ((slotIndex = indexOfSlot((bagList.current()))) != -1) {
         shortcutSlots.set(null, slotIndex);
         }
         shortcutSlots.set(bagList.current(), slotPage * 4 + slotCursor);
         }
        menuState -= 1;
    return;
    }
    }
    }

private static void paintSlots(ImageDrawer painter,Graphics graphics, int x, int y) {
    Object object;
    for (int i = 0; i < 4; ++i) {
    int slotIndex = slotPage * 4 + i;
    if (slotPage % 2 == 0) {
    painter.drawFrame(1, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
    }
    else if (slotPage % 2 == 1) {
    painter.drawFrame(0, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
    }
    if ((object = shortcutSlots.get(slotIndex)) == null) {
        continue;
} else if (object instanceof CardInfo) {
    CardInfo item = (CardInfo)object;
    item.draw(painter, x + i * 36, y, 26);
    painter.drawText(loadImage(58), String.valueOf(item.count), "1234567890/",
        x + i * 36 + 2, y, digitWidth, 13, 0, 0, 0);
} else {
    InventoryItem card = (InventoryItem)object;
    if (!Actor.showing) {
        card.draw(painter, x + i * 36, y);
    }
  }
  }
  return;
}

private static void paintHeader(ImageDrawer painter) {
    painter.drawImage(loadImage(11), 120, 160, 0, 3);
    painter.drawImage(loadImage(23), 28, 8, 0, 0);
    painter.drawFrame(tabIndex, loadImage(22), 28 + tabIndex * 50, 8, 0, 0, 32, 16);
}

    private static void loadProperties() {
        try {
            DataInputStream in;
            int n = (in = openStream("/Property.bin")).readUnsignedByte();
            for (int i = 0; i < n; ++i) {
                in.readByte(); // 跳过头部字节
            }
            int count;
            itemTypes =
                new CardInfo[count = in.readUnsignedShort()];
            for (int i = 0; i < count; ++i) {
                CardInfo entry;
                (entry = new CardInfo()).id = i;
                entry.name = in.readUTF();
                entry.description = in.readUTF();
                entry.frame = in.readByte();
                entry.type = in.readByte();
                entry.power = in.readUnsignedShort();
                entry.requiredLevel = in.readByte();
                entry.hp = in.readShort();
                entry.mana = in.readShort();
                entry.speed = in.readShort();
                entry.range = in.readShort();
                entry.attack = in.readShort();
                entry.rarity = in.readShort();
                entry.level = in.readShort();
                entry.defense = in.readShort();
                entry.slot = in.readByte();
                entry.group = in.readByte();
                entry.armor = in.readShort();
                entry.damage = in.readShort();
                entry.cooldown = in.readShort();
                entry.luck = in.readShort();
                entry.upgradeID = in.readShort();
                itemTypes[i] = entry;
            }
            closeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadMagic() {
        try {
            DataInputStream in;
            int n = (in = openStream("/magic.bin")).readUnsignedByte();
            for (int i = 0; i < n; ++i) {
                in.readByte(); // 跳过头部字节
            }
            int count;
            skillTypes =
                new InventoryItem[count = in.readUnsignedShort()];
            for (int i = 0; i < count; ++i) {
                InventoryItem entry;
                (entry = new InventoryItem()).id = i;
                entry.name = in.readUTF();
                entry.description = in.readUTF();
                entry.type = in.readByte();
                entry.cost = in.readShort();
                entry.power = in.readByte();
                entry.level = in.readByte();
                entry.hp = in.readShort();
                entry.attack = in.readShort();
                entry.defense = in.readShort();
                entry.speed = in.readShort();
                entry.rarity = in.readByte();
                entry.range = in.readByte();
                entry.energyCost = in.readByte();
                entry.mana = in.readShort();
                entry.damage = in.readShort();
                entry.armor = in.readShort();
                entry.luck = in.readShort();
                entry.cooldown = in.readShort();
                entry.groupId = in.readShort();
                entry.slot = in.readShort();
                entry.requiredLevel = in.readShort();
                entry.upgradeId = in.readShort();
                skillTypes[i] = entry;
            }
            closeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initFlags() {
        counters[0] = 1;
        counters[1] = 1;
        counters[2] = 0;
        counters[3] = 0;
        for (int i = 4; i < counters.length; ++i) {
            counters[i] = 0;
        }
    }

    private static void loadSound(int index) {
        if (players[index] == null) {
            try {
                DataInputStream in =
                    openTable("/sd.bin", index);
                byte[] buf = new byte[entrySize(index)];
                in.readFully(buf);
                InputStream inst =
                    new ByteArrayInputStream(buf);
                players[index] =
                    Manager.createPlayer(inst, "audio/midi");
                players[index].realize();
                ((VolumeControl) players[index]
                        .getControl("VolumeControl")).setLevel(80);
                inst.close();
                closeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lastSoundTime = System.currentTimeMillis();
        }
    }

    /**
     * 播放声音
     *
     * @param soundIndex 声音索引
     * @param loopCount  循环次数
     */
    public static void playSound(int soundIndex, int loopCount) {
        if (soundIndex < 0) return;
        currentLoops = loopCount;
        currentSound = soundIndex;
        if (!musicOn || paused || soundSuspended) return;
        if (players == null) {
            try {
                DataInputStream in = openTable("/sd.bin", 0);
                in.close();
                players = new Player[tableEntryCount];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadSound(soundIndex);
        if (players[soundIndex] == null
            || players[soundIndex].getState()
            == Player.STARTED) {
            stopCurrentSound();
        }
        try {
            if (System.currentTimeMillis() - lastSoundTime < 100L) {
                Thread.sleep(100L);
            }
            currentLoops = loopCount;
            currentSound = soundIndex;
            players[soundIndex].setLoopCount(loopCount);
            players[soundIndex].start();
        } catch (Exception e) {
        }
    }

    /**
     * 停止播放声音
     *
     * @param soundIndex      声音索引
     * @param releaseResource 是否同时释放占用的资源
     */
    private static void stopSound(int soundIndex, boolean releaseResource) {
        if (soundIndex < 0
            || players == null
            || players[soundIndex] == null
        ) return;
        try {
            players[soundIndex].stop();
            if (releaseResource) {
                players[soundIndex].close();
                players[soundIndex] = null;
                System.gc();
            }
            lastSoundTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * 停止播放当前声音，不释放资源
     */
    public static void stopCurrentSound() {
        stopSound(currentSound, false);
    }

    /**
     * 读取/s.bin中的第index个字符串
     */
    public static String readString(int index) {
        String content = "";
        try {
            DataInputStream in = new DataInputStream(
                GameCanvas.class.getResourceAsStream("/s.bin")
            );
            // 文件开头的计数头
            in.readUnsignedShort();
            // 跳过前面的字符串
            for (int i = 0; i < index; ++i) {
                in.readUTF();
            }
            // 读取目标字符串
            content = in.readUTF();
            closeStream(in);
        } catch (Exception e) {
            ErrorLogger.log(e, "s");
        }
        return content;
    }

    /**
     * 读取场景数据
     *
     * @param index 场景编号
     */
    private static void loadScene(int index) {
        try {
            DataInputStream in =
                openTable("/c.bin", index);
            mapData = new byte[entrySize(index)];
            in.readFully(mapData, 0, mapData.length);
            closeStream(in);
        } catch (Exception e) {
            ErrorLogger.log(e, "scene");
        }
    }

    /**
     * 解析场景描述文件
     *
     */
    private static void parseScene() {
        int i = 0;
        tileDataLength = readByte(mapData, i);
        ++i;
        tileData = new byte[tileDataLength];
        for (int k = 0; k < tileDataLength; ++k) {
            tileData[k] = readByte(mapData, i);
            ++i;
        }
        sceneAnimationCount = readUnsigned(mapData, i, 2);
        i += 2;
        sceneAnimationIds = new short[sceneAnimationCount];
        int j = 0;
        while (j < sceneAnimationCount) {
            sceneAnimationIds[j] = (short) readUnsigned(mapData, i, 2);
            ++j;
            i += 2;
        }
        actorCount = readUnsigned(mapData, i, 2);
        i += 2;
        spriteStarts = new int[actorCount];
        spriteRects = new short[actorCount * 4];
        spriteOffsets = new int[actorCount];
        for (int l = 0; l < actorCount; ++l) {
            spriteStarts[l] = i;
            spriteOffsets[l] = readUnsigned(mapData, i + 4, 4);
            spriteRects[l * 4] = (short) readUnsigned(mapData, i + 10 + 3 + 1, 2);
            spriteRects[l * 4 + 1] = (short) readUnsigned(mapData, i + 12 + 3 + 1, 2);
            spriteRects[l * 4 + 2] = (short) readUnsigned(mapData, i + 14 + 3 + 1, 2);
            spriteRects[l * 4 + 3] = (short) readUnsigned(mapData, i + 16 + 3 + 1, 2);
            i += 6 + readUnsigned(mapData, i, 2);
        }
        dataEnd = i;
        activeCount = actorCount;
    }

    private static void clearScene() {
        tileDataLength = 0;
        tileData = null;
        actorCount = 0;
        sceneAnimationCount = 0;
        sceneAnimationIds = null;
        spriteOffsets = null;
        spriteStarts = null;
        spriteRects = null;
    }

    private static void clearBanks() {
        bankCount = 0;
        bankIds = null;
        bankSizes = null;
        bankFrames = null;
        bankData = null;
    }

    /**
     * 解析场景数据末尾的分组数据
     */
    private static void parseBanks() {
        int i = GameCanvas.dataEnd;
        bankCount = readByte(mapData, i);
        if (bankCount != 0) {
            ++i;
            bankIds = new short[bankCount];
            bankSizes = new short[bankCount];
            bankFrames = new short[bankCount][];
            bankData = new byte[bankCount][][];
            for (int j = 0; j < bankCount; ++j) {
                bankIds[j] = readShort(mapData, i);
                i += 2;
                byte len = readByte(mapData, i);
                ++i;
                bankSizes[j] = len;
                bankFrames[j]
                    = new short[len];
                bankData[j] = new byte[len][];
                for (int k = 0; k < len; ++k) {
                    bankFrames[j][k]
                        = readShort(mapData, i);
                    i += 2;
                    byte size = readByte(mapData, i);
                    ++i;
                    bankData[j][k] = new byte[size * 10];
                    copyBytes(mapData, i, bankData[j][k]);
                    i += bankData[j][k].length;
                }
            }
        }
    }

    private static void clearAnimations() {
        animationImages = null;
        animations = null;
        animationCount = 0;
        animationFlags = null;
    }

    private static Animation loadAnimation(int index) {
        try {
            if (animations == null) {
                DataInputStream in;
                animationCount
                    = (in = openStream("/a.bin")).readShort();
                closeStream(in);
                animations = new Animation[animationCount];
                animationFlags = new int[animationCount];
            }
            if (animations[index] == null) {
                DataInputStream in;
                (in = openTable("/a.bin", index)).readUnsignedShort();
                Animation anim;
                (anim = new Animation()).load(in);
                closeStream(in);
                animations[index] = anim;
                animationFlags[index]
                    = anim.flags;
            }
            loadAnimationImages(index);
        } catch (Exception ex) {
            ErrorLogger.log(
                ex, "anim");
        }
        return animations[index];
    }

    public static void loadAnimationImages(int animIndex) {
        if (animationImages == null) {
            animationImages = new Image[SpriteNames.animationFiles.length];
        }
        Animation anim;
        if (((anim = animations[animIndex]).flags & 1) != 0) return;
        for (int i = 0; i < anim.imageIds.length; ++i) {
            int fileIdx = anim.imageIds[i];
            try {
                if (animationImages[fileIdx] == null) {
                    animationImages[fileIdx] = Image
                        .createImage("/" + SpriteNames.animationFiles[fileIdx]);
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "   error animation image" + SpriteNames.animationFiles[fileIdx]);
            }
        }
        for (int i = 0; i < activeCount; ++i) {
            if (actors[i] != null
                && actors[i].animation != null
                && actors[i].animationId == animIndex
            ) {
                actors[i].frames = new Image[anim.imageIds.length];
                for (int idx = 0; idx < anim.imageIds.length; ++idx) {
                    actors[i].frames[idx] = animationImages[anim.imageIds[idx]];
                }
            }
        }
    }

    public static void releaseAnimationImages(int animIndex) {
        if (animations == null) return;
        Animation anim;
        for (int i = 0; i < ((anim = animations[animIndex]).imageIds.length);
            ++i) {
            int fileIdx = anim.imageIds[i];
            animationImages[fileIdx] = null;
            for (int j = 0; j < activeCount; ++j) {
                if (actors[j].animationId == animIndex) {
                    actors[j].frames = null;
                }
            }
        }
        System.gc();
    }

    /**
     * 清除实体列表
     */
    private static void resetSprites() {
        visibleCount = 0;
        activeCount = 0;
        for (int i = 0; i < maxSprites; ++i) {
            actors[i].reset();
            actors[i].frames = null;
            actors[i].slot = -1;
        }
    }

    /**
     * 初始化并清除实体列表
     */
    private static void initSprites() {
        visibleCount = 0;
        activeCount = 0;
        actors = new Actor[maxSprites];
        visibleActors = new Actor[maxSprites];
        for (int i = 0; i < maxSprites; ++i) {
            actors[i] = new Actor();
            actors[i].slot = -1;
        }
        freeIndex = maxSprites;
        pendingSpawns = 0;
    }

    /**
     * 创建实体，从列表末尾取用
     *
     * @param animId     动画索引
     * @param action     动作
     * @return 实体
     */
    public static Actor createSprite(int animId, int action) {
        loadAnimation(animId);
        loadAnimationImages(animId);
        Actor sprite = actors[--freeIndex].init(
            freeIndex, animId, action
        );
        actors[freeIndex].start();
        ++pendingSpawns;
        return sprite;
    }

    /**
     * 交换实体
     *
     * @param sprites 实体列表
     * @param idx1    索引1
     * @param idx2    索引2
     */
    private static void swapSprites(Actor[] sprites, int idx1, int idx2) {
        Actor temp = sprites[idx2];
        sprites[idx2] = sprites[idx1];
        sprites[idx1] = temp;
    }

    /**
     * 获取实体
     *
     * @param index 索引
     * @return 实体
     */
    public static Actor getSprite(int index) {
        return actors[index];
    }

    /**
     * 移除实体
     *
     * @param index 实体索引
     */
    private static void removeSprite(int index) {
        if (index < actorCount) {
            actors[index].reset();
            actors[index].slot = index;
            actors[index].setFlag(28, true);
        } else {
            actors[index].slot = -1;
            actors[index].reset();
            for (int i = index;
                 i + 1 < activeCount && index < activeCount;
                 ++i) {
                actors[i + 1].slot--;
                swapSprites(actors, i, i + 1);
            }
            --activeCount;
        }
        collectVisibleSprites();
    }

    private static void collectVisibleSprite(int index) {
        Actor sprite;
        if ((sprite = actors[index]).slot > -1
            && !sprite.hasFlag(80)
            && sprite.animation != null
            && (sprite.animation.flags & 1) == 0) {
            visibleActors[visibleCount] = sprite;
            ++visibleCount;
        }
    }

    /**
     * 重新收集可见实体
     */
    public static void collectVisibleSprites() {
        visibleCount = 0;
        for (int i = 0; i < activeCount; ++i) {
            collectVisibleSprite(i);
        }
    }

    /**
     * 显示对话框：头像，标题，对话内容
     *
     * @param place 对话人物，-1为无头像
     * @param title 窗口标题
     * @param text  对话内容
     */
    public static void showDialog(int place, String title, String text) {
        scrollTextX = 240;
        Actor.notice = "";
        noticeActive = false;
        portraitOnLeft = false;
        dialogVisible = true;
        dialogDone = false;
        lineScroll = 0;
        dialogTitle = title;
        dialogLines = TextWrapper.wrap(
            text, GameCanvas.font, 236, '^');
        lineTotal = dialogLines.length;
        if (place != -1
            && portraitStates[place] != -1
        ) {
            dialogSprite = new Actor();
            dialogSprite.animation = loadAnimation(51);
            dialogSprite.frames
                = new Image[dialogSprite.animation.imageIds.length];
            int i = 0;
            while (i < dialogSprite.animation.imageIds.length) {
                dialogSprite.frames[i]
                    = animationImages[dialogSprite
                    .animation.imageIds[i]];
                ++i;
            }
            if (portraitStates[place] <= 5) {
                portraitOnLeft = true;
            } else {
                portraitOnLeft = false;
            }
            dialogSprite.playAction(
                portraitStates[place], true);
            dialogSprite.refresh();
            dialogSprite.x = 100;
            dialogSprite.y = 100;
            dialogSprite.z = 100;
            dialogSprite.timer = 20;
        }
        BaseCanvas.clearKeys();
    }

    /**
     * 绘制对话框
     *
     * @param painter   屏幕绘制类
     * @param graphics 画布
     */
    private static void drawDialog(ImageDrawer painter, Graphics graphics) {
        if (dialogVisible) {
            if (!dialogTitle.equals("")
                && !dialogTitle.equals("无")
                ) {
                if (portraitOnLeft) {
                    dialogSprite.draw(
                        painter, 1, 273, false, false);
                } else {
                    dialogSprite.draw(painter,
                        240, 273, false, false);
                }
            }
            if (portraitOnLeft) {
                if (!dialogTitle.equals("")
                    && !dialogTitle.equals("无")
                    ) {
                    titleWidth =
                        dialogTitle.length() * charWidth
                            + 4;
                    graphics.setColor(0);
                    graphics.fillRect(
                        43, titleY, titleWidth,
                        titleBoxHeight);
                    graphics.setColor(13027014);
                    graphics.drawRect(
                        43, titleY, titleWidth,
                        titleBoxHeight);
                    graphics.setColor(15975197);
                    graphics.drawString(
                        dialogTitle,
                        45,
                        titleY + 2,
                        0);
                }
            } else if (!dialogTitle.equals("")
                    && !dialogTitle.equals("无")
                    ) {
                titleWidth =
                    dialogTitle.length() * charWidth
                        + 4;
                graphics.setColor(0);
                graphics.fillRect(
                    (240 - titleWidth) - 43,
                    titleY,
                    titleWidth,
                    titleBoxHeight);
                graphics.setColor(13027014);
                graphics.drawRect(
                    (240 - titleWidth) - 43,
                    titleY,
                    titleWidth,
                    titleBoxHeight);
                graphics.setColor(15975197);
                graphics.drawString(
                    dialogTitle,
                    240 - titleWidth - 43 + 2,
                    titleY + 2,
                    0);
            }
            graphics.drawImage(loadImage(9), 0, 265, 0);
            graphics.setColor(16777215);
            for (int i = 0; i < linesPerPage; ++i) {
                int line;
                if ((line =
                    lineScroll * linesPerPage + i)
                    < lineTotal) {
                    drawOutlinedString(graphics,
                        dialogLines[line],
                        2,
                        286
                            + lineHeight * i + 2,
                        0, 16777215, 0);
                }
            }
        }
    }

    /**
     * 隐藏对话框
     */
    private static void hideDialog() {
        dialogVisible = false;
        dialogDone = true;
        lineScroll = 0;
        lineTotal = 0;
    }

    /**
     * 关闭对话框，恢复默认值
     */
    public static void resetDialog() {
        hideDialog();
        dialogTitle = null;
        dialogLines = null;
    }

    /**
     * 按键翻页，最后一页后标记对话结束
     */
    private static void advanceDialog() {
        if (BaseCanvas.isKeyPressed(16)) {
            BaseCanvas.clearKeys();
            int pages = lineTotal % linesPerPage;
            if (lineScroll + 1
                < (pages == 0 ? 0 : 1)
                + (lineTotal / linesPerPage)) {
                lineScroll++;
            } else {
                dialogDone = true;
            }
        }
    }

    // -----------------------------------------------------------------------
    // 淡入淡出
    // -----------------------------------------------------------------------

    private static void resetFade() {
        fadeTarget = -1;
        fadeStep = 0;
        fadeRunning = true;
        fadeDone = false;
    }

    /**
     * 进入 / 退出淡入淡出
     *
     * @param type 奇数逐渐变黑，偶数逐渐显现
     */
    public static void startFade(int type) {
        fadeTarget = type;
        fadeStep = 10;
        if (type % 2 == 1) fadeStep = 0;
        fadeRunning = true;
        fadeDone = false;
    }

    private static void updateFade() {
        if (!fadeRunning) return;
        if (fadeTarget % 2 == 1) {
            ++fadeStep;
            if (fadeStep >= 10) {
                fadeDone = true;
                fadeRunning = false;
                fadeStep = 10;
            }
        } else {
            --fadeStep;
            if (fadeStep < 0) {
                fadeDone = true;
                fadeRunning = false;
                fadeStep = 0;
            }
        }
    }

    /**
     * 绘制淡入淡出
     *
     * @param graphics 画布
     */
    private static void drawFade(Graphics graphics) {
        if (fadeTarget == -1) return;
        graphics.setColor(0);
        int fadePercent =
            Math.min(fadeStep * 65536 / 10, 65536);
        if (!fadeDone) {
            for (int j = 0; j < 15; ++j) {
                for (int k = 0; k < 20; ++k) {
                    int cellX = k * 240 / 20;
                    int cellY = j * 320 / 15;
                    int cellW =
                        (k + 1) * 240 / 20 - cellX;
                    int cellH =
                        (j + 1) * 320 / 15 - cellY;
                    int w = Math.min(
                        fadePercent
                            + ((2 * fadePercent
                            * (j * k))
                            / 64),
                        65536)
                        * cellW
                        / 65536;
                    int h = Math.min(
                        fadePercent
                            + ((2 * fadePercent
                            * (j * k))
                            / 64),
                        65536)
                        * cellH
                        / 65536;
                    graphics.fillRect(
                        cellX + 0, cellY + 0, w,
                        h);
                }
            }
        } else if (fadeTarget % 2 == 1) {
            graphics.fillRect(0, 0, 240,
                320);
        }
    }

    // -----------------------------------------------------------------------
    // 镜头
    // -----------------------------------------------------------------------

    private static void initCamera() {
        viewport = new Viewport(0, 0, 240, 320, 120, 256);
        viewport.setBounds(0, 0,
            mapPixelWidth, mapPixelHeight);
    }

    private static void focusCamera(Actor focus) {
        playerActor = focus;
        if (playerActor == null) {
            playerActor = new Actor();
        }
        viewport.moveToX(playerActor.x, 0, 0, true);
        viewport.moveToY(playerActor.y, 0, 0, true);
        cameraArrived = viewport.update();
        needsFullRedraw = true;
    }

    private static void clearCamera() {
        viewport = null;
        playerActor = null;
    }

    /**
     * 加载小地图
     *
     * @param type  地图文件编号
     * @param mapId 地图编号，-1为不加载
     */
    public static void loadTileMap(int type, int mapId) {
        minimapId = mapId;
        if (minimapId == -1) {
            return;
        }
        tileSheet = loadImage(62);
        if (exploredCells == null) {
            exploredCells = new boolean[9][][];
        }
        if (tileMap == null) {
            try {
                DataInputStream in;
                (in = openStream(
                    new StringBuffer()
                        .append("/sm_")
                        .append(type)
                        .append(".bin")
                        .toString()
                )).readByte();
                byte property = in.readByte();
                in.readShort();
                in.readShort();
                mapWidth = in.readShort();
                mapHeight = in.readShort();
                tileMap =
                    new short[mapHeight][mapWidth];
                if (exploredCells[mapId] == null) {
                    exploredCells[mapId] =
                        new boolean[mapHeight][mapWidth];
                }
                for (int j = 0; j < mapHeight; ++j) {
                    for (int k = 0; k < mapWidth; ++k) {
                        tileMap[j][k] =
                            (short) readValue(in, property, true);
                    }
                }
                closeStream(in);
            } catch (Exception e) {
                ErrorLogger.log(e, "smd");
            }
        }
    }

    public static void revealTile(int mapId, int row, int col) {
        cursorX = col;
        cursorY = row;
        minimapId = mapId;
        exploredCells[mapId][row][col] = true;
        minimapLeft = 0;
        minimapTop = 0;
        if (minimapLeft < 0) {
            minimapLeft = 0;
        }
        if (minimapTop < 0) {
            minimapTop = 0;
        }
    }

    private static void clearTileMap() {
        tileSheet = null;
        releaseImageAt(62);
        tileMap = null;
        mapWidth = 0;
        mapHeight = 0;
        cursorX = 0;
        cursorY = 0;
        minimapLeft = 0;
        minimapTop = 0;
        minimapId = -1;
    }

    private static void drawTileMap(
        ImageDrawer painter, Graphics g) {
        if (minimapId == -1) return;
        int minX = GameCanvas.minimapLeft;
        int maxX = GameCanvas.mapWidth;
        int minY = GameCanvas.minimapTop;
        int maxY = GameCanvas.mapHeight;
        if (minY < 0) minY = 0;
        if (maxY >= GameCanvas.mapHeight) {
            maxY = GameCanvas.mapHeight - 1;
        }
        if (minX < 0) minX = 0;
        if (maxX >= GameCanvas.mapWidth) {
            maxX = GameCanvas.mapWidth - 1;
        }
        g.setColor(2368549);
        for (int row = minY; row <= maxY; ++row) {
            for (int col = minX; col <= maxX; ++col) {
                short raw = tileMap[row][col];
                // 低12位为图块编号加1，高4位为变换方式
                int tileId = (raw & 4095) - 1;
                int flip = (raw & '\uf000') >> 12;
                int dx = 96 + (col << 4)
                    - (GameCanvas.minimapLeft << 4) - 2;
                int dy = 136 + (row << 4)
                    - (GameCanvas.minimapTop << 4)
                    - 2;
                int src = tileId << 4;
                if (tileId < 0) continue;
                if (exploredCells[minimapId][row][col]) {
                    painter.drawImage(tileSheet, src, 0, 16, 16,
                        flip, dx, dy, 0);
                    if ((cursorX == col)
                        && (cursorY == row)) {
                        painter.drawImage(tileSheet, 7 << 4, 0, 16, 16,
                            0, dx, dy, 0);
                    }
                }
            }
        }
    }
	private static void releaseTileArrays() {
		tileCellsPerImage = null;
		layerRows = null;
		layerCols = null;
		tileW = null;
		tileH = null;
		tiles = null;
	}
	private static void loadLevel(int levelIndex, int level) {
		try {
			GameCanvas.currentLevel = level;
			DataInputStream stream;
			layerCount = (stream = openTable("/p" + levelIndex + ".bin", level)).readUnsignedByte();
			layerFlags = new byte[layerCount];
			layerRows = new short[layerCount];
			layerCols = new short[layerCount];
			tileW = new byte[layerCount];
			tileH = new byte[layerCount];
			tiles = new short[layerCount][][];
			for (int layer = 0; layer < layerCount; layer++) {
				layerFlags[layer] = stream.readByte();
				layerCols[layer] = stream.readShort();
				layerRows[layer] = stream.readShort();
				tileW[layer] = stream.readByte();
				tileH[layer] = stream.readByte();
				tiles[layer] = new short[layerRows[layer]][layerCols[layer]];
				if (layer + 1 == layerCount) {
					for (int row = 0; row < layerRows[layer]; row++) {
						for (int col = 0; col < layerCols[layer]; col++) {
							tiles[layer][row][col] = stream.readByte();
							if (tiles[layer][row][col] == 0) {
								blankRow = row;
							}
						}
					}
				} else {
					for (int row = 0; row < layerRows[layer]; row++) {
						for (int col = 0; col < layerCols[layer]; col++) {
							tiles[layer][row][col] = stream.readShort();
						}
					}
				}
			}
			closeStream(stream);
			return;
		} catch (Exception e1) {
			ErrorLogger.log(e1, "plfd");
			return;
		}
	}
	private static void initLevelLayout() {
		mapRows = layerRows[0];
		mapCols = layerCols[0];
		tileWidth = tileW[0];
		tileHeight = tileH[0];
		mapPixelWidth = mapCols * tileWidth;
		mapPixelHeight = mapRows * tileHeight;
		overlayRows = layerRows[2];
		overlayCols = layerCols[2];
		overlayTileW = tileW[2];
		overlayTileH = tileH[2];
		overlayPixelW = overlayCols * overlayTileW;
		overlayPixelH = overlayRows * overlayTileH;
		offscreenWidth = (240 + 240 % tileWidth) / tileWidth * tileWidth + tileWidth;
		offscreenHeight = (320 + 320 % tileHeight) / tileHeight * tileHeight + tileHeight;
		offscreenTileRows = offscreenHeight / tileHeight;
		offscreenTileCols = offscreenWidth / tileWidth;
		if (useOffscreen) {
			offscreenImage = Image.createImage(offscreenWidth, offscreenHeight);
			offscreenGraphics = offscreenImage.getGraphics();
		}
		tileImages = new Image[SpriteNames.mapImageIds[currentLevel].length];
		tileCellsPerImage = new byte[tileImages.length];
		for (int i = 0; i < tileImages.length; i++) {
			try {
				tileImages[i] = Image.createImage("/" + SpriteNames.mapFiles[SpriteNames.mapImageIds[currentLevel][i]]);
			} catch (IOException e1) {
				ErrorLogger.log(e1, "!!! /" + SpriteNames.mapFiles[SpriteNames.mapImageIds[currentLevel][i]]);
			}
			tileCellsPerImage[i] = (byte) (tileImages[i].getWidth() / tileW[i]);
		}
		tileShiftX = 4;
		tileShiftY = 4;
		needsFullRedraw = true;
	}
	private static void releaseLevel() {
		tiles = null;
		tileImages = null;
		layerRows = null;
		layerCols = null;
		tileW = null;
		tileH = null;
		offscreenImage = null;
		offscreenGraphics = null;
		renderer = null;
		System.gc();
	}
	private void drawMap(ImageDrawer renderer, Graphics graphics) {
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		int viewX = viewport.getX();
		int viewY = viewport.getY();
		int viewWidth = viewport.width;
		int viewHeight = viewport.height;
		int startCol = viewX >> tileShiftX;
		int endCol = viewX + viewWidth >> tileShiftX;
		int startRow = viewY / tileHeight;
		int endRow = viewY + viewHeight >> tileShiftY;
		if (startRow < 0) {
			startRow = 0;
		}
		if (endRow >= mapRows) {
			endRow = mapRows - 1;
		}
		if (startCol < 0) {
			startCol = 0;
		}
		if (endCol >= mapCols) {
			endCol = mapCols - 1;
		}
		if (messageActive) {
			return;
		}
		if (useOffscreen) {
			GameCanvas.renderer = createDrawer(offscreenGraphics);
			if (needsFullRedraw) {
				dirtyLeft = startCol;
				dirtyRight = endCol;
				dirtyTop = startRow;
				dirtyBottom = endRow;
				drawTileLayer(GameCanvas.renderer, offscreenGraphics, dirtyLeft, dirtyTop, dirtyRight, dirtyBottom, true, 0, 0);
				needsFullRedraw = false;
			} else {
				if (startCol != dirtyLeft || endCol != dirtyRight) {
					if (endCol > dirtyRight) {
						drawTileLayer(GameCanvas.renderer, offscreenGraphics, dirtyRight + 1, startRow, endCol, endRow, true, 0, 0);
					} else {
						drawTileLayer(GameCanvas.renderer, offscreenGraphics, startCol, startRow, dirtyLeft - 1, endRow, true, 0, 0);
					}
					dirtyLeft = startCol;
					dirtyRight = endCol;
				}
				if (startRow != dirtyTop || endRow != dirtyBottom) {
					if (endRow > dirtyBottom) {
						drawTileLayer(GameCanvas.renderer, offscreenGraphics, startCol, dirtyBottom + 1, endCol, endRow, true, 0, 0);
					} else {
						drawTileLayer(GameCanvas.renderer, offscreenGraphics, startCol, startRow, endCol, dirtyTop - 1, true, 0, 0);
					}
					dirtyTop = startRow;
					dirtyBottom = endRow;
				}
			}
			int offX = viewX % offscreenWidth;
			int offY = viewY % offscreenHeight;
			int endOffX = (viewX + viewWidth) % offscreenWidth;
			int endOffY = (viewY + viewHeight) % offscreenHeight;
			if (endOffX > offX) {
				if (endOffY > offY) {
					renderer.drawImage(offscreenImage, offX, offY, viewWidth, viewHeight, 0, 0, 0, 0);
				} else {
					renderer.drawImage(offscreenImage, offX, offY, viewWidth, viewHeight - endOffY, 0, 0, 0, 0);
					renderer.drawImage(offscreenImage, offX, 0, viewWidth, endOffY, 0, 0, 0 + viewHeight - endOffY, 0);
				}
			} else if (endOffY > offY) {
				renderer.drawImage(offscreenImage, offX, offY, viewWidth - endOffX, viewHeight, 0, 0, 0, 0);
				renderer.drawImage(offscreenImage, 0, offY, endOffX, viewHeight, 0, 0 + viewWidth - endOffX, 0, 0);
			} else {
				renderer.drawImage(offscreenImage, offX, offY, viewWidth - endOffX, viewHeight - endOffY, 0, 0, 0, 0);
				renderer.drawImage(offscreenImage, offX, 0, viewWidth - endOffX, endOffY, 0, 0, 0 + viewHeight - endOffY, 0);
				renderer.drawImage(offscreenImage, 0, offY, endOffX, viewHeight - endOffY, 0, 0 + viewWidth - endOffX, 0, 0);
				renderer.drawImage(offscreenImage, 0, 0, endOffX, endOffY, 0, 0 + viewWidth - endOffX, 0 + viewHeight - endOffY, 0);
			}
		} else {
			if (tileImages.length > 1 && tileImages[1] != null) {
				renderer.drawImage(tileImages[1], 0, 32, 0, 0);
			}
			drawTileLayer(renderer, graphics, startCol, startRow, endCol, endRow, false, viewX, viewY);
		}
		graphics.setClip(0, 0, clipWidth, clipHeight);
	}
	private static void drawTileLayer(ImageDrawer renderer, Graphics graphics, int startCol, int startRow, int endCol, int endRow, boolean offscreen, int viewX, int viewY) {
		graphics.setColor(0);
		if (offscreen) {
			for (int row = startRow; row <= endRow; row++) {
				for (int col = startCol; col <= endCol; col++) {
					int tileIndex;
					int flip;
					short tile;
					tileIndex = ((tile = tiles[0][row][col]) & 4095) - 1;
					flip = (tile & 61440) >> 12;
					int dx = col % offscreenTileCols << tileShiftX;
					int dy = row % offscreenTileRows << tileShiftY;
					int sx = tileIndex % tileCellsPerImage[0] << tileShiftX;
					int sy = tileIndex / tileCellsPerImage[0] << tileShiftY;
					if (tileIndex >= 0) {
						renderer.drawImage(tileImages[0], sx, sy, tileWidth, tileHeight, flip, dx, dy, 0);
					}
				}
			}
			return;
		}
		for (int row = startRow; row <= endRow; row++) {
			for (int col = startCol; col <= endCol; col++) {
				int tileIndex;
				int flip;
				short tile;
				tileIndex = ((tile = tiles[0][row][col]) & 4095) - 1;
				flip = (tile & 61440) >> 12;
				int dx = col * tileWidth - viewX;
				int dy = row * tileHeight - viewY;
				int sx = tileIndex % tileCellsPerImage[0] << tileShiftX;
				int sy = tileIndex / tileCellsPerImage[0] << tileShiftY;
				if (tileIndex >= 0) {
					renderer.drawImage(tileImages[0], sx, sy, tileWidth, tileHeight, flip, dx, dy, 0);
				}
			}
		}
	}
	public final void setConfirmSave(boolean confirm) {
		enterState(33, 4, null);
		if (confirm) {
			saveState = 1;
			return;
		}
		saveState = 0;
	}
	private void returnToPreviousState() {
		enterState(previousState, 2, null);
	}
	private static void enterTombstoneMenu() {
		menuTimer = 0;
		saveState = 0;
		menuCursor = 0;
		menuPhase = 0;
		menuRedraw = false;
	}
	private void handleTombstoneInput() {
		if (isKeyPressed(260) && menuCursor > 0) {
			menuCursor--;
		}
		if (isKeyPressed(2056) && menuCursor < tombstoneMenuLabels.length - 1) {
			menuCursor++;
		}
		if (menuCursor == 0) {
			if (isKeyPressed(48)) {
				returnToPreviousState();
				menuRedraw = true;
				clearKeys();
				return;
			}
			if (isKeyPressed(64)) {
				returnToPreviousState();
				menuRedraw = true;
				clearKeys();
				return;
			}
		} else if (menuCursor == 1) {
			if (menuPhase == 0) {
				if (isKeyPressed(48)) {
					menuPhase = 1;
					return;
				}
				if (isKeyPressed(64)) {
					returnToPreviousState();
					menuRedraw = true;
					clearKeys();
					return;
				}
			} else if (menuPhase == 1) {
				if (saveState == 1) {
					if (isKeyPressed(48)) {
						saveState = 0;
						clearKeys();
						return;
					}
					if (isKeyPressed(64)) {
						menuPhase = 0;
						clearKeys();
						return;
					}
				} else if (saveState == 2) {
					if (isKeyPressed(48)) {
						menuPhase = 0;
						clearKeys();
						return;
					}
					if (isKeyPressed(64)) {
						menuPhase = 0;
						clearKeys();
						return;
					}
				}
			}
		} else {
			if (isKeyPressed(48)) {
				previousLevel = currentLevel;
				currentLevel = homeLevel;
				savedLevel = Actor.hero.level;
				returnX = Actor.hero.x;
				returnY = Actor.hero.y;
				clearTileMap();
				menuRedraw = true;
				enterState(10, 15, null);
				return;
			}
			if (isKeyPressed(64)) {
				returnToPreviousState();
				menuRedraw = true;
			}
		}
	}
	private void updateSaveProgress() {
		if (menuCursor == 1) {
			if (saveState == 0) {
				menuTimer++;
				if (menuTimer == 5) {
					saveGame();
					saveState = 2;
					return;
				}
			} else if (saveState == 2) {
				menuTimer++;
				if (menuTimer > 20) {
					menuPhase = 0;
					menuTimer = 0;
					saveState = 1;
					menuRedraw = true;
				}
			}
		}
	}
	private void drawTombstoneMenu(ImageDrawer renderer, Graphics graphics) {
		renderer.drawImage(loadImage(11), 120, 160, 0, 3);
		if (menuPhase == 0) {
			for (int i = 0; i < tombstoneMenuLabels.length; i++) {
				renderer.drawImage(loadImage(35), 0, i * (loadImage(35).getHeight() / tombstoneMenuLabels.length), loadImage(35).getWidth(), loadImage(35).getHeight() / tombstoneMenuLabels.length, 0, 120, 80 + i * (240 / tombstoneMenuLabels.length), 17);
				renderer.drawImage(loadImage(28), 54, 80 + Math.abs(99 / tombstoneMenuLabels.length - 17) / 2 + menuCursor * (240 / tombstoneMenuLabels.length), 0, 0);
			}
		} else if (menuPhase == 1) {
			if (saveState == 1) {
				drawCenteredMessage(renderer, graphics, "是否保存游戏", 16777215);
			} else if (saveState == 0) {
				drawCenteredMessage(renderer, graphics, "正在保存游戏", 16777215);
			} else if (saveState == 2) {
				drawCenteredMessage(renderer, graphics, saveFailed ? "游戏保存失败" : "游戏保存成功", 16777215);
			}
		}
		addLeftKey(renderer);
		addRightKey(renderer);
	}
	private static void saveGame() {
		RecordStore store = null;
		saveFailed = false;
		try {
			store = RecordStore.openRecordStore("jsctgsms", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (currentLevel == homeLevel) {
				out.writeInt(previousLevel);
				out.writeInt(returnX);
				out.writeInt(returnY);
			} else {
				out.writeInt(currentLevel);
				out.writeInt(Actor.hero.x);
				out.writeInt(Actor.hero.y);
			}
			out.writeInt(Actor.hero.level);
			out.writeInt(Actor.hero.exp);
			out.writeInt(Actor.hero.gold);
			out.writeInt(Actor.hero.hp);
			out.writeInt(Actor.hero.energy);
			out.writeInt(Actor.hero.maxHp);
			out.writeShort(Actor.hero.strength);
			out.writeShort(Actor.hero.agility);
			out.writeShort(Actor.hero.intellect);
			out.writeShort(Actor.hero.vitality);
			out.writeInt(Actor.hero.points);
			out.writeShort(bagSlots.count);
			int i;
			for (i = 0; i < bagSlots.count; i++) {
				CardInfo card = bagSlots.items[i];
				out.writeShort(card.id);
				out.writeByte(card.count);
			}
			out.writeShort(equipList.count);
			for (i = 0; i < equipList.count; i++) {
				out.writeShort(equipList.items[i].id);
			}
			out.writeShort(skills.size);
			for (i = 0; i < skills.size; i++) {
				InventoryItem item = (InventoryItem) skills.get(i);
				out.writeShort(item.id);
				out.writeByte(item.level);
			}
			for (i = 0; i < 8; i++) {
				Object slot;
				if ((slot = shortcutSlots.get(i)) == null) {
					out.writeByte(-1);
					out.writeShort(-1);
				} else if (slot instanceof CardInfo) {
					out.writeByte(0);
					out.writeShort(((CardInfo) slot).id);
				} else {
					out.writeByte(1);
					out.writeShort(((InventoryItem) slot).id);
				}
			}
			out.writeShort(counters.length);
			for (i = 0; i < counters.length; i++) {
				out.writeShort(counters[i]);
			}
			if (exploredCells != null) {
				out.writeByte(exploredCells.length);
				for (i = 0; i < exploredCells.length; i++) {
					if (exploredCells[i] == null) {
						out.writeByte(0);
					} else {
						out.writeByte(exploredCells[i].length);
						for (int j = 0; j < exploredCells[i].length; j++) {
							if (exploredCells[i][j] == null) {
								out.writeByte(0);
							} else {
								out.writeByte(exploredCells[i][j].length);
								for (int k = 0; k < exploredCells[i][j].length; k++) {
									out.writeBoolean(exploredCells[i][j][k]);
								}
							}
						}
					}
				}
			} else {
				out.writeByte(0);
			}
			byte[] data = bytes.toByteArray();
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
			out.close();
			return;
		} catch (Exception e1) {
			ErrorLogger.log(e1, "!!!save ");
			saveFailed = true;
			closeStore(store);
			return;
		}
	}
	private static void loadGame() {
		RecordStore store = null;
		try {
			byte[] record = (store = RecordStore.openRecordStore("jsctgsms", false)).getRecord(1);
			ByteArrayInputStream bytes = new ByteArrayInputStream(record);
			DataInputStream in;
			currentLevel = (in = new DataInputStream(bytes)).readInt();
			savedHeroX = in.readInt();
			savedHeroY = in.readInt();
			savedLevel = in.readInt();
			savedExp = in.readInt();
			savedGold = in.readInt();
			savedHp = in.readInt();
			savedEnergy = in.readInt();
			savedMaxHp = in.readInt();
			savedStrength = in.readShort();
			savedAgility = in.readShort();
			savedIntellect = in.readShort();
			savedVitality = in.readShort();
			savedPoints = in.readInt();
			bagSlots.clear();
			bagSlots = new ItemList();
			short bagSlotCount = in.readShort();
			for (int i = 0; i < bagSlotCount; i++) {
				short itemId = in.readShort();
				byte itemCount = in.readByte();
				for (int j = 0; j < itemCount; j++) {
					bagSlots.add(itemId);
				}
			}
			equipList.clear();
			equipList = new ItemList(8);
			short equipCount = in.readShort();
			for (int i = 0; i < equipCount; i++) {
				short equipId;
				if ((equipId = in.readShort()) != -1) {
					CardInfo card;
					(card = bagSlots.get(equipId)).equipped = true;
					equipList.set(card, i);
				} else {
					equipList.set(new CardInfo(), i);
				}
			}
			skills.clear();
			short bagCount = in.readShort();
			for (int i = 0; i < bagCount; i++) {
				InventoryItem item = new InventoryItem(in.readShort());
				byte itemCount = in.readByte();
				for (int j = 1; j < itemCount; j++) {
					item.upgrade();
				}
				skills.add(item);
			}
			shortcutSlots.clear();
			shortcutSlots.setSize(8);
			slots : for (int i = 0; i < 8; i++) {
				byte slotKind = in.readByte();
				short slotId = in.readShort();
				if (slotKind == 0) {
					for (int j = 0; j < bagSlots.count; j++) {
						CardInfo card = bagSlots.items[j];
						if (slotId == card.id) {
							shortcutSlots.set(card, i);
							break;
						}
					}
				} else {
					if (slotKind == 1) {
						int j = 0;
						while (true) {
							if (j >= skills.size) {
								continue slots;
							}
							InventoryItem item = (InventoryItem) skills.get(j);
							if (slotId == item.id) {
								shortcutSlots.set(item, i);
								continue slots;
							}
							j++;
						}
					}
					shortcutSlots.set(null, i);
				}
			}
			short counterCount = in.readShort();
			for (int i = 0; i < counterCount; i++) {
				counters[i] = in.readShort();
			}
			byte layers;
			if ((layers = in.readByte()) > 0) {
				exploredCells = new boolean[layers][][];
				for (int i = 0; i < layers; i++) {
					byte rows;
					if ((rows = in.readByte()) > 0) {
						exploredCells[i] = new boolean[rows][];
						for (int j = 0; j < rows; j++) {
							byte cols;
							if ((cols = in.readByte()) > 0) {
								exploredCells[i][j] = new boolean[cols];
								for (int k = 0; k < cols; k++) {
									exploredCells[i][j][k] = in.readBoolean();
								}
							}
						}
					}
				}
			}
			store.closeRecordStore();
			closeStream(in);
			return;
		} catch (Exception e1) {
			ErrorLogger.log(e1, "!!!lod");
			closeStore(store);
			return;
		}
	}
	private static boolean hasSavedGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("jsctgsms", false);
			int records = store.getNumRecords();
			store.closeRecordStore();
			if (records <= 0) {
				return false;
			}
			return true;
		} catch (Exception e1) {
			return false;
		}
	}
	private static int tileIndexAt(int x, int y) {
		int cellX = x / overlayTileW * overlayTileW + overlayTileW / 2;
		int cellY = y / overlayTileH * overlayTileH + overlayTileH / 2;
		int halfDx = (x - cellX) * overlayTileH / 2;
		int halfDy = (y - cellY) * overlayTileW / 2;
		int col;
		int row;
		if (Math.abs(halfDx) + Math.abs(halfDy) <= overlayTileW * overlayTileH / 4) {
			col = x / overlayTileW;
			row = y / overlayTileH * 2;
		} else {
			int shiftedX = x - overlayTileW / 2;
			int shiftedY = y - overlayTileH / 2;
			col = shiftedX / overlayTileW;
			row = shiftedY / overlayTileH * 2 + 1;
		}
		return col << 16 | row;
	}
	private static int tileCellKey(int x, int y) {
		return x / tileWidth << 16 | y / tileHeight;
	}
	public static int getTileAt(int x, int y, int layer, boolean useCellIndex, boolean raw) {
		int key;
		int col;
		int row;
		if (raw) {
			if (x < 0 || y < 0 || x >= mapCols || y >= mapRows) {
				return -1;
			}
			return tiles[layer][y][x] - 1;
		}
		if (layer == 2) {
			key = tileCellKey(x, y);
			if (useCellIndex) {
				key = tileIndexAt(x, y);
			}
			col = (key & -65536) >> 16;
			row = key & '\uffff';
			if (col < 0 || row < 0 || col >= overlayCols || row >= overlayRows) {
				return -1;
			}
			return tiles[layer][row][col] - 1;
		}
		key = tileCellKey(x, y);
		col = (key & -65536) >> 16;
		row = key & '\uffff';
		if (col < 0 || row < 0 || col >= mapCols || row >= mapRows) {
			return -1;
		}
		return tiles[layer][row][col] - 1;
	}

   // 按 y * sortWeight 归并排序（绘制顺序）
   private void sortActors(Actor[] list, int count) {
      if (count > 1) {
         Actor[] half1 = new Actor[count >> 1];
         Actor[] half2 = new Actor[count - (count >> 1)];

         int i;
         for(i = 0; i < (count >> 1); ++i) {
            half1[i] = list[i];
         }

         for(i = (count >> 1); i < count; ++i) {
            half2[i - (count >> 1)] = list[i];
         }

         sortActors(half1, count >> 1);
         sortActors(half2, count - (count >> 1));
         mergeActors(list, half1, half2, count >> 1, count - (count >> 1));
      }

   }

   private void mergeActors(Actor[] list, Actor[] left, Actor[] right, int leftCount, int rightCount) {
      int leftIndex = 0;
      int rightIndex = 0;

      for(int i = 0; i < leftCount + rightCount; ++i) {
         if(leftIndex < leftCount && rightIndex < rightCount && comesBefore(left[leftIndex], right[rightIndex])) {
            list[i] = left[leftIndex];
            ++leftIndex;
         } else if(leftIndex < leftCount && rightIndex < rightCount && !comesBefore(left[leftIndex], right[rightIndex])) {
            list[i] = right[rightIndex];
            ++rightIndex;
         } else if(leftIndex >= leftCount) {
            list[i] = right[rightIndex];
            ++rightIndex;
         } else if(rightIndex >= rightCount) {
            list[i] = left[leftIndex];
            ++leftIndex;
         }
      }

   }

   private static boolean comesBefore(Actor first, Actor second) {
      if(first.y * first.sortWeight <= second.y * second.sortWeight) {
         return true;
      } else {
         return false;
      }
   }

   public static short readShort(final byte[] bytes, final int offset) {
      return (short)((bytes[offset] << 8) + (bytes[offset + 1] & 255));
   }

   public static byte readByte(final byte[] bytes, final int offset) {
      return bytes[offset];
   }

   private static byte[] copyBytes(final byte[] source, final int offset, final byte[] target) {
      System.arraycopy(source, offset, target, 0, target.length);
      return target;
   }

   public static Image loadImage(final int index) {
      if(imageCache[index] == null) {
         try {
            imageCache[index] = Image.createImage(SpriteNames.paths[index]);
         } catch (IOException e) {
            ErrorLogger.log(e, "!!! " + SpriteNames.paths[index]);
         }
      }

      return imageCache[index];
   }

   private static void loadImages(final int[] indices) {
      for(int i = 0; i < indices.length; ++i) {
         loadImage(indices[i]);
      }

   }

   private static void releaseImages(final int[] indices) {
      for(int i = 0; i < indices.length; ++i) {
         imageCache[indices[i]] = null;
      }

   }

   private static void releaseImage(final Image image) {
      if(image != null) {
         for(int i = 0; i < imageCache.length; ++i) {
            if(image.equals(imageCache[i])) {
               imageCache[i] = null;
               return;
            }
         }
      }

   }

   private static void releaseImageAt(final int index) {
      imageCache[index] = null;
   }

   public final void run() {
      while(!quitRequested) {
         try {
            System.currentTimeMillis();
            updateLogic();
            updateState();
            repaint();
            serviceRepaints();
            waitMillis(40);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      stopSound(currentSound, true);
      main.quit();
   }

   private static void waitMillis(final int millis) {
      final long start = System.currentTimeMillis();

      do {
         Thread.yield();
      } while(System.currentTimeMillis() - start < millis);

   }

   public final void hideNotify() {
      if(!paused || !soundSuspended) {
         paused = true;
         soundSuspended = true;
         stopSound(currentSound, false);
      }

      if(currentState == 10 && !gamePaused) {
         pauseGame();
      }

   }

   public final void showNotify() {
      if(paused || soundSuspended) {
         paused = false;
         soundSuspended = false;
         if(!gamePaused) {
            pausedBySystem = false;
            playSound(currentSound, currentLoops);
         }
      }

   }

   private static DataInputStream openStream(final String path) {
      return new DataInputStream(GameCanvas.class.getResourceAsStream(path));
   }

   // Reads the entry table of a packed file and skips to the data of the given entry
   private static DataInputStream openTable(final String path, final int index) throws Exception {
      final DataInputStream stream = new DataInputStream(GameCanvas.class.getResourceAsStream(path));
      tableEntryCount = stream.readUnsignedShort();
      dataBuffer = new byte[tableEntryCount * 6];
      stream.readFully(dataBuffer, 0, tableEntryCount * 6);
      int offset;
      short redirect;
      if((redirect = (short)readUnsigned(dataBuffer, index * 6 + 4, 2)) == -1) {
         if(index > 0) {
            offset = readUnsigned(dataBuffer, (index - 1) * 6, 4);
         } else {
            offset = 0;
         }

         for(int previous = index - 1; offset == -1; offset = readUnsigned(dataBuffer, previous-- * 6, 4)) {
            ;
         }
      } else {
         if(redirect > 0) {
            offset = readUnsigned(dataBuffer, (redirect - 1) * 6, 4);
         } else {
            offset = 0;
         }

         for(int previous = redirect - 1; offset == -1; offset = readUnsigned(dataBuffer, previous-- * 6, 4)) {
            ;
         }
      }

      stream.skip(offset);
      return stream;
   }

   private static void closeStream(final DataInputStream stream) throws IOException {
      stream.close();
      dataBuffer = null;
      System.gc();
   }

   /** 写入或读取失败后关闭存档；未打开（null）或已关闭时不做什么 */
   private static void closeStore(final RecordStore store) {
      try {
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   private static int entrySize(final int index) {
      int start = 0;
      if(index > 0) {
         start = readUnsigned(dataBuffer, (index - 1) * 6, 4);
      }

      return readUnsigned(dataBuffer, index * 6, 4) - start;
   }

   public static int readUnsigned(final byte[] bytes, final int offset, final int length) {
      int value = 0;

      for(int i = 0; i < length; ++i) {
         value = (value <<= 8) | bytes[offset + i] & 255;
      }

      return value;
   }

   private static int readValue(final DataInputStream stream, final int size, final boolean unsigned) throws IOException {
      if(size == 1) {
         if(unsigned) {
            return stream.readUnsignedByte();
         } else {
            return stream.readByte();
         }
      } else {
         if(size == 0) {
            if(unsigned) {
               return stream.readUnsignedShort();
            }

            return stream.readShort();
         }

         return stream.readInt();
      }
   }

   private static void fillScreen(final Graphics graphics, final int color) {
      graphics.setColor(color);
      graphics.fillRect(0, 0, 240, 320);
   }

   private static void addLeftKey(final ImageDrawer drawer) {
      drawer.drawButton(1, loadImage(61), 0, 300, 0, 20, 20, 20);
   }

   private static void addRightKey(final ImageDrawer drawer) {
      drawer.drawButton(2, loadImage(61), 220, 300, 0, 20, 20, 20);
   }

   private static void addLeftKeyAlt(final ImageDrawer drawer) {
      drawer.drawButton(3, loadImage(61), 0, 300, 0, 20, 20, 20);
   }

   private static void addRightKeyAlt(final ImageDrawer drawer) {
      drawer.drawButton(4, loadImage(61), 220, 300, 0, 20, 20, 20);
   }

   private static void addCenterKey(final ImageDrawer drawer) {
      drawer.drawButton(5, loadImage(61), 120, 160, 0, 3, 20, 20);
   }

   public final ImageDrawer createDrawer(final Graphics graphics) {
      return DrawerFactory.create(graphics);
   }

   // Checks if the player is cheating
   public static boolean isCheatActive() {
      if(cheatLevel != 0) {
         return true;
      } else {
         return false;
      }
   }

   // Lets players cheat via secret codes
   private static void recordCheatKey(final int key) {
      if(key != 0 && !isCheatActive()) {
         cheatBuffer[keyCount++] = key;
         byte matches = 0;

         for(byte i = 0; i < cheatBuffer.length; ++i) {
            if(cheatBuffer[i] == cheatCode[i]) {
               ++matches;
            }
         }

         if(matches > cheatBuffer.length - 1 && cheatLevel != 2) {
            cheatLevel = 2;
         } else if(matches > cheatBuffer.length - 3 && cheatLevel != 1) {
            cheatLevel = 1;
         } else {
            cheatLevel = 0;
         }

         if(keyCount + 1 > cheatBuffer.length || key == 48) {
            keyCount = 0;
            cheatBuffer = new int[cheatCode.length];
         }

      }
   }

   private static void drawCheatText(final ImageDrawer drawer, final Graphics graphics) {
      if(keyCount < 40 && isCheatActive() && cheatLevel > 0) {
         final short[] chars = new short[]{72, 105, 81, 78};
         graphics.setColor('\uff00');

         for(int i = 0; i < chars.length; ++i) {
            graphics.drawChar((char)chars[i], 120 + (2 * i + 1 - chars.length) * latinCharWidth / 2, 160, 17);
         }

         ++keyCount;
      }

   }

   // Loads the mixture recipes table
   private static void loadMixture() {
      try {
         DataInputStream stream;
         int skipCount = (stream = openStream("/Mixture.bin")).readUnsignedByte();

         for(int i = 0; i < skipCount; ++i) {
            stream.readByte();
         }

         int count;
         recipeList = new Recipe[count = stream.readUnsignedShort()];

         for(int i = 0; i < count; ++i) {
            Recipe recipe;
            (recipe = new Recipe()).result = stream.readUTF();
            recipe.ingredientA = stream.readShort();
            recipe.countA = stream.readShort();
            recipe.ingredientB = stream.readShort();
            recipe.countB = stream.readShort();
            recipe.ingredientC = stream.readShort();
            recipe.countC = stream.readShort();
            recipe.chance = stream.readShort();
            recipeList[i] = recipe;
         }

         closeStream(stream);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void pickPage() {
      this.pageIndex = (byte)RandomUtil.nextInt(0, this.pages.length - 1);
      if(currentLevel <= 8) {
         this.pageIndex = (byte)RandomUtil.nextInt(0, 1);
      }

      this.wrappedLines = TextWrapper.wrap(this.pages[this.pageIndex], font, 240, '^');
   }

   private void clearPage() {
      this.pageIndex = 0;
      this.wrappedLines = null;
      System.gc();
   }

   private void drawPage(final ImageDrawer drawer, final Graphics graphics) {
      for(int i = 0; i < this.wrappedLines.length; ++i) {
         graphics.setColor(3355443);
         graphics.drawString(this.wrappedLines[i], 121, textY + i * lineHeight + 1, 17);
         graphics.setColor(16777215);
         graphics.drawString(this.wrappedLines[i], 120, textY + i * lineHeight, 17);
      }

   }

   private static void drawBanner(final Graphics graphics) {
      if(bannerActive) {
         scrollTextX -= 6;
         if(scrollTextX + font.stringWidth(bannerText) < 0) {
            scrollTextX = 240;
         }

         graphics.setColor(0);
         graphics.fillRect(0, boxY, 239, boxHeight);
         graphics.setColor(13027014);
         graphics.drawRect(0, boxY, 239, boxHeight);
         graphics.setColor(16777215);
         graphics.drawString(bannerText, 2 + scrollTextX, boxY + 2, 0);
      }

   }

   // Scene input handling, including saving the game
   private void updateSceneInput() {
      Actor.guideAction = -1;
      if(Actor.guideStepType != 2 && Actor.guideStepType != 3 && Actor.guideStepType != 4) {
         if(isKeyDown(513)) {
            Actor.pendingChange = true;
            Actor.guideAction = 4;
            if(Actor.guideStepType == 6) {
               Actor.guideAction = 12;
               Actor.pendingChange = false;
               Actor.guideHold = true;
            }

            Actor.hero.setState(18);
         } else if(!isKeyDown(1024) && !isKeyDown(2)) {
            if(!isKeyPressed(256) && !isKeyPressed(4)) {
               if(!isKeyPressed(2048) && !isKeyPressed(8)) {
                  if(isKeyPressed(1029)) {
                     Actor.pendingChange = true;
                     Actor.guideAction = 2;
                     Actor.hero.inputFlags = Actor.flagLeft;
                     if(Actor.guideStepType == 6) {
                        Actor.guideAction = 12;
                        Actor.pendingChange = false;
                        Actor.guideHold = true;
                     }

                     Actor.hero.setState(Actor.WALK);
                  } else if(isKeyPressed(514)) {
                     Actor.pendingChange = true;
                     Actor.guideAction = 3;
                     Actor.hero.inputFlags = Actor.flagRight;
                     if(Actor.guideStepType == 6) {
                        Actor.guideAction = 12;
                        Actor.pendingChange = false;
                        Actor.guideHold = true;
                     }

                     Actor.hero.setState(Actor.WALK);
                  } else if(isKeyPressed(8)) {
                     Actor.pendingChange = true;
                     if(Actor.guideStepType == 6) {
                        Actor.guideAction = 12;
                        Actor.pendingChange = false;
                        Actor.guideHold = true;
                     }

                     if(Actor.hero.hurtOrDead) {
                        Actor.hero.setState(Actor.hero.phase);
                     } else if(Actor.hero.phase == Actor.ATTACK) {
                        Actor.hero.setState(Actor.hero.phase + 1);
                     } else {
                        Actor.hero.setState(Actor.ATTACK);
                     }
                  } else if(isKeyPressed(32)) {
                     Actor.pendingChange = true;
                     Actor.guideAction = 10;
                  } else if(isKeyPressed(64)) {
                     Actor.pendingChange = false;
                     Actor.guideAction = 10;
                  }
               } else {
                  Actor.pendingChange = true;
                  Actor.guideAction = 1;
                  Actor.hero.inputFlags &= ~Actor.flagUp;
                  Actor.hero.inputFlags |= Actor.flagDown;
                  if(Actor.guideStepType == 6) {
                     Actor.guideAction = 12;
                     Actor.pendingChange = false;
                     Actor.guideHold = true;
                  }

                  Actor.hero.setState(2);
               }
            } else {
               Actor.pendingChange = true;
               Actor.guideAction = 0;
               Actor.hero.inputFlags &= ~Actor.flagDown;
               Actor.hero.inputFlags |= Actor.flagUp;
               if(Actor.guideStepType == 6) {
                  Actor.guideAction = 12;
                  Actor.pendingChange = false;
                  Actor.guideHold = true;
               }

               Actor.hero.setState(2);
            }
         } else {
            Actor.pendingChange = true;
            Actor.guideAction = 5;
            if(Actor.guideStepType == 6) {
               Actor.guideAction = 12;
               Actor.pendingChange = false;
               Actor.guideHold = true;
            }

            Actor.hero.setState(18);
         }

         if(Actor.guideAwaited == 100) {
            Actor.guideAction = 100;
            Actor.pendingChange = true;
         }
      } else if(Actor.guideStepType == 2) {
         Actor.hero.clearInput();
         if(shortcutSlots.get(1) == null) {
            Actor.guideAction = 6;
            Actor.pendingChange = true;
         }
      } else if(Actor.guideStepType == 3) {
         Actor.hero.clearInput();
         if(shortcutSlots.get(0) == null) {
            Actor.guideAction = 7;
            Actor.pendingChange = true;
         }
      } else if(Actor.guideStepType == 4) {
         Actor.hero.clearInput();
         if(Actor.hero.hp < Actor.hero.maxHp) {
            Actor.guideAction = 8;
            Actor.pendingChange = true;
         }
      }

      if(Actor.guideStepType == 6) {
         Actor.guideHold = true;

         for(int i = 0; i < itemTypes.length; ++i) {
            int itemId = -1;
            if(itemTypes[i].name.equals("方解石")) {
               itemId = itemTypes[i].id;
            }

            if(bagSlots.indexOf(itemId) != -1 && itemId != -1) {
               Actor.guideAction = 12;
               Actor.pendingChange = true;
               Actor.guideHold = false;
            }
         }
      }

      if(Actor.guideStepType == 7) {
         Actor.guideHold = true;
         Actor.guideAction = 13;
         if(!menuRedraw) {
            if(isKeyPressed(260) && menuCursor > 0) {
               --menuCursor;
            }

            if(isKeyPressed(2056) && menuCursor < tombstoneMenuLabels.length - 1) {
               ++menuCursor;
            }

            if(menuCursor == 0) {
               if(isKeyPressed(48)) {
                  returnToPreviousState();
                  menuRedraw = true;
               }
            } else if(menuCursor == 1) {
               if(menuPhase == 0) {
                  if(isKeyPressed(48)) {
                     menuPhase = 1;
                  }
               } else if(menuPhase == 1) {
                  if(saveState == 1) {
                     if(isKeyPressed(48)) {
                        saveState = 0;
                     } else if(isKeyPressed(64)) {
                        menuPhase = 0;
                     }
                  } else if(saveState == 2) {
                     if(isKeyPressed(48)) {
                        menuPhase = 0;
                     } else if(isKeyPressed(64)) {
                        menuPhase = 0;
                     }
                  }
               }
            } else if(isKeyPressed(48)) {
               previousLevel = 1;
               currentLevel = homeLevel;
               savedLevel = Actor.hero.level;
               returnX = Actor.hero.x;
               returnY = Actor.hero.y;
               clearTileMap();
               menuRedraw = true;
               enterState(10, 15, null);
            }
         } else if(menuVisible) {
            updateShop();
         }

         if(menuVisible) {
            Actor.guideHold = false;
         }
      }

      if(Actor.guideStepType == 8) {
         Actor.guideHold = true;
         Actor.guideAction = 14;
         if(menuVisible) {
            updateShop();
         }

         for(int i = 0; i < itemTypes.length; ++i) {
            int itemId = -1;
            if(itemTypes[i].name.equals("粗纸符_良")) {
               itemId = itemTypes[i].id;
            }

            if(bagSlots.indexOf(itemId) != -1 && itemId != -1) {
               Actor.guideAction = 14;
               Actor.pendingChange = true;
               Actor.guideHold = false;
               bannerDone = true;
               bannerActive = false;
               Actor.guideStepDone = 1;
               Actor.guideAction = -2;
               Actor.guideAwaited = -2;
               Actor.guideStepType = -2;
               Actor.pendingChange = false;
               Actor.guideHold = false;
            }
         }
      }

      if(Actor.guideAction != -1) {
         if(Actor.guideAction == Actor.guideAwaited && idleTicks == 0 && !Actor.pendingChange) {
            if(Actor.guideStepType == 0 && Actor.guideAction == 10) {
               actors[6].playAction(8, true);
               currentLevel = 5;
               savedHeroX = -1;
               savedHeroY = -1;
               savedLevel = Actor.hero.level;
               savedExp = Actor.hero.exp;
               savedGold = Actor.hero.gold;
               savedHp = Actor.hero.hp;
               savedStrength = Actor.hero.strength;
               savedAgility = Actor.hero.agility;
               savedIntellect = Actor.hero.intellect;
               savedVitality = Actor.hero.vitality;
               savedPoints = Actor.hero.points;
               savedEnergy = Actor.hero.energy;
               savedMaxHp = Actor.hero.maxHp;
               if(!getInstance().loadRequested) {
                  menuTimer = 0;
                  saveState = 0;
                  menuCursor = 0;
                  menuPhase = 0;
                  menuRedraw = false;
                  Actor.hero.setState(Actor.IDLE);

                  RecordStore store = null;
                  saveFailed = false;
                  try {
                     store = RecordStore.openRecordStore("jsctgsms", true);
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out;
                     (out = new DataOutputStream(bytes)).writeInt(currentLevel);
                     out.writeInt(savedHeroX);
                     out.writeInt(savedHeroY);
                     out.writeInt(Actor.hero.level);
                     out.writeInt(Actor.hero.exp);
                     out.writeInt(Actor.hero.gold);
                     out.writeInt(Actor.hero.hp);
                     out.writeInt(Actor.hero.energy);
                     out.writeInt(Actor.hero.maxHp);
                     out.writeShort(Actor.hero.strength);
                     out.writeShort(Actor.hero.agility);
                     out.writeShort(Actor.hero.intellect);
                     out.writeShort(Actor.hero.vitality);
                     out.writeInt(Actor.hero.points);
                     out.writeShort(bagSlots.count);

                     for(int i = 0; i < bagSlots.count; ++i) {
                        CardInfo card = bagSlots.items[i];
                        out.writeShort(card.id);
                        out.writeByte(card.count);
                     }

                     out.writeShort(equipList.count);

                     for(int i = 0; i < equipList.count; ++i) {
                        out.writeShort(equipList.items[i].id);
                     }

                     out.writeShort(skills.size);

                     for(int i = 0; i < skills.size; ++i) {
                        InventoryItem item = (InventoryItem)skills.get(i);
                        out.writeShort(item.id);
                        out.writeByte(item.level);
                     }

                     for(int i = 0; i < 8; ++i) {
                        Object slot;
                        if((slot = shortcutSlots.get(i)) == null) {
                           out.writeByte(-1);
                           out.writeShort(-1);
                        } else if(slot instanceof CardInfo) {
                           out.writeByte(0);
                           out.writeShort(((CardInfo)slot).id);
                        } else {
                           out.writeByte(1);
                           out.writeShort(((InventoryItem)slot).id);
                        }
                     }

                     out.writeShort(counters.length);

                     for(int i = 0; i < counters.length; ++i) {
                        out.writeShort(counters[i]);
                     }

                     if(exploredCells != null) {
                        out.writeByte(exploredCells.length);

                        for(int i = 0; i < exploredCells.length; ++i) {
                           if(exploredCells[i] == null) {
                              out.writeByte(0);
                           } else {
                              out.writeByte(exploredCells[i].length);

                              for(int j = 0; j < exploredCells[i].length; ++j) {
                                 if(exploredCells[i][j] == null) {
                                    out.writeByte(0);
                                 } else {
                                    out.writeByte(exploredCells[i][j].length);

                                    for(int k = 0; k < exploredCells[i][j].length; ++k) {
                                       out.writeBoolean(exploredCells[i][j][k]);
                                    }
                                 }
                              }
                           }
                        }
                     } else {
                        out.writeByte(0);
                     }

                     byte[] data = bytes.toByteArray();
                     if(store.getNumRecords() > 0) {
                        store.setRecord(1, data, 0, data.length);
                     } else {
                        store.addRecord(data, 0, data.length);
                     }

                     store.closeRecordStore();
                     out.close();
                  } catch (Exception e) {
                     ErrorLogger.log(e, "!!!save ");
                     saveFailed = true;
                     closeStore(store);
                  }
               }

               Actor.guideStepDone = 1;
               bannerDone = true;
               Actor.pendingChange = false;
               bannerActive = false;
               getInstance().enterState(10, 15, null);
            } else {
               Actor.guideStepDone = 1;
               bannerDone = true;
               Actor.pendingChange = false;
            }
         } else if(Actor.guideAction == Actor.guideAwaited && idleTicks == 0 && Actor.pendingChange) {
            Actor.guideStepDone = 1;
            bannerDone = true;
            Actor.pendingChange = false;
         }
      }

   }

   public static void showBanner(final String text) {
      scrollTextX = 240;
      bannerActive = true;
      bannerDone = false;
      bannerText = text;
      clearKeys();
   }

   private static void hideBanner() {
      bannerActive = false;
      bannerDone = true;
   }

   public static void clearBanner() {
      hideBanner();
      bannerText = null;
   }

	private static boolean synthesize(final CardInfo item) {
		int i = 0;
		int idA = 0;
		int idB = 0;
		int idC = 0;

		int slot = -1;

		if (Actor.hero.gold < item.power) {
			// 金钱不足
			getInstance().showMessage("金钱不足", true, false);
			return false;
		}
		for (i = 0; i < recipeList.length; i++) {

			if (item.name.equals(recipeList[i].result)) {
				if (recipeList[i].ingredientA != -1) {
					if (recipeList[i].countA > bagSlots
							.countOf(itemTypes[recipeList[i].ingredientA])) {
						// 数量不足
						getInstance().showMessage("数量不足！无法合成！", true, false);
						craftConfirm = false;
						craftDone = false;
						craftLocked = false;
						craftCancelled = false;
						craftStep = 0;
						return false;
					}

					idA = 1;
				}

				if (recipeList[i].ingredientB != -1) {
					if (recipeList[i].countB > bagSlots
							.countOf(itemTypes[recipeList[i].ingredientB])) {
						// 数量不足
						getInstance().showMessage("数量不足！无法合成！", true, false);
						craftConfirm = false;
						craftDone = false;
						craftLocked = false;
						craftCancelled = false;
						craftStep = 0;
						return false;
					}

					idB = 1;
				}

				if ((recipeList[i].ingredientC != -1)
						&& (recipeList[i].ingredientC != 146)) {
					if (recipeList[i].countC > bagSlots
							.countOf(itemTypes[recipeList[i].ingredientC])) {
						// 数量不足
						getInstance().showMessage("数量不足！无法合成！", true, false);
						craftConfirm = false;
						craftDone = false;
						craftLocked = false;
						craftCancelled = false;
						craftStep = 0;
						return false;
					}

					idC = 1;
				}

				if ((recipeList[i].ingredientC == -1)
						|| (recipeList[i].ingredientC == 146)) {
					idC = 1;
				}

				if ((idA != 0) && (idB != 0) && (idC != 0)
						&& (Actor.guideStepType == 8)) {
					Actor.hero.gold -= item.power;

					for (int k = 0; k < recipeList[i].countA; k++)
						bagSlots.remove(itemTypes[recipeList[i].ingredientA]);
					for (int k = 0; k < recipeList[i].countB; k++)
						bagSlots.remove(itemTypes[recipeList[i].ingredientB]);
					for (int k = 0; k < recipeList[i].countC; k++)
						bagSlots.remove(itemTypes[recipeList[i].ingredientC]);

					getInstance().showMessage("合成成功", true, false);

					bagSlots.add(item);

					craftConfirm = false;
					craftDone = false;
					craftLocked = false;
					craftCancelled = false;
					craftStep = 0;

					return true;
				} else {
					if (!craftCancelled) {
						if ((idA != 0) && (idB != 0) && (idC != 0)
								&& (RandomUtil.nextInt(0, 100) <= recipeList[i].chance)) {
							Actor.hero.gold -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (GameCanvas.equipList
										.idIfPresent(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									GameCanvas.equipList
											.get(recipeList[i].ingredientA).equipped = false;

									Actor.hero.equipAttack -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.equipDefense -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									Actor.hero.attack -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.defense -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).defense;

									Actor.hero
											.refreshStats(Actor.hero.level);

									slot = GameCanvas.equipList
											.indexOf(recipeList[i].ingredientA);
								}
								bagSlots.remove(itemTypes[recipeList[i].ingredientA]);
							}

							for (int k = 0; k < recipeList[i].countB; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientB]);
							for (int k = 0; k < recipeList[i].countC; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientC]);

							getInstance().showMessage("合成成功", true, false);

							bagSlots.add(item);

							if (slot > -1) {

								GameCanvas.equipList.set(item, slot);
								item.equipped = true;
								bagSlots.get(item.id).equipped = true;

							}
							craftConfirm = false;
							craftDone = false;
							craftLocked = false;
							craftCancelled = false;
							craftStep = 0;

							return true;
						} else {
							 
							Actor.hero.gold -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (equipList
										.idIfPresent(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									equipList.get(recipeList[i].ingredientA).equipped = false;

									Actor.hero.equipAttack -= equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.equipDefense -= equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									Actor.hero.attack -= equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.defense -= equipList
											.get(recipeList[i].ingredientA).defense;

									Actor.hero
											.refreshStats(Actor.hero.level);
								}
								bagSlots.remove(itemTypes[recipeList[i].ingredientA]);
							}

							for (int k = 0; k < recipeList[i].countB; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientB]);
							for (int k = 0; k < recipeList[i].countC; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientC]);
						}
					} else {
						if ((idA != 0) && (idB != 0) && (idC != 0)) {
							 
							Actor.hero.gold -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (equipList
										.idIfPresent(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									equipList.get(recipeList[i].ingredientA).equipped = false;

									Actor.hero.equipAttack -= equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.equipDefense -= equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									Actor.hero.attack -= equipList
											.get(recipeList[i].ingredientA).attack;
									Actor.hero.defense -= equipList
											.get(recipeList[i].ingredientA).defense;

									Actor.hero
											.refreshStats(Actor.hero.level);

									slot = equipList
											.indexOf(recipeList[i].ingredientA);
								}
								bagSlots.remove(itemTypes[recipeList[i].ingredientA]);
							}

							for (int k = 0; k < recipeList[i].countB; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientB]);
							for (int k = 0; k < recipeList[i].countC; k++)
								bagSlots.remove(itemTypes[recipeList[i].ingredientC]);

							getInstance().showMessage("合成成功", true, false);

							bagSlots.add(item);

							if (slot > -1) {

								equipList.set(item, slot);
								item.equipped = true;
								bagSlots.get(item.id).equipped = true;

							}
							craftConfirm = false;
							craftDone = false;
							craftLocked = false;
							craftCancelled = false;
							craftStep = 0;

							return true;
						}
					}
				}
			}
		}

		craftConfirm = false;
		craftDone = false;
		craftLocked = false;
		craftCancelled = false;

		getInstance().showMessage("合成失败！", true, false);

		return false;
	}

	static void startText(final String text,
			final boolean clearBackground, final boolean skippable,
			final Image picture) {
		textLines = TextWrapper.wrap(text, font, 240, '^');
		textBlockHeight = textLines.length * lineHeight;
		textTop = 320;
		finished = false;
		messageActive = true;
		blinkEnabled = false;
		messageTimer = 0;
		GameCanvas.clearBackground = clearBackground;
		messageIcon = picture;
		GameCanvas.skippable = skippable;
	}

	private static void scrollText() {
		textTop -= 2;
		final int textBottom =  textTop + textBlockHeight;

		// stop scrolling once the text has moved fully into view
		if (textBottom < 288) {
			textTop += 2;
			blinkEnabled = true;

			if (skippable && messageTimer++ > 40) {
				finished = true;
				endText();
			}
		}
	}

	private static void endText() {
		blinkEnabled = false;
		messageActive = false;
		textLines = null;
		finished = true;

		releaseImage(messageIcon);

		waitMillis(50);

		if (messageIcon != null) {
			startFade(0);
			messageIcon = null;
		}

		if (getInstance().gameOver) {

			getInstance().enterState(4, 15, null);

			getInstance().gameOver = false;
			resetDialog();
		}
	}

	private static void drawText(final ImageDrawer painter, final Graphics g) {
		if (clearBackground) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}

		if (messageIcon != null) {
			painter.drawImage(messageIcon, 120, 35, 0,
					Graphics.HCENTER | Graphics.TOP);

			painter.drawImage(loadImage(50), 0, 0, 0, 0);

			g.setClip(0, 35 + messageIcon.getHeight() + 10,
					240, 320 - (35 + messageIcon.getHeight() + 10));
		}

		for (int i = 0; i < textLines.length; ++i) {
			g.setColor(0x333333);
			g.drawString(textLines[i], 121, (i * lineHeight)
					+ textTop + 1, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString(textLines[i], 120, (i * lineHeight)
					+ textTop, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * 暂停游戏
	 */
	private void pauseGame() {
		gamePaused = true;
		pausedBySystem = true;
		stopCurrentSound();
		clearKeys();
	}

	/**
	 * 继续游戏
	 */
	private void resumeGame() {
		gamePaused = false;
		pausedBySystem = false;
		playSound(currentSound, currentLoops);
		clearKeys();
	}

	/** Draws a string with a one-pixel outline in outlineColor around it. */
	public static void drawOutlinedString(Graphics g, String text, int x, int y,
			int outlineColor, int color, int anchor) {
		g.setFont(font);
		g.setColor(outlineColor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x + 1, y + 1, anchor);
		g.drawString(text, x - 1, y - 1, anchor);
		g.drawString(text, x + 1, y - 1, anchor);
		g.drawString(text, x - 1, y + 1, anchor);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	private void drawPaused(final ImageDrawer painter, final Graphics g) {
		g.setColor(0);
		g.drawString("暂停中", 121, 161, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xffffff);
		g.drawString("暂停中", 120, 160, Graphics.HCENTER | Graphics.TOP);
		addRightKey(painter);
	}

	private void updatePaused() {
		if (isKeyPressed(64)) {
			resumeGame();
			clearKeys();
		}
	}

	/**
	 * 玩家暂停：右软键继续游戏，左软键打开游戏菜单
	 */
	private void updateUserPaused() {
		if (isKeyPressed(65536)) {
			resumeGame();
			openGameMenu();
		} else {
			updatePaused();
		}
	}

	private static void loadSettings() {
		DataReader d = null;
		try {
			d = new DataReader("jsctgsmssms");

			dataLoaded = d.readValue();
			d.readValue();
			d.readValue();
			d.readValue();
			demoMode = d.readValue();
			d.readValue();
			d.readValue();
			d.readValue();
			d.readValue();
			d.readInt();
			versionLimit = d.readInt();
			d.readValue();
			d.finish();
		} catch (Exception e) {
		} finally {
			try {
				d.close();
			} catch (Exception e) {
			}
		}
	}

	private void drawDebugInfo(Graphics g) {
		if (System.currentTimeMillis() - lastFpsTime > 3000) {
			lastFpsTime = System.currentTimeMillis();
			fps = 0;
		}
		fps++;
		
		g.setClip(0, 0, 240, 320);
		if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
			minFreeMemory = Runtime.getRuntime().freeMemory();
		}
		g.setColor(0xFF);
		g.drawSubstring("-------------------------------------------------", 0, 0, 0, 0, 0);
		g.setColor(0xff0000);
		g.setFont(font);
		g.drawString("use" + (minFreeMemory / 1024) + "KB", 0, 0, 0);
		g.drawString("free:"  + (Runtime.getRuntime().freeMemory() / 1024) + "KB", 0, 30, 0);
		g.drawString("map:" + currentLevel, 0, 50, 0);
	}
}
