/*
 * Runs in name order over one table of five scores. A low score skips the name entry. A score of
 * 12000 puts the name bj into third place and into RecordStore B. Reloading B brings the table
 * back with 5000 as its lowest score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest extends Phone {
	/** Plays a new game until the base falls with this score, and closes the game-over message. */
	static void gameOverWith(int score) {
		newGame();
		GameScreen.score = score;
		// Setting the health to 0 ends the game with this score.
		GameScreen.baseHealth = 0;
		waitFor("the game-over message", () -> GameScreen.screenState == 24);
		press(FIRE);
	}

	@Test
	public void a_lowScoreGoesStraightToTheMenu() {
		gameOverWith(10);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertTrue(shown(game));
		assertEquals(5, game.scoreValues.size());
		assertFalse(game.scoreValues.contains(new Integer(10)));
	}

	@Test
	public void b_qualifyingScoreTakesANameAndWritesB() throws Exception {
		gameOverWith(12000);
		// the game thread goes on to set up the menu behind the entry (state 3, "continue" chosen)
		waitFor("the name entry", () -> game.highScoreScreen != null && shown(game.highScoreScreen)
				&& GameScreen.screenState == 3 && GameScreen.menuIndex == 0);
		MapScene scene = game.highScoreScreen;
		// Keys go straight to the scene with no pause, so the second '2' comes within 1000 ms and
		// turns a into b. Then '3' adds d, -7 deletes it and '5' adds j.
		for (int key : new int[] { '2', '2', '3', -7, '5' }) {
			scene.keyPressed(key);
		}
		scene.keyPressed(-6);
		assertEquals("bj", game.scoreNames.elementAt(2));
		assertEquals(new Integer(12000), game.scoreValues.elementAt(2));
		// Saving deletes and rewrites B in table order, so the third-place entry is record 3.
		RecordStore store = RecordStore.openRecordStore("B", false);
		assertEquals(5, store.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
		assertEquals("bj", in.readUTF());
		assertEquals(12000, in.readInt());
		// With no score pending, the right soft key returns to the menu.
		scene.keyPressed(-7);
		waitFor("the main menu", () -> GameScreen.screenState == 2 && shown(game));
		assertEquals(5, GameScreen.menuIndex);
	}

	@Test
	public void c_tableIsReadFromBAndOpensFromTheMenu() {
		game.scoreNames.removeAllElements();
		game.scoreValues.removeAllElements();
		restart("loadHighScores");
		assertEquals("bj", game.scoreNames.elementAt(2));
		assertEquals(new Integer(5000), game.scoreValues.lastElement());
		press(FIRE);
		waitFor("the table", () -> game.highScoreScreen != null && shown(game.highScoreScreen));
		// canStart needs a score strictly higher than the last of five.
		assertFalse("a lower score does not enter", game.highScoreScreen.canStart(5000));
		assertTrue(game.highScoreScreen.canStart(5001));
		// With no score pending, any tap at x below 60 acts as the left soft key.
		game.highScoreScreen.pointerPressed(20, 310);
		waitFor("the main menu", () -> GameScreen.screenState == 2 && shown(game));
	}
}
