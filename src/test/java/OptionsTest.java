/*
 * Changes music and vibration in the options screen, saves them with the left soft key and checks
 * their bytes in record 1 of A. It then changes music again and cancels with the right soft key,
 * which brings back the saved values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsTest extends Phone {
	@Test
	public void keepsTheChoicesInRecordStoreAOrRestoresThem() throws Exception {
		toMainMenu();
		assertFalse("the prompt's 'no' turns music off", GameScreen.musicEnabled);
		assertFalse("and sound", GameScreen.soundEnabled);
		assertTrue(GameScreen.vibrationEnabled);
		selectMenuItem(4);
		waitFor("options", () -> GameScreen.screenState == 9);
		press(FIRE);
		press(DOWN);
		press(RIGHT);
		assertFalse(GameScreen.vibrationEnabled);
		assertTrue(GameScreen.musicEnabled);
		press(LEFT_SOFT);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertEquals(4, GameScreen.menuIndex);
		byte[] saved = RecordStore.openRecordStore("A", false).getRecord(1);
		// Bytes 2 and 4 are the third and fifth fields of the layout that unlockLevelsUpTo writes:
		// boolean, byte, boolean, byte, boolean, int.
		assertEquals("music", 1, saved[2]);
		assertEquals("vibration", 0, saved[4]);

		press(FIRE);
		waitFor("options", () -> GameScreen.screenState == 9);
		press(FIRE);
		press(UP);
		press(FIRE);
		assertFalse(GameScreen.musicEnabled);
		press(RIGHT_SOFT);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertTrue("restored from A", GameScreen.musicEnabled);
		assertFalse(GameScreen.vibrationEnabled);
	}
}
