package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable {

    public int messageX;
    public int messageY;
    public int messageTicks;
    public boolean active2;
    public boolean menuOpen;
    public static int MAX_ITEMS;

    public static final int ITEM_CATEGORY_WEAPON;
    public static final int ITEM_CATEGORY_ARMOR;
    public static final int ITEM_CATEGORY_HELMET;

    public final int[] cursorPos = new int[]{11};

    public static int cameraY;
    public static ActorList equipList;
    public static final int[][] menuLayout;
    public static ActorList bagList;
    // 菜单光标索引
    public static int menuIndex;
    public static int scrollOffset;
    public static int frameCounter;

    // 跑马灯文字的 X 坐标
    public static int marqueeX;
    public static ActorList bagSlots;
    public static final String[] menuItems2;

    public static final int lineHeight;

    // 单字符宽度
    public static final int digitWidth;
    public static Font font;

    public static boolean skipIntro;
    public static boolean fading;

    public boolean hasWeapon = false;
    public boolean hasArmor = false;
    public boolean hasHelmet = false;

    public static int itemIndex;
    public static final String[] equipMenuItems;

    public static ObjectList config;
    public static int lastCommand;
    public static CardInfo[] itemTypes;
    public static InventoryItem[] cardTypes;
    public static boolean musicOn;
    public static int category;
    public static boolean confirmDialog;
    public static boolean exitPending;

    private static void resetMenuState() {
        fading = true;
        /* 重置菜单索引 */
        menuIndex = 0;
        /* 重置帧计数 */
        frameCounter = 0;
    }

    /**
     * 进入状态20
     */
    private void openListMenu() {
        exitPending = false;
        cameraY = 0;
        enterState(20, 4, null);
    }

    /**
     * 退出菜单 (状态10)
     */
    private void leaveToMain() {
        fading = false;
        enterState(10, 0, null);
    }

    /**
     * 渲染主菜单界面
     */
    private void drawMainMenu2(ImageDrawer drawer, Graphics g) {
        /* 绘制菜单背景 */
        drawer.drawImage(loadImage(11), 0, 0, 0, 0);

        /* 绘制菜单项 */
        for (int i = 0; i < menuItems2.length; i++) {
            drawer.drawRegion(loadImage(13), 0,
                    (165 * i) / menuItems2.length,
                    102, 165 / menuItems2.length,
                    0, 69,
                    70 + i * (165 / menuItems2.length) + 10, 0);

            /* 选中指示器 */
            if (i == menuIndex) {
                drawer.drawImage(loadImage(28), 44,
                        70 + i * (165 / menuItems2.length) + 15, 0, 0);
            }
        }

        drawStatusBar(drawer);
        /* 绘制底部菜单栏 */
        drawFooter(drawer);
    }

    /**
     * 主菜单输入
     */
    private void updateMainMenu() {
        /* 光标上移 */
        if (BaseCanvas.isKeyPressed(4)) {
            if (menuIndex > 0) {
                menuIndex--;
            }
        }
        /* 光标下移 */
        else if (BaseCanvas.isKeyPressed(8)) {
            if (menuIndex + 1 < menuItems2.length) {
                menuIndex++;
            }
        }
        /* 确认键：进入选中菜单项 */
        else if (BaseCanvas.isKeyPressed(48)) {
            switch (menuIndex) {
                case 0:
                    leaveToMain();
                    break;
                case 1:
                    leaveToMain();
                    unloadGameAssets();
                    enterState(4, 15, null);
                    break;
                case 2:
                    openStatus();
                    break;
                case 3:
                    openSettings();
                    break;
                case 4:
                    enterState(7, 4, new Integer[]{new Integer(20)});
                    break;
                case 5:
                    exitPending = true;
                    setScene(bagSlots);
                    break;
            }
        }
        /* 返回键 */
        else if (BaseCanvas.isKeyPressed(64)) {
            leaveToMain();
            BaseCanvas.consumeKeys();
        }
    }

    /**
     * 加载菜单界面资源
     */
    private void loadBagMenu() {
        cameraY = 0;
        loadImage(65);
        loadImage(58);
        loadImage(59);
        loadImage(11);
        loadImage(37);
        loadImage(29);
        setCursorPos(cursorPos);
    }

    /**
     * 返回状态20
     */
    private void openItemMenu2() {
        enterState(20, 0, null);
    }

    /**
     * 释放菜单界面资源
     */
    private void hideItemMenu() {
        unloadImage(65);
        unloadImage(58);
        unloadImage(59);
        unloadImage(11);
        unloadImage(37);
        unloadImage(29);
        unloadImage(29);
        clearCursorPos(cursorPos);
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
                openUseMenu();
                break;

            case 2:
                openSellMenu();
                break;

            case 3:
                openItemMenu();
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
        drawFooter(drawer);
    }

    /**
     * 菜单列表通用输入
     * 上下导航 + 按返回键回到上一层
     */
    private void updateListMenu() {
        if (BaseCanvas.isKeyPressed(1)) {
            if (cameraY > 0) {
                cameraY--;
                selectSubmenu(cameraY);
            }
        } else if (BaseCanvas.isKeyPressed(2)) {
            if (cameraY + 1 < equipMenuItems.length) {
                cameraY++;
                selectSubmenu(cameraY);
            }
        } else if (BaseCanvas.isKeyPressed(64)) {
            openItemMenu2();
            BaseCanvas.consumeKeys();
        }
    }

    /**
     * 重置装备界面状态
     */
    private void resetItemView() {
        ActorList list = bagSlots.getAll();
        hasWeapon = false;
        hasArmor = false;
        hasHelmet = false;
        cameraY = 0;
        list.init(0, 3, 36);
        list.dirty = true;

        confirmDialog = false;
    }

    /**
     * 进入状态22
     */
    private void openStatus() {
        enterState(22, 4, null);
    }

    /**
     * 返回主菜单界面 (状态20)
     */
    private void openMainMenu2() {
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
        drawBackdrop(g, 0);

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

        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.level), "1234567890/", 60, 195, digitWidth, 13, 20, 0, 0);
        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.exp), "1234567890/", 165, 190, digitWidth, 13, 20, 0, 0);
        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.money), "1234567890/", 65, 285, digitWidth, 13, 20, 0, 0);
        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.hp), "1234567890/", 205, 225, digitWidth, 13, 20, 0, 0);
        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.energy), "1234567890/", 55, 225, digitWidth, 13, 20, 0, 0);
        drawer.drawBitmapText(loadImage(58), String.valueOf(Actor.hero.attack), "1234567890/", 190, 285, digitWidth, 13, 20, 0, 0);

        ActorList list;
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
                    drawer.drawFrame(card.iconIndex, loadImage(27),
                            menuLayout[2][0] + 3,
                            menuLayout[2][1] + 3, 0, 0, 26, 26);
                    /* 绘制头盔名称 */
                    g.drawString(card.name, 145, menuLayout[2][1] + 3 + 3, 0);
                    hasHelmet = true;
                } else if (card.type == 0) {
                    /* 绘制盔甲图标 */
                    drawer.drawFrame(card.iconIndex, loadImage(20),
                            menuLayout[0][0] + 3,
                            menuLayout[0][1] + 3, 0, 0, 26, 26);
                    /* 绘制盔甲名称 */
                    g.drawString(card.name, 145, menuLayout[0][1] + 3 + 3, 0);
                    hasArmor = true;
                } else if (card.type == 1) {
                    /* 绘制武器图标 */
                    drawer.drawFrame(card.iconIndex, loadImage(47),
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

        drawStatusBar(drawer);
        /* 绘制底部菜单栏 */
        drawFooter(drawer);
    }

    /**
     * 装备界面输入
     */
    private void updateEquipList() {
        if (!equipList.isFull()) {
            if (BaseCanvas.isKeyPressed(48)) {
                switch (equipList.cursor) {
                    case 0:
                    {
                        openEquipMenu();
                        break;
                    }
                    case 1:
                    {
                        openAltMenu2();
                        break;
                    }
                    case 2:
                    {
                        openFromSkill();
                        break;
                    }
                }
                BaseCanvas.consumeKeys();
            } else if (BaseCanvas.isKeyPressed(64)) {
                equipList.dirty = false;
                equipList.cursor = 0;
                openMainMenu2();
                BaseCanvas.consumeKeys();
            }
        }
        if (BaseCanvas.isKeyPressed(1)) {
            if (cameraY > 0) {
                cameraY--;
                selectSubmenu(cameraY);
            }
        } else if (BaseCanvas.isKeyPressed(2) && cameraY + 1 < equipMenuItems.length) {
            cameraY++;
            selectSubmenu(cameraY);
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
        if (slotItem.templateId > -1) {
            if (equipList.indexOfItem(card.templateId) <= -1) {
                slotItem.equipped = false;
                bagSlots.unequip(slotItem);
                Actor.hero.equipStrength -= slotItem.strength;
                Actor.hero.equipDefense -= slotItem.defense;
            } else {
                getInstance().showMessage("已经装备", true, false);
                return false;
            }
        }
        card.equipped = true;
        equipList.setItem(card, slot);
        Actor.hero.refreshStats(Actor.hero.level);
        return true;
    }

    /**
     * 执行道具效果：装备 → equipItem；消耗品 → 加成属性并从背包移除
     */
    public static boolean applyItem(CardInfo card) {
        if (card.isEquipment()) {
            return equipItem(card, equipList.cursor);
        } else if (card.type == 4) {
            Actor.hero.addHp(card.hpRestore);
            Actor.hero.addEnergy(card.energyRestore);
            Actor.hero.bonusStrength += card.strength;
            Actor.hero.bonusExtra += card.extraBonus;
            Actor.hero.bonusLevel += card.levelBonus;
            Actor.hero.refreshStats(Actor.hero.level + Actor.hero.bonusLevel);
            bagSlots.remove(card);
        }
        return true;
    }

    /**
     * 使用技能
     */
    public static boolean learnSkill(InventoryItem skill) {
        if (Actor.hero.level < skill.requiredLevel) {
            getInstance().showMessage("等级不足", false, true);
            return false;
        }
        if (Actor.hero.energy < skill.energyCost) {
            getInstance().showMessage("气力不足", false, true);
            return false;
        }
        if (category != 2 && category != 3 && category != 5
                && category != 6 && category != 7) {
            Actor.hero.energy -= skill.energyCost;
        }
        Actor.hero.addHp(skill.hpPower * Actor.hero.skillRate / 100);
        Actor.hero.addEnergy(skill.energyGain);

        for (int lvl = 0; lvl < Actor.hero.eventTable.length / 6; lvl++) {
            if (Actor.hero.eventTable[lvl * 6 + 3] == skill.id && Actor.hero.eventTable[lvl * 6 + 4] == 1) {
                Actor.hero.triggerEvent(lvl);
                break;
            }
        }

        for (int n = 0; n < skill.spriteCount; ++n) {
            int offset = 0;
            if (skill.tier <= 3) {
                offset = 0;
            } else if (skill.tier >= 4 && skill.tier <= 6) {
                offset = 2;
            } else if (skill.tier > 6) {
                offset = 1;
            }

            if (skill.id == 6) {
                offset = 0;
            }

            Actor actor = createSprite(skill.spriteId + offset, skill.spriteParam);
            actor.owner = Actor.hero;
            actor.team = actor.owner.team;
            actor.activate();
        }
        return true;
    }

    private static void initBagList() {
        bagList = bagSlots.getList(0);
        bagList.init(0, 3, 36);
        marqueeX = 240;
    }

    private void openEquipMenu() {
        enterState(24, 4, null);
    }

    private void openAltMenu() {
        enterState(22, 0, null);
    }

    /**
     * 渲染物品列表
     */
    private void drawBag(ImageDrawer drawer, Graphics g) {
        /* 动画帧递增 */
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }

        /* 绘制背景 */
        drawBackdrop(g, 0);

        /* 绘制头部信息栏 */
        paintHeader(drawer);

        CardInfo[] items = bagList.items;
        int scrollOff = bagList.top;
        int totalItems = bagList.count;
        int selected = bagList.cursor;
        int displayCount = bagList.visibleRows;

        int drawY = 50;
        for (int i = 0; i < displayCount && (scrollOff + i) < totalItems; i++) {
            int idx = scrollOff + i;
            drawY = 50 + i * 40;
            /* 绘制物品图标 */
            items[idx].drawIcon(drawer, 18, drawY, 26);

            /* 选中项外框 */
            if (selected == idx) {
                if (frameCounter % 4 < 2) {}
                g.drawImage(loadImage(46), 16, drawY, 0);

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
                drawer.drawBitmapText(loadImage(65), "防", "力防灵体躲闪暴击护武经验气血等级金", 72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                drawer.drawBitmapText(loadImage(65), "体", "力防灵体躲闪暴击护武经验气血等级金", 72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].vitality), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                drawer.drawBitmapText(loadImage(65), "力", "力防灵体躲闪暴击护武经验气血等级金", 72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);

                drawer.drawBitmapText(loadImage(66), "持有", "合计价格金钱持有数", 72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), "" + items[idx].quantity, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                /* 跑马灯左移 */
                marqueeX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);  /* 底部描述背景 */

                int templateId = items[idx].templateId;
                CardInfo template = itemTypes[templateId];
                StringBuffer desc = new StringBuffer();
                if (items[idx].vitality > 0) {
                    desc.append("体+").append(items[idx].vitality).append(",");
                }
                if (items[idx].strength > 0) {
                    desc.append("力+").append(items[idx].strength).append(",");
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

        drawStatusBar(drawer);
        /* 绘制底部菜单栏 */
        drawFooter(drawer);
    }

    /**
     * 物品列表输入 (使用/返回)
     */
    private void updateBag() {
        if (bagList.isEmpty()) {
            marqueeX = 240;
            return;
        }
        if (BaseCanvas.isKeyPressed(64)) {
            openAltMenu();
        } else {
            if (!BaseCanvas.isKeyPressed(48)) {
                return;
            }
            /* 确认键：使用道具 */
            if (bagList.count > 0 && applyItem(bagList.getSelected())) {
                openAltMenu();
                bagList.remove(bagList.getSelected());
            }
        }
        BaseCanvas.consumeKeys();
    }

    private static void initSkillList() {
        ActorList listInfo = bagSlots.getList(2);
        bagList = listInfo;
        bagList.init(0, 3, 36);
        marqueeX = 240;
    }

    private void openFromSkill() {
        enterState(25, 4, null);
    }

    private void openFromBag() {
        enterState(22, 0, null);
    }

    /**
     * 渲染物品列表 (光标闪烁)
     */
    private void drawSkillList(ImageDrawer drawer, Graphics g) {
        /* 绘制背景 */
        drawBackdrop(g, 0);

        /* 动画帧递增 */
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }

        /* 绘制头部信息栏 */
        paintHeader(drawer);

        CardInfo[] items = bagList.items;
        int scrollOff = bagList.top;
        int totalItems = bagList.count;
        int selected = bagList.cursor;
        int displayCount = bagList.visibleRows;

        int drawY = 50;
        for (int i = 0; i < displayCount && (scrollOff + i) < totalItems; i++) {
            int idx = scrollOff + i;
            drawY = 50 + i * 40;
            /* 绘制物品图标 */
            items[idx].drawIcon(drawer, 18, drawY, 26);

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

                drawer.drawBitmapText(loadImage(65), "防", "力防灵体躲闪暴击护武经验气血等级金", 72, 74, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].defense), "1234567890/", 109, 77, digitWidth, 13, 20, 0, 0);
                drawer.drawBitmapText(loadImage(65), "体", "力防灵体躲闪暴击护武经验气血等级金", 72, 98, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].vitality), "1234567890/", 109, 100, digitWidth, 13, 20, 0, 0);
                drawer.drawBitmapText(loadImage(65), "力", "力防灵体躲闪暴击护武经验气血等级金", 72, 123, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), String.valueOf(items[idx].strength), "1234567890/", 109, 125, digitWidth, 13, 20, 0, 0);

                drawer.drawBitmapText(loadImage(66), "持有", "合计价格金钱持有数", 72, 148, 289 / "力防灵体躲闪暴击护武经验气血等级金".length(), 17, 0, 0, 0);
                drawer.drawBitmapText(loadImage(58), "" + items[idx].quantity, "1234567890/", 109, 150, digitWidth, 13, 20, 0, 0);

                /* 跑马灯左移 */
                marqueeX -= 3;

                g.drawImage(loadImage(41), 120, 320, 33);  /* 底部描述背景 */

                int templateId = items[idx].templateId;
                CardInfo template = itemTypes[templateId];
                StringBuffer desc = new StringBuffer();
                if (items[idx].vitality > 0) {
                    desc.append("体+").append(items[idx].vitality).append(",");
                }
                if (items[idx].strength > 0) {
                    desc.append("力+").append(items[idx].strength).append(",");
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

        drawStatusBar(drawer);
        /* 绘制底部菜单栏 */
        drawFooter(drawer);

    }
}
