package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

// This file holds one section of the GameCanvas class: the paint and input handlers for the
// bag, equipment, card, shop and menu screens, plus a few shared drawing helpers.
// Members used here and declared in other sections:
//   public final void enterState(int eventId, int i1, Object[] eventArgs)
//   private void selectSubmenu(int i1)
//   private void openFromBag()
//   private static void drawScrollBar(Graphics graphics, int i1, int i2, int i3, int i4, int i5, int i6, int i7)
//   private static void drawGauge(Graphics graphics, int i1, int i2, int i3, int i4, int i5)
//   private static void drawHud(Painter painter)
//   public static Image loadImage(int i1)
public final class GameCanvas extends BaseCanvas implements Runnable {
    public boolean active2;
    public boolean keyHeld;
    public boolean started;
    public boolean dragging;
    public static Font smallFont = Font.getFont(0,0,8);
    public static Font font;
    public static final int charWidth;
    public static final int lineHeight;
    public static final int digitWidth;
    public static final int TITLE_Y;
    public static int frameCount;                  // 描述文字滚动X坐标
    public static int frameCounter;    // 帧计数器
    public static int cameraY;
    public static final String[] equipMenuItems;
    public static ItemList bagList;     // 物品列表
    public static int itemIndex;               // 当前索引
    public static int scrollOffset;          // 滚动偏移
    public static boolean listActive;       // 列表激活
    public static int descScrollX;     // 描述滚动
    public static ObjectList config;      // 配置对象
    public final int[] cursorPos = {11};
    public boolean topMenuActive;    // 顶部菜单
    public static int menuState; // 菜单状态
    public static int lastCommand;
    public static int slotPage;    // 槽页码
    public static boolean showingStorage;// 显示仓库
    public static Item[] itemTypes; // 物品类型
    public static Card[] cardTypes; // 卡片类型
    public static ObjectList bag; // 背包
    public static short[] counters;
    public static Player[] players;          // 音频播放器
    public static boolean musicOn;
    public static int currentSound;
    public static int currentLoops;
    public static ItemList bagSlots;
    public static final String[] menuLabels;
    public static int menuIndex2;
    public static boolean confirmDialog;                     // 对话框

    private void handleBagInput() {
        if (bagList.isAnimating()) {
            frameCount = 240;
            return;
        } else if (isKeyPressed(0x40)) {
            openFromBag();
        } else if (isKeyPressed(0x30)) {
            if (bagList.count > 0 && applyItem(bagList.selectedItem())) {
                openFromBag();
                bagList.removeAt(bagList.selectedItem());
            }
        } else {
            return;
        }
        clearKeys();
    }    

    private static void openBagList() {
        bagList = bagSlots.createList(1);
        bagList.init(0, 3, 36);
        frameCount = 240;
    }

    private void openMainMenu() {
        this.enterState(22, 0, null);
    }
    
    private void openShop() {
        this.enterState(27, 4, null);
    }

    private void paintBag(Painter painter, Graphics graphics) {
        this.drawBackground(graphics, 0);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        paintHeader(painter);
        Item[] items1 = bagList.items;
        int firstIndex = bagList.firstIndex;
        int count = bagList.count;
         int cursor = bagList.cursor;
        int rows = bagList.visibleRows;
        for (int row = 0; row < rows; ++row) {
            int index;
            if ((index = firstIndex + row) >= count) {
                break;
            }
            int rowY = 50 + row * 40;
            items1[index].draw(painter, 18, rowY, 26);
            if (cursor != index) continue;
            if (frameCounter % 4 < 2) {
                graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
            } else {
                graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
            }
            graphics.drawImage(loadImage(0xC), 63, 50, 0);
            if (items1[index].locked) {
                graphics.setColor(0x660000);
            } else {
                graphics.setColor(0xFF9900);
            }
            graphics.drawString(items1[index].name, 73, 54, 0x14);
            painter.drawText(loadImage(0x41), "\u9632", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 74, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
            painter.drawText(loadImage(0x3A), String.valueOf(items1[index].defense), "1234567890/", 109, 77, digitWidth, 13, 0x14, 0, 0);
           painter.drawText(loadImage(0x41), "\u4F53", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 98, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
           painter.drawText(loadImage(0x3A), String.valueOf(items1[index].hp), "1234567890/", 109, 100, digitWidth, 13, 0x14, 0, 0);
            painter.drawText(loadImage(0x41), "\u529B", "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1", 72, 123, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
            painter.drawText(loadImage(0x3A), new StringBuffer().append("").append(items1[index].strength).toString(), "1234567890/", 109, 125, digitWidth, 13, 0x14, 0, 0);
            painter.drawText(loadImage(0x42), "\u6301\u6709", "\u5408\u8ba1\u4ef7\u683c\u91d1\u94b1\u6301\u6709\u6570", 72, 148, 289 / "\u529B\u9632\u7075\u4f53\u8eb2\u95ea\u66b4\u51fb\u62a4\u6b66\u7ecf\u9a8c\u6c14\u8840\u7b49\u7ea7\u91d1".length(), 17, 0, 0, 0);
           painter.drawText(loadImage(0x3A), new StringBuffer().append("").append(items1[index].count).toString(), "1234567890/", 109, 150, digitWidth, 13, 0x14, 0, 0);
           frameCount -= 3;
            graphics.drawImage(loadImage(0x29), 120, 320, 33);
            int typeId = items1[index].typeId;
            Item item = itemTypes[typeId];
            StringBuffer stringBuffer = new StringBuffer();
            if (items1[index].hp > 0) {
                stringBuffer.append(new StringBuffer().append("\u4F53+").append(items1[index].hp).append(",").toString());
            }
            if (items1[index].strength > 0) {
                stringBuffer.append(new StringBuffer().append("\u529B+").append(items1[index].strength).append(",").toString());
            }
            if (items1[index].defense > 0) {
                stringBuffer.append(new StringBuffer().append("\u9632+").append(items1[index].defense).append(",").toString());
            }
            stringBuffer.append(new StringBuffer().append(item.level).append("\u7ea7\u53ef\u88c5\u5907,").append(item.description).toString());
            graphics.setColor(0xFF9900);
            graphics.drawString(stringBuffer.toString(), frameCount, 293, 0);
            if (frameCount + font.stringWidth(stringBuffer.toString()) < 0) {
                frameCount = 240;
            }
        }
        if (count > rows) {
            drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, firstIndex, rows, count);
        }
        if (count <= 0) {
            drawOutlinedString(graphics, "\u6CA1\u6709\u88C5\u5907", 120, 320 - lineHeight >> 1, 0, 0xFFFFFF, 17);
            drawOutlinedString(graphics, "(\u6309\u8FD4\u56DE\u952E\u56DE\u5230\u4E0A\u4E00\u5C42)", 120, 324 + lineHeight >> 1, 0, 0xFFFFFF, 17);
        }
        drawFooter(painter);
        drawHud(painter);
        return;
    }

    private void handleEquipInput() {
        if (bagList.isAnimating()) {
            frameCount = 120;
            return;
        } else if (isKeyPressed(0x40)) {
            openMainMenu();
        } else if (isKeyPressed(0x30)) {
            if (bagList.count > 0 && applyItem(bagList.selectedItem())) {
                openMainMenu();
                bagList.removeAt(bagList.selectedItem());
            }
        } else {
            return;
        }
        clearKeys();
    }
    private static void openEquipList() {
        bagList = bagSlots.createPanel(4, 3);
        bagList.init(0, 5, 36);
        bagList.enabled = true;
        confirmDialog = false;
    }

    private void openSellMenu() {
        this.enterState(30, 4, null);
    }

    private void closeList() {
        bagList = null;
        this.enterState(20, 0, null);
    }

    private void paintEquip(Painter painter, Graphics graphics) {
        this.drawBackground(graphics, 0);
        paintHeader(painter);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        Item[] items1 = bagList.items;
        int firstIndex = bagList.firstIndex;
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
            items1[index].draw(painter, 18, rowY, 26);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(items1[index].name, 66, textY, 0x14);
            painter.drawText(loadImage(0x3A), String.valueOf(items1[index].count), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
            if (cursor != index) continue;
            if (!bagList.enabled) continue;
            frameCount -= 3;
            if (frameCount + font.stringWidth(items1[index].description) < 0) {
                frameCount = 240;
            }
            graphics.drawImage(loadImage(0x29), 120, 320, 33);
            graphics.setColor(0xFF9900);
            graphics.drawString(items1[index].description, frameCount, 293, 0);
            if (frameCounter % 4 < 2) {
                graphics.drawImage(loadImage(0x2D), 16, rowY, 0);
                continue;
            }
            graphics.drawImage(loadImage(0x2E), 16, rowY, 0);
        }
        painter.drawImage(loadImage(0x24), 123, 270, 0, 0);
        painter.drawImage(loadImage(0xF), 143, 259, 0, 0);
        painter.drawText(loadImage(0x3A), String.valueOf(GameData.hero.x), "1234567890/", 144 + (TITLE_Y << 1), 283, digitWidth, 13, 0x24, 0, 0);
        if (count > rows) {
            drawScrollBar(graphics, 227, 50, 5, rows * 40 - 14, firstIndex, rows, count);
        }
        if (confirmDialog && bagList.selectedType() != 3) {
            drawGauge(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
            graphics.setColor(0xFF9900);
            graphics.drawString("\u662F\u5426\u4F7F\u7528", 240 - "\u662F\u5426\u4F7F\u7528".length() * charWidth >> 1, (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
        } else if (confirmDialog && bagList.selectedType() == 3) {
            drawGauge(graphics, 30, 320 - (2 * lineHeight + 4) >> 1, 180, 2 * lineHeight + 4, 0x5F3CBE);
            graphics.setColor(0xFF0000);
            graphics.drawString("\u4E0D\u80FD\u4F7F\u7528", 240 - "\u4E0D\u80FD\u4F7F\u7528".length() * charWidth >> 1, (320 - (2 * lineHeight + 4) >> 1) + 4, 0);
        }
        drawFooter(painter);
        drawHud(painter);
    }

    private void handleConfirm() {
        if (bagList.enabled) {
            if (bagList.isAnimating()) {
                frameCount = 120;
                return;
            } else if (GameCanvas.isKeyPressed(48)) {
                if (!confirmDialog) {
                    confirmDialog = true;
                    return;
                } else if (confirmDialog && bagList.selectedType() != 3) {
                 if (bagList != null && !bagList.isLocked()) {
                     Item item;
                     this.applyItem(item = bagList.selectedItem());
                     bagList = bagSlots.createPanel(4, 3);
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
            if (cameraY > 0) {
                cameraY--;
                selectSubmenu(cameraY);
           }
            } else if (isKeyPressed(2)) {
                if (cameraY + 1 < equipMenuItems.length) {
                 cameraY++;
                 selectSubmenu(cameraY);
                }
            }
        }
    }

    private static void resetScroll() {
    itemIndex = 0;
    scrollOffset = 0;
    listActive = true;
    descScrollX = 0;
    }

    private void openUseMenu() {
        this.enterState(28, 4, null);
    }

    private void openListScreen() {
        this.enterState(20, 0, null);
    }

    private void paintCardList(Painter painter, Graphics graphics) {
        int index;
        this.drawBackground(graphics, 0);
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        paintHeader(painter);
       for (int tab = 0; tab < 3; tab++) {
            painter.drawImage(loadImage(0x13), 30 + tab * 64, 45, 0, 0);
            painter.drawFrame(tab, loadImage(0x20), 30 + tab * 64 + 8, 48, 0, 0, 37, 19);
        }
        int listSize = bag.size;
        for (int row = 0; row < 4 && (index = scrollOffset + row) < listSize; ++row) {
            Card card = (Card)bag.get(index);
            int y = 75 + row * 40;
            int textY = y + (40 - lineHeight + 3) / 4;
            card.draw(painter, 35, y + 1);
            painter.drawFrame(card.count - 1, loadImage(42), 108, y + 1, 0, 0, 26, 26);
            painter.drawText(loadImage(0x3A), String.valueOf(card.cost), "1234567890/", 158 + (54 - String.valueOf(card.cost).length() * digitWidth) / 2, textY + 5, digitWidth, 13, 0, 0, 0);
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
        drawFooter(painter);
        drawHud(painter);
    }

    private void handleCardList() {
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
        if (itemIndex < bag.size - 1) {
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
        if (cameraY > 0) {
        cameraY--;
        selectSubmenu(cameraY);
        }
    } else if (isKeyPressed(2)) {
        if (cameraY + 1 < equipMenuItems.length) {
         cameraY++;
         selectSubmenu(cameraY);
        }
   }
    }
    }

    private void initMenu() {
        menuState = 0;
        this.menuIndex2 = 0;
        showingStorage = false;
        this.topMenuActive = true;
        GameCanvas.bagList = GameCanvas.bagSlots.createList(4);
        GameCanvas.bagList.init(0, 5, 38);
        GameCanvas.bagList.enabled = false;
        GameCanvas.itemIndex = 0;
        GameCanvas.scrollOffset = 0;
    }

    private void openSlotMenu() {
        lastCommand = 0;
        this.enterState(31, 4, null);
    }

    private void resetMenu() {
        bagList = null;
        this.topMenuActive = true;
        menuState = 0;
        showingStorage = false;
        this.enterState(20, 0, null);
    }

    private static int indexOfSlot(Object o) {
    for (int i = 0; i < config.size; i++) {
    Object object;
    if ((object = config.get(i)) == null) {
    continue;
    } else if (object.equals(o)) {
    return i;
    }
  }
  return -1;
}

    private void paintMenu(Painter painter, Graphics graphics) {
        if (frameCounter++ > 4) {
            frameCounter = 0;
        }
        painter.drawImage(loadImage(11), 120, 160, 0, 3);
        paintHeader(painter);
        if (this.topMenuActive) {
            for (int i = 0; i < menuLabels.length; i++) {
            painter.drawImage(loadImage(15), 74, 61 + i * 32, 0, 0);
            if (i == 0) {
            	painter.drawRegion(loadImage(0x20), 0, 57, 37, 19, 0, 101, 67 + i * 32, 0);
            } else if (i == 1) {
            	painter.drawRegion(loadImage(0x20), 0, 0, 37, 19, 0, 101, 67 + i * 32, 0);
            }
            if (i == this.menuIndex2) {
            	painter.drawImage(loadImage(28), 59, 63 + i * 32, 0, 0);
            }
            }
        } else {
            for (int slot = 0; slot < 4; ++slot) {
                painter.drawImage(loadImage(0x12), 50 + slot * 36, 268, 0, 0);
                painter.drawFrame(slot, loadImage(31), 42 + slot * 36, 294, 0, 36, 6, 9);
            }
            if (!showingStorage) {
                Item[] items1 = bagList.items;
                int firstIndex = bagList.firstIndex;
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
                    items1[index].draw(painter, 18, rowY, 26);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(items1[index].name, 66, textY, 0x14);
                    painter.drawText(loadImage(0x3A), String.valueOf(items1[index].count), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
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
                int size = bag.size;
                int index;
                for (int row = 0; row < 5 && (index = scrollOffset + row) < size; ++row) {
                    Card card = (Card)bag.get(index);
                    int rowY = 50 + row * 40;
                    int textY = rowY + (40 - lineHeight + 3) / 4;
                    graphics.drawImage(loadImage(0x2B), 48, rowY + 1, 0);
                    card.draw(painter, 18, rowY);
                    graphics.setColor(16777215);
                    graphics.drawString(card.description, 66, textY, 0x14);
                    painter.drawText(loadImage(58), String.valueOf(card.count), "1234567890/", 192, textY + 5, digitWidth, 13, 0x18, 0, 0);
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
                    graphics.drawImage(loadImage(0x2D), 50 + lastCommand * 36 - 2, 266, 0);
                } else {
                    graphics.drawImage(loadImage(0x2E), 50 + lastCommand * 36 - 2, 266, 0);
                }
            }
        }
        drawFooter(painter);
        drawHud(painter);
    }

    private void handleMenu() {
    if (this.topMenuActive) {
    if (GameCanvas.isKeyPressed(4)) {
          if (this.menuIndex2 > 0) {
        --this.menuIndex2;
    }} else if (GameCanvas.isKeyPressed(8)) {
    if (this.menuIndex2 < menuLabels.length - 1) {
        ++this.menuIndex2;
    }} else if (isKeyPressed(1)) {
        if (cameraY > 0) {
        cameraY--;
        selectSubmenu(cameraY);
        }
    } else if (isKeyPressed(2)) {
        if (cameraY + 1 < equipMenuItems.length) {
         cameraY++;
         selectSubmenu(cameraY);
        }
    } else {
    if (GameCanvas.isKeyPressed(48)) {
    switch (this.menuIndex2) {
        case 0: {
            this.topMenuActive = false;
            this.menuState = 1;
            showingStorage = false;
        }
        break;
        case 1: {
        this.topMenuActive = false;
        this.menuState = 1;
        showingStorage = true;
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
        config.mark -= 1;
        if (config.mark < 0) {
        config.mark = 0;
        }
        lastCommand -= 1;
        if (lastCommand < 0) {
        lastCommand = 0;
        return;
       }
    } else if (GameCanvas.isKeyPressed(2)) {
        config.mark += 1;
        if (config.mark > 3) {
        config.mark = 3;
        }
       lastCommand += 1;
        if (lastCommand > 3) {
        lastCommand = 3;
        return;
       }
    } else if (GameCanvas.isKeyPressed(48)) {
    this.menuState = 2;
    return;
    } else if (GameCanvas.isKeyPressed(64)) {
    this.topMenuActive = true;
    menuState = 0;
    showingStorage = false;
    return;
    } else if (GameCanvas.isKeyPressed(524288)) {
    slotPage = 0;
    } else if (GameCanvas.isKeyPressed(1048576)) {
    slotPage = 1;
    }
    }
    else if (this.menuState == 2) {
    if (showingStorage) {
    if (GameCanvas.isKeyPressed(4)) {
        if (GameCanvas.itemIndex > 0) {
        --itemIndex;
    if (itemIndex < scrollOffset) {
      --scrollOffset;
    }}return;
    } else if (GameCanvas.isKeyPressed(8)) {
            if (itemIndex < bag.size - 1) {
                ++itemIndex;
         if (itemIndex > scrollOffset + 5 - 1) {
        ++scrollOffset;
         }}return;
} else if (GameCanvas.isKeyPressed(64)) {
    menuState--;
    } else if (GameCanvas.isKeyPressed(48)){
     if (!bag.isEmpty()){
     int slotIndex;
     Card card;
     if ((slotIndex = indexOfSlot((card = (Card)bag.get(
             itemIndex)))) != -1){
     config.set(null, slotIndex);
     }
     config.set(card, slotPage * 4 + lastCommand);
     }
     menuState--;//取前一个状态
     return;
     }
    } else if (bagList.isAnimating()) {
        return;
} else  if (GameCanvas.isKeyPressed(64)) {
    menuState--;
    } else  if (GameCanvas.isKeyPressed(48)){
         if (!bagList.isLocked()) {
         int slotIndex;
         if ((slotIndex = indexOfSlot((bagList.selectedItem()))) != -1) {
         config.set(null, slotIndex);
         }
         config.set(bagList.selectedItem(), slotPage * 4 + lastCommand);
         }
        menuState -= 1;
    return;
    }
    }
    }

private static void paintSlots(Painter painter,Graphics graphics, int x, int y) {
    Object object;
    for (int i = 0; i < 4; ++i) {
    int slotIndex = slotPage * 4 + i;
    if (slotPage % 2 == 0) {
    painter.drawFrame(1, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
    }
    else if (slotPage % 2 == 1) {
    painter.drawFrame(0, loadImage(30), 238, y + 26 + 4, 0, 40, 11, 12);
    }
    if ((object = config.get(slotIndex)) == null) {
        continue;
} else if (object instanceof Item) {
    Item item = (Item)object;
    item.draw(painter, x + i * 36, y, 26);
    painter.drawText(loadImage(58), String.valueOf(item.count), "1234567890/",
        x + i * 36 + 2, y, digitWidth, 13, 0, 0, 0);
} else {
    Card card = (Card)object;
    if (!GameData.showing) {
        card.draw(painter, x + i * 36, y);
    }
  }
  }
  return;
}

private static void paintHeader(Painter painter) {
    painter.drawImage(loadImage(11), 120, 160, 0, 3);
    painter.drawImage(loadImage(23), 28, 8, 0, 0);
    painter.drawFrame(cameraY, loadImage(22), 28 + cameraY * 50, 8, 0, 0, 32, 16);
}
}
