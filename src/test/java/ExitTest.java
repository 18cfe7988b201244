import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
	@Test
	public void exitEndsTheMidlet() {
		toMainMenu();
		selectMenuItem(6);
		waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(AdMidlet.instance) == null);
		assertNull(MIDletBridge.getMIDletContext(AdMidlet.instance));
	}
}
