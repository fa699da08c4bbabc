/*
 * Leaves the hero at 1 hp and walks it right until it dies, then expects state 34 with sound 2,
 * and the right soft key back to state 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndingTest {

    @Test
    public void theHerosDeathShowsTheEndScreenThenTheTitle() {
        Game.playGuide();
        Actor.hero.hp = 1;
        Game.hold(Game.RIGHT, 1500);
        Game.waitFor("the hero's death", () -> Actor.hero.hp <= 0, 10000);
        Game.waitState(34);
        assertEquals(2, GameCanvas.currentSound);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(4);
    }
}
