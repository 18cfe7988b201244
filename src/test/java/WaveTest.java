/*
 * Builds a generator and seven gun towers on the first level and waits for a kill to raise the
 * money. It then closes wave messages and buys one tech in the first shop between waves until the
 * level is cleared. The cleared level unlocks level 1, both in memory and in record A.
 */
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
		int money = GameScreen.money;
		waitFor("a kill", () -> GameScreen.score > 0);
		assertTrue("a kill pays", GameScreen.money > money);

		boolean shopped = false;
		while (GameScreen.currentLevel == 0) {
			if (GameScreen.screenState == 24) {
				press(FIRE);
			} else if (GameScreen.screenState == 21 && GameScreen.panelMode == 2) {
				if (!shopped) {
					money = GameScreen.money;
					press(RIGHT);
					press(FIRE);
					assertEquals("tech bought", 1, GameScreen.tech);
					assertTrue(GameScreen.money < money);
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
		assertEquals(1, GameScreen.maxUnlockedLevel);
		byte[] options = RecordStore.openRecordStore("A", false).getRecord(1);
		// Byte 8 is the last byte of the big-endian int written after the five option fields,
		// which holds the unlocked level.
		assertEquals("saved in A", 1, options[8]);
	}
}
