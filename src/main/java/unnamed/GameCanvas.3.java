package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable {

    public boolean s;
    public static Font font;
    public static int charWidth;
    public static int digitWidth;
    public static int lineHeight;
    public static int numberGlyphWidth;
    public static int labelGlyphWidth;
    public static int scrollX, scrollX2;
    public static int holdTicks;
    public static boolean active;
    public static byte craftStep;
    public static boolean toggleFlag;

    // ================================================================
    // ====== 鍛造部分 ======
    // ================================================================

    public static CardInfo[] itemTypes;
    public static Recipe[] recipeList;

    public ActorList currentScene;
    public static int actionCount;
    public static ActorList bagList;       // 当前打开的物品列表
    public static int quantity;            // 数量
    private static boolean quantityMode;    // 数量选择确认状态
    public static boolean craftConfirm;
    public static boolean craftPending;
    public static boolean craftDone;
    public static boolean craftCancelled;
    public static boolean exitPending;

    public static int scrollOffset;  // 物品列表滚动行偏移
    public static ActorList bagSlots;      // 背包
    public static ActorList forge;
    public static ActorList equipList;     // 当前装备列表
    public static boolean craftLocked;
    public static int frameCounter;
    private int lastEventId;

    // ================================================================
    // ====== 装备区部分 ======
    // ================================================================

    public static boolean menuVisible;
    public static boolean dialogOpen3;
    public int state;
    public static int itemIndex;          // 列表选中索引
    public static int descScrollX;        // 物品描述跑马灯当前 x 坐标
    public static InventoryItem[] items;      // 物品列表
    public static ObjectList bag;
    private static int animTick;

    public int[] slots = new int[4];

    public static void reset() {
        active = true;
        menuVisible = false;
        bagList = null;
        quantity = 1;
        releaseImage(66);
        releaseImage(11);
        releaseImage(1);
    }

    private void open() {
        dialogOpen3 = false;
        active = false;
        menuVisible = true;
        state = 0;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = 0;
        }
        loadImage(65);
        loadImage(66);
        loadImage(11);
        loadImage(58);
        loadImage(59);
    }

    private static void close2() {
        items = null;
        active = true;
        menuVisible = false;
    }

    private void drawCraftMenu(ImageDrawer imageDrawer, Graphics graphics) {
        if (menuVisible) {
            imageDrawer.drawSprite(loadImage(11), 0, 0, 0, 0);

            switch (scrollX) {
                case 0 -> {
                    ImageDrawer.setClip(17, 0, charWidth * 6, lineHeight + 4);
                    if (actionCount == 0) {
                        graphics.drawImage(loadImage(28), 66, 100, 0);
                    } else if (actionCount == 1) {
                        graphics.drawImage(loadImage(28), 66, 160, 0);
                    } else {
                        graphics.drawImage(loadImage(28), 66, 220, 0);
                    }
                    graphics.setColor(0xFFFFFF);
                    graphics.drawImage(loadImage(24), 120, 100, 17);
                    graphics.drawImage(loadImage(16), 120, 160, 17);
                    graphics.drawImage(loadImage(26), 120, 220, 17);
                    drawHud(imageDrawer);
                    drawBottomBar(imageDrawer);
                }
                case 1, 2, 3 -> {
                    if (bagList == null || bagList.count == 0) {
                        if (BaseCanvas.isKeyPressed(64)) {
                            scrollX = 0;
                            bagList.selected = 0;
                            bagList.firstVisible = 0;
                        }
                        return;
                    }
                    int selRow = 0;
                    CardInfo[] items = bagList.entries;
                    int fi = bagList.firstVisible;
                    int cnt = bagList.count;
                    int sel = bagList.selected;
                    int ps = bagList.pageSize;
                    for (int r = 0; r < ps; r++) {
                        int idx = fi + r;
                        if (idx >= cnt) break;
                        int ry = 40 + r * 36;
                        int ry2 = 40 + r * 36;
                        graphics.drawImage(loadImage(43), 50, ry2, 0);
                        items[idx].draw(imageDrawer, 20, ry, 26);
                        int node = ry2 + (30 - lineHeight + 3) / 4;
                        imageDrawer.drawText(loadImage(58), String.valueOf(items[idx].power), "1234567890/", 201, node + 2, numberGlyphWidth, 13, 24, 0, 0);
                        if (items[idx].locked) {
                            graphics.setColor(0x660000);
                        } else {
                            graphics.setColor(0xFFFFFF);
                        }
                        graphics.drawString(items[idx].name, 65, node, 20);
                        if (sel == idx) {
                            selRow = r;
                            scrollX2 -= 3;
                            drawFrame(graphics, 20, ry2, 196, 30);
                            graphics.drawImage(loadImage(41), 120, 320, 33);
                            if (items[idx].type != 4) {
                                StringBuffer buffer = new StringBuffer();
                                if (items[idx].level > 0) buffer.append("血+").append(items[idx].level).append(",");
                                if (items[idx].attack > 0) buffer.append("力+").append(items[idx].attack).append(",");
                                if (items[idx].defense > 0) buffer.append("防+").append(items[idx].defense).append(",");
                                buffer.append(items[idx].flag).append("级可装备,").append(items[idx].description);
                                graphics.setColor(0xFF9900);
                                graphics.drawString(buffer.toString(), scrollX2, 293, 0);
                                if (scrollX2 + font.stringWidth(buffer.toString()) < 0) {
                                    scrollX2 = 240;
                                }
                            } else {
                                graphics.setColor(0xFF9900);
                                graphics.drawString(items[idx].description, scrollX2, 293, 0);
                            }
                            imageDrawer.drawSprite(loadImage(36), 123, 270, 0, 0);
                            imageDrawer.drawSprite(loadImage(15), 143, 259, 0, 0);
                            imageDrawer.drawText(loadImage(58), String.valueOf(Actor.hero.gold), "1234567890/", 144 + (labelGlyphWidth << 1), 283, numberGlyphWidth, 13, 36, 0, 0);
                            imageDrawer.drawText(loadImage(66), "持有数", "合计价格金钱持有数", 22, 288, labelGlyphWidth, 17, 36, 0, 0);
                            int index;
                            if ((index = bagSlots.indexById(items[idx].id)) != -1) {
                                imageDrawer.drawText(loadImage(58), String.valueOf(bagSlots.entries[index].count), "1234567890/", 22 + labelGlyphWidth * 3 + 4, 285, numberGlyphWidth, 13, 36, 0, 0);
                            } else {
                                imageDrawer.drawText(loadImage(58), String.valueOf(0), "1234567890/", 22 + labelGlyphWidth * 3 + 4, 285, numberGlyphWidth, 13, 36, 0, 0);
                            }
                        }
                    }
                    if (quantityMode) {
                        int ry = 40 + 36 * selRow + 6;
                        // 数量选择面板
                        drawGauge(graphics, 60, ry, 100, 55, 0x52524A);
                        imageDrawer.drawText(loadImage(66), "合计", "合计价格金钱持有数", 60 + 2, ry + 2, labelGlyphWidth, 17, 0, 0, 0);
                        imageDrawer.drawText(loadImage(66), "价格", "合计价格金钱持有数", 60 + 2, ry + 17 + 8, labelGlyphWidth, 17, 0, 0, 0);
                        imageDrawer.drawText(loadImage(58), String.valueOf(quantity), "1234567890/", 130, ry + 2, numberGlyphWidth, 13, 17, 0, 0);
                        int cost = bagList.current().power * quantity;
                        if (scrollX == 2) {
                            // 卖出按半价计算
                            cost = (bagList.current().power >> 1) * quantity;
                        }
                        imageDrawer.drawText(loadImage(58), String.valueOf(cost), "1234567890/", 130, ry + 17 + 8, numberGlyphWidth, 13, 17, 0, 0);
                        imageDrawer.drawSpriteSlice(0, loadImage(1), 137, ry + 2, 0, 0, 7, 4);
                        imageDrawer.drawSpriteSlice(0, loadImage(1), 137, ry + 3 + 4, 1, 0, 7, 4);
                    }
                    if (scrollX == 3 && craftConfirm) {
                        // 合成面板
                        drawGauge(graphics, 30, (320 - (6 * lineHeight + 4)) >> 1, 180, 4 * lineHeight + 4, 0x5F3CBE);
                        graphics.setColor(0xFF9900);
                        CardInfo product = bagList.current();
                        graphics.drawString("合成" + product.name + "需要", (240 - ("合成需要".length() + product.name.length()) * charWidth) >> 1, ((320 - (6 * lineHeight + 4)) >> 1) + 4, 0);
                        for (int i = 0; i < recipeList.length; i++) {
                            if (product.name.equals(recipeList[i].resultName)) {
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString(itemTypes[recipeList[i].ingredient1].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredient1]) + " /" + recipeList[i].count1, (240 - (itemTypes[recipeList[i].ingredient1].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredient1]) + " /" + recipeList[i].count1).length() * digitWidth) >> 1, ((320 - (4 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.drawString(itemTypes[recipeList[i].ingredient2].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredient2]) + " /" + recipeList[i].count2, (240 - (itemTypes[recipeList[i].ingredient2].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredient2]) + " /" + recipeList[i].count2).length() * digitWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                if (recipeList[i].ingredient3 != -1) {
                                    if (recipeList[i].ingredient3 == 146) {
                                        continue;
                                    }
                                    graphics.drawString(itemTypes[recipeList[i].ingredient3].name + " " + bagSlots.countOf(itemTypes[recipeList[i].ingredient3]) + " /" + recipeList[i].count3, (240 - (itemTypes[recipeList[i].ingredient3].name + " ").length() * charWidth - (bagSlots.countOf(itemTypes[recipeList[i].ingredient3]) + " /" + recipeList[i].count3).length() * digitWidth) >> 1, 164, 0);
                                }
                            }
                        }
                    }
                    if (scrollX == 3) {
                        animTick++;
                        if (animTick > 20) animTick = 0;
                        if (animTick % 20 < 10) {
                            imageDrawer.drawSprite(loadImage(49), 0, 220, 3, 6);
                            imageDrawer.drawSprite(loadImage(49), 240, 220, 0, 10);
                        } else {
                            imageDrawer.drawSprite(loadImage(49), 5, 220, 3, 6);
                            imageDrawer.drawSprite(loadImage(49), 235, 220, 0, 10);
                        }
                    }
                    drawHud(imageDrawer);
                    drawBottomBar(imageDrawer);
                    if (cnt > ps) {
                        drawScrollBar(graphics, 227, 40, 5, ps * 36 - 10, fi, ps, cnt);
                    }
                }
            }
        }
    }

    private void handleInput() {
        if (!busy) {
            switch (scrollX) {
                case 0 -> {
                    if (BaseCanvas.isKeyPressed(48)) {
                        if (actionCount == 0) {
                            scrollX = 1;
                            bagList = currentScene;
                        } else if (actionCount == 1) {
                            scrollX = 2;
                            bagList = bagSlots;
                            bagList.setup(0, 5, 40);
                        } else {
                            scrollX = 3;
                            bagList = forge.newList();
                            bagList.setup(0, 5, 40);
                        }
                        scrollX2 = 120;
                        BaseCanvas.clearKeys();
                    } else if (BaseCanvas.isKeyPressed(4)) {
                        if (actionCount > 0) {
                            actionCount--;
                        }
                    } else if (BaseCanvas.isKeyPressed(8)) {
                        if (actionCount < 3) {
                            actionCount++;
                        }
                    } else if (BaseCanvas.isKeyPressed(64)) {
                        reset();
                        if (exitPending) {
                            openListMenu();
                        } else {
                            enterState(10, 0, null);
                        }
                        BaseCanvas.clearKeys();
                    }
                }
                case 1, 2 -> {
                    if (!quantityMode) {
                        if (bagList.isMoving()) {
                            scrollX2 = 120;
                        } else {
                            if (BaseCanvas.isKeyPressed(48)) {
                                holdTicks = 0;
                                quantity = 1;
                                quantityMode = true;
                                BaseCanvas.clearKeys();
                            } else if (BaseCanvas.isKeyPressed(64)) {
                                scrollX = 0;
                                bagList.selected = 0;
                                bagList.firstVisible = 0;
                                BaseCanvas.clearKeys();
                            }
                        }
                    } else {
                        if (BaseCanvas.isKeyPressed(4)) {
                            if (actionCount == 0) {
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
                                if (actionCount == 0) {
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
                            int gold = actionCount == 0 ? cost : cost >> 1;
                            if (actionCount == 0) {
                                if (Actor.hero.gold >= gold) {
                                    quantityMode = false;
                                    Actor.hero.gold -= gold;
                                    for (int i = 0; i < quantity; i++) {
                                        bagSlots.add(bagList.current().copy());
                                    }
                                    bagSlots.remove(bagSlots.findById(146));
                                } else {
                                    showMessage("金钱不足", true, false);
                                }
                            } else {
                                quantityMode = false;
                                Actor.hero.gold += gold;
                                if (bagList.current().locked && bagList.current().count <= quantity) {
                                    equipList.set(new CardInfo(), equipList.indexById(bagList.current().id));
                                    Actor.hero.setInventory(Actor.hero.inventory);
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
                                bagList = forge.createList();
                                bagList.setup(0, 5, 40);
                                craftPending = false;
                            }
                        }
                    } else {
                        if (bagList.isBusy()) {
                            scrollX2 = 120;
                        } else {
                            if (BaseCanvas.isKeyPressed(48)) {
                                craftConfirm = true;
                            } else if (BaseCanvas.isKeyPressed(64)) {
                                scrollX = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    // ================================================================
    // ====== 装备区部分 ======
    // ================================================================
    private void handleMenuInput2() {
        switch (state) {
            case 0 -> {
                if (menuVisible) {
                    if (BaseCanvas.isKeyPressed(4)) {
                        if (itemIndex > 0) {
                            dialogOpen3 = false;
                            itemIndex--;
                            if (itemIndex < scrollOffset) scrollOffset--;
                        }
                        descScrollX = 120;
                    } else if (BaseCanvas.isKeyPressed(8)) {
                        if (itemIndex < items.length - 1) {
                            dialogOpen3 = false;
                            itemIndex++;
                            if (itemIndex > scrollOffset + 4 - 1) scrollOffset++;
                        }
                        descScrollX = 120;
                    } else if (BaseCanvas.isKeyPressed(64)) {
                        enterState(10, 2, null);
                    } else if (BaseCanvas.isKeyPressed(48)) {
                        if (!dialogOpen3) {
                            dialogOpen3 = true;
                        } else {
                            if (dialogOpen3) {
                                if (bag != null && !bag.isEmpty() && items != null) {
                                    InventoryItem item = items[itemIndex];
                                    boolean flg = false;
                                    InventoryItem bagItem = item;
                                    for (int i = 0; i < bag.size; i++) {
                                        if (((InventoryItem) bag.get(i)).itemId == item.itemId) {
                                            bagItem = (InventoryItem) bag.get(i);
                                            flg = true;
                                        }
                                    }
                                    if (flg) {
                                        // 已拥有：升级
                                        if (Actor.hero.gold >= 0 && Actor.hero.gold >= bagItem.cost) {
                                            Actor.hero.gold -= bagItem.cost;
                                            bagItem.upgrade();
                                        }
                                        dialogOpen3 = false;
                                    } else {
                                        // 未拥有：购买
                                        if (Actor.hero.gold >= 0 && Actor.hero.gold >= bagItem.cost) {
                                            Actor.hero.gold -= bagItem.cost;
                                            bag.add(bagItem);
                                        }
                                        dialogOpen3 = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawItemList(ImageDrawer imageDrawer, Graphics graphics) {
        imageDrawer.drawSprite(loadImage(11), 0, 0, 0, 0);
        graphics.drawImage(loadImage(39), 120, 10, 17);
        switch (state) {
            case 0 -> {
                for (int i = 0; i < 3; i++) {
                    imageDrawer.drawSprite(loadImage(19), 30 + i * 64, 45, 0, 0);
                    imageDrawer.drawSpriteSlice(i, loadImage(32), 30 + i * 64 + 8, 48, 0, 0, 37, 19);
                }
                int total = items.length;
                for (int i = 0; i < 4; i++) {
                    int idx2 = scrollOffset + i;
                    if (idx2 >= total) break;
                    InventoryItem item = items[idx2];
                    int ry = 75 + i * 40;
                    int ry2 = 75 + i * 40;
                    int ry3 = ry2 + (40 - lineHeight + 3) / 4;
                    item.draw(imageDrawer, 35, ry2 + 1);
                    for (int j = 0; j < bag.size; j++) {
                        if (item.itemId == ((InventoryItem) bag.get(j)).itemId) {
                            item = (InventoryItem) bag.get(j);
                            imageDrawer.drawSpriteSlice(item.level - 1, loadImage(42), 108, ry + 1, 0, 0, 26, 26);
                            imageDrawer.drawText(loadImage(58), String.valueOf(item.count), "1234567890/", 158 + (54 - String.valueOf(item.count).length() * numberGlyphWidth) / 2, ry3 + 5, numberGlyphWidth, 13, 0, 0, 0);
                        }
                    }
                    imageDrawer.drawText(loadImage(58), String.valueOf(item.count), "1234567890/", 158 + (54 - String.valueOf(item.count).length() * numberGlyphWidth) / 2, ry3 + 5, numberGlyphWidth, 13, 0, 0, 0);
                    if (itemIndex == idx2 && menuVisible) {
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
                    if (dialogOpen3) {
                        drawGauge(graphics, 30, (320 - (2 * lineHeight + 4)) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
                        graphics.setColor(0xFF9900);
                        InventoryItem selectedItem = items[itemIndex];
                        for (int j = 0; j < bag.size; j++) {
                            if (selectedItem.itemId == ((InventoryItem) bag.get(j)).itemId) {
                                selectedItem = (InventoryItem) bag.get(j);
                            }
                        }
                        if (bag.indexOf(selectedItem) == -1) {
                            if (selectedItem.level < 9 && Actor.hero.gold >= selectedItem.cost) {
                                graphics.setColor(0xFF9900);
                                graphics.drawString("是否购买", (240 - "是否升级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("花费" + selectedItem.cost, (240 - "花费".length() * charWidth - ("" + selectedItem.cost).length() * digitWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4 + lineHeight, 0);
                            } else if (Actor.hero.gold < selectedItem.cost) {
                                graphics.setColor(0xFF0000);
                                graphics.drawString("现金不够！", (240 - "现金不够！".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                            }
                        } else {
                            if (selectedItem.level < 9 && Actor.hero.gold >= selectedItem.cost) {
                                graphics.setColor(0xFF9900);
                                graphics.drawString("是否升级", (240 - "是否升级".length() * charWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4, 0);
                                graphics.setColor(0xFFFFFF);
                                graphics.drawString("花费" + selectedItem.cost, (240 - "花费".length() * charWidth - ("" + selectedItem.cost).length() * digitWidth) >> 1, ((320 - (2 * lineHeight + 4)) >> 1) + 4 + lineHeight, 0);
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
                imageDrawer.drawSprite(loadImage(36), 123, 270, 0, 0);
                imageDrawer.drawSprite(loadImage(15), 143, 259, 0, 0);
                imageDrawer.drawText(loadImage(58), String.valueOf(Actor.hero.gold), "1234567890/", 144 + (labelGlyphWidth << 1), 283, numberGlyphWidth, 13, 36, 0, 0);
                drawHud(imageDrawer);
                drawBottomBar(imageDrawer);
            }
        }
    }

    // ================================================================
    // ====== 消息框部分 ======
    // ================================================================

    public String message;
    public int messageTicks;
    public boolean autoClose;
    public boolean busy;
    public boolean dismissable;
    public int messageX;
    public int messageY;

    public final void showMessage(String message, boolean dismissable, boolean autoClose) {
        this.dismissable = dismissable;
        busy = true;
        this.message = message;
        messageTicks = 0;
        this.autoClose = autoClose;
        messageX = (240 - (font.stringWidth(this.message) + 4)) >> 1;
        if (lastEventId == 10) {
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
            drawHud(imageDrawer);
            drawBanner(imageDrawer);
        }
    }
}
