import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The high-score screen: the top five names and scores that GameScreen keeps
 * (loaded from RecordStore "B"). After a game whose score enters the table it
 * takes the player's name from the keypad and writes "B" again, one record
 * an entry (UTF name, int score). It paints through GameScreen's callbacks
 * and hands back with enterMenu.
 */
public class MapScene extends Canvas {
	/**
	 * Each string is the letters of the digit at its index, followed by the digit itself. Pressing
	 * a key again cycles through the string and wraps, so '2' gives a, b, c, 2, then a again.
	 */
	private static final String[] KEY_LETTERS = { " 0", ".1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };

	private final GameScreen host;
	private final Font font;
	private final int leftSoftKey;
	private final int rightSoftKey;
	private final int x;
	private final int width;
	private final int screenWidth;
	private final int screenHeight;

	public int titleY;
	public int textColor;
	public int titleColor;
	public int footerX;
	public int footerY;
	public int footerWidth;
	public int footerColor;
	private int textX;

	// the score whose name is being entered, -1 while the table is only shown
	private int score = -1;
	/**
	 * Row of the entry saved last, drawn highlighted in the table. It stays set after save so the
	 * shown table marks the new entry.
	 */
	private int newRow = -1;
	private final StringBuffer name = new StringBuffer();
	private int lastKey;
	private long lastKeyTime;

	public MapScene(String title, GameScreen host, Font font, int leftSoftKey, int rightSoftKey, int columns,
			int x, int y, int width, int height, int screenWidth, int screenHeight) {
		setTitle(title);
		setFullScreenMode(true);
		this.host = host;
		this.font = font;
		this.leftSoftKey = leftSoftKey;
		this.rightSoftKey = rightSoftKey;
		this.x = x;
		this.width = width;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	// the rows are laid out from the title's line and the text's left edge
	public void setTitleX(int titleX) {
	}

	public void setTitleY(int titleY) {
		this.titleY = titleY;
	}

	public void setTextX(int textX) {
		this.textX = textX;
	}

	public void setTextY(int textY) {
	}

	/** Whether a game that ended with this score enters the table. */
	public boolean canStart(int score) {
		Vector scores = host.scoreValues;
		// At most five entries are kept. A score equal to the fifth does not enter; it must be
		// strictly higher. The size test comes first, so lastElement is never called on an empty
		// table.
		return scores.size() < 5 || score > ((Integer) scores.lastElement()).intValue();
	}

	/** Asks for the player's name for this score. */
	public void init(int score) {
		this.score = score;
		name.setLength(0);
		lastKey = 0;
	}

	public void start() {
		repaint();
	}

	protected void paint(Graphics g) {
		g.setFont(font);
		host.paintStatusBar(g);
		// Row height, e.g. getLineCount() 2 and a 14 px font give 18 px rows.
		int lineHeight = (host.getLineCount() << 1) + font.getHeight();
		Vector names = host.scoreNames;
		Vector scores = host.scoreValues;
		for (int i = 0; i < names.size(); i++) {
			int rowY = titleY + i * lineHeight;
			host.drawButton(g, x, rowY, width, lineHeight - host.getSpacing(), i == newRow, false);
			g.setColor(i == newRow ? titleColor : textColor);
			g.drawString((i + 1) + ". " + names.elementAt(i), textX, rowY + host.getMargin(), Graphics.TOP | Graphics.LEFT);
			g.drawString(scores.elementAt(i).toString(), x + width - 6, rowY + host.getMargin(), Graphics.TOP | Graphics.RIGHT);
		}
		// While the table is only shown, no score, name line or entry labels are drawn.
		if (score < 0) {
			host.drawLabel(g, host.getMenuLabel(10));
			return;
		}
		int labelHeight = font.getHeight() + 2;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(footerColor);
		g.drawString(host.getMenuLabel(0) + ": " + score, footerX, footerY - 2 * labelHeight, Graphics.TOP | Graphics.LEFT);
		g.drawString(host.getMenuLabel(1), footerX, footerY - labelHeight, Graphics.TOP | Graphics.LEFT);
		host.fillPanel(g, footerX, footerY, footerWidth, lineHeight);
		g.setColor(0);
		g.drawString(name.toString() + "_", footerX + 6, footerY + host.getMargin(), Graphics.TOP | Graphics.LEFT);
		host.drawLabel(g, host.getMenuLabel(2));
		host.drawPlainLabel(g, host.getMenuLabel(3));
	}

	protected void keyPressed(int keyCode) {
		// While only showing, the soft keys and FIRE leave for the menu; every other key is
		// ignored.
		if (score < 0) {
			if (keyCode == leftSoftKey || keyCode == rightSoftKey || getGameAction(keyCode) == FIRE) {
				host.enterMenu(true);
			}
			return;
		}
		if (keyCode == leftSoftKey) {
			save();
		} else if (keyCode == rightSoftKey) {
			if (name.length() > 0) {
				name.setLength(name.length() - 1);
			}
			// Ends any multi-tap, so the next digit starts a new letter instead of changing the
			// one before the deleted one.
			lastKey = 0;
		} else if (keyCode >= '0' && keyCode <= '9') {
			typeKey(keyCode);
		} else if (Character.isLowerCase((char) keyCode) || Character.isUpperCase((char) keyCode)) {
			append(Character.toLowerCase((char) keyCode));
			lastKey = 0;
		}
		repaint();
	}

	/** Keypad letters as a phone types them: pressing the same key again soon picks its next letter. */
	private void typeKey(int keyCode) {
		String letters = KEY_LETTERS[keyCode - '0'];
		long now = System.currentTimeMillis();
		// Only the same digit within 1000 ms replaces the last character; any other press starts a
		// new one.
		if (keyCode == lastKey && now - lastKeyTime < 1000 && name.length() > 0) {
			int last = name.length() - 1;
			// If the last character is not in this key's string, indexOf gives -1, so the
			// replacement is the key's first letter.
			name.setCharAt(last, letters.charAt((letters.indexOf(name.charAt(last)) + 1) % letters.length()));
		} else if (name.length() < 10) {
			append(letters.charAt(0));
		} else {
			// With ten characters already, the press is dropped and lastKey is not updated, so it
			// cannot cycle the last letter either.
			return;
		}
		lastKey = keyCode;
		lastKeyTime = now;
	}

	private void append(char c) {
		if (name.length() < 10) {
			name.append(c);
		}
	}

	protected void pointerPressed(int px, int py) {
		// During name entry only taps in the bottom 80 px act: the left 60 px save and the right
		// 60 px delete.
		if (py < screenHeight - 80 && score >= 0) {
			return;
		}
		// While only showing, any tap counts as the left soft key and leaves.
		keyPressed(px < 60 || score < 0 ? leftSoftKey : px >= screenWidth - 60 ? rightSoftKey : 0);
	}

	/** Puts the entry in its place in the table and writes the table to RecordStore "B". */
	private void save() {
		String entry = name.toString().trim();
		if (entry.length() == 0) {
			// A blank or all-space name is stored as "player".
			entry = "player";
		}
		Vector names = host.scoreNames;
		Vector scores = host.scoreValues;
		int row = 0;
		// The new entry goes after every equal or higher score, so it ranks below older ties. For
		// example, with scores 9000 and 5000, a new 5000 goes to row 2.
		while (row < scores.size() && ((Integer) scores.elementAt(row)).intValue() >= score) {
			row++;
		}
		names.insertElementAt(entry, row);
		scores.insertElementAt(new Integer(score), row);
		while (scores.size() > 5) {
			names.removeElementAt(5);
			scores.removeElementAt(5);
		}
		try {
			// The store is dropped and rewritten so that record ids start again at 1 in table
			// order. Row i is then record i + 1. Failure to delete, as when "B" does not exist
			// yet, is ignored.
			RecordStore.deleteRecordStore("B");
		} catch (Exception e) {
		}
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("B", true);
			for (int i = 0; i < names.size(); i++) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeUTF((String) names.elementAt(i));
				out.writeInt(((Integer) scores.elementAt(i)).intValue());
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			}
		} catch (Exception e) {
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception closing) {
				}
			}
		}
		newRow = row;
		// Back to show mode, so the next key or tap leaves for the menu.
		score = -1;
	}
}
