import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {

    public static Image backgroundImage;
    public static final StringBuffer labelBuffer = new StringBuffer();
    public static Image[] images = new Image[61];
    public static Sprite[] sprites = null;
    public static int charSpacing;
    public static int fontAscent;
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int screenState;
    public static int maxLevel;
    public static int delayMs = 3000;
    private static long lastFrameTime = 0L;
    public Thread gameThread;
    public static int gameAction = 9999;
    public static int tickCount = 0;
    public static boolean keyHeld = false;
    public static boolean softRightPressed;
    public static boolean fireKeyHeld;
    public static boolean leftPressed;
    public static boolean downKeyHeld;
    public int scrollX;
    public int offsetX = 0;
    public Image backBuffer = null;
    public int boardWidth;
    public static RecordStore optionsStore = null;
    public static RecordStore saveStore = null;
    public Vector entryList = new Vector();
    private boolean[] flags = new boolean[2];
    public MapScene currentScreen = null;
    public int margin = 5;
    public int contentWidth = 240 - 2 * margin;
    public static int gridColumns;
    public static int gridRows;
    public static byte[][] map = (byte[][]) null;
    public LayerManager layerManager;
    public TiledLayer mapLayer;
    public static int[] effectType = new int[50];
    public static int[] effectX = new int[50];
    public static int[] effectY = new int[50];
    public static int[] effectFrame = new int[50];
    public static int[] effectDuration = new int[50];
    public static int effectTicks = 0;
    public static int lives2;
    public static int enemiesKilled;
    public static int columnWidth;
    public static int costA;
    public static int cellPadding;
    public static int[] enemyX = new int[200];
    public static int[] enemyY = new int[200];
    public static int[] enemyWidth = new int[200];
    public static int[] enemyHeight = new int[200];
    public static int[] enemyFrame = new int[200];
    public static int[] enemyType2 = new int[200];
    public static int[] enemyLevel = new int[200];
    public static int[] enemyRange = new int[200];
    public static int[] damage = new int[200];
    public static int[] enemyMaxHealth = new int[200];
    public static int[] enemyHealth2 = new int[200];
    public static int[] towerSpeed = new int[200];
    public static int[] enemyReward = new int[200];
    public static int[] enemyPriority = new int[200];
    public static int[] delayTimer = new int[200];
    public static boolean[] enemyAlive = new boolean[200];
    public static int[] barPattern = {1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public static Sprite[] enemySprites = new Sprite[200];
    public static int[] drawOrder = new int[200];
    public static int selectedIndex;
    public static int gapSize;
    public static int bombCount;
    public static int bgOffsetX;
    public static int bgOffsetY;
    public static int cameraX;
    public static int cameraY;
    public static int dragStartY;
    public static int baseHealth;
    public static int bonusValue;
    public static int activeCount;
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    public static int mapPixelWidth;
    public static int mapHeightPixels;
    public static int barHeight = 14;
    public static int[] levelStars = new int[15];
    public static int[] levelUnlocked = new int[15];
    public static int listIndex;
    public static boolean fullscreen;

    public final void paintStatusBar(Graphics g) {
        paintBackground(g);
        int lineHeight = (getLineCount() << 1) + font.getHeight();
        int maxLines = 280 / lineHeight;
        if (maxLines > 6) maxLines = 6;
        int totalTextHeight = lineHeight * maxLines;
        int startY = (320 - totalTextHeight) / 2 - 4;
        int panelX = margin;
        int panelY = startY - (fontHeight + 3);
        int panelWidth = contentWidth;
        int panelHeight = 6 + totalTextHeight + (fontHeight + 3);
        //Fill the panel background
        g.setColor(0x6B5138);
        g.fillRect(panelX, panelY, panelWidth, panelHeight);
        //Draw the panel border
        g.setColor(0x000000);
        g.drawLine(panelX + 1, panelY, panelX + panelWidth - 1, panelY);
        g.drawLine(panelX, panelY + 1, panelX, panelY + panelHeight - 1);
        g.drawLine(panelX + panelWidth, panelY + 1, panelX + panelWidth, panelY + panelHeight - 1);
        g.drawLine(panelX + 1, panelY + panelHeight, panelX + panelWidth - 1, panelY + panelHeight);
        //花纹线
        g.setColor(0xC0B8BA);
        g.drawLine(panelX + 1, panelY + 2, panelX + panelWidth - 2, panelY + 2);
        g.drawLine(panelX + 1, panelY + 4, panelX + panelWidth - 2, panelY + 4);
        g.drawLine(panelX + 2, panelY + 1, panelX + 2, panelY + panelHeight - 2);
        g.drawLine(panelX + 4, panelY + 1, panelX + 4, panelY + panelHeight - 2);
        g.drawLine(panelX + 6, panelY + 1, panelX + 6, panelY + panelHeight - 2);
        g.drawLine(panelX + panelWidth - 2, panelY + 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        g.drawLine(panelX + 2, panelY + panelHeight - 2, panelX + panelWidth - 2, panelY + panelHeight - 2);
        //Draw the corner decorations of the panel
        g.drawImage(images[39], panelX - 1, panelY - 1, Graphics.TOP | Graphics.LEFT);
        g.drawImage(images[38], panelX + panelWidth + 2, panelY - 1, Graphics.TOP | Graphics.RIGHT);
        //Draw the title bar
        String title = readStringFromTable("56");
        drawTitle(g, title, panelY + 4, panelX + getMargin(), 240 - panelX);
        //Draw the separator line under the title bar
        g.setColor(0x000000);
        g.drawLine(panelX + 7, panelY + 4 + fontHeight + 3, panelX + panelWidth - 3, panelY + 4 + fontHeight + 3);
        //Draw the arrows above and below the panel
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 240, 320);
        sprites[51].setFrame(1);
        sprites[51].setPosition(115, panelY - 3);
        sprites[51].paint(g);
        sprites[51].setFrame(0);
        sprites[51].setPosition(115, panelY + panelHeight - 3);
        sprites[51].paint(g);
    }

    public final void fillPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xFA8B02);
        g.fillRect(x + 2, y + 2, width - 3, height - 3);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x000000);
    }

    public final void drawLabel(Graphics g, String label) {
        drawSideTab(g, label, true);
    }

    public final void drawPlainLabel(Graphics g, String label) {
        drawSideTab(g, label, false);
    }

    public final void drawButton(Graphics g, int x, int y, int width, int height, boolean highlighted, boolean pressed) {
        g.setColor(0x000000);
        g.drawLine(x + 7, y, width - 3, y);
        if (pressed) {
            g.setColor(0xF05400);
            g.drawLine(x + 7, y + 1, width - 3, y + 1);
            g.setColor(0xFA8B02);
        } else {
            g.setColor(0xA4927F);
            g.drawLine(x + 7, y + 1, width - 3, y + 1);
            if (highlighted) {
                g.setColor(0x649A9B);
            } else {
                g.setColor(0x6B5138);
            }
        }
        g.fillRect(x + 7, y + 2, width - 9, height - 2);
        g.setColor(0x000000);
    }

    public final int getMargin() {
        return 3;
    }

    public final int getSpacing() {
        return 3;
    }

    public final int getLineCount() {
        return 3;
    }

    public final String getMenuLabel(int index) {
        switch (index) {
            case 0:
                return lookupText("34");
            case 1:
                return lookupText("33");
            case 2:
                return lookupText("32");
            case 3:
                return lookupText("31");
            case 4:
                return lookupText("30");
            case 5:
                return lookupText("29");
            case 6:
                return lookupText("28");
            case 7:
                return lookupText("27");
            case 8:
                return lookupText("26");
            case 9:
                return lookupText("25");
            case 10:
                return lookupText("53");
            case 11:
                return lookupText("24");
            case 12:
                return lookupText("23");
            default:
                return null;
        }
    }

    public final void enterMenu(boolean isTransition) {
        Display.getDisplay(AdMidlet.instance).setCurrent(this);
        currentScreen = null;
        collectGarbage();
        listIndex = 5;
        resetMenuState();
        if (isTransition) {
            repaintMenu();
        }
    }

    private static void clearLevelData() {
        map = (byte[][]) null;
        collectGarbage();
    }

    private static void initLevelGrid(int widthPx, int heightPx) {
        mapPixelWidth = widthPx;
        mapHeightPixels = heightPx;
        gridColumns = (mapPixelWidth + 10) / 20;
        gridRows = (mapHeightPixels + 10) / 20;
        clearLevelData();
        map = new byte[gridColumns][gridRows];
    }

    private static void setGridCell(int col, int row, byte value) {
        if (col < 0) return;
        if (row < 0) return;
        if (col >= gridColumns) return;
        if (row >= gridRows) return;
        map[col][row] = value;
    }

    private static boolean hasGridCell(int col, int row, int width, int height, byte value) {
        if (col < 0) return false;
        if (row < 0) return false;
        if (col >= gridColumns) return false;
        if (row >= gridRows) return false;
        for (int cx = col; cx < col + width; cx++) {
            for (int cy = row; cy < row + height; cy++) {
                if (map[cx][cy] == value) return true;
            }
        }
        return false;
    }

    private void unloadLayers() {
        mapLayer = null;
        layerManager = null;
        collectGarbage();
    }

    private void loadLevel(int levelIndex) {
        try {
            unloadLayers();
            layerManager = new LayerManager();
            String resourcePath = "/" + levelIndex + ".b";
            InputStream inputStream = ((Object) this).getClass().getResourceAsStream(resourcePath);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            char layerCount = dataInputStream.readChar();
            mapWidthTiles = dataInputStream.readChar();
            mapHeightTiles = dataInputStream.readChar();
            initLevelGrid(mapWidthTiles * 20, mapHeightTiles * 20);
            for (int li = 0; li < layerCount; li++) {
                dataInputStream.readChar();
                switch (li) {
                    //Map layer
                    case 0:
                        dataInputStream.readChar();
                        mapLayer = new TiledLayer(mapWidthTiles, mapHeightTiles, images[0], 20, 20);
                        for (int col = 0; col < mapWidthTiles; col++) {
                            for (int row = 0; row < mapHeightTiles; row++) {
                                char tileIndex = dataInputStream.readChar();
                                if (tileIndex != 0) {
                                    mapLayer.setCell(col, row, tileIndex);
                                }
                            }
                        }
                        break;
                    //Block layer
                    case 1:
                        int rows = mapHeightTiles;
                        int cols3 = mapWidthTiles;
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < cols3; col++) {
                                byte blockVal = dataInputStream.readByte();
                                setGridCell(col, row, blockVal);
                            }
                        }
                        break;
                    //Level info layer
                    case 2:
                        int levelCount = dataInputStream.readShort();
                        for (int i3 = 0; i3 < levelCount; i3++) {
                            int levelIndex2 = dataInputStream.readChar();
                            levelStars[levelIndex2] = dataInputStream.readInt();
                            levelUnlocked[levelIndex2] = dataInputStream.readInt();
                        }

                        // Load wave data
                        int waveCount = dataInputStream.readShort();
                        for (int i3 = 0; i3 < waveCount; i3++) {
                            byte enemyType = (byte) dataInputStream.readChar();
                            int warriorCount = dataInputStream.readChar();
                            int rogueCount = dataInputStream.readChar();
                            byte warriorLevel = (byte) dataInputStream.readChar();
                            byte rogueLevel = (byte) dataInputStream.readChar();
                            byte spawnInterval = (byte) dataInputStream.readChar();
                            setWaveEntry(warriorCount, rogueCount, enemyType, warriorLevel, rogueLevel, spawnInterval);
                        }
                        break;
                    default:
                        break;
                }
            }
            layerManager.append(mapLayer);
        } catch (Exception e) {
        }
    }

    private static void clearSlots() {
        resetArray(effectType);
    }

    private static int countActiveSlots() {
        int count = 0;
        for (int i2 = 49; i2 >= 0; i2--) {
            if (effectType[i2] != -1979 && effectType[i2] != 2) {
                count++;
            }
        }
        return count;
    }

    private static void addSlot(int type, int x, int y, int frameDelay, int duration) {
        int freeSlot;
        if ((freeSlot = findEmptySlot(effectType)) == -1) return;
        effectType[freeSlot] = type;
        effectX[freeSlot] = x;
        effectY[freeSlot] = y;
        effectDuration[freeSlot] = duration;
        effectFrame[freeSlot] = -frameDelay;
    }

    private static void updateSlotTimers() {
        effectTicks++;
        if (effectTicks * 40 % 120 == 0) {
            for (int slot = 0; slot < 50; slot++) {
                if (effectType[slot] != -1979) {
                    effectFrame[slot]++;
                    if (effectFrame[slot] >= effectDuration[slot]) {
                        effectType[slot] = -1979;
                    }
                }
            }
            effectTicks = 0;
        }
    }

    private static void paintSlots(Graphics g) {
        for (int slot = 0; slot < 50; slot++) {
            if (effectType[slot] != -1979 && effectFrame[slot] >= 0) {
                switch (effectType[slot]) {
                    case 0:
                        if (isInView(effectX[slot], effectY[slot], 40, 22)) {
                            sprites[34].setFrame(effectFrame[slot] % 2);
                            sprites[34].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[34].paint(g);
                        }
                        break;
                    case 1:
                        if (isInView(effectX[slot], effectY[slot], 20, 17)) {
                            sprites[12].setFrame(effectFrame[slot] % 4);
                            sprites[12].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[12].paint(g);
                        }
                        break;
                    case 2:
                        if (isInView(effectX[slot], effectY[slot], 11, 8)) {
                            sprites[14].setFrame(effectFrame[slot] % 4);
                            sprites[14].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[14].paint(g);
                        }
                        break;
                    case 3:
                        if (isInView(effectX[slot], effectY[slot], 11, 9)) {
                            sprites[32].setFrame(effectFrame[slot] % 3);
                            sprites[32].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[32].paint(g);
                        }
                        break;
                    case 4:
                        if (isInView(effectX[slot], effectY[slot], 13, 11)) {
                            sprites[30].setFrame(effectFrame[slot] % 3);
                            sprites[30].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[30].paint(g);
                        }
                        break;
                    case 5:
                        if (isInView(effectX[slot], effectY[slot], 22, 23)) {
                            sprites[28].setFrame(effectFrame[slot] % 3);
                            sprites[28].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[28].paint(g);
                        }
                        break;
                    case 6:
                        if (isInView(effectX[slot], effectY[slot], 22, 21)) {
                            sprites[26].setFrame(effectFrame[slot] % 3);
                            sprites[26].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[26].paint(g);
                        }
                        break;
                    case 7:
                        if (isInView(effectX[slot], effectY[slot], 32, 35)) {
                            sprites[24].setFrame(effectFrame[slot] % 3);
                            sprites[24].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[24].paint(g);
                        }
                        break;
                    case 8:
                        if (isInView(effectX[slot], effectY[slot], 32, 36)) {
                            sprites[22].setFrame(effectFrame[slot] % 3);
                            sprites[22].setPosition(effectX[slot] - cameraX, effectY[slot] - cameraY + barHeight);
                            sprites[22].paint(g);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void computeScale() {
        int levelCount = getUnlockedLevels();
        costA = 7;
        cellPadding = 12;
        for (int i1 = 1; i1 < levelCount; i1++) {
            costA <<= 1;
            cellPadding <<= 1;
        }
        enemiesKilled = 0;
        columnWidth = 0;
    }

    private static void resetCounters() {
        lives2 = 0;
        enemiesKilled = 0;
        columnWidth = 0;
    }

    private static void applyScroll() {
        addExperience(-enemiesKilled * costA);
        addExperience(-columnWidth * cellPadding);
        baseHealth += enemiesKilled;
        if (baseHealth > 100) baseHealth = 100;
        bonusValue += columnWidth;
        if (bgOffsetY < getUnlockedLevels()) fullscreen = true;
        enemiesKilled = 0;
        columnWidth = 0;
        screenState = 5;
    }

    private static void resetEnemyArrays() {
        resetArray(enemyX);
        resetArray(drawOrder);
        selectedIndex = -1979;
    }

    private static int getUnlockedLevels() {
        int count = 0;
        for (int level = 0; level < barPattern.length && bonusValue / 5 >= level; level++) {
            count += barPattern[level];
        }
        return count;
    }

    private static int getTowerRange(int type, int level) {
        switch (type) {
            case 0:
                return 20;
            case 1:
                return 40;
            case 2:
                return 20 + 20 * (level < 2 ? level + 1 : 2);
            case 3:
                return 20 + 20 * (level < 2 ? level + 1 : 2);
            default:
                return 20 + 20 * (level + 1);
        }
    }

    private static int getTowerDamage(int type, int level) {
        if (level == 0) {
            switch (type) {
                case 0:
                    return 0;
                case 1:
                    return 4;
                case 2:
                    return 20;
                case 3:
                    return 30;
                case 4:
                    return 80;
                case 5:
                    return 60;
                default:
                    return 0;
            }
        } else if (level == 1) {
            switch (type) {
                case 0:
                    return 0;
                case 1:
                    return 7;
                case 2:
                    return 35;
                case 3:
                    return 50;
                case 4:
                    return 140;
                case 5:
                    return 110;
                default:
                    return 0;
            }
        } else {
            switch (type) {
                case 0:
                    return 0;
                case 1:
                    return 9;
                case 2:
                    return 45;
                case 3:
                    return 65;
                case 4:
                    return 190;
                case 5:
                    return 150;
                default:
                    return 0;
            }
        }
    }

    private static int getTowerSpeed(int type) {
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 3;
            case 2:
                return 3;
            case 3:
                return 3;
            case 4:
                return 1;
            case 5:
                return 3;
            default:
                return 0;
        }
    }

    private static int getEnemyHealth(int type, int level) {
        switch (type) {
            case 0:
                return 150;
            case 1:
                return 50 - 5 * level;
            case 2:
                return 70 - 5 * level;
            case 3:
                return 70 - 5 * level;
            case 4:
                return 80 - 5 * level;
            case 5:
                return 120 - 5 * level;
            default:
                return 0;
        }
    }


    private static int getEnemyReward(int type, int level) {
        switch (type) {
            case 0:
                return 50 * (level + 1);
            case 1:
                return 20 * (level + 1);
            case 2:
                return 100 * (level + 1);
            case 3:
                return 150 * (level + 1);
            case 4:
                return 400 * (level + 1);
            case 5:
                return 500 * (level + 1);
            default:
                return 0;
        }
    }

    private static int getTowerCost(int type, int level) {
        switch (type) {
            case 0:
                return 100 * (level + 1) - 10 * level;
            case 1:
                return 10 * (level + 1);
            case 2:
                return 20 * (level + 1);
            case 3:
                return 30 * (level + 1);
            case 4:
                return 50 * (level + 1);
            case 5:
                return 55 * (level + 1);
            default:
                return 0;
        }
    }

    private static int getPriority(int type) {
        switch (type) {
            case 0:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            default:
                return 3;
        }
    }


    private static int getDirection(int type) {
        switch (type) {
            case 0:
                return 4;
            case 1:
                return 6;
            case 2:
                return 8;
            case 3:
                return 7;
            case 4:
                return 5;
            case 5:
                return 3;
            default:
                return -1;
        }
    }

    private static int assignEnemySprite(int index) {
        switch (enemyType2[index]) {
            case 0:
                enemySprites[index] = sprites[4];
                break;
            case 1:
                enemySprites[index] = sprites[6];
                break;
            case 2:
                enemySprites[index] = sprites[8];
                break;
            case 3:
                enemySprites[index] = sprites[7];
                break;
            case 4:
                enemySprites[index] = sprites[5];
                break;
            case 5:
                enemySprites[index] = sprites[3];
                break;
            default:
                break;
        }
        return -1;
    }

    private String getAbilityName(int index) {
        switch (index) {
            case 0:
                return readStringFromTable("17");
            case 1:
                return readStringFromTable("16");
            case 2:
                return readStringFromTable("15");
            case 3:
                return readStringFromTable("14");
            case 4:
                return readStringFromTable("13");
            case 5:
                return readStringFromTable("12");
            default:
                return "";
        }
    }

    private static void insertEnemySorted(int enemy) {
        int freeSlot = findFreeSlot(drawOrder);
        drawOrder[freeSlot] = enemy;
        // Bubble the new entry up so the draw order stays sorted by y
        for (int i2 = freeSlot; i2 > 0; i2--) {
            if (enemyY[drawOrder[i2]] < enemyY[drawOrder[i2 - 1]]) swapEntries(drawOrder, i2, i2 - 1);
        }
    }

    private static void removeEnemy(int enemy) {
        for (int i2 = 0; i2 < 200; i2++) {
            if (drawOrder[i2] == enemy) drawOrder[i2] = -1979;
        }
        compactArray(drawOrder);
    }

    private static void updateEnemySize(int index) {
        enemyWidth[index] = enemySprites[index].getWidth();
        enemyHeight[index] = enemySprites[index].getHeight();
    }

    private byte placeTower(int x, int y, int type) {
        int freeSlot;
        if ((freeSlot = findEmptySlot(enemyX)) == -1) return 0;
        int towerCost = getTowerCost(type, 0);
        if (activeCount < towerCost && type != 0) return 2;
        int reward = getEnemyReward(type, 0);
        if (dragStartY < reward) return 1;
        enemyType2[freeSlot] = type;
        enemyLevel[freeSlot] = 0;
        enemyRange[freeSlot] = getTowerRange(enemyType2[freeSlot], enemyLevel[freeSlot]);
        damage[freeSlot] = getTowerDamage(enemyType2[freeSlot], enemyLevel[freeSlot]);
        enemyMaxHealth[freeSlot] = getEnemyHealth(enemyType2[freeSlot], enemyLevel[freeSlot]);
        enemyHealth2[freeSlot] = enemyMaxHealth[freeSlot];
        towerSpeed[freeSlot] = getTowerSpeed(enemyType2[freeSlot]);
        enemyReward[freeSlot] = towerCost;
        enemyPriority[freeSlot] = getPriority(enemyType2[freeSlot]);
        delayTimer[freeSlot] = 12;
        enemyAlive[freeSlot] = false;
        assignEnemySprite(freeSlot);
        updateEnemySize(freeSlot);
        enemyX[freeSlot] = x + 20 - enemyWidth[freeSlot] / 2;
        enemyY[freeSlot] = y + 20 - enemyHeight[freeSlot] / 2 - 0;
        enemyFrame[freeSlot] = 0;
        insertEnemySorted(freeSlot);
        addExperience(-reward);
        setSelectedIndex(freeSlot);
        setGridCell(x / 20, y / 20, (byte) 2);
        setGridCell(x / 20 + 1, y / 20, (byte) 2);
        setGridCell(x / 20, y / 20 + 1, (byte) 2);
        setGridCell(x / 20 + 1, y / 20 + 1, (byte) 2);
        activeCount = computeIncome();
        addSlot(0, enemyX[freeSlot] + enemyWidth[freeSlot] / 2 - 20, enemyY[freeSlot] + enemyHeight[freeSlot] - 11, 0, 8);
        addSlot(0, enemyX[freeSlot] + enemyWidth[freeSlot] / 2 - 20, enemyY[freeSlot] + enemyHeight[freeSlot] - 22, 1, 6);
        addSlot(0, enemyX[freeSlot] + enemyWidth[freeSlot] / 2 - 20, enemyY[freeSlot] + enemyHeight[freeSlot] - 33, 2, 4);
        addSlot(0, enemyX[freeSlot] + enemyWidth[freeSlot] / 2 - 20, enemyY[freeSlot] + enemyHeight[freeSlot] - 44, 3, 2);
        playSound(0, 4, 0);
        return 0;
    }

}
