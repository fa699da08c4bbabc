/*
 * Exit 49 from the finished guide loads the market map with a new hero object that keeps its gold
 * and level, six actors and sound 3, and exit 0 returns to the eight-actor map.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class MapChangeTest {

    @Test
    public void exitsLeadToTheGhostMarketAndBackWithTheSameHero() {
        Game.playGuide();
        Actor before = Actor.hero;
        before.gold = 321;
        // Gold is set on the old hero so that seeing 321 on the new object proves the value is
        // carried over, not merely left in place.
        Game.takeExit(49);
        Actor hero = Actor.hero;
        assertNotSame(before, hero);
        assertEquals(321, hero.gold);
        assertEquals(before.level, hero.level);
        assertEquals(60, hero.x);
        assertEquals(6, GameCanvas.actorCount);
        assertEquals("the Ghost Market's merchant", 5, GameCanvas.actors[2].animationId);
        assertEquals(3, GameCanvas.currentSound);

        Game.takeExit(0);
        assertEquals(8, GameCanvas.actorCount);
        assertEquals(321, Actor.hero.gold);
    }
}
