package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends BaseCanvas implements Runnable {
	public boolean active2;
	public static final int MAX_SAVE_SLOTS;
	public static final int lineHeight;
	private int menuEvent;
	public static ActorList equipList;
	public static ObjectList config;
	public static ObjectList bag;
	public static short[] counters;
	public static int dataEnd;
	public static int levelLoadCount;
	public static int levelSetCount;
	public static Actor focusActor;
	public static boolean dialogOpen2;
	public static boolean loadDone;
	public static boolean hidden;
	public static Image[] icons;
	public static Animation[] animations;
	public static int animationCount;
	public static int[] animationFlags;
	public static Actor[] actors;
	public static Viewport viewport;
	public static boolean[][][] collisionMap;
	public static ActorList bagSlots;
	public static int category;
	public static int homeLevel;
	public static int blankRow;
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
	public static int tileShiftX;
	public static int tileShiftY;
	public static boolean useOffscreen;
	public static short[][][] tiles;
	public static Image[] tileImages;
	public static byte[] tileCellsPerImage;
	public static boolean needsFullRedraw;
	public static int layerCount;
	public static short[] layerRows;
	public static short[] layerCols;
	public static byte[] tileW;
	public static byte[] tileH;
	public static byte[] layerFlags;
	public static Image offscreenImage;
	public static Graphics offscreenGraphics;
	public static ImageDrawer renderer;
	public static int offscreenWidth;
	public static int offscreenHeight;
	public static int mapRows;
	public static int mapCols;
	public static int tileWidth;
	public static int tileHeight;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static int offscreenTileRows;
	public static int offscreenTileCols;
	public static int dirtyLeft;
	public static int dirtyRight;
	public static int dirtyTop;
	public static int dirtyBottom;
	public static int overlayRows;
	public static int overlayCols;
	public static int overlayTileW;
	public static int overlayTileH;
	public static int overlayPixelW;
	public static int overlayPixelH;
	public static int menuTimer;
	public static boolean menuRedraw;
	public static int saveState;
	public static int menuCursor;
	public static int menuPhase;
	public static String[] menuLabels2;
	public static boolean messageActive;
	private static void releaseTileArrays() {
		tileCellsPerImage = null;
		layerRows = null;
		layerCols = null;
		tileW = null;
		tileH = null;
		tiles = (short[][][]) null;
	}
	private static void loadLevel(int levelIndex, int category) {
		try {
			GameCanvas.category = category;
			DataInputStream stream;
			layerCount = (stream = openLevelStream("/p" + levelIndex + ".bin", category)).readUnsignedByte();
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
							tiles[layer][row][col] = (short) stream.readByte();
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
			Exception e2 = e1;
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
		overlayPixelW = overlayRows * overlayTileW;
		overlayPixelH = overlayCols * overlayTileH;
		offscreenWidth = (240 + 240 % tileWidth) / tileWidth * tileWidth + tileWidth;
		offscreenHeight = (320 + 320 % tileHeight) / tileHeight * tileHeight + tileHeight;
		offscreenTileRows = offscreenHeight / tileHeight;
		offscreenTileCols = offscreenWidth / tileWidth;
		if (useOffscreen) {
			offscreenImage = Image.createImage(offscreenWidth, offscreenHeight);
			offscreenGraphics = offscreenImage.getGraphics();
		}
		tileImages = new Image[Resources.sizePairs[category].length];
		tileCellsPerImage = new byte[tileImages.length];
		for (int i = 0; i < tileImages.length; i++) {
			try {
				tileImages[i] = Image.createImage("/" + Resources.imageNames[Resources.sizePairs[category][i]]);
			} catch (IOException e1) {
				IOException e2 = e1;
				ErrorLogger.log(e1, "!!! /" + Resources.imageNames[Resources.sizePairs[category][i]]);
			}
			tileCellsPerImage[i] = (byte) (tileImages[i].getWidth() / tileW[i]);
		}
		tileShiftX = 4;
		tileShiftY = 4;
		needsFullRedraw = true;
	}
	private static void releaseLevel() {
		tiles = (short[][][]) null;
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
			GameCanvas.renderer = createRenderer(offscreenGraphics);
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
	private void sendMenuEvent() {
		enterState(menuEvent, 2, null);
	}
	private static void resetMenu2() {
		menuTimer = 0;
		saveState = 0;
		menuCursor = 0;
		menuPhase = 0;
		menuRedraw = false;
	}
	private void updateMenuInput() {
		if (isKeyPressed(260) && menuCursor > 0) {
			menuCursor--;
		}
		if (isKeyPressed(2056) && menuCursor < menuLabels2.length - 1) {
			menuCursor++;
		}
		if (menuCursor == 0) {
			if (isKeyPressed(48)) {
				sendMenuEvent();
				menuRedraw = true;
				clearKeys();
				return;
			}
			if (isKeyPressed(64)) {
				sendMenuEvent();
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
					sendMenuEvent();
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
				previousLevel = category;
				category = homeLevel;
				cursorLayer = Actor.hero.level;
				savedMenuA = Actor.hero.posX;
				savedMenuB = Actor.hero.posY;
				clearTileMap();
				menuRedraw = true;
				enterState(10, 15, null);
				return;
			}
			if (isKeyPressed(64)) {
				sendMenuEvent();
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
	private void drawMenu(ImageDrawer renderer, Graphics graphics) {
		renderer.drawImage(loadImage(11), 120, 160, 0, 3);
		if (menuPhase == 0) {
			for (int i = 0; i < menuLabels2.length; i++) {
				renderer.drawImage(loadImage(35), 0, i * (loadImage(35).getHeight() / menuLabels2.length), loadImage(35).getWidth(), loadImage(35).getHeight() / menuLabels2.length, 0, 120, 80 + i * (240 / menuLabels2.length), 17);
				renderer.drawImage(loadImage(28), 54, 80 + Math.abs(99 / menuLabels2.length - 17) / 2 + menuCursor * (240 / menuLabels2.length), 0, 0);
			}
		} else if (menuPhase == 1) {
			if (saveState == 1) {
				drawCenteredMessage(renderer, graphics, "是否保存游戏", 16777215);
			} else if (saveState == 0) {
				drawCenteredMessage(renderer, graphics, "正在保存游戏", 16777215);
			} else if (saveState == 2) {
				drawCenteredMessage(renderer, graphics, "游戏保存成功", 16777215);
			}
		}
		drawHud(renderer);
		drawOverlay(renderer);
	}
	private static void saveGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("jsctgsms", true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (category == homeLevel) {
				out.writeInt(previousLevel);
				out.writeInt(savedMenuA);
				out.writeInt(savedMenuB);
			} else {
				out.writeInt(category);
				out.writeInt(Actor.hero.posX);
				out.writeInt(Actor.hero.direction);
			}
			out.writeInt(Actor.hero.level);
			out.writeInt(Actor.hero.exp);
			out.writeInt(Actor.hero.gold);
			out.writeInt(Actor.hero.hp);
			out.writeInt(Actor.hero.mp);
			out.writeInt(Actor.hero.maxMp);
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
			out.writeShort(bag.size);
			for (i = 0; i < bag.size; i++) {
				InventoryItem item = (InventoryItem) bag.get(i);
				out.writeShort(item.id);
				out.writeByte(item.count);
			}
			for (i = 0; i < 8; i++) {
				Object slot;
				if ((slot = config.get(i)) == null) {
					out.writeByte(-1);
					out.writeShort(-1);
				} else if (slot instanceof CardInfo) {
					out.writeByte(0);
					out.writeShort(((CardInfo) (CardInfo) slot).id);
				} else {
					out.writeByte(1);
					out.writeShort(((InventoryItem) (InventoryItem) slot).id);
				}
			}
			out.writeShort(counters.length);
			for (i = 0; i < counters.length; i++) {
				out.writeShort(counters[i]);
			}
			if (collisionMap != null) {
				out.writeByte(collisionMap.length);
				for (i = 0; i < collisionMap.length; i++) {
					if (collisionMap[i] == null) {
						out.writeByte(0);
					} else {
						out.writeByte(collisionMap[i].length);
						for (int j = 0; j < collisionMap[i].length; j++) {
							if (collisionMap[i][j] == null) {
								out.writeByte(0);
							} else {
								out.writeByte(collisionMap[i][j].length);
								for (int k = 0; k < collisionMap[i][j].length; k++) {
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
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
			out.close();
			return;
		} catch (Exception e1) {
			Exception e2 = e1;
			ErrorLogger.log(e1, "!!!save ");
			return;
		}
	}
	private static void loadGame() {
		try {
			RecordStore store;
			byte[] record = (store = RecordStore.openRecordStore("jsctgsms", false)).getRecord(1);
			ByteArrayInputStream bytes = new ByteArrayInputStream(record);
			DataInputStream in;
			category = (in = new DataInputStream(bytes)).readInt();
			cursorRow = in.readInt();
			cursorCol = in.readInt();
			cursorLayer = in.readInt();
			savedTimer = in.readInt();
			savedKeys = in.readInt();
			savedBombs = in.readInt();
			savedCoins = in.readInt();
			savedRank = in.readInt();
			savedX = in.readShort();
			savedY = in.readShort();
			savedDir = in.readShort();
			savedMode = in.readShort();
			savedSeed = in.readInt();
			bagSlots.clear();
			bagSlots = new ActorList();
			short bagSlotCount = in.readShort();
			for (int i = 0; i < bagSlotCount; i++) {
				short itemId = in.readShort();
				byte itemCount = in.readByte();
				for (int j = 0; j < itemCount; j++) {
					bagSlots.add(itemId);
				}
			}
			equipList.clear();
			equipList = new ActorList(8);
			short equipCount = in.readShort();
			for (int i = 0; i < equipCount; i++) {
				short equipId;
				if ((equipId = in.readShort()) != -1) {
					CardInfo card;
					(card = bagSlots.findById(equipId)).locked = true;
					equipList.set(card, i);
				} else {
					equipList.set(new CardInfo(), i);
				}
			}
			bag.clear();
			short bagCount = in.readShort();
			for (int i = 0; i < bagCount; i++) {
				InventoryItem item = new InventoryItem(in.readShort());
				byte itemCount = in.readByte();
				for (int j = 1; j < itemCount; j++) {
					item.increment();
				}
				bag.add(item);
			}
			config.clear();
			config.setSize(8);
			slots : for (int i = 0; i < 8; i++) {
				byte slotKind = in.readByte();
				short slotId = in.readShort();
				if (slotKind == 0) {
					for (int j = 0; j < bagSlots.count; j++) {
						CardInfo card = bagSlots.items[j];
						if (slotId == card.id) {
							config.set(card, i);
							break;
						}
					}
				} else {
					if (slotKind == 1) {
						int j = 0;
						while (true) {
							if (j >= bag.size) {
								continue slots;
							}
							InventoryItem item = (InventoryItem) bag.get(j);
							if (slotId == item.id) {
								config.set(item, i);
								continue slots;
							}
							j++;
						}
					}
					config.set(null, i);
				}
			}
			short counterCount = in.readShort();
			for (int i = 0; i < counterCount; i++) {
				counters[i] = in.readShort();
			}
			byte layers;
			if ((layers = in.readByte()) > 0) {
				collisionMap = new boolean[layers][][];
				for (int i = 0; i < layers; i++) {
					byte rows;
					if ((rows = in.readByte()) > 0) {
						collisionMap[i] = new boolean[rows][];
						for (int j = 0; j < rows; j++) {
							byte cols;
							if ((cols = in.readByte()) > 0) {
								collisionMap[i][j] = new boolean[cols];
								for (int k = 0; k < cols; k++) {
									collisionMap[i][j][k] = in.readBoolean();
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
			Exception e2 = e1;
			ErrorLogger.log(e1, "!!!lod");
			return;
		}
	}
	private static boolean hasSavedGame() {
		try {
			if (RecordStore.openRecordStore("jsctgsms", false).getNumRecords() <= 0) {
				return false;
			}
			return true;
		} catch (Exception e1) {
			return false;
		}
	}
	private static int tileIndexAt(int x, int y) {
		int unusedCol = 0;
		int unusedRow = 0;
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
}
