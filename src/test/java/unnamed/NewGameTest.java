/*
 * The test starts a new game and checks the state it leaves: level 0 with eight actors and the
 * hero in actor slot 0 at (40, 230). The hero is on level 1 with full hp, is drawn and is followed
 * by the camera, and the viewport starts at x 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameLoadsTheFieldMapWithTheHeroAndItsActors() {
        Game.newGame();
        assertEquals(0, GameCanvas.currentLevel);
        assertEquals(8, GameCanvas.actorCount);
        Actor hero = Actor.hero;
        assertSame(hero, GameCanvas.actors[0]);
        assertEquals(40, hero.x);
        assertEquals(230, hero.y);
        assertEquals(1, hero.level);
        assertEquals(hero.maxHp, hero.hp);
        assertTrue("the hero is drawn", java.util.Arrays.asList(GameCanvas.visibleActors).contains(hero));
        // A non-negative tile under the hero's own position shows the tile data was loaded, not
        // just the 40-column width.
        assertTrue("the map has tiles", GameCanvas.mapCols == 40 && GameCanvas.getTileAt(40, 230, 0, false, false) >= 0);
        assertSame("the camera follows the hero", hero, GameCanvas.playerActor);
        assertEquals(0, GameCanvas.viewport.getX());
    }
}
