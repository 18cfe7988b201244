/*
 * Exiting from the main menu must end the MIDlet even after destroyApp has run with no main screen
 * set, as happens while the start ad shows.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
	@Test
	public void exitEndsTheMidlet() {
		toMainMenu();
		GameScreen screen = AdMidlet.mainScreen;
		AdMidlet.mainScreen = null; // as while the start ad shows
		try {
			AdMidlet.instance.destroyApp(true);
		} finally {
			AdMidlet.mainScreen = screen;
		}
		selectMenuItem(6);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(AdMidlet.instance) == null);
		assertNull(MIDletBridge.getMIDletContext(AdMidlet.instance));
	}
}
