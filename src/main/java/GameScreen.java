import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {
    public static Image splashImage;
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer lineBuffer = new StringBuffer();
    public static Image[] images = new Image[61];
    public static Sprite[] sprites = null;
    public int loadTotal = 0;
    public int loadProgress = 0;
    public static int digitWidth;
    public static int digitHeight;
    public Hashtable stringCache = new Hashtable<>();
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int screenName;
    public static int nextState;
    public static int subState;
    public static int splashTimer = 3000;
    private static long lastFrameTime = 0L;
    public Thread gameThread;
    public static int gameAction = 9999;
    public static int hitCount = 0;
    public static boolean keyHeld = false;
    public static int lastKeyCode = 0;
    public static boolean storeUpdateFlag;
    public static boolean storeCoordYFlag;
    public static boolean isGoMainMenu_tabSMS;
    public static boolean leftPressed;
    public static boolean key_right;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean zeroPressed;
    public int lastPointerX;
    public int lastPointerY;
    public int offscreenWidth = 0;
    public int offscreenHeight = 0;
    public Image offscreenImage = null;
    public int viewX;
    public int viewY;
    public int viewOffset;
    public int screenWidth = 240;
    public static RecordStore settingsStore = null;
    public static RecordStore scoreStore = null;
    public Vector menuItems = new Vector<>();
    public Vector optionItems = new Vector<>();
    public static final Random random = new Random();
    public static boolean musicEnabled;
    public static byte soundMode;
    private int soundIndex = 0;
    private Player[] players = new Player[2];
    private String[] playerFiles = new String[2];
    private boolean[] playerLooping = new boolean[2];
    public static boolean soundEnabled;
    public static byte pendingSound;
    private Player musicPlayer = null;
    public static boolean musicPaused;
    public TextPanel textPanel = null;
    public int panelMargin = 5;
    public int panelWidth = 240 - 2 * panelMargin;
    public static int textPanelX;
    public static int textPanelY;
    public static byte[][] mapTiles = (byte[][]) null;
    public LayerManager layerManager;
    public TiledLayer mapLayer;
    public static int[] pathX = new int[50];
    public static int[] pathY = new int[50];
    public static int[] pathDirX = new int[50];
    public static int[] pathDirY = new int[50];
    public static int[] pathLength = new int[50];
    public static int pathCount = 0;
    public static int spawnX;
    public static int spawnY;
    public static int goalX;
    public static int goalY;
    public static int waveIndex;
    public static int[] enemyX = new int[200];
    public static int[] enemyY = new int[200];
    public static int[] enemyType = new int[200];
    public static int[] enemyHp = new int[200];
    public static int[] enemyMaxHp = new int[200];
    public static int[] enemySpeed = new int[200];
    public static int[] enemyPathIndex = new int[200];
    public static int[] enemyDirX = new int[200];
    public static int[] enemyDirY = new int[200];
    public static int[] enemyFrame = new int[200];
    public static int[] enemyReward = new int[200];
    public static int[] enemySlowTimer = new int[200];
    public static int[] enemyPoisonTimer = new int[200];
    public static int[] enemyDelay = new int[200];
    public static int[] enemyState = new int[200];
    public static boolean[] enemyAlive = new boolean[200];
    public static int[] enemyPattern = {1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public static Sprite[] enemySprites = new Sprite[200];
    public static int[] enemyDrawOrder = new int[200];
    public static int enemyCount;
    public static int waveNumber;
    public static int waveTimer;
    public static int lives;
    public static int money;
    public static int score;
    public static int spawnTimer;
    public static boolean waveActive;
    public static int spawnedCount;
    public static int waveSize;
    public static int totalWaves;
    public static int levelNumber;
    public static int levelTimer;
    public static boolean levelComplete;
    public static int bonusMoney;
    public static int killCount;
    public static int escapedCount;
    public static int bestScore;
    public static int gameSpeed;
    public static int speedTimer;
    public static int frameCounter;
    public static int animFrame;
    public static int blinkTimer;
    public static int messageTimer;
    public static int menuIndex;
    public static int menuScroll;
    public static int optionIndex;
    public static int difficulty;
    public static int stageIndex;
    public static int unlockedStages;
    public static String messageText;
    public static boolean paused;
    public static boolean gameOver;
    public static int resultTimer;
    public static Image backgroundImage = null;
    public static Image overlayImage = null;
    public byte selectedMode;
    public int selectedItem;
    public static int selectedTower;
    public static int selectedTowerType;
    public static int buildCost;
    public static int upgradeCost;
    public static int sellValue;
    public static int towerRangeValue;
    public static int towerDamageValue;
    public static int towerRateValue;
    public static int infoPanelX;
    public static int infoPanelY;
    public static int infoPanelWidth;
    public static int infoPanelHeight;
    public static int infoIndex;
    public static int infoTimer;
    public static boolean infoPanelVisible;
    public static int rangeX;
    public static int rangeY;
    public static int rangeRadius;
    public static int rangeColor;
    public static boolean rangeVisible;
    public static int popupX;
    public static int popupY;
    public static int popupWidth;
    public static int popupHeight;
    public static boolean popupVisible;
    public static int cursorGridX;
    public static int cursorGridY;
    public static int cameraX;
    public static int cameraY;
    public static int cursorMoveTimer;
    public static int cursorAnim;
    public static int scrollSpeed;
    public static int messageY;
    public static int hudOffset;
    public static int tipIndex;
    public static int tipTimer;
    public static int dialogHeight = 140;
    public static int dialogScroll;
    public static int towerCount = 0;
    public static int[] towerX = new int[40];
    public static int[] towerY = new int[40];
    public static byte[] towerType = new byte[40];
    public static byte[] towerLevel = new byte[40];
    public static int[] towerRange = new int[40];
    public static int[] towerDamage = new int[40];
    public static byte[] towerDirection = new byte[40];
    public static int[] towerCooldown = new int[40];
    public static byte[] towerFrame = new byte[40];
    public static int[] towerTarget = new int[40];
    public static int[] towerKills = new int[40];
    public static byte[] towerState = new byte[40];
    public static byte[] towerSpecial = new byte[40];
    public static byte[] towerAnim = new byte[40];
    public static int[] towerValue = new int[40];
    public static Sprite[] towerSprites = new Sprite[40];
    public static int[] towerFireRate = new int[40];
    public static int shotCount;
    public static int effectCount;
    public static int particleCount;
    public static int[] shotTarget = new int[60];
    public static byte[] shotType = new byte[60];
    public static byte[] shotStep = new byte[60];
    public static byte[] shotFrame = new byte[60];
    public static byte[] shotOwner = new byte[60];
    public static int explosionCount;
    public static int[] explosionX = new int[30];
    public static int[] explosionY = new int[30];
    public static int[] explosionType = new int[30];
    public static int[] explosionFrame = new int[30];
    public static int[] explosionTimer = new int[30];
    public static int[] explosionRadius = new int[30];
    public static int[] explosionDamage = new int[30];
    public static int[] explosionDx = new int[30];
    public static int[] explosionDy = new int[30];
    public static int[] explosionSpeed = new int[30];
    public static int[] explosionOwner = new int[30];
    public static int[] explosionState = new int[30];
    public static int[] particleX = new int[200];
    public static int[] particleY = new int[200];
    public static int[] particleDx = new int[200];
    public static int[] particleDy = new int[200];
    public static int[] particleLife = new int[200];
    public static int[] particleType = new int[200];
    public static int[] particleFrame = new int[200];
    public static int[] particleColor = new int[200];
    public static int[] particleSize = new int[200];
    public static Image[] particleImages = new Image[200];
    public static int[] particleStartX = new int[200];
    public static int[] particleStartY = new int[200];
    public static int[] particleTargetX = new int[200];
    public static int[] particleTargetY = new int[200];
    public static int[] particleSpeed = new int[200];
    public static int[] particleDelay = new int[200];
    public static int[] particleValue = new int[200];
    public static int[] particleOwner = new int[200];
    public static boolean[] particleActive = new boolean[200];
    public static int[] particleAngle = new int[200];
    public static int[] particleAnim = new int[200];
    public static int[] particleWidth = new int[200];
    public static int[] particleHeight = new int[200];
    public static int[] particleLayer = new int[200];
    public static int[] particleFlags = new int[200];
    public static int[] particleTimer = new int[200];
    public static boolean assetsLoaded = false;
    public static boolean helpShown;
    public static boolean gridVisible;
    public static boolean fastForward;
    public static boolean tutorialDone;
    public static boolean vibrationOn;
    public static boolean autoStart;
    public static int highScore;
    public static int totalKills;
    public static int saveVersion = 0;
    public static int unlockedLevel;
    public static int lastLevel;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static boolean mapLoaded;
    public static boolean mapChanged;
    public static int barHeight = 14;
    public static int[] menuItemX = new int[15];
    public static int[] menuItemY = new int[15];
    public Vector scoreEntries;
    public int listX;
    public int listY;
    public int listWidth;
    public int listHeight;
    public MenuPanel menuPanel = null;
    public static int menuPanelX;
    public static int menuPanelY;
    private Vector commandQueue = null;
    private Vector eventQueue = null;
    public static boolean interrupted;
    public static int resumeState;
    public static boolean suspended;
    private boolean pointerDragged = false;
    private boolean pointerMoved = false;

    private void loadImages(byte[] ids) {
        int length = ids.length;
        loadTotal = length;
        for (int index = 0; index < length; index++) {
            loadProgress = index;
            repaint();
            serviceRepaints();
            System.gc();
            images[ids[index]] = loadImage(new StringBuffer().append("/").append(ids[index]).toString());
        }
    }

    private void initAssets() {
        playTitleMusic();
        loadImages(new byte[]{0, 10, 11, 13, 15, 17, 19, 21, 23, 25, 4, 6, 8, 7, 5, 3, 29, 31, 33, 35, 37, 39, 41, 51, 43, 45,
                47, 49, 53, 55, 57, 59, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 36, 38, 34, 32, 30, 28, 26, 24, 22,
                1, 9, 20, 18, 16, 14, 12});
        allocateSprites();
        // image 10 is a strip of 14 digit glyphs
        digitWidth = images[10].getWidth() / 14;
        digitHeight = images[10].getHeight();
        sprites[11] = createSprite(images[11], 2, 1);
        sprites[13] = createSprite(images[13], 4, 1);
        sprites[15] = createSprite(images[15], 4, 1);
        sprites[17] = createSprite(images[17], 4, 1);
        sprites[19] = createSprite(images[19], 4, 1);
        sprites[21] = createSprite(images[21], 4, 1);
        sprites[23] = createSprite(images[23], 4, 1);
        sprites[25] = createSprite(images[25], 4, 1);
        sprites[4] = createSprite(images[4], 3, 1);
        sprites[6] = createSprite(images[6], 3, 1);
        sprites[8] = createSprite(images[8], 3, 1);
        sprites[7] = createSprite(images[7], 3, 3);
        sprites[5] = createSprite(images[5], 3, 1);
        sprites[3] = createSprite(images[3], 3, 1);
        sprites[29] = createSprite(images[29], 5, 1);
        sprites[35] = createSprite(images[35], 2, 1);
        sprites[41] = createSprite(images[41], 2, 1);
        sprites[51] = createSprite(images[51], 2, 1);
        sprites[43] = createSprite(images[43], 2, 1);
        sprites[49] = createSprite(images[49], 2, 1);
        sprites[57] = createSprite(images[57], 2, 2);
        sprites[54] = createSprite(images[54], 2, 1);
        sprites[60] = createSprite(images[60], 4, 1);
        sprites[52] = createSprite(images[52], 2, 1);
        sprites[50] = createSprite(images[50], 2, 1);
        sprites[42] = createSprite(images[42], 2, 1);
        sprites[40] = createSprite(images[40], 2, 1);
        sprites[34] = createSprite(images[34], 2, 1);
        sprites[32] = createSprite(images[32], 3, 1);
        sprites[30] = createSprite(images[30], 3, 1);
        sprites[28] = createSprite(images[28], 3, 1);
        sprites[26] = createSprite(images[26], 3, 1);
        sprites[24] = createSprite(images[24], 3, 1);
        sprites[22] = createSprite(images[22], 3, 1);
        sprites[1] = createSprite(images[1], 3, 1);
        sprites[9] = createSprite(images[9], 3, 1);
        sprites[20] = createSprite(images[20], 3, 1);
        sprites[18] = createSprite(images[18], 2, 4);
        sprites[16] = createSprite(images[16], 2, 4);
        sprites[14] = createSprite(images[14], 4, 1);
        sprites[12] = createSprite(images[12], 4, 1);
        assetsLoaded = true;
    }

    private static void allocateSprites() {
        sprites = new Sprite[61];
    }

    /** Looks up a key in the "/s.b" string table; returns null if missing or unreadable. */
    private String readStringResource(String key) {
        InputStream stream = null;
        try {
            stream = getClass().getResourceAsStream("/s.b");
            DataInputStream input = new DataInputStream(stream);
            int count = input.readInt();
            while (count > 0) {
                String entryKey = input.readUTF();
                String value = input.readUTF();
                if (entryKey.equals(key)) {
                    return value.trim();
                }
                count--;
            }
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private String getString(String key) {
        if (stringCache.containsKey(key)) {
            return (String) stringCache.get(key);
        }
        String value = readStringResource(key);
        stringCache.put(key, value);
        return value;
    }

    private static String getSoundPath(int soundId) {
        if (soundId == 0) {
            return "/mu.wav";
        }
        if (soundId == 1) {
            return "/md.wav";
        }
        if (soundId == 2) {
            return "/e.wav";
        }
        if (soundId == 3) {
            return "/s.wav";
        }
        if (soundId == 4) {
            return "/b.wav";
        }
        if (soundId == 5) {
            return "/c.wav";
        }
        return "";
    }

    private void stopMusicAndPlaySound() {
        stopSounds();
        playSound(0, 0, 0);
    }

    private void playLevelClearMusic() {
        playMusic("/mlc.mid", 1);
    }

    private void playGameOverMusic() {
        playMusic("/mgo.mid", 1);
    }

    private void playTitleMusic() {
        if (!isMusicPlaying()) {
            playMusic("/mm.mid", -1);
        }
    }

    private static void drawCentered(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + (graphics.getClipWidth() - font.stringWidth(text)) / 2, y, 20);
    }

    private static void drawLeft(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + 3, y, 20);
    }

    private static void drawRight(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + (graphics.getClipWidth() - font.stringWidth(text) - 3), y, 20);
    }

    /** Draws text with the digit glyph strip; characters without a glyph become a small gap. */
    private static void drawDigits(String text, int x, int y, Graphics graphics) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        Image image = images[10];
        int glyphWidth = images[10].getWidth() / 14;
        int height = images[10].getHeight();
        for (int index = 0; index < text.length(); index++) {
            int glyph;
            if ((glyph = "1234567890/x$%".indexOf(text.charAt(index))) < 0) {
                x += 3;
            } else {
                graphics.setClip(x, y, glyphWidth, height);
                graphics.drawImage(image, x - glyphWidth * glyph, y, 20);
                x += glyphWidth + 1;
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static String decodeUtf8(byte[] bytes) {
        int length = bytes.length;
        char[] chars = new char[length];
        int count = 0;
        for (int index = 0; index < length; index++) {
            int value = bytes[index] & 0xff;
            if (value >= 128) {
                if (value < 224) {
                    index++;
                    value = (value & 0x1f) << 6 | bytes[index] & 0x3f;
                } else {
                    index++;
                    int high = (value & 0xf) << 12 | (bytes[index] & 0x3f) << 6;
                    index++;
                    value = high | bytes[index] & 0x3f;
                    // skip the byte order mark
                    if (value == 65279) {
                        continue;
                    }
                }
            }
            chars[count++] = (char) value;
        }
        return new String(chars, 0, count);
    }

    public final void run() {
        while (gameThread == Thread.currentThread()) {
            Thread.yield();
            if (System.currentTimeMillis() - lastFrameTime < 40L || Display.getDisplay(AdMidlet.instance).getCurrent() != this) {
                continue;
            }
            switch (screenName) {
                case 1:
                    if (splashTimer > 0) {
                        splashTimer -= 40;
                        break;
                    }
                    splashImage = null;
                    System.gc();
                    splashImage = loadImage("/s.png");
                    screenName = 17;
                    splashTimer = 3000;
                    repaint();
                    break;
                case 3:
                    updateSplash();
                    repaint();
                    break;
                case 5:
                case 6:
                case 7:
                case 22:
                case 23:
                case 25:
                    updateGameplay();
                    // fall through
                case 14:
                    repaint();
                    break;
                case 15:
                case 16:
                    updateCountdown();
                    break;
                case 17:
                    if (!assetsLoaded) {
                        playTitleMusic();
                        initAssets();
                    }
                    if (splashTimer > 0) {
                        splashTimer -= 40;
                        break;
                    }
                    finishIntro();
                    continue;
                default:
                    break;
            }
            lastFrameTime = System.currentTimeMillis();
            try {
                Thread.sleep(5L);
            } catch (Exception e) {
            }
        }
    }

    private static void updateKeyStates(int keyCode) {
        storeUpdateFlag = keyHeld && Math.abs(keyCode) == Math.abs(-6);
        storeCoordYFlag = keyHeld && Math.abs(keyCode) == Math.abs(-7);
        isGoMainMenu_tabSMS = keyHeld && (keyCode == 53 || gameAction == 8);
        leftPressed = keyHeld && (keyCode == 52 || gameAction == 2);
        key_right = keyHeld && (keyCode == 54 || gameAction == 5);
        upPressed = keyHeld && (keyCode == 50 || gameAction == 1);
        downPressed = keyHeld && (keyCode == 56 || gameAction == 6);
        zeroPressed = keyHeld && keyCode == 48;
    }

    private void resetKeys() {
        lastKeyCode = 9999;
        gameAction = 9999;
        updateKeyStates(9999);
    }

    private void clearKeysAndRepaint() {
        resetKeys();
        repaint();
    }

    private void handleKeyAction3(int key) {
        updateKeyStates(key);

        switch (screenName) {
            case 5:
            case 21:
            case 24:
                if (key == 57) {
                    hitCount = hitCount | 0x40 | 0x20;
                    hitCount &= ~6;
                } else if (key == 51) {
                    hitCount = hitCount | 2 | 0x20;
                    hitCount &= ~0x44;
                } else if (key == 55) {
                    hitCount = hitCount | 0x40 | 4;
                    hitCount &= ~0x22;
                } else if (key == 49) {
                    hitCount = hitCount | 2 | 4;
                    hitCount &= ~0x60;
                } else if (key == 56 || gameAction == 6) {
                    hitCount |= 0x40;
                } else if (key == 50 || gameAction == 1) {
                    hitCount |= 2;
                } else if (key == 52 || gameAction == 2) {
                    hitCount |= 4;
                    hitCount &= ~0x20;
                } else if (key == 54 || gameAction == 5) {
                    hitCount |= 0x20;
                    hitCount &= ~4;
                } else if (key == 53 || gameAction == 8) {
                    hitCount += 256;
                }
                if (storeCoordYFlag && screenName != 24 && screenName != 25) {
                    openPauseMenu();
                    return;
                }
                break;
            case 14:
                if (isGoMainMenu_tabSMS) {
                    screenName = nextState;
                    if (screenName != 7) {
                        screenName = 5;
                    }
                    clearKeysAndRepaint();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void updateKeyFlags3(int keyCode) {
        updateKeyStates(keyCode);
    }

    private void dragMap(int pointerX, int pointerY) {
        if (screenName != 5) {
            return;
        }
        if (mapPixelWidth > 240) {
            cameraX += this.lastPointerX - pointerX;
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraX > mapPixelWidth - 240) {
                cameraX = mapPixelWidth - 240;
            }
        }
        if (mapPixelHeight > 320 - 2 * barHeight) {
            cameraY += this.lastPointerY - pointerY;
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY > mapPixelHeight - 320 + 2 * barHeight) {
                cameraY = mapPixelHeight - 320 + 2 * barHeight;
            }
        }
        this.lastPointerX = pointerX;
        this.lastPointerY = pointerY;
        repaint();
    }

    private boolean handlePointerPressed(int pointerX, int pointerY) {
        switch (screenName) {
            case 5:
                if (pointInRect(pointerX, pointerY, 0, 302, 20, 18)) {
                    openScreen(5);
                    clearKeysAndRepaint();
                    return true;
                }
                if (!pointInRect(pointerX, pointerY, 0, 0, 240, barHeight) && !pointInRect(pointerX, pointerY, 0, 320 - barHeight, 240, barHeight)) {
                    this.lastPointerX = pointerX;
                    this.lastPointerY = pointerY;
                    int oldCursorX = cursorGridX;
                    int oldCursorY = cursorGridY;
                    // snap the cursor to the 20-pixel map grid
                    cursorGridX = (pointerX + cameraX - 10) / 20 * 20;
                    cursorGridY = (pointerY - barHeight + cameraY - 10) / 20 * 20;
                    if (cursorGridX < 0) {
                        cursorGridX = 0;
                    }
                    if (cursorGridX > mapPixelWidth - 40) {
                        cursorGridX = mapPixelWidth - 40;
                    }
                    if (cursorGridY < 0) {
                        cursorGridY = 0;
                    }
                    if (cursorGridY > mapPixelHeight - 40) {
                        cursorGridY = mapPixelHeight - 40;
                    }
                    if (oldCursorX == cursorGridX && oldCursorY == cursorGridY) {
                        keyPressed(53);
                    } else {
                        setSelectedIndex(findTowerAt(cursorGridX, cursorGridY));
                    }
                    return true;
                }
                keyPressed(-7);
                return true;
            case 14:
                keyPressed(53);
                return true;
            default:
                this.lastPointerX = pointerX;
                this.lastPointerY = pointerY;
                return false;
        }
    }

    public final void keyPressed(int keyCode) {
        keyHeld = true;
        lastKeyCode = keyCode;
        gameAction = 9999;
        if (Math.abs(lastKeyCode) != Math.abs(-6) && Math.abs(lastKeyCode) != Math.abs(-7)) {
            gameAction = getGameAction(lastKeyCode);
        }
        handleInput(lastKeyCode);
        processKeys(lastKeyCode);
        processKey(lastKeyCode);
        handleKeyAction3(lastKeyCode);
    }

    private void handleStartupKey(int keyCode) {
        switch (screenName) {
            case 1:
            case 17:
                if (isGoMainMenu_tabSMS) {
                    splashTimer = 0;
                    return;
                }
                break;
            case 20:
                if (Math.abs(keyCode) == Math.abs(-6)) {
                    soundEnabled = true;
                    musicEnabled = true;
                    applySoundSettings();
                    screenName = 1;
                    splashTimer = 3000;
                }
                if (Math.abs(keyCode) == Math.abs(-7)) {
                    soundEnabled = false;
                    musicEnabled = false;
                    applySoundSettings();
                    screenName = 1;
                    splashTimer = 3000;
                }
                clearKeysAndRepaint();
                if (screenName == 1) {
                    gameThread = new Thread(this);
                    gameThread.start();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private static boolean canSkipIntro() {
        switch (screenName) {
            case 1:
            case 17:
                splashTimer = 0;
                return true;
            default:
                return false;
        }
    }
}
