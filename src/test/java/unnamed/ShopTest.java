/*
 * In the home map's shop, the test buys items, sells the cloth armour at half price and tries
 * crafting without ingredients, which is refused. After buying 1 stone and 2 scrap, the craft
 * costs 80 and uses both. The talisman count rises by 1 only when the success message shows, since
 * the outcome follows the recipe's chance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {

    /**
     * Presses down until the bag list cursor reaches index; it never moves up, so nothing happens
     * if the cursor is already past it.
     */
    private static void moveTo(int index) {
        while (GameCanvas.bagList.cursor < index) {
            Game.press(Game.DOWN);
        }
    }

    /**
     * Fire opens the buy list and fire on the entry picks it. Quantity starts at 1 and each up
     * adds one, then fire confirms and right soft goes back.
     */
    private static void buy(int index, int quantity) {
        Game.press(Game.FIRE);
        moveTo(index);
        Game.press(Game.FIRE);
        for (int i = 1; i < quantity; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
    }

    @Test
    public void buySellAtHalfPriceAndCraftInTheGhostMarket() {
        Game.playGuide();
        Game.goHome();
        Actor hero = Actor.hero;
        Game.walkTo(150, 190);
        Game.press(Game.FIRE);
        Game.waitState(32);

        int gold = hero.gold;
        // Two at 20 each cost 40, and a count of 5 after buying means 3 were already carried.
        buy(8, 2);
        assertEquals("two potions at 20", gold - 40, hero.gold);
        assertEquals(5, GameCanvas.bagSlots.get(8).count);

        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("the cloth armour sells at half its 50", gold - 40 + 25, hero.gold);
        assertNull(GameCanvas.bagSlots.get(0));
        Game.press(Game.RIGHT_SOFT);

        // Down to the craft entry; without the ingredients, the craft shows the
        // insufficient-quantity message.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("数量不足！无法合成！", Game.dismiss());
        Game.press(Game.RIGHT_SOFT);

        // Two ups return from the craft entry to the buy entry.
        Game.press(Game.UP);
        Game.press(Game.UP);
        buy(6, 1);
        buy(7, 2);
        gold = hero.gold;
        int talismans = GameCanvas.bagSlots.countOf(GameCanvas.itemTypes[10]);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        String result = Game.dismiss();
        assertTrue(result, result.equals("合成成功") || result.equals("合成失败！"));
        assertEquals("the craft costs the talisman's price", gold - 80, hero.gold);
        assertNull("the stone is used", GameCanvas.bagSlots.get(6));
        assertNull("the scrap is used", GameCanvas.bagSlots.get(7));
        int made = GameCanvas.bagSlots.countOf(GameCanvas.itemTypes[10]) - talismans;
        assertEquals("made by its chance or lost", result.equals("合成成功") ? 1 : 0, made);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
    }
}
