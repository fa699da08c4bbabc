package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 游戏画布
 *
 */
public final class GameCanvas extends BaseCanvas implements Runnable {
    public boolean menuOpen;
    public boolean active2;

    // -----------------------------------------------------------------------
    // 字体常量
    // -----------------------------------------------------------------------
    public static Font font;
    /**
     * 单个字符宽度
     */
    public static final int charWidth;
    /**
     * 行高
     */
    public static final int lineHeight;

    public static int frameCount;
    public static boolean dialogOpen;
    public boolean busy;
    public int messageTicks;

    // -----------------------------------------------------------------------
    // 运行时状态
    // -----------------------------------------------------------------------

    public static final String[] equipMenuItems;

    public static ObjectList config;

    /**
     * 道具类型，来自/Property.bin
     */
    public static CardInfo[] itemTypes;
    /**
     * 法术类型，来自/magic.bin
     */
    public static InventoryItem[] cardTypes;

    /**
     * 全局计数器
     */
    public static short[] counters;
    /**
     * 用于播放声音
     */
    public static Player[] players;
    /**
     * 是否开启音乐
     */
    public static boolean musicOn;
    /**
     * 当前播放的声音编号
     */
    public static int currentSound;
    /**
     * 循环次数
     */
    public static int currentLoops;
    /**
     * 上次加载或停止声音的时间
     */
    public static long lastSoundTime;
    public static boolean soundMuted;

    /**
     * 场景文件数据
     */
    public static byte[] mapData;
    /**
     * tileData长度
     */
    public static int mapIndex;
    public static byte[] tileData;
    /**
     * 场景实体数量
     */
    public static int actorCount;
    /**
     * 场景路径数量
     */
    public static int pathCount;
    /**
     * 场景路径数据
     */
    public static short[] pathData;
    public static int[] spriteOffsets;
    /**
     * 实体数据起始位置
     */
    public static int[] spriteStarts;
    /**
     * 实体区域数据，每个实体4个值
     */
    public static short[] spriteRects;

    public static int bankCount;
    public static short[] bankIds;
    public static short[] bankSizes;
    public static short[][] bankFrames;
    public static byte[][][] bankData;
    /**
     * 实体数据之后的位置
     */
    public static int dataEnd;

    /**
     * 动画用到的图片
     */
    public static Image[] icons;

    /**
     * 动画集合
     */
    public static Animation[] animations;
    /**
     * 动画数量
     */
    public static int animationCount;
    /**
     * 动画标记
     */
    public static int[] animationFlags;

    /**
     * 实体列表
     */
    public static Actor[] actors;
    /**
     * 可见实体列表
     */
    public static Actor[] effects;
    /**
     * 可见实体数量
     */
    public static int effectCount;
    /**
     * 实体数量
     */
    public static int activeCount;
    /**
     * 实体最大数量
     */
    public static int maxSprites;
    /**
     * 下一个可用实体编号
     */
    public static int freeIndex;
    /**
     * 已创建实体数量
     */
    public static int pendingSpawns;
    /**
     * 对话框是否显示
     */
    public static boolean dialogVisible;
    /**
     * 对话框标题
     */
    public static String statusText;
    /**
     * 对话框文本行
     */
    public static String[] dialogLines;
    /**
     * 对话框当前页
     */
    public static int lineScroll;
    /**
     * 对话框行数
     */
    public static int lineTotal;
    /**
     * 对话是否已读完
     */
    public static boolean dialogDone;
    /**
     * 每页显示的行数
     */
    public static final int linesPerPage;
    /**
     * 标题框宽度
     */
    public static int titleWidth;
    /**
     * 标题框高度
     */
    public static final int titleBoxHeight;
    /**
     * 标题框Y坐标
     */
    public static final int titleY;
    /**
     * 对话人物到头像动作的映射表
     */
    public static final byte[] sceneIndexMap;
    /**
     * 对话框头像
     */
    public static Actor dialogSprite;
    /**
     * 头像是否显示在左侧
     */
    public static boolean portraitOnLeft;
    /**
     * 淡入淡出
     */
    public static boolean fadeIn;
    public static boolean fadeDone;
    public static int fadeTarget;
    public static int fadeStep;
    /**
     * 镜头
     */
    public static Viewport viewport;
    public static Actor playerActor;
    public static boolean transitionDone;
    /**
     * 当前地图
     */
    public static int currentMap;
    public static short[][] tileMap;
    public static boolean[][][] collisionMap;
    public static int mapWidth;
    public static int mapHeight;
    public static int cursorX;
    public static int cursorY;
    public static Image tileSheet;
    /**
     * 相机定位
     */
    public static int cameraX;
    public static int cameraY;
    public static boolean needsFullRedraw;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    /**
     * 是否暂停
     */
    public static boolean paused;
    /**
     * 声音数量
     */
    public static int playerCount;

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
                entry.flag = in.readByte();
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
            cardTypes =
                new InventoryItem[count = in.readUnsignedShort()];
            for (int i = 0; i < count; ++i) {
                InventoryItem entry;
                (entry = new InventoryItem()).index = i;
                entry.name = in.readUTF();
                entry.description = in.readUTF();
                entry.type = in.readByte();
                entry.cost = in.readShort();
                entry.power = (short) in.readByte();
                entry.level = (short) in.readByte();
                entry.hp = in.readShort();
                entry.attack = in.readShort();
                entry.defense = in.readShort();
                entry.speed = in.readShort();
                entry.rarity = (short) in.readByte();
                entry.range = (short) in.readByte();
                entry.count = (short) in.readByte();
                entry.mana = in.readShort();
                entry.damage = in.readShort();
                entry.armor = in.readShort();
                entry.luck = in.readShort();
                entry.cooldown = in.readShort();
                entry.groupId = in.readShort();
                entry.slot = in.readShort();
                entry.flag = in.readShort();
                entry.upgradeId = in.readShort();
                cardTypes[i] = entry;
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
                    openEntry("/sd.bin", index);
                byte[] buf = new byte[entrySize(index)];
                in.readFully(buf);
                InputStream inst =
                    new ByteArrayInputStream(buf);
                players[index] =
                    Manager.createPlayer(inst, "audio/midi");
                players[index].realize();
                ((VolumeControl)
                    ((Controllable) players[index])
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
        if (!musicOn || paused || soundMuted) return;
        if (players == null) {
            try {
                DataInputStream in = openEntry("/sd.bin", 0);
                in.close();
                players = new Player[playerCount];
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
                "".getClass().getResourceAsStream("/s.bin")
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
                openEntry("/c.bin", index);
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
        mapIndex = readByteAt(mapData, i);
        ++i;
        tileData = new byte[mapIndex];
        for (int k = 0; k < mapIndex; ++k) {
            tileData[k] = readByteAt(mapData, i);
            ++i;
        }
        pathCount = readIntAt(mapData, i, 2);
        i += 2;
        pathData = new short[pathCount];
        int j = 0;
        while (j < pathCount) {
            pathData[j] = (short) readIntAt(mapData, i, 2);
            ++j;
            i += 2;
        }
        actorCount = readIntAt(mapData, i, 2);
        i += 2;
        spriteStarts = new int[actorCount];
        spriteRects = new short[actorCount * 4];
        spriteOffsets = new int[actorCount];
        for (int l = 0; l < actorCount; ++l) {
            spriteStarts[l] = i;
            spriteOffsets[l] = readIntAt(mapData, i + 4, 4);
            spriteRects[l * 4] = (short) readIntAt(mapData, i + 10 + 3 + 1, 2);
            spriteRects[l * 4 + 1] = (short) readIntAt(mapData, i + 12 + 3 + 1, 2);
            spriteRects[l * 4 + 2] = (short) readIntAt(mapData, i + 14 + 3 + 1, 2);
            spriteRects[l * 4 + 3] = (short) readIntAt(mapData, i + 16 + 3 + 1, 2);
            i += 6 + readIntAt(mapData, i, 2);
        }
        dataEnd = i;
        activeCount = actorCount;
    }

    private static void clearScene() {
        mapIndex = 0;
        tileData = null;
        actorCount = 0;
        pathCount = 0;
        pathData = null;
        spriteOffsets = null;
        spriteStarts = null;
        spriteRects = null;
    }

    private static void clearBanks() {
        bankCount = 0;
        bankIds = null;
        bankSizes = null;
        bankFrames = (short[][]) null;
        bankData = (byte[][][]) null;
    }

    /**
     * 解析场景数据末尾的分组数据
     */
    private static void parseBanks() {
        int i = GameCanvas.dataEnd;
        bankCount = readByteAt(mapData, i);
        if (bankCount != 0) {
            ++i;
            bankIds = new short[bankCount];
            bankSizes = new short[bankCount];
            bankFrames = new short[bankCount][];
            bankData = new byte[bankCount][][];
            for (int j = 0; j < bankCount; ++j) {
                bankIds[j] = readShortAt(mapData, i);
                i += 2;
                byte len = readByteAt(mapData, i);
                ++i;
                bankSizes[j] = len;
                bankFrames[j]
                    = new short[len];
                bankData[j] = new byte[len][];
                for (int k = 0; k < len; ++k) {
                    bankFrames[j][k]
                        = readShortAt(mapData, i);
                    i += 2;
                    byte size = readByteAt(mapData, i);
                    ++i;
                    bankData[j][k] = new byte[size * 10];
                    copyBytes(mapData, i, bankData[j][k]);
                    i += bankData[j][k].length;
                }
            }
        }
    }

    private static void clearAnimations() {
        icons = null;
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
                (in = openEntry("/a.bin", index)).readUnsignedShort();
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
        if (icons == null) {
            icons = new Image[SpriteNames.iconFiles.length];
        }
        Animation anim;
        if (((anim = animations[animIndex]).flags & 1) != 0) return;
        for (int i = 0; i < anim.imageIds.length; ++i) {
            int fileIdx = anim.imageIds[i];
            try {
                if (icons[fileIdx] == null) {
                    icons[fileIdx] = Image
                        .createImage("/" + SpriteNames.iconFiles[fileIdx]);
                }
            } catch (IOException e) {
                ErrorLogger.log(e, "   error animation image" + SpriteNames.iconFiles[fileIdx]);
            }
        }
        for (int i = 0; i < activeCount; ++i) {
            if (actors[i] != null
                && actors[i].animation != null
                && actors[i].animationId == animIndex
            ) {
                actors[i].frames = new Image[anim.imageIds.length];
                for (int idx = 0; idx < anim.imageIds.length; ++idx) {
                    actors[i].frames[idx] = icons[anim.imageIds[idx]];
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
            icons[fileIdx] = null;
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
        effectCount = 0;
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
        effectCount = 0;
        activeCount = 0;
        actors = new Actor[maxSprites];
        effects = new Actor[maxSprites];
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
     * @param spriteName 动画索引
     * @param slot       位置
     * @return 实体
     */
    public static Actor createSprite(int spriteName, int slot) {
        loadAnimation(spriteName);
        loadAnimationImages(spriteName);
        Actor sprite = actors[--freeIndex].init(
            freeIndex, spriteName, slot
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
            int tempIndex = index;
            actors[index].reset();
            actors[index].slot = tempIndex;
            actors[index].setFlag(28, true);
        } else {
            for (int i = index;
                 i < activeCount && index < activeCount;
                 ++i) {
                if (actors[i].slot <= -1) continue;
                actors[i + 1].slot--;
                actors[i].slot = -1;
                actors[i].reset();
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
            effects[effectCount] = sprite;
            ++effectCount;
        }
    }

    /**
     * 重新收集可见实体
     */
    public static void collectVisibleSprites() {
        effectCount = 0;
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
        frameCount = 240;
        Actor.caption = "";
        dialogOpen = false;
        portraitOnLeft = false;
        dialogVisible = true;
        dialogDone = false;
        lineScroll = 0;
        statusText = title;
        dialogLines = TextWrapper.wrap(
            text, GameCanvas.font, 236, '^');
        lineTotal = dialogLines.length;
        if (place != -1
            && sceneIndexMap[place] != -1
        ) {
            dialogSprite = new Actor();
            dialogSprite.animation = loadAnimation(51);
            dialogSprite.frames
                = new Image[dialogSprite.animation.imageIds.length];
            int i = 0;
            while (i < dialogSprite.animation.imageIds.length) {
                dialogSprite.frames[i]
                    = icons[dialogSprite
                    .animation.imageIds[i]];
                ++i;
            }
            if (sceneIndexMap[place] <= 5) {
                portraitOnLeft = true;
            } else {
                portraitOnLeft = false;
            }
            dialogSprite.setAction(
                sceneIndexMap[place], true);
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
     * @param tinyGL   屏幕绘制类
     * @param graphics 画布
     */
    private static void drawDialog(ImageDrawer tinyGL, Graphics graphics) {
        if (dialogVisible) {
            if (!statusText.equals("")
                && !statusText.equals("无")
                ) {
                if (portraitOnLeft) {
                    dialogSprite.draw(
                        tinyGL, 1, 273, false, false);
                } else {
                    dialogSprite.draw(tinyGL,
                        240, 273, false, false);
                }
            }
            if (portraitOnLeft) {
                if (!statusText.equals("")
                    && !statusText.equals("无")
                    ) {
                    titleWidth =
                        statusText.length() * charWidth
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
                        statusText,
                        45,
                        titleY + 2,
                        0);
                }
            } else if (!statusText.equals("")
                    && !statusText.equals("无")
                    ) {
                titleWidth =
                    statusText.length() * charWidth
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
                    statusText,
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
        statusText = null;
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
        fadeIn = true;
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
        fadeIn = true;
        fadeDone = false;
    }

    private static void updateFade() {
        if (!fadeIn) return;
        if (fadeTarget % 2 == 1) {
            ++fadeStep;
            if (fadeStep >= 10) {
                fadeDone = true;
                fadeIn = false;
                fadeStep = 10;
            }
        } else {
            --fadeStep;
            if (fadeStep < 0) {
                fadeDone = true;
                fadeIn = false;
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

    private static void initTransition() {
        viewport = new Viewport(0, 0, 240, 320, 120, 256);
        viewport.setBounds(0, 0,
            mapPixelWidth, mapPixelHeight);
    }

    private static void startTransition(Actor focus) {
        playerActor = focus;
        if (playerActor == null) {
            playerActor = new Actor();
        }
        viewport.moveToX(playerActor.x, 0, 0, true);
        viewport.moveToY(playerActor.y, 0, 0, true);
        transitionDone = viewport.update();
        needsFullRedraw = true;
    }

    private static void clearTransition() {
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
        currentMap = mapId;
        if (currentMap == -1) {
            return;
        }
        tileSheet = loadImage(62);
        if (collisionMap == null) {
            collisionMap = new boolean[9][][];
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
                if (collisionMap[mapId] == null) {
                    collisionMap[mapId] =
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
        currentMap = mapId;
        collisionMap[mapId][row][col] = true;
        cameraX = 0;
        cameraY = 0;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
    }

    private static void clearTileMap() {
        tileSheet = null;
        releaseImage(62);
        tileMap = (short[][]) null;
        mapWidth = 0;
        mapHeight = 0;
        cursorX = 0;
        cursorY = 0;
        cameraX = 0;
        cameraY = 0;
        currentMap = -1;
    }

    private static void drawTileMap(
        ImageDrawer gl, Graphics g) {
        if (currentMap == -1) return;
        int minX = GameCanvas.cameraX;
        int maxX = GameCanvas.mapWidth;
        int minY = GameCanvas.cameraY;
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
                    - (GameCanvas.cameraX << 4) - 2;
                int dy = 136 + (row << 4)
                    - (GameCanvas.cameraY << 4)
                    - 2;
                int src = tileId << 4;
                if (tileId < 0) continue;
                if (collisionMap[currentMap][row][col]) {
                    gl.drawRegion(tileSheet, src, 0, 16, 16,
                        flip, dx, dy, 0);
                    if ((cursorX == col)
                        && (cursorY == row)) {
                        gl.drawRegion(tileSheet, 7 << 4, 0, 16, 16,
                            0, dx, dy, 0);
                    }
                }
            }
        }
    }

}
