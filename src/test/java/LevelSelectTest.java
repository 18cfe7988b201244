import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelSelectTest extends Phone {
	@Test
	public void startsTheChosenUnlockedLevel() throws Exception {
		toMainMenu();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBoolean(false);
		out.writeByte(50);
		out.writeBoolean(false);
		out.writeByte(50);
		out.writeBoolean(true);
		out.writeInt(2);
		RecordStore store = RecordStore.openRecordStore("A", true);
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		restart("loadOptions");
		assertEquals("levels up to 2 unlocked", 2, GameScreen.highScore);
		selectMenuItem(1);
		waitFor("level select", () -> GameScreen.screenState == 8);
		press(UP);
		assertEquals(2, GameScreen.selectedIndex2);
		press(UP);
		press(FIRE);
		waitFor("the ready banner", () -> GameScreen.screenState == 14);
		assertEquals(1, GameScreen.selectedIndex2);
	}
}
