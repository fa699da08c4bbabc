/*
 * Startup runs from the logo (state 1) to the music prompt (state 2), where left soft turns music
 * on, then to the title (state 4) with sound 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsWithLogoThenMusicPromptThenTitle() {
        Game.start();
        Game.waitState(1);
        Game.waitState(2);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(4);
        assertTrue(GameCanvas.musicOn);
        assertEquals(0, GameCanvas.currentSound);
    }
}
