import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener
{
    public static Image backgroundImage;
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer labelBuffer = new StringBuffer();  // temp: numeric labels on HUD buttons
    public static Image[] images = new Image[61];

    public static Sprite[] sprites = null;

    public static int charSpacing;
    public static int fontAscent;
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();
    public static int screenState = 0;
    public static int nextState;
    public static int maxLevel;
    public static int delayMs = 3000;
    public static int gameAction = 9999;
    public static int hitCount = 0;
    public static int tickCount = 0;
    public int scrollX;
    public int scrollY;
    public int offsetX = 0;
    public int offsetY = 0;
    public Image backBuffer = null; // image shown while the screen is in landscape
    public int cursorX;
    public int boardWidth;
    public int boardHeight;
    public static boolean musicOn;
    public static byte brightness;
    public static boolean midiOn;
    public static byte bgmIndex;
    public static boolean musicOn2;
    public static int coinLimit;
    public LayerManager layerManager;
    public static int columnWidth;
    public static int costA;
    public static int cellPadding;
    public static int selectedIndex;
    public static int gapSize;
    public static int bombCount;
    public static int panelX;
    public static int cameraX;
    public static int cameraY;
    public static int coinCount;
    public static int dragStartY;
    public static int baseHealth;
    public static int activeCount;
    public static int selectedIndex2;
    public static int lives;
    public static int highScore = 0;
    public static boolean headerDirty;
    public static boolean footerDirty;
    public static int barHeight = 14; // height of the top and bottom HUD bars

    public Vector lines;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount2;
    public TextLayout dialog = null;
    public static int listIndex;
    public static int lastTick;
    private Vector menuItems = null;
    private Vector optionItems = null;

    public static int bottomInset;

    private void drawLabel(Graphics graphics, String text, int y)
    {
        drawLabelCentered(graphics, text, y, offsetX, 240 - offsetY);
    }

//////// Draws one row of a menu, highlighted when selected
    private void drawHighlightRow(Graphics graphics, String text, int y, boolean selected)
    {
        final int hoffset = offsetX + 7;
        final int w1 = 240 - offsetY;
        final int w2 = w1 - 9;

        graphics.setColor(0);
        graphics.drawLine(hoffset, y - 2, 240 - hoffset + 4, y - 2);
        graphics.setColor(0xA4927F);
        graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
        graphics.setColor(0);
        if (selected) {
            graphics.setColor(0xFA8B02);
            graphics.fillRect(hoffset, y - 1, w2, fontHeight + 2);
            graphics.setColor(0xF05400);
            graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
            graphics.setColor(0xffffff);
        }
        drawCenteredString(text.toLowerCase(), y, graphics);
    }

//////// Draws one row of the options menu with its label and value
    private void drawLabeledRow(Graphics graphics, String leftText, String rightText, int y, boolean selected)
    {
        final int hoffset = offsetX + 7;
        final int w1 = 240 - offsetY;
        final int w2 = w1 - 9;

        graphics.setClip(hoffset, 0, w2, 320);
        graphics.setColor(0);
        graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
        graphics.setColor(0xA4927F);
        graphics.drawLine(hoffset, y, 240 - hoffset + 4, y);
        graphics.setColor(0);
        if (selected) {
            graphics.setColor(0xFA8B02);
            graphics.fillRect(hoffset, y, w2, fontHeight + 1);
            graphics.setColor(0xF05400);
            graphics.drawLine(hoffset, y, 240 - hoffset + 4, y);
            graphics.setColor(0xffffff);
        }
        drawLeftString(leftText.toLowerCase(), y, graphics);
        graphics.setClip(offsetX, 0, 240 - offsetY, 320);
        drawRightString(rightText.toLowerCase(), y, graphics);
        graphics.setColor(0);
    }

/////////////////////////////////////////

//////// Draws the selected menu info
    private void drawItemSelector(Graphics graphics)
    {
        final int menuY = 295 - bottomInset;

        sprites[40].setFrame(0);
        sprites[40].setPosition(0, menuY + 7);
        sprites[40].paint(graphics);
        sprites[40].setFrame(1);
        sprites[40].setPosition(231, menuY + 7);
        sprites[40].paint(graphics);
        sprites[42].setFrame(0);
        sprites[42].setPosition(9, menuY);
        sprites[42].paint(graphics);
        sprites[42].setFrame(1);
        sprites[42].setPosition(217, menuY);
        sprites[42].paint(graphics);

        graphics.setColor(0x6B5138);
        graphics.fillRect(23, menuY, 194, 25);

        graphics.setColor(0);
        graphics.drawLine(23, menuY, 217, menuY);
        graphics.drawLine(23, menuY + 1, 217, menuY + 1);
        graphics.drawLine(23, 320 - bottomInset - 1, 217, 320 - bottomInset - 1);
        graphics.drawLine(23, 320 - bottomInset - 2, 217, 320 - bottomInset - 2);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(23, menuY + 3, 217, menuY + 3);
        graphics.drawLine(23, 320 - bottomInset - 4, 217, 320 - bottomInset - 4);

        final int textY = menuY + (25 - fontHeight) / 2;

        graphics.setColor(0x50371D);
        graphics.fillRect(38, textY - 1, 164, fontHeight + 1);
        graphics.setColor(0x3D2A16);
        graphics.drawLine(38, textY - 1, 201, textY - 1); // top
        graphics.drawLine(38, textY + fontHeight, 201, textY + fontHeight); // bot
        graphics.setClip(38, menuY, 164, 25);
        graphics.setColor(0xffffff);
        drawCenteredString(menuItems.elementAt(listIndex).toString(), textY, graphics);
        graphics.setClip(0, 0, 240, 320);

        // scroll arrows
        cursorX = 25;
        boardHeight = menuY + 8;
        sprites[41].setFrame(0);
        sprites[41].setPosition(cursorX, boardHeight);
        sprites[41].paint(graphics);
        boardWidth = 202;
        sprites[41].setFrame(1);
        sprites[41].setPosition(boardWidth, boardHeight);
        sprites[41].paint(graphics);
    }

    private void drawListScreen(Graphics graphics)
    {
        final int firstLine = pageIndex * linesPerPage; // first line of the current page
        lines.size();
        final int rowHeight = fontHeight + 1;
        int panelHeight = linesPerPage * rowHeight + (rowHeight + 6) + 12;
        panelHeight += 7;
        graphics.setColor(0x6B5138);
        graphics.fillRect(10, 5, 220, panelHeight); // panel background
        graphics.setColor(0);
        graphics.drawLine(11, 5, 229, 5); // top frame line
        graphics.drawLine(10, 6, 10, 5 + panelHeight - 1);
        graphics.drawLine(230, 6, 230, 5 + panelHeight - 1);
        graphics.drawLine(11, 5 + panelHeight, 229, 5 + panelHeight); // bot frame line
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(11, 7, 228, 7); // top inner highlight line
        graphics.drawLine(11, 9, 228, 9); // mid inner highlight line
        graphics.drawLine(12, 6, 12, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(14, 6, 14, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(16, 6, 16, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(228, 7, 228, 5 + panelHeight - 2); // right inner line
        graphics.drawLine(12, 5 + panelHeight - 2, 228, 5 + panelHeight - 2); // bot inner highlight line
        graphics.drawImage(images[39], 9, 4, 20); // top left corner
        graphics.drawImage(images[38], 232, 4, 24); // top right corner
        // title label
        int labelOffset = 0;
        drawLabelCentered(graphics, readStringFromTable("42"), 9, 10, 220);
        graphics.setColor(0);
        graphics.drawLine(17, 11 + rowHeight, 227, 11 + rowHeight); // horz line under label
        // text box
        int textTop = 4 + (rowHeight + 4);
        sprites[51].setFrame(1);
        sprites[51].setPosition(115, 5 + textTop);
        sprites[51].paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        dialog.rightAligned = false;
        dialog.lineSpacing = 1;
        dialog.drawPage(lines, firstLine, 20, 5 + textTop + 6, 210, panelHeight - rowHeight - 7 - 12, graphics);
        sprites[51].setFrame(0);
        sprites[51].setPosition(115, 5 + textTop + 6 + linesPerPage * rowHeight);
        sprites[51].paint(graphics);
        paintTitle(graphics);
        if (pageCount2 > 1) {
            textBuffer.setLength(0);
            textBuffer.append(pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(pageCount2);
            drawSideTab(graphics, textBuffer.toString(), false);
        }

    }

    private void drawListScreenAlt(Graphics graphics)
    {

        final int firstLine = pageIndex * linesPerPage; // first line of the current page
        lines.size();
        final int rowHeight = fontHeight + 1;
        int panelHeight = linesPerPage * rowHeight + (rowHeight + 6) + 12;
        panelHeight += 7;
        graphics.setColor(0x6B5138);
        graphics.fillRect(10, 5, 220, panelHeight); // panel background
        graphics.setColor(0);
        graphics.drawLine(11, 5, 229, 5); // top frame line
        graphics.drawLine(10, 6, 10, 5 + panelHeight - 1);
        graphics.drawLine(230, 6, 230, 5 + panelHeight - 1);
        graphics.drawLine(11, 5 + panelHeight, 229, 5 + panelHeight); // bot frame line
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(11, 7, 228, 7); // top inner highlight line
        graphics.drawLine(11, 9, 228, 9); // mid inner highlight line
        graphics.drawLine(12, 6, 12, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(14, 6, 14, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(16, 6, 16, 5 + panelHeight - 2); // left inner line
        graphics.drawLine(228, 7, 228, 5 + panelHeight - 2); // right inner line
        graphics.drawLine(12, 5 + panelHeight - 2, 228, 5 + panelHeight - 2); // bot inner highlight line
        graphics.drawImage(images[39], 9, 4, 20); // top left corner
        graphics.drawImage(images[38], 232, 4, 24); // top right corner
        // title label
        int labelOffset = 0;
        drawLabelCentered(graphics, readStringFromTable("41"), 9, 10, 220);
        graphics.setColor(0);
        graphics.drawLine(17, 11 + rowHeight, 227, 11 + rowHeight); // horz line under label
        // text box
        int textTop = 4 + (rowHeight + 4);
        sprites[51].setFrame(1);
        sprites[51].setPosition(115, 5 + textTop);
        sprites[51].paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        dialog.rightAligned = false;
        dialog.lineSpacing = 1;
        dialog.drawPage(lines, firstLine, 20, 5 + textTop + 6, 210, panelHeight - rowHeight - 7 - 12, graphics);
        sprites[51].setFrame(0);
        sprites[51].setPosition(115, 5 + textTop + 6 + linesPerPage * rowHeight);
        sprites[51].paint(graphics);
        paintTitle(graphics);
        if (pageCount2 > 1) {
            textBuffer.setLength(0);
            textBuffer.append(pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(pageCount2);
            drawSideTab(graphics, textBuffer.toString(), false);
        }
    }

///////////////////////////////////////////////////////////////////////////

//////// Draws the Options Menu
    private void drawOptionsMenu(Graphics g)
    {
        final int tabH = fontHeight + 2;
        final int headerH = tabH + 4 + 2;
        final int y2 = headerH + tabH;
        final int y3 = y2 + tabH;
        final int y4 = y3 + tabH;
        final int y5 = (320 - y4) / 2;

        paintTitle(g);
        drawSideTab(g, readStringFromTable("52"), false);
        g.setClip(offsetX - 1, 0, 240 - offsetX + 2, 320);
        final int w1 = 240 - offsetY;
        g.setColor(0x6B5138);
        g.fillRect(offsetX, y5, w1, y4);
        g.setColor(0);
        g.drawLine(offsetX + 1, y5, offsetX + w1 - 1, y5); // top frame line
        g.drawLine(offsetX, y5 + 1, offsetX, y5 + y4 - 1); // left frame line
        g.drawLine(offsetX + w1, y5 + 1, offsetX + w1, y5 + y4 - 1); // right frame line
        g.drawLine(offsetX + 1, y5 + y4, offsetX + w1 - 1, y5 + y4); // bot frame line
        g.setColor(0xC0B8BA);
        g.drawLine(offsetX + 1, y5 + 2, offsetX + w1 - 2, y5 + 2); // top2
        g.drawLine(offsetX + 1, y5 + 4, offsetX + w1 - 2, y5 + 4); // top4
        g.drawLine(offsetX + 2, y5 + 1, offsetX + 2, y5 + y4 - 2); // left2
        g.drawLine(offsetX + 4, y5 + 1, offsetX + 4, y5 + y4 - 2); // left4
        g.drawLine(offsetX + 6, y5 + 1, offsetX + 6, y5 + y4 - 2); // left6
        g.drawLine(offsetX + w1 - 2, y5 + 2, offsetX + w1 - 2, y5 + y4 - 2); // right2
        g.drawLine(offsetX + 2, y5 + y4 - 2, offsetX + w1 - 2, y5 + y4 - 2); // bot2
        g.drawImage(images[39], offsetX - 1, y5 - 1, 20); // top left corner
        g.drawImage(images[38], offsetX + w1 + 2, y5 - 1, 24); // top right corner
        drawLabel(g, readStringFromTable("39"), y5 + 4);
        final int firstRowY = y5 + (tabH + 5);
        System.out.println("selectedOptionsMenuItem: " + lastTick);
        g.setColor(0xf000);
        getWidth();
        getWidth();
        // top of the highlighted row
        final int selectedY = firstRowY + lastTick * tabH - 1;

        // draw all three rows of the options menu
        g.setColor(0);
        int rowY = firstRowY;
        String onOffString = musicOn2 ? readStringFromTable("54") : readStringFromTable("55");
        String rowLabel = readStringFromTable("47");
        boolean rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);

        rowY += tabH;
        onOffString = midiOn ? readStringFromTable("54") : readStringFromTable("55");
        rowLabel = readStringFromTable("48");
        rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);

        rowY += tabH;
        onOffString = musicOn ? readStringFromTable("54") : readStringFromTable("55");
        rowLabel = readStringFromTable("50");
        rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);
    }

    private void drawOptionSelector(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        final int menuY = 295 - bottomInset;
        System.out.println("menuPosY: " + menuY);
        sprites[40].setFrame(0);
        sprites[40].setPosition(0, menuY + 7);
        sprites[40].paint(graphics);
        sprites[40].setFrame(1);
        sprites[40].setPosition(231, menuY + 7);
        sprites[40].paint(graphics);
        sprites[42].setFrame(0);
        sprites[42].setPosition(9, menuY);
        sprites[42].paint(graphics);
        sprites[42].setFrame(1);
        sprites[42].setPosition(217, menuY);
        sprites[42].paint(graphics);
        graphics.setColor(0x6B5138);
        graphics.fillRect(23, menuY, 194, 25);
        graphics.setColor(0);
        graphics.drawLine(23, menuY, 217, menuY);
        graphics.drawLine(23, menuY + 1, 217, menuY + 1);
        graphics.drawLine(23, 320 - bottomInset - 1, 217, 320 - bottomInset - 1);
        graphics.drawLine(23, 320 - bottomInset - 2, 217, 320 - bottomInset - 2);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(23, menuY + 3, 217, menuY + 3);
        graphics.drawLine(23, 320 - bottomInset - 4, 217, 320 - bottomInset - 4);
        final int textY = menuY + (25 - fontHeight) / 2;
        graphics.setColor(0x50371D);
        graphics.fillRect(38, textY - 1, 164, fontHeight + 1);
        graphics.setColor(0x3D2A16);
        graphics.drawLine(38, textY - 1, 201, textY - 1);
        graphics.drawLine(38, textY + fontHeight, 201, textY + fontHeight);
        graphics.setClip(38, menuY, 164, 25);
        graphics.setColor(0xffffff);
        drawCenteredString(optionItems.elementAt(listIndex).toString(), textY, graphics);
        graphics.setClip(0, 0, 240, 320);
        boardHeight = menuY + 8;
        sprites[41].setFrame(0);
        sprites[41].setPosition(25, boardHeight);
        sprites[41].paint(graphics);
        sprites[41].setFrame(1);
        sprites[41].setPosition(202, boardHeight);
        sprites[41].paint(graphics);
    }

    private void drawMainMenu(Graphics graphics)
    {
        final int rowH = fontHeight + 3;
        final int boxH = rowH * (highScore + 2) - 1 + 4 + 2;
        paintTitle(graphics);
        graphics.setClip(offsetX - 1, 0, 240 - offsetX + 2, 320);
        final int boxY = (320 - boxH) / 2;
        final int boxW = 240 - offsetY;
        graphics.setColor(0x6B5138);
        graphics.fillRect(offsetX, boxY, boxW, boxH);
        graphics.setColor(0);
        graphics.drawLine(offsetX + 1, boxY, offsetX + boxW - 1, boxY); // top frame line
        graphics.drawLine(offsetX, boxY + 1, offsetX, boxY + boxH - 1); // left frame line
        graphics.drawLine(offsetX + boxW, boxY + 1, offsetX + boxW, boxY + boxH - 1); // right frame line
        graphics.drawLine(offsetX + 1, boxY + boxH, offsetX + boxW - 1, boxY + boxH); // bot frame line
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(offsetX + 1, boxY + 2, offsetX + boxW - 2, boxY + 2); // top2
        graphics.drawLine(offsetX + 1, boxY + 4, offsetX + boxW - 2, boxY + 4); // top4
        graphics.drawLine(offsetX + 2, boxY + 1, offsetX + 2, boxY + boxH - 2); // left2
        graphics.drawLine(offsetX + 4, boxY + 1, offsetX + 4, boxY + boxH - 2); // left4
        graphics.drawLine(offsetX + 6, boxY + 1, offsetX + 6, boxY + boxH - 2); // left6
        graphics.drawLine(offsetX + boxW - 2, boxY + 2, offsetX + boxW - 2, boxY + boxH - 2); // right2
        graphics.drawLine(offsetX + 2, boxY + boxH - 2, offsetX + boxW - 2, boxY + boxH - 2); // bot2
        graphics.drawImage(images[39], offsetX - 1, boxY - 1, 20); // top left corner
        graphics.drawImage(images[38], offsetX + boxW + 2, boxY - 1, 24); // top right corner
        drawLabel(graphics, readStringFromTable("11"), boxY + 4);
        int rowY = boxY + (rowH + 5);
        for (int item = 0; item <= highScore; item++) { // highScore holds the index of the last menu entry
            switch (item) {
                case 0:
                    drawHighlightRow(graphics, readStringFromTable("8"), rowY, item == selectedIndex2);
                    break;
                case 1:
                    drawHighlightRow(graphics, readStringFromTable("7"), rowY, item == selectedIndex2);
                    break;
                case 2:
                    drawHighlightRow(graphics, readStringFromTable("6"), rowY, item == selectedIndex2);
                    break;
                case 3:
                    drawHighlightRow(graphics, readStringFromTable("5"), rowY, item == selectedIndex2);
                    break;
                default:
                    break;
            }
            rowY += rowH;
        }
    }

    private void drawScreen(Graphics graphics)
    {
        switch (screenState) {
            case 3:
                if (nextState != 18 && nextState != 19) {
                    break;
                }
                drawGameScene(graphics);
                return;
            case 5:
            case 18:
            case 19:
                drawGameScene(graphics);
                return;
            case 14:
                drawGameScene(graphics);
                drawTitle(graphics);
                return;
            case 21:
            case 23:
                drawGameScene(graphics);
                drawContent(graphics);
                return;
            case 22:
                drawContent(graphics);
                return;
            case 24:
            case 25:
                drawGameScene(graphics);
                drawMapArea(graphics);
                break;
            default:
                break;
        }
    }

    private static void drawSlider(Graphics g, int iconIndex, int x, int y, int w, int h)
    {
        sprites[29].setFrame(iconIndex);
        sprites[29].setPosition(x - 15, y);
        sprites[29].paint(g);
        g.setColor(0x3D2A16);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y + h - 1, x + w, y + h - 1);
        g.drawLine(x + w, y, x + w, y + h - 1);
        g.drawImage(images[31], x + w, y, 20);
    }

    private void drawTopButton(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(lives + 1);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonOffset = 0;
        drawSlider(g, 0, 20, y, w, 10);
        int numberX = 20 + (w - prefixLen) / 2;
        drawNumber(labelBuffer.toString(), numberX, y + (10 - fontAscent) / 2, g);
    }

    private void drawCenterButton(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(baseHealth);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = (240 - w + 15) / 2;
        drawSlider(g, 1, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawNumber(labelBuffer.toString(), numberX, y + (10 - fontAscent) / 2, g);
    }

    private void drawLowerLeftButton(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(dragStartY);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = 235 - w;
        drawSlider(g, 2, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawNumber(labelBuffer.toString(), numberX, y + (10 - fontAscent) / 2, g);
    }

    private void drawUpperRightButton(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(activeCount);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = 145 - w;
        if (buttonX > (240 - w + 15) / 2) {
            buttonX = (240 - w + 15) / 2;
        }
        drawSlider(g, 3, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawNumber(labelBuffer.toString(), numberX, y + (10 - fontAscent) / 2, g);
    }

    private void drawLowerRightButton(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(coinCount);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = 235 - w;
        drawSlider(g, 4, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawNumber(labelBuffer.toString(), numberX, y + (10 - fontAscent) / 2, g);
    }

    private void drawGameScene(Graphics g)
    {
    //////////////// Draws the game scene between the two bars
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        layerManager.paint(g, -cameraX, -cameraY + barHeight);
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        drawEnemies(g);
        paintSprites(g);
        drawHealthBars(g);
        drawGapLayer(g);
        paintSlots(g);
    //////////////// Draws the Top Bar
        if (headerDirty) {
            g.setClip(0, 0, 240, barHeight);
            g.setColor(0x6B5138);
            g.fillRect(0, 0, 240, barHeight);
            g.setColor(0xC0B8BA);
            g.drawLine(0, barHeight - 3, 240, barHeight - 3);
            g.setColor(0);
            g.drawLine(0, barHeight - 1, 240, barHeight - 1);
            g.setClip(0, 0, 240, barHeight);
            drawTopButton(g, 1, 30);
            drawCenterButton(g, 1, 30);
            drawLowerLeftButton(g, 1, 30);
            headerDirty = false;
        }
    //////////////// Draws the Bottom Bar
        if (footerDirty) {
            g.setClip(0, 320 - barHeight, 240, barHeight);
            g.setColor(0x6B5138);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
            g.setColor(0xC0B8BA);
            g.drawLine(0, 320 - barHeight + 2, 240, 320 - barHeight + 2);
            g.setColor(0);
            g.drawLine(0, 320 - barHeight, 240, 320 - barHeight);
            g.setClip(0, 320 - barHeight, 240, barHeight);
            drawUpperRightButton(g, 320 - barHeight + 3, 30);
            drawLowerRightButton(g, 320 - barHeight + 3, 60);
            footerDirty = false;
        }
        drawBottomBar(g);
        drawBombs(g);
    ////////////////
        drawTowers(g);
    }

    private void drawTitle(Graphics g)
    {
        g.setColor(0);
        drawDialog(g, readStringFromTable("62"));
    }

    public final void paint(Graphics g)
    {
        g.setFont(font);
        if (getWidth() <= getHeight()) {
            // paint screen per usual
            drawScreen(g);
            paintScreen(g);
            paintOverlay(g);
        } else {
            // landscape mode
            if (backBuffer == null) {
                backBuffer = loadImage("/rot.png");
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (backBuffer != null) {
                g.drawImage(backBuffer,
                        getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    private static void initOptionDefaults()
    {
        musicOn = true;
        brightness = 50;
        midiOn = true;
        bgmIndex = 50;
        musicOn2 = true;
    }

}
