/*
 * After the guide, the test checks that a rock stops the hero short of x 160. Killing the
 * animation-2 enemy gives 25 exp and 20 gold, and the dead enemy leaves the drawn actors. A second
 * kill raises the hero to level 2 with hp refilled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class PlayTest {

    @Test
    public void heroWalksStopsAtRocksFightsAndLevelsUp() {
        Game.playGuide();
        Actor hero = Actor.hero;
        Game.walkTo(100, 250);
        Game.hold(Game.RIGHT, 1200);
        assertTrue("stopped by the rock at x 160: " + hero.x, hero.x > 140 && hero.x < 160);

        int gold = hero.gold;
        int maxCombo = 0;
        Actor jiangshi = Game.actorWithAnimation(2);
        Game.walkTo(hero.x, 220);
        // Each fight call is one round, so the combo peak is taken inside the loop; the final
        // comboCount alone could already have fallen back.
        while (jiangshi.hp > 0) {
            Game.fight(jiangshi);
            maxCombo = Math.max(maxCombo, Actor.comboCount);
        }
        assertTrue("the combo counter counts", maxCombo > 0 || Actor.comboCount > 0);
        assertTrue("the enemy hit back", hero.hp < hero.maxHp);
        assertEquals(25, hero.exp);
        assertEquals(gold + 20, hero.gold);
        Game.waitFor("the dead enemy to be removed", () -> !Arrays.asList(GameCanvas.visibleActors).subList(0,
                GameCanvas.visibleCount).contains(jiangshi), 3000);
        assertFalse(jiangshi.hasFlag(64));

        Game.fight(Game.actorWithAnimation(1));
        // The first kill gave 25 exp and the second adds 15, so the 40 total reaches level 2, and
        // levelling refills hp to the new maxHp.
        assertEquals("15 more exp is a level up", 2, hero.level);
        assertEquals(hero.maxHp, hero.hp);
    }
}
