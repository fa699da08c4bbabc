/*
 * On the title screen, a ten-key sequence turns on the cheat display. Entry 3 opens the scrolling
 * help (state 6) and entry 4 the about text (state 5), each closed by right soft back to state 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleMenuTest {

    /**
     * Reads the canvas field selectedIndex through Game.get to learn which title entry the cursor
     * is on.
     */
    private static int selected() {
        return (Integer) Game.get(Game.canvas, "selectedIndex");
    }

    @Test
    public void cheatCodeCursorHelpAndAbout() {
        Game.toTitle();
        assertFalse(GameCanvas.isCheatActive());
        int[] konami = {Game.UP, Game.UP, Game.DOWN, Game.DOWN, Game.LEFT, Game.RIGHT, Game.LEFT, Game.RIGHT,
            Canvas.KEY_NUM7, Canvas.KEY_NUM9};
        for (int key : konami) {
            Game.press(key);
        }
        assertTrue("the cheat text shows", GameCanvas.isCheatActive());

        // The sequence's arrow keys also move the menu cursor, leaving it on entry 2.
        assertEquals("up up down down left the cursor on the third entry", 2, selected());
        Game.press(Game.UP);
        assertEquals(1, selected());
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(3, selected());
        Game.press(Game.FIRE);
        Game.waitState(6);
        assertTrue("help text scrolls", GameCanvas.messageActive);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(4);
        assertFalse(GameCanvas.messageActive);

        // From the help entry 3, one down reaches entry 4, which opens the about text.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(5);
        assertTrue("about text scrolls", GameCanvas.messageActive);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(4);
    }
}
