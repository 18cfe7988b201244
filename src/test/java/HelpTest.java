import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest extends Phone {
	@Test
	public void pagesTheHelpTextAndGoesBack() {
		toMainMenu();
		selectMenuItem(2);
		waitFor("help", () -> GameScreen.screenState == 12);
		assertTrue("help has pages", game.pageCount2 > 1);
		press(UP);
		assertEquals(0, game.pageIndex);
		for (int page = 1; page < game.pageCount2 + 2; page++) {
			press(DOWN);
		}
		assertEquals(game.pageCount2 - 1, game.pageIndex);
		press(UP);
		assertEquals(game.pageCount2 - 2, game.pageIndex);
		tap(20, 315);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertEquals(2, GameScreen.menuIndex);
	}

	@Test
	public void aboutShowsTheJadProperties() {
		toMainMenu();
		selectMenuItem(3);
		waitFor("about", () -> GameScreen.screenState == 13);
		assertEquals("StarDefence", game.lines.elementAt(0));
		assertEquals("StarDefence, 1.0.0", game.lines.elementAt(2));
		press(FIRE);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
	}
}
