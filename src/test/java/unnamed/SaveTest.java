/*
 * The test wears bag item 1 in equip slot 1, puts item 8 on shortcut 2 and sets gold to 555, then
 * saves at the tombstone on map 5. It then spoils gold and position and continues from the title.
 * Map, position, level, gold, bag, worn item, shortcut, guide counter and explored cells must all
 * come back as they were saved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

    @Test
    public void aTombstoneSavesAndContinueBringsTheHeroBack() {
        Game.playGuide();
        Actor hero = Actor.hero;
        // Cursor 1 selects the equipment slot that applyItem fills with bag item 1.
        GameCanvas.equipList.cursor = 1;
        GameCanvas.applyItem(GameCanvas.bagSlots.get(1));
        GameCanvas.shortcutSlots.set(GameCanvas.bagSlots.get(8), 2);
        hero.gold = 555;
        Game.walkTo(200, 190);
        Game.press(Game.FIRE);
        // State 33 is the tombstone menu; down and fire choose save, which sets saveState 1 for
        // the confirmation prompt, and the next fire writes the record until saveState reaches 2.
        Game.waitState(33);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals("是否保存游戏", 1, GameCanvas.saveState);
        Game.press(Game.FIRE);
        Game.waitFor("游戏保存成功", () -> GameCanvas.saveState == 2, 3000);
        Game.waitFor("the menu again", () -> GameCanvas.menuPhase == 0, 3000);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
        int x = hero.x;
        int y = hero.y;
        int level = hero.level;
        String bag = contents();
        boolean[][] seen = GameCanvas.exploredCells[1];

        // Zeroing gold and moving away means the values checked later can only come from the save
        // record.
        hero.gold = 0;
        Game.walkTo(60, 230);
        Game.openGameMenu();
        // Menu entry 1 leads to the title (state 4), where down and fire pick continue; the loaded
        // game is ready once state 10 is reached and the fade has ended.
        Game.chooseMenuEntry(1);
        Game.waitState(4);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(10);
        Game.waitFor("the fade", () -> !GameCanvas.fadeRunning, 3000);
        // Actor.hero is read again because continuing may install a new hero object.
        hero = Actor.hero;
        assertEquals(5, GameCanvas.currentLevel);
        assertEquals(x, hero.x);
        assertEquals(y, hero.y);
        assertEquals(level, hero.level);
        assertEquals(555, hero.gold);
        assertEquals(bag, contents());
        assertSame("the sword is worn", GameCanvas.bagSlots.get(1), GameCanvas.equipList.items[1]);
        assertTrue(GameCanvas.equipList.items[1].equipped);
        assertSame(GameCanvas.bagSlots.get(8), GameCanvas.shortcutSlots.get(2));
        assertEquals("the guide stays done", 1, GameCanvas.counters[2]);
        assertArrayEquals(seen, GameCanvas.exploredCells[1]);

        // Travelling home afterwards shows the restored game still changes maps, here to level 49.
        Game.goHome();
        assertEquals(49, GameCanvas.currentLevel);
    }

    /**
     * Lists the bag as "id x count" pairs in slot order, so two bags compare equal only with the
     * same items, counts and order.
     */
    private static String contents() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < GameCanvas.bagSlots.count; i++) {
            s.append(GameCanvas.bagSlots.items[i].id).append('x').append(GameCanvas.bagSlots.items[i].count).append(' ');
        }
        return s.toString();
    }
}
