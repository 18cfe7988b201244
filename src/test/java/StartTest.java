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
	}
}
