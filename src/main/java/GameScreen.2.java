import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {
    public static Image backgroundImage;
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer auxBuffer = new StringBuffer();
    public static Image[] images = new Image[61];
    public static Sprite[] sprites = null;
    public int loadTotal = 0;
    public int loadProgress = 0;
    public static int extraValue;
    public static int spareValue;
    public Hashtable resourceTable = new Hashtable<>();
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int state;
    public static int nextState;
    public static int previousState;
    public static int interval = 3000;
    public static int lastGameAction = 9999;
    public static int keyState = 0;
    public static boolean keyHeld = false;
    public static int spareCounter = 0;
    public static boolean softLeftPressed;
    public static boolean softRightPressed;
    public static boolean firePressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public int spareOffset;
    public int boxMarginX = 0;
    public int boxMarginTotal = 0;
    public int leftArrowX;
    public int rightArrowX;
    public int arrowY;
    public int viewWidth = 240;
    public static boolean soundEnabled;
    public static byte soundVolume;
    public static boolean musicEnabled;
    public static byte musicVolume;
    public static boolean vibrationEnabled;
    public static int reserveValue;
    public static int reserveCount;
    public static int reserveLimit;
    public static int reserveStep;
    public byte currentMode;
    public static byte[] recordData = new byte[40];
    public static boolean canContinue;
    public static int selectedLevel;
    public static int maxUnlockedLevel = 0;
    public static boolean gameActive;
    public static boolean redrawAll;
    public static int menuOffsetY = 14;
    public Vector textLines;
    public int linesPerPage;
    public int currentPage;
    public int pageCount;
    public TextWrapper textWrapper = null;
    public static int menuIndex;
    public static int settingsIndex;
    private Vector mainMenuItems = null;
    private Vector pauseMenuItems = null;

    private void selectMainMenuItem() {
        if (menuIndex == 0) {
            stopMusic();
            resumeGame();
            gameActive = true;
            redrawAll = true;
            repaint();
        }
        if (menuIndex == 1) {
            if (state == 8) {
                stopMusic();
                startNewGame();
                return;
            }
            if (maxUnlockedLevel == 0) {
                selectedLevel = 0;
                stopMusic();
                startNewGame();
                return;
            }
            nextState = 8;
            state = 3;
            return;
        }
        if (menuIndex == 2) {
            textLines = null;
            System.gc();
            loadText("/ins.d");
            int lineHeight = fontHeight + 1;
            linesPerPage = (320 - (5 + (lineHeight + 6) + (fontHeight + 2) + 5) - 12) / lineHeight;
            textWrapper.reset();
            if (!GameMidlet.alternateWrapping) {
                textLines = textWrapper.wrap(textBuffer.toString(), 210);
            } else {
                textLines = textWrapper.wrapAlternate(textBuffer.toString(), 210);
                for (int line = 0; line < textLines.size(); line++) {
                    System.out.println(new StringBuffer().append(line).append(": ").append(textLines.elementAt(line)).toString());
                }
            }
            pageCount = (textLines.size() - 2) / linesPerPage + ((textLines.size() - 2) % linesPerPage > 0 ? 1 : 0);
            currentPage = 0;
            nextState = 12;
            state = 3;
            return;
        }
        if (menuIndex == 3) {
            textLines = null;
            System.gc();
            textBuffer.setLength(0);
            textBuffer.append(new StringBuffer().append(GameMidlet.instance.getAppProperty("MIDlet-Vendor")).append("\n\n")
                    .append(GameMidlet.instance.getAppProperty("MIDlet-Name")).append(", ").append(GameMidlet.instance.getAppProperty("MIDlet-Version"))
                    .toString());
            int lineHeight = fontHeight + 1;
            linesPerPage = (320 - (5 + (lineHeight + 6) + (fontHeight + 2) + 5) - 12) / lineHeight;
            textWrapper.reset();
            if (!GameMidlet.alternateWrapping) {
                textLines = textWrapper.wrap(textBuffer.toString(), 210);
            } else {
                textLines = textWrapper.wrapAlternate(textBuffer.toString(), 210);
            }
            pageCount = (textLines.size() - 2) / linesPerPage + ((textLines.size() - 2) % linesPerPage > 0 ? 1 : 0);
            currentPage = 0;
            nextState = 13;
            state = 3;
            return;
        }
        if (menuIndex == 4) {
            nextState = 9;
            state = 3;
            return;
        }
        if (menuIndex == 5) {
            nextState = 10;
            state = 3;
            return;
        }
        if (menuIndex == 6) {
            state = 0;
            GameMidlet.quit();
        }
    }

    private void selectPauseMenuItem() {
        if (menuIndex == 0) {
            redrawAll = true;
            state = previousState;
            if (state == 19) {
                state = 5;
            }
            repaint();
        }
        if (menuIndex == 1) {
            nextState = 5;
            restartLevel();
            repaint();
        }
        if (menuIndex == 2) {
            nextState = 19;
            state = 3;
            repaint();
        }
        if (menuIndex == 3) {
            endGame();
            stopMusic();
            showMainMenu();
            menuIndex = canContinue ? 0 : 1;
        }
    }

    private void handleMenuKey(int keyCode) {
        decodeKey(keyCode);
        switch (state) {
            case 2:
                if (leftPressed) {
                    if (menuIndex > (canContinue ? 0 : 1)) {
                        menuIndex--;
                    } else {
                        menuIndex = mainMenuItems.size() - 1;
                    }
                    refresh();
                    return;
                }
                if (rightPressed) {
                    menuIndex = menuIndex < mainMenuItems.size() - 1 ? menuIndex + 1 : canContinue ? 0 : 1;
                    refresh();
                    return;
                }
                if (firePressed) {
                    selectMainMenuItem();
                    if (state != 0) {
                        refresh();
                        return;
                    }
                }
                break;
            case 8:
                if (downPressed) {
                    if (selectedLevel < maxUnlockedLevel) {
                        selectedLevel++;
                    } else {
                        selectedLevel = 0;
                    }
                    refresh();
                    return;
                }
                if (upPressed) {
                    if (selectedLevel > 0) {
                        selectedLevel--;
                    } else {
                        selectedLevel = maxUnlockedLevel;
                    }
                    refresh();
                    return;
                }
                if (firePressed) {
                    menuIndex = 1;
                    selectMainMenuItem();
                    refresh();
                    return;
                }
                if (softLeftPressed) {
                    nextState = 2;
                    state = 3;
                    refresh();
                    return;
                }
                break;
            case 9:
            case 19:
                if (upPressed) {
                    if (settingsIndex > 0) {
                        settingsIndex--;
                    } else {
                        settingsIndex = 2;
                    }
                    refresh();
                }
                if (downPressed) {
                    if (settingsIndex < 2) {
                        settingsIndex++;
                    } else {
                        settingsIndex = 0;
                    }
                    refresh();
                }
                if (rightPressed) {
                    if (settingsIndex == 1) {
                        musicEnabled = !musicEnabled;
                        if (!musicEnabled) {
                            stopMusic();
                        } else if (state == 9) {
                            playMusic();
                        }
                    }
                    if (settingsIndex == -1) {
                        if (musicVolume < 100) {
                            musicVolume += 5;
                        }
                        setMusicVolume(musicVolume);
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                        applySoundSettings();
                    }
                    if (settingsIndex == -1) {
                        if (soundVolume < 100) {
                            soundVolume += 5;
                        }
                        applySoundSettings();
                    }
                    if (settingsIndex == 0) {
                        vibrationEnabled = !vibrationEnabled;
                        if (vibrationEnabled) {
                            vibrate(200);
                        }
                    }
                    refresh();
                }
                if (leftPressed) {
                    if (settingsIndex == 1) {
                        musicEnabled = !musicEnabled;
                        if (!musicEnabled) {
                            stopMusic();
                        } else if (state == 9) {
                            playMusic();
                        }
                    }
                    if (settingsIndex == -1) {
                        if (musicVolume > 0) {
                            musicVolume -= 5;
                        }
                        setMusicVolume(musicVolume);
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                    }
                    if (settingsIndex == -1) {
                        if (soundVolume > 0) {
                            soundVolume -= 5;
                        }
                        applySoundSettings();
                    }
                    if (settingsIndex == 0) {
                        vibrationEnabled = !vibrationEnabled;
                    }
                    refresh();
                }
                if (firePressed) {
                    if (settingsIndex == 0) {
                        vibrationEnabled = !vibrationEnabled;
                        if (vibrationEnabled) {
                            vibrate(200);
                        }
                    }
                    if (settingsIndex == 1) {
                        musicEnabled = !musicEnabled;
                        if (!musicEnabled) {
                            stopMusic();
                        } else if (state == 9) {
                            playMusic();
                        }
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                    }
                    refresh();
                }
                if (softLeftPressed) {
                    stopMusic();
                    saveSettings();
                    if (state == 9) {
                        menuIndex = 4;
                        showMainMenu();
                    }
                    if (state == 19) {
                        showPauseMenu();
                    }
                    refresh();
                }
                if (softRightPressed) {
                    restoreSettings();
                    if (state == 9) {
                        menuIndex = 4;
                        showMainMenu();
                    }
                    if (state == 19) {
                        showPauseMenu();
                    }
                }
                break;
            case 12:
                if (downPressed) {
                    if (currentPage < pageCount - 1) {
                        currentPage++;
                        refresh();
                        return;
                    }
                    break;
                }
                if (upPressed) {
                    if (currentPage > 0) {
                        currentPage--;
                        refresh();
                        return;
                    }
                    break;
                }
                if (!firePressed && !softLeftPressed) {
                    break;
                }
                menuIndex = 2;
                showMainMenu();
                refresh();
                return;
            case 13:
                if (downPressed) {
                    if (currentPage < pageCount - 1) {
                        currentPage++;
                        refresh();
                        return;
                    }
                    break;
                }
                if (upPressed) {
                    if (currentPage > 0) {
                        currentPage--;
                        refresh();
                        return;
                    }
                    break;
                }
                if (!firePressed && !softLeftPressed) {
                    break;
                }
                menuIndex = 3;
                showMainMenu();
                refresh();
                return;
            case 18:
                if (leftPressed) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = pauseMenuItems.size() - 1;
                    }
                    refresh();
                }
                if (rightPressed) {
                    if (menuIndex < pauseMenuItems.size() - 1) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    refresh();
                }
                if (firePressed) {
                    selectPauseMenuItem();
                    refresh();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private boolean handleMenuPointer(int x, int y) {
        int rowHeight = fontHeight + 2;
        int softKeyTop = 320 - rowHeight - 4;
        int unusedX = 0;
        int unusedY = 0;
        switch (state) {
            case 2:
            case 18:
                if (hitTest(x, y, leftArrowX - 6, arrowY - 4, 26, 18)) {
                    keyPressed(52);
                    return true;
                }
                if (hitTest(x, y, rightArrowX - 6, arrowY - 4, 26, 18)) {
                    keyPressed(54);
                    return true;
                }
                if (hitTest(x, y, leftArrowX + 26, arrowY - 4, rightArrowX - 6 - (leftArrowX + 26), 18)) {
                    keyPressed(53);
                    return true;
                }
            case 8:
                {
                    int itemHeight;
                    int listTop;
                    int itemY = (listTop = (320 - ((itemHeight = fontHeight + 3) * (maxUnlockedLevel + 2) - 1 + 4 + 2)) / 2) + (itemHeight + 5);
                    for (int level = 0; level <= maxUnlockedLevel; level++) {
                        if (hitTest(x, y, 0, itemY, 240, itemHeight)) {
                            if (selectedLevel == level) {
                                keyPressed(53);
                            } else {
                                selectedLevel = level;
                                repaint();
                            }
                        }
                        itemY += itemHeight;
                    }
                    break;
                }
            case 12:
                if (hitTest(x, y, 0, 0, 240, 160)) {
                    keyPressed(50);
                    return true;
                }
                if (hitTest(x, y, 0, 160, 240, 160 - (320 - softKeyTop))) {
                    keyPressed(56);
                    return true;
                }
                if (hitTest(x, y, 0, softKeyTop, 96, 320 - softKeyTop)) {
                    keyPressed(-6);
                    return true;
                }
            case 9:
            case 19:
                {
                    int headerHeight = rowHeight + 4 + 2;
                    int unusedOffset = 0;
                    int twoRowsHeight;
                    int threeRowsHeight;
                    int listTop;
                    int rowY = (listTop = (320 - ((threeRowsHeight = (twoRowsHeight = headerHeight + rowHeight) + rowHeight) + rowHeight)) / 2) + (rowHeight + 5);
                    if (hitTest(x, y, 0, rowY, 240, rowHeight)) {
                        if (settingsIndex == 0) {
                            keyPressed(53);
                        } else {
                            settingsIndex = 0;
                            repaint();
                        }
                    }
                    int secondRowY = rowY + rowHeight;
                    if (hitTest(x, y, 0, secondRowY, 240, rowHeight)) {
                        if (settingsIndex == 1) {
                            keyPressed(53);
                        } else {
                            settingsIndex = 1;
                            repaint();
                        }
                    }
                    if (hitTest(x, y, 0, secondRowY + rowHeight, 240, rowHeight)) {
                        if (settingsIndex == 2) {
                            keyPressed(53);
                        } else {
                            settingsIndex = 2;
                            repaint();
                        }
                    }
                    if (hitTest(x, y, 0, softKeyTop, 96, 320 - softKeyTop)) {
                        keyPressed(-6);
                        return true;
                    }
                    if (hitTest(x, y, 144, softKeyTop, 96, 320 - softKeyTop)) {
                        keyPressed(-7);
                        return true;
                    }
                    break;
                }
            default:
                break;
        }
        return false;
    }

    public final void keyReleased(int keyCode) {
        lastGameAction = 9999;
        if (Math.abs(keyCode) != Math.abs(-6) && Math.abs(keyCode) != Math.abs(-7)) {
            lastGameAction = getGameAction(keyCode);
        }
        if (keyCode == 57) {
            keyState &= ~0x60;
        } else if (keyCode == 51) {
            keyState &= ~0x22;
        } else if (keyCode == 55) {
            keyState &= ~0x44;
        } else if (keyCode == 49) {
            keyState &= ~6;
        } else if (keyCode != 56 && lastGameAction != 6) {
            if (keyCode != 50 && lastGameAction != 1) {
                if (keyCode != 52 && lastGameAction != 2) {
                    if (keyCode != 54 && lastGameAction != 5) {
                        if (keyCode == 53 || lastGameAction == 8) {
                            keyState &= ~0x100;
                        }
                    } else {
                        keyState &= ~0x20;
                    }
                } else {
                    keyState &= ~4;
                }
            } else {
                keyState &= ~2;
            }
        } else {
            keyState &= ~0x40;
        }
        keyHeld = false;
        releaseGameKey(keyCode);
        releaseMenuKey(keyCode);
    }

    public final void pointerDragged(int x, int y) {
        handlePointerDrag(x, y);
    }

    public final void pointerPressed(int x, int y) {
        boolean handled;
        if (!(handled = isBusy())) {
            handled = handleMenuPointer(x, y);
        }
        if (!handled) {
            handled = handleOverlayPointer(x, y);
        }
        if (!handled) {
            handled = handlePopupPointer(x, y);
        }
        if (!handled) {
            handleFieldPointer(x, y);
        }
        // Taps on the bottom corners act as the soft keys.
        if (hitTest(x, y, 0, 240, 60, 80)) {
            keyReleased(-6);
        }
        if (hitTest(x, y, 180, 240, 60, 80)) {
            keyReleased(-7);
        }
    }

    // Draws a jittered line in two alternating colours, using 8.8 fixed-point steps.
    private static void drawJaggedLine(Graphics graphics, int segmentSpread, int x1, int y1, int x2, int y2, int color1, int color2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int steps;
        if (Math.abs(dx) > Math.abs(dy)) {
            steps = Math.abs(dx);
        } else {
            steps = Math.abs(dy);
        }
        int skip = randomInt(segmentSpread);
        int stepX = (dx << 8 << 8) / (steps << 8);
        int stepY = (dy << 8 << 8) / (steps << 8);
        int fixedX = x1 << 8;
        int fixedY = y1 << 8;
        for (int step = 1; step <= steps; step++) {
            fixedX += stepX;
            fixedY += stepY;
            if (skip > 0) {
                skip--;
            } else {
                skip = randomInt(segmentSpread);
                int nextX = (fixedX >> 8) + randomSigned(4);
                int nextY = (fixedY >> 8) + randomSigned(4);
                graphics.setColor(randomInt(2) == 0 ? color1 : color2);
                graphics.drawLine(x1, y1, nextX, nextY);
                x1 = nextX;
                y1 = nextY;
            }
        }
    }

    private static void tileImage(Graphics graphics, int index, int x, int y, int width, int height, boolean horizontal) {
        int imageWidth = images[index].getWidth();
        int imageHeight = images[index].getHeight();
        if (horizontal) {
            graphics.setClip(x, y, width, imageHeight);
            int position = x;
            while (true) {
                graphics.drawImage(images[index], position, y, 20);
                if (position >= x + width) {
                    break;
                }
                position += imageWidth;
            }
        } else {
            graphics.setClip(x, y, imageWidth, height);
            int position = y;
            while (true) {
                graphics.drawImage(images[index], x, position, 20);
                if (position >= y + height) {
                    break;
                }
                position += imageHeight;
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static void tileSprite(Graphics graphics, int index, int frame, int x, int y, int width, int height, boolean horizontal) {
        int spriteWidth = sprites[index].getWidth();
        int spriteHeight = sprites[index].getHeight();
        if (horizontal) {
            graphics.setClip(x, y, width, spriteHeight);
            int position = x;
            while (true) {
                sprites[index].setFrame(frame);
                sprites[index].setPosition(position, y);
                sprites[index].paint(graphics);
                if (position >= x + width) {
                    break;
                }
                position += spriteWidth;
            }
        } else {
            graphics.setClip(x, y, spriteWidth, height);
            int position = y;
            while (true) {
                sprites[index].setFrame(frame);
                sprites[index].setPosition(x, position);
                sprites[index].paint(graphics);
                if (position >= y + height) {
                    break;
                }
                position += spriteHeight;
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private void paintSplash(Graphics graphics) {
        switch (state) {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, 120, 160, 3);
                    return;
                }
                break;
            case 17:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, 120, 160, 3);
                }
                if (loadTotal > 0 && loadProgress < loadTotal - 1) {
                    graphics.setColor(0);
                    graphics.drawLine(27, 289, 213, 289);
                    graphics.drawLine(27, 298, 213, 298);
                    graphics.drawLine(26, 290, 26, 298);
                    graphics.drawLine(213, 290, 213, 298);
                    graphics.setColor(7033144);
                    graphics.fillRect(27, 290, 186, 8);
                    // Progress scaled to a 180 pixel bar in 8.8 fixed point.
                    int barWidth = (loadProgress << 8 << 8) / (loadTotal - 1 << 8) * 46080 >> 8 >> 8;
                    graphics.setColor(16429315);
                    graphics.fillRect(30, 291, barWidth, 6);
                    graphics.setColor(16711679);
                    graphics.fillRect(30, 292, barWidth, 2);
                    graphics.setColor(4008470);
                    graphics.fillRect(30 + barWidth, 291, 180 - barWidth, 2);
                    graphics.setColor(5256989);
                    graphics.fillRect(30 + barWidth, 292, 180 - barWidth, 5);
                }
                break;
            case 20:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    drawCenteredText(getText("60"), (320 - fontHeight) / 2, graphics);
                    textBuffer.setLength(0);
                    textBuffer.append(getText("63"));
                    drawLeftText(textBuffer.toString(), 320 - fontHeight - 1, graphics);
                    textBuffer.setLength(0);
                    textBuffer.append(getText("64"));
                    drawRightText(textBuffer.toString(), 320 - fontHeight - 1, graphics);
                    return;
                }
            default:
                break;
        }
    }

    private void paintMenus(Graphics graphics) {
        switch (state) {
            case 2:
                paintMenuBackground(graphics);
                paintMainMenu(graphics);
                return;
            case 3:
                switch (nextState) {
                    case 2:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 13:
                        paintMenuBackground(graphics);
                        paintMainMenu(graphics);
                        return;
                    case 18:
                    case 19:
                        paintPauseMenu(graphics);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                paintMenuBackground(graphics);
                paintLevelSelect(graphics);
                break;
            case 9:
                paintMenuBackground(graphics);
                paintSettings(graphics);
                return;
            case 12:
                paintMenuBackground(graphics);
                paintInstructions(graphics);
                return;
            case 13:
                paintMenuBackground(graphics);
                paintAbout(graphics);
                return;
            case 18:
                paintPauseMenu(graphics);
                return;
            case 19:
                paintSettings(graphics);
                return;
            default:
                break;
        }
    }

    private void drawSoftKey(Graphics graphics, String label, boolean left) {
        int barHeight = fontHeight + 2;
        int keyX = left ? 0 : 144;
        int keyY = 320 - barHeight - 4;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(7033144);
        graphics.fillRect(keyX, keyY, 96, barHeight + 4);
        graphics.setClip(keyX, keyY, 96, barHeight + 4);
        graphics.setColor(16777215);
        drawCenteredText(label.toLowerCase(), 320 - barHeight + 1, graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.drawLine(keyX, keyY, keyX + 96 - 1, keyY);
        graphics.drawLine(keyX, keyY + 1, keyX + 96 - 1, keyY + 1);
        graphics.setColor(16777215);
        graphics.drawLine(keyX, keyY + 3, keyX + 96 - 1, keyY + 3);
        // Small fonts get the corner sprite, larger ones a plain border.
        if (fontHeight + 3 < 25) {
            if (left) {
                sprites[42].setFrame(1);
                sprites[42].setPosition(keyX + 96, keyY);
            } else {
                sprites[42].setFrame(0);
                sprites[42].setPosition(keyX - 14, keyY);
            }
            sprites[42].paint(graphics);
            return;
        }
        if (left) {
            graphics.setColor(0);
            graphics.drawLine(keyX + 96 - 1, keyY, keyX + 96 - 1, 320);
            graphics.drawLine(keyX + 96, keyY, keyX + 96, 320);
            return;
        }
        graphics.setColor(0);
        graphics.drawLine(keyX, keyY, keyX, 320);
        graphics.drawLine(keyX + 1, keyY, keyX + 1, 320);
    }

    private void drawLeftSoftKey(Graphics graphics) {
        drawSoftKey(graphics, getText("53"), true);
    }

    private void drawMenuBar(Graphics graphics, String label) {
        int textY = (320 - fontHeight + menuOffsetY) / 2;
        int boxWidth = 240 - boxMarginTotal;
        int boxHeight;
        if ((boxHeight = fontHeight + 8) < 19) {
            boxHeight = 19;
        }
        int boxY = textY - (boxHeight - fontHeight) / 2 - 2;
        graphics.setColor(7033144);
        graphics.fillRect(boxMarginX, boxY, boxWidth, boxHeight);
        graphics.setColor(0);
        graphics.drawLine(boxMarginX + 1, boxY, boxMarginX + boxWidth - 1, boxY);
        graphics.drawLine(boxMarginX, boxY + 1, boxMarginX, boxY + boxHeight - 1);
        graphics.drawLine(boxMarginX + boxWidth, boxY + 1, boxMarginX + boxWidth, boxY + boxHeight - 1);
        graphics.drawLine(boxMarginX + 1, boxY + boxHeight, boxMarginX + boxWidth - 1, boxY + boxHeight);
        graphics.setColor(12630202);
        graphics.drawLine(boxMarginX + 1, boxY + 2, boxMarginX + boxWidth - 2, boxY + 2);
        graphics.drawLine(boxMarginX + 1, boxY + 4, boxMarginX + boxWidth - 2, boxY + 4);
        graphics.drawLine(boxMarginX + 2, boxY + 1, boxMarginX + 2, boxY + boxHeight - 2);
        graphics.drawLine(boxMarginX + 4, boxY + 1, boxMarginX + 4, boxY + boxHeight - 2);
        graphics.drawLine(boxMarginX + 6, boxY + 1, boxMarginX + 6, boxY + boxHeight - 2);
        graphics.drawLine(boxMarginX + boxWidth - 2, boxY + 2, boxMarginX + boxWidth - 2, boxY + boxHeight - 2);
        graphics.drawLine(boxMarginX + 2, boxY + boxHeight - 2, boxMarginX + boxWidth - 2, boxY + boxHeight - 2);
        graphics.drawImage(images[39], boxMarginX - 1, boxY - 1, 20);
        graphics.drawImage(images[38], boxMarginX + boxWidth + 2, boxY - 1, 24);
        graphics.setColor(16777215);
        drawCenteredText(label.toLowerCase(), textY, graphics);
    }

    private void paintMenuBackground(Graphics graphics) {
        boxMarginX = 30;
        boxMarginTotal = boxMarginX * 2;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, 120, 160, 3);
        }
    }

    private void drawClippedText(Graphics graphics, String text, int y, int clipX, int clipWidth) {
        graphics.setClip(clipX, 0, clipWidth, 320);
        textBuffer.setLength(0);
        textBuffer.append(text.toLowerCase());
        graphics.setColor(16777215);
        drawCenteredText(textBuffer.toString(), y + 1, graphics);
    }
}
