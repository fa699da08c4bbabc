package unnamed;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BaseCanvas implements Runnable {
	public boolean menuOpen;

	public boolean menuActive;

	public boolean active2;

	public static Font font;

	public static int lineHeight;

	public static int frameCount;

	public int flags;

	public static ActorList equipList;

	public static CardInfo[] itemTypes;

	public static int currentSound;

	public static int currentLoops;

	public static short[] bankIds;

	public static int freeIndex;

	public static int pendingSpawns;

	public static boolean mapLoaded;

	public static String statusText;

	public static String[] menuItems3;

	public static int lineScroll;

	/** 背包集合 */
	public static ActorList bagSlots;

	public static int category;

	public static boolean craftConfirm;

	public static boolean craftLocked;

	public static boolean craftDone;

	public static boolean craftCancelled;

	public static byte craftStep;

	public static Recipe[] recipeList;

	public static String[] textLines;

	public static int textBlockHeight;

	public static int textAreaHeight;

	public static boolean finished;

	public static boolean messageActive;

	public static int messageTimer;

	public static boolean clearBackground;

	public static Image messageIcon;

	public static boolean skippable;

	public static boolean blinkEnabled;

	public static boolean dataLoaded;

	public static boolean demoMode;

	public static int versionLimit;

	public long lastFpsTime = 0L;

	public int fps = 0;

	public long peakMemory = Runtime.getRuntime().totalMemory();

	private static boolean synthesize(final CardInfo item) {
		int i = 0;
		int idA = 0;
		int idB = 0;
		int idC = 0;

		int slot = -1;

		if (GameData.hero.money < item.power) {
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
						&& (GameData.state == 8)) {
					GameData.hero.money -= item.power;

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
								&& (NumberUtil.nextInt(0, 100) <= recipeList[i].chance)) {
							GameData.hero.money -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (GameCanvas.equipList
										.indexOf(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									GameCanvas.equipList
											.get(recipeList[i].ingredientA).locked = false;

									GameData.hero.equipAttack -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.equipDefense -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									GameData.hero.attack -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.defense -= GameCanvas.equipList
											.get(recipeList[i].ingredientA).defense;

									GameData.hero
											.refreshStats(GameData.hero.equipment);

									slot = GameCanvas.equipList
											.slotOf(recipeList[i].ingredientA);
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

								GameCanvas.equipList.insert(item, slot);
								item.locked = true;
								bagSlots.get(item.id).locked = true;

							}
							craftConfirm = false;
							craftDone = false;
							craftLocked = false;
							craftCancelled = false;
							craftStep = 0;

							return true;
						} else {
							 
							GameData.hero.money -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (equipList
										.indexOf(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									equipList.get(recipeList[i].ingredientA).locked = false;

									GameData.hero.equipAttack -= equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.equipDefense -= equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									GameData.hero.attack -= equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.defense -= equipList
											.get(recipeList[i].ingredientA).defense;

									GameData.hero
											.refreshStats(GameData.hero.equipment);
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
							 
							GameData.hero.money -= item.power;

							for (int k = 0; k < recipeList[i].countA; k++) {
								if (equipList
										.indexOf(itemTypes[recipeList[i].ingredientA]) == recipeList[i].ingredientA) {
									equipList.get(recipeList[i].ingredientA).locked = false;

									GameData.hero.equipAttack -= equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.equipDefense -= equipList
											.get(recipeList[i].ingredientA).defense;

									// 实际属性需要减去
									GameData.hero.attack -= equipList
											.get(recipeList[i].ingredientA).attack;
									GameData.hero.defense -= equipList
											.get(recipeList[i].ingredientA).defense;

									GameData.hero
											.refreshStats(GameData.hero.equipment);

									slot = equipList
											.slotOf(recipeList[i].ingredientA);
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

								equipList.insert(item, slot);
								item.locked = true;
								bagSlots.get(item.id).locked = true;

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

	private static void startText(final String text,
			final boolean clearBackground, final boolean skippable,
			final Image picture) {
		textLines = TextWrapper.wrap(text, font, 240, '^');
		textBlockHeight = textLines.length * lineHeight;
		textAreaHeight = 320;
		finished = false;
		messageActive = true;
		blinkEnabled = false;
		messageTimer = 0;
		GameCanvas.clearBackground = clearBackground;
		messageIcon = picture;
		GameCanvas.skippable = skippable;
	}

	private static void scrollText() {
		textAreaHeight -= 2;
		final int textBottom =  textAreaHeight + textBlockHeight;

		// stop scrolling once the text has moved fully into view
		if (textBottom < 288) {
			textAreaHeight += 2;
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

		setBackgroundImage(messageIcon);

		delayFrames(50);

		if (messageIcon != null) {
			addStatusEffect(0);
			messageIcon = null;
		}

		if (getInstance().started) {

			getInstance().enterState(4, 15, null);

			getInstance().started = false;
			resetCanvas();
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
					+ textAreaHeight + 1, Graphics.HCENTER | Graphics.TOP);
			g.setColor(0xffffff);
			g.drawString(textLines[i], 120, (i * lineHeight)
					+ textAreaHeight, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * 暂停游戏
	 */
	private void pauseGame() {
		menuOpen = true;
		menuActive = true;
		stopCurrentSound();
		refresh();
	}

	/**
	 * 启动游戏
	 */
	private void resumeGame() {
		menuOpen = false;
		menuActive = false;
		playSound(currentSound, currentLoops);
		refresh();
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
		drawOverlay(painter);
	}

	private void updatePaused() {
		if (isKeyPressed(64)) {
			resumeGame();
			refresh();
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
		if (Runtime.getRuntime().freeMemory() < peakMemory) {
			peakMemory = Runtime.getRuntime().freeMemory();
		}
		g.setColor(0xFF);
		g.drawSubstring("-------------------------------------------------", 0, 0, 0, 0, 0);
		g.setColor(0xff0000);
		g.setFont(font);
		g.drawString("use" + (peakMemory / 1024) + "KB", 0, 0, 0);
		g.drawString("free:"  + (Runtime.getRuntime().freeMemory() / 1024) + "KB", 0, 30, 0);
		g.drawString("map:" + category, 0, 50, 0);
	}
}
