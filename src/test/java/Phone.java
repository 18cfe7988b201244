import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/** Starts StarDefence in MicroEmulator as the phone does and plays it by keys and taps. */
abstract class Phone {
	/**
	 * Soft keys use the usual -6 and -7 codes. Directions and FIRE are the keypad digits 4, 6, 2,
	 * 8 and 5.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = '5', LEFT = '4', RIGHT = '6', UP = '2', DOWN = '8';

	static GameScreen game;

	/** Starts the MIDlet through AdMidlet and answers the sound prompt with "no". */
	static void start() {
		// The memory record store makes every JVM start without "A" or "B". The screen is 240×320,
		// which the tests' tap coordinates rely on.
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
				"--propertiesjad", "StarDefence.jad", "AdMidlet" });
		waitFor("the sound prompt", () -> AdMidlet.mainScreen != null && GameScreen.screenState == 20);
		game = AdMidlet.mainScreen;
		// The prompt is answered on key release; no press is sent.
		release(RIGHT_SOFT);
	}

	/** From the start, skips the logo and the splash to the main menu. */
	static void toMainMenu() {
		// The MIDlet is started only once per JVM. Later tests go on from the main menu the
		// previous test left.
		if (game != null) {
			waitFor("the main menu", () -> GameScreen.screenState == 2);
			return;
		}
		start();
		waitFor("the logo", () -> GameScreen.screenState == 1);
		press(FIRE);
		waitFor("the splash", () -> GameScreen.screenState == 17);
		press(FIRE);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
	}

	/** Writes options and the highest unlocked level to "A", as an earlier game leaves them, and loads them. */
	static void unlockLevelsUpTo(int level) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Field order as the game reads "A": sound, a byte, music, a byte, vibration, then the
		// highest unlocked level as an int in bytes 5 to 8.
		out.writeBoolean(false);
		out.writeByte(50);
		out.writeBoolean(false);
		out.writeByte(50);
		out.writeBoolean(true);
		out.writeInt(level);
		RecordStore store = RecordStore.openRecordStore("A", true);
		// setRecord needs record 1 to exist already, so this runs after start.
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		// The loaders are private, hence reflection.
		restart("loadOptions");
	}

	/** From the main menu, starts a new game on the first level and plays from its banner. */
	static void newGame() {
		toMainMenu();
		selectMenuItem(1);
		waitFor("the ready banner", () -> GameScreen.screenState == 14);
		press(FIRE);
		waitFor("the first wave's message", () -> GameScreen.screenState == 24);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	static int towerAt(int col, int row) {
		// There are 200 tower slots, and -1979 in towerX marks a free one. Positions are in
		// pixels, 20 to a cell.
		for (int i = 0; i < 200; i++) {
			if (GameScreen.towerX[i] != -1979 && GameScreen.towerX[i] / 20 == col && GameScreen.towerY[i] / 20 == row) {
				return i;
			}
		}
		return -1;
	}

	/** Fires on the spot at (col, row) and waits for the panel it opens. */
	static void openPanelAt(int col, int row) {
		moveCursorTo(col, row);
		press(FIRE);
		waitFor("the panel", () -> GameScreen.screenState == 21);
	}

	/** Checks that the panel refused the last press with this message, then closes the panel. */
	static void closeRefusal(String message) {
		assertEquals(22, GameScreen.screenState);
		assertEquals(message, game.lines.elementAt(0));
		waitFor("the panel again", () -> GameScreen.screenState == 21);
		press(LEFT_SOFT);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	/** Builds a tower of this type on the spot at (col, row). */
	static void build(int col, int row, int type) {
		openPanelAt(col, row);
		for (int i = 0; i < type; i++) {
			press(RIGHT);
		}
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	/** Moves along the main or pause menu to an item and selects it. */
	static void selectMenuItem(int item) {
		// At most ten presses, so an item that never comes up still ends the loop; FIRE is pressed
		// either way.
		for (int tries = 0; GameScreen.menuIndex != item && tries < 10; tries++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	/** Holds a key for two frames of the game thread, as a player's press does. */
	/** Runs one of the game's loaders again, as the next start of the MIDlet does. */
	static void restart(String loader) {
		try {
			java.lang.reflect.Method method = GameScreen.class.getDeclaredMethod(loader);
			method.setAccessible(true);
			method.invoke(game);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void press(int key) {
		game.keyPressed(key);
		// Held 80 ms so the game thread sees the key down before the release.
		pause(80);
		release(key);
	}

	/** Moves the map cursor by keys to the 2x2 spot whose top-left cell is (col, row). */
	static void moveCursorTo(int col, int row) {
		// At most 30 presses on each axis. The cursor is in pixels, so column 6 is at 120.
		for (int tries = 0; GameScreen.cursorGridX != col * 20 && tries < 30; tries++) {
			press(GameScreen.cursorGridX < col * 20 ? RIGHT : LEFT);
		}
		for (int tries = 0; GameScreen.cursorGridY != row * 20 && tries < 30; tries++) {
			press(GameScreen.cursorGridY < row * 20 ? DOWN : UP);
		}
	}

	static void release(int key) {
		game.keyReleased(key);
		pause(60);
	}

	static void tap(int x, int y) {
		game.pointerPressed(x, y);
		pause(60);
	}

	static boolean shown(Object screen) {
		return Display.getDisplay(AdMidlet.instance).getCurrent() == screen;
	}

	static void waitFor(String what, BooleanSupplier condition) {
		// Each wait fails after 30 s, reporting the screen state it was stuck in.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("waited for " + what + " (state " + GameScreen.screenState + ")", System.currentTimeMillis() < end);
			pause(20);
		}
	}

	static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
