package unnamed;

import game.Main;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends BaseCanvas implements Runnable {
   public Main midlet;
   public boolean userPaused;
   public boolean halted;
   public boolean stopped;
   public boolean loadRequested;
   public boolean optionEnabled;
   public boolean extraOptionEnabled;
   public static Font smallFont = Font.getFont(0, 0, 8);
   public static Font font;
   public static final int TITLE_X;
   public static final int MAX_SAVE_SLOTS;
   public static final int lineHeight;
   public static final int digitWidth;
   public static final int TITLE_Y;
   private int lastEventId;
   public static int frameCount;
   public int progressStep = 1;
   public static int progressMax;
   public static int barY;
   public static final int[] animFrames;
   public static boolean inputLocked;
   public static int quantity;
   public static int scrollX;
   public static int scrollX2;
   public static int scrollY;
   public static InventoryItem[] items;
   public boolean active;
   public static final String[] equipMenuItems;
   public static ActorList bagList;
   public static ActorList equipList;
   public static ObjectList config;
   public static int menuState;
   public static CardInfo[] itemTypes;
   public static ObjectList bag;
   public static short[] counters;
   public static int currentSound;
   public static int soundLoops;
   public static boolean soundSuspended;
   public static int stageIndex;
   public static int stageCounter;
   public static int stageTimer;
   public static Actor selectedActor;
   public static boolean redrawAll;
   public static boolean redrawHud;
   public static boolean redrawMap;
   public static Image[] tileImages;
   public static Animation[] animations;
   public static int animationCount;
   public static Actor[] actors;
   public static Actor[] effects;
   public static int actorCount;
   public static int effectCount;
   public static int animationIndex;
   public static boolean mapLoaded;
   public static boolean[][][] collisionMap;
   public static ActorList bagSlots;
   public static int category;
   public static int homeLevel;
   public static int cursorRow;
   public static int cursorCol;
   public static int cursorLayer;
   public static int savedTimer;
   public static int savedKeys;
   public static int savedBombs;
   public static int savedCoins;
   public static int savedRank;
   public static short savedX;
   public static short savedY;
   public static short savedDir;
   public static short savedMode;
   public static int savedSeed;
   public static int savedMenuA;
   public static int savedMenuB;
   public static int previousLevel;
   public static int menuTimer;
   public static boolean menuRedraw;
   public static int saveState;
   public static int menuCursor;
   public static int menuPhase;
   public static String[] menuLabels2;
   public static final Image[] imageCache;
   public static boolean paused;
   public static byte[] dataBuffer;
   public static int playerCount;
   public static byte keyCount;
   public static byte cheatLevel;
   public static final int[] cheatCode;
   public static int[] cheatBuffer;
   public static Recipe[] recipeList;
   public String[] wrappedLines = null;
   public byte pageIndex;
   public static int textY;
   public static boolean bannerActive;
   public static boolean bannerDone;
   public static String bannerText;
   public static int fadeTicks;
   public static final int bannerHeight;
   public static final int bannerY;

   // Helper for custom sorter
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
      if(first.level * first.sortWeight <= second.level * second.sortWeight) {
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
            imageCache[index] = Image.createImage(Resources.paths[index]);
         } catch (IOException e) {
            ErrorLogger.log(e, "!!! " + Resources.paths[index]);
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
      while(!stopped) {
         try {
            System.currentTimeMillis();
            updateLogic();
            updateFrame();
            repaint();
            serviceRepaints();
            waitMillis(40);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      stopSound(currentSound, true);
      midlet.quit();
   }

   private static void waitMillis(final int millis) {
      final long start = System.currentTimeMillis();

      do {
         Thread.yield();
      } while(System.currentTimeMillis() - start < (long)millis);

   }

   public final void hideNotify() {
      if(!paused || !soundSuspended) {
         paused = true;
         soundSuspended = true;
         stopSound(currentSound, false);
      }

      if(lastEventId == 10 && !userPaused) {
         pauseGame();
      }

   }

   public final void showNotify() {
      if(paused || soundSuspended) {
         paused = false;
         soundSuspended = false;
         if(!userPaused) {
            halted = false;
            playSound(currentSound, soundLoops);
         }
      }

   }

   private static DataInputStream openStream(final String path) {
      return new DataInputStream(path.getClass().getResourceAsStream(path));
   }

   // Reads the entry table of a packed file and skips to the data of the given entry
   private static DataInputStream openTable(final String path, final int index) throws Exception {
      final DataInputStream stream = new DataInputStream(path.getClass().getResourceAsStream(path));
      playerCount = stream.readUnsignedShort();
      dataBuffer = new byte[playerCount * 6];
      stream.readFully(dataBuffer, 0, playerCount * 6);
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

      stream.skip((long)offset);
      return stream;
   }

   private static void closeStream(final DataInputStream stream) throws IOException {
      stream.close();
      dataBuffer = null;
      System.gc();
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
      drawer.addButton(1, loadImage(61), 0, 300, 0, 20, 20, 20);
   }

   private static void addRightKey(final ImageDrawer drawer) {
      drawer.addButton(2, loadImage(61), 220, 300, 0, 20, 20, 20);
   }

   private static void addLeftKeyAlt(final ImageDrawer drawer) {
      drawer.addButton(3, loadImage(61), 0, 300, 0, 20, 20, 20);
   }

   private static void addRightKeyAlt(final ImageDrawer drawer) {
      drawer.addButton(4, loadImage(61), 220, 300, 0, 20, 20, 20);
   }

   private static void addCenterKey(final ImageDrawer drawer) {
      drawer.addButton(5, loadImage(61), 120, 160, 0, 3, 20, 20);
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
            graphics.drawChar((char)chars[i], 120 + MAX_SAVE_SLOTS, 160, 17);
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
            (recipe = new Recipe()).name = stream.readUTF();
            recipe.first = stream.readShort();
            recipe.second = stream.readShort();
            recipe.third = stream.readShort();
            recipe.fourth = stream.readShort();
            recipe.fifth = stream.readShort();
            recipe.sixth = stream.readShort();
            recipe.seventh = stream.readShort();
            recipeList[i] = recipe;
         }

         closeStream(stream);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void pickPage() {
      this.pageIndex = (byte)RandomUtil.nextInt(0, this.pages.length - 1);
      if(category <= 8) {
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
         frameCount -= 6;
         if(frameCount + font.stringWidth(bannerText) < 0) {
            frameCount = 240;
         }

         graphics.setColor(0);
         graphics.fillRect(0, bannerY, 239, bannerHeight);
         graphics.setColor(13027014);
         graphics.drawRect(0, bannerY, 239, bannerHeight);
         graphics.setColor(16777215);
         graphics.drawString(bannerText, 2 + frameCount, bannerY + 2, 0);
      }

   }

   // Scene input handling, including saving the game
   private void updateSceneInput() {
      Actor.nextScene = -1;
      if(Actor.sceneType != 2 && Actor.sceneType != 3 && Actor.sceneType != 4) {
         if(isHeld(513)) {
            Actor.pendingChange = true;
            Actor.nextScene = 4;
            if(Actor.sceneType == 6) {
               Actor.nextScene = 12;
               Actor.pendingChange = false;
               Actor.holdScene = true;
            }

            Actor.hero.setState(18);
         } else if(!isHeld(1024) && !isHeld(2)) {
            if(!isPressed(256) && !isPressed(4)) {
               if(!isPressed(2048) && !isPressed(8)) {
                  if(isPressed(1029)) {
                     Actor.pendingChange = true;
                     Actor.nextScene = 2;
                     Actor.hero.inputFlags = Actor.flagLeft;
                     if(Actor.sceneType == 6) {
                        Actor.nextScene = 12;
                        Actor.pendingChange = false;
                        Actor.holdScene = true;
                     }

                     Actor.hero.setState(1);
                  } else if(isPressed(514)) {
                     Actor.pendingChange = true;
                     Actor.nextScene = 3;
                     Actor.hero.inputFlags = Actor.flagRight;
                     if(Actor.sceneType == 6) {
                        Actor.nextScene = 12;
                        Actor.pendingChange = false;
                        Actor.holdScene = true;
                     }

                     Actor.hero.setState(1);
                  } else if(isPressed(8)) {
                     Actor.pendingChange = true;
                     if(Actor.sceneType == 6) {
                        Actor.nextScene = 12;
                        Actor.pendingChange = false;
                        Actor.holdScene = true;
                     }

                     if(Actor.hero.hasSubMenu) {
                        Actor.hero.setState(Actor.hero.menuIndex);
                     } else if(Actor.hero.menuIndex == 10) {
                        Actor.hero.setState(Actor.hero.menuIndex + 1);
                     } else {
                        Actor.hero.setState(10);
                     }
                  } else if(isPressed(32)) {
                     Actor.pendingChange = true;
                     Actor.nextScene = 10;
                  } else if(isPressed(64)) {
                     Actor.pendingChange = false;
                     Actor.nextScene = 10;
                  }
               } else {
                  Actor.pendingChange = true;
                  Actor.nextScene = 1;
                  Actor.hero.inputFlags &= ~Actor.flagUp;
                  Actor.hero.inputFlags |= Actor.flagDown;
                  if(Actor.sceneType == 6) {
                     Actor.nextScene = 12;
                     Actor.pendingChange = false;
                     Actor.holdScene = true;
                  }

                  Actor.hero.setState(2);
               }
            } else {
               Actor.pendingChange = true;
               Actor.nextScene = 0;
               Actor.hero.inputFlags &= ~Actor.flagDown;
               Actor.hero.inputFlags |= Actor.flagUp;
               if(Actor.sceneType == 6) {
                  Actor.nextScene = 12;
                  Actor.pendingChange = false;
                  Actor.holdScene = true;
               }

               Actor.hero.setState(2);
            }
         } else {
            Actor.pendingChange = true;
            Actor.nextScene = 5;
            if(Actor.sceneType == 6) {
               Actor.nextScene = 12;
               Actor.pendingChange = false;
               Actor.holdScene = true;
            }

            Actor.hero.setState(18);
         }

         if(Actor.lastScene == 100) {
            Actor.nextScene = 100;
            Actor.pendingChange = true;
         }
      } else if(Actor.sceneType == 2) {
         Actor.hero.clearInput();
         if(config.get(1) == null) {
            Actor.nextScene = 6;
            Actor.pendingChange = true;
         }
      } else if(Actor.sceneType == 3) {
         Actor.hero.clearInput();
         if(config.get(0) == null) {
            Actor.nextScene = 7;
            Actor.pendingChange = true;
         }
      } else if(Actor.sceneType == 4) {
         Actor.hero.clearInput();
         if(Actor.hero.bombs < Actor.hero.rank) {
            Actor.nextScene = 8;
            Actor.pendingChange = true;
         }
      }

      if(Actor.sceneType == 6) {
         Actor.holdScene = true;

         for(int i = 0; i < itemTypes.length; ++i) {
            int itemId = -1;
            if(itemTypes[i].name.equals("方解石")) {
               itemId = itemTypes[i].id;
            }

            if(bagSlots.indexOf(itemId) != -1 && itemId != -1) {
               Actor.nextScene = 12;
               Actor.pendingChange = true;
               Actor.holdScene = false;
            }
         }
      }

      if(Actor.sceneType == 7) {
         Actor.holdScene = true;
         Actor.nextScene = 13;
         if(!menuRedraw) {
            if(isPressed(260) && menuCursor > 0) {
               --menuCursor;
            }

            if(isPressed(2056) && menuCursor < menuLabels2.length - 1) {
               ++menuCursor;
            }

            if(menuCursor == 0) {
               if(isPressed(48)) {
                  sendMenuEvent();
                  menuRedraw = true;
               }
            } else if(menuCursor == 1) {
               if(menuPhase == 0) {
                  if(isPressed(48)) {
                     menuPhase = 1;
                  }
               } else if(menuPhase == 1) {
                  if(saveState == 1) {
                     if(isPressed(48)) {
                        saveState = 0;
                     } else if(isPressed(64)) {
                        menuPhase = 0;
                     }
                  } else if(saveState == 2) {
                     if(isPressed(48)) {
                        menuPhase = 0;
                     } else if(isPressed(64)) {
                        menuPhase = 0;
                     }
                  }
               }
            } else if(isPressed(48)) {
               previousLevel = 1;
               category = homeLevel;
               cursorLayer = Actor.hero.layer;
               savedMenuA = Actor.hero.menuA;
               savedMenuB = Actor.hero.menuB;
               clearTileMap();
               menuRedraw = true;
               enterState(10, 15, null);
            }
         } else if(inputLocked) {
            handleInput();
         }

         if(inputLocked) {
            Actor.holdScene = false;
         }
      }

      if(Actor.sceneType == 8) {
         Actor.holdScene = true;
         Actor.nextScene = 14;
         if(inputLocked) {
            handleInput();
         }

         for(int i = 0; i < itemTypes.length; ++i) {
            int itemId = -1;
            if(itemTypes[i].name.equals("粗纸符_良")) {
               itemId = itemTypes[i].id;
            }

            if(bagSlots.indexOf(itemId) != -1 && itemId != -1) {
               Actor.nextScene = 14;
               Actor.pendingChange = true;
               Actor.holdScene = false;
               bannerDone = true;
               bannerActive = false;
               Actor.sceneReady = 1;
               Actor.nextScene = -2;
               Actor.lastScene = -2;
               Actor.sceneType = -2;
               Actor.pendingChange = false;
               Actor.holdScene = false;
            }
         }
      }

      if(Actor.nextScene != -1) {
         if(Actor.nextScene == Actor.lastScene && fadeTicks == 0 && !Actor.pendingChange) {
            if(Actor.sceneType == 0 && Actor.nextScene == 10) {
               actors[6].playAnimation(8, true);
               category = 5;
               cursorRow = -1;
               cursorCol = -1;
               cursorLayer = Actor.hero.layer;
               savedTimer = Actor.hero.timer;
               savedKeys = Actor.hero.keys;
               savedBombs = Actor.hero.bombs;
               savedX = Actor.hero.posX;
               savedY = Actor.hero.posY;
               savedDir = Actor.hero.dir;
               savedMode = Actor.hero.mode;
               savedSeed = Actor.hero.seed;
               savedCoins = Actor.hero.coins;
               savedRank = Actor.hero.rank;
               if(!getInstance().loadRequested) {
                  menuTimer = 0;
                  saveState = 0;
                  menuCursor = 0;
                  menuPhase = 0;
                  menuRedraw = false;
                  Actor.hero.setState(0);

                  try {
                     RecordStore store = RecordStore.openRecordStore("jsctgsms", true);
                     ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                     DataOutputStream out;
                     (out = new DataOutputStream(bytes)).writeInt(category);
                     out.writeInt(Actor.hero.menuA);
                     out.writeInt(Actor.hero.level);
                     out.writeInt(Actor.hero.layer);
                     out.writeInt(Actor.hero.timer);
                     out.writeInt(Actor.hero.keys);
                     out.writeInt(Actor.hero.bombs);
                     out.writeInt(Actor.hero.coins);
                     out.writeInt(Actor.hero.rank);
                     out.writeShort(Actor.hero.posX);
                     out.writeShort(Actor.hero.posY);
                     out.writeShort(Actor.hero.dir);
                     out.writeShort(Actor.hero.mode);
                     out.writeInt(Actor.hero.seed);
                     out.writeShort(bagSlots.size);

                     for(int i = 0; i < bagSlots.size; ++i) {
                        CardInfo card = bagSlots.items[i];
                        out.writeShort(card.id);
                        out.writeByte(card.count);
                     }

                     out.writeShort(bagList.size);

                     for(int i = 0; i < bagList.size; ++i) {
                        out.writeShort(bagList.items[i].id);
                     }

                     out.writeShort(bag.size);

                     for(int i = 0; i < bag.size; ++i) {
                        InventoryItem item = (InventoryItem)bag.get(i);
                        out.writeShort(item.id);
                        out.writeByte(item.quantity);
                     }

                     for(int i = 0; i < 8; ++i) {
                        Object slot;
                        if((slot = config.get(i)) == null) {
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

                     if(collisionMap != null) {
                        out.writeByte(collisionMap.length);

                        for(int i = 0; i < collisionMap.length; ++i) {
                           if(collisionMap[i] == null) {
                              out.writeByte(0);
                           } else {
                              out.writeByte(collisionMap[i].length);

                              for(int j = 0; j < collisionMap[i].length; ++j) {
                                 if(collisionMap[i][j] == null) {
                                    out.writeByte(0);
                                 } else {
                                    out.writeByte(collisionMap[i][j].length);

                                    for(int k = 0; k < collisionMap[i][j].length; ++k) {
                                       out.writeBoolean(collisionMap[i][j][k]);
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
                  }
               }

               Actor.sceneReady = 1;
               bannerDone = true;
               Actor.pendingChange = false;
               bannerActive = false;
               getInstance().enterState(10, 15, null);
            } else {
               Actor.sceneReady = 1;
               bannerDone = true;
               Actor.pendingChange = false;
            }
         } else if(Actor.nextScene == Actor.lastScene && fadeTicks == 0 && Actor.pendingChange) {
            Actor.sceneReady = 1;
            bannerDone = true;
            Actor.pendingChange = false;
         }
      }

   }

   public static void showBanner(final String text) {
      frameCount = 240;
      bannerActive = true;
      bannerDone = false;
      bannerText = text;
      resetKeys();
   }

   private static void hideBanner() {
      bannerActive = false;
      bannerDone = true;
   }

   public static void clearBanner() {
      hideBanner();
      bannerText = null;
   }

}
