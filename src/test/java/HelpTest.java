/*
 * Checks the help pages, the about screen and the text layout beneath them. Paging stops at both
 * ends. The about lines come from the StarDefence.jad properties that Phone loads. Wrapped text
 * with a bold run draws the same pixels as the same words drawn by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpTest extends Phone {
	@Test
	public void pagesTheHelpTextAndGoesBack() {
		toMainMenu();
		selectMenuItem(2);
		waitFor("help", () -> GameScreen.screenState == 12);
		assertTrue("help has pages", game.pageCount > 1);
		// UP on the first page keeps index 0, and pageCount + 1 presses of DOWN stop on the last
		// page.
		press(UP);
		assertEquals(0, game.pageIndex);
		for (int page = 1; page < game.pageCount + 2; page++) {
			press(DOWN);
		}
		assertEquals(game.pageCount - 1, game.pageIndex);
		press(UP);
		assertEquals(game.pageCount - 2, game.pageIndex);
		// The tap at the bottom-left returns to the main menu with the help item still chosen.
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

	@Test
	public void wrapsAndDrawsTextAsWritten() {
		toMainMenu();
		TextLayout layout = new TextLayout();
		layout.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
		Vector lines = layout.wrapText("one line\n", 210);
		assertEquals("a final newline adds no line", 3, lines.size());
		assertEquals("one line", lines.elementAt(0));

		layout.clear();
		// An empty text must draw without throwing.
		layout.drawPage(layout.wrapText("", 210), 0, 0, 0, 210, 100, Image.createImage(240, 40).getGraphics());

		layout.clear();
		Image page = Image.createImage(240, 40);
		layout.drawPage(layout.wrapText("~bWWWW~d|", 210), 0, 0, 0, 210, 100, page.getGraphics());
		Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Image expected = Image.createImage(240, 40);
		Graphics g = expected.getGraphics();
		g.setFont(bold);
		g.drawString("WWWW", 0, 0, Graphics.LEFT | Graphics.TOP);
		// The expected image puts the bar in the layout's normal font at the x where the bold WWWW
		// ends.
		g.setFont(layout.normalFont);
		g.drawString("|", bold.stringWidth("WWWW"), 0, Graphics.LEFT | Graphics.TOP);
		assertArrayEquals("text after bold starts where the bold ends", pixels(expected), pixels(page));
	}

	private static int[] pixels(Image image) {
		// Reads every pixel as ARGB, row by row with the image width as scan length, so equal
		// arrays mean equal images.
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
