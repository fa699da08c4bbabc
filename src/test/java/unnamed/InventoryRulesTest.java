/*
 * Exercises GameCanvas.applyItem and useSkill, and Actor's private useShortcut, on a new game held
 * at the guide's first step. The class setup adds an iron sword and a talisman to the bag and
 * points the equipment cursor at slot 1, so every equip in these tests targets that slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/** Equipment, consumables and shortcuts, on a new game held still by the guide's first step. */
public class InventoryRulesTest {

    private static final int IRON_SWORD = 4;
    private static final int WOODEN_SWORD = 1;
    private static final int TALISMAN = 10;
    private static final int POTION = 8;

    @BeforeClass
    public static void startNewGame() {
        Game.newGameAtFirstStep();
        GameCanvas.bagSlots.add(IRON_SWORD);
        GameCanvas.bagSlots.add(TALISMAN);
        GameCanvas.equipList.cursor = 1;
    }

    @Test
    public void equippingChecksTheLevelSwapsTheOldOneBackAndRefusesTheSameOne() {
        Actor hero = Actor.hero;
        // Attack without equipment, so the checks hold whatever is worn when the test begins.
        int base = hero.attack - hero.equipAttack;
        // The iron sword needs level 3, so it is refused with a level message and attack stays at
        // base.
        assertFalse("level 3 needed", GameCanvas.applyItem(GameCanvas.bagSlots.get(IRON_SWORD)));
        assertTrue(Game.canvas.message.startsWith("需要等级"));
        assertEquals(base, hero.attack);

        CardInfo wooden = GameCanvas.bagSlots.get(WOODEN_SWORD);
        assertTrue(GameCanvas.applyItem(wooden));
        assertTrue(wooden.equipped);
        assertEquals(base + 3, hero.attack);
        assertFalse("already worn", GameCanvas.applyItem(wooden));

        CardInfo talisman = GameCanvas.bagSlots.get(TALISMAN);
        // The talisman takes slot 1, the wooden sword goes back to the bag unequipped with count
        // 1, and attack becomes base + 5.
        assertTrue(GameCanvas.applyItem(talisman));
        assertSame(talisman, GameCanvas.equipList.items[1]);
        assertFalse("the old sword is back in the bag", wooden.equipped);
        assertEquals(1, wooden.count);
        assertEquals(base + 5, hero.attack);
    }

    @Test
    public void aConsumableHealsAndLeavesTheBagAndItsShortcutWhenUsedUp() throws Exception {
        Actor hero = Actor.hero;
        CardInfo potion = GameCanvas.bagSlots.get(POTION);
        int count = potion.count;
        hero.hp = 10;
        GameCanvas.applyItem(potion);
        // A potion heals 50: hp 10 becomes 60.
        assertEquals(60, hero.hp);
        assertEquals(count - 1, potion.count);

        GameCanvas.shortcutSlots.set(potion, 5);
        Method use = Actor.class.getDeclaredMethod("useShortcut", int.class);
        use.setAccessible(true);
        // Uses slot 5 until the bag holds no potion. The slot must hold the same potion each time,
        // and the last use empties the slot too.
        while (GameCanvas.bagSlots.get(POTION) != null) {
            assertSame(potion, GameCanvas.shortcutSlots.get(5));
            use.invoke(hero, 5);
        }
        assertNull("the emptied slot", GameCanvas.shortcutSlots.get(5));
        assertEquals("the bar no longer holds it", -1, GameCanvas.shortcutSlots.indexOf(potion));
        assertEquals(hero.maxHp, hero.hp);
    }

    @Test
    public void aSkillCostsItsEnergyAndSpawnsItsEffectInFrontOfTheHero() {
        Actor hero = Actor.hero;
        InventoryItem fire = (InventoryItem) GameCanvas.skills.get(0);
        hero.energy = 15;
        int pending = GameCanvas.pendingSpawns;
        assertTrue(GameCanvas.useSkill(fire));
        // The skill costs 10 energy, so 15 becomes 5. Its effect is placed in actors at freeIndex,
        // owned by the hero, with animation 40 and x at hero.x + 32.
        assertEquals(5, hero.energy);
        assertEquals(pending + 1, GameCanvas.pendingSpawns);
        Actor effect = GameCanvas.actors[GameCanvas.freeIndex];
        assertSame(hero, effect.owner);
        assertEquals(40, effect.animationId);
        assertEquals(hero.x + 32, effect.x);
        // With 5 energy left, the second cast is refused and nothing more is queued.
        assertFalse("气力不足", GameCanvas.useSkill(fire));
        assertEquals(pending + 1, GameCanvas.pendingSpawns);
    }
}
