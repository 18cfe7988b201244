import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {

	public static Image		image;
	public static final StringBuffer textBuffer = new StringBuffer();
	public static final StringBuffer secondBuffer = new StringBuffer();
	public static Image[]	images = new Image[61];
	public static Sprite[]	sprites = null;
	public static int digitWidth, digitHeight;

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();

	public static int state, nextState;
	public static int counter = 0;
	public static boolean keyFire, keyUp, keyDown;

	public int offsetY = 0;
	public int cursorX;
	public int boardWidth;
	public int boardHeight;
	public int screenWidth = 240;
	public static final Random random = new Random();
	public int margin = 5;
	public int contentWidth = 240 - 2 * margin;
	public static int goldLimit;
	public static int coinLimit;
	public static int lives2;
	public static int enemiesKilled;
	public static int columnWidth;
	public static int secondPrice;
	public static int cellPadding;
	public static int[] enemyType2 = new int[200];
	public static int[] enemyLevel = new int[200];
	// 1 marks a wide bar segment, 0 a narrow one
	public static int[] wideSegments = { 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
	public static int selectedIndex;
	public static int gapSize;
	public static int bombCount;
	public static int panelX, panelY;
	public static int boxWidth, boxHeight;
	public static int overlayX, overlayY;
	public static int cameraLeft, cameraTop, cameraRight;
	public static int labelWidth, starCount, comboCount;
	public static int countB, countC, countD;
	public static int cursorY, nextRange, killCount, missCount, bonusPoints, moneyB;
	public static int dialogX, dialogY, highlightY;
	public static int bgOffsetX;
	public static String itemName;
	public static boolean dialogOpen, hasEnoughB;
	public static int bgOffsetY;
	public static Image buffer = null;
	public static Image dialogBuffer = null;
	public byte inputMode;
	public static int buttonAX;
	public static int buttonBX;
	public static int arrowY;
	public static int gold;
	public static int experience;
	public static int arrowX;
	public static int armor;
	public static int arrowY2;
	public static int arrowYLower;
	public static int fireRate;
	public static int panelY2;
	public static int panelWidth, panelHeight;
	public static boolean closing2, closed;
	public static int coinX, coinY, highScore2, lastScore;
	public static int gridX, gridY;
	public static int endX, endY;
	public static boolean confirmDialog;
	public static int dragStartY;
	public static int bonusValue;
	public static int activeCount;
	public static boolean footerDirty;

	public Vector lines;
	public int linesPerPage;
	public int pageIndex;
	public int pageCount2;
	public TextLayout dialog = null;

	private static void drawFrame(Graphics g) {
		g.setColor(0x6B5138);
		g.fillRect(0, 0, boxWidth + 1, boxHeight + 1);
		g.setColor(0x000000);
		g.drawLine(1, 0, boxWidth - 1, 0);
		g.drawLine(0, 1, 0, boxHeight - 1);
		g.drawLine(boxWidth, 1, boxWidth, boxHeight - 1);
		g.drawLine(1, boxHeight, boxWidth - 1, boxHeight);
		g.setColor(0xC0B8BA);
		g.drawLine(1, 2, boxWidth - 2, 2);
		g.drawLine(1, 4, boxWidth - 2, 4);
		g.drawLine(2, 1, 2, boxHeight - 2);
		g.drawLine(4, 1, 4, boxHeight - 2);
		g.drawLine(6, 1, 6, boxHeight - 2);
		g.drawLine(boxWidth - 2, 2, boxWidth - 2, boxHeight - 2);
		g.drawLine(2, boxHeight - 2, boxWidth - 2, boxHeight - 2);
		if (gapSize == 1) {
			g.setColor(0x6B5138);
			g.fillRect(boxWidth - 2, overlayY + 1, 3, cameraTop - 1);
			int tmp = overlayY + 4 + 4;
			g.drawImage(images[59], boxWidth - 4, tmp + 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 13, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 26, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 39, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void drawSmallFrame(Graphics g) {
		g.setColor(0x6B5138);
		g.fillRect(0, 0, cameraLeft + 1, cameraTop + 1);
		g.setColor(0x000000);
		g.drawLine(0, 0, cameraLeft - 1, 0);
		g.drawLine(cameraLeft, 1, cameraLeft, cameraTop - 1);
		g.drawLine(0, cameraTop, cameraLeft - 1, cameraTop);
	}

	private void drawLabeledButton(Graphics g, String label, String value, boolean isDisabled) {
		textBuffer.setLength(0);
		textBuffer.append(value);
		int valueWidth = textBuffer.length() * (digitWidth + 1);
		int labelWidth = font.stringWidth(label);
		int totalWidth = labelWidth + valueWidth + (valueWidth > 0 ? 20 : 11);
		int totalHeight = fontHeight + 4;
		int x = panelX + boxWidth - totalWidth - (totalWidth / 5);
		int y = panelY;

		int colWidth = labelWidth + 10;

		g.setColor(0x000000);
		g.drawLine(x + 1, y - totalHeight, x + totalWidth - 1, y - totalHeight);
		g.drawLine(x, y - totalHeight + 1, x, y);
		g.drawLine(x + totalWidth, y - totalHeight + 1, x + totalWidth, y);

		g.setColor(0x6B5138);
		g.fillRect(x + 1, y - totalHeight + 1, totalWidth - 1, totalHeight - 1);

		g.setColor(0xA5071E);
		g.drawRect(x + 2, y - totalHeight + 2, colWidth - 3, totalHeight - 3);
		g.setColor(0xFF0800);
		g.fillRect(x + 3, y - totalHeight + 3, colWidth - 4, totalHeight - 3);

		if (valueWidth > 0) {
			g.setColor(0x3D2A16);
			g.drawRect(x + colWidth + 1, y - totalHeight + 2, totalWidth - colWidth - 3, totalHeight - 3);
			g.setColor(0x50371D);
			g.fillRect(x + colWidth + 2, y - totalHeight + 3, totalWidth - colWidth - 4, totalHeight - 3);
		}

		g.setColor(0xFFFFFF);
		g.drawString(label, x + (colWidth - labelWidth) / 2, y - totalHeight + 3, Graphics.TOP | Graphics.LEFT);

		if (valueWidth > 0) {
			drawNumber(textBuffer.toString(), x + colWidth + (totalWidth - colWidth - valueWidth) / 2, y - totalHeight + 2 + (totalHeight - 2 - digitHeight) / 2, g);
		}

		if (isDisabled && state == 21) {
			g.setColor(0xFF0000);
			g.drawRect(x + colWidth + 2, y - totalHeight + 3, totalWidth - colWidth - 5, totalHeight - 4);
		}
	}

	private static void drawTitleBar(Graphics g, int x, int y, int w, int h) {
		buttonAX = x;
		buttonBX = x + w - 7 - 6;
		arrowY = y + (h - 9) / 2;
		if (gapSize == 0 && bombCount - 1 >= 0 || gapSize == 1 || gapSize == 3) {
			sprites[41].setFrame(0);
			sprites[41].setPosition(buttonAX, arrowY);
			sprites[41].paint(g);
		}
		if (gapSize == 0 && bombCount + 1 <= bgOffsetY || gapSize == 4 || gapSize == 3 && enemyLevel[selectedIndex] + 1 < 3) {
			sprites[41].setFrame(1);
			sprites[41].setPosition(buttonBX, arrowY);
			sprites[41].paint(g);
		}
		g.setColor(0x3D2A16);
		g.drawLine(x + 6 + 7, y, x + w - 13 - 1, y);
		g.drawLine(x + 6 + 7, y + fontHeight + 2, x + w - 13 - 1, y + fontHeight + 2);
		g.setColor(0x50371D);
		g.fillRect(x + 6 + 7, y + 1, w - 26, fontHeight + 1);
		if (gapSize == 3) {
			g.drawImage(images[46], x + 6 + 7 + 2, y + (h - 9) / 2, Graphics.TOP | Graphics.LEFT);
			if (enemyLevel[selectedIndex] + 1 < 3) {
				g.drawImage(images[44], x + w - 13 - 7 - 2, y + (h - 9) / 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		int width = font.stringWidth(itemName);
		g.setColor(0xFFFFFF);
		g.drawString(itemName, x + (w - width) / 2, y + (h - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	}

	private void drawPanelRow(Graphics g, int x, int y, int w, int h, String txt, int txtColor) {
		g.setColor(0x3D2A16);
		g.fillRect(x + 1, y, w - 2, h - 1);
		g.setColor(txtColor);
		g.drawRect(x + 1, y, w - 2, h - 1);
		g.setColor(0x50371D);
		g.drawLine(x + 1, y + h, x + w - 1, y + h);
		drawTiledSprite(g, 49, 0, x, y, -1979, h, false);
		drawTiledSprite(g, 49, 1, x + w, y, -1979, h, false);
		g.setColor(0xFFFFFF);
		textBuffer.setLength(0);
		textBuffer.append(txt);
		int width = textBuffer.length() * (digitWidth + 1);
		drawNumber(textBuffer.toString(), x + w - width - 1, y + 1, g);
	}

	private void drawSidePanel(Graphics g, int x, int y, int w) {
		sprites[43].setFrame(0);
		sprites[43].setPosition(x + w - 21 - 1, y);
		sprites[43].paint(g);
		sprites[43].setFrame(starCount >= 1 ? 0 : 1);
		sprites[43].setPosition(x + w - 7 * 2, y);
		sprites[43].paint(g);
		sprites[43].setFrame(starCount >= 2 ? 0 : 1);
		sprites[43].setPosition(x + w - 7 + 1, y);
		sprites[43].paint(g);
		g.setColor(0x000000);
		g.drawLine(x, y + sprites[43].getHeight() / 2, x + w - 21 - 3, y + 2);
		int _x = x;
		int _y = y + 4 + 1;
		int _w = w;
		if (dialogX == 4) {
			g.drawImage(images[45], _x + _w - labelWidth - 1, _y, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawImage(images[47], _x + _w - labelWidth - 1, _y, Graphics.TOP | Graphics.RIGHT);
		}
		drawPanelRow(g, _x + _w - labelWidth, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, comboCount + "",
				0);
		drawPanelRow(g, _x + _w - labelWidth, _y + 13 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, countB + "", 0);
		drawPanelRow(g, _x + _w - labelWidth, _y + 26 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, countC + "", 0);
		// -1979 means no enemy is selected
		int current = selectedIndex == -1979 ? bombCount : enemyType2[selectedIndex];
		drawPanelRow(g, _x + _w - labelWidth, _y + 39 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, countD + "",
				activeCount < countD && current != 0 && gapSize == 0 ? 0xFF0000 : 0x000000);
		_w = _w - labelWidth - 1 - 33 - 2;
		int _h = 55 + fontHeight + 2;
		g.setColor(0x50371D);
		g.fillRect(_x + 1, _y + 1, _w - 1, _h - 1);
		g.setColor(0x3D2A16);
		g.drawLine(_x + 1, _y, _x + _w - 1, _y);
		g.drawLine(_x, _y + 1, _x, _y + _h - 1);
		g.drawLine(_x + _w, _y + 1, _x + _w, _y + _h - 1);
		g.drawLine(_x + 1, _y + _h, _x + _w - 1, _y + _h);
		drawTiledImage(g, 53, _x + 1, _y + 1, _w - 1, -1979, true);
		drawTiledImage(g, 55, _x + 1, _y + 1, -1979, _h - 1, false);
		drawTiledImage(g, 55, _x + _w - 1, _y + 1, -1979, _h - 1, false);
		drawTiledImage(g, 53, _x + 1, _y + _h - 2, _w - 1, -1979, true);
		gold = _x + (_w - dialogY) / 2;
		experience = _y + (_h - highlightY) / 2;
		sprites[dialogX].setFrame(starCount + (gapSize == 1 ? 1 : 0));
		sprites[dialogX].setPosition(gold, experience);
		sprites[dialogX].paint(g);
		int sx = _x + _w + 2 + 9;
		int sy = _y + 52 + 3;
		int sw = w - (_w + 1 + 9 + 1);
		int sh = fontHeight + 2;
		drawPanelRow(g, sx, sy, sw, sh, "", 0);
		if (bgOffsetX == 1 || bgOffsetX == 3) {
			sprites[57].setFrame(1);
		} else {
			sprites[57].setFrame(0);
		}
		sprites[57].setPosition(sx + (sw / 2 - 17) / 2, sy + (sh - 7) / 2);
		sprites[57].paint(g);
		if (bgOffsetX == 2 || bgOffsetX == 3) {
			sprites[57].setFrame(3);
		} else {
			sprites[57].setFrame(2);
		}
		sprites[57].setPosition(sx + sw / 2 + (sw / 2 - 17) / 2, sy + (sh - 7) / 2);
		sprites[57].paint(g);
	}

	private void drawCounters(Graphics g) {
		sprites[43].setFrame(0);
		sprites[43].setPosition(1, 3);
		sprites[43].paint(g);
		sprites[43].setFrame(starCount >= 0 ? 0 : 1);
		sprites[43].setPosition(7 + 1 + 1, 3);
		sprites[43].paint(g);
		sprites[43].setFrame(starCount >= 1 ? 0 : 1);
		sprites[43].setPosition(17, 3);
		sprites[43].paint(g);
		drawPanelRow(g, 0, 8 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, cursorY + "", 0);
		drawPanelRow(g, 0, 8 + 13 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, nextRange + "", 0);
		drawPanelRow(g, 0, 8 + 13 * 2 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, killCount + "", 0);
		int current = selectedIndex == -1979 ? bombCount : enemyType2[selectedIndex];
		drawPanelRow(g, 0, 8 + 13 * 3 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, missCount + "",
				activeCount < missCount - countD && current != 0 ? 0xFF0000 : 0x000000);
	}

	private void drawPlayerRows(Graphics g, int x, int y, int w) {
		int offset = 0;

		if (!dialogOpen) {
			if (bombCount == 0) {
				g.setColor(0x3D2A16);
				g.drawRect(x - 2, y - 2, w + 3, digitHeight + 4 + 1);
				g.setColor(0x50371D);
				g.fillRect(x - 1, y - 1, w + 2, digitHeight + 4);
			}
			offset = 15;
			g.drawImage(images[58], x, y, Graphics.TOP | Graphics.LEFT);
			drawPanelRow(g, x + 33 + 2, y, labelWidth, digitHeight + 2, cellPadding + "$", 0);
			drawPanelRow(g, x + 33 + 2 + labelWidth + 4, y, labelWidth, digitHeight + 2, columnWidth + "x", 0);
			arrowX = x + 33 + 2 + labelWidth + 4 + labelWidth + 4;
			armor = x + 33 + 2 + labelWidth + 4 + labelWidth + 4 + 10 + 2;
			arrowY2 = y;
			arrowYLower = y + 15;
			sprites[54].setFrame(0);
			sprites[54].setPosition(arrowX, arrowY2);
			sprites[54].paint(g);
			sprites[54].setFrame(1);
			sprites[54].setPosition(armor, arrowY2);
			sprites[54].paint(g);
		}

		if (!hasEnoughB) {
			if (bombCount == 1) {
				g.setColor(0x3D2A16);
				g.drawRect(x - 2, y + offset - 2, w + 3, digitHeight + 4 + 1);
				g.setColor(0x50371D);
				g.fillRect(x - 1, y + offset - 1, w + 2, digitHeight + 4);
			}
			g.drawImage(images[56], x, y + offset, Graphics.TOP | Graphics.LEFT);
			drawPanelRow(g, x + 33 + 2, y + offset, labelWidth, digitHeight + 2, secondPrice + "$", 0);
			drawPanelRow(g, x + 33 + 2 + labelWidth + 4, y + offset, labelWidth, digitHeight + 2, enemiesKilled + "x", 0);
			sprites[54].setFrame(0);
			sprites[54].setPosition(arrowX, arrowYLower);
			sprites[54].paint(g);
			sprites[54].setFrame(1);
			sprites[54].setPosition(armor, arrowYLower);
			sprites[54].paint(g);
		}
	}

	private void drawStatsPanel(Graphics g, int x, int y, int w) {
		int _x = x + w - labelWidth - 2;
		int _y = y;
		g.drawImage(images[58], x, y, Graphics.TOP | Graphics.LEFT);
		drawPanelRow(g, _x, _y, labelWidth, digitHeight + 2, bonusValue + "", 0);
		_x = x;
		_y += 9;
		for (int i = 0; i < 16; i++) {
			if (wideSegments[i] == 1) {
				sprites[52].setFrame(bonusValue / 5 >= i ? 0 : 1);
				sprites[52].setPosition(_x, _y + 4);
				sprites[52].paint(g);
				_x += 7;
			} else {
				sprites[50].setFrame(bonusValue / 5 >= i ? 0 : 1);
				sprites[50].setPosition(_x, _y + 4);
				sprites[50].paint(g);
				_x += 4;
			}
		}
		_y += 4;
		_y += 8;
		g.setColor(0x000000);
		g.drawLine(x, _y, x + w, _y);
		_y += 4;
		g.drawImage(images[48], x, _y, Graphics.TOP | Graphics.LEFT);
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, sumValue(true) + "",
				0);
		_y += 13;
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, sumValue(false) + "",
				0);
		_y += 13;
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2 + 4, labelWidth, digitHeight + 2, activeCount + "",
				0);
		g.setColor(0x000000);
		g.drawLine(x + 3 + 33, _y + (13 - digitHeight - 2) / 2,
				x + w,
				_y + (13 - digitHeight - 2) / 2);
	}

	private void drawCurrentScreen() {
		Graphics g = buffer.getGraphics();
		g.setFont(font);
		switch (gapSize) {
			case 5: {
				drawFrame(g);
				drawStatsPanel(g, 12, 9, boxWidth - 12 - 6);
				break;
			}
			case 2: {
				drawFrame(g);
				drawPlayerRows(g, 12, 9 + 4, boxWidth - 12 - 6);
				break;
			}
			case 0: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (inputMode != 0) {
					g.setColor(0xFF0000);
					dialog.rightAligned = true;
					dialog.lineSpacing = 0;
					dialog.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 1: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (inputMode != 0) {
					g.setColor(0xFF0000);
					dialog.rightAligned = true;
					dialog.lineSpacing = 0;
					dialog.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 3: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (inputMode != 0) {
					g.setColor(0xFF0000);
					dialog.rightAligned = true;
					dialog.lineSpacing = 0;
					dialog.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 4: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (inputMode != 0) {
					g.setColor(0xFF0000);
					dialog.rightAligned = true;
					dialog.lineSpacing = 0;
					dialog.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
		}
	}

	private void drawBottomInfo(Graphics g) {
		switch (gapSize) {
			case 5: {
				break;
			}
			case 1: {
				drawLabeledButton(g, readStringFromTable("21"), (moneyB - bonusPoints) + "$",
						(moneyB - bonusPoints) > dragStartY);
				break;
			}
			case 4: {
				drawLabeledButton(g, readStringFromTable("19"), ((bonusPoints / 4) * 3) + "$", false);
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				drawLabeledButton(g, readStringFromTable("18"), "", false);
				break;
			}
			case 0: {
				drawLabeledButton(g, readStringFromTable("22"), bonusPoints + "$", (bonusPoints) > dragStartY);
				break;
			}
		}
		g.drawImage(buffer, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, 20);
		g.drawImage(images[39], panelX - 1, panelY - 1, 20);
	}

	private static void drawOverlayImage(Graphics g) {
		g.drawImage(dialogBuffer, overlayX, panelY + overlayY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawInfoBar(Graphics g) {
		drawLabeledButton(g, readStringFromTable("20"), (columnWidth + enemiesKilled) + "/" + lives2,
				false);
		g.drawImage(buffer, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, 20);
		g.drawImage(images[39], panelX - 1, panelY - 1, 20);
	}

	private static void drawBottomIcons(Graphics g) {
		g.drawImage(buffer, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, 20);
		g.drawImage(images[39], panelX - 1, panelY - 1, 20);
	}

	private void drawContent(Graphics g) {
		g.setClip(0, barHeight, 240, 320 - barHeight);
		switch (gapSize) {
			case 0: {
				drawBottomInfo(g);
				break;
			}
			case 2: {
				drawInfoBar(g);
				break;
			}
			case 1: {
				drawOverlayImage(g);
				drawBottomInfo(g);
				break;
			}
			case 5: {
				drawBottomIcons(g);
				break;
			}
			case 4: {
				drawBottomInfo(g);
				break;
			}
			case 3: {
				drawBottomInfo(g);
				break;
			}
		}
		g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
	}

	public static int barHeight = 14;

	private static void initLayout() {
		panelWidth = 210;
		panelHeight = 120;
		highScore2 = 77;
		lastScore = 120;
		gridX = 58;
		endX = panelWidth - gridX - 4;
		endY = panelHeight - 24;
		endY = endY / (fontHeight + 1) * (fontHeight + 1);
		gridY = (panelHeight - endY) / 2;
	}

	private void prepareScreen(boolean playSound, boolean newDialog) {
		confirmDialog = newDialog;
		lines = null;
		System.gc();

		linesPerPage = endY / (fontHeight + 1);
		dialog.clear();

		if (AdMidlet.hasFooter) {
			lines = dialog.wrapLinesSimple(textBuffer.toString(), endX);
		} else {
			lines = dialog.wrapText(textBuffer.toString(), endX);
		}

		pageCount2 = (lines.size() - 2) / linesPerPage + ((lines.size() - 2) % linesPerPage > 0 ? 1 : 0);
		pageIndex = 0;
		fireRate = -1979;
		state = 25;
		coinX = -highScore2;
		panelY2 = 320 - panelHeight;
		coinY = 320 - lastScore;
		closing2 = false;
		closed = false;
		if (playSound) {
			playSound(1, 0, 0);
		}
	}

	private void startTransition() {
		closing2 = true;
		state = 25;
		playSound(1, 1, 0);
	}

	private void updateTransition() {
		if (state != 25) {
			return;
		}

		// -1979: the text panel is not on screen
		if (fireRate == -1979) {
			if (!closed) {
				coinX += 30;
				if (coinX >= 0) {
					coinX = 0;
					fireRate = -panelWidth;
				}
				repaint();
				serviceRepaints();
				return;
			} else {
				coinX -= 30;
				if (coinX <= -highScore2) {
					coinX = -highScore2;
					state = nextState;
				}
				footerDirty = true;
			}
		} else if (closing2) {
			fireRate -= 30;
			if (fireRate <= -panelWidth) {
				fireRate = -1979;
				closed = true;
			}
			footerDirty = true;
		} else {
			fireRate += 30;
			if (fireRate >= coinX + highScore2 / 3) {
				fireRate = coinX + highScore2 / 3;
				state = 24;
			}
		}
		repaint();
		serviceRepaints();
	}

	private void handleInput(int keyCode) {

		if (state != 24) {
			return;
		}

		updateKeyStates(keyCode);
		if (keyUp) {
			if (pageIndex > 0) {
				pageIndex--;
			}
			clearKeysAndRepaint();
		}

		if (keyDown) {
			if (pageIndex < pageCount2 - 1) {
				pageIndex++;
			}
			clearKeysAndRepaint();
		}

		if (keyFire) {
			startTransition();
			clearKeysAndRepaint();
		}
	}
}
