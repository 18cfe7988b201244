/*
 * With levels up to 2 unlocked, the first UP in level select chooses level 2 and the second
 * chooses level 1, which FIRE then starts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelSelectTest extends Phone {
	@Test
	public void startsTheChosenUnlockedLevel() throws Exception {
		toMainMenu();
		unlockLevelsUpTo(2);
		assertEquals("levels up to 2 unlocked", 2, GameScreen.maxUnlockedLevel);
		selectMenuItem(1);
		waitFor("level select", () -> GameScreen.screenState == 8);
		press(UP);
		assertEquals(2, GameScreen.currentLevel);
		press(UP);
		press(FIRE);
		waitFor("the ready banner", () -> GameScreen.screenState == 14);
		assertEquals(1, GameScreen.currentLevel);
	}
}
