/*
 * Checks the first main menu. With no saved game the cursor starts at item 1, and LEFT wraps past
 * continue to item 6. Taps at x 120 from y 20 to 250 change neither the state nor the item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Phone {
	@Test
	public void startsThroughThePromptLogoAndSplashToTheMainMenu() {
		toMainMenu();
		assertTrue(shown(game));
		assertFalse("no saved game, no continue", GameScreen.canContinue);
		assertEquals(1, GameScreen.menuIndex);
		press(RIGHT);
		assertEquals(2, GameScreen.menuIndex);
		press(LEFT);
		press(LEFT);
		assertEquals("continue is skipped", 6, GameScreen.menuIndex);
		press(RIGHT);
		for (int y = 20; y < 260; y += 10) {
			tap(120, y);
		}
		pause(200);
		assertEquals("taps beside the menu bar do nothing", 2, GameScreen.screenState);
		assertEquals(1, GameScreen.menuIndex);
	}
}
