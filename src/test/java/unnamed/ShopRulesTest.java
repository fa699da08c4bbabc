/*
 * Shop, crafting, skill and save rules are checked mostly by calling canvas methods directly,
 * while the sword and buying tests drive the shop with key presses. The game is started only once
 * for the class, so every test changes the same hero and bag in place. Each test therefore sets
 * the gold, level and items it asserts on instead of relying on another test's leftovers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Shop, crafting, skill upgrades and the save record, on a new game with its guide put aside. */
public class ShopRulesTest {

    /**
     * Item type ids, used both to index GameCanvas.itemTypes and as the ids passed to bagSlots.add
     * and bagSlots.get.
     */
    private static final int STONE = 6;
    private static final int SCRAP = 7;
    private static final int TALISMAN = 10;
    private static final int IRON_SWORD = 4;
    private static final int STEEL_SWORD = 11;

    /**
     * This runs once before all tests, and clearing the banner and marking it done lets the first
     * key presses reach the screens under test.
     */
    @BeforeClass
    public static void startNewGame() {
        Game.newGameAtFirstStep();
        GameCanvas.clearBanner();
        GameCanvas.bannerDone = true;
    }


    /**
     * Returns whether the craft made its item. The one-recipe list makes the given recipe the only
     * one available, and the finally block restores the game's list and dismisses the craft's
     * message even when the call throws.
     */
    private static boolean synthesize(Recipe recipe) throws Exception {
        Recipe[] saved = GameCanvas.recipeList;
        GameCanvas.recipeList = new Recipe[] {recipe};
        try {
            return (Boolean) Game.call("synthesize", new Class<?>[] {CardInfo.class}, GameCanvas.itemTypes[TALISMAN]);
        } finally {
            GameCanvas.recipeList = saved;
            Game.dismiss();
        }
    }

    /**
     * The recipe makes one talisman from 1 stone and 2 scrap, with ingredientC -1 meaning no third
     * ingredient. The tests pass chance 100 to force success and -1 to force failure.
     */
    private static Recipe recipe(int chance) {
        Recipe r = new Recipe();
        r.result = GameCanvas.itemTypes[TALISMAN].name;
        r.ingredientA = STONE;
        r.countA = 1;
        r.ingredientB = SCRAP;
        r.countB = 2;
        r.ingredientC = -1;
        r.chance = (short) chance;
        return r;
    }

    @Test
    public void craftingChecksGoldAndIngredientsThenRollsItsChance() throws Exception {
        Actor hero = Actor.hero;
        hero.gold = 50;
        GameCanvas.bagSlots.add(STONE);
        GameCanvas.bagSlots.add(SCRAP);
        GameCanvas.bagSlots.add(SCRAP);
        // With 50 gold against a price of 80, the craft is refused and gold is left at 50.
        assertTrue(!synthesize(recipe(100)));
        assertEquals("not enough gold for the price of 80", 50, hero.gold);
        hero.gold = 200;
        // Removing one scrap leaves 1 of the 2 needed, so this refusal comes from the ingredients,
        // and the stone is kept.
        GameCanvas.bagSlots.remove(GameCanvas.itemTypes[SCRAP]);
        assertTrue(!synthesize(recipe(100)));
        assertEquals("not enough scrap", 200, hero.gold);
        assertEquals(1, GameCanvas.bagSlots.get(STONE).count);

        GameCanvas.bagSlots.add(SCRAP);
        // With 200 gold and every ingredient present, the craft succeeds: 200 - 80 = 120, and the
        // stone is used up.
        assertTrue(synthesize(recipe(100)));
        assertEquals(120, hero.gold);
        assertNotNull(GameCanvas.bagSlots.get(TALISMAN));
        assertNull(GameCanvas.bagSlots.get(STONE));

        GameCanvas.bagSlots.add(STONE);
        GameCanvas.bagSlots.add(SCRAP);
        GameCanvas.bagSlots.add(SCRAP);
        // Chance -1 forces failure, but gold still drops from 120 to 40 and the ingredients are
        // consumed, with no second talisman made.
        assertTrue(!synthesize(recipe(-1)));
        assertEquals("a failed craft still costs", 40, hero.gold);
        assertNull("and loses its ingredients", GameCanvas.bagSlots.get(SCRAP));
        assertEquals(1, GameCanvas.bagSlots.get(TALISMAN).count);
    }

    /** Wears an iron sword, then crafts the steel one in the shop at the given chance; returns the attack it wore. */
    private static int craftSteelFromTheWornIronSword(int chance) {
        Actor hero = Actor.hero;
        GameCanvas.bagSlots.add(IRON_SWORD);
        // Equip slot 1 takes the iron sword, and worn records the attack with it on so callers can
        // compare.
        GameCanvas.equipList.cursor = 1;
        GameCanvas.applyItem(GameCanvas.bagSlots.get(IRON_SWORD));
        int worn = hero.attack;
        for (int i = 0; i < 3; i++) {
            GameCanvas.bagSlots.add(STONE);
            GameCanvas.bagSlots.add(SCRAP);
        }
        hero.gold = 600;
        // recipeList[1] is used as the steel sword's recipe; its chance is overwritten here and
        // restored by the caller.
        GameCanvas.recipeList[1].chance = (short) chance;
        // With the steel sword as the forge's only entry, the craft screen's first choice is the
        // steel sword.
        GameCanvas.forge.clear();
        GameCanvas.forge.add(GameCanvas.itemTypes[STEEL_SWORD]);
        ItemList goods = new ItemList();
        goods.add(3);
        // The shop opens in state 32, selling item 3. Two downs reach the craft entry, and three
        // fires choose it, pick the steel sword and confirm. Dismiss clears the result message and
        // two right softs leave to state 10.
        Game.canvas.openShop(goods);
        Game.waitState(32);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.dismiss();
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
        return worn;
    }

    /**
     * The test's level and recipe chance are restored in finally so the shared game is unchanged
     * for the other tests.
     */
    @Test
    public void craftingFromTheWornSwordPutsTheResultInItsSlotOrLosesIt() {
        Actor hero = Actor.hero;
        int level = hero.level;
        short chance = GameCanvas.recipeList[1].chance;
        hero.level = 5;
        try {
            int worn = craftSteelFromTheWornIronSword(100);
            assertEquals(STEEL_SWORD, GameCanvas.equipList.items[1].id);
            assertNull(GameCanvas.bagSlots.get(IRON_SWORD));
            assertTrue(GameCanvas.bagSlots.get(STEEL_SWORD).equipped);
            // Success puts the steel sword in the iron one's slot, so attack drops the iron's 8
            // and adds the steel's 15.
            assertEquals("the attack counts the steel sword, not the iron one", worn - 8 + 15, hero.attack);

            // On failure the worn iron sword is still consumed, so attack only loses its 8.
            worn = craftSteelFromTheWornIronSword(-1);
            assertNull(GameCanvas.bagSlots.get(IRON_SWORD));
            assertEquals("the lost iron sword no longer counts", worn - 8, hero.attack);
        } finally {
            hero.level = level;
            GameCanvas.recipeList[1].chance = chance;
        }
    }

    @Test
    public void buyingNeedsTheGoldAndSellingWornArmourEmptiesItsSlot() {
        Actor hero = Actor.hero;
        // Bag item 0 is worn in slot 0, and maxHp is recorded with its bonus included.
        GameCanvas.equipList.cursor = 0;
        CardInfo armour = GameCanvas.bagSlots.get(0);
        GameCanvas.applyItem(armour);
        int maxHp = hero.maxHp;
        ItemList goods = new ItemList();
        goods.add(3);
        Game.canvas.openShop(goods);
        Game.waitState(32);
        hero.gold = 100;
        // Three fires try to buy item 3 with 100 gold, which is not enough: the refusal text is
        // returned by dismiss, gold stays at 100 and nothing is added.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("金钱不足", Game.dismiss());
        assertEquals(100, hero.gold);
        assertNull(GameCanvas.bagSlots.get(3));
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);

        // Down and three fires sell the worn armour for half of 50: 100 + 25 = 125. Its slot id
        // becomes -1 and maxHp loses the armour's 10.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("sold at half price", 125, hero.gold);
        assertNull(GameCanvas.bagSlots.get(0));
        assertEquals(-1, GameCanvas.equipList.items[0].id);
        assertEquals("its hp bonus is gone", maxHp - 10, hero.maxHp);
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
    }

    @Test
    public void aSkillStopsAtLevelNineAndCostsNothingThere() {
        // The teacher screen (state 36) is entered directly, with teacherSkills offering only
        // skill 0 and itemIndex 0 selecting it.
        InventoryItem fire = (InventoryItem) GameCanvas.skills.get(0);
        fire.level = 9;
        Actor.hero.gold = 1000;
        GameCanvas.teacherSkills = new InventoryItem[] {new InventoryItem(0)};
        GameCanvas.itemIndex = 0;
        Game.canvas.enterState(36, 4, null);
        Game.waitState(36);
        // At level 9 two fires change nothing, so the level stays at 9 and gold at 1000.
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(9, fire.level);
        assertEquals(1000, Actor.hero.gold);
        // From level 8 the same presses raise the skill to 9 and charge 1000 - 900 = 100 gold.
        fire.level = 8;
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(9, fire.level);
        assertEquals(900, Actor.hero.gold);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
    }

    @Test
    public void theSaveRecordReadsBackAsWritten() throws Exception {
        // Gold, exp, skill level, the worn sword, shortcut 7 and counter 50 are all set before
        // saving.
        Actor hero = Actor.hero;
        hero.gold = 4321;
        hero.exp = 17;
        InventoryItem fire = (InventoryItem) GameCanvas.skills.get(0);
        fire.level = 3;
        GameCanvas.equipList.cursor = 1;
        CardInfo sword = GameCanvas.bagSlots.get(1);
        GameCanvas.applyItem(sword);
        GameCanvas.shortcutSlots.set(fire, 7);
        GameCanvas.counters[50] = 9;
        Game.call("saveGame", new Class<?>[0]);

        // Counter 50 and the skills are cleared before loading, so the values read back can only
        // come from the record.
        GameCanvas.counters[50] = 0;
        GameCanvas.skills.clear();
        Game.call("loadGame", new Class<?>[0]);
        assertEquals(0, GameCanvas.currentLevel);
        // The hero's position, gold, exp, level and hp come back in the saved* fields rather than
        // on the hero itself.
        assertEquals(hero.x, GameCanvas.savedHeroX);
        assertEquals(hero.y, GameCanvas.savedHeroY);
        assertEquals(4321, GameCanvas.savedGold);
        assertEquals(17, GameCanvas.savedExp);
        assertEquals(hero.level, GameCanvas.savedLevel);
        assertEquals(hero.hp, GameCanvas.savedHp);
        assertEquals(9, GameCanvas.counters[50]);
        InventoryItem loaded = (InventoryItem) GameCanvas.skills.get(0);
        assertEquals(3, loaded.level);
        // After loading, the shortcut points at the loaded skill object and the worn slot at the
        // bag's item 1 object.
        assertSame(loaded, GameCanvas.shortcutSlots.get(7));
        assertEquals(sword.id, GameCanvas.equipList.items[1].id);
        assertTrue(GameCanvas.equipList.items[1].equipped);
        assertSame(GameCanvas.bagSlots.get(1), GameCanvas.equipList.items[1]);
    }
}
