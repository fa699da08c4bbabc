/*
 * The test walks the hero across map 5, opens the minimap (state 37) with the left soft key and
 * checks which cells are marked explored, then opens the minimap again from game menu entry 3.
 * Right soft closes it, returning to state 10 from the field and to state 20 from the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MinimapTest {

    @Test
    public void walkedCellsShowFromTheLeftSoftKeyAndTheMenu() {
        Game.playGuide();
        Game.walkTo(200, 230);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(37);
        assertEquals("map 5's minimap", 1, GameCanvas.minimapId);
        // The first index matches cursorX, so seen[2] is the hero's column: rows 0 to 2 were
        // walked, while row 3 and column 0 were not.
        boolean[][] seen = GameCanvas.exploredCells[1];
        assertTrue(seen[2][0] && seen[2][1] && seen[2][2]);
        assertFalse(seen[2][3]);
        assertFalse(seen[0][0]);
        assertEquals("the hero's cell", 2, GameCanvas.cursorX);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);

        Game.openGameMenu();
        Game.chooseMenuEntry(3);
        Game.waitState(37);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(20);
    }
}
