/*
 * Checks Actor's combat, experience and collision rules and GameCanvas's pooling and draw-order
 * rules, on one new game started once for the class and held at the guide's first step. The tests
 * share that game, so hero gold, hp and the actor pool carry over between them. Private members
 * are reached by reflection, and the test that swaps in its own pool restores the globals in a
 * finally block.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules play rests on, checked on map 0 while the guide's first step holds the game still. */
public class ActorRulesTest {

    @BeforeClass
    public static void startNewGame() {
        Game.newGameAtFirstStep();
    }


    @Test
    public void damageIsAttackLessHalfTheDefenseAndAtLeastOne() {
        // The result is random, so attack 10 against defense 4 is sampled twenty times and every
        // sample must fall between 8 and 10. A weak attack against a high defense still does 1.
        for (int i = 0; i < 20; i++) {
            int d = Actor.damage(10, 4);
            assertTrue(d >= 8 && d <= 10);
        }
        assertEquals(1, Actor.damage(1, 50));
    }

    @Test
    public void aKillingBlowGivesExpGoldAndTheDropAndTheEnemyFalls() throws Exception {
        Actor hero = Actor.hero;
        Actor ghost = Game.actorWithAnimation(1);
        ghost.hp = 1;
        int gold = hero.gold;
        int exp = hero.exp;
        java.lang.reflect.Method hit = Actor.class.getDeclaredMethod("hit", Actor.class, int.class);
        hit.setAccessible(true);
        // A 10-point hit on 1 hp kills, so this one call pays every reward: 10 gold, 15 exp, item
        // 6 in the bag and a combo of 1.
        hit.invoke(hero, ghost, 10);
        assertEquals(0, ghost.hp);
        assertEquals(Actor.DIE, ghost.getPhase());
        assertEquals(gold + 10, hero.gold);
        assertEquals(exp + 15, hero.exp);
        assertTrue("the guide's stone drops for sure", GameCanvas.bagSlots.get(6) != null);
        assertEquals("a kill counts in the combo", 1, Actor.comboCount);
        // Twenty-five updates give the fall time to play out before flag 64 is checked.
        for (int i = 0; i < 25; i++) {
            ghost.update();
        }
        assertTrue("it falls, then leaves the pool", ghost.hasFlag(64));
    }

    @Test
    public void aHitPushesTheOneHitBackWithoutTurningIt() throws Exception {
        Actor hero = Actor.hero;
        Actor ghost = null;
        // Keeps the last living ghost, since the kill test may already have felled the one
        // actorWithAnimation returns.
        for (int i = 0; i < GameCanvas.activeCount; i++) {
            if (GameCanvas.actors[i].animationId == 1 && GameCanvas.actors[i].hp > 0) {
                ghost = GameCanvas.actors[i];
            }
        }
        java.lang.reflect.Field facing = Actor.class.getDeclaredField("facing");
        facing.setAccessible(true);
        facing.setInt(hero, 1);
        facing.setInt(ghost, -1);
        ghost.x = 120;
        ghost.y = 230;
        ghost.hp = 1000;
        hero.x = 110;
        hero.y = 230;
        hero.hp = hero.maxHp;
        java.lang.reflect.Method hit = Actor.class.getDeclaredMethod("hit", Actor.class, int.class);
        hit.setAccessible(true);
        hit.invoke(ghost, hero, 1);
        // The hero at 110, hit by the ghost at 120, ends at 104: pushed 6 pixels away.
        assertEquals("pushed away from the ghost", 104, hero.x);
        java.lang.reflect.Method hitEnemies = Actor.class.getDeclaredMethod("hitEnemies");
        hitEnemies.setAccessible(true);
        // The push did not turn the hero, so its attack still reaches the ghost, whose 1000 hp
        // keep it alive.
        hitEnemies.invoke(hero);
        assertTrue("still facing the ghost, its next attack lands", ghost.hp < 1000);
    }

    @Test
    public void expFillsLevelsOfLevelTimesThirtyAndRefreshesTheStats() {
        Actor hero = new Actor();
        hero.refreshStats(1);
        int attack = hero.attack;
        // Level 1 needs 1 × 30 = 30, so 50 exp gives level 2 with 20 left. Level 2 needs 60, and
        // 20 + 39 = 59 falls short by one.
        hero.gainExp(50);
        assertEquals(2, hero.level);
        assertEquals(20, hero.exp);
        assertEquals(attack + 3, hero.attack);
        assertEquals(hero.maxHp, hero.hp);
        hero.gainExp(39);
        assertEquals("60 needed for level 3", 2, hero.level);
    }

    @Test
    public void wallsRocksAndTheOutsideBlock() {
        assertFalse(Actor.blocked(40, 230));
        // Tiles are 16 pixels, so this point lies in tile column 18, row 12. The later x of 642
        // lies in tile column 40, outside the map.
        assertTrue("rock", Actor.blocked(18 * 16 + 4, 12 * 16 + 4));
        assertTrue("wall above the road", Actor.blocked(40, 100));
        assertTrue("outside the map", Actor.blocked(-5, 230));
        assertTrue("outside the map", Actor.blocked(40 * 16 + 2, 230));
    }

    @Test
    public void removalKeepsThePoolInOrder() throws Exception {
        Actor[] saved = GameCanvas.actors;
        Actor[] savedEffects = GameCanvas.visibleActors;
        int active = GameCanvas.activeCount;
        int scene = GameCanvas.actorCount;
        Actor[] pool = new Actor[6];
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new Actor();
            pool[i].slot = i < 5 ? i : -1;
        }
        Actor[] order = pool.clone();
        try {
            GameCanvas.actors = pool;
            GameCanvas.visibleActors = new Actor[6];
            // The first two of the five active actors are scene actors. Removing index 2 shifts 3
            // and 4 down, renumbers their slots and gives the removed actor slot -1. Removing
            // scene actor 1 keeps it in place, hidden and still.
            GameCanvas.actorCount = 2;
            GameCanvas.activeCount = 5;
            Game.call("removeSprite", new Class<?>[] {int.class}, 2);
            assertEquals(4, GameCanvas.activeCount);
            assertArrayEquals(new Actor[] {order[0], order[1], order[3], order[4]},
                    java.util.Arrays.copyOf(pool, 4));
            for (int i = 0; i < 4; i++) {
                assertEquals(i, pool[i].slot);
            }
            assertEquals(-1, order[2].slot);

            Game.call("removeSprite", new Class<?>[] {int.class}, 1);
            assertEquals("a scene actor stays in its place", 4, GameCanvas.activeCount);
            assertSame(order[1], pool[1]);
            assertEquals(1, order[1].slot);
            assertTrue("hidden and still", order[1].hasFlag(16) && order[1].hasFlag(8));
        } finally {
            GameCanvas.actors = saved;
            GameCanvas.visibleActors = savedEffects;
            GameCanvas.activeCount = active;
            GameCanvas.actorCount = scene;
        }
    }

    @Test
    public void drawOrderIsYTimesWeightAndStable() throws Exception {
        Actor[] list = new Actor[5];
        int[][] yWeight = {{100, 1}, {50, 1}, {80, 2}, {50, 1}, {0, 0}};
        for (int i = 0; i < list.length; i++) {
            list[i] = new Actor();
            list[i].y = yWeight[i][0];
            list[i].sortWeight = yWeight[i][1];
        }
        Actor[] before = list.clone();
        Game.call("sortActors", new Class<?>[] {Actor[].class, int.class}, list, 5);
        // The keys are y times weight: 100, 50, 160, 50 and 0. That gives the order 4, 1, 3, 0, 2,
        // and the tie between 1 and 3 keeps their input order.
        assertArrayEquals(new Actor[] {before[4], before[1], before[3], before[0], before[2]}, list);
    }
}
