/*
 * Two pause paths are covered: the right soft key, which stops music and movement until it is
 * pressed again, and hideNotify, which also sets pausedBySystem. After showNotify the game stays
 * paused until the right soft key resumes it and the music comes back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {


    @Test
    public void pauseStopsPlayAndMusicRightSoftKeyResumes() {
        Game.playGuide();
        GameCanvas game = Game.canvas;
        assertEquals(1, GameCanvas.currentSound);
        Game.waitFor("the field music", Game::playing, 3000);

        Game.press(Game.RIGHT_SOFT);
        assertTrue(game.gamePaused);
        assertFalse(Game.playing());
        int x = Actor.hero.x;
        // Holding right for 500 ms must leave hero.x unchanged, which shows the update loop halts
        // and not just the music.
        Game.hold(Game.RIGHT, 500);
        assertEquals("play stops while paused", x, Actor.hero.x);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(game.gamePaused);
        Game.waitFor("the music again", Game::playing, 3000);

        game.hideNotify();
        assertTrue("hiding the MIDlet pauses", game.gamePaused && game.pausedBySystem);
        assertFalse(Game.playing());
        game.showNotify();
        assertTrue("still paused when shown again", game.gamePaused);
        Game.press(Game.RIGHT_SOFT);
        assertFalse(game.gamePaused);
        Game.waitFor("the music again", Game::playing, 3000);
    }
}
