import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WaveTest extends Phone {
	@Test
	public void towersKillWavesForMoneyAndTheClearedLevelUnlocksTheNext() throws Exception {
		newGame();
		build(0, 0, 0);
		for (int[] spot : new int[][] { { 3, 1 }, { 6, 1 }, { 3, 4 }, { 6, 6 }, { 3, 6 }, { 8, 9 }, { 11, 9 } }) {
			build(spot[0], spot[1], 1);
		}
		int money = GameScreen.dragStartY;
		waitFor("a kill", () -> GameScreen.coinCount > 0);
		assertTrue("a kill pays", GameScreen.dragStartY > money);

		boolean shopped = false;
		while (GameScreen.selectedIndex2 == 0) {
			if (GameScreen.screenState == 24) {
				press(FIRE);
			} else if (GameScreen.screenState == 21 && GameScreen.gapSize == 2) {
				if (!shopped) {
					money = GameScreen.dragStartY;
					press(RIGHT);
					press(FIRE);
					assertEquals("tech bought", 1, GameScreen.bonusValue);
					assertTrue(GameScreen.dragStartY < money);
					shopped = true;
				} else {
					press(LEFT_SOFT);
				}
				waitFor("play", () -> GameScreen.screenState == 5);
			}
			pause(100);
		}
		assertTrue("the shop opened between waves", shopped);
		waitFor("the next level's banner", () -> GameScreen.screenState == 14);
		assertEquals(1, GameScreen.highScore);
		byte[] options = RecordStore.openRecordStore("A", false).getRecord(1);
		assertEquals("saved in A", 1, options[8]);
	}
}
