/*
 * Runs in name order within one game. It pauses by key, by hideNotify and by pauseApp, then leaves
 * to the main menu and continues, and at last restarts the level. Each resume expects the pause
 * menu (state 18) with its first item chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends Phone {
	static void resume() {
		waitFor("the pause menu", () -> GameScreen.screenState == 18);
		assertEquals(0, GameScreen.menuIndex);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	@Test
	public void a_pausesAndResumes() {
		newGame();
		build(6, 3, 0);
		press(RIGHT_SOFT);
		resume();
	}

	@Test
	public void b_anInterruptionPausesAndTheReturnShowsTheGame() {
		game.hideNotify();
		waitFor("the pause menu", () -> GameScreen.screenState == 18);
		game.showNotify();
		resume();
		// pauseApp also brings up the pause menu, and startApp must make the game screen current
		// again.
		AdMidlet.instance.pauseApp();
		waitFor("the pause menu", () -> GameScreen.screenState == 18);
		AdMidlet.instance.startApp();
		pause(500);
		assertTrue(shown(game));
		resume();
	}

	@Test
	public void c_leavingSavesAndContinueRestoresTheGame() {
		build(6, 5, 1);
		int money = GameScreen.money, energy = GameScreen.energy, wave = GameScreen.waveNumber;
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> GameScreen.screenState == 18);
		selectMenuItem(3);
		waitFor("the main menu", () -> GameScreen.screenState == 2);
		assertTrue(GameScreen.canContinue);
		assertEquals("continue is offered first", 0, GameScreen.menuIndex);
		press(FIRE);
		// The continued game may come back in play or at the ready banner; the banner is closed at
		// the end so the next test finds play.
		waitFor("the game", () -> GameScreen.screenState == 5 || GameScreen.screenState == 14);
		assertEquals(money, GameScreen.money);
		assertEquals(energy, GameScreen.energy);
		assertEquals(wave, GameScreen.waveNumber);
		assertEquals(0, GameScreen.towerType[towerAt(6, 3)]);
		assertEquals(1, GameScreen.towerType[towerAt(6, 5)]);
		if (GameScreen.screenState == 14) {
			press(FIRE);
		}
	}

	@Test
	public void d_restartLevelStartsItAfresh() {
		waitFor("play", () -> GameScreen.screenState == 5);
		press(RIGHT_SOFT);
		waitFor("the pause menu", () -> GameScreen.screenState == 18);
		selectMenuItem(1);
		waitFor("the ready banner", () -> GameScreen.screenState == 14);
		// A restart brings back the starting 200 money, an empty spot and wave 0.
		assertEquals(200, GameScreen.money);
		assertEquals(-1, towerAt(6, 3));
		assertEquals(0, GameScreen.waveNumber);
	}
}
