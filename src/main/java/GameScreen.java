/*
 * Runs a tower-defence game on a 240x320 canvas. The run method on gameThread does one tick at
 * most every 40 ms and switches on the static screenState: splash, menus, slide transitions, play,
 * the bottom panel and message boxes. Key, pointer and show/hide callbacks change the same static
 * fields. Game objects live in fixed-size parallel static arrays for towers, enemies, shots,
 * effects, sparks and arcs, where -1979 in a key column marks a free slot. During play each tick
 * updates input, towers, wave control, enemies, shots and effects in that order, and paint draws
 * the map, the objects, the status bars and any overlay for the state. Options, a saved game and
 * high scores are kept in record stores "A", "C" and "B", and display strings come from the "/s.b"
 * table through a cache.
 */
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
import com.nokia.mid.ui.DeviceControl;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Key, pointer and notify callbacks run on the platform's event thread while run executes on
 * gameThread. Both read and write the same static fields with no locking, so the handlers mostly
 * set flags, change screenState or call short helpers.
 */
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {
    public static Image backgroundImage;
    /**
     * Shared scratch text. readResourceText and the wave and refusal code leave message text here
     * for openMessage or the wrap calls to consume. Drawing helpers such as drawLabeledButton,
     * drawPanelRow, drawClippedText and initPanelLayout reset and reuse it, so text placed here
     * has to be consumed before those run.
     */
    public static final StringBuffer textBuffer = new StringBuffer();
    /**
     * Used only by the bar counters, so drawing the bars leaves textBuffer untouched.
     */
    public static final StringBuffer labelBuffer = new StringBuffer();
    /**
     * Indexed by resource number: loadImages stores the image read from "/<n>" at images[n]. Ids
     * that were never loaded, or whose load failed, stay null.
     */
    public static Image[] images = new Image[61];
    /**
     * Created by allocateSprites inside initAssets with the same indices as images; only the
     * entries initAssets assigns are non-null. Each Sprite object is shared by every caller, so
     * callers set its frame and position immediately before each paint.
     */
    public static Sprite[] sprites = null;
    /**
     * loadTotal and loadProgress feed the splash progress bar. loadProgress is the index of the
     * image about to be loaded, so it stops at loadTotal - 1.
     */
    public int loadTotal = 0;
    public int loadProgress = 0;
    /**
     * Width of one glyph in the 14-glyph digit strip images[10]. drawDigits advances charSpacing +
     * 1 per known character, which is how counters and panel cells estimate the width of a digit
     * string.
     */
    public static int charSpacing;
    public static int digitHeight;
    /**
     * Maps string-table keys to their values so "/s.b" is scanned only once per key that is found.
     */
    public Hashtable stringCache = new Hashtable<>();
    /**
     * The single small system font used for all canvas text. fontHeight drives nearly every row
     * height and layout formula below.
     */
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int fontHeight = font.getHeight();
    /**
     * Current screen state; run, paint and every input handler switch on it. nextState is where a
     * transition, the state 14 screen or a message goes when it finishes, and pausedState is where
     * the pause menu resumes.
     */
    public static int screenState;
    public static int nextState;
    public static int pausedState;
    /**
     * Milliseconds left on the splash screens. run subtracts 40 per tick, and a fire press or a
     * tap sets it to 0.
     */
    public static int splashTimer = 3000;
    /**
     * Time the last tick finished. run skips work until at least 40 ms have passed, which gives at
     * most 25 ticks per second.
     */
    private static long lastFrameTime = 0L;
    /**
     * run loops only while this field refers to the running thread, so replacing or clearing it
     * lets the old loop end.
     */
    public Thread gameThread;
    /**
     * Game action of the last key, or 9999 for none. Soft keys are never given a game action, so
     * they cannot also count as FIRE or a direction.
     */
    public static int gameAction = 9999;
    /**
     * Held-direction bitmask read by updateInput: 2 up, 4 left, 0x20 right, 0x40 down, 0x100 fire.
     * handleGameKey sets bits on press and keyReleased clears them, so a direction keeps acting
     * while its key is held.
     */
    public static int cursorKeys = 0;
    /**
     * True between keyPressed and keyReleased. While it is false, updateKeyStates reports every
     * press flag as false.
     */
    public static boolean keyHeld = false;
    public static int lastKeyCode = 0;
    /**
     * Press flags that updateKeyStates recomputes from a key code and gameAction. Handlers test
     * them after calling it, and clearKeysAndRepaint zeroes them so one press is acted on once.
     */
    public static boolean softLeftPressed;
    public static boolean softRightPressed;
    public static boolean firePressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean zeroPressed;
    /**
     * Last pointer position; dragMap scrolls by the distance from it and then stores the new one.
     */
    public int lastPointerX;
    public int lastPointerY;
    /**
     * Left edge of menu boxes and the total of both side margins. paintMenuBackground sets them to
     * 30 and 60, and the row and label drawers read them.
     */
    public int menuMarginX = 0;
    public int menuMargins = 0;
    /**
     * Holds the "/rot.png" image. It is loaded on the first paint where the canvas is wider than
     * tall and kept afterwards.
     */
    public Image backBuffer = null;
    /**
     * Arrow positions recorded by drawMainMenu, so handleMenuPointer can hit-test the same places
     * the arrows were drawn.
     */
    public int leftArrowX;
    public int rightArrowX;
    public int menuArrowY;
    public int screenWidth = 240;
    /**
     * Options live in store "A" and a saved game in store "C". These static handles are reopened
     * for each access and closed again.
     */
    public static RecordStore optionsStore = null;
    public static RecordStore saveStore = null;
    /**
     * Parallel vectors of names and Integer scores. sortHighScores keeps them ordered high to low
     * and trims them to five entries.
     */
    public Vector scoreNames = new Vector<>();
    public Vector scoreValues = new Vector<>();
    public static final Random random = new Random();
    /**
     * Sound effect settings. The volume goes straight to VolumeControl.setLevel, and the options
     * code moves it in steps of 5 within 0..100.
     */
    public static boolean soundEnabled;
    public static byte soundVolume;
    /**
     * Priority of the last effect started. playSound drops a new effect while any player is still
     * playing, unless the new effect's priority is higher.
     */
    private int soundPriority = 0;
    /**
     * Two effect players with their resource paths and playing flags, indexed by playSound's
     * playerIndex. playerUpdate keeps the flags in step with STARTED and END_OF_MEDIA events.
     */
    private Player[] players = new Player[2];
    private String[] playerResources = new String[2];
    private boolean[] playerPlaying = new boolean[2];
    public static boolean musicEnabled;
    public static byte musicVolume;
    /**
     * The music player, or null when no music is loaded. stopMidi closes it and clears the
     * reference.
     */
    private Player currentPlayer = null;
    public static boolean vibrationEnabled;
    public MapScene highScoreScreen = null;
    /**
     * Side margin and box width used by createHighScoreScreen and paintStatusBar.
     */
    public int margin = 5;
    public int contentWidth = 240 - 2 * margin;
    /**
     * Blocking grid of 20-pixel cells, indexed map[column][row]. The level's block layer is
     * written here, placeTower marks the four cells under a tower with 2 and trySell clears them.
     * canPlaceTower treats cells holding 1 or 2 as occupied.
     */
    public static int gridColumns;
    public static int gridRows;
    public static byte[][] map = null;
    /**
     * Holds the single TiledLayer built from level layer 0. drawGameScene paints it offset by the
     * camera.
     */
    public LayerManager layerManager;
    public TiledLayer mapLayer;
    /**
     * Effect pool of 50 slots; a slot is free when effectType is -1979. effectFrame starts
     * negative to delay display, and effectTicks counts ticks so frames advance on every third
     * tick.
     */
    public static int[] effectType = new int[50];
    public static int[] effectX = new int[50];
    public static int[] effectY = new int[50];
    public static int[] effectFrame = new int[50];
    public static int[] effectDuration = new int[50];
    public static int effectTicks = 0;
    /**
     * Shop state: purchases allowed after this wave, items chosen so far in the open shop, and
     * prices that double with each unlocked tower type.
     */
    public static int shopPurchasesLeft;
    public static int repairsBought;
    public static int techBought;
    public static int repairPrice;
    public static int techPrice;
    /**
     * Tower pool of 200 parallel columns; a slot is free when towerX is -1979. Position is the
     * sprite's top-left in map pixels. Range, damage, reload, shot speed, energy and target class
     * are derived from type and level, so a saved game stores only type, level and the timers.
     */
    public static int[] towerX = new int[200];
    public static int[] towerY = new int[200];
    public static int[] towerWidth = new int[200];
    public static int[] towerHeight = new int[200];
    public static int[] towerFrame = new int[200];
    public static int[] towerType = new int[200];
    public static int[] towerLevel = new int[200];
    public static int[] towerRange = new int[200];
    public static int[] towerDamage = new int[200];
    public static int[] towerReloadTime = new int[200];
    public static int[] towerReloadTimer = new int[200];
    public static int[] towerShotSpeed = new int[200];
    public static int[] towerEnergy = new int[200];
    public static int[] towerTargetClass = new int[200];
    /**
     * Ticks before a new tower is drawn or starts its reload count; placeTower sets it to 12.
     */
    public static int[] towerBuildTimer = new int[200];
    /**
     * Set while a type 4 or 5 tower shows its charge effect. Such a tower fires only once charged,
     * and the flag clears after it fires or when its target is lost.
     */
    public static boolean[] towerCharging = new boolean[200];
    /**
     * Sixteen tech steps. Step i counts once tech / 5 >= i, and getUnlockedTowerTypes sums the
     * entries of the counted steps. The ones at steps 0, 3, 6, 10 and 15 give 1 to 5 unlocked
     * types as tech rises from 0 to 75, and drawStatsPanel draws those steps as wide ticks.
     */
    public static int[] techUnlocks = {1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Each tower points at the shared sprite for its type, so paintSprites sets the frame and
     * position right before painting.
     */
    public static Sprite[] towerSprites = new Sprite[200];
    /**
     * Indices of live towers sorted by ascending towerY, packed at the front with -1979 after
     * them, so paintSprites draws lower towers over higher ones.
     */
    public static int[] drawOrder = new int[200];
    /**
     * Index of the tower whose range rings are shown, or -1979 for none.
     */
    public static int selectedTower;
    /**
     * What the bottom panel does: 0 builds type panelItem, 1 shows the upgrade flyout, 2 is the
     * wave shop, 3 shows the selected tower, 4 offers to sell it and 5 shows tech and energy
     * totals.
     */
    public static int panelMode;
    /**
     * Tower type offered in mode 0, or the shop row in mode 2 (0 for tech, 1 for repair).
     */
    public static int panelItem;
    /**
     * Panel screen position and the size of its offscreen image. panelY slides between 320 and the
     * panel's rest position.
     */
    public static int panelX;
    public static int panelY;
    public static int boxWidth;
    public static int boxHeight;
    public static boolean panelClosing;
    /**
     * Upgrade flyout position and size. flyoutX is -1979 while the flyout is hidden, and it slides
     * between flyoutEndX - flyoutWidth and flyoutEndX.
     */
    public static int flyoutX;
    public static int flyoutY;
    public static int flyoutWidth;
    public static int flyoutHeight;
    public static int flyoutEndX;
    public static boolean flyoutClosing;
    /**
     * Width of five digit glyphs, used as the standard width of numeric cells in the panels.
     */
    public static int labelWidth;
    /**
     * Values for the panel's tower type at its level and at the next level, filled by
     * refreshPanelValues. The next-level values are left as they were when the tower is already at
     * the top level.
     */
    public static int panelLevel;
    public static int currentDamage;
    public static int currentRange;
    public static int currentSpeed;
    public static int currentEnergy;
    public static int nextDamage;
    public static int nextRange;
    public static int nextSpeed;
    public static int nextEnergy;
    public static int currentPrice;
    public static int nextPrice;
    public static int panelIconSprite;
    public static int panelIconWidth;
    public static int panelIconHeight;
    public static int panelTargetClass;
    public static String panelTowerName;
    public static boolean techFull;
    public static boolean healthFull;
    public static int unlockedTowerTypes;
    /**
     * Offscreen images for the panel and the flyout. They are recreated each time one opens and
     * redrawn only when their content changes.
     */
    public static Image panelImage = null;
    public static Image flyoutImage = null;
    /**
     * Refusal code from the last panel action: 0 none, 1 not enough money, 2 not enough energy.
     * refusalTimer holds the milliseconds the refusal stays shown.
     */
    public byte panelRefusal;
    public int refusalTimer;
    /**
     * Hit areas recorded while the panel image is drawn, relative to that image, so
     * handlePanelPointer adds panelX and panelY.
     */
    public static int panelBottomGap;
    public static int panelLeftArrowX;
    public static int panelRightArrowX;
    public static int panelArrowY;
    public static int panelIconX;
    public static int panelIconY;
    public static int shopLeftArrowX;
    public static int shopRightArrowX;
    public static int shopUpperRowY;
    public static int shopLowerRowY;
    /**
     * Message box and portrait geometry; messageX is -1979 while the text box is off screen.
     */
    public static int messageX;
    public static int messageY;
    public static int messageWidth;
    public static int messageHeight;
    public static boolean messageClosing;
    public static int portraitX;
    public static int portraitY;
    public static int portraitWidth;
    public static int portraitHeight;
    public static boolean messageClosed;
    public static int messageTextX;
    public static int messageTextY;
    public static int messageTextWidth;
    public static int messageTextHeight;
    /**
     * True for short messages, which are drawn centred a third of the way down the box.
     */
    public static boolean shortMessage;
    /**
     * Top-left of the cursor's 2x2-cell block, in map pixels.
     */
    public static int cursorGridX;
    public static int cursorGridY;
    /**
     * Top-left of the visible map area. A map point at y appears on screen at y - cameraY +
     * barHeight.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Score is shown in the bottom bar and money in the top bar. baseHealth runs 0..100, the shop
     * caps tech at 75, and energy is always set from computeIncome.
     */
    public static int score;
    public static int money;
    public static int baseHealth;
    public static int tech;
    public static int energy;
    /**
     * Cursor animation. cursorFrame cycles 0, 1, 2, -1 and is drawn by its absolute value, so the
     * shown frames ping-pong 0, 1, 2, 1. cursorFrameTimer counts the 120 ms between steps.
     */
    public static int cursorFrame;
    public static int cursorFrameTimer;
    /**
     * Offset of the cursor from the camera's top-left whenever setViewCenter is not clamped at a
     * map edge.
     */
    public static int cursorStart = 140;
    public static int cursorSpriteWidth;
    /**
     * Counts down between repeated cursor moves while a key is held.
     */
    public static int cursorRepeatTimer = 0;
    /**
     * Enemy pool of 40; a slot is free when enemyX is -1979. enemyFixedX and enemyFixedY hold the
     * position in tenths of a pixel, and enemyX and enemyY hold its integer part. enemyOffsetX and
     * enemyOffsetY are a random draw offset of -4..4.
     */
    public static int[] enemyX = new int[40];
    public static int[] enemyY = new int[40];
    public static byte[] enemyOffsetX = new byte[40];
    public static byte[] enemyOffsetY = new byte[40];
    public static int[] enemyWidth = new int[40];
    public static int[] enemyHeight = new int[40];
    public static byte[] enemyType = new byte[40];
    /**
     * Ticks an enemy waits after the previous release before it enters. 0 means it is on the map.
     */
    public static int[] enemySpawnDelay = new int[40];
    public static byte[] enemySpeed = new byte[40];
    public static int[] enemyFixedX = new int[40];
    public static int[] enemyFixedY = new int[40];
    /**
     * 1 moves left, 2 right, 3 up, 4 down.
     */
    public static byte[] enemyDirection = new byte[40];
    /**
     * 1 or 2, as returned by getEnemyClass, matched against a tower's target class.
     */
    public static byte[] enemyClass = new byte[40];
    /**
     * Index of the waypoint the enemy is heading for.
     */
    public static byte[] enemyPathIndex = new byte[40];
    public static int[] enemyHealth = new int[40];
    public static Sprite[] enemySprites = new Sprite[40];
    public static int[] enemySlowTimer = new int[40];
    /**
     * Highest waypoint index any enemy has headed for in this wave. The further enemies got, the
     * fewer shop purchases are offered.
     */
    public static int maxPathIndex;
    /**
     * Grows by 10 each tick and is reset when an enemy is released, so spawnClock / 10 is the
     * number of ticks since the last release.
     */
    public static int spawnClock;
    /**
     * Cycles 0..5; animFrame / 3 gives a two-frame walking animation.
     */
    public static int animFrame;
    /**
     * Wave table of up to 60 entries read from the level file. A waveGroupSize of -1979 ends the
     * table, and waveEntry is the last entry spawned.
     */
    public static int[] waveGroupSize = new int[60];
    public static byte[] waveEnemyType = new byte[60];
    public static byte[] waveSpacing = new byte[60];
    public static byte[] waveNextDelay = new byte[60];
    public static byte[] waveStartPoint = new byte[60];
    public static int waveEntry;
    /**
     * Shot pool of 30; a slot is free when shotKind is -1979. shotKind is the firing tower's type,
     * and shotDistance is how far along the start-to-target line the shot has moved.
     */
    public static int[] shotKind = new int[30];
    public static int[] shotStartX = new int[30];
    public static int[] shotStartY = new int[30];
    public static int[] shotTargetX = new int[30];
    public static int[] shotTargetY = new int[30];
    public static int[] shotDistance = new int[30];
    public static int[] shotX = new int[30];
    public static int[] shotY = new int[30];
    public static int[] shotSpeed = new int[30];
    public static int[] shotDamage = new int[30];
    public static int[] shotTower = new int[30];
    public static int[] shotEnemy = new int[30];
    /**
     * Spark particles; a slot is free when projectileX is -1979. Velocity is in tenths of a pixel
     * per tick and grows by the acceleration each tick.
     */
    public static int[] projectileX = new int[200];
    public static int[] projectileY = new int[200];
    public static int[] projectileDx = new int[200];
    public static int[] projectileDy = new int[200];
    public static int[] projectileAx = new int[200];
    public static int[] projectileAy = new int[200];
    public static int[] projectileColor = new int[200];
    public static int[] projectileSize = new int[200];
    public static int[] projectileLife = new int[200];
    public static Image[] projectileImages = new Image[200];
    /**
     * Ellipse-arc pool of 200; a slot is free when arcX is -1979. arcLife of -1979 means
     * permanent, arcOwner ties range rings to a tower slot, and the turn and blink timers are off
     * while they hold -1979.
     */
    public static int[] arcX = new int[200];
    public static int[] arcY = new int[200];
    public static int[] arcRadiusX = new int[200];
    public static int[] arcRadiusY = new int[200];
    public static int[] arcStartAngle = new int[200];
    public static int[] arcSweep = new int[200];
    public static int[] arcColor = new int[200];
    public static int[] arcLife = new int[200];
    public static boolean[] arcVisible = new boolean[200];
    public static int[] arcOwner = new int[200];
    public static int[] arcTurnInterval = new int[200];
    public static int[] arcTurnTimer = new int[200];
    public static int[] arcTurnStep = new int[200];
    public static int[] arcShownTime = new int[200];
    public static int[] arcHiddenTime = new int[200];
    public static int[] arcBlinkTimer = new int[200];
    /**
     * Set once initAssets has loaded every image and sprite.
     */
    public static boolean assetsLoaded = false;
    /**
     * Direction and fire bits decoded from cursorKeys for the current tick.
     */
    public static boolean cursorLeft;
    public static boolean cursorRight;
    public static boolean cursorUp;
    public static boolean cursorDown;
    public static boolean cursorFire;
    /**
     * Whether store "C" holds a saved game. The continue item at menu index 0 is skipped when this
     * is false.
     */
    public static boolean canContinue;
    /**
     * currentLevel is 0..3, waveNumber is shown as waveNumber + 1, and maxUnlockedLevel is the
     * highest level the player may pick; it is saved with the options.
     */
    public static int currentLevel;
    public static int waveNumber;
    public static int maxUnlockedLevel = 0;
    /**
     * Map size in tiles from the level file, and in pixels at 20 per tile.
     */
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    public static int mapPixelWidth;
    public static int mapHeightPixels;
    /**
     * The top and bottom bars are repainted only on frames where these are set. Code that changes
     * a bar's values, or draws over a bar, sets the matching flag.
     */
    public static boolean headerDirty;
    public static boolean footerDirty;
    /**
     * Height of the top and bottom bars. The map viewport is 320 - 2 * barHeight pixels tall.
     */
    public static int barHeight = 14;
    /**
     * Up to 15 waypoints from the level file. Unused ones stay -1979 and stop an enemy's steering.
     */
    public static int[] pathX = new int[15];
    public static int[] pathY = new int[15];
    /**
     * Lines of the current help, about, message or refusal text, and the paging over them.
     */
    public Vector lines;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    /**
     * Wave entry whose message still has to be shown when play resumes, or -1979 for none.
     */
    public int pendingWaveEntry;
    public TextLayout textLayout = null;
    /**
     * menuIndex is the selection in the main or pause menu. settingsIndex picks the options row: 0
     * vibration, 1 music, 2 sound.
     */
    public static int menuIndex;
    public static int settingsIndex;
    private Vector mainMenuItems = null;
    private Vector pauseMenuItems = null;
    /**
     * Slide state of the menu bar. menuBarOffset moves 5 per transition tick, rising from -25 (bar
     * below the screen) to 10, or dropping to -37 when the bar slides out.
     */
    public static boolean menuBarShown;
    public static int menuBarOffset;
    /**
     * Set when bought tech unlocks another tower type, so the next play tick shows the unlock
     * message.
     */
    public static boolean newTowerUnlocked;
    /**
     * interrupted keeps hide and show from being handled twice. ignoreNextInterruption lets the
     * display switch to the high-score screen pass without pausing the game.
     */
    private boolean interrupted = false;
    private boolean ignoreNextInterruption = false;

    /**
     * Loads each listed image. Before every load it repaints and services the repaint so the
     * splash bar advances, since this runs on the game thread. A failed load leaves null in that
     * slot.
     */
    private void loadImages(byte[] ids) {
        int length = ids.length;
        loadTotal = length;
        for (int index = 0; index < length; index++) {
            loadProgress = index;
            repaint();
            serviceRepaints();
            // Collects garbage before each decode to leave room for the next image.
            System.gc();
            images[ids[index]] = loadImage(new StringBuffer().append("/").append(ids[index]).toString());
        }
    }

    /**
     * Loads all art under the splash bar in one pass, then cuts the sprite sheets. The two numbers
     * passed to createSprite are frame columns and rows, and each frame's size is the image size
     * divided by them. Drawing code relies on these counts, for example four frames in cursor
     * sprite 60 and five icons in counter sprite 29.
     */
    private void initAssets() {
        playTitleMusic();
        // The order of ids only sets the order on the progress bar; each image still lands at
        // images[id].
        loadImages(new byte[]{0, 10, 11, 13, 15, 17, 19, 21, 23, 25, 4, 6, 8, 7, 5, 3, 29, 31, 33, 35, 37, 39, 41, 51, 43, 45,
                47, 49, 53, 55, 57, 59, 60, 58, 56, 54, 52, 50, 48, 46, 44, 42, 40, 36, 38, 34, 32, 30, 28, 26, 24, 22,
                1, 9, 20, 18, 16, 14, 12});
        // The sprite array must exist before any createSprite result is stored.
        allocateSprites();
        // image 10 is a strip of 14 digit glyphs
        charSpacing = images[10].getWidth() / 14;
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
        // Marks loading as done, so state 17 in run does not load again on later ticks.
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
            // Table layout: an int count, then count pairs of modified-UTF-8 key and value. Every
            // lookup scans from the start and stops at the first matching key.
            int count = input.readInt();
            while (count > 0) {
                String entryKey = input.readUTF();
                String value = input.readUTF();
                if (entryKey.equals(key)) {
                    // Values are trimmed, so padding in the table never reaches the screen.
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

    /**
     * Returns the cached value for a key seen before; otherwise reads the value from the table and
     * caches it.
     */
    private String getString(String key) {
        if (stringCache.containsKey(key)) {
            return (String) stringCache.get(key);
        }
        String value = readStringResource(key);
        stringCache.put(key, value);
        return value;
    }

    /**
     * Maps sound ids 0..5 to their wav resources; any other id gives an empty path.
     */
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

    /**
     * Stops the music and plays sound 0 as audible feedback when sound settings change. playSound
     * does nothing while sound is off.
     */
    private void stopMusicAndPlaySound() {
        stopMidi();
        playSound(0, 0, 0);
    }

    /**
     * A loop count of 1 plays the tune once.
     */
    private void playLevelClearMusic() {
        playMidi("/mlc.mid", 1);
    }

    private void playGameOverMusic() {
        playMidi("/mgo.mid", 1);
    }

    /**
     * A loop count of -1 repeats until stopped, and the check keeps a title tune that is already
     * running from restarting.
     */
    private void playTitleMusic() {
        if (!isMidiPlaying()) {
            playMidi("/mm.mid", -1);
        }
    }

    /**
     * Centres text inside the current clip rectangle, so callers first set the clip to the area
     * the text should be centred in.
     */
    private static void drawCentered(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + (graphics.getClipWidth() - font.stringWidth(text)) / 2, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * drawLeft insets 3 pixels from the clip's left edge, and drawRight insets 3 pixels from its
     * right edge.
     */
    private static void drawLeft(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + 3, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawRight(String text, int y, Graphics graphics) {
        graphics.drawString(text, graphics.getClipX() + (graphics.getClipWidth() - font.stringWidth(text) - 3), y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws text with the digit glyph strip; characters without a glyph become a small gap. */
    private static void drawDigits(String text, int x, int y, Graphics graphics) {
        // Glyph order in the strip is "1234567890/x$%". Each glyph is drawn by clipping to one
        // cell and shifting the whole strip left; for '$' at index 12 the strip is drawn at x - 12
        // * glyphWidth. Known glyphs advance glyphWidth + 1 and others 3 pixels, and the caller's
        // clip is restored at the end.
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
                graphics.drawImage(image, x - glyphWidth * glyph, y, Graphics.TOP | Graphics.LEFT);
                x += glyphWidth + 1;
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Decodes by lead byte: below 128 as itself, below 224 as a two-byte sequence, otherwise as a
     * three-byte sequence. Lead bytes are not validated, and the output String covers only the
     * chars produced.
     */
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

    /**
     * Game loop on gameThread. It ticks at most every 40 ms and only while this canvas is the
     * displayed screen, then does the work for screenState. A tick that ends with continue leaves
     * lastFrameTime unchanged, so the next pass runs without the 40 ms wait.
     */
    public final void run() {
        while (gameThread == Thread.currentThread()) {
            Thread.yield();
            // While another screen is displayed the loop only yields, which freezes play.
            if (System.currentTimeMillis() - lastFrameTime < 40L || Display.getDisplay(AdMidlet.instance).getCurrent() != this) {
                continue;
            }
            switch (screenState) {
                case 1:
                    // Splash countdown. When it expires the backdrop is replaced by "/s.png", and
                    // state 17 loads the assets under it.
                    if (splashTimer > 0) {
                        splashTimer -= 40;
                        break;
                    }
                    // Drops the old backdrop and collects garbage before decoding the new one, so
                    // both are not held at once.
                    backgroundImage = null;
                    System.gc();
                    backgroundImage = loadImage("/s.png");
                    screenState = 17;
                    splashTimer = 3000;
                    repaint();
                    break;
                case 3:
                    animateTransition();
                    repaint();
                    break;
                // These states update their animation or game logic and then fall through to the
                // repaint.
                case 5:
                case 6:
                case 7:
                case 22:
                case 23:
                case 25:
                    updateCurrentState();
                    // fall through
                case 14:
                    repaint();
                    break;
                case 15:
                case 16:
                    handleLoadingState();
                    break;
                case 17:
                    // The first tick in this state loads every asset. It blocks the loop while
                    // loadImages repaints the progress bar.
                    if (!assetsLoaded) {
                        playTitleMusic();
                        initAssets();
                    }
                    if (splashTimer > 0) {
                        splashTimer -= 40;
                        break;
                    }
                    // With the splash over, the main menu slides in; continue skips the
                    // lastFrameTime update.
                    continueGame();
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

    /**
     * Recomputes every press flag for keyCode, using the game action set by keyPressed or
     * keyReleased; while no key is held all flags are false. Soft keys -6 and -7 are compared by
     * absolute value, so codes 6 and 7 match too.
     */
    private static void updateKeyStates(int keyCode) {
        softLeftPressed = keyHeld && Math.abs(keyCode) == Math.abs(-6);
        softRightPressed = keyHeld && Math.abs(keyCode) == Math.abs(-7);
        firePressed = keyHeld && (keyCode == KEY_NUM5 || gameAction == FIRE);
        leftPressed = keyHeld && (keyCode == KEY_NUM4 || gameAction == LEFT);
        rightPressed = keyHeld && (keyCode == KEY_NUM6 || gameAction == RIGHT);
        upPressed = keyHeld && (keyCode == KEY_NUM2 || gameAction == UP);
        downPressed = keyHeld && (keyCode == KEY_NUM8 || gameAction == DOWN);
        zeroPressed = keyHeld && keyCode == KEY_NUM0;
    }

    /**
     * 9999 matches no key code and no game action, so this clears every press flag.
     */
    private void resetKeys() {
        lastKeyCode = 9999;
        gameAction = 9999;
        updateKeyStates(9999);
    }

    /**
     * Consumes the current key. keyPressed passes the static lastKeyCode to each handler in turn,
     * so handlers called after this one receive 9999 and ignore the press.
     */
    private void clearKeysAndRepaint() {
        resetKeys();
        repaint();
    }

    /**
     * Turns keypad and game-action presses into cursorKeys bits during play (state 5), panel
     * display and message reading. Diagonal keys 1, 3, 7 and 9 set two bits and clear the opposite
     * ones; fire adds 0x100.
     */
    private void handleGameKey(int key) {
        updateKeyStates(key);

        switch (screenState) {
            case 5:
            case 21:
            case 24:
                if (key == KEY_NUM9) {
                    cursorKeys = cursorKeys | 0x40 | 0x20;
                    cursorKeys &= ~6;
                } else if (key == KEY_NUM3) {
                    cursorKeys = cursorKeys | 2 | 0x20;
                    cursorKeys &= ~0x44;
                } else if (key == KEY_NUM7) {
                    cursorKeys = cursorKeys | 0x40 | 4;
                    cursorKeys &= ~0x22;
                } else if (key == KEY_NUM1) {
                    cursorKeys = cursorKeys | 2 | 4;
                    cursorKeys &= ~0x60;
                } else if (key == KEY_NUM8 || gameAction == DOWN) {
                    cursorKeys |= 0x40;
                } else if (key == KEY_NUM2 || gameAction == UP) {
                    cursorKeys |= 2;
                } else if (key == KEY_NUM4 || gameAction == LEFT) {
                    cursorKeys |= 4;
                    cursorKeys &= ~0x20;
                } else if (key == KEY_NUM6 || gameAction == RIGHT) {
                    cursorKeys |= 0x20;
                    cursorKeys &= ~4;
                } else if (key == KEY_NUM5 || gameAction == FIRE) {
                    cursorKeys += 256;
                }
                // The right soft key opens the pause menu, except while a message is being read.
                if (softRightPressed && screenState != 24 && screenState != 25) {
                    pauseLevel();
                    return;
                }
                break;
            // State 14 screen: fire moves to nextState only when that is the shop state 7, and to
            // play state 5 otherwise.
            case 14:
                if (firePressed) {
                    screenState = nextState;
                    if (screenState != 7) {
                        screenState = 5;
                    }
                    clearKeysAndRepaint();
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void updateKeyFlags(int keyCode) {
        updateKeyStates(keyCode);
    }

    /**
     * During play, scrolls the map by the drag distance. Each axis scrolls only when the map is
     * larger than the viewport and is clamped so the view stays on the map; dragging left by 20
     * pixels moves cameraX right by 20.
     */
    private void dragMap(int pointerX, int pointerY) {
        if (screenState != 5) {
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
        // The viewport height leaves out both bars; with barHeight 14 it is 292 pixels.
        if (mapHeightPixels > 320 - 2 * barHeight) {
            cameraY += this.lastPointerY - pointerY;
            if (cameraY < 0) {
                cameraY = 0;
            }
            if (cameraY > mapHeightPixels - 320 + 2 * barHeight) {
                cameraY = mapHeightPixels - 320 + 2 * barHeight;
            }
        }
        this.lastPointerX = pointerX;
        this.lastPointerY = pointerY;
        repaint();
    }

    /**
     * Handles a tap during play and on the state 14 screen. Other states only record the position
     * as the start of a drag. Returns true when the tap was consumed.
     */
    private boolean handlePointerPressed(int pointerX, int pointerY) {
        switch (screenState) {
            case 5:
                // The bottom-left button opens the stats panel.
                if (pointInRect(pointerX, pointerY, 0, 302, 20, 18)) {
                    openPanel(5);
                    clearKeysAndRepaint();
                    return true;
                }
                // Taps in the map area move the cursor. Taps on either bar act as the right soft
                // key, which pauses.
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
                    // Clamped to 40 pixels inside the map so the whole 2x2 block stays on the
                    // grid.
                    if (cursorGridX > mapPixelWidth - 40) {
                        cursorGridX = mapPixelWidth - 40;
                    }
                    if (cursorGridY < 0) {
                        cursorGridY = 0;
                    }
                    if (cursorGridY > mapHeightPixels - 40) {
                        cursorGridY = mapHeightPixels - 40;
                    }
                    // A second tap on the same block acts as fire; otherwise the tower there, if
                    // any, becomes selected.
                    if (oldCursorX == cursorGridX && oldCursorY == cursorGridY) {
                        keyPressed(KEY_NUM5);
                    } else {
                        selectTower(findTowerAt(cursorGridX, cursorGridY));
                    }
                    return true;
                }
                keyPressed(-7);
                return true;
            case 14:
                keyPressed(KEY_NUM5);
                return true;
            default:
                this.lastPointerX = pointerX;
                this.lastPointerY = pointerY;
                return false;
        }
    }

    /**
     * Records the press and offers it to the message, panel, menu and game handlers in that order.
     * Each handler checks screenState itself. A handler that consumes the key clears lastKeyCode,
     * so the later handlers see nothing.
     */
    public final void keyPressed(int keyCode) {
        keyHeld = true;
        lastKeyCode = keyCode;
        gameAction = 9999;
        // Soft keys skip getGameAction, so gameAction stays 9999 for them.
        if (Math.abs(lastKeyCode) != Math.abs(-6) && Math.abs(lastKeyCode) != Math.abs(-7)) {
            gameAction = getGameAction(lastKeyCode);
        }
        handleMessageKey(lastKeyCode);
        handlePanelKey(lastKeyCode);
        handleMenuKey(lastKeyCode);
        handleGameKey(lastKeyCode);
    }

    /**
     * Runs on key release: fire skips the splash screens, and the soft keys answer the opening
     * sound prompt.
     */
    private void handleStartupKey(int keyCode) {
        switch (screenState) {
            case 1:
            case 17:
                if (firePressed) {
                    splashTimer = 0;
                    return;
                }
                break;
            // Sound prompt: the left soft key turns music and sound on, the right turns both off.
            // Either one starts the splash and the game thread, which does not run before this
            // answer.
            case 20:
                if (Math.abs(keyCode) == Math.abs(-6)) {
                    musicEnabled = true;
                    soundEnabled = true;
                    // Plays the feedback sound now that the choice is known; with sound off it
                    // stays silent.
                    stopMusicAndPlaySound();
                    screenState = 1;
                    splashTimer = 3000;
                }
                if (Math.abs(keyCode) == Math.abs(-7)) {
                    musicEnabled = false;
                    soundEnabled = false;
                    stopMusicAndPlaySound();
                    screenState = 1;
                    splashTimer = 3000;
                }
                clearKeysAndRepaint();
                if (screenState == 1) {
                    gameThread = new Thread(this);
                    gameThread.start();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap during a splash screen ends the splash and is consumed.
     */
    private static boolean canSkipIntro() {
        switch (screenState) {
            case 1:
            case 17:
                splashTimer = 0;
                return true;
            default:
                return false;
        }
    }

    /**
     * Acts on the main-menu item at menuIndex. Items 2 to 5, and the level list, start a
     * transition by setting nextState and state 3. The order of mainMenuItems built in the
     * constructor must match these indices.
     */
    private void selectMainMenuItem() {
        // Continue: loadGame restores the saved level and lands on the state 14 screen, whose fire
        // goes to the saved state.
        if (menuIndex == 0) {
            stopMidi();
            loadGame();
            headerDirty = true;
            footerDirty = true;
            repaint();
        }
        // New game. Level select also comes here with menuIndex forced to 1, and the level list is
        // skipped when only level 0 is unlocked.
        if (menuIndex == 1) {
            if (screenState == 8) {
                stopMidi();
                // returnToTitle resets progress and shows currentLevel's state 14 screen.
                returnToTitle();
                return;
            }
            if (maxUnlockedLevel == 0) {
                currentLevel = 0;
                stopMidi();
                returnToTitle();
                return;
            }
            nextState = 8;
            screenState = 3;
            return;
        }
        if (menuIndex == 2) {
            lines = null;
            System.gc();
            // Help: loads the text into textBuffer, then has textLayout split it at 210 pixels.
            readResourceText("/ins.d");
            int lineHeight = fontHeight + 1;
            // Lines that fit inside the help panel under its title. With fontHeight 14 this is
            // (320 - 47 - 12) / 15 = 17.
            linesPerPage = (320 - (5 + (lineHeight + 6) + (fontHeight + 2) + 5) - 12) / lineHeight;
            textLayout.clear();
            if (!AdMidlet.simpleWrapping) {
                lines = textLayout.wrapText(textBuffer.toString(), 210);
            } else {
                lines = textLayout.wrapLinesSimple(textBuffer.toString(), 210);
                for (int line = 0; line < lines.size(); line++) {
                    System.out.println(new StringBuffer().append(line).append(": ").append(lines.elementAt(line)).toString());
                }
            }
            // Pages hold linesPerPage lines each, counted over lines.size() - 2 and rounded up. 40
            // lines at 17 per page give 38 / 17 = 2 remainder 4, so 3 pages.
            pageCount = (lines.size() - 2) / linesPerPage + ((lines.size() - 2) % linesPerPage > 0 ? 1 : 0);
            pageIndex = 0;
            nextState = 12;
            screenState = 3;
            return;
        }
        // About: vendor, name and version come from the MIDlet's application properties.
        if (menuIndex == 3) {
            lines = null;
            System.gc();
            textBuffer.setLength(0);
            textBuffer.append(new StringBuffer().append(AdMidlet.instance.getAppProperty("MIDlet-Vendor")).append("\n\n")
                    .append(AdMidlet.instance.getAppProperty("MIDlet-Name")).append(", ").append(AdMidlet.instance.getAppProperty("MIDlet-Version"))
                    .toString());
            int lineHeight = fontHeight + 1;
            linesPerPage = (320 - (5 + (lineHeight + 6) + (fontHeight + 2) + 5) - 12) / lineHeight;
            textLayout.clear();
            if (!AdMidlet.simpleWrapping) {
                lines = textLayout.wrapText(textBuffer.toString(), 210);
            } else {
                lines = textLayout.wrapLinesSimple(textBuffer.toString(), 210);
            }
            pageCount = (lines.size() - 2) / linesPerPage + ((lines.size() - 2) % linesPerPage > 0 ? 1 : 0);
            pageIndex = 0;
            nextState = 13;
            screenState = 3;
            return;
        }
        // The options item and item 5 start transitions to states 9 and 10; animateTransition
        // turns state 10 into the high-score screen.
        if (menuIndex == 4) {
            nextState = 9;
            screenState = 3;
            return;
        }
        if (menuIndex == 5) {
            nextState = 10;
            screenState = 3;
            return;
        }
        // Item 6 leaves the loop idle in state 0 and hands control to AdMidlet.showAd.
        if (menuIndex == 6) {
            screenState = 0;
            AdMidlet.showAd();
        }
    }

    /**
     * Acts on the pause-menu item: 0 resumes, 1 restarts the level, 2 opens options over the game,
     * 3 saves and returns to the main menu.
     */
    private void selectPauseMenuItem() {
        if (menuIndex == 0) {
            footerDirty = true;
            screenState = pausedState;
            // Pausing from the options screen resumes play rather than returning to options.
            if (screenState == 19) {
                screenState = 5;
            }
            repaint();
        }
        if (menuIndex == 1) {
            nextState = 5;
            // resetToMenu restarts the current level from wave 0 on the state 14 screen, and
            // nextState 5 sends fire there into play.
            resetToMenu();
            repaint();
        }
        if (menuIndex == 2) {
            nextState = 19;
            screenState = 3;
            repaint();
        }
        if (menuIndex == 3) {
            saveGame();
            stopMidi();
            continueGame();
            // Preselects continue, now that a save exists.
            menuIndex = canContinue ? 0 : 1;
        }
    }

    /**
     * Handles keys for the main menu, level select, options, help, about and pause menu.
     */
    private void handleMenuKey(int keyCode) {
        updateKeyStates(keyCode);
        switch (screenState) {
            case 2:
                if (leftPressed) {
                    // The continue item at index 0 is skipped when there is no saved game, so the
                    // list wraps between 1 and the last item.
                    if (menuIndex > (canContinue ? 0 : 1)) {
                        menuIndex--;
                    } else {
                        menuIndex = mainMenuItems.size() - 1;
                    }
                    clearKeysAndRepaint();
                    return;
                }
                if (rightPressed) {
                    menuIndex = menuIndex < mainMenuItems.size() - 1 ? menuIndex + 1 : canContinue ? 0 : 1;
                    clearKeysAndRepaint();
                    return;
                }
                if (firePressed) {
                    selectMainMenuItem();
                    if (screenState != 0) {
                        clearKeysAndRepaint();
                        return;
                    }
                }
                break;
            case 8:
                if (downPressed) {
                    // Level select wraps through 0..maxUnlockedLevel.
                    if (currentLevel < maxUnlockedLevel) {
                        currentLevel++;
                    } else {
                        currentLevel = 0;
                    }
                    clearKeysAndRepaint();
                    return;
                }
                if (upPressed) {
                    if (currentLevel > 0) {
                        currentLevel--;
                    } else {
                        currentLevel = maxUnlockedLevel;
                    }
                    clearKeysAndRepaint();
                    return;
                }
                // Fire starts the chosen level through the new-game item.
                if (firePressed) {
                    menuIndex = 1;
                    selectMainMenuItem();
                    clearKeysAndRepaint();
                    return;
                }
                if (softLeftPressed) {
                    nextState = 2;
                    screenState = 3;
                    clearKeysAndRepaint();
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
                    clearKeysAndRepaint();
                }
                if (downPressed) {
                    if (settingsIndex < 2) {
                        settingsIndex++;
                    } else {
                        settingsIndex = 0;
                    }
                    clearKeysAndRepaint();
                }
                // Right toggles the selected option. Music restarts only on the main options
                // screen, and turning vibration on gives a 200 ms buzz.
                if (rightPressed) {
                    if (settingsIndex == 1) {
                        musicEnabled = !musicEnabled;
                        if (!musicEnabled) {
                            stopMidi();
                        } else if (screenState == 9) {
                            playTitleMusic();
                        }
                    }
                    if (settingsIndex == -1) {
                        if (musicVolume < 100) {
                            musicVolume += 5;
                        }
                        setMidiVolume(musicVolume);
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                        stopMusicAndPlaySound();
                    }
                    if (settingsIndex == -1) {
                        if (soundVolume < 100) {
                            soundVolume += 5;
                        }
                        stopMusicAndPlaySound();
                    }
                    if (settingsIndex == 0) {
                        vibrationEnabled = !vibrationEnabled;
                        if (vibrationEnabled) {
                            vibrate(200);
                        }
                    }
                    clearKeysAndRepaint();
                }
                if (leftPressed) {
                    if (settingsIndex == 1) {
                        musicEnabled = !musicEnabled;
                        if (!musicEnabled) {
                            stopMidi();
                        } else if (screenState == 9) {
                            playTitleMusic();
                        }
                    }
                    if (settingsIndex == -1) {
                        if (musicVolume > 0) {
                            musicVolume -= 5;
                        }
                        setMidiVolume(musicVolume);
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                    }
                    if (settingsIndex == -1) {
                        if (soundVolume > 0) {
                            soundVolume -= 5;
                        }
                        stopMusicAndPlaySound();
                    }
                    if (settingsIndex == 0) {
                        vibrationEnabled = !vibrationEnabled;
                    }
                    clearKeysAndRepaint();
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
                            stopMidi();
                        } else if (screenState == 9) {
                            playTitleMusic();
                        }
                    }
                    if (settingsIndex == 2) {
                        soundEnabled = !soundEnabled;
                    }
                    clearKeysAndRepaint();
                }
                // The left soft key keeps the changes and saves them to store "A"; the right soft
                // key reloads the stored options and discards the changes. Both leave, either to
                // the main menu with options highlighted or back to the pause menu.
                if (softLeftPressed) {
                    stopMidi();
                    saveOptions();
                    if (screenState == 9) {
                        menuIndex = 4;
                        continueGame();
                    }
                    if (screenState == 19) {
                        pauseLevel();
                    }
                    clearKeysAndRepaint();
                }
                if (softRightPressed) {
                    loadOptions();
                    if (screenState == 9) {
                        menuIndex = 4;
                        continueGame();
                    }
                    if (screenState == 19) {
                        pauseLevel();
                    }
                }
                break;
            case 12:
                // Help pages: up and down step through pages without wrapping, and fire or the
                // left soft key returns with the help item highlighted.
                if (downPressed) {
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        clearKeysAndRepaint();
                        return;
                    }
                    break;
                }
                if (upPressed) {
                    if (pageIndex > 0) {
                        pageIndex--;
                        clearKeysAndRepaint();
                        return;
                    }
                    break;
                }
                if (!firePressed && !softLeftPressed) {
                    break;
                }
                menuIndex = 2;
                continueGame();
                clearKeysAndRepaint();
                return;
            case 13:
                if (downPressed) {
                    if (pageIndex < pageCount - 1) {
                        pageIndex++;
                        clearKeysAndRepaint();
                        return;
                    }
                    break;
                }
                if (upPressed) {
                    if (pageIndex > 0) {
                        pageIndex--;
                        clearKeysAndRepaint();
                        return;
                    }
                    break;
                }
                if (!firePressed && !softLeftPressed) {
                    break;
                }
                menuIndex = 3;
                continueGame();
                clearKeysAndRepaint();
                return;
            // The pause menu wraps in both directions and acts on fire.
            case 18:
                if (leftPressed) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = pauseMenuItems.size() - 1;
                    }
                    clearKeysAndRepaint();
                }
                if (rightPressed) {
                    if (menuIndex < pauseMenuItems.size() - 1) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;
                    }
                    clearKeysAndRepaint();
                }
                if (firePressed) {
                    selectPauseMenuItem();
                    clearKeysAndRepaint();
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps taps on menu screens to key presses, repeating the layout arithmetic the draw methods
     * use. Returns true when a tap hit a control.
     */
    private boolean handleMenuPointer(int x, int y) {
        int rowHeight = fontHeight + 2;
        int softKeyTop = 320 - rowHeight - 4;
        int unusedX = 0;
        int unusedY = 0;
        switch (screenState) {
            case 2:
            case 18:
                // Arrow hit boxes are 26 by 18 around the arrow positions drawMainMenu records,
                // and the gap between them fires the shown item.
                if (pointInRect(x, y, leftArrowX - 6, menuArrowY - 4, 26, 18)) {
                    keyPressed(KEY_NUM4);
                    return true;
                }
                if (pointInRect(x, y, rightArrowX - 6, menuArrowY - 4, 26, 18)) {
                    keyPressed(KEY_NUM6);
                    return true;
                }
                if (pointInRect(x, y, leftArrowX + 26, menuArrowY - 4, rightArrowX - 6 - (leftArrowX + 26), 18)) {
                    keyPressed(KEY_NUM5);
                    return true;
                }
                break;
            case 8:
                {
                    int itemHeight;
                    int listTop;
                    // Same geometry as drawLevelSelect: box height rowH * (maxUnlockedLevel + 2) +
                    // 5, centred vertically, with the first row one title row plus 5 pixels below
                    // the top.
                    int itemY = (listTop = (320 - ((itemHeight = fontHeight + 3) * (maxUnlockedLevel + 2) - 1 + 4 + 2)) / 2) + (itemHeight + 5);
                    for (int level = 0; level <= maxUnlockedLevel; level++) {
                        if (pointInRect(x, y, 0, itemY, 240, itemHeight)) {
                            // Tapping the highlighted row confirms it; tapping any other row only
                            // moves the highlight.
                            if (currentLevel == level) {
                                keyPressed(KEY_NUM5);
                            } else {
                                currentLevel = level;
                                repaint();
                            }
                        }
                        itemY += itemHeight;
                    }
                    break;
                }
            case 12:
                // Help: the upper half pages up, the lower half pages down as far as the soft-key
                // strip, and the left soft-key area goes back.
                if (pointInRect(x, y, 0, 0, 240, 160)) {
                    keyPressed(KEY_NUM2);
                    return true;
                }
                if (pointInRect(x, y, 0, 160, 240, 160 - (320 - softKeyTop))) {
                    keyPressed(KEY_NUM8);
                    return true;
                }
                if (pointInRect(x, y, 0, softKeyTop, 96, 320 - softKeyTop)) {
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
                    // Same geometry as drawOptionsMenu: a header plus three rows, centred, with
                    // the first row one row plus 5 pixels below the top.
                    int rowY = (listTop = (320 - ((threeRowsHeight = (twoRowsHeight = headerHeight + rowHeight) + rowHeight) + rowHeight)) / 2) + (rowHeight + 5);
                    if (pointInRect(x, y, 0, rowY, 240, rowHeight)) {
                        if (settingsIndex == 0) {
                            keyPressed(KEY_NUM5);
                        } else {
                            settingsIndex = 0;
                            repaint();
                        }
                    }
                    int secondRowY = rowY + rowHeight;
                    if (pointInRect(x, y, 0, secondRowY, 240, rowHeight)) {
                        if (settingsIndex == 1) {
                            keyPressed(KEY_NUM5);
                        } else {
                            settingsIndex = 1;
                            repaint();
                        }
                    }
                    if (pointInRect(x, y, 0, secondRowY + rowHeight, 240, rowHeight)) {
                        if (settingsIndex == 2) {
                            keyPressed(KEY_NUM5);
                        } else {
                            settingsIndex = 2;
                            repaint();
                        }
                    }
                    // Soft-key strips are 96 pixels wide at each bottom corner, matching
                    // drawSoftKey.
                    if (pointInRect(x, y, 0, softKeyTop, 96, 320 - softKeyTop)) {
                        keyPressed(-6);
                        return true;
                    }
                    if (pointInRect(x, y, 144, softKeyTop, 96, 320 - softKeyTop)) {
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

    /**
     * Clears the cursorKeys bits the released key set, including both bits of a diagonal. It then
     * handles startup choices on release and clears every press flag, since keyHeld is now false.
     */
    public final void keyReleased(int keyCode) {
        gameAction = 9999;
        if (Math.abs(keyCode) != Math.abs(-6) && Math.abs(keyCode) != Math.abs(-7)) {
            gameAction = getGameAction(keyCode);
        }
        if (keyCode == KEY_NUM9) {
            cursorKeys &= ~0x60;
        } else if (keyCode == KEY_NUM3) {
            cursorKeys &= ~0x22;
        } else if (keyCode == KEY_NUM7) {
            cursorKeys &= ~0x44;
        } else if (keyCode == KEY_NUM1) {
            cursorKeys &= ~6;
        } else if (keyCode != KEY_NUM8 && gameAction != DOWN) {
            if (keyCode != KEY_NUM2 && gameAction != UP) {
                if (keyCode != KEY_NUM4 && gameAction != LEFT) {
                    if (keyCode != KEY_NUM6 && gameAction != RIGHT) {
                        // Fire's bit is cleared on release; updateInput also clears cursorKeys
                        // after it acts on fire.
                        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
                            cursorKeys &= ~0x100;
                        }
                    } else {
                        cursorKeys &= ~0x20;
                    }
                } else {
                    cursorKeys &= ~4;
                }
            } else {
                cursorKeys &= ~2;
            }
        } else {
            cursorKeys &= ~0x40;
        }
        keyHeld = false;
        handleStartupKey(keyCode);
        updateKeyFlags(keyCode);
    }

    public final void pointerDragged(int x, int y) {
        dragMap(x, y);
    }

    /**
     * Offers the tap to the splash, menu, message, panel and map handlers in turn until one
     * consumes it.
     */
    public final void pointerPressed(int x, int y) {
        boolean handled;
        if (!(handled = canSkipIntro())) {
            handled = handleMenuPointer(x, y);
        }
        if (!handled) {
            handled = handleMessagePointer(x, y);
        }
        if (!handled) {
            handled = handlePanelPointer(x, y);
        }
        if (!handled) {
            handlePointerPressed(x, y);
        }
        // Taps on the bottom corners act as the soft keys.
        if (pointInRect(x, y, 0, 240, 60, 80)) {
            keyReleased(-6);
        }
        if (pointInRect(x, y, 180, 240, 60, 80)) {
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
        // A segment is drawn after a random 0..segmentSpread - 1 steps, each ending up to 3 pixels
        // off the true line, so the bolt changes shape every frame.
        int skip = randomNonNegative(segmentSpread);
        // Step per unit along the major axis, in 8.8 fixed point. dx 100 and dy 20 give 100 steps
        // with stepX 256 (one pixel) and stepY 51 (about 0.2 pixel).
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
                skip = randomNonNegative(segmentSpread);
                int nextX = (fixedX >> 8) + randomSigned(4);
                int nextY = (fixedY >> 8) + randomSigned(4);
                graphics.setColor(randomNonNegative(2) == 0 ? color1 : color2);
                graphics.drawLine(x1, y1, nextX, nextY);
                x1 = nextX;
                y1 = nextY;
            }
        }
    }

    /**
     * Repeats an image along one axis from (x, y) within a clip of the given length. The size for
     * the other axis is ignored, which is why callers pass -1979 there. The last copy may overhang
     * and is clipped, and the clip is reset to the full screen afterwards.
     */
    private static void tileImage(Graphics graphics, int index, int x, int y, int width, int height, boolean horizontal) {
        int imageWidth = images[index].getWidth();
        int imageHeight = images[index].getHeight();
        if (horizontal) {
            graphics.setClip(x, y, width, imageHeight);
            int position = x;
            while (true) {
                graphics.drawImage(images[index], position, y, Graphics.TOP | Graphics.LEFT);
                if (position >= x + width) {
                    break;
                }
                position += imageWidth;
            }
        } else {
            graphics.setClip(x, y, imageWidth, height);
            int position = y;
            while (true) {
                graphics.drawImage(images[index], x, position, Graphics.TOP | Graphics.LEFT);
                if (position >= y + height) {
                    break;
                }
                position += imageHeight;
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Same as tileImage, using one frame of a shared sprite.
     */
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

    /**
     * Draws the splash, loading and sound-prompt screens; other states draw nothing here.
     */
    private void paintSplash(Graphics graphics) {
        switch (screenState) {
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                break;
            case 17:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
                // The bar shows while images remain to load and disappears once the last one
                // starts.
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
            // Sound prompt: the left and right corner labels sit over the left and right soft keys
            // that handleStartupKey treats as the two answers.
            case 20:
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    drawCentered(getString("60"), (320 - fontHeight) / 2, graphics);
                    textBuffer.setLength(0);
                    textBuffer.append(getString("63"));
                    drawLeft(textBuffer.toString(), 320 - fontHeight - 1, graphics);
                    textBuffer.setLength(0);
                    textBuffer.append(getString("64"));
                    drawRight(textBuffer.toString(), 320 - fontHeight - 1, graphics);
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Draws menu screens over whatever drawScreen drew. While a transition runs in state 3, the
     * screen being entered decides what is drawn under the sliding bar.
     */
    private void paintMenus(Graphics graphics) {
        switch (screenState) {
            case 2:
                paintMenuBackground(graphics);
                drawMainMenu(graphics);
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
                        drawMainMenu(graphics);
                        return;
                    case 18:
                    case 19:
                        drawPauseMenu(graphics);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                paintMenuBackground(graphics);
                drawLevelSelect(graphics);
                break;
            case 9:
                paintMenuBackground(graphics);
                drawOptionsMenu(graphics);
                return;
            case 12:
                paintMenuBackground(graphics);
                drawHelp(graphics);
                return;
            case 13:
                paintMenuBackground(graphics);
                drawAbout(graphics);
                return;
            case 18:
                drawPauseMenu(graphics);
                return;
            case 19:
                drawOptionsMenu(graphics);
                return;
            default:
                break;
        }
    }

    /**
     * Draws a lower-cased label in a 96-pixel box at the bottom left, or at the bottom right when
     * left is false. Larger fonts get plain edge lines instead of the corner sprite.
     */
    private void drawSoftKey(Graphics graphics, String label, boolean left) {
        int barHeight = fontHeight + 2;
        int keyX = left ? 0 : 144;
        int keyY = 320 - barHeight - 4;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(7033144);
        graphics.fillRect(keyX, keyY, 96, barHeight + 4);
        graphics.setClip(keyX, keyY, 96, barHeight + 4);
        graphics.setColor(16777215);
        drawCentered(label.toLowerCase(), 320 - barHeight + 1, graphics);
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
        drawSoftKey(graphics, getString("53"), true);
    }

    /**
     * Centred label box drawn on the state 14 screen; its height is at least 19 pixels.
     */
    private void drawMenuBar(Graphics graphics, String label) {
        int textY = (320 - fontHeight + barHeight) / 2;
        int boxWidth = 240 - menuMargins;
        int boxHeight;
        if ((boxHeight = fontHeight + 8) < 19) {
            boxHeight = 19;
        }
        int boxY = textY - (boxHeight - fontHeight) / 2 - 2;
        graphics.setColor(7033144);
        graphics.fillRect(menuMarginX, boxY, boxWidth, boxHeight);
        graphics.setColor(0);
        graphics.drawLine(menuMarginX + 1, boxY, menuMarginX + boxWidth - 1, boxY);
        graphics.drawLine(menuMarginX, boxY + 1, menuMarginX, boxY + boxHeight - 1);
        graphics.drawLine(menuMarginX + boxWidth, boxY + 1, menuMarginX + boxWidth, boxY + boxHeight - 1);
        graphics.drawLine(menuMarginX + 1, boxY + boxHeight, menuMarginX + boxWidth - 1, boxY + boxHeight);
        graphics.setColor(12630202);
        graphics.drawLine(menuMarginX + 1, boxY + 2, menuMarginX + boxWidth - 2, boxY + 2);
        graphics.drawLine(menuMarginX + 1, boxY + 4, menuMarginX + boxWidth - 2, boxY + 4);
        graphics.drawLine(menuMarginX + 2, boxY + 1, menuMarginX + 2, boxY + boxHeight - 2);
        graphics.drawLine(menuMarginX + 4, boxY + 1, menuMarginX + 4, boxY + boxHeight - 2);
        graphics.drawLine(menuMarginX + 6, boxY + 1, menuMarginX + 6, boxY + boxHeight - 2);
        graphics.drawLine(menuMarginX + boxWidth - 2, boxY + 2, menuMarginX + boxWidth - 2, boxY + boxHeight - 2);
        graphics.drawLine(menuMarginX + 2, boxY + boxHeight - 2, menuMarginX + boxWidth - 2, boxY + boxHeight - 2);
        graphics.drawImage(images[39], menuMarginX - 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(images[38], menuMarginX + boxWidth + 2, boxY - 1, Graphics.TOP | Graphics.RIGHT);
        graphics.setColor(16777215);
        drawCentered(label.toLowerCase(), textY, graphics);
    }

    /**
     * Clears to black, centres the backdrop and sets the 30-pixel menu margins that later menu
     * drawing reads.
     */
    private void paintMenuBackground(Graphics graphics) {
        menuMarginX = 30;
        menuMargins = menuMarginX * 2;
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (backgroundImage != null) {
            graphics.drawImage(backgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Centres lower-cased text within a column by clipping to that column first; the clip is left
     * in place.
     */
    private void drawClippedText(Graphics graphics, String text, int y, int clipX, int clipWidth) {
        graphics.setClip(clipX, 0, clipWidth, 320);
        textBuffer.setLength(0);
        textBuffer.append(text.toLowerCase());
        graphics.setColor(16777215);
        drawCentered(textBuffer.toString(), y + 1, graphics);
    }

    private void drawLabel(Graphics graphics, String text, int y)
    {
        drawClippedText(graphics, text, y, menuMarginX, 240 - menuMargins);
    }

//////// Draws one row of a menu, highlighted when selected
    private void drawHighlightRow(Graphics graphics, String text, int y, boolean selected)
    {
        // Rows are separated by a dark line and a light line. The selected row gets a highlight
        // fill and a brighter top line, and its text is drawn in white.
        final int hoffset = menuMarginX + 7;
        final int rowWidth = 240 - menuMargins;
        final int highlightWidth = rowWidth - 9;

        graphics.setColor(0);
        graphics.drawLine(hoffset, y - 2, 240 - hoffset + 4, y - 2);
        graphics.setColor(0xA4927F);
        graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
        graphics.setColor(0);
        if (selected) {
            graphics.setColor(0xFA8B02);
            graphics.fillRect(hoffset, y - 1, highlightWidth, fontHeight + 2);
            graphics.setColor(0xF05400);
            graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
            graphics.setColor(0xffffff);
        }
        drawCentered(text.toLowerCase(), y, graphics);
    }

//////// Draws one row of the options menu with its label and value
    private void drawLabeledRow(Graphics graphics, String leftText, String rightText, int y, boolean selected)
    {
        // The label is clipped to the row interior and drawn at the row's left. The clip then
        // widens to the menu column for the right-aligned value.
        final int hoffset = menuMarginX + 7;
        final int rowWidth = 240 - menuMargins;
        final int highlightWidth = rowWidth - 9;

        graphics.setClip(hoffset, 0, highlightWidth, 320);
        graphics.setColor(0);
        graphics.drawLine(hoffset, y - 1, 240 - hoffset + 4, y - 1);
        graphics.setColor(0xA4927F);
        graphics.drawLine(hoffset, y, 240 - hoffset + 4, y);
        graphics.setColor(0);
        if (selected) {
            graphics.setColor(0xFA8B02);
            graphics.fillRect(hoffset, y, highlightWidth, fontHeight + 1);
            graphics.setColor(0xF05400);
            graphics.drawLine(hoffset, y, 240 - hoffset + 4, y);
            graphics.setColor(0xffffff);
        }
        drawLeft(leftText.toLowerCase(), y, graphics);
        graphics.setClip(menuMarginX, 0, 240 - menuMargins, 320);
        drawRight(rightText.toLowerCase(), y, graphics);
        graphics.setColor(0);
    }

/////////////////////////////////////////

//////// Draws the selected menu info
    private void drawMainMenu(Graphics graphics)
    {
        // menuBarOffset slides the bar: at -25 its top is at 320, off screen, and at 10 it sits at
        // 285.
        final int menuY = 295 - menuBarOffset;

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
        graphics.drawLine(23, 320 - menuBarOffset - 1, 217, 320 - menuBarOffset - 1);
        graphics.drawLine(23, 320 - menuBarOffset - 2, 217, 320 - menuBarOffset - 2);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(23, menuY + 3, 217, menuY + 3);
        graphics.drawLine(23, 320 - menuBarOffset - 4, 217, 320 - menuBarOffset - 4);

        final int textY = menuY + (25 - fontHeight) / 2;

        graphics.setColor(0x50371D);
        graphics.fillRect(38, textY - 1, 164, fontHeight + 1);
        graphics.setColor(0x3D2A16);
        graphics.drawLine(38, textY - 1, 201, textY - 1); // top
        graphics.drawLine(38, textY + fontHeight, 201, textY + fontHeight); // bot
        graphics.setClip(38, menuY, 164, 25);
        graphics.setColor(0xffffff);
        // Only the highlighted item is shown; the left and right arrows cycle through the items.
        drawCentered(mainMenuItems.elementAt(menuIndex).toString(), textY, graphics);
        graphics.setClip(0, 0, 240, 320);

        // scroll arrows
        leftArrowX = 25;
        // The arrow positions are stored for handleMenuPointer.
        menuArrowY = menuY + 8;
        sprites[41].setFrame(0);
        sprites[41].setPosition(leftArrowX, menuArrowY);
        sprites[41].paint(graphics);
        rightArrowX = 202;
        sprites[41].setFrame(1);
        sprites[41].setPosition(rightArrowX, menuArrowY);
        sprites[41].paint(graphics);
    }

    /**
     * Draws one page of help text in a framed panel. Lines start at pageIndex * linesPerPage,
     * arrow sprites sit above and below, and the right soft key shows a page counter when there
     * are several pages.
     */
    private void drawHelp(Graphics graphics)
    {
        final int firstLine = pageIndex * linesPerPage; // first line of the current page
        lines.size();
        final int rowHeight = fontHeight + 1;
        // Panel height is linesPerPage rows plus the title row and padding. With fontHeight 14 and
        // 17 lines this is 255 + 21 + 12 + 7 = 295.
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
        graphics.drawImage(images[39], 9, 4, Graphics.TOP | Graphics.LEFT); // top left corner
        graphics.drawImage(images[38], 232, 4, Graphics.TOP | Graphics.RIGHT); // top right corner
        // title label
        int labelOffset = 0;
        drawClippedText(graphics, getString("42"), 9, 10, 220);
        graphics.setColor(0);
        graphics.drawLine(17, 11 + rowHeight, 227, 11 + rowHeight); // horz line under label
        // text box
        int textTop = 4 + (rowHeight + 4);
        sprites[51].setFrame(1);
        sprites[51].setPosition(115, 5 + textTop);
        sprites[51].paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        textLayout.centered = false;
        textLayout.lineSpacing = 1;
        textLayout.drawPage(lines, firstLine, 20, 5 + textTop + 6, 210, panelHeight - rowHeight - 7 - 12, graphics);
        sprites[51].setFrame(0);
        sprites[51].setPosition(115, 5 + textTop + 6 + linesPerPage * rowHeight);
        sprites[51].paint(graphics);
        drawLeftSoftKey(graphics);
        if (pageCount > 1) {
            textBuffer.setLength(0);
            textBuffer.append(pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(pageCount);
            drawSoftKey(graphics, textBuffer.toString(), false);
        }

    }

    /**
     * Same layout as drawHelp, with the about title.
     */
    private void drawAbout(Graphics graphics)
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
        graphics.drawImage(images[39], 9, 4, Graphics.TOP | Graphics.LEFT); // top left corner
        graphics.drawImage(images[38], 232, 4, Graphics.TOP | Graphics.RIGHT); // top right corner
        // title label
        int labelOffset = 0;
        drawClippedText(graphics, getString("41"), 9, 10, 220);
        graphics.setColor(0);
        graphics.drawLine(17, 11 + rowHeight, 227, 11 + rowHeight); // horz line under label
        // text box
        int textTop = 4 + (rowHeight + 4);
        sprites[51].setFrame(1);
        sprites[51].setPosition(115, 5 + textTop);
        sprites[51].paint(graphics);
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        textLayout.centered = false;
        textLayout.lineSpacing = 1;
        textLayout.drawPage(lines, firstLine, 20, 5 + textTop + 6, 210, panelHeight - rowHeight - 7 - 12, graphics);
        sprites[51].setFrame(0);
        sprites[51].setPosition(115, 5 + textTop + 6 + linesPerPage * rowHeight);
        sprites[51].paint(graphics);
        drawLeftSoftKey(graphics);
        if (pageCount > 1) {
            textBuffer.setLength(0);
            textBuffer.append(pageIndex + 1);
            textBuffer.append("/");
            textBuffer.append(pageCount);
            drawSoftKey(graphics, textBuffer.toString(), false);
        }
    }

///////////////////////////////////////////////////////////////////////////

//////// Draws the Options Menu
    private void drawOptionsMenu(Graphics g)
    {
        // Three rows under a title, centred vertically, with rows tabH = fontHeight + 2 apart.
        final int tabH = fontHeight + 2;
        final int headerH = tabH + 4 + 2;
        final int y2 = headerH + tabH;
        final int y3 = y2 + tabH;
        final int menuHeight = y3 + tabH;
        final int menuTop = (320 - menuHeight) / 2;

        drawLeftSoftKey(g);
        drawSoftKey(g, getString("52"), false);
        g.setClip(menuMarginX - 1, 0, 240 - menuMarginX + 2, 320);
        final int menuWidth = 240 - menuMargins;
        g.setColor(0x6B5138);
        g.fillRect(menuMarginX, menuTop, menuWidth, menuHeight);
        g.setColor(0);
        g.drawLine(menuMarginX + 1, menuTop, menuMarginX + menuWidth - 1, menuTop); // top frame line
        g.drawLine(menuMarginX, menuTop + 1, menuMarginX, menuTop + menuHeight - 1); // left frame line
        g.drawLine(menuMarginX + menuWidth, menuTop + 1, menuMarginX + menuWidth, menuTop + menuHeight - 1); // right frame line
        g.drawLine(menuMarginX + 1, menuTop + menuHeight, menuMarginX + menuWidth - 1, menuTop + menuHeight); // bot frame line
        g.setColor(0xC0B8BA);
        g.drawLine(menuMarginX + 1, menuTop + 2, menuMarginX + menuWidth - 2, menuTop + 2); // top2
        g.drawLine(menuMarginX + 1, menuTop + 4, menuMarginX + menuWidth - 2, menuTop + 4); // top4
        g.drawLine(menuMarginX + 2, menuTop + 1, menuMarginX + 2, menuTop + menuHeight - 2); // left2
        g.drawLine(menuMarginX + 4, menuTop + 1, menuMarginX + 4, menuTop + menuHeight - 2); // left4
        g.drawLine(menuMarginX + 6, menuTop + 1, menuMarginX + 6, menuTop + menuHeight - 2); // left6
        g.drawLine(menuMarginX + menuWidth - 2, menuTop + 2, menuMarginX + menuWidth - 2, menuTop + menuHeight - 2); // right2
        g.drawLine(menuMarginX + 2, menuTop + menuHeight - 2, menuMarginX + menuWidth - 2, menuTop + menuHeight - 2); // bot2
        g.drawImage(images[39], menuMarginX - 1, menuTop - 1, Graphics.TOP | Graphics.LEFT); // top left corner
        g.drawImage(images[38], menuMarginX + menuWidth + 2, menuTop - 1, Graphics.TOP | Graphics.RIGHT); // top right corner
        drawLabel(g, getString("39"), menuTop + 4);
        final int firstRowY = menuTop + (tabH + 5);
        System.out.println("selectedOptionsMenuItem: " + settingsIndex);
        g.setColor(0xf000);
        getWidth();
        getWidth();
        // top of the highlighted row
        final int selectedY = firstRowY + settingsIndex * tabH - 1;

        // draw all three rows of the options menu
        g.setColor(0);
        int rowY = firstRowY;
        // Row 0 shows vibration, row 1 music and row 2 sound, matching the settingsIndex cases in
        // handleMenuKey.
        String onOffString = vibrationEnabled ? getString("54") : getString("55");
        String rowLabel = getString("47");
        // Row k is highlighted when k * tabH lies between settingsIndex * tabH - 1 and
        // settingsIndex * tabH + tabH - 1, which holds only for k equal to settingsIndex.
        boolean rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);

        rowY += tabH;
        onOffString = musicEnabled ? getString("54") : getString("55");
        rowLabel = getString("48");
        rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);

        rowY += tabH;
        onOffString = soundEnabled ? getString("54") : getString("55");
        rowLabel = getString("50");
        rowSelected = rowY >= selectedY && rowY <= selectedY + tabH;
        drawLabeledRow(g, rowLabel, onOffString, rowY, rowSelected);
    }

    /**
     * Pause menu bar, drawn like drawMainMenu but with the pause items. Its arrows sit at the same
     * x positions drawMainMenu stores, which handleMenuPointer tests.
     */
    private void drawPauseMenu(Graphics graphics)
    {
        graphics.setClip(0, 0, 240, 320);
        final int menuY = 295 - menuBarOffset;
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
        graphics.drawLine(23, 320 - menuBarOffset - 1, 217, 320 - menuBarOffset - 1);
        graphics.drawLine(23, 320 - menuBarOffset - 2, 217, 320 - menuBarOffset - 2);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(23, menuY + 3, 217, menuY + 3);
        graphics.drawLine(23, 320 - menuBarOffset - 4, 217, 320 - menuBarOffset - 4);
        final int textY = menuY + (25 - fontHeight) / 2;
        graphics.setColor(0x50371D);
        graphics.fillRect(38, textY - 1, 164, fontHeight + 1);
        graphics.setColor(0x3D2A16);
        graphics.drawLine(38, textY - 1, 201, textY - 1);
        graphics.drawLine(38, textY + fontHeight, 201, textY + fontHeight);
        graphics.setClip(38, menuY, 164, 25);
        graphics.setColor(0xffffff);
        drawCentered(pauseMenuItems.elementAt(menuIndex).toString(), textY, graphics);
        graphics.setClip(0, 0, 240, 320);
        menuArrowY = menuY + 8;
        sprites[41].setFrame(0);
        sprites[41].setPosition(25, menuArrowY);
        sprites[41].paint(graphics);
        sprites[41].setFrame(1);
        sprites[41].setPosition(202, menuArrowY);
        sprites[41].paint(graphics);
    }

    /**
     * Lists levels 0..maxUnlockedLevel under a title; the box grows one row for each unlocked
     * level.
     */
    private void drawLevelSelect(Graphics graphics)
    {
        final int rowH = fontHeight + 3;
        final int boxH = rowH * (maxUnlockedLevel + 2) - 1 + 4 + 2;
        drawLeftSoftKey(graphics);
        graphics.setClip(menuMarginX - 1, 0, 240 - menuMarginX + 2, 320);
        final int boxY = (320 - boxH) / 2;
        final int boxW = 240 - menuMargins;
        graphics.setColor(0x6B5138);
        graphics.fillRect(menuMarginX, boxY, boxW, boxH);
        graphics.setColor(0);
        graphics.drawLine(menuMarginX + 1, boxY, menuMarginX + boxW - 1, boxY); // top frame line
        graphics.drawLine(menuMarginX, boxY + 1, menuMarginX, boxY + boxH - 1); // left frame line
        graphics.drawLine(menuMarginX + boxW, boxY + 1, menuMarginX + boxW, boxY + boxH - 1); // right frame line
        graphics.drawLine(menuMarginX + 1, boxY + boxH, menuMarginX + boxW - 1, boxY + boxH); // bot frame line
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(menuMarginX + 1, boxY + 2, menuMarginX + boxW - 2, boxY + 2); // top2
        graphics.drawLine(menuMarginX + 1, boxY + 4, menuMarginX + boxW - 2, boxY + 4); // top4
        graphics.drawLine(menuMarginX + 2, boxY + 1, menuMarginX + 2, boxY + boxH - 2); // left2
        graphics.drawLine(menuMarginX + 4, boxY + 1, menuMarginX + 4, boxY + boxH - 2); // left4
        graphics.drawLine(menuMarginX + 6, boxY + 1, menuMarginX + 6, boxY + boxH - 2); // left6
        graphics.drawLine(menuMarginX + boxW - 2, boxY + 2, menuMarginX + boxW - 2, boxY + boxH - 2); // right2
        graphics.drawLine(menuMarginX + 2, boxY + boxH - 2, menuMarginX + boxW - 2, boxY + boxH - 2); // bot2
        graphics.drawImage(images[39], menuMarginX - 1, boxY - 1, Graphics.TOP | Graphics.LEFT); // top left corner
        graphics.drawImage(images[38], menuMarginX + boxW + 2, boxY - 1, Graphics.TOP | Graphics.RIGHT); // top right corner
        drawLabel(graphics, getString("11"), boxY + 4);
        int rowY = boxY + (rowH + 5);
        for (int item = 0; item <= maxUnlockedLevel; item++) { // maxUnlockedLevel holds the index of the last menu entry
            switch (item) {
                case 0:
                    drawHighlightRow(graphics, getString("8"), rowY, item == currentLevel);
                    break;
                case 1:
                    drawHighlightRow(graphics, getString("7"), rowY, item == currentLevel);
                    break;
                case 2:
                    drawHighlightRow(graphics, getString("6"), rowY, item == currentLevel);
                    break;
                case 3:
                    drawHighlightRow(graphics, getString("5"), rowY, item == currentLevel);
                    break;
                default:
                    break;
            }
            rowY += rowH;
        }
    }

    /**
     * Draws the map scene under the pause menu, the state 14 bar, the panel and messages. State
     * 22, the refusal display, repaints only the panel.
     */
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
                drawPanel(graphics);
                return;
            case 22:
                drawPanel(graphics);
                return;
            case 24:
            case 25:
                drawGameScene(graphics);
                drawMessage(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Counter box: an icon frame from sprite 29 just left of x, a dark w-by-h box, and an end-cap
     * image at its right.
     */
    private static void drawCounterBox(Graphics g, int iconIndex, int x, int y, int w, int h)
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
        g.drawImage(images[31], x + w, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the digits in the box using their drawDigits width. Wave 12 shows "13"; if
     * charSpacing is 6 that is two 7-pixel glyphs, 14 wide, drawn at 20 + (30 - 14) / 2 = 28.
     */
    private void drawWaveCounter(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(waveNumber + 1);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        drawCounterBox(g, 0, 20, y, w, 10);
        int numberX = 20 + (w - prefixLen) / 2;
        drawDigits(labelBuffer.toString(), numberX, y + (10 - digitHeight) / 2, g);
    }

    private void drawHealthCounter(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(baseHealth);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        // Centres icon and box together: with w 30 the box starts at 112 and the icon sits 15
        // pixels to its left at 97.
        int buttonX = (240 - w + 15) / 2;
        drawCounterBox(g, 1, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawDigits(labelBuffer.toString(), numberX, y + (10 - digitHeight) / 2, g);
    }

    private void drawMoneyCounter(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(money);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = 235 - w;
        drawCounterBox(g, 2, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawDigits(labelBuffer.toString(), numberX, y + (10 - digitHeight) / 2, g);
    }

    private void drawEnergyCounter(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(energy);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        // Sits left of centre, but never further right than the centred position the health
        // counter uses.
        int buttonX = 145 - w;
        if (buttonX > (240 - w + 15) / 2) {
            buttonX = (240 - w + 15) / 2;
        }
        drawCounterBox(g, 3, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawDigits(labelBuffer.toString(), numberX, y + (10 - digitHeight) / 2, g);
    }

    private void drawScoreCounter(Graphics g, int y, int w)
    {
        labelBuffer.setLength(0);
        labelBuffer.append(score);
        int prefixLen = labelBuffer.length() * (charSpacing + 1);
        int buttonX = 235 - w;
        drawCounterBox(g, 4, buttonX, y, w, 10);
        int numberX = buttonX + (w - prefixLen) / 2;
        drawDigits(labelBuffer.toString(), numberX, y + (10 - digitHeight) / 2, g);
    }

    /**
     * Draws the map and everything on it inside the viewport between the bars, then any dirty
     * bars, then the cursor, sparks and arcs.
     */
    private void drawGameScene(Graphics g)
    {
    //////////////// Draws the game scene between the two bars
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        // The layer is offset by the camera and pushed down by the top bar's height.
        layerManager.paint(g, -cameraX, -cameraY + barHeight);
        g.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        // Enemies are drawn first, then towers, health bars, shots and effects, so later items
        // draw on top.
        drawEnemies(g);
        paintSprites(g);
        drawHealthBars(g);
        drawShots(g);
        paintEffects(g);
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
            drawWaveCounter(g, 1, 30);
            drawHealthCounter(g, 1, 30);
            drawMoneyCounter(g, 1, 30);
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
            drawEnergyCounter(g, 320 - barHeight + 3, 30);
            drawScoreCounter(g, 320 - barHeight + 3, 60);
            footerDirty = false;
        }
        drawCursorOverlay(g);
        drawProjectiles(g);
    ////////////////
        drawArcs(g);
    }

    /**
     * State 14 screen: the map with a centred label bar; fire there starts play.
     */
    private void drawTitle(Graphics g)
    {
        g.setColor(0);
        drawMenuBar(g, getString("62"));
    }

    /**
     * In portrait, each layer method draws only for the states it handles, so calling all three
     * draws the right screen. In landscape only the rotate image is shown, centred on black.
     */
    public final void paint(Graphics g)
    {
        g.setFont(font);
        if (getWidth() <= getHeight()) {
            // paint screen per usual
            drawScreen(g);
            paintSplash(g);
            paintMenus(g);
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

    /**
     * Sound, music and vibration on, each volume at 50.
     */
    private static void initOptionDefaults()
    {
        soundEnabled = true;
        soundVolume = 50;
        musicEnabled = true;
        musicVolume = 50;
        vibrationEnabled = true;
    }

    /**
     * Creates store "A" and, if it is empty, writes the current options as its first record; a
     * fresh store gives that record id 1, which saveOptions overwrites. Layout: sound on, sound
     * volume, music on, music volume, vibration on, highest unlocked level.
     */
    private static void ensureOptionsRecord()
    {
        try
        {
            optionsStore = RecordStore.openRecordStore("A", true);
            if(optionsStore.getNumRecords() == 0)
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytearrayoutputstream);
                out.writeBoolean(soundEnabled);
                out.writeByte(soundVolume);
                out.writeBoolean(musicEnabled);
                out.writeByte(musicVolume);
                out.writeBoolean(vibrationEnabled);
                out.writeInt(maxUnlockedLevel);
                optionsStore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            }
            optionsStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Reads the first record of store "A" in the layout ensureOptionsRecord writes. Any failure,
     * such as a missing store, resets to defaults and creates the store.
     */
    private void loadOptions()
    {
        boolean flag = true;
        try
        {
            optionsStore = RecordStore.openRecordStore("A", false);
            RecordEnumeration recordenumeration = optionsStore.enumerateRecords(null, null, false);
            byte record[] = optionsStore.getRecord(recordenumeration.nextRecordId());
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
            soundEnabled = datainputstream.readBoolean();
            soundVolume = datainputstream.readByte();
            musicEnabled = datainputstream.readBoolean();
            musicVolume = datainputstream.readByte();
            vibrationEnabled = datainputstream.readBoolean();
            maxUnlockedLevel = datainputstream.readInt();
            optionsStore.closeRecordStore();
        }
        catch(Exception e)
        {
            flag = false;
        }
        if(!flag)
        {
            initOptionDefaults();
            ensureOptionsRecord();
        }
    }

    /**
     * Overwrites record 1 with the current options; failures are ignored.
     */
    private static void saveOptions()
    {
        try
        {
            optionsStore = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytearrayoutputstream);
            out.writeBoolean(soundEnabled);
            out.writeByte(soundVolume);
            out.writeBoolean(musicEnabled);
            out.writeByte(musicVolume);
            out.writeBoolean(vibrationEnabled);
            out.writeInt(maxUnlockedLevel);
            optionsStore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            optionsStore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    // A slot whose first value is -1979 is empty; its other values are not stored.
    private void writeGameState(DataOutputStream out)
        throws IOException
    {
        // The layout must match readGameState field for field. pausedState is stored and read back
        // into nextState, so after loading, fire on the state 14 screen leads there.
        out.writeInt(currentLevel);
        out.writeInt(waveNumber);
        out.writeInt(pausedState);
        out.writeInt(cursorGridX);
        out.writeInt(cursorGridY);
        out.writeInt(cameraX);
        out.writeInt(cameraY);
        out.writeInt(score);
        out.writeInt(money);
        out.writeInt(baseHealth);
        out.writeInt(tech);
        out.writeInt(waveEntry);
        // A live enemy writes every field; a free slot writes only its -1979 marker.
        for(int l = 0; l < 40; l++)
        {
            out.writeInt(enemyX[l]);
            if(enemyX[l] != -1979)
            {
                out.writeInt(enemyY[l]);
                out.writeByte(enemyOffsetX[l]);
                out.writeByte(enemyOffsetY[l]);
                out.writeByte(enemyType[l]);
                out.writeInt(enemySpawnDelay[l]);
                out.writeByte(enemySpeed[l]);
                out.writeByte(enemyDirection[l]);
                out.writeByte(enemyClass[l]);
                out.writeByte(enemyPathIndex[l]);
                out.writeInt(enemyHealth[l]);
                out.writeInt(enemySlowTimer[l]);
            }
        }

        out.writeInt(spawnClock);
        for(int k1 = 0; k1 < 30; k1++)
        {
            out.writeInt(shotKind[k1]);
            if(shotKind[k1] != -1979)
            {
                out.writeInt(shotStartX[k1]);
                out.writeInt(shotStartY[k1]);
                out.writeInt(shotTargetX[k1]);
                out.writeInt(shotTargetY[k1]);
                out.writeInt(shotDistance[k1]);
                out.writeInt(shotX[k1]);
                out.writeInt(shotY[k1]);
                out.writeInt(shotSpeed[k1]);
                out.writeInt(shotDamage[k1]);
                out.writeInt(shotEnemy[k1]);
                out.writeInt(shotTower[k1]);
            }
        }

        // Towers store only type, level and timers; their derived stats are recomputed on load.
        for(int j2 = 0; j2 < 200; j2++)
        {
            out.writeInt(towerX[j2]);
            if(towerX[j2] != -1979)
            {
                out.writeInt(towerY[j2]);
                out.writeByte(towerType[j2]);
                out.writeByte(towerLevel[j2]);
                out.writeInt(towerReloadTimer[j2]);
                out.writeByte(towerBuildTimer[j2]);
                out.writeBoolean(towerCharging[j2]);
            }
        }

        // The block grid is saved whole, so the cells marked under towers come back too.
        for(int k2 = 0; k2 < gridColumns; k2++)
        {
            for(int l2 = 0; l2 < gridRows; l2++)
                out.writeByte(map[k2][l2]);

        }

        // Energy is not stored; readGameState recomputes it.
        out.writeInt(shopPurchasesLeft);
        out.writeInt(pendingWaveEntry);
    }

    /**
     * Replaces store "C" with a single record. Deleting first keeps exactly one save, and a failed
     * write deletes the store again so no partial save remains.
     */
    private void saveGame()
    {
        deleteSavedGame();
        try
        {
            saveStore = RecordStore.openRecordStore("C", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytearrayoutputstream);
            writeGameState(out);
            saveStore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            saveStore.closeRecordStore();
        }
        catch(Exception exception)
        {
            deleteSavedGame();
        }
        finally
        {
            if(saveStore != null)
                try
                {
                    saveStore.closeRecordStore();
                }
                catch(Exception ex) { }
        }
    }

    /**
     * Deleting a store that does not exist throws, and that is ignored.
     */
    private static void deleteSavedGame()
    {
        try
        {
            RecordStore.deleteRecordStore("C");
        }
        catch(Exception e) { }
    }

    /**
     * Restores a save written by writeGameState. restartGame must run right after the level number
     * is read: it loads that level's map, path and waves and empties every pool, so the saved
     * objects then fill clean arrays.
     */
    private void readGameState(DataInputStream in)
        throws IOException
    {
        currentLevel = in.readInt();
        restartGame();
        waveNumber = in.readInt();
        nextState = in.readInt();
        cursorGridX = in.readInt();
        cursorGridY = in.readInt();
        cameraX = in.readInt();
        cameraY = in.readInt();
        score = in.readInt();
        money = in.readInt();
        baseHealth = in.readInt();
        tech = in.readInt();
        waveEntry = in.readInt();
        for(int i = 0; i < 40; i++)
        {
            enemyX[i] = in.readInt();
            if(enemyX[i] != -1979)
            {
                enemyY[i] = in.readInt();
                enemyOffsetX[i] = in.readByte();
                enemyOffsetY[i] = in.readByte();
                enemyType[i] = in.readByte();
                enemySpawnDelay[i] = in.readInt();
                enemySpeed[i] = in.readByte();
                enemyDirection[i] = in.readByte();
                enemyClass[i] = in.readByte();
                enemyPathIndex[i] = in.readByte();
                enemyHealth[i] = in.readInt();
                enemySlowTimer[i] = in.readInt();
                // The fixed-point position is rebuilt from the integer pixels, which drops any
                // fraction.
                enemyFixedX[i] = enemyX[i] * 10;
                enemyFixedY[i] = enemyY[i] * 10;
                assignEnemySprite(i);
                updateEnemySize(i);
            }
        }

        spawnClock = in.readInt();
        for(int j = 0; j < 30; j++)
        {
            shotKind[j] = in.readInt();
            if(shotKind[j] != -1979)
            {
                shotStartX[j] = in.readInt();
                shotStartY[j] = in.readInt();
                shotTargetX[j] = in.readInt();
                shotTargetY[j] = in.readInt();
                shotDistance[j] = in.readInt();
                shotX[j] = in.readInt();
                shotY[j] = in.readInt();
                shotSpeed[j] = in.readInt();
                shotDamage[j] = in.readInt();
                shotEnemy[j] = in.readInt();
                shotTower[j] = in.readInt();
            }
        }

        // drawOrder is rebuilt by inserting each loaded tower in y order.
        fillEmpty(drawOrder);
        for(int l = 0; l < 200; l++)
        {
            towerX[l] = in.readInt();
            if(towerX[l] != -1979)
            {
                towerY[l] = in.readInt();
                towerType[l] = in.readByte();
                towerLevel[l] = in.readByte();
                towerReloadTimer[l] = in.readInt();
                towerBuildTimer[l] = in.readByte();
                towerCharging[l] = in.readBoolean();
                towerRange[l] = getTowerRange(towerType[l], towerLevel[l]);
                towerDamage[l] = getTowerDamage(towerType[l], towerLevel[l]);
                towerReloadTime[l] = getTowerReloadTime(towerType[l], towerLevel[l]);
                towerShotSpeed[l] = getTowerShotSpeed(towerType[l]);
                towerEnergy[l] = getTowerEnergy(towerType[l], towerLevel[l]);
                towerTargetClass[l] = getTowerTargetClass(towerType[l]);
                assignTowerSprite(l);
                updateTowerSize(l);
                insertTowerSorted(l);
            }
        }

        for(int i1 = 0; i1 < gridColumns; i1++)
        {
            for(int j1 = 0; j1 < gridRows; j1++)
                map[i1][j1] = in.readByte();

        }

        shopPurchasesLeft = in.readInt();
        pendingWaveEntry = in.readInt();
        // Energy follows from the restored towers.
        energy = computeIncome();
    }

    /**
     * Loads the first record of store "C"; failures are ignored.
     */
    private void loadGame()
    {
        try
        {
            saveStore = RecordStore.openRecordStore("C", false);
            RecordEnumeration recordenumeration = saveStore.enumerateRecords(null, null, false);
            byte record[] = saveStore.getRecord(recordenumeration.nextRecordId());
            readGameState(new DataInputStream(new ByteArrayInputStream(record)));
            saveStore.closeRecordStore();
        }
        catch(Exception exception) { }
        finally
        {
            if(saveStore != null)
                try
                {
                    saveStore.closeRecordStore();
                }
                catch(Exception ex) { }
        }
    }

    /**
     * Reports whether store "C" exists and holds a record, closing it again; a missing store
     * counts as no save.
     */
    private static boolean hasSavedGame()
    {
        boolean flag = false;
        try
        {
            saveStore = RecordStore.openRecordStore("C", false);
            RecordEnumeration recordenumeration = saveStore.enumerateRecords(null, null, false);
            flag = recordenumeration.numRecords() > 0;
            saveStore.closeRecordStore();
            saveStore = null;
            System.gc();
        }
        catch(Exception exception)
        {
            flag = false;
        }
        if(saveStore != null)
            try
            {
                saveStore.closeRecordStore();
            }
            catch(Exception exception1) { }
        saveStore = null;
        System.gc();
        return flag;
    }

    private void clearHighScores()
    {
        scoreNames.removeAllElements();
        scoreValues.removeAllElements();
    }

    /**
     * Seeds five default entries sorted high to low; loadHighScores replaces them if store "B" has
     * records.
     */
    private void initHighScores()
    {
        clearHighScores();
        addHighScore("player", 1000);
        addHighScore("player", 5000);
        addHighScore("player", 10000);
        addHighScore("player", 15000);
        addHighScore("player", 20000);
        sortHighScores(scoreValues, scoreNames);
    }

    private void addHighScore(String name, int score)
    {
        scoreNames.addElement(name);
        scoreValues.addElement(new Integer(score));
    }

    /**
     * Swaps entries i and j in both vectors so each name stays with its score.
     */
    private static void swapScoreEntries(Vector scores, Vector names, int i, int j)
    {
        Integer scoreI = (Integer)scores.elementAt(i);
        Integer scoreJ = (Integer)scores.elementAt(j);
        String nameI = (String)names.elementAt(i);
        String nameJ = (String)names.elementAt(j);
        Integer scoreI_new = new Integer(scoreI.intValue());
        String nameI_new = new String(nameI);
        scores.setElementAt(scoreJ, i);
        names.setElementAt(nameJ, i);
        scores.setElementAt(scoreI_new, j);
        names.setElementAt(nameI_new, j);
        System.gc();
    }

    /**
     * Exchange sort, highest first: position i takes any larger score found after it. Scores 10,
     * 30, 20 become 30, 10, 20 and then 30, 20, 10, after which the lists are cut to the top five.
     */
    private void sortHighScores(Vector scores, Vector names)
    {
        for(int i = 0; i < scores.size() - 1; i++)
        {
            for(int j = i + 1; j < scores.size(); j++)
            {
                Integer scoreI = (Integer)scores.elementAt(i);
                Integer scoreJ = (Integer)scores.elementAt(j);
                if(scoreJ.intValue() > scoreI.intValue())
                    swapScoreEntries(scores, names, i, j);
            }

        }

        if(scores.size() > 5)
            do
            {
                scores.removeElementAt(5);
                names.removeElementAt(5);
            } while(scores.size() > 5);
    }

    /**
     * Reads every record of store "B" as a UTF name and an int score. The defaults are cleared
     * only when the store has records, and the list is then sorted and trimmed.
     */
    private void loadHighScores()
    {
        RecordStore recordstore = null;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            recordstore = RecordStore.openRecordStore("B", false);
            if(recordstore.getNumRecords() > 0)
            {
                clearHighScores();
                try
                {
                    RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
                    int recordId;
                    do
                    {
                        recordId = recordenumeration.nextRecordId();
                        byte record[] = recordstore.getRecord(recordId);
                        bytearrayinputstream = new ByteArrayInputStream(record);
                        datainputstream = new DataInputStream(bytearrayinputstream);
                        datainputstream.reset();
                        String name = datainputstream.readUTF();
                        int score = datainputstream.readInt();
                        addHighScore(name, score);
                        bytearrayinputstream = null;
                        datainputstream = null;
                    } while(recordenumeration.hasNextElement());
                    System.gc();
                    sortHighScores(scoreValues, scoreNames);
                }
                catch(RecordStoreNotOpenException e) { }
            }
        }
        catch(IOException e) { }
        catch(RecordStoreException e) { }
        finally
        {
            if(datainputstream != null)
                try
                {
                    datainputstream.close();
                }
                catch(IOException e) { }
            if(bytearrayinputstream != null)
                try
                {
                    bytearrayinputstream.close();
                }
                catch(IOException e) { }
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(RecordStoreException e) { }
        }
    }

    private static void collectGarbage()
    {
        System.gc();
    }

    /**
     * Returns null when the image cannot be created.
     */
    private static Image loadImage(String text)
    {
        Image image;
        image = null;
        collectGarbage();
        try
        {
            image = Image.createImage(text);
        }
        catch(Throwable throwable) { }
        collectGarbage();
        return image;
    }

    /**
     * Cuts an image into a grid of frames; width and height here are the column and row counts. A
     * null image gives a null sprite.
     */
    private static Sprite createSprite(Image image, int width, int height)
    {
        Sprite sprite = null;
        try
        {
            int cellWidth = image.getWidth() / width;
            int cellHeight = image.getHeight() / height;
            sprite = new Sprite(image, cellWidth, cellHeight);
        }
        catch(Exception exception) { }
        return sprite;
    }

    /**
     * Reads a resource char by char into textBuffer, turns those chars back into bytes and decodes
     * them with decodeUtf8. Returns true only if reading completed; a missing resource leaves
     * textBuffer empty.
     */
    private boolean readResourceText(String path)
    {
        boolean flag;
        flag = false;
        textBuffer.setLength(0);
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(path);
            InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
            int value;
            for(value = inputstreamreader.read(); value != -1; value = inputstreamreader.read())
                textBuffer.append((char)value);

            inputstreamreader.close();
            flag = true;
            collectGarbage();
        }
        catch(Exception exception) { }
        String decoded = decodeUtf8(textBuffer.toString().getBytes());
        textBuffer.setLength(0);
        textBuffer.append(decoded);
        collectGarbage();
        return flag;
    }

    /**
     * True when a rectangle in map pixels overlaps the area the camera shows. Bounds are
     * inclusive, and the bottom limit is cameraY + 320 - barHeight.
     */
    private static boolean isInView(int x, int y, int width, int height)
    {
        if(x > cameraX + 240)
            return false;
        if(x + width < cameraX)
            return false;
        if(y > cameraY + 320 - barHeight)
            return false;
        return y + height >= cameraY;
    }

    /**
     * Bounds are inclusive, so a rectangle of width rw accepts rw + 1 columns.
     */
    public static final boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh)
    {
        if(px >= rx && px <= rx + rw && py >= ry && py <= ry + rh)
            return true;
        return false;
    }

    /**
     * Returns -(limit - 1)..limit - 1. randomNonNegative returns 0..limit - 1, so with limit 1 it
     * is always 0.
     */
    private static int randomSigned(int limit)
    {
        return random.nextInt() % limit;
    }

    private static int randomNonNegative(int limit)
    {
        return Math.abs(random.nextInt() % limit);
    }

    /**
     * Tracks which effect players are playing, matching players by identity.
     */
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        if(event == PlayerListener.STARTED)
        {
            for(int i = 0; i < 2; i++)
                if(player == players[i])
                    playerPlaying[i] = true;

        }
        if(event == PlayerListener.END_OF_MEDIA)
        {
            for(int j = 0; j < 2; j++)
                if(player == players[j])
                    playerPlaying[j] = false;

        }
    }

    /**
     * Plays sound soundId on effect player playerIndex. A new sound is dropped while any player
     * still plays, unless its priority is higher than the last one started; every caller passes 0,
     * so no effect cuts off another. The slot's player is recreated when it last played a
     * different resource, otherwise it is rewound.
     */
    private void playSound(int playerIndex, int soundId, int priority)
    {
        if(!soundEnabled)
            return;
        String resource = getSoundPath(soundId);
        try
        {
            // A sound does not interrupt a playing one started with an equal or higher priority.
            for(int i = 0; i < 2; i++)
                if(players[i] != null && playerPlaying[i] && priority <= soundPriority)
                    return;

            // Paths come from getSoundPath's string literals, so comparing references detects a
            // change of sound.
            if(playerResources[playerIndex] != resource && players[playerIndex] != null)
            {
                stopPlayer(players[playerIndex]);
                closePlayer(players[playerIndex]);
                players[playerIndex] = null;
            }
            if(players[playerIndex] == null)
            {
                InputStream inputstream = getClass().getResourceAsStream(resource);
                playerResources[playerIndex] = resource;
                players[playerIndex] = Manager.createPlayer(inputstream, "audio/x-wav");
                players[playerIndex].addPlayerListener(this);
                players[playerIndex].realize();
                players[playerIndex].prefetch();
            }
            else
            {
                stopPlayer(players[playerIndex]);
                players[playerIndex].setMediaTime(0L);
            }
            ((VolumeControl)players[playerIndex].getControl("VolumeControl")).setLevel(soundVolume);
            players[playerIndex].start();
            soundPriority = priority;
        }
        catch(Exception e) { }
    }

    /**
     * Replaces the music with a new MIDI resource. The priority argument is the loop count: -1 for
     * endless, 1 for once.
     */
    private void playMidi(String resource, int priority)
    {
        if(!musicEnabled)
            return;
        stopMidi();
        try
        {
            currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            currentPlayer.realize();
            currentPlayer.prefetch();
            setMidiVolume(musicVolume);
            currentPlayer.setLoopCount(priority);
            currentPlayer.start();
        }
        catch(Exception e) { }
    }

    private void setMidiVolume(int level)
    {
        if(currentPlayer != null)
            ((VolumeControl)currentPlayer.getControl("VolumeControl")).setLevel(level);
    }

    /**
     * True when the music player's state is STARTED (400).
     */
    private boolean isMidiPlaying()
    {
        if(currentPlayer == null)
            return false;
        return (currentPlayer.getState() & 0x190) == 400;
    }

    /**
     * Vibrates for duration milliseconds at level 100 when vibration is on; errors from the device
     * call are ignored.
     */
    private static void vibrate(int duration)
    {
        if(!vibrationEnabled)
            return;
        try
        {
            DeviceControl.startVibra(100, duration);
        }
        catch(Exception exception) { }
    }

    /**
     * Stops and releases the music player so a new one can be created.
     */
    public final void stopMidi()
    {
        try
        {
            if(currentPlayer != null)
            {
                currentPlayer.stop();
                currentPlayer.deallocate();
                currentPlayer.close();
                currentPlayer = null;
                collectGarbage();
            }
        }
        catch(Exception e) { }
    }

    /**
     * Stops a started player and waits until its state leaves STARTED.
     */
    private static void stopPlayer(Player player)
    {
        if(player != null)
        {
            if(player.getState() == 400)
                try
                {
                    player.stop();
                }
                catch(Exception e) { }
            while(player.getState() == 400) ;
        }
    }

    private static void closePlayer(Player player)
    {
        player.close();
    }

    /**
     * Builds the high-score screen. Rows are the font height plus 6, with at most six rows fitting
     * in 280 pixels, and the box is centred vertically. With font height 14, 280 / 20 = 14 is
     * capped at 6, giving a 120-pixel box starting at y 100.
     */
    private void createHighScoreScreen()
    {
        contentWidth = 240 - 2 * margin;
        int lineHeight = (getLineCount() << 1) + font.getHeight();
        int visibleLines = 280 / lineHeight;
        if(visibleLines > 6)
            visibleLines = 6;
        int boxHeight = visibleLines * lineHeight;
        highScoreScreen = new MapScene("StarDefence", this, font, -6, -7, 1, margin, (320 - boxHeight) / 2, contentWidth, boxHeight, getWidth(), getHeight());
        highScoreScreen.setTitleX(margin + 7);
        highScoreScreen.setTitleY(((320 - boxHeight) / 2 + fontHeight) + 3 + 1);
        highScoreScreen.setTextX(margin + 7);
        highScoreScreen.setTextY((highScoreScreen.titleY + (getMargin() << 1)) + font.getHeight() + 2);
        highScoreScreen.textColor = 0xffffff;
        highScoreScreen.titleColor = 0xffffff;
        highScoreScreen.footerX = margin + 10;
        highScoreScreen.footerY = ((320 - boxHeight) + 3 * font.getHeight()) + fontHeight + 3;
        highScoreScreen.footerWidth = contentWidth - 20;
        highScoreScreen.footerColor = 0xfa8b02;
    }

    /**
     * Draws the framed high-score panel using the same row arithmetic as createHighScoreScreen,
     * with one title row above the rows and arrows above and below.
     */
    public final void paintStatusBar(Graphics g) {
        paintMenuBackground(g);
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
        String title = getString("56");
        drawClippedText(g, title, panelY + 4, panelX + getMargin(), 240 - panelX);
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

    /**
     * Highlighted-row fill inside a one-pixel black outline.
     */
    public final void fillPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xFA8B02);
        g.fillRect(x + 2, y + 2, width - 3, height - 3);
        g.setColor(0x000000);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(0x000000);
    }

    /**
     * Left and right soft-key labels drawn in this canvas's style.
     */
    public final void drawLabel(Graphics g, String label) {
        drawSoftKey(g, label, true);
    }

    public final void drawPlainLabel(Graphics g, String label) {
        drawSoftKey(g, label, false);
    }

    /**
     * Row background. A pressed row gets a bright top line and fill, a highlighted one a different
     * fill, and the rest the panel fill.
     */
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

    /**
     * Fixed spacing constants for the high-score layout; getLineCount() << 1 adds 6 pixels to
     * every row height.
     */
    public final int getMargin() {
        return 3;
    }

    public final int getSpacing() {
        return 3;
    }

    public final int getLineCount() {
        return 3;
    }

    /**
     * Label keys for items 0..12; any other index returns null.
     */
    public final String getMenuLabel(int index) {
        switch (index) {
            case 0:
                return getString("34");
            case 1:
                return getString("33");
            case 2:
                return getString("32");
            case 3:
                return getString("31");
            case 4:
                return getString("30");
            case 5:
                return getString("29");
            case 6:
                return getString("28");
            case 7:
                return getString("27");
            case 8:
                return getString("26");
            case 9:
                return getString("25");
            case 10:
                return getString("53");
            case 11:
                return getString("24");
            case 12:
                return getString("23");
            default:
                return null;
        }
    }

    /**
     * Brings this canvas back, drops the high-score screen and slides to the main menu with item 5
     * highlighted, the item that opened it.
     */
    public final void enterMenu(boolean isTransition) {
        Display.getDisplay(AdMidlet.instance).setCurrent(this);
        highScoreScreen = null;
        collectGarbage();
        menuIndex = 5;
        continueGame();
        if (isTransition) {
            clearKeysAndRepaint();
        }
    }

    private static void clearLevelData() {
        map = null;
        collectGarbage();
    }

    /**
     * Grid cells are 20 pixels, and the +10 rounds to the nearest cell. Sizes built from tiles
     * divide exactly: 15 tiles give 300 pixels and 15 columns.
     */
    private static void initLevelGrid(int widthPx, int heightPx) {
        mapPixelWidth = widthPx;
        mapHeightPixels = heightPx;
        gridColumns = (mapPixelWidth + 10) / 20;
        gridRows = (mapHeightPixels + 10) / 20;
        clearLevelData();
        map = new byte[gridColumns][gridRows];
    }

    /**
     * Writes one grid cell, ignoring positions outside the grid.
     */
    private static void setGridCell(int col, int row, byte value) {
        if (col < 0) return;
        if (row < 0) return;
        if (col >= gridColumns) return;
        if (row >= gridRows) return;
        map[col][row] = value;
    }

    /**
     * True when any cell of the width-by-height block at (col, row) holds value. Only the top-left
     * corner is bounds-checked, so callers keep the block inside the grid, as the 40-pixel cursor
     * clamp does.
     */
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

    /**
     * Loads level file "/<levelIndex>.b": char layer count, char width and char height in tiles,
     * then each layer after a leading char. Layer 0 is one more char and tile indices column by
     * column, where 0 leaves a cell empty. Layer 1 is block bytes row by row for the grid, and
     * layer 2 is waypoints and the wave table. A read error stops loading silently.
     */
    private void loadLevel(int levelIndex) {
        try {
            unloadLayers();
            layerManager = new LayerManager();
            String resourcePath = "/" + levelIndex + ".b";
            InputStream inputStream = getClass().getResourceAsStream(resourcePath);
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
                        int cols = mapWidthTiles;
                        for (int row = 0; row < rows; row++) {
                            for (int col = 0; col < cols; col++) {
                                byte blockVal = dataInputStream.readByte();
                                setGridCell(col, row, blockVal);
                            }
                        }
                        break;
                    //Path and wave layer
                    case 2:
                        // Waypoints come as index, x and y, so they may be listed in any order;
                        // indices must stay below 15.
                        int pointCount = dataInputStream.readShort();
                        for (int i3 = 0; i3 < pointCount; i3++) {
                            int pointIndex = dataInputStream.readChar();
                            pathX[pointIndex] = dataInputStream.readInt();
                            pathY[pointIndex] = dataInputStream.readInt();
                        }

                        // Load wave data
                        int entryCount = dataInputStream.readShort();
                        // Each wave entry is six chars: enemy type, entry index, group size,
                        // spacing, delay before the next entry, and starting waypoint.
                        for (int i3 = 0; i3 < entryCount; i3++) {
                            byte enemyType = (byte) dataInputStream.readChar();
                            int entryIndex = dataInputStream.readChar();
                            int groupSize = dataInputStream.readChar();
                            byte spacing = (byte) dataInputStream.readChar();
                            byte nextDelay = (byte) dataInputStream.readChar();
                            byte startPoint = (byte) dataInputStream.readChar();
                            setWaveEntry(entryIndex, groupSize, enemyType, spacing, nextDelay, startPoint);
                        }
                        break;
                    default:
                        break;
                }
            }
            dataInputStream.close();
            layerManager.append(mapLayer);
        } catch (Exception e) {
        }
    }

    private static void clearEffects() {
        fillEmpty(effectType);
    }

    /**
     * Counts the effects that must finish before the next wave starts. Type 2, the repeating
     * effect of type 0 towers, is left out so it never holds up a wave.
     */
    private static int countActiveEffects() {
        int count = 0;
        for (int i2 = 49; i2 >= 0; i2--) {
            if (effectType[i2] != -1979 && effectType[i2] != 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * Starts an effect after frameDelay effect frames: effectFrame begins at -frameDelay, and
     * paintEffects skips negative frames. placeTower stacks four pieces with delays 0..3 and
     * durations 8, 6, 4, 2, so the top piece appears last and vanishes first. Does nothing when
     * all 50 slots are in use.
     */
    private static void addEffect(int type, int x, int y, int frameDelay, int duration) {
        int freeSlot;
        if ((freeSlot = findFreeSlot(effectType)) == -1) return;
        effectType[freeSlot] = type;
        effectX[freeSlot] = x;
        effectY[freeSlot] = y;
        effectDuration[freeSlot] = duration;
        effectFrame[freeSlot] = -frameDelay;
    }

    /**
     * Advances effect frames on every third tick, 120 ms at 40 ms per tick, and frees an effect
     * once its frame reaches its duration.
     */
    private static void updateEffects() {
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

    /**
     * Draws each started effect with its type's sprite, culled by that sprite's size; frame
     * numbers wrap at the sprite's frame count.
     */
    private static void paintEffects(Graphics g) {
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

    /**
     * Sets the prices for this shop visit: repair 7 and tech 12, each doubled for every unlocked
     * tower type beyond the first. Three types give 28 and 48.
     */
    private static void setShopPrices() {
        int typeCount = getUnlockedTowerTypes();
        repairPrice = 7;
        techPrice = 12;
        for (int i1 = 1; i1 < typeCount; i1++) {
            repairPrice <<= 1;
            techPrice <<= 1;
        }
        repairsBought = 0;
        techBought = 0;
    }

    private static void resetShop() {
        shopPurchasesLeft = 0;
        repairsBought = 0;
        techBought = 0;
    }

    /**
     * Charges for the chosen items, caps base health at 100 and adds the tech. If the new tech
     * unlocks a tower type it raises the unlock flag; unlockedTowerTypes still holds the count
     * from when the panel opened.
     */
    private static void applyShopPurchases() {
        addMoney(-repairsBought * repairPrice);
        addMoney(-techBought * techPrice);
        baseHealth += repairsBought;
        if (baseHealth > 100) baseHealth = 100;
        tech += techBought;
        if (unlockedTowerTypes < getUnlockedTowerTypes()) newTowerUnlocked = true;
        repairsBought = 0;
        techBought = 0;
        screenState = 5;
    }

    private static void resetTowerArrays() {
        fillEmpty(towerX);
        fillEmpty(drawOrder);
        selectedTower = -1979;
    }

    private static int getUnlockedTowerTypes() {
        int count = 0;
        for (int level = 0; level < techUnlocks.length && tech / 5 >= level; level++) {
            count += techUnlocks[level];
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

    private static int getTowerShotSpeed(int type) {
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

    private static int getTowerReloadTime(int type, int level) {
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


    private static int getTowerPrice(int type, int level) {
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

    private static int getTowerEnergy(int type, int level) {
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

    private static int getTowerTargetClass(int type) {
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


    private static int getTowerIconSprite(int type) {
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

    private static int assignTowerSprite(int index) {
        switch (towerType[index]) {
            case 0:
                towerSprites[index] = sprites[4];
                break;
            case 1:
                towerSprites[index] = sprites[6];
                break;
            case 2:
                towerSprites[index] = sprites[8];
                break;
            case 3:
                towerSprites[index] = sprites[7];
                break;
            case 4:
                towerSprites[index] = sprites[5];
                break;
            case 5:
                towerSprites[index] = sprites[3];
                break;
            default:
                break;
        }
        return -1;
    }

    private String getTowerName(int index) {
        switch (index) {
            case 0:
                return getString("17");
            case 1:
                return getString("16");
            case 2:
                return getString("15");
            case 3:
                return getString("14");
            case 4:
                return getString("13");
            case 5:
                return getString("12");
            default:
                return "";
        }
    }

    private static void insertTowerSorted(int tower) {
        int freeSlot = findFreeSlot(drawOrder);
        drawOrder[freeSlot] = tower;
        // Bubble the new entry up so the draw order stays sorted by y
        for (int i2 = freeSlot; i2 > 0; i2--) {
            if (towerY[drawOrder[i2]] < towerY[drawOrder[i2 - 1]]) swapInts(drawOrder, i2, i2 - 1);
        }
    }

    private static void removeTowerFromDrawOrder(int tower) {
        for (int i2 = 0; i2 < 200; i2++) {
            if (drawOrder[i2] == tower) drawOrder[i2] = -1979;
        }
        compactArray(drawOrder);
    }

    private static void updateTowerSize(int index) {
        towerWidth[index] = towerSprites[index].getWidth();
        towerHeight[index] = towerSprites[index].getHeight();
    }

    private byte placeTower(int x, int y, int type) {
        int freeSlot;
        if ((freeSlot = findFreeSlot(towerX)) == -1) return 0;
        int energyNeeded = getTowerEnergy(type, 0);
        if (energy < energyNeeded && type != 0) return 2;
        int price = getTowerPrice(type, 0);
        if (money < price) return 1;
        towerType[freeSlot] = type;
        towerLevel[freeSlot] = 0;
        towerRange[freeSlot] = getTowerRange(towerType[freeSlot], towerLevel[freeSlot]);
        towerDamage[freeSlot] = getTowerDamage(towerType[freeSlot], towerLevel[freeSlot]);
        towerReloadTime[freeSlot] = getTowerReloadTime(towerType[freeSlot], towerLevel[freeSlot]);
        towerReloadTimer[freeSlot] = towerReloadTime[freeSlot];
        towerShotSpeed[freeSlot] = getTowerShotSpeed(towerType[freeSlot]);
        towerEnergy[freeSlot] = energyNeeded;
        towerTargetClass[freeSlot] = getTowerTargetClass(towerType[freeSlot]);
        towerBuildTimer[freeSlot] = 12;
        towerCharging[freeSlot] = false;
        assignTowerSprite(freeSlot);
        updateTowerSize(freeSlot);
        towerX[freeSlot] = x + 20 - towerWidth[freeSlot] / 2;
        towerY[freeSlot] = y + 20 - towerHeight[freeSlot] / 2 - 0;
        towerFrame[freeSlot] = 0;
        insertTowerSorted(freeSlot);
        addMoney(-price);
        selectTower(freeSlot);
        setGridCell(x / 20, y / 20, (byte) 2);
        setGridCell(x / 20 + 1, y / 20, (byte) 2);
        setGridCell(x / 20, y / 20 + 1, (byte) 2);
        setGridCell(x / 20 + 1, y / 20 + 1, (byte) 2);
        energy = computeIncome();
        addEffect(0, towerX[freeSlot] + towerWidth[freeSlot] / 2 - 20, towerY[freeSlot] + towerHeight[freeSlot] - 11, 0, 8);
        addEffect(0, towerX[freeSlot] + towerWidth[freeSlot] / 2 - 20, towerY[freeSlot] + towerHeight[freeSlot] - 22, 1, 6);
        addEffect(0, towerX[freeSlot] + towerWidth[freeSlot] / 2 - 20, towerY[freeSlot] + towerHeight[freeSlot] - 33, 2, 4);
        addEffect(0, towerX[freeSlot] + towerWidth[freeSlot] / 2 - 20, towerY[freeSlot] + towerHeight[freeSlot] - 44, 3, 2);
        playSound(0, 4, 0);
        return 0;
    }

    private byte tryUpgrade(int slot) {
        int newCost = getTowerEnergy(towerType[slot], towerLevel[slot] + 1),
                oldCost = getTowerEnergy(towerType[slot], towerLevel[slot]);
        if (energy < newCost - oldCost && towerType[slot] != 0) {
            return 2;
        }
        int goldCost = getTowerPrice(towerType[slot], towerLevel[slot] + 1)
                - getTowerPrice(towerType[slot], towerLevel[slot]);
        if (money < goldCost) {
            return 1;
        }
        towerLevel[slot]++;
        towerRange[slot] = getTowerRange(towerType[slot], towerLevel[slot]);
        towerDamage[slot] = getTowerDamage(towerType[slot], towerLevel[slot]);
        towerReloadTime[slot] = getTowerReloadTime(towerType[slot], towerLevel[slot]);
        towerShotSpeed[slot] = getTowerShotSpeed(towerType[slot]);
        towerEnergy[slot] = newCost;
        addMoney(-goldCost);
        selectTower(slot);
        energy = computeIncome();
        addEffect(0, towerX[slot] + towerWidth[slot] / 2 - 0x14,
                towerY[slot] + towerHeight[slot] - 0xb, 0, 8);
        addEffect(0, towerX[slot] + towerWidth[slot] / 2 - 0x14,
                towerY[slot] + towerHeight[slot] - 0x16, 1, 6);
        addEffect(0, towerX[slot] + towerWidth[slot] / 2 - 0x14,
                towerY[slot] + towerHeight[slot] - 0x21, 2, 4);
        addEffect(0, towerX[slot] + towerWidth[slot] / 2 - 0x14,
                towerY[slot] + towerHeight[slot] - 0x2c, 3, 2);
        playSound(0, 4, 0);
        return 0;
    }

    private static byte trySell(int slot) {
        if (towerType[slot] == 0 && energy < getTowerEnergy(towerType[slot], towerLevel[slot])) {
            return 2;
        }
        addMoney((getTowerPrice(towerType[slot], towerLevel[slot]) / 4) * 3);
        setGridCell((towerX[slot] + towerWidth[slot] / 2 - 0x14) / 20, (towerY[slot] + 0 + towerHeight[slot] / 2 - 0x14) / 20, (byte) 0);
        setGridCell((towerX[slot] + towerWidth[slot] / 2) / 20, (towerY[slot] + 0 + towerHeight[slot] / 2 - 0x14) / 20, (byte) 0);
        setGridCell((towerX[slot] + towerWidth[slot] / 2 - 0x14) / 20, (towerY[slot] + 0 + towerHeight[slot] / 2) / 20, (byte) 0);
        setGridCell((towerX[slot] + towerWidth[slot] / 2) / 20, (towerY[slot] + 0 + towerHeight[slot] / 2) / 20, (byte) 0);
        towerX[slot] = -1979;
        removeTowerFromDrawOrder(slot);
        selectTower(-1979);
        energy = computeIncome();
        return 0;
    }

    private static void drawRangeArcs(int slot) {
        for (int radius = towerRange[slot]; radius >= 20; radius -= 10) {
            int arc = addArc(towerX[slot] + towerWidth[slot] / 2, towerY[slot] + towerHeight[slot] / 2, radius, radius, randomNonNegative(360), randomNonNegative(30) + 300, 65280, -1979, true);
            setArcTurn(arc, 2, (radius % 20 != 0 ? 1 : -1) * 10);
            setArcOwner(slot, arc);
        }
    }

    private static void selectTower(int index) {
        removeArcsByOwner(selectedTower);
        if (index != -1979) {
            drawRangeArcs(index);
        }
        selectedTower = index;
    }

    private static int sumTowerEnergy(boolean generators) {
        int total = 0;
        for (int i = 0; i < 200; i++) {
            if (towerX[i] != -1979) {
                if (towerType[i] == 0 && generators) {
                    total += towerEnergy[i];
                } else if (towerType[i] != 0 && !generators) {
                    total += towerEnergy[i];
                }
            }
        }
        return total;
    }

    private static int computeIncome() {
        int income = 0;
        for (int i = 0; i < 200; i++) {
            if (towerX[i] != -1979) {
                if (towerType[i] == 0) {
                    income += towerEnergy[i];
                } else {
                    income -= towerEnergy[i];
                }
            }
        }
        return income;
    }

    // Returns the slot centred on the tile at (x, y), or -1979 when there is none.
    private static int findTowerAt(int x, int y) {
        for (int i = 0; i < 200; i++) {
            if (towerX[i] == x + 0x14 - towerWidth[i] / 2
                    && towerY[i] == y + 0x14 - towerHeight[i] / 2 - 0) {
                return i;
            }
        }
        return -1979;
    }

    private static void measureGap(int tower, int enemy) {
        int dx = towerX[tower] - enemyX[enemy],
                dy = towerY[tower] - enemyY[enemy];
        Math.abs(dx);
        Math.abs(dy);
    }

    private static void fireShot(int tower, int enemy) {
        int startX = towerX[tower], startY = towerY[tower],
                endX = enemyX[enemy] + enemyWidth[enemy] / 2,
                endY = enemyY[enemy] + enemyHeight[enemy] / 2;
        if (towerType[tower] == 5) {
            switch (towerLevel[tower]) {
                case 1:
                    startX += 13;
                    startY -= 7;
                    startX += 16;
                    startY += 17;
                    break;
                case 2:
                    startX += 13;
                    startY -= 12;
                    startX += 16;
                    startY += 18;
                    break;
                default:
                    startX += 16;
                    startY += 0;
                    startX += 11;
                    startY += 10;
                    break;
            }
            endX = towerX[tower] + towerWidth[tower] / 2 + towerRange[tower];
            endY = towerY[tower] + towerHeight[tower] / 2 + towerRange[tower] - 10;
        } else if (towerType[tower] == 4) {
            switch (towerLevel[tower]) {
                case 1:
                    startX += 16;
                    startY += 9;
                    startX += 6;
                    startY += 5;
                    break;
                case 2:
                    startX += 11;
                    startY += 1;
                    startX += 11;
                    startY += 11;
                    break;
                default:
                    startX += 17;
                    startY += 10;
                    startX += 5;
                    startY += 4;
                    break;
            }
        } else {
            startX += towerWidth[tower] / 2;
            startY += towerHeight[tower] / 2;
        }
        addShot(startX, startY, endX, endY, towerType[tower], towerDamage[tower],
                towerShotSpeed[tower], tower, enemy);
    }

    private static void updateTowers() {
        int i;
        for (i = 0; i < 200; i++) {
            if (towerX[i] != -1979) {
                if (towerBuildTimer[i] > 0) {
                    towerBuildTimer[i]--;
                } else {
                    towerReloadTimer[i]--;
                    if (towerType[i] == 0) {
                        if (towerReloadTimer[i] <= 0) {
                            towerReloadTimer[i] = towerReloadTime[i];
                            addEffect(2, towerX[i] + 0x0d, towerY[i] + 0x05, 0, 4);
                        }
                    } else if (towerReloadTimer[i] <= 0 || towerReloadTimer[i] == towerReloadTime[i] / 2) {
                        int hit;
                        if ((hit = findEnemyIndex(towerX[i] + towerWidth[i] / 2 - towerRange[i],
                                towerY[i] + towerHeight[i] / 2 - towerRange[i],
                                towerX[i] + towerWidth[i] / 2 + towerRange[i],
                                towerY[i] + towerHeight[i] / 2 + towerRange[i],
                                towerTargetClass[i], 0)) != -1) {
                            measureGap(i, hit);
                            if (!towerCharging[i] && (towerType[i] == 4 || towerType[i] == 5)
                                    && towerReloadTimer[i] <= towerReloadTime[i] / 3) {
                                if (towerType[i] == 4) {
                                    switch (towerLevel[i]) {
                                        case 0:
                                            addEffect(3, towerX[i] + 0x11, towerY[i] + 0xa, 0,
                                                    towerReloadTime[i] / 2 * 40 / 120);
                                            break;
                                        case 1:
                                            addEffect(4, towerX[i] + 0x10, towerY[i] + 0x9, 0,
                                                    towerReloadTime[i] / 2 * 40 / 120);
                                            break;
                                        case 2:
                                            addEffect(5, towerX[i] + 0xb, towerY[i] + 0x1, 0,
                                                    towerReloadTime[i] / 2 * 40 / 120);
                                            break;
                                    }
                                } else if (towerType[i] == 5) {
                                    switch (towerLevel[i]) {
                                        case 0:
                                            addEffect(6, towerX[i] + 0x10, towerY[i] + 0, 0,
                                                    towerReloadTime[i] / 3 * 40 / 120 + 2);
                                            break;
                                        case 1:
                                            addEffect(7, towerX[i] + 0xd, towerY[i] - 0x7, 0,
                                                    towerReloadTime[i] / 3 * 40 / 120 + 2);
                                            break;
                                        case 2:
                                            addEffect(8, towerX[i] + 0xd, towerY[i] - 0xc, 0,
                                                    towerReloadTime[i] / 3 * 40 / 120 + 2);
                                            break;
                                    }
                                }
                                towerCharging[i] = true;
                                if (towerReloadTimer[i] != towerReloadTime[i] / 3) {
                                    towerReloadTimer[i] = towerReloadTime[i] / 3;
                                }
                            }
                            if (towerReloadTimer[i] <= 0 && (towerCharging[i] || (towerType[i] != 4 && towerType[i] != 5))) {
                                fireShot(i, hit);
                                towerReloadTimer[i] = towerReloadTime[i];
                                towerCharging[i] = false;
                            }
                        } else if (towerCharging[i]) {
                            towerCharging[i] = false;
                        }
                    }
                }
            }
        }
    }

    private static void paintSprites(Graphics g) {
        int i = 0;
        while (i < 200) {
            if (drawOrder[i] != -1979 && towerBuildTimer[drawOrder[i]] == 0 && isInView(towerX[drawOrder[i]], towerY[drawOrder[i]], towerWidth[drawOrder[i]], towerHeight[drawOrder[i]])) {
                towerSprites[drawOrder[i]].setFrame(towerLevel[drawOrder[i]] + towerFrame[drawOrder[i]] * 3);
                towerSprites[drawOrder[i]].setPosition(towerX[drawOrder[i]] - cameraX, towerY[drawOrder[i]] - cameraY + barHeight);
                towerSprites[drawOrder[i]].paint(g);
            }
            i++;
        }
    }

    private void refreshPanelValues() {
        int type = selectedTower == -1979 ? panelItem : towerType[selectedTower];
        int level;
        panelLevel = level = selectedTower == -1979 ? 0 : towerLevel[selectedTower];
        panelIconSprite = getTowerIconSprite(type);
        panelIconWidth = sprites[panelIconSprite].getWidth();
        panelIconHeight = sprites[panelIconSprite].getHeight();
        panelTowerName = getTowerName(type);
        panelTargetClass = getTowerTargetClass(type);
        currentDamage = getTowerDamage(type, level);
        currentRange = getTowerRange(type, level);
        currentSpeed = type == 0 ? 0 : 200 - getTowerReloadTime(type, level);
        currentEnergy = getTowerEnergy(type, level);
        currentPrice = getTowerPrice(type, level);
        if (level + 1 < 3) {
            nextDamage = getTowerDamage(type, level + 1);
            nextRange = getTowerRange(type, level + 1);
            nextSpeed = 200 - getTowerReloadTime(type, level + 1);
            nextEnergy = getTowerEnergy(type, level + 1);
            nextPrice = getTowerPrice(type, level + 1);
        }
    }

    private static void initPanelLayout() {
        panelX = 20;
        panelBottomGap = 18;
        textBuffer.setLength(0);
        textBuffer.append("00000");
        labelWidth = textBuffer.length() * (charSpacing + 1);
    }

    private void openPanel(int screen) {
        panelRefusal = 0;
        refusalTimer = 0;
        panelMode = screen;
        panelItem = 0;
        refreshPanelValues();
        unlockedTowerTypes = getUnlockedTowerTypes();
        switch (panelMode) {
            case 0:
            case 3:
                boxWidth = 240 - images[33].getWidth() - (labelWidth + 5);
                boxHeight = 18 + fontHeight + 4 + 4 + 1 + 52 + 3 + fontHeight + 2;
                break;
            case 2:
                boxWidth = 35 + 2 * (labelWidth + 4) + 20 + 2 + 18;
                boxHeight = 45;
                techFull = tech >= 75;
                healthFull = baseHealth >= 100;
                if (techFull || healthFull) {
                    boxHeight -= 13;
                    panelItem = techFull ? 1 : 0;
                }
                break;
            case 5:
                int iconWidth = 0;
                for (int i = 0; i < 16; i++) {
                    if (techUnlocks[i] == 1) {
                        iconWidth += 7;
                    } else {
                        iconWidth += 4;
                    }
                }
                boxWidth = 18 + iconWidth;
                boxHeight = 82;
                break;
        }
        panelY = 320;
        screenState = 23;
        flyoutX = -1979;
        if (panelImage != null) {
            panelImage = null;
            System.gc();
        }
        panelImage = Image.createImage(boxWidth + 1, boxHeight + 1);
        drawPanelImage();
        panelClosing = false;
        flyoutClosing = false;
        playSound(1, 0, 0);
    }

    private void closePanel(boolean animate) {
        panelClosing = true;
        flyoutClosing = true;
        screenState = 23;
        if (animate) {
            playSound(1, 1, 0);
        }
    }

    private void openUpgradeFlyout() {
        panelMode = 1;
        drawPanelImage();
        flyoutY = 9 + fontHeight + 1;
        flyoutEndX = panelX + boxWidth + 1;
        flyoutWidth = labelWidth + 2;
        flyoutHeight = 60;
        flyoutX = flyoutEndX - flyoutWidth;
        screenState = 23;
        if (flyoutImage != null) {
            flyoutImage = null;
            System.gc();
        }
        flyoutImage = Image.createImage(flyoutWidth + 1, flyoutHeight + 1);
        Graphics g = flyoutImage.getGraphics();
        g.setFont(font);
        drawSmallFrame(g);
        drawUpgradeValues(g);
        flyoutClosing = false;
    }

    private static void closeFlyout() {
        screenState = 23;
        flyoutClosing = true;
    }

    private void updatePanelAnimation() {
        if (screenState == 22) {
            refusalTimer -= 40;
            if (refusalTimer < 0) {
                refusalTimer = 0;
                panelRefusal = 0;
                drawPanelImage();
                screenState = 21;
                repaint();
            }
        }
        if (screenState != 23) {
            return;
        }
        if (flyoutX == -1979) {
            if (panelClosing) {
                footerDirty = true;
                panelY += 30;
                if (panelY >= 320) {
                    panelY = 320;
                    screenState = 5;
                }
                this.repaint();
                serviceRepaints();
            } else {
                panelY -= 30;
                if (panelY <= 320 - boxHeight - panelBottomGap + 5) {
                    panelY = 320 - boxHeight - panelBottomGap + 5;
                    screenState = 21;
                }
                footerDirty = true;
                this.repaint();
                serviceRepaints();
            }
        }
        if (flyoutX != -1979) {
            if (flyoutClosing) {
                flyoutX -= 5;
                if (flyoutX > flyoutEndX - flyoutWidth) {
                    return;
                }
                flyoutX = -1979;
                panelMode = 3;
                drawPanelImage();
            } else {
                flyoutX += 5;
                if (flyoutX >= flyoutEndX) {
                    flyoutX = flyoutEndX;
                    screenState = 21;
                }
            }
            this.repaint();
            serviceRepaints();
        }
    }

    private void handlePanelKey(int key) {
        if (panelRefusal != 0) {
            panelRefusal = 0;
            refusalTimer = 0;
            drawPanelImage();
            clearKeysAndRepaint();
        }
        if (screenState != 21) {
            return;
        }
        updateKeyStates(key);
        if (leftPressed) {
            switch (panelMode) {
                case 0:
                    if (panelItem - 1 >= 0) {
                        panelItem--;
                    }
                    refreshPanelValues();
                    break;
                case 1:
                    closeFlyout();
                    break;
                case 2:
                    if (panelItem == 1 && repairsBought > 0) {
                        repairsBought--;
                        break;
                    } else if (panelItem == 0 && techBought > 0) {
                        techBought--;
                    }
                    break;
                case 3:
                    panelMode = 4;
                    break;
            }
            drawPanelImage();
            clearKeysAndRepaint();
        }
        if (rightPressed) {
            switch (panelMode) {
                case 0:
                    if (panelItem + 1 <= unlockedTowerTypes) {
                        panelItem++;
                    }
                    refreshPanelValues();
                    break;
                case 2:
                    int itemsSelected = repairPrice * repairsBought + techPrice * techBought;
                    int totalItems = repairsBought + techBought;
                    if (panelItem == 1 && money - itemsSelected >= repairPrice && totalItems < shopPurchasesLeft && baseHealth + repairsBought < 100) {
                        repairsBought++;
                        break;
                    } else if (panelItem == 0 && money - itemsSelected >= techPrice && totalItems < shopPurchasesLeft && tech + techBought < 75) {
                        techBought++;
                    }
                    break;
                case 3:
                    if (towerLevel[selectedTower] + 1 < 3) {
                        openUpgradeFlyout();
                    }
                    break;
                case 4:
                    panelMode = 3;
                    break;
            }
            drawPanelImage();
            clearKeysAndRepaint();
        }
        if (upPressed) {
            switch (panelMode) {
                case 2:
                    if (!techFull && !healthFull) {
                        panelItem--;
                        if (panelItem < 0) {
                            panelItem = 1;
                        }
                    }
                    break;
            }
            drawPanelImage();
            clearKeysAndRepaint();
        }
        if (downPressed) {
            switch (panelMode) {
                case 2:
                    if (!techFull && !healthFull) {
                        panelItem++;
                        if (panelItem > 1) {
                            panelItem = 0;
                        }
                    }
                    break;
            }
            drawPanelImage();
            clearKeysAndRepaint();
        }
        if (firePressed) {
            switch (panelMode) {
                case 0:
                    panelRefusal = placeTower(cursorGridX, cursorGridY, panelItem);
                    break;
                case 1:
                    panelRefusal = tryUpgrade(selectedTower);
                    break;
                case 2:
                    applyShopPurchases();
                    break;
                case 4:
                    panelRefusal = trySell(selectedTower);
                    break;
            }
            if (panelRefusal != 0) {
                textBuffer.setLength(0);
                if (panelRefusal == 1) {
                    textBuffer.append(getString("10").toLowerCase());
                } else {
                    textBuffer.append(getString("9").toLowerCase());
                }
                textLayout.clear();
                if (!AdMidlet.simpleWrapping) {
                    lines = textLayout.wrapText(textBuffer.toString(), boxWidth - 36);
                } else {
                    lines = textLayout.wrapLinesSimple(textBuffer.toString(), boxWidth - 36);
                }
                drawPanelImage();
                refusalTimer = 920;
                screenState = 22;
            } else {
                closePanel(panelMode == 4 || panelMode == 2);
            }
            clearKeysAndRepaint();
        }
        if ((softLeftPressed || (zeroPressed && panelMode == 5))) {
            closePanel(true);
            clearKeysAndRepaint();
        }
    }

    private boolean handlePanelPointer(int x, int y) {
        if (screenState != 21) {
            return false;
        }
        switch (panelMode) {
            case 0:
            case 3:
                if (pointInRect(x, y, panelX + panelLeftArrowX, panelY + panelArrowY, 13, 9)) {
                    keyPressed(KEY_NUM4);
                }
                if (pointInRect(x, y, panelX + panelRightArrowX, panelY + panelArrowY, 13, 9)) {
                    keyPressed(KEY_NUM6);
                }
                if (pointInRect(x, y, panelX + panelIconX, panelY + panelIconY, sprites[panelIconSprite].getWidth(), sprites[panelIconSprite].getHeight())) {
                    keyPressed(KEY_NUM5);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            case 1:
                if (pointInRect(x, y, panelX + panelLeftArrowX, panelY + panelArrowY, 13, 9)) {
                    keyPressed(KEY_NUM4);
                }
                if (pointInRect(x, y, panelX + panelIconX, panelY + panelIconY, sprites[panelIconSprite].getWidth(), sprites[panelIconSprite].getHeight())) {
                    keyPressed(KEY_NUM5);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            case 2:
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(KEY_NUM5);
                }
                if (pointInRect(x, y, panelX + shopLeftArrowX, panelY + shopUpperRowY, 10, 10)) {
                    panelItem = 0;
                    keyPressed(KEY_NUM4);
                }
                if (pointInRect(x, y, panelX + shopRightArrowX, panelY + shopUpperRowY, 10, 10)) {
                    panelItem = 0;
                    keyPressed(KEY_NUM6);
                }
                if (pointInRect(x, y, panelX + shopLeftArrowX, panelY + shopLowerRowY, 10, 10)) {
                    panelItem = 1;
                    keyPressed(KEY_NUM4);
                }
                if (pointInRect(x, y, panelX + shopRightArrowX, panelY + shopLowerRowY, 10, 10)) {
                    panelItem = 1;
                    keyPressed(KEY_NUM6);
                }
                // falls through to the shared back-button check
            case 5:
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(KEY_NUM5);
                }
                return true;
            case 4:
                if (pointInRect(x, y, panelX + panelRightArrowX, panelY + panelArrowY, 13, 9)) {
                    keyPressed(KEY_NUM6);
                }
                if (pointInRect(x, y, panelX + panelIconX, panelY + panelIconY, sprites[panelIconSprite].getWidth(), sprites[panelIconSprite].getHeight())) {
                    keyPressed(KEY_NUM5);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            default:
                if (screenState == 24) {
                    sprites[51].getWidth();
                    sprites[51].getHeight();
                    if (pointInRect(x, y, 0, messageY, 240, messageHeight / 4) && pageIndex > 0) {
                        keyPressed(KEY_NUM2);
                    }
                    if (pointInRect(x, y, 0, messageY + messageHeight / 4 * 3, 240, messageHeight / 4) && pageIndex < pageCount - 1) {
                        keyPressed(KEY_NUM8);
                    }
                    if (pointInRect(x, y, 0, 0, 240, messageY)) {
                        keyPressed(KEY_NUM5);
                    }
                    return true;
                }
                return false;
        }
    }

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
		if (panelMode == 1) {
			g.setColor(0x6B5138);
			g.fillRect(boxWidth - 2, flyoutY + 1, 3, flyoutHeight - 1);
			int tmp = flyoutY + 4 + 4;
			g.drawImage(images[59], boxWidth - 4, tmp + 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 13, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 26, Graphics.TOP | Graphics.LEFT);
			g.drawImage(images[59], boxWidth - 4, tmp + 3 + 39, Graphics.TOP | Graphics.LEFT);
		}
	}

	private static void drawSmallFrame(Graphics g) {
		g.setColor(0x6B5138);
		g.fillRect(0, 0, flyoutWidth + 1, flyoutHeight + 1);
		g.setColor(0x000000);
		g.drawLine(0, 0, flyoutWidth - 1, 0);
		g.drawLine(flyoutWidth, 1, flyoutWidth, flyoutHeight - 1);
		g.drawLine(0, flyoutHeight, flyoutWidth - 1, flyoutHeight);
	}

	private void drawLabeledButton(Graphics g, String label, String value, boolean isDisabled) {
		textBuffer.setLength(0);
		textBuffer.append(value);
		int valueWidth = textBuffer.length() * (charSpacing + 1);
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
			drawDigits(textBuffer.toString(), x + colWidth + (totalWidth - colWidth - valueWidth) / 2, y - totalHeight + 2 + (totalHeight - 2 - digitHeight) / 2, g);
		}

		if (isDisabled && screenState == 21) {
			g.setColor(0xFF0000);
			g.drawRect(x + colWidth + 2, y - totalHeight + 3, totalWidth - colWidth - 5, totalHeight - 4);
		}
	}

	private static void drawTitleBar(Graphics g, int x, int y, int w, int h) {
		panelLeftArrowX = x;
		panelRightArrowX = x + w - 7 - 6;
		panelArrowY = y + (h - 9) / 2;
		if (panelMode == 0 && panelItem - 1 >= 0 || panelMode == 1 || panelMode == 3) {
			sprites[41].setFrame(0);
			sprites[41].setPosition(panelLeftArrowX, panelArrowY);
			sprites[41].paint(g);
		}
		if (panelMode == 0 && panelItem + 1 <= unlockedTowerTypes || panelMode == 4 || panelMode == 3 && towerLevel[selectedTower] + 1 < 3) {
			sprites[41].setFrame(1);
			sprites[41].setPosition(panelRightArrowX, panelArrowY);
			sprites[41].paint(g);
		}
		g.setColor(0x3D2A16);
		g.drawLine(x + 6 + 7, y, x + w - 13 - 1, y);
		g.drawLine(x + 6 + 7, y + fontHeight + 2, x + w - 13 - 1, y + fontHeight + 2);
		g.setColor(0x50371D);
		g.fillRect(x + 6 + 7, y + 1, w - 26, fontHeight + 1);
		if (panelMode == 3) {
			g.drawImage(images[46], x + 6 + 7 + 2, y + (h - 9) / 2, Graphics.TOP | Graphics.LEFT);
			if (towerLevel[selectedTower] + 1 < 3) {
				g.drawImage(images[44], x + w - 13 - 7 - 2, y + (h - 9) / 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		int width = font.stringWidth(panelTowerName);
		g.setColor(0xFFFFFF);
		g.drawString(panelTowerName, x + (w - width) / 2, y + (h - fontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	}

	private void drawPanelRow(Graphics g, int x, int y, int w, int h, String txt, int txtColor) {
		g.setColor(0x3D2A16);
		g.fillRect(x + 1, y, w - 2, h - 1);
		g.setColor(txtColor);
		g.drawRect(x + 1, y, w - 2, h - 1);
		g.setColor(0x50371D);
		g.drawLine(x + 1, y + h, x + w - 1, y + h);
		tileSprite(g, 49, 0, x, y, -1979, h, false);
		tileSprite(g, 49, 1, x + w, y, -1979, h, false);
		g.setColor(0xFFFFFF);
		textBuffer.setLength(0);
		textBuffer.append(txt);
		int width = textBuffer.length() * (charSpacing + 1);
		drawDigits(textBuffer.toString(), x + w - width - 1, y + 1, g);
	}

	private void drawSidePanel(Graphics g, int x, int y, int w) {
		sprites[43].setFrame(0);
		sprites[43].setPosition(x + w - 21 - 1, y);
		sprites[43].paint(g);
		sprites[43].setFrame(panelLevel >= 1 ? 0 : 1);
		sprites[43].setPosition(x + w - 7 * 2, y);
		sprites[43].paint(g);
		sprites[43].setFrame(panelLevel >= 2 ? 0 : 1);
		sprites[43].setPosition(x + w - 7 + 1, y);
		sprites[43].paint(g);
		g.setColor(0x000000);
		g.drawLine(x, y + sprites[43].getHeight() / 2, x + w - 21 - 3, y + 2);
		int _x = x;
		int _y = y + 4 + 1;
		int _w = w;
		if (panelIconSprite == 4) {
			g.drawImage(images[45], _x + _w - labelWidth - 1, _y, Graphics.TOP | Graphics.RIGHT);
		} else {
			g.drawImage(images[47], _x + _w - labelWidth - 1, _y, Graphics.TOP | Graphics.RIGHT);
		}
		drawPanelRow(g, _x + _w - labelWidth, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, currentDamage + "",
				0);
		drawPanelRow(g, _x + _w - labelWidth, _y + 13 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, currentRange + "", 0);
		drawPanelRow(g, _x + _w - labelWidth, _y + 26 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, currentSpeed + "", 0);
		// -1979 means no tower is selected
		int current = selectedTower == -1979 ? panelItem : towerType[selectedTower];
		drawPanelRow(g, _x + _w - labelWidth, _y + 39 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, currentEnergy + "",
				energy < currentEnergy && current != 0 && panelMode == 0 ? 0xFF0000 : 0x000000);
		_w = _w - labelWidth - 1 - 33 - 2;
		int _h = 55 + fontHeight + 2;
		g.setColor(0x50371D);
		g.fillRect(_x + 1, _y + 1, _w - 1, _h - 1);
		g.setColor(0x3D2A16);
		g.drawLine(_x + 1, _y, _x + _w - 1, _y);
		g.drawLine(_x, _y + 1, _x, _y + _h - 1);
		g.drawLine(_x + _w, _y + 1, _x + _w, _y + _h - 1);
		g.drawLine(_x + 1, _y + _h, _x + _w - 1, _y + _h);
		tileImage(g, 53, _x + 1, _y + 1, _w - 1, -1979, true);
		tileImage(g, 55, _x + 1, _y + 1, -1979, _h - 1, false);
		tileImage(g, 55, _x + _w - 1, _y + 1, -1979, _h - 1, false);
		tileImage(g, 53, _x + 1, _y + _h - 2, _w - 1, -1979, true);
		panelIconX = _x + (_w - panelIconWidth) / 2;
		panelIconY = _y + (_h - panelIconHeight) / 2;
		sprites[panelIconSprite].setFrame(panelLevel + (panelMode == 1 ? 1 : 0));
		sprites[panelIconSprite].setPosition(panelIconX, panelIconY);
		sprites[panelIconSprite].paint(g);
		int sx = _x + _w + 2 + 9;
		int sy = _y + 52 + 3;
		int sw = w - (_w + 1 + 9 + 1);
		int sh = fontHeight + 2;
		drawPanelRow(g, sx, sy, sw, sh, "", 0);
		if (panelTargetClass == 1 || panelTargetClass == 3) {
			sprites[57].setFrame(1);
		} else {
			sprites[57].setFrame(0);
		}
		sprites[57].setPosition(sx + (sw / 2 - 17) / 2, sy + (sh - 7) / 2);
		sprites[57].paint(g);
		if (panelTargetClass == 2 || panelTargetClass == 3) {
			sprites[57].setFrame(3);
		} else {
			sprites[57].setFrame(2);
		}
		sprites[57].setPosition(sx + sw / 2 + (sw / 2 - 17) / 2, sy + (sh - 7) / 2);
		sprites[57].paint(g);
	}

	private void drawUpgradeValues(Graphics g) {
		sprites[43].setFrame(0);
		sprites[43].setPosition(1, 3);
		sprites[43].paint(g);
		sprites[43].setFrame(panelLevel >= 0 ? 0 : 1);
		sprites[43].setPosition(7 + 1 + 1, 3);
		sprites[43].paint(g);
		sprites[43].setFrame(panelLevel >= 1 ? 0 : 1);
		sprites[43].setPosition(17, 3);
		sprites[43].paint(g);
		drawPanelRow(g, 0, 8 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, nextDamage + "", 0);
		drawPanelRow(g, 0, 8 + 13 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, nextRange + "", 0);
		drawPanelRow(g, 0, 8 + 13 * 2 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, nextSpeed + "", 0);
		int current = selectedTower == -1979 ? panelItem : towerType[selectedTower];
		drawPanelRow(g, 0, 8 + 13 * 3 + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, nextEnergy + "",
				energy < nextEnergy - currentEnergy && current != 0 ? 0xFF0000 : 0x000000);
	}

	private void drawShopRows(Graphics g, int x, int y, int w) {
		int offset = 0;

		if (!techFull) {
			if (panelItem == 0) {
				g.setColor(0x3D2A16);
				g.drawRect(x - 2, y - 2, w + 3, digitHeight + 4 + 1);
				g.setColor(0x50371D);
				g.fillRect(x - 1, y - 1, w + 2, digitHeight + 4);
			}
			offset = 15;
			g.drawImage(images[58], x, y, Graphics.TOP | Graphics.LEFT);
			drawPanelRow(g, x + 33 + 2, y, labelWidth, digitHeight + 2, techPrice + "$", 0);
			drawPanelRow(g, x + 33 + 2 + labelWidth + 4, y, labelWidth, digitHeight + 2, techBought + "x", 0);
			shopLeftArrowX = x + 33 + 2 + labelWidth + 4 + labelWidth + 4;
			shopRightArrowX = x + 33 + 2 + labelWidth + 4 + labelWidth + 4 + 10 + 2;
			shopUpperRowY = y;
			shopLowerRowY = y + 15;
			sprites[54].setFrame(0);
			sprites[54].setPosition(shopLeftArrowX, shopUpperRowY);
			sprites[54].paint(g);
			sprites[54].setFrame(1);
			sprites[54].setPosition(shopRightArrowX, shopUpperRowY);
			sprites[54].paint(g);
		}

		if (!healthFull) {
			if (panelItem == 1) {
				g.setColor(0x3D2A16);
				g.drawRect(x - 2, y + offset - 2, w + 3, digitHeight + 4 + 1);
				g.setColor(0x50371D);
				g.fillRect(x - 1, y + offset - 1, w + 2, digitHeight + 4);
			}
			g.drawImage(images[56], x, y + offset, Graphics.TOP | Graphics.LEFT);
			drawPanelRow(g, x + 33 + 2, y + offset, labelWidth, digitHeight + 2, repairPrice + "$", 0);
			drawPanelRow(g, x + 33 + 2 + labelWidth + 4, y + offset, labelWidth, digitHeight + 2, repairsBought + "x", 0);
			sprites[54].setFrame(0);
			sprites[54].setPosition(shopLeftArrowX, shopLowerRowY);
			sprites[54].paint(g);
			sprites[54].setFrame(1);
			sprites[54].setPosition(shopRightArrowX, shopLowerRowY);
			sprites[54].paint(g);
		}
	}

	private void drawStatsPanel(Graphics g, int x, int y, int w) {
		int _x = x + w - labelWidth - 2;
		int _y = y;
		g.drawImage(images[58], x, y, Graphics.TOP | Graphics.LEFT);
		drawPanelRow(g, _x, _y, labelWidth, digitHeight + 2, tech + "", 0);
		_x = x;
		_y += 9;
		for (int i = 0; i < 16; i++) {
			if (techUnlocks[i] == 1) {
				sprites[52].setFrame(tech / 5 >= i ? 0 : 1);
				sprites[52].setPosition(_x, _y + 4);
				sprites[52].paint(g);
				_x += 7;
			} else {
				sprites[50].setFrame(tech / 5 >= i ? 0 : 1);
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
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, sumTowerEnergy(true) + "",
				0);
		_y += 13;
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2, labelWidth, digitHeight + 2, sumTowerEnergy(false) + "",
				0);
		_y += 13;
		drawPanelRow(g, x + w - labelWidth - 2, _y + (13 - digitHeight - 2) / 2 + 4, labelWidth, digitHeight + 2, energy + "",
				0);
		g.setColor(0x000000);
		g.drawLine(x + 3 + 33, _y + (13 - digitHeight - 2) / 2,
				x + w,
				_y + (13 - digitHeight - 2) / 2);
	}

	private void drawPanelImage() {
		Graphics g = panelImage.getGraphics();
		g.setFont(font);
		switch (panelMode) {
			case 5: {
				drawFrame(g);
				drawStatsPanel(g, 12, 9, boxWidth - 12 - 6);
				break;
			}
			case 2: {
				drawFrame(g);
				drawShopRows(g, 12, 9 + 4, boxWidth - 12 - 6);
				break;
			}
			case 0: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (panelRefusal != 0) {
					g.setColor(0xFF0000);
					textLayout.centered = true;
					textLayout.lineSpacing = 0;
					textLayout.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 1: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (panelRefusal != 0) {
					g.setColor(0xFF0000);
					textLayout.centered = true;
					textLayout.lineSpacing = 0;
					textLayout.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 3: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (panelRefusal != 0) {
					g.setColor(0xFF0000);
					textLayout.centered = true;
					textLayout.lineSpacing = 0;
					textLayout.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
			case 4: {
				drawFrame(g);
				drawTitleBar(g, 12, 9, boxWidth - 12 - 6, fontHeight + 4);
				if (panelRefusal != 0) {
					g.setColor(0xFF0000);
					textLayout.centered = true;
					textLayout.lineSpacing = 0;
					textLayout.drawPage(lines, 0, 21, (boxHeight - fontHeight) / 2, boxWidth - 36, boxHeight / 2, g);
				} else {
					drawSidePanel(g, 12, 9 + fontHeight + 4, boxWidth - 12 - 6);
				}
				break;
			}
		}
	}

	private void drawBottomInfo(Graphics g) {
		switch (panelMode) {
			case 5: {
				break;
			}
			case 1: {
				drawLabeledButton(g, getString("21"), (nextPrice - currentPrice) + "$",
						(nextPrice - currentPrice) > money);
				break;
			}
			case 4: {
				drawLabeledButton(g, getString("19"), ((currentPrice / 4) * 3) + "$", false);
				break;
			}
			case 2: {
				break;
			}
			case 3: {
				drawLabeledButton(g, getString("18"), "", false);
				break;
			}
			case 0: {
				drawLabeledButton(g, getString("22"), currentPrice + "$", (currentPrice) > money);
				break;
			}
		}
		g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[39], panelX - 1, panelY - 1, Graphics.TOP | Graphics.LEFT);
	}

	private static void drawFlyout(Graphics g) {
		g.drawImage(flyoutImage, flyoutX, panelY + flyoutY, Graphics.TOP | Graphics.LEFT);
	}

	private void drawInfoBar(Graphics g) {
		drawLabeledButton(g, getString("20"), (techBought + repairsBought) + "/" + shopPurchasesLeft,
				false);
		g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[39], panelX - 1, panelY - 1, Graphics.TOP | Graphics.LEFT);
	}

	private static void drawBottomIcons(Graphics g) {
		g.drawImage(panelImage, panelX, panelY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[37], panelX, panelY + boxHeight - 5, Graphics.TOP | Graphics.LEFT);
		g.drawImage(images[39], panelX - 1, panelY - 1, Graphics.TOP | Graphics.LEFT);
	}

	private void drawPanel(Graphics g) {
		g.setClip(0, barHeight, 240, 320 - barHeight);
		switch (panelMode) {
			case 0: {
				drawBottomInfo(g);
				break;
			}
			case 2: {
				drawInfoBar(g);
				break;
			}
			case 1: {
				drawFlyout(g);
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

	private static void initMessageLayout() {
		messageWidth = 210;
		messageHeight = 120;
		portraitWidth = 77;
		portraitHeight = 120;
		messageTextX = 58;
		messageTextWidth = messageWidth - messageTextX - 4;
		messageTextHeight = messageHeight - 24;
		messageTextHeight = messageTextHeight / (fontHeight + 1) * (fontHeight + 1);
		messageTextY = (messageHeight - messageTextHeight) / 2;
	}

	private void openMessage(boolean playSound, boolean newDialog) {
		shortMessage = newDialog;
		lines = null;
		System.gc();

		linesPerPage = messageTextHeight / (fontHeight + 1);
		textLayout.clear();

		if (AdMidlet.simpleWrapping) {
			lines = textLayout.wrapLinesSimple(textBuffer.toString(), messageTextWidth);
		} else {
			lines = textLayout.wrapText(textBuffer.toString(), messageTextWidth);
		}

		pageCount = (lines.size() - 2) / linesPerPage + ((lines.size() - 2) % linesPerPage > 0 ? 1 : 0);
		pageIndex = 0;
		messageX = -1979;
		screenState = 25;
		portraitX = -portraitWidth;
		messageY = 320 - messageHeight;
		portraitY = 320 - portraitHeight;
		messageClosing = false;
		messageClosed = false;
		if (playSound) {
			playSound(1, 0, 0);
		}
	}

	private void closeMessage() {
		messageClosing = true;
		screenState = 25;
		playSound(1, 1, 0);
	}

	private void updateMessageAnimation() {
		if (screenState != 25) {
			return;
		}

		// -1979: the text panel is not on screen
		if (messageX == -1979) {
			if (!messageClosed) {
				portraitX += 30;
				if (portraitX >= 0) {
					portraitX = 0;
					messageX = -messageWidth;
				}
				repaint();
				serviceRepaints();
				return;
			} else {
				portraitX -= 30;
				if (portraitX <= -portraitWidth) {
					portraitX = -portraitWidth;
					screenState = nextState;
				}
				footerDirty = true;
			}
		} else if (messageClosing) {
			messageX -= 30;
			if (messageX <= -messageWidth) {
				messageX = -1979;
				messageClosed = true;
			}
			footerDirty = true;
		} else {
			messageX += 30;
			if (messageX >= portraitX + portraitWidth / 3) {
				messageX = portraitX + portraitWidth / 3;
				screenState = 24;
			}
		}
		repaint();
		serviceRepaints();
	}

	private void handleMessageKey(int keyCode) {

		if (screenState != 24) {
			return;
		}

		updateKeyStates(keyCode);
		if (upPressed) {
			if (pageIndex > 0) {
				pageIndex--;
			}
			clearKeysAndRepaint();
		}

		if (downPressed) {
			if (pageIndex < pageCount - 1) {
				pageIndex++;
			}
			clearKeysAndRepaint();
		}

		if (firePressed) {
			closeMessage();
			clearKeysAndRepaint();
		}
	}

    private boolean handleMessagePointer(int x, int y) {
        if (screenState == 24) {
            if (pointInRect(x, y, 0, messageY, 240, messageHeight / 4) && pageIndex > 0) {
                keyPressed(KEY_NUM2);
            }
            if (pointInRect(x, y, 0, messageY + messageHeight / 4 * 3, 240, messageHeight / 4) && pageIndex < pageCount - 1) {
                keyPressed(KEY_NUM8);
            }
            if (pointInRect(x, y, 0, 0, 240, messageY)) {
                keyPressed(KEY_NUM5);
            }
            return true;
        }
        return false;
    }

    private static void drawPortrait(Graphics graphics) {

        graphics.drawImage(images[36], portraitX, portraitY, Graphics.TOP | Graphics.LEFT);

    }

    private static void drawMessageFrame(Graphics graphics) {
        graphics.setColor(0x6B5138);
        graphics.fillRect(messageX, messageY, messageWidth, messageHeight);
        graphics.setColor(0);
        graphics.drawLine(messageX + 1, messageY, messageX + messageWidth - 1, messageY);
        graphics.drawLine(messageX, messageY + 1, messageX, messageY + messageHeight - 1);
        graphics.drawLine(messageX + messageWidth, messageY + 1, messageX + messageWidth, messageY + messageHeight - 1);
        graphics.drawLine(messageX + 1, messageY + messageHeight, messageX + messageWidth - 1, messageY + messageHeight);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(messageX + 1, messageY + 2, messageX + messageWidth - 2, messageY + 2);
        graphics.drawLine(messageX + 1, messageY + 4, messageX + messageWidth - 2, messageY + 4);
        graphics.drawLine(messageX + 2, messageY + 1, messageX + 2, messageY + messageHeight - 2);
        graphics.drawLine(messageX + 4, messageY + 1, messageX + 4, messageY + messageHeight - 2);
        graphics.drawLine(messageX + 6, messageY + 1, messageX + 6, messageY + messageHeight - 2);
        graphics.drawLine(messageX + messageWidth - 2, messageY + 2, messageX + messageWidth - 2, messageY + messageHeight - 2);
        graphics.drawLine(messageX + 2, messageY + messageHeight - 2, messageX + messageWidth - 2, messageY + messageHeight - 2);
        graphics.drawImage(images[39], messageX - 1, messageY - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(images[38], messageX + messageWidth + 2, messageY - 1, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawMessagePage(Graphics graphics) {
        if (this.pageIndex > 0) {
            sprites[51].setFrame(1);
            sprites[51].setPosition(messageX + messageWidth / 2, messageY + 6);
            sprites[51].paint(graphics);
        }

        if (this.pageIndex < this.pageCount - 1) {
            sprites[51].setFrame(0);
            sprites[51].setPosition(messageX + messageWidth / 2, messageY + messageHeight - 4 - 6);
            sprites[51].paint(graphics);
        }
        int lineIndex = this.pageIndex * this.linesPerPage;

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        if (shortMessage) {
            this.textLayout.centered = true;
            this.textLayout.lineSpacing = 1;
            this.textLayout.drawPage(this.lines, lineIndex, messageX + messageTextX, messageY + messageHeight / 3, messageTextWidth, messageTextHeight, graphics);
        } else {
            this.textLayout.centered = false;
            this.textLayout.lineSpacing = 1;
            this.textLayout.drawPage(this.lines, lineIndex, messageX + messageTextX, messageY + messageTextY, messageTextWidth, messageTextHeight, graphics);
        }
    }

    private void drawMessage(Graphics graphics) {
        graphics.setClip(0, barHeight, 240, 320 - barHeight);
        if (messageX != -1979) {
            drawMessageFrame(graphics);
            drawMessagePage(graphics);
        }
        drawPortrait(graphics);

        graphics.setClip(0, barHeight, 240, 320 - 2 * barHeight);
    }

    private static void resetCamera() {
        cursorGridX = cursorStart;
        cursorGridY = cursorStart;
        cameraX = 0;
        cameraY = 0;
        money = 200;
        baseHealth = 100;
        tech = 0;
        energy = 0;
        cursorFrame = 0;
        cursorFrameTimer = 120;
        cursorSpriteWidth = sprites[60].getWidth();
    }

    private static void setViewCenter(int newX, int newY) {
        cursorGridX = newX;
        cursorGridY = newY;
        if (cursorGridX < 0) {
            cursorGridX = 0;
        }
        if (cursorGridX > mapPixelWidth - 40) {
            cursorGridX = mapPixelWidth - 40;
        }
        if (cursorGridY < 0) {
            cursorGridY = 0;
        }
        if (cursorGridY > mapHeightPixels - 40) {
            cursorGridY = mapHeightPixels - 40;
        }
        cameraX = cursorGridX - cursorStart;
        cameraY = cursorGridY - cursorStart;
        if (cameraX < 0) {
            cameraX = 0;
        }
        if (cameraX > mapPixelWidth - 240) {
            cameraX = mapPixelWidth - 240;
        }
        if (cameraY < 0) {
            cameraY = 0;
        }
        if (cameraY > mapHeightPixels - 320 + 2 * barHeight) {
            cameraY = mapHeightPixels - 320 + 2 * barHeight;
        }
    }

    private static void addScore(int amount) {
        score += amount;
        footerDirty = true;
    }

    private static void addMoney(int amount) {
        money += amount;
        headerDirty = true;
    }

    private static void damageBase(int amount) {
        vibrate(200);
        baseHealth -= amount;
        if (baseHealth < 0) {
            baseHealth = 0;
        }
        headerDirty = true;
    }

    private static boolean canPlaceTower(boolean checkTower) {
        boolean blocked1 = hasGridCell(cursorGridX / 20, cursorGridY / 20, 2, 2, (byte) 1);
        boolean blocked2 = hasGridCell(cursorGridX / 20, cursorGridY / 20, 2, 2, (byte) 2);
        if (checkTower) {
            boolean existingTower = findTowerAt(cursorGridX, cursorGridY) != -1979;
            if (blocked1 || (blocked2 && !existingTower)) {
                return false;
            }
            return true;
        } else if (blocked1 || blocked2) {
            return false;
        } else {
            return true;
        }
    }

    // Animates the map cursor and handles cursor movement and selection keys
    private void updateInput() {
        cursorFrameTimer -= 40;
        if (cursorFrameTimer < 0) {
            cursorFrameTimer = 120;
            if (cursorFrame == 2) {
                cursorFrame = -1;
            } else if (cursorFrame == -1) {
                cursorFrame = 0;
            } else {
                cursorFrame = (cursorFrame + 1) % 3;
            }
        }
        cursorLeft = (cursorKeys & 4) != 0;
        cursorRight = (cursorKeys & 32) != 0;
        cursorUp = (cursorKeys & 2) != 0;
        cursorDown = (cursorKeys & 64) != 0;
        cursorFire = (cursorKeys & 256) != 0;
        if (cursorRepeatTimer > 0) {
            cursorRepeatTimer--;
        }
        if (cursorRepeatTimer <= 0 && keyHeld) {
            cursorRepeatTimer = 5;
        }
        if (!keyHeld) {
            cursorRepeatTimer = 0;
        }
        if (cursorLeft && (cursorRepeatTimer == 5)) {
            setViewCenter(cursorGridX - 20, cursorGridY);
            selectTower(findTowerAt(cursorGridX, cursorGridY));
        }
        if (cursorRight && (cursorRepeatTimer == 5)) {
            setViewCenter(cursorGridX + 20, cursorGridY);
            selectTower(findTowerAt(cursorGridX, cursorGridY));
        }
        if (cursorUp && (cursorRepeatTimer == 5)) {
            setViewCenter(cursorGridX, cursorGridY - 20);
            selectTower(findTowerAt(cursorGridX, cursorGridY));
        }
        if (cursorDown && (cursorRepeatTimer == 5)) {
            setViewCenter(cursorGridX, cursorGridY + 20);
            selectTower(findTowerAt(cursorGridX, cursorGridY));
        }
        if (cursorFire) {
            cursorKeys = 0;
            if (selectedTower != -1979) {
                openPanel(3);
            } else {
                if (canPlaceTower(false)) {
                    openPanel(0);
                }
            }
        }
        if (zeroPressed) {
            cursorKeys = 0;
            openPanel(5);
            clearKeysAndRepaint();
        }
    }

    private void drawCursorOverlay(Graphics graphics) {
        if (screenState != 18 && screenState != 19 && screenState != 3) {
            graphics.setClip(0, barHeight, 240, 320);
            graphics.drawImage(images[33], 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            sprites[35].setFrame(screenState == 5 ? 0 : 1);
            sprites[35].setPosition(5, 309);
            sprites[35].paint(graphics);
            graphics.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        }
        if (screenState == 5) {
            // Frame 3 marks a cell where nothing can be placed
            sprites[60].setFrame(canPlaceTower(true) ? Math.abs(cursorFrame) : 3);
            sprites[60].setPosition(cursorGridX - cameraX + (40 - cursorSpriteWidth) / 2, barHeight + cursorGridY - cameraY + (40 - cursorSpriteWidth) / 2);
            sprites[60].paint(graphics);
        }
    }

    private static void resetEnemyArrays() {
    	fillEmpty( enemyX );
        fillEmpty( enemySlowTimer );
        maxPathIndex = 0;
        spawnClock = 0;
        animFrame = 0;
    }

    private static byte getEnemyClass(byte enemyKind) {
        switch (enemyKind) {
            case 5:case 7:
            	return 2;
            default:
            	return 1;
        }
    }

    private static int getEnemyMaxHealth(byte enemyType) {
    	switch( enemyType ) {
    		case 1: return 15;
    		case 2: return 50;
    		case 3: return 100;
    		case 4: return 250;
    		case 5: return 275;
    		case 6: return 450;
    		case 7: return 600;
    		case 8: return 900;
    	}
    	return 0;
    }

    private static int getEnemyBounty( byte enemyType ) {
        switch( enemyType ) {
            case 1: return 5;
            case 2: return 22;
            case 3: return 38;
            case 4: return 52;
            case 5: return 62;
            case 6: return 125;
            case 7: return 130;
            case 8: return 160;
        }
        return 0;
    }

    private static void assignEnemySprite(int index) {
        switch (enemyType[index]) {
            case 1 :
                GameScreen.enemySprites[index] = sprites[11];
                return;
            case 8 :
                GameScreen.enemySprites[index] = sprites[25];
                return;
            case 3 :
                GameScreen.enemySprites[index] = sprites[15];
                return;
            case 2 :
                GameScreen.enemySprites[index] = sprites[13];
                return;
            case 4 :
                GameScreen.enemySprites[index] = sprites[17];
                return;
            case 5 :
                GameScreen.enemySprites[index] = sprites[19];
                return;
            case 6 :
                GameScreen.enemySprites[index] = sprites[21];
                return;
            case 7 :
                GameScreen.enemySprites[index] = sprites[23];
                return;
        }
    }

    private static void updateEnemyDirection(int index) {
        enemyPathIndex[index]++;
        if( maxPathIndex < enemyPathIndex[index] )
            maxPathIndex = enemyPathIndex[index];
        if( pathX[enemyPathIndex[index]] == -1979 )
            return;
        int yOffset = 0;
        if( enemyType[index] > 3 ) {
            yOffset = enemyHeight[index] / 2;
        }
        if( Math.abs(enemyX[index] + enemyWidth[index] / 2 - pathX[enemyPathIndex[index]]) > Math.abs(enemyY[index] + enemyHeight[index] / 2 - pathY[enemyPathIndex[index]] - yOffset) ) {
            if( enemyX[index] > pathX[enemyPathIndex[index]] ) {
                enemyDirection[index] = 1;
            } else {
                enemyDirection[index] = 2;
            }
        } else {
            if( enemyY[index] < pathY[enemyPathIndex[index]] ) {
                enemyDirection[index] = 4;
            } else {
                enemyDirection[index] = 3;
            }
        }
    }

    private static void updateEnemySize(int index) {
        enemyWidth[index] = enemySprites[index].getWidth();
        enemyHeight[index] = enemySprites[index].getHeight();
    }

    private static void spawnEnemy( byte enemyType, byte spawnDelay, byte pathIndex ) {
        int slot;
        if( (slot = findFreeSlot( enemyX )) == -1 ) {
            return;
        }
        GameScreen.enemyType[slot] = enemyType;
        GameScreen.enemySpawnDelay[slot] = 20 * spawnDelay + randomSigned( 20 ) / (spawnDelay != 1 ? 1 : 2);
        enemySpeed[slot] = 10;
        GameScreen.enemyPathIndex[slot] = pathIndex;
        assignEnemySprite(slot);
        updateEnemySize(slot);
        GameScreen.enemyX[slot] = pathX[pathIndex] - enemyWidth[slot] / 2;
        GameScreen.enemyY[slot] = pathY[pathIndex] - enemyHeight[slot] / 2;
        updateEnemyDirection( slot );
        GameScreen.enemyOffsetX[slot] = (byte)randomSigned( 5 );
        GameScreen.enemyOffsetY[slot] = (byte)randomSigned( 5 );
        // Start just outside the map edge the enemy walks in from
        switch( GameScreen.enemyDirection[slot] ) {
            case 1 :
                GameScreen.enemyX[slot] = mapWidthTiles * 20;
                break;
            case 2 :
                GameScreen.enemyX[slot] = -enemyWidth[slot];
                break;
            case 3 :
                GameScreen.enemyY[slot] = mapHeightTiles * 20;
                break;
            case 4 :
                GameScreen.enemyY[slot] = -enemyHeight[slot];
        }
        enemyFixedX[slot] = GameScreen.enemyX[slot] * 10;
        enemyFixedY[slot] = GameScreen.enemyY[slot] * 10;
        enemyClass[slot] = getEnemyClass(enemyType);
        enemyHealth[slot] = getEnemyMaxHealth(enemyType);
        return;
    }

    private static int findEnemyIndex( int minX, int minY, int maxX, int maxY, int targetClass, int startIndex ) {
    	for( int i = startIndex; i < 40; ++i )
    		if( enemySpawnDelay[i] == 0 &&
    				enemyX[i] + enemyWidth[i] / 2 > minX &&
    				enemyY[i] + enemyHeight[i] / 2 > minY &&
    				enemyX[i] + enemyWidth[i] / 2 <  maxX &&
    				enemyY[i] + enemyHeight[i] / 2 <  maxY &&
    				( enemyClass[i] == targetClass || targetClass == 3 ) )
    			return i;
    	return -1;
    }

    private void damageEnemy( int index, int weapon, int damage ) {
        if( GameScreen.enemyX[index] == -1979 )
            return;
        GameScreen.enemyHealth[index] -= damage;
        if( GameScreen.enemyHealth[index] <= 0 ) {
            addScore( GameScreen.enemyType[index] * ( countNonEmpty(pathX) - GameScreen.enemyPathIndex[index] ) * ( GameScreen.currentLevel + 1 ) );
            addMoney( getEnemyBounty(GameScreen.enemyType[index]) );
            if( GameScreen.enemyType[index] != 1 ) {
                addEffect( 1, GameScreen.enemyX[index] + enemyWidth[index] / 2 - 10, GameScreen.enemyY[index] + enemyHeight[index] / 2 - 8, 0, 4 );
            }
            GameScreen.enemyX[index] = -1979;
            if( GameScreen.enemyType[index] == 1 ) {
                playSound( 1, 3, 0 );
            } else {
                playSound( 1, 2, 0 );
            }
        } else {
            switch( weapon ) {
                case 5 :
                    GameScreen.enemySlowTimer[index] = 20 * damage;
                    break;
            }
        }
    }

    private static void updateEnemies() {
    	if( screenState != 5 )
    		return;
        spawnClock += 10;
        animFrame = (animFrame + 1) % 6;
        // Only the first waiting enemy counts down towards its release
    	boolean firstWaiting = true;
    	for( int i = 0; i < 40; ++i )
    		if( GameScreen.enemyX[i] != -1979 )
    			if( GameScreen.enemySpawnDelay[i] == 0 ) {
    				if( GameScreen.enemySlowTimer[i] > 0 ) {
    					--GameScreen.enemySlowTimer[i];
    					if( GameScreen.enemySlowTimer[i] % 3 == 0 )
    						continue;
    				}
    				switch( GameScreen.enemyDirection[i] ) {
    				case 1:
    					GameScreen.enemyFixedX[i] -= GameScreen.enemySpeed[i];
    					break;
    				case 2:
    					GameScreen.enemyFixedX[i] += GameScreen.enemySpeed[i];
    					break;
    				case 3:
    					GameScreen.enemyFixedY[i] -= GameScreen.enemySpeed[i];
    					break;
    				case 4:
    					GameScreen.enemyFixedY[i] += GameScreen.enemySpeed[i];
    				}
    				GameScreen.enemyX[i] = GameScreen.enemyFixedX[i] / 10;
    				GameScreen.enemyY[i] = GameScreen.enemyFixedY[i] / 10;
    				if( pathX[GameScreen.enemyPathIndex[i]] >= GameScreen.enemyX[i] + enemyWidth[i] / 2 - GameScreen.enemySpeed[i] / 10 &&
    					pathX[GameScreen.enemyPathIndex[i]] <= GameScreen.enemyX[i] + enemyWidth[i] / 2 + GameScreen.enemySpeed[i] / 10 &&
    					pathY[GameScreen.enemyPathIndex[i]] >= GameScreen.enemyY[i] + enemyHeight[i] / 2 - GameScreen.enemySpeed[i] / 10 &&
    					pathY[GameScreen.enemyPathIndex[i]] <= GameScreen.enemyY[i] + enemyHeight[i] / 2 + GameScreen.enemySpeed[i] / 10 )
    					{
    						GameScreen.enemyX[i] = GameScreen.pathX[GameScreen.enemyPathIndex[i]] - enemyWidth[i] / 2;
    						GameScreen.enemyY[i] = GameScreen.pathY[GameScreen.enemyPathIndex[i]] - GameScreen.enemyHeight[i] / 2;
    						updateEnemyDirection(i);
    					}
    				if( GameScreen.enemyX[i] < -GameScreen.enemyWidth[i] ||
    					GameScreen.enemyY[i] < -GameScreen.enemyHeight[i] ||
    					GameScreen.enemyX[i] > mapWidthTiles * 20 ||
    					GameScreen.enemyY[i] > mapHeightTiles * 20 ) {
    						damageBase( GameScreen.enemyType[i] );
    						GameScreen.enemyX[i] = -1979;
    					}
    			} else if( firstWaiting ) {
    				firstWaiting = false;
    				if( GameScreen.enemySpawnDelay[i] < GameScreen.spawnClock / 10 ) {
    					GameScreen.enemySpawnDelay[i] = 0;
    					spawnClock = 0;
    				}
    			}
    }

    private static void drawHealthBars( Graphics g ) {
        for( int i = 0; i < 40; ++i )
            if( enemyX[i] != -1979 && enemySpawnDelay[i] == 0 &&
                    isInView( enemyX[i] + enemyOffsetX[i] - 1, enemyY[i] + enemyOffsetY[i] - 8 - 1, 15 + enemyType[i] + 1, 3 ) ) {
                g.setColor( 0 );
                g.drawRect( enemyX[i] + enemyOffsetX[i] - cameraX - 1, enemyY[i] + enemyOffsetY[i] - cameraY + barHeight - 8 - 1, 15 + enemyType[i] + 1, 3 );
                g.setColor( 0xFF0000 );
                g.fillRect( enemyX[i] + enemyOffsetX[i] - cameraX, enemyY[i] + enemyOffsetY[i] - cameraY + barHeight - 8, ( enemyHealth[i] << 8 << 8 ) / ( getEnemyMaxHealth( enemyType[i] ) << 8 ) * ( 15 + enemyType[i] << 8 ) >> 8 >> 8, 2 );
            }
    }

    private static void drawEnemies( Graphics g ) {
    	int frame = 0;
    	int xPos = 0;
    	int yPos = 0;
        int rightHandWidth = 0;
        int rightHandHeight = 0;
    	for( int i = 0; i < 40; ++i )
    		if( enemyX[i] != -1979 && enemySpawnDelay[i] == 0 ) {
    			if( enemyType[i] == 1 ) {
    				enemySprites[i].setFrame(GameScreen.animFrame / 3);
    			} else {
                    if( enemyType[i] == 5 ) {
                        rightHandWidth = 5;
                        rightHandHeight = 5;
                    } else if( enemyType[i] == 7 ) {
                        rightHandWidth = 15;
                        rightHandHeight = 11;
                    }
    				switch( GameScreen.enemyDirection[i] ) {
    				case 1: // Moving left
    					frame = GameScreen.animFrame / 3 % 2 + 0;
    					xPos = GameScreen.enemyWidth[i] - 0;
    					yPos = ( GameScreen.enemyHeight[i] - rightHandHeight ) / 2 - (( enemyType[i] == 7 ) ? 1 : 0);
    					enemySprites[i].setFrame(0);
    					break;
    				case 2: // Moving right
    					frame = GameScreen.animFrame / 3 % 2 + 4;
    					xPos = 0 - rightHandWidth;
    					yPos = ( GameScreen.enemyHeight[i] - rightHandHeight ) / 2 - (( enemyType[i] == 7 ) ? 1 : 0);
    					enemySprites[i].setFrame(2);
    					break;
    				case 3: // Moving up
    					frame = GameScreen.animFrame / 3 % 2 + 6;
    					xPos = ( GameScreen.enemyWidth[i] - rightHandWidth ) / 2 + (( enemyType[i] == 7 ) ? 1 : 0);
    					yPos = GameScreen.enemyHeight[i] - 0 + (( enemyType[i] == 7 ) ? 1 : 0);
    					enemySprites[i].setFrame(3);
    					break;
    				case 4: // Moving down
    					frame = GameScreen.animFrame / 3 % 2 + 2;
     					xPos = ( GameScreen.enemyWidth[i] - rightHandWidth ) / 2 + (( enemyType[i] == 7 ) ? 1 : 0);
     					yPos = 0 - rightHandHeight;
    					enemySprites[i].setFrame(1);
    					break;
    				}
    			}
    			if( isInView( GameScreen.enemyX[i] + GameScreen.enemyOffsetX[i], GameScreen.enemyY[i] + GameScreen.enemyOffsetY[i], GameScreen.enemyWidth[i], GameScreen.enemyHeight[i]) ) {
    				enemySprites[i].setPosition(GameScreen.enemyX[i] + GameScreen.enemyOffsetX[i] - cameraX, GameScreen.enemyY[i] + GameScreen.enemyOffsetY[i] - cameraY + barHeight);
    				enemySprites[i].paint(g);
    			}
    			if( enemyType[i] == 5 ) {
					if( isInView( ( enemyX[i] + enemyOffsetX[i] ) + xPos, ( enemyY[i] + enemyOffsetY[i] ) + yPos, 5, 5 ) ) {
						sprites[18].setFrame(frame);
						sprites[18].setPosition((enemyX[i] + enemyOffsetX[i] - cameraX) + xPos , (enemyY[i] + enemyOffsetY[i] - cameraY + barHeight) + yPos );
						sprites[18].paint(g);
					}
    			} else if( enemyType[i] == 7 && isInView( enemyX[i] + enemyOffsetX[i] + xPos, enemyY[i] + enemyOffsetY[i] + yPos, 15, 11 ) ) {
					sprites[16].setFrame(frame);
					sprites[16].setPosition((enemyX[i] + enemyOffsetX[i] - cameraX) + xPos , (enemyY[i] + enemyOffsetY[i] - cameraY + barHeight) + yPos );
					sprites[16].paint(g);
				}
    		}
    }


    private static void resetWaveTable() {
    	fillEmpty( waveGroupSize );
    	waveEntry = -1;
    }

    private static void setWaveEntry( int index, int groupSize, byte type, byte spacing, byte nextDelay, byte startPoint ) {
        waveGroupSize[index] = groupSize;
        waveEnemyType[index] = type;
        waveSpacing[index] = spacing;
        waveNextDelay[index] = nextDelay;
        waveStartPoint[index] = startPoint;
    }


    private static int nextWave() {
        resetEnemyArrays();
        int value = 0;
        byte spawnDelay = 0;
        do {
            ++waveEntry;
            if( waveEntry == 0 )
                ++value;
            if( waveEntry == 60 || waveGroupSize[waveEntry] == -1979 )
                return -1;
            for( int i = 0; i < waveGroupSize[waveEntry]; ++i ) {
                byte off = waveSpacing[waveEntry];
                if( i == 0 )
                    off = spawnDelay;
                if( i == waveGroupSize[waveEntry] - 1 )
                    spawnDelay = waveNextDelay[waveEntry];
                spawnEnemy(waveEnemyType[waveEntry], off, waveStartPoint[waveEntry] );
            }
        } while( waveNextDelay[waveEntry] != 0 );
        return value != 0 ? 0 : waveEntry;
    }

    private static void resetShots() {
        fillEmpty( shotKind );
    }

  private static void addShot(int startX, int startY, int targetX, int targetY, int kind, int damage, int speed, int tower,
      int enemy) {
    int i;
    if ((i = findFreeSlot(shotKind)) == -1)
      return;
    shotStartX[i] = startX;
    shotStartY[i] = startY;
    shotTargetX[i] = targetX;
    shotTargetY[i] = targetY;
    shotDistance[i] = 0;
    shotX[i] = startX;
    shotY[i] = startY;
    shotKind[i] = kind;
    shotSpeed[i] = speed;
    shotDamage[i] = damage;
    shotTower[i] = tower;
    shotEnemy[i] = enemy;
  }

  private static void moveShot(int i, int distance) {
    int a, b, dx, dy, vx, vy, x, y;
    dx = shotTargetX[i] - shotStartX[i];
    dy = shotTargetY[i] - shotStartY[i];
    a = Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);
    b = distance;
    if (b >= a) {
      shotX[i] = shotTargetX[i];
      shotY[i] = shotTargetY[i];
      return;
    }
    // step per tick in 8.8 fixed point
    vx = ((dx << 8) << 8) / (a << 8);
    vy = ((dy << 8) << 8) / (a << 8);
    x = shotStartX[i] << 8;
    y = shotStartY[i] << 8;
    while (b>= 1) {
      x += vx;
      y += vy;
      b -= 1;
    }
    shotX[i] = x >> 8;
    shotY[i] = y >> 8;
  }

  private void updateShots() {
    int n, dx, dy;
    n = 0;
    while (n < 30) {
      if (shotKind[n] == -1979) {
        n += 1;
        continue;
      }
      if (shotX[n] == shotTargetX[n] && shotY[n] == shotTargetY[n]) {
        damageEnemy(shotEnemy[n], shotKind[n], shotDamage[n]);
        if (shotKind[n] == 5) {
          int enemy = shotEnemy[n];
          for (; ;) {
            enemy = findEnemyIndex(shotStartX[n] - (shotTargetX[n] - shotStartX[n]),
                shotStartY[n] - (shotTargetY[n] - shotStartY[n]), shotStartX[n] + (shotTargetX[n] - shotStartX[n]),
                shotStartY[n] + (shotTargetY[n] - shotStartY[n]), 3, enemy + 1);
            if (enemy == -1) {
              break;
            }
            damageEnemy(enemy, shotKind[n], shotDamage[n]);
          }
        }
        shotKind[n] = -1979;
      } else {
        if ((shotKind[n] == 2 || shotKind[n] == 3 || shotKind[n] == 4) && enemyX[shotEnemy[n]] != -1979) {
          shotTargetX[n] = enemyX[shotEnemy[n]] + (enemyWidth[shotEnemy[n]] / 2);
          shotTargetY[n] = enemyY[shotEnemy[n]] + (enemyHeight[shotEnemy[n]] / 2);
          if (shotKind[n] != 4) {
            dx = randomNonNegative(3) * 4 * (shotStartX[n] - shotX[n] > 0 ? shotSpeed[n] : -shotSpeed[n]);
            dy = randomNonNegative(3) * 4 * (shotStartY[n] - shotY[n] > 0 ? shotSpeed[n] : -shotSpeed[n]);
            addProjectile(shotX[n], shotY[n], dx, dy, dx <= 0 ? -1 : 1, dy <= 0 ? -1 : 1, 2 + randomNonNegative(1), 16759127);
          }
        }
        if (shotKind[n] == 5 && shotX[n] - shotStartX[n] > 10) {
          addArc(shotStartX[n], shotStartY[n], shotX[n] - shotStartX[n], shotY[n] - shotStartY[n],
              0, 360, 65535, 3, true);
        }
        if (shotKind[n] == 4 && enemyX[shotEnemy[n]] == -1979) {
          shotKind[n] = -1979;
        }
        shotDistance[n] += shotSpeed[n];
        if (shotKind[n] != 4) {
          moveShot(n, shotDistance[n]);
        }
        if (shotKind[n] == 4 && shotDistance[n] >= 15) {
          shotX[n] = shotTargetX[n];
          shotY[n] = shotTargetY[n];
        }
      }
      n += 1;
    }
  }

  private static void drawShots(Graphics graphics) {
    int yOffset, xOffset, i;
    for (i = 0; i < 30; i++) {
      switch (shotKind[i]) {
        case 1:
          xOffset = 0;
          yOffset = 0;
          if (shotX[i] > shotStartX[i]) {
            if (shotY[i] > shotStartY[i]) {
              xOffset = 17;
              yOffset = 16;
            } else {
              xOffset = 17;
              yOffset = 2;
            }
          } else {
            if (shotY[i] > shotStartY[i]) {
              xOffset = 3;
              yOffset = 16;
            } else {
              xOffset = 3;
              yOffset = 2;
            }
          }
          if (isInView(towerX[shotTower[i]] + xOffset, towerY[shotTower[i]] + yOffset, 6, 7)) {
            sprites[20].setFrame((shotDistance[i] / shotSpeed[i]) % 3);
            sprites[20].setPosition(-cameraX + towerX[shotTower[i]] + xOffset,
                -cameraY + barHeight + towerY[shotTower[i]] + yOffset);
            sprites[20].paint(graphics);
          }
          break;
        case 2:
          if (isInView(shotX[i] - 3, shotY[i] - 3, 7, 7)) {
            sprites[1].setFrame(towerLevel[shotTower[i]]);
            sprites[1].setPosition(-cameraX + shotX[i] - 3, -cameraY + barHeight + shotY[i] - 3);
            sprites[1].paint(graphics);
          }
          break;
        case 3:
          if (isInView(shotX[i] - 3, shotY[i] - 3, 7, 7)) {
            sprites[9].setFrame(towerLevel[shotTower[i]]);
            sprites[9].setPosition(-cameraX + shotX[i] - 3, -cameraY + barHeight + shotY[i] - 3);
            sprites[9].paint(graphics);
          }
          break;
        case 4:
          for (int j = 0; j <= towerLevel[shotTower[i]]; j++) {
            drawJaggedLine(graphics, 8, -cameraX + shotStartX[i], -cameraY + barHeight + shotStartY[i],
                -cameraX + shotTargetX[i], -cameraY + barHeight + shotTargetY[i], 16759127, 0xFFFFFF);
          }
          break;
        default:
          break;
      }
    }
  }

  private static void resetProjectiles() {
    fillEmpty(projectileX);
    clearArray(projectileImages);
    collectGarbage();
  }

  private static int addProjectile(int x, int y, int vx, int vy, int ax, int ay, int size, int color) {
    int i = 0;
    for (i = projectileX.length - 1; i >= 0; i--) {
      if (projectileX[i] == -1979) {
        projectileX[i] = x;
        projectileY[i] = y;
        projectileDx[i] = vx;
        projectileDy[i] = vy;
        projectileAx[i] = ax;
        projectileAy[i] = ay;
        projectileSize[i] = size;
        projectileColor[i] = color;
        projectileLife[i] = 3 + randomNonNegative(1);
        projectileImages[i] = null;
        return i;
      }
    }
    return -1;
  }

  private static void updateProjectiles() {
    int i = 0;
    for (i = projectileX.length - 1; i >= 0; i--) {
      if (projectileX[i] == -1979) {
        continue;
      }
      if (projectileLife[i] > 0) {
        projectileLife[i]--;
      } else {
        projectileX[i] = -1979;
        continue;
      }
      projectileX[i] += projectileDx[i] / 10;
      projectileY[i] += projectileDy[i] / 10;
      projectileDx[i] += projectileAx[i];
      projectileDy[i] += projectileAy[i];
    }
  }

  private static void drawProjectiles(Graphics graphics) {
    int i = 0;
    for (i = projectileX.length - 1; i >= 0; i--) {
      if (projectileX[i] == -1979) {
        continue;
      }
      if (projectileImages[i] != null) {
        graphics.drawImage(projectileImages[i], projectileX[i], projectileY[i], Graphics.HCENTER | Graphics.VCENTER);
      } else {
        graphics.setColor(projectileColor[i]);
        graphics.fillRect(projectileX[i] - cameraX - projectileSize[i] / 2,
            projectileY[i] - cameraY + barHeight - projectileSize[i] / 2, projectileSize[i], projectileSize[i]);
      }
    }
  }

  private static void resetArcs() {
    fillEmpty(arcX);
    collectGarbage();
  }

  private static int addArc(int x, int y, int radiusX, int radiusY, int startAngle, int sweep, int color, int life, boolean visible) {
    int i = 0;
    for (i = arcX.length - 1; i >= 0; i--) {
      if (arcX[i] == -1979) {
        arcX[i] = x;
        arcY[i] = y;
        arcRadiusX[i] = radiusX;
        arcRadiusY[i] = radiusY;
        arcStartAngle[i] = startAngle;
        arcSweep[i] = sweep;
        arcColor[i] = color;
        arcLife[i] = life;
        arcVisible[i] = visible;
        arcOwner[i] = -1979;
        arcTurnTimer[i] = -1979;
        arcBlinkTimer[i] = -1979;
        return i;
      }
    }
    return -1;
  }

  private static void setArcTurn(int i, int interval, int step) {
    arcTurnInterval[i] = interval;
    arcHiddenTime[i] = arcTurnInterval[i];
    arcTurnStep[i] = step;
    arcTurnTimer[i] = arcTurnInterval[i];
  }

  private static void updateArcs() {
    int i = 0;
    for (i = arcX.length - 1; i >= 0; i--) {
      if (arcX[i] == -1979) {
        continue;
      }
      if (arcLife[i] != -1979) {
        if (arcLife[i] > 0) {
          if (arcVisible[i]) {
            arcLife[i]--;
          }
        } else {
          arcX[i] = -1979;
          continue;
        }
      }
      if (arcBlinkTimer[i] != -1979) {
        arcBlinkTimer[i]--;
        if (arcBlinkTimer[i] <= 0) {
          arcVisible[i] = !arcVisible[i];
          arcBlinkTimer[i] = arcVisible[i] ? arcShownTime[i] : arcHiddenTime[i];
        }
      }
      if (arcTurnTimer[i] != -1979) {
        arcTurnTimer[i]--;
        if (arcTurnTimer[i] <= 0) {
          arcStartAngle[i] = (arcTurnStep[i] == 0 ? randomNonNegative(360)
              : (arcStartAngle[i] + arcTurnStep[i]) % 360);
          arcTurnTimer[i] = arcTurnInterval[i];
        }
      }
    }
  }

  private static void drawArcs(Graphics graphics) {
    int i = 0;
    for (i = arcX.length - 1; i >= 0; i--) {
      if (arcX[i] == -1979) {
        continue;
      }
      if (!arcVisible[i]) {
        continue;
      }
      graphics.setColor(arcColor[i]);
      graphics.drawArc(arcX[i] - arcRadiusX[i] - cameraX,
          arcY[i] - arcRadiusY[i] - cameraY + barHeight, arcRadiusX[i] * 2, arcRadiusY[i] * 2,
          arcStartAngle[i], arcSweep[i]);
    }
  }

  private static void setArcOwner(int owner, int idx) {
    arcOwner[idx] = owner;
  }

  private static void removeArcsByOwner(int owner) {
    int i = 0;
    for (i = arcX.length - 1; i >= 0; i--) {
      if (arcOwner[i] == owner) {
        arcX[i] = -1979;
      }
    }
  }

  public GameScreen() {
    super(false);
    setFullScreenMode(true);
    textLayout = new TextLayout();
    textLayout.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    menuIndex = 0;
    settingsIndex = 0;
    initOptionDefaults();
    loadOptions();
    mainMenuItems = new Vector();
    mainMenuItems.addElement(getString("38"));
    mainMenuItems.addElement(getString("37"));
    mainMenuItems.addElement(getString("42"));
    mainMenuItems.addElement(getString("41"));
    mainMenuItems.addElement(getString("39"));
    mainMenuItems.addElement(getString("43"));
    mainMenuItems.addElement(getString("44"));
    pauseMenuItems = new Vector();
    pauseMenuItems.addElement(getString("38"));
    pauseMenuItems.addElement(getString("45"));
    pauseMenuItems.addElement(getString("39"));
    pauseMenuItems.addElement(getString("46"));
    initHighScores();
    loadHighScores();
    screenState = 1;
    screenState = 0x14;
  }

  public final void onInterruption() {
    System.out.println("inInteruption: " + interrupted);
    if (ignoreNextInterruption) {
      ignoreNextInterruption = false;
      return;
    }
    if (interrupted) {
      return;
    }
    interrupted = true;
    System.out.println("inInteruption OK");
    if (screenState == 5) {
      headerDirty = true;
      footerDirty = true;
      pauseLevel();
    }
    System.out.println("stop music");
    stopMidi();
  }

  public final void afterInterruption() {
    System.out.println("afterInteruption: " + interrupted);
    if (!interrupted) {
      return;
    }
    interrupted = false;
    System.out.println("afterInteruption OK");
    repaint();
    serviceRepaints();
    if (screenState == 2 || screenState == 3 || screenState == 8 || screenState == 9 || screenState == 10
        || screenState == 11 || screenState == 12 || screenState == 13) {
      playTitleMusic();
    }
  }

  public final void showNotify() {
    afterInterruption();
  }

  public final void hideNotify() {
    onInterruption();
  }

  private void returnToTitle() {
    resetToMenu();
    nextState = 5;
  }

  private void resetToMenu() {
    stopMidi();
    waveNumber = 0;
    score = 0;
    newTowerUnlocked = false;
    headerDirty = true;
    footerDirty = true;
    restartGame();
  }

  private void restartGame() {
    System.gc();
    resetLevel();
    screenState = 14;
    repaint();
  }

  private void continueGame() {
    canContinue = hasSavedGame();
    if (menuIndex == 0 && !canContinue) {
      menuIndex = 1;
    }
    playTitleMusic();
    beginTransition();
    nextState = 2;
    repaint();
    serviceRepaints();
  }

  private void pauseLevel() {
    menuIndex = 0;
    pausedState = screenState;
    if ((pausedState == 21 || pausedState == 23) && panelMode == 2) {
      pausedState = 7;
    }
    if (pausedState == 21 || pausedState == 23) {
      pausedState = 5;
    }
    beginTransition();
    nextState = 18;
    repaint();
  }

  private static void clearArray(Object[] array) {
    for (int i = 0; i < array.length; i++) {
      array[i] = null;
    }
  }

  // -1979 marks a free slot
  private static void fillEmpty(int[] array) {
    for (int i = 0, count = array.length; i < count; i++) {
      array[i] = -1979;
    }
  }

  private static int countNonEmpty(int[] slots) {
    int count = 0;
    for (int slot : slots) {
      if (slot != -1979) count++;
    }
    return count;
  }

  private static void swapInts(int[] array, int i, int i2) {
    int temp = array[i];
    array[i] = array[i2];
    array[i2] = temp;
  }

  private static void compactArray(int[] array) {
    int write = 0;
    for (int read = 0, count = array.length; read < count; read++) {
      if (array[read] == -1979) continue;
      if (write != read) {
        array[write] = array[read];
        array[read] = -1979;
      }
      write++;
    }
  }

  private static int findFreeSlot(int[] slots) {
    for (int i = 0, count = slots.length; i < count; i++) {
      if (slots[i] == -1979) return i;
    }
    return -1;
  }

  private void resetLevelEffects() {
    resetProjectiles();
    resetArcs();
    fillEmpty(pathX);
    loadLevel(currentLevel);
  }

  private void resetLevel() {
    pendingWaveEntry = -1979;
    resetWaveTable();
    resetShots();
    resetLevelEffects();
    resetShop();
    resetCamera();
    resetEnemyArrays();
    initMessageLayout();
    initPanelLayout();
    clearEffects();
    resetTowerArrays();
    deleteSavedGame();
    headerDirty = true;
    footerDirty = true;
  }

  private static void beginTransition() {
    menuBarOffset = -0x19;
    menuBarShown = false;
    screenState = 3;
  }

  private String readLevelClearText() {
    String name = null;
    switch (currentLevel) {
      case 0:
        name = "/6.d";
        break;
      case 1:
        name = "/8.d";
        break;
      case 2:
        name = "/10.d";
        break;
      case 3:
        name = "/12.d";
        break;
    }
    if (name != null) readResourceText(name);
    return name;
  }

  private String readWaveText(int i) {
    String name = null;
    switch (currentLevel) {
      case 0:
        switch (i) {
          case 0:
            name = "/1.d";
            break;
          case 20:
            name = "/3.d";
            break;
          case 22:
            name = "/4.d";
            break;
          case 36:
            name = "/5.d";
            break;
        }
        break;
      case 1:
        switch (i) {
          case 0:
            name = "/7.d";
            break;
          case 24:
            name = "/3.d";
            break;
          case 27:
            name = "/4.d";
            break;
        }
        break;
      case 2:
        switch (i) {
          case 0:
            name = "/9.d";
            break;
          case 19:
            name = "/3.d";
            break;
          case 22:
            name = "/4.d";
            break;
        }
        break;
      case 3:
        switch (i) {
          case 0:
            name = "/11.d";
            break;
          case 18:
            name = "/3.d";
            break;
          case 20:
            name = "/4.d";
            break;
        }
        break;
    }
    if (name != null) readResourceText(name);
    return name;
  }

  private void updateLevelState() {
    int waveResult = 0;
    if (baseHealth <= 0) {
      nextState = 16;
      readResourceText("/13.d");
      playGameOverMusic();
      openMessage(false, false);
      return;
    }
    if (countNonEmpty(enemyX) == 0 && countActiveEffects() == 0) {
      deleteSavedGame();
      shopPurchasesLeft = countNonEmpty(pathX) - maxPathIndex;
      waveResult = nextWave();
      if (waveResult == -1) {
        nextState = currentLevel < 3 ? 6 : 15;
        readLevelClearText();
        playLevelClearMusic();
        openMessage(false, false);
        return;
      } else if (waveResult != 0) {
        initPanelLayout();
        boolean hasMessage = false;
        if (currentLevel == 0 && waveNumber == 0) {
          readResourceText("/2.d");
        } else if (currentLevel == 0 && waveNumber == 1) {
          readResourceText("/14.d");
        } else {
          textBuffer.setLength(0);
          textBuffer.append(getString("59").toLowerCase());
          hasMessage = true;
        }
        if (shopPurchasesLeft > 0 && (tech < 75 || baseHealth < 100)) {
          nextState = 7;
        } else {
          nextState = 5;
        }
        waveNumber++;
        pausedState = nextState;
        pendingWaveEntry = waveResult;
        openMessage(true, hasMessage);
        saveGame();
        headerDirty = true;
        footerDirty = true;
      } else {
        saveGame();
        pendingWaveEntry = waveResult;
      }
    }
  }

  private void handleLoadingState() {
    switch (screenState) {
      case 15:
      case 16:
        unloadLayers();
        createHighScoreScreen();
        if (highScoreScreen.canStart(score)) {
          highScoreScreen.init(score);
          ignoreNextInterruption = true;
          Display.getDisplay(AdMidlet.instance).setCurrent(highScoreScreen);
          highScoreScreen.start();
          Thread.yield();
        } else {
          highScoreScreen = null;
          collectGarbage();
        }
        continueGame();
        menuIndex = canContinue ? 0 : 1;
        break;
    }
  }

  private void updateCurrentState() {
    switch (screenState) {
      case 5:
        if (pendingWaveEntry != -1979) {
          if (readWaveText(pendingWaveEntry) != null) {
            pendingWaveEntry = -1979;
            nextState = 5;
            openMessage(true, false);
            return;
          }
          pendingWaveEntry = -1979;
        } else if (newTowerUnlocked) {
          textBuffer.setLength(0);
          textBuffer.append(getString("4"));
          newTowerUnlocked = false;
          nextState = 5;
          openMessage(true, true);
        }
        updateInput();
        updateTowers();
        updateLevelState();
        updateEnemies();
        updateShots();
        updateEffects();
        updateProjectiles();
        updateArcs();
        break;
      case 6:
        currentLevel++;
        if (maxUnlockedLevel < currentLevel) {
          maxUnlockedLevel = currentLevel;
          saveOptions();
        }
        waveNumber = 0;
        nextState = 5;
        restartGame();
        break;
      case 7:
        setShopPrices();
        openPanel(2);
        return;
      case 22:
      case 23:
        updatePanelAnimation();
        break;
      case 25:
        updateMessageAnimation();
        break;
    }
  }

  private void animateTransition() {
    if (menuBarShown) {
      menuBarOffset -= 0x5;
      footerDirty = true;
      if (menuBarOffset <= -0x25) {
        menuBarShown = false;
        screenState = nextState;
      }
    } else {
      menuBarOffset += 0x5;
      footerDirty = true;
      if (menuBarOffset >= 0xa) {
        menuBarShown = true;
        screenState = nextState;
      }
    }
    if (screenState == 0xa) {
      screenState = 0;
      createHighScoreScreen();
      ignoreNextInterruption = true;
      Display.getDisplay(AdMidlet.instance).setCurrent(highScoreScreen);
      highScoreScreen.start();
      Thread.yield();
    }
  }
}
