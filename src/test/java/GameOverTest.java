/*
 * Starts the unlocked level 2 with nothing built and only closes wave messages until the base
 * health reaches zero. It then checks that the game-over message comes while still on level 2 and
 * leads back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest extends Phone {
	@Test
	public void enemiesLeftAloneOnALaterLevelBringTheBaseDown() throws Exception {
		toMainMenu();
		unlockLevelsUpTo(2);
		selectMenuItem(1);
		waitFor("level select", () -> GameScreen.screenState == 8);
		press(UP);
		press(FIRE);
		waitFor("the ready banner", () -> GameScreen.screenState == 14);
		press(FIRE);
		// nothing is built: only the wave messages are closed until the base falls
		long end = System.currentTimeMillis() + 330000;
		while (GameScreen.baseHealth > 0) {
			assertTrue("the base falls (health " + GameScreen.baseHealth + ")", System.currentTimeMillis() < end);
			if (GameScreen.screenState == 24) {
				press(FIRE);
			}
			pause(200);
		}
		waitFor("the game-over message", () -> GameScreen.screenState == 24);
		assertEquals("before the level ends", 2, GameScreen.currentLevel);
		assertTrue(game.lines.elementAt(0).toString().startsWith("Game over."));
		press(FIRE);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
	}
}
