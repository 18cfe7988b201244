/*
 * Plays the first level's building rules in one running game. The tests run in name order, and
 * each starts where the one before left the board, so the generator at (6, 3) and the gun tower at
 * (6, 5) carry through them. Prices show up as differences in money and energy. The last test
 * drags the map and taps it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Building, upgrading and selling on the first level, and the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildTest extends Phone {
	@Test
	public void a_nothingIsBuiltOnTheRoad() {
		newGame();
		assertEquals(200, GameScreen.money);
		assertEquals(100, GameScreen.baseHealth);
		// A new game starts with 200 money and 100 base health, and firing on the road cell at (5,
		// 3) leaves the game in play (state 5) instead of opening a panel.
		moveCursorTo(5, 3);
		press(FIRE);
		pause(300);
		assertEquals(5, GameScreen.screenState);
	}

	@Test
	public void b_buildsAGeneratorThenAGunTower() {
		openPanelAt(6, 3);
		assertEquals(0, GameScreen.panelMode);
		assertTrue("the panel's value column is laid out", GameScreen.labelWidth > 0);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
		assertEquals(0, GameScreen.towerType[towerAt(6, 3)]);
		// The generator costs 50 money (200 to 150); the gun tower then costs 20 money and 10
		// energy (150 to 130, 100 to 90).
		assertEquals(150, GameScreen.money);
		assertEquals(100, GameScreen.energy);
		openPanelAt(6, 5);
		press(RIGHT);
		press(RIGHT);
		assertEquals("only the gun tower is unlocked without tech", 1, GameScreen.panelItem);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
		assertEquals(1, GameScreen.towerType[towerAt(6, 5)]);
		assertEquals(130, GameScreen.money);
		assertEquals(90, GameScreen.energy);
	}

	@Test
	public void c_aTowerOpensItsOwnPanelNotTheBuildPanel() {
		openPanelAt(6, 3);
		assertEquals(3, GameScreen.panelMode);
		press(LEFT_SOFT);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	@Test
	public void d_upgradesTheGunTower() {
		int tower = towerAt(6, 5);
		openPanelAt(6, 5);
		press(RIGHT);
		assertEquals(1, GameScreen.panelMode);
		waitFor("the upgrade's comparison", () -> GameScreen.screenState == 21);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
		assertEquals(1, GameScreen.towerLevel[tower]);
		// The upgrade takes another 20 money and 10 energy.
		assertEquals(110, GameScreen.money);
		assertEquals(80, GameScreen.energy);
	}

	@Test
	public void e_sellsTheGunTowerForThreeQuartersOfItsPrice() {
		openPanelAt(6, 5);
		press(LEFT);
		assertEquals(4, GameScreen.panelMode);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
		assertEquals(-1, towerAt(6, 5));
		// The tower cost 20 and its upgrade 20, so three quarters of 40 gives back 30 (110 to
		// 140), and its 20 energy returns (80 to 100).
		assertEquals(140, GameScreen.money);
		assertEquals(100, GameScreen.energy);
		openPanelAt(6, 5);
		assertEquals("its spot is free again", 0, GameScreen.panelMode);
		// Building on the freed spot again leaves it taken for the tests that follow.
		press(RIGHT);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
	}

	@Test
	public void f_keepsAGeneratorThatTheWeaponsNeed() {
		openPanelAt(6, 3);
		press(LEFT);
		press(FIRE);
		closeRefusal("not enough energy");
		assertTrue(towerAt(6, 3) != -1);
	}

	@Test
	public void g_refusesATowerThePlayerCannotPay() {
		// A money of 10 is below the 20 a gun tower cost in the second test.
		GameScreen.money = 10;
		openPanelAt(8, 3);
		press(RIGHT);
		press(FIRE);
		closeRefusal("not enough money");
		assertEquals(-1, towerAt(8, 3));
	}

	@Test
	public void h_techUnlocksTheNextTowerType() {
		GameScreen.money = 500;
		GameScreen.tech = 15;
		openPanelAt(8, 3);
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertEquals(2, GameScreen.panelItem);
		press(FIRE);
		waitFor("play", () -> GameScreen.screenState == 5);
		assertEquals(2, GameScreen.towerType[towerAt(8, 3)]);
		assertFalse(GameScreen.money == 500);
	}

	@Test
	public void i_draggingScrollsTheMapAndATapPutsTheCursorOnItsCell() {
		game.pointerPressed(100, 100);
		game.pointerDragged(230, 300);
		// Dragging right and down from a view at the origin leaves the camera clamped at (0, 0).
		assertEquals(0, GameScreen.cameraX);
		assertEquals(0, GameScreen.cameraY);
		game.pointerPressed(200, 290);
		game.pointerDragged(150, 240);
		// The 50 px drag up and left moves the camera 50 down but only 40 across, the width the
		// map has past the 240 px screen.
		assertEquals("the map is 280 px wide", 40, GameScreen.cameraX);
		assertEquals(50, GameScreen.cameraY);
		// With that camera the tap lands on map point (170, 184), which lies inside the 2x2 spot
		// of 20 px cells that starts at (160, 160).
		tap(130, 134);
		assertEquals(160, GameScreen.cursorGridX);
		assertEquals(160, GameScreen.cursorGridY);
	}
}
