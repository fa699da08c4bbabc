/*
 * At the home map's teacher (state 36) with 300 gold, two fires upgrade the first skill from level
 * 1 to 2 for 100. Down and two fires buy a second skill at level 1 for 150.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TeacherTest {

    @Test
    public void shiErgeUpgradesAndSellsSkillsAndRefusesWithoutTheGold() {
        Game.playGuide();
        Game.goHome();
        Actor hero = Actor.hero;
        Game.walkTo(300, 190);
        Game.press(Game.FIRE);
        Game.waitState(36);
        hero.gold = 300;
        InventoryItem fire = (InventoryItem) GameCanvas.skills.get(0);
        assertEquals("the new game's skill", 1, fire.level);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("upgraded for 100", 200, hero.gold);
        assertEquals(2, fire.level);

        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("bought for 150", 50, hero.gold);
        assertEquals(2, GameCanvas.skills.size);
        assertEquals(1, ((InventoryItem) GameCanvas.skills.get(1)).level);

        // The third entry costs more than the 50 left, so gold and the count of two skills stay
        // the same.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals("not enough cash", 50, hero.gold);
        assertEquals(2, GameCanvas.skills.size);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(10);
    }
}
