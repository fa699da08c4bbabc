package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas implements Runnable {

    public boolean menuOpen;
    public boolean menuActive;
    public boolean active2;
    public boolean loadRequested;
    public boolean keyHeld;
    public boolean dragging;
    public boolean started;

    public static Font smallFont = Font.getFont(0, 0, 8);
    public static Font font;
    public static final int charWidth;
    public static final int titleY;
    public static final int lineHeight;
    public static final int saveSlotCount;
    public static final int digitWidth;

    private int lastEventId;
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
    public static int barY;
    public static final int[] animFrames;

    public int sceneTimer;
    public static final int[] menuItems;
    public int selectedIndex;
    public static boolean sceneReady;
    public static int listTop;
    public static int quantity;
    public static int listSize;
    public static int actionCount;
    public static boolean active;
    public ItemList currentScene;
    public static int scrollX;
    public static boolean dialogOpen;
    public boolean busy;
    public int messageX;
    public static final int scrollStep;
    public static boolean fading;
    public static int offsetX;
    public static int offsetY;
    public static ItemList bagList;
    public static short[] counters;
    public static boolean musicOn;
    public static int currentSound;
    public static int currentLoops;
    public static byte[] sceneData;
    public static int sceneDataPos;
    public static byte[] actorData;
    public static int actorCount;
    public static int dataEnd;
    public static short[] pathData;
    public static int[] tileIds;
    public static int[] tileFlags;
    public static short[][] tileMap;
    public static byte[][][] frameData;
    public static int mapCols;
    public static int mapRows;
    public static int levelLoadCount;
    public static Actor focusActor;
    public static boolean dialogOpen2;
    public static boolean loadDone;
    public static boolean hidden;
    public static Image[] images;
    public static Animation[] animations;
    public static int animationCount;
    public static int[] imageRefs;
    public static Actor[] actors;
    public static Actor[] effects;
    public static int effectCount;
    public static int activeCount;
    public static int freeIndex;
    public static int pendingSpawns;
    public static boolean mapLoaded;
    public static boolean drawEnabled;
    public static boolean fadeIn;
    public static boolean hudVisible;
    public static int fadeTarget;
    public static int fadeStep;
    public static Viewport viewport;
    public static Actor playerActor;
    public static boolean transitionDone2;
    public static boolean[][][] collisionMap;
    public static int category;
    public static int cursorRow;
    public static int cursorCol;
    public static int cursorLayer;
    public static boolean menuRedraw;
    public static int saveState;
    public static int blinkTimer;
    public static boolean retryRequested;
    public static boolean soundEnabled;
    public static boolean gameReady;
    public static String[] textLines;
    public static int textBlockHeight;
    public static int textAreaHeight;
    public static boolean finished;
    public static boolean messageActive;
    public static int messageTimer;
    public static boolean clearBackground;
    public static Image messageIcon;
    public static boolean blinkEnabled;

    private void finishTransition() {
        if (transitionPending && progress >= progressMax) {
            transitionDone = false;
            lastEventId = eventId;
            progress = progressMax;
            clearPending();
            updateCounts();
            updateLogic();
            if ((flags & 0x10) != 0) {
                playSound(currentSound, currentLoops);
            }
        }
    }

    private void drawLoadingBar(Painter g, Graphics gr)
    {
        fillBackground(gr,0);
        int percent = (progress * 100 / progressMax);
        int segments = percent * 13 / 100;
        for(int i = 0; i < segments; i++)
        {
            if(progress%10<5)
            {
                g.draw(1, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
            else
            {
                g.draw(0, loadImage(55), 40 + i * 12, barY, 0, 0, 6, 11);
            }
        }
    }

    private void resetAnimation() {
        captureFrames(animFrames);
        sceneTimer = 0;
    }

    private static void restoreFrames() {
        applyFrames(animFrames);
    }

    private void tickSceneTimer() {
        sceneTimer++;
        if (sceneTimer > 90) {
            enterState(2, 6, null);
        }
    }

    private void drawIntro(Graphics gr)
    {
        fillBackground(gr,0xffffff);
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

    private static void loadIntroImage() {
        loadImage(61);
    }

    private static void unloadIntroImage() {
        unloadImage(61);
    }

    private void drawMenuPanels(Painter g, Graphics gr)
    {
        fillBackground(gr,0);
        drawFooter(g);
        drawTopPanel(g);
        drawSideBar(g);
    }

    private void handleSoundToggle() {
        if (BaseCanvas.isKeyDown(48))
        {
            musicOn = true;
            enterState(4,7, null);

        }
        else if (BaseCanvas.isKeyDown(64))
        {
            musicOn = false;
            enterState(4,7, null);
        }

    }

    private static void loadMenuImages() {
        loadImage(61);
    }

    private static void unloadMenuImages() {
        unloadImage(61);
    }

    private void drawSkipScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0);
        gr.setColor(0xffffff);
        gr.drawString("跳过开场", 120, 160, 1 | 16);
        drawCursor(g);
    }

    private void handleSkipInput() {
        if (BaseCanvas.isKeyDown(48) )
        {
            enterState(4,7, null);

        }

    }

    private void resetMenuSelection() {
        selectedIndex = 0;
        captureFrames(menuItems);
        playSound(0, -1);
    }

    private static void clearMenuItems() {
        applyFrames(menuItems);
    }

    private void drawMainMenu(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        gr.setColor(0xff0000);
        g.draw( loadImage(5), 0, 0, 0, 0);
        g.draw( loadImage(14), 120, 250, 0, 0x11);
        g.draw(selectedIndex ,loadImage(6), 120, 254, 0,0x11, 120, 37);
        drawCursor(g);
        drawMenuOverlay(g,gr);
    }

    private void handleMenuInput() {
        if(BaseCanvas.isKeyDown(4) )
        {
            if(selectedIndex>0)
            {
                selectedIndex--;
            }

        }
        if(BaseCanvas.isKeyDown(8) )
        {
            if(selectedIndex+1<6)
            {
                selectedIndex++;
            }
        }
        else if(BaseCanvas.isKeyDown(48))
        {
            switch(selectedIndex)
            {
                case 0:
                    counters[0]=1;
                    keyHeld=true;
                    enterState(10, 15, null);
                    break;
                case 1:
                    if(hasSavedGame())
                    {
                        loadRequested=true;
                    }
                    enterState(10, 15, null);
                    break;

                case 2:
                    enterState(7, 4, new Integer[]{new Integer(4)});
                    break;
                case 3:
                    enterState(6, 4, null);
                    break;
                case 4:
                    enterState(5, 4, null);
                    break;
                case 5:
                    active2=true;
                    break;
            }
        }

        updateKeys(keys);
    }

    private static void showAboutDialog() {
        String about="关于^"+"示例工作室独家发行^"+"games.example"+"^"+"客服电话：000-00000000"+"^"+"客服信箱：service@games.example";
        startText(about, false, false, null);

    }

    private static void cleanupMemory() {
        endText();
        System.gc();
    }

    private void handleBackInput() {
        if (BaseCanvas.isKeyDown(64)) {
            enterState(4, 2, null);
        }
    }

    private void advanceAfterMessage() {
        if (!messageActive) {
            enterState(4, 2, null);
        }
    }

    private void drawHelpScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        drawTextPage(g,gr);
        drawCardPanel(g);

    }

    private static void showHelpText() {
        String help="-帮助-^-游戏中-"+"^"+"2.4.6.8键:控制人物移动"+"^"+"确认键.5键:攻击"+"^"+"1.3.7.9键:快捷键"+"^"+"*.#键:切换快捷栏"+"^"+"左右软键:菜单及暂停"+"^^-菜单界面-^2.4.6.8键:选择"+"^"+"确认键.5键:确认"+"^"+"左右软键:确认及返回";
        startText(help,false,false,null);

    }

    private static void cleanupHelp() {
        endText();
        System.gc();
    }

    private void handleHelpInput() {
        if (BaseCanvas.isKeyDown(64)) {
            enterState(4, 2, null);
        }

    }

    private void advanceAfterHelp() {
        if (!messageActive) {
            enterState(4, 2, null);
        }
    }

    private void drawAboutScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        drawCardPanel(g);
    }

    private static void loadSoundOnImage() {
        loadImage(11);
    }

    private static void unloadSoundOnImage() {
        unloadImage(11);
    }

    private void toggleMusic() {
        if (BaseCanvas.isKeyDown(64)) {
            enterState(((Integer)eventArgs[0]).intValue(), 2, null);
        } else if (BaseCanvas.isKeyDown(48)) {
            musicOn = !musicOn;
            if (musicOn) {
                playSound(currentSound, currentLoops);
            } else {
                stopCurrentSound();
            }
        }
    }

    private void drawSoundScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        gr.drawImage(loadImage(11), 120, 160, 3 );
        gr.setColor(0x6b3a8b);
        if(musicOn)
        {
            gr.drawString("关闭音乐",120, 160,1|16);
        }
        else
        {
            gr.drawString("打开音乐",120, 160, 1| 16);
        }
        drawCursor(g);
        drawCardPanel(g);
    }

    private static void enterTitleScreen() {
        loadImage(3);
        playSound(2, -1);
    }

    private static void leaveTitleScreen() {
        unloadImage(3);
    }

    private void handleTitleInput() {
        if (BaseCanvas.isKeyDown(64)) {
            enterState(4, 15, null);
        }
    }

    private void drawTitleScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        g.draw(loadImage(3), 120, 160,0,3);
        drawCardPanel(g);
    }

    private void handleExitInput() {
        if (BaseCanvas.isKeyDown(64)) {
            chooseNextScene();
            BaseCanvas.clearKeys();
        }
    }

    private void drawStatusScreen(Painter g, Graphics gr)
    {
        fillBackground(gr,0 );
        drawTileMap(g,gr);
        drawCardPanel(g);
    }

    private void openGameMenu() {
        enterState(37, 4, null);
    }

    private void chooseNextScene() {
        if (retryRequested) {
            enterState(10, 0, null);
        } else {
            enterState(20, 0, null);
        }
        retryRequested = false;
    }

    private void resetGameState() {
        dialogOpen = false;
        gameReady = true;
        hudVisible = true;
        menuRedraw = true;
        drawEnabled = true;
        active = true;
        finished = true;
        dialogOpen2 = false;
        focusActor = null;
        fadeIn = false;
        fadeTarget = 1;
        fadeStep = 0;
        mapLoaded = false;
        if (soundEnabled) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        if (sceneReady) {
            sceneReady = true;
        } else {
            sceneReady = false;
        }
        fading = false;
        loadDone = false;
        hidden = false;
        dialogOpen2 = false;
        menuRedraw = true;

        if (loadRequested) {
            loadGame();
        }

        if (keyHeld) {
            collisionMap = null;
            cursorLayer = -1;
            cursorRow = -1;
            cursorCol = -1;
            category = 0;
            collisionMap = null;
            initFlags();
        }

        initSprites();
        loadScene(category);
        parseScene();
        parseBanks();
        for (int i = 0; i < pathData.length; i++) {
            short path;
            loadAnimation(path = pathData[i]);
        }
        loadLevel(0, category);
        initLevelLayout();
        for (int i = 0; i < pathData.length; i++) {
            short path;
            loadAnimationImages(path = pathData[i]);
        }
        initTransition();
        effectCount = 0;
        activeCount = 0;
        for (int i = 0; i < actorCount; i++) {
            actors[i].setSlot(i);
            actors[i].reset();
            collectVisibleSprite(i);
            activeCount++;
        }
        Actor sprite;
        (sprite = createSprite(52, 4)).delay = 20;
        sprite.activate();
        (sprite = createSprite(53, 10)).delay = 20;
        sprite.activate();
        startTransition(Actor.player);
        viewport.setFrames(playerActor.frames, 0, 0, true);
        viewport.setOverlay(playerActor.overlay, 0, 0, true);
        transitionDone2 = viewport.isReady();
        loadAnimation(31);
        loadAnimation(22);
        loadAnimation(23);
        loadImage(29);
        loadImage(44);
        loadImage(58);
        updateActors();
        keyHeld = false;
        loadRequested = false;
    }

    private static void unloadGameAssets() {
        clearScene();
        clearBanks();
        clearAnimations();
        resetSprites();
        clearTransition();
        releaseTileArrays();
        releaseLevel();
        clearTileMap();
        unloadImage(29);
        unloadImage(44);
        unloadImage(58);
        System.gc();
    }

    private void updateActors() {
        if (started) {
            getInstance().enterState(34, 15, null);
            started = false;
            return;
        }

        if (pendingSpawns > 0) {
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

        for (int i = 0; i < activeCount; i++) {
            actors[i].update();
        }

        for (int i = 0; i < activeCount; i++) {
            Actor actor;
            if ((actor = actors[i]).hasFlag(64)) {
                removeSprite(actor.slot);
            }
        }

        updateEffects(effects, effectCount);

        if (focusActor != null) {
            viewport.setFrames(focusActor.frames, focusActor.posX, focusActor.posY, false);
            viewport.setOverlay(focusActor.anims, focusActor.offX, focusActor.offY, false);
        } else {
            viewport.setFrames(playerActor.frames, playerActor.posX, playerActor.posY, false);
            viewport.setOverlay(playerActor.anims, playerActor.offX, playerActor.offY, false);
        }

        transitionDone2 = viewport.isReady();
    }

    private void drawGame(Painter g, Graphics gr)
    {
        System.currentTimeMillis();
        drawSceneBackdrop(g,gr);

        System.currentTimeMillis();
        drawTopBar(g,gr);

        if (!messageActive) {
            for (int i = 0; i < effectCount; i++) {
                effects[i].draw(g,gr);
            }
        }

        System.currentTimeMillis();
        int i;
        for(i=0;i<4;i++)
        {
            if(Actor.player.getPhase()!=26)
            {
                g.draw( loadImage(18), 91+36*i,8, 0,0 );
                g.draw(i, loadImage(31), 84+36*i,25, 0,0,6,9 );
            }
        }
        if(Actor.player.getPhase()!=26)
            paintSlots(g,gr,91,8);

        if(Actor.comboCount>0)
        {
            // the first frame of a combo uses the larger digits
            if(Actor.comboFrames++==0)
            {
                g.draw(loadImage(53),String.valueOf(Actor.comboCount),"0123456789",191, 50,150/"0123456789".length() ,21,10,1,0);
                g.draw(loadImage(54),235,50,0, 10 );
            }
            else
            {
                g.draw(loadImage(51),String.valueOf(Actor.comboCount),"0123456789",191, 50,100/"0123456789".length() ,14,10,1, 0 );
                g.draw(loadImage(54), 230,50,0, 10 );
            }
        }

        if(Actor.player.flashing)
        {
            if(Actor.player.hitFlashing==true)
            {
                if(Actor.flashTimer++%2==0)
                    gr.setColor(0);
                else
                    gr.setColor(0xffffff);
                gr.fillRect(0,0,240,320);
                if(Actor.flashTimer>5)
                {
                    Actor.player.hitFlashing=false;
                    Actor.flashTimer=0;
                }
            }
            else
            {
                gr.setColor(0xbec0bf);
                gr.fillRect(86,150,68,19);
                gr.setColor(0xff0000);
                gr.fillRect(86,150,Actor.chargeLevel*17,19);
                for(i=0;i<Actor.chargeSlots.length;i++)
                    g.draw(Actor.slotFrame(Actor.chargeSlots[i]), loadImage(64), 86+17*i,150,0,0,17, 19 );
            }
        }

        if(menuRedraw==false)
        {
            if(saveState==1)
                drawCenteredMessage(g,gr,"是否保存游戏",0xffffff);
            else if(saveState==0)
                drawCenteredMessage(g,gr,"正在保存游戏",0xffffff);
            else if(saveState==2)
                drawCenteredMessage(g,gr,"游戏保存成功",0xffffff);
        }

        if(messageActive||dialogOpen2)
        {
            blinkTimer++;
            if(blinkTimer>10)
                blinkTimer=0;

            if(blinkTimer%10<5&&blinkEnabled==true)
                g.draw(loadImage(60),235,318,0,0x28);
        }
    }

    private void handleGameInput() {
        if (fadeIn || fading || messageActive || menuOpen || busy) {
            // input is ignored while any of these is active
        } else if (BaseCanvas.isKeyDown(32)) {
            attack();
        } else if (!dialogOpen2 && (BaseCanvas.isKeyDown(64))) {
            menuOpen = true;
            menuActive = false;
            stopCurrentSound();
            BaseCanvas.clearKeys();
        } else if (BaseCanvas.isKeyDown(65536)) {
            retryRequested = true;
            openGameMenu();
        }
    }

    private static void drawTopBar(Painter g, Graphics gr)
    {
        gr.setColor(0x3399);
        gr.fillRect(1,1, 240-2,3);
        g.draw(loadImage(44),0,0,0,0);
        gr.setColor(0x00CCFF);
        gr.fillRect(1,1,Actor.player.hp*(240-2)/Actor.player.maxHp,3);
    }

    private static void drawScrollBar(Graphics gr, int x, int y,
                                      int width, int height, int current, int start, int barWidth) {
        int end = barWidth - start;
        int barH = height * start / barWidth;
        int barY = (height - barH) * current / end;
        gr.setColor(0xa380ba);
        gr.drawRect(x, y, width, height);
        gr.setColor(0x8958aa);
        gr.fillRect(x, y + barY, width, barH);
    }

    public static void showMessage(String text, boolean transparent, Image icon) {
        textLines=TextWrapper.wrap(text, font, 240, '^');
        textBlockHeight=textLines.length*lineHeight;
        textAreaHeight=320;
        finished=false;
        messageActive=true;
        messageTimer=0;
        clearBackground=transparent;
        messageIcon=icon;
    }

    private static void drawCenteredMessage(Painter g, Graphics gr, String message, int color) {
        int width = font.stringWidth(message) + 4;
        int height = lineHeight + 4;
        int x = 240 - (font.stringWidth(message) + 4) >> 1;
        int y = 320 - (lineHeight + 4) >> 1;
        drawPanel(gr, x, y, width, height);
        gr.setColor(color);
        gr.drawString(message, x + 2, y + 2, 0);
    }

    private static void blinkScreenOff()
    {
        if(BaseCanvas.isKeyDown(64))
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

    private static void drawGauge(Graphics gr, int x, int y, int width, int height, int color) {
        gr.setColor(color);
        gr.fillRect(x, y, width, height);
        gr.setColor(0xffffff);
        gr.drawLine(x+1, y, x+1, y + height);
        gr.drawLine(x+3, y, x+3, y + height);

        gr.drawLine(x + width - 2, y, x + width - 2, y + height);
        gr.drawLine(x + width - 4, y, x + width - 4, y + height);
    }

    private static void drawFrame(Graphics gr, int x, int y, int width, int height) {
        gr.setColor(0x9142d3);
        gr.drawRect(x - 3, y - 3, width + 5, height + 5);
        gr.setColor(0xecf5f4);
        gr.drawRect(x - 2, y - 2, width + 3, height + 3);
        gr.setColor(0x502aa6);
        gr.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

    public final void setScene(ItemList list) {
        active = false;
        sceneReady = true;
        bagList = list;
        currentScene = list;
        enterState(32, 5, null);
    }

    private static void openBagList() {
        bagList.add(0,4,40);
        quantity=0;
        actionCount = 0;
        scrollX = 0;
        loadImage(66);
        loadImage(11);
        loadImage(58);
        loadImage(59);
        loadImage(1);
    }


}
