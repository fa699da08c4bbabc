/*
 * Opens the game menu from play and visits entries 4, 3 and 2, each time returning to state 20
 * with the right soft key. Entry 0 then resumes play, shown by the hero moving right, and entry 1
 * returns to state 4 with sound 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMenuTest {

    @Test
    public void pauseLeadsToTheMenuWhoseEntriesDoWhatTheySay() {
        Game.playGuide();
        Game.openGameMenu();
        Game.chooseMenuEntry(4);
        Game.waitState(7);
        Game.press(Game.FIRE);
        assertTrue("settings turn the music off", !GameCanvas.musicOn);
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(20);
        Game.chooseMenuEntry(3);
        Game.waitState(37);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(20);
        Game.chooseMenuEntry(2);
        Game.waitState(22);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(20);
        Game.chooseMenuEntry(0);
        Game.waitState(10);
        int x = Actor.hero.x;
        Game.hold(Game.RIGHT, 300);
        assertTrue("back in play", Actor.hero.x > x);
        Game.openGameMenu();
        Game.chooseMenuEntry(1);
        Game.waitState(4);
        assertEquals(0, GameCanvas.currentSound);
    }
}
