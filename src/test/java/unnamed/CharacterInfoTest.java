/*
 * Plays the guide, then uses the game menu to equip the sword with id 1, drink a potion and put
 * that potion on shortcut slot 0. It then uses the shortcut from play and flips the shortcut page
 * with # and *.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CharacterInfoTest {

    @Test
    public void equipUseAPotionAndSetAShortcutThenUseItInPlay() {
        Game.playGuide();
        Actor hero = Actor.hero;
        CardInfo potion = GameCanvas.bagSlots.get(8);
        assertEquals("the new game's potions", 3, potion.count);
        hero.hp = 20;
        int attack = hero.attack;
        Game.openGameMenu();
        Game.chooseMenuEntry(2);
        Game.waitState(22);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(27);
        assertEquals("the weapons in the bag", 2, GameCanvas.bagList.count);
        Game.press(Game.FIRE);
        Game.waitState(22);
        assertSame(GameCanvas.bagSlots.get(1), GameCanvas.equipList.items[1]);
        assertEquals("the sword adds its attack", attack + 3, hero.attack);

        Game.press(Game.RIGHT);
        Game.waitState(28);
        Game.press(Game.RIGHT);
        Game.waitState(30);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        // A potion heals 50: hp 20 becomes 70, and three potions become two.
        assertEquals("the potion heals", 70, hero.hp);
        assertEquals(2, potion.count);

        Game.press(Game.RIGHT);
        Game.waitState(31);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertSame(potion, GameCanvas.shortcutSlots.get(0));
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(20);
        Game.chooseMenuEntry(0);
        Game.waitState(10);
        // Key 1 uses shortcut slot 0: 70 + 50 is capped at maxHp 100, leaving one potion.
        Game.press(Canvas.KEY_NUM1);
        Game.waitFor("the shortcut potion", () -> potion.count == 1, 2000);
        assertEquals("up to the full 100", hero.maxHp, hero.hp);
        Game.press(Canvas.KEY_POUND);
        assertEquals("# shows the second page of slots", 1, GameCanvas.slotPage);
        Game.press(Canvas.KEY_STAR);
        assertEquals(0, GameCanvas.slotPage);
    }
}
