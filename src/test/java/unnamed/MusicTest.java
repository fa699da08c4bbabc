/*
 * Two downs and fire open the title menu's sound entry (state 7), where each fire flips musicOn
 * and stops or restarts the title tune. Right soft then returns to the title (state 4) with sound
 * 0 selected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicTest {


    @Test
    public void soundEntryTurnsTheTitleMusicOffAndOn() {
        Game.toTitle();
        assertNotNull("the title tune is loaded from /sd.bin", GameCanvas.players[0]);
        assertTrue(Game.playing());
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(7);
        Game.press(Game.FIRE);
        assertFalse(GameCanvas.musicOn);
        assertFalse(Game.playing());
        Game.press(Game.FIRE);
        assertTrue(GameCanvas.musicOn);
        // Playback restarts asynchronously, so it is polled for up to 3000 ms instead of asserted
        // at once.
        Game.waitFor("the music", Game::playing, 3000);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(4);
        assertEquals(0, GameCanvas.currentSound);
    }
}
