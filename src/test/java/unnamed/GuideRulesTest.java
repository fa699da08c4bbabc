/*
 * Checks that a guide step ignores keys other than the one it waits for while the game holds
 * still, and that a seven-line dialog turns one page per OK until OK on its last page ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GuideRulesTest {

    @Test
    public void aStepWaitsForItsKeyAndDialogPagesTurnWithOk() {
        Game.newGame();
        Game.press(Game.RIGHT_SOFT);
        Game.waitStep(1, 0);
        int x = Actor.hero.x;
        Game.press(Game.DOWN);
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        assertEquals("other keys do not advance the step", 0, Actor.guideAwaited);
        assertEquals(0, Actor.guideStepDone);
        assertEquals("the game holds still", x, Actor.hero.x);
        Game.press(Game.UP);
        Game.waitStep(1, 1);

        GameCanvas.showDialog(0, "题", "一^二^三^四^五^六^七");
        // This is the ceiling of 7 over linesPerPage: with 3 lines a page it is 3 pages, so two
        // presses turn pages and the third ends the dialog.
        int pages = (7 + GameCanvas.linesPerPage - 1) / GameCanvas.linesPerPage;
        for (int page = 1; page < pages; page++) {
            Game.press(Game.FIRE);
            assertEquals(page, GameCanvas.lineScroll);
            assertFalse(GameCanvas.dialogDone);
        }
        Game.press(Game.FIRE);
        assertTrue("OK on the last page ends the dialog", GameCanvas.dialogDone);
        GameCanvas.resetDialog();
        assertEquals("the guide step still waits", 1, Actor.guideAwaited);
    }
}
