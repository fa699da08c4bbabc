/*
 * From the title, five DOWN presses reach the sixth entry. Choosing it sets quitRequested, after
 * which the MIDlet must end within five seconds and the current sound's player must be cleared.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.Main;

public class ExitTest {

    @Test
    public void sixthEntryStopsTheLoopAndEndsTheMidlet() {
        Game.toTitle();
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        assertTrue(Game.canvas.quitRequested);
        Game.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Main), 5000);
        assertNull("the music is released", GameCanvas.players[GameCanvas.currentSound]);
    }
}
