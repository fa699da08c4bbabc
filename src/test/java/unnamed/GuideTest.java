/*
 * Plays the guide and checks what it leaves behind: the banner gone, counter 2 at 1, item 10 in
 * the bag, shortcut slot 1 empty, and one autosave record whose first int is map 5. It then walks
 * through the right-end door, expecting a fade to black and map 49 fading in. Last, it talks to
 * the monk near (420, 220), whose dialog shows a portrait on the right and turns one page per
 * FIRE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GuideTest {

    @Test
    public void storyGuideAutosaveMoveThenTheMonksDialogAcrossAFade() throws Exception {
        Game.playGuide();
        assertFalse("the guide ended", GameCanvas.bannerActive);
        assertEquals(1, GameCanvas.counters[2]);
        assertNotNull("the guide's craft", GameCanvas.bagSlots.get(10));
        assertNull("the shortcut slots it asked for were used", GameCanvas.shortcutSlots.get(1));
        RecordStore store = RecordStore.openRecordStore("jsctgsms", false);
        assertEquals("the autosave", 1, store.getNumRecords());
        assertEquals(5, new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1))).readInt());
        store.closeRecordStore();

        Game.walkTo(596, 200);
        Game.hold(Game.RIGHT, 400);
        Game.waitFor("the fade to black", () -> GameCanvas.fadeTarget == 1, 3000);
        Game.takeExit(49);
        assertEquals("the new map fades in", 0, GameCanvas.fadeTarget);

        Game.walkTo(420, 220);
        Actor before = GameCanvas.dialogSprite;
        Game.press(Game.FIRE);
        Game.waitFor("the monk's dialog", () -> GameCanvas.dialogVisible && GameCanvas.dialogSprite != before
                && GameCanvas.dialogSprite.frames != null && GameCanvas.dialogSprite.frames[0] != null, 3000);
        assertEquals("老和尚", GameCanvas.dialogTitle);
        assertNotNull("a portrait", GameCanvas.dialogSprite.frames[0]);
        assertFalse("the monk's portrait is on the right", GameCanvas.portraitOnLeft);
        int pages = 0;
        // Each page must start with lineScroll equal to the pages turned so far. The cap of 10
        // presses stops the loop if the dialog never closes.
        while (GameCanvas.dialogVisible && pages < 10) {
            assertEquals(pages, GameCanvas.lineScroll);
            Game.press(Game.FIRE);
            pages++;
        }
        assertTrue("several pages", pages > 1);
        assertFalse(GameCanvas.dialogVisible);
    }
}
