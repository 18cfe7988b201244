import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverTest extends Phone {
	@Test
	public void anEnemyThatTakesTheLastHealthEndsTheGame() {
		newGame();
		GameScreen.baseHealth = 1;
		waitFor("the game-over message", () -> GameScreen.screenState == 24);
		assertTrue(GameScreen.baseHealth <= 0);
		assertTrue(game.lines.elementAt(0).toString().startsWith("Game over."));
		press(FIRE);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertEquals(0, GameScreen.selectedIndex2);
	}
}
