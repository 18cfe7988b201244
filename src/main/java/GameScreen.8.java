import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// Used for canvas rendering
public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {

    public static Image backgroundImage;
    public static final StringBuffer labelBuffer = new StringBuffer();
    public static Image[] images = new Image[61];  // Array of image data
    public static Sprite[] sprites = null;  // Array of sprites
    public Hashtable lookupTable = new Hashtable();
    public static int screenState;
    public static int nextState;
    public static int hitCount = 0;
    public static boolean keyHeld = false;
    public static boolean leftKeyHeld;
    public static boolean autoAdvance;
    public int scrollX;
    public int scrollY;
    public int cursorX;
    public int boardWidth;
    public int boardHeight;
    public int screenWidth = 240;
    public static byte brightness;
    private Player[] players = new Player[2];
    private String[] labels = new String[2];
    private Player currentPlayer = null;
    public int margin = 5;
    public int contentWidth = 240 - 2 * margin;
    public static int effectTicks = 0;
    public static int lives2;
    public static int enemiesKilled;
    public static int columnWidth;
    public static int costA;
    public static int cellPadding;
    public static Sprite[] enemySprites = new Sprite[200];
    public static int selectedIndex;
    public static int spareCounter;
    public static int comboCount;
    public static int countB;
    public static int countC;
    public static int countD;
    public static int cursorY;
    public static int fireRate;
    public static int panelY2;
    public static int panelWidth;
    public static int panelHeight;
    public static int coinX;
    public static int coinY;
    public static int gridX;
    public static int gridY;
    public static int endX;
    public static int endY;
    public static boolean confirmDialog;
    public static int cursorGridX;
    public static int cursorGridY;
    public static int cameraX;
    public static int cameraY;
    public static int coinCount;
    public static int dragStartY;
    public static int baseHealth;
    public static int bonusValue;
    public static int activeCount;
    public static int animPhase;
    public static int animTimer;
    public static int minZoom = 140;
    public static int maxZoom;
    public static int lastMenuIndex = 0;
    // Enemy slots; an X of -1979 marks a free slot
    public static int[] enemyX2 = new int[40];
    public static int[] enemyY2 = new int[40];
    public static byte[] enemyOffsetX = new byte[40];  // Random drawing offset of each enemy
    public static byte[] enemyOffsetY = new byte[40];  // Random drawing offset of each enemy
    public static int[] enemyWidth2 = new int[40];      // Width of each enemy
    public static int[] enemyHeight2 = new int[40];     // Height of each enemy
    public static byte[] enemyType = new byte[40];      // Type of each enemy
    public static int[] enemySpawnDelay = new int[40];  // Spawn delay/wait time for each creep
    public static byte[] dataBuffer = new byte[40];
    public static int[] enemyPosX = new int[40];  // Exact creep position on X axis (multiplied by 10 for precision)
    public static int[] enemyPosY = new int[40];  // Exact creep position on Y axis (multiplied by 10 for precision)
    public static byte[] enemyDirection = new byte[40];
    public static byte[] enemySpeedClass = new byte[40];
    public static byte[] enemyPathIndex = new byte[40];
    public static int[] enemyHealth = new int[40];   // Creep health/energy level
    public static Sprite[] enemyFrames = new Sprite[40];
    public static int[] enemyStunTimer = new int[40];
    public static int maxPathIndex;
    public static int shotCount;
    public static int animFrame;
    public static int[] effectX = new int[60];
    public static byte[] effectType = new byte[60];
    public static byte[] effectAlpha = new byte[60];
    public static byte[] effectTime = new byte[60];
    public static byte[] effectColor = new byte[60];
    public static int effectCount;
    public static int[] questId = new int[30];
    public static boolean helpVisible;
    public static boolean rightPressed;
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean cheatsOn;
    public static int selectedIndex2;
    public static int mapWidthTiles;
    public static int mapHeightTiles;
    public static int mapPixelWidth;
    public static int mapHeightPixels;
    public static boolean headerDirty;
    public static boolean footerDirty;
    public static int barHeight = 14;
    public static int[] levelStars = new int[15];
    public static int[] levelUnlocked = new int[15];
    public Vector lines;
    public int linesPerPage;
    public int pageIndex;
    public int pageCount2;
    public TextBox dialog = null;

    private boolean handlePointerInState(int x, int y) {
        if (screenState == 24) {
            if (pointInRect(x, y, 0, panelY2, 240, panelHeight / 4) && pageIndex > 0) {
                keyPressed(50);
            }
            if (pointInRect(x, y, 0, panelY2 + panelHeight / 4 * 3, 240, panelHeight / 4) && pageIndex < pageCount2 - 1) {
                keyPressed(56);
            }
            if (pointInRect(x, y, 0, 0, 240, panelY2)) {
                keyPressed(53);
            }
            return true;
        }
        return false;
    }

    private static void drawCoinIcon(Graphics graphics) {

        graphics.drawImage(images[36], coinX, coinY, 20);

    }

    private static void drawPanelFrame(Graphics graphics) {
        graphics.setColor(0x6B5138);
        graphics.fillRect(fireRate, panelY2, panelWidth, panelHeight);
        graphics.setColor(0);
        graphics.drawLine(fireRate + 1, panelY2, fireRate + panelWidth - 1, panelY2);
        graphics.drawLine(fireRate, panelY2 + 1, fireRate, panelY2 + panelHeight - 1);
        graphics.drawLine(fireRate + panelWidth, panelY2 + 1, fireRate + panelWidth, panelY2 + panelHeight - 1);
        graphics.drawLine(fireRate + 1, panelY2 + panelHeight, fireRate + panelWidth - 1, panelY2 + panelHeight);
        graphics.setColor(0xC0B8BA);
        graphics.drawLine(fireRate + 1, panelY2 + 2, fireRate + panelWidth - 2, panelY2 + 2);
        graphics.drawLine(fireRate + 1, panelY2 + 4, fireRate + panelWidth - 2, panelY2 + 4);
        graphics.drawLine(fireRate + 2, panelY2 + 1, fireRate + 2, panelY2 + panelHeight - 2);
        graphics.drawLine(fireRate + 4, panelY2 + 1, fireRate + 4, panelY2 + panelHeight - 2);
        graphics.drawLine(fireRate + 6, panelY2 + 1, fireRate + 6, panelY2 + panelHeight - 2);
        graphics.drawLine(fireRate + panelWidth - 2, panelY2 + 2, fireRate + panelWidth - 2, panelY2 + panelHeight - 2);
        graphics.drawLine(fireRate + 2, panelY2 + panelHeight - 2, fireRate + panelWidth - 2, panelY2 + panelHeight - 2);
        graphics.drawImage(images[39], fireRate - 1, panelY2 - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(images[38], fireRate + panelWidth + 2, panelY2 - 1, Graphics.TOP | Graphics.RIGHT);
    }

    private void drawGridPage(Graphics graphics) {
        if (this.pageIndex > 0) {
            sprites[51].setFrame(1);
            sprites[51].setPosition(fireRate + panelWidth / 2, panelY2 + 6);
            sprites[51].paint(graphics);
        }

        if (this.pageIndex < this.pageCount2 - 1) {
            sprites[51].setFrame(0);
            sprites[51].setPosition(fireRate + panelWidth / 2, panelY2 + panelHeight - 4 - 6);
            sprites[51].paint(graphics);
        }
        int lineIndex = this.pageIndex * this.linesPerPage;

        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        if (confirmDialog) {
            this.dialog.rightAligned = true;
            this.dialog.lineSpacing = 1;
            this.dialog.drawPage(this.lines, lineIndex, fireRate + gridX, panelY2 + panelHeight / 3, endX, endY, graphics);
        } else {
            this.dialog.rightAligned = false;
            this.dialog.lineSpacing = 1;
            this.dialog.drawPage(this.lines, lineIndex, fireRate + gridX, panelY2 + gridY, endX, endY, graphics);
        }
    }

    private void drawMapArea(Graphics graphics) {
        graphics.setClip(0, barHeight, 240, 320 - barHeight);
        if (fireRate != -1979) {
            drawPanelFrame(graphics);
            drawGridPage(graphics);
        }
        drawCoinIcon(graphics);

        graphics.setClip(0, barHeight, 240, 320 - 2 * barHeight);
    }

    private static void resetCamera() {
        cursorGridX = minZoom;
        cursorGridY = minZoom;
        cameraX = 0;
        cameraY = 0;
        dragStartY = 200;
        baseHealth = 100;
        bonusValue = 0;
        activeCount = 0;
        animPhase = 0;
        animTimer = 120;
        maxZoom = sprites[60].getWidth();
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
        cameraX = cursorGridX - minZoom;
        cameraY = cursorGridY - minZoom;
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

    private static void addGold(int amount) {
        coinCount += amount;
        footerDirty = true;
    }

    private static void addExperience(int amount) {
        dragStartY += amount;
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
        animTimer -= 40;
        if (animTimer < 0) {
            animTimer = 120;
            if (animPhase == 2) {
                animPhase = -1;
            } else if (animPhase == -1) {
                animPhase = 0;
            } else {
                animPhase = (animPhase + 1) % 3;
            }
        }
        helpVisible = (hitCount & 4) != 0;
        rightPressed = (hitCount & 32) != 0;
        upPressed = (hitCount & 2) != 0;
        downPressed = (hitCount & 64) != 0;
        cheatsOn = (hitCount & 256) != 0;
        if (lastMenuIndex > 0) {
            lastMenuIndex--;
        }
        if (lastMenuIndex <= 0 && keyHeld) {
            lastMenuIndex = 5;
        }
        if (!keyHeld) {
            lastMenuIndex = 0;
        }
        if (helpVisible && (lastMenuIndex == 5)) {
            setViewCenter(cursorGridX - 20, cursorGridY);
            setSelectedIndex(findTowerAt(cursorGridX, cursorGridY));
        }
        if (rightPressed && (lastMenuIndex == 5)) {
            setViewCenter(cursorGridX + 20, cursorGridY);
            setSelectedIndex(findTowerAt(cursorGridX, cursorGridY));
        }
        if (upPressed && (lastMenuIndex == 5)) {
            setViewCenter(cursorGridX, cursorGridY - 20);
            setSelectedIndex(findTowerAt(cursorGridX, cursorGridY));
        }
        if (downPressed && (lastMenuIndex == 5)) {
            setViewCenter(cursorGridX, cursorGridY + 20);
            setSelectedIndex(findTowerAt(cursorGridX, cursorGridY));
        }
        if (cheatsOn) {
            hitCount = 0;
            if (selectedIndex != -1979) {
                openScreen(3);
            } else {
                if (canPlaceTower(false)) {
                    openScreen(0);
                }
            }
        }
        if (autoAdvance) {
            hitCount = 0;
            openScreen(5);
            clearKeysAndRepaint();
        }
    }

    private void drawCursorOverlay(Graphics graphics) {
        if (screenState != 18 && screenState != 19 && screenState != 3) {
            graphics.setClip(0, barHeight, 240, 320);
            graphics.drawImage(images[33], 0, 320, 36);
            sprites[35].setFrame(screenState == 5 ? 0 : 1);
            sprites[35].setPosition(5, 309);
            sprites[35].paint(graphics);
            graphics.setClip(0, barHeight, 240, 320 - 2 * barHeight);
        }
        if (screenState == 5) {
            // Frame 3 marks a cell where nothing can be placed
            sprites[60].setFrame(canPlaceTower(true) ? Math.abs(animPhase) : 3);
            sprites[60].setPosition(cursorGridX - cameraX + (40 - maxZoom) / 2, barHeight + cursorGridY - cameraY + (40 - maxZoom) / 2);
            sprites[60].paint(graphics);
        }
    }

    private static void resetEnemyArrays2() {
    	clearArray( enemyX2 );
        clearArray( enemyStunTimer );
        maxPathIndex = 0;
        shotCount = 0;
        animFrame = 0;
    }

    private static byte getSpeedFactor(byte enemyKind) {
        switch (enemyKind) {
            case 5:case 7:
            	return 2;
            default:
            	return 1;
        }
    }

    private static int getTowerCost(byte towerType) {
    	switch( towerType ) {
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

    private static int getTowerRange( byte towerType ) {
        switch( towerType ) {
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

    private static void assignEnemySprite2(int index) {
        Sprite[] sprites = GameScreen.sprites;
        switch (enemyType[index]) {
            case 1 :
                GameScreen.enemyFrames[index] = sprites[11];
                return;
            case 8 :
                GameScreen.enemyFrames[index] = sprites[25];
                return;
            case 3 :
                GameScreen.enemyFrames[index] = sprites[15];
                return;
            case 2 :
                GameScreen.enemyFrames[index] = sprites[13];
                return;
            case 4 :
                GameScreen.enemyFrames[index] = sprites[17];
                return;
            case 5 :
                GameScreen.enemyFrames[index] = sprites[19];
                return;
            case 6 :
                GameScreen.enemyFrames[index] = sprites[21];
                return;
            case 7 :
                GameScreen.enemyFrames[index] = sprites[23];
                return;
        }
    }

    private static void updateEnemyDirection(int index) {
        enemyPathIndex[index]++;
        if( maxPathIndex < enemyPathIndex[index] )
            maxPathIndex = enemyPathIndex[index];
        if( levelStars[enemyPathIndex[index]] == -1979 )
            return;
        int yOffset = 0;
        if( enemyType[index] > 3 ) {
            yOffset = enemyHeight2[index] / 2;
        }
        if( Math.abs(enemyX2[index] + enemyWidth2[index] / 2 - levelStars[enemyPathIndex[index]]) > Math.abs(enemyY2[index] + enemyHeight2[index] / 2 - levelUnlocked[enemyPathIndex[index]] - yOffset) ) {
            if( enemyX2[index] > levelStars[enemyPathIndex[index]] ) {
                enemyDirection[index] = 1;
            } else {
                enemyDirection[index] = 2;
            }
        } else {
            if( enemyY2[index] < levelUnlocked[enemyPathIndex[index]] ) {
                enemyDirection[index] = 4;
            } else {
                enemyDirection[index] = 3;
            }
        }
    }

    private static void updateEnemySize2(int index) {
        enemyWidth2[index] = enemyFrames[index].getWidth();
        enemyHeight2[index] = enemyFrames[index].getHeight();
    }

    private static void spawnEnemy( byte enemyType, byte spawnDelay, byte pathIndex ) {
        int slot;
        if( (slot = findFreeSlot( enemyX2 )) == -1 ) {
            return;
        }
        GameScreen.enemyType[slot] = enemyType;
        GameScreen.enemySpawnDelay[slot] = 20 * spawnDelay + randomSigned( 20 ) / (spawnDelay != 1 ? 1 : 2);
        dataBuffer[slot] = 10;
        GameScreen.enemyPathIndex[slot] = pathIndex;
        assignEnemySprite2(slot);
        updateEnemySize2(slot);
        GameScreen.enemyX2[slot] = levelStars[pathIndex] - enemyWidth2[slot] / 2;
        GameScreen.enemyY2[slot] = levelUnlocked[pathIndex] - enemyHeight2[slot] / 2;
        updateEnemyDirection( slot );
        GameScreen.enemyOffsetX[slot] = (byte)randomSigned( 5 );
        GameScreen.enemyOffsetY[slot] = (byte)randomSigned( 5 );
        // Start just outside the map edge the enemy walks in from
        switch( GameScreen.enemyDirection[slot] ) {
            case 1 :
                GameScreen.enemyX2[slot] = mapWidthTiles * 20;
                break;
            case 2 :
                GameScreen.enemyX2[slot] = -enemyWidth2[slot];
                break;
            case 3 :
                GameScreen.enemyY2[slot] = mapHeightTiles * 20;
                break;
            case 4 :
                GameScreen.enemyY2[slot] = -enemyHeight2[slot];
        }
        enemyPosX[slot] = GameScreen.enemyX2[slot] * 10;
        enemyPosY[slot] = GameScreen.enemyY2[slot] * 10;
        enemySpeedClass[slot] = getSpeedFactor(enemyType);
        enemyHealth[slot] = getTowerCost(enemyType);
        return;
    }

    private static int findEnemyIndex( int minX, int minY, int maxX, int maxY, int speedClass, int startIndex ) {
    	for( int i = startIndex; i < 40; ++i )
    		if( enemySpawnDelay[i] == 0 &&
    				enemyX2[i] + enemyWidth2[i] / 2 > minX &&
    				enemyY2[i] + enemyHeight2[i] / 2 > minY &&
    				enemyX2[i] + enemyWidth2[i] / 2 <  maxX &&
    				enemyY2[i] + enemyHeight2[i] / 2 <  maxY &&
    				( enemySpeedClass[i] == speedClass || speedClass == 3 ) )
    			return i;
    	return -1;
    }

    private void damageEnemy( int index, int weapon, int damage ) {
        if( GameScreen.enemyX2[index] == -1979 )
            return;
        GameScreen.enemyHealth[index] -= damage;
        if( GameScreen.enemyHealth[index] <= 0 ) {
            addGold( GameScreen.enemyType[index] * ( getLevelCount(levelStars) - GameScreen.enemyPathIndex[index] ) * ( GameScreen.selectedIndex2 + 1 ) );
            addExperience( getTowerRange(GameScreen.enemyType[index]) );
            if( GameScreen.enemyType[index] != 1 ) {
                addSlot( 1, GameScreen.enemyX2[index] + enemyWidth2[index] / 2 - 10, GameScreen.enemyY2[index] + enemyHeight2[index] / 2 - 8, 0, 4 );
            }
            GameScreen.enemyX2[index] = -1979;
            if( GameScreen.enemyType[index] == 1 ) {
                playSound( 1, 3, 0 );
            } else {
                playSound( 1, 2, 0 );
            }
        } else {
            switch( weapon ) {
                case 5 :
                    GameScreen.enemyStunTimer[index] = 20 * damage;
                    break;
            }
        }
    }

    private static void updateEnemies() {
    	if( screenState != 5 )
    		return;
        shotCount += 10;
        animFrame = (animFrame + 1) % 6;
        // Only the first waiting enemy counts down towards its release
    	boolean firstWaiting = true;
    	for( int i = 0; i < 40; ++i )
    		if( GameScreen.enemyX2[i] != -1979 )
    			if( GameScreen.enemySpawnDelay[i] == 0 ) {
    				if( GameScreen.enemyStunTimer[i] > 0 ) {
    					--GameScreen.enemyStunTimer[i];
    					if( GameScreen.enemyStunTimer[i] % 3 == 0 )
    						continue;
    				}
    				switch( GameScreen.enemyDirection[i] ) {
    				case 1:
    					GameScreen.enemyPosX[i] -= GameScreen.dataBuffer[i];
    					break;
    				case 2:
    					GameScreen.enemyPosX[i] += GameScreen.dataBuffer[i];
    					break;
    				case 3:
    					GameScreen.enemyPosY[i] -= GameScreen.dataBuffer[i];
    					break;
    				case 4:
    					GameScreen.enemyPosY[i] += GameScreen.dataBuffer[i];
    				}
    				GameScreen.enemyX2[i] = GameScreen.enemyPosX[i] / 10;
    				GameScreen.enemyY2[i] = GameScreen.enemyPosY[i] / 10;
    				if( levelStars[GameScreen.enemyPathIndex[i]] >= GameScreen.enemyX2[i] + enemyWidth2[i] / 2 - GameScreen.dataBuffer[i] / 10 &&
    					levelStars[GameScreen.enemyPathIndex[i]] <= GameScreen.enemyX2[i] + enemyWidth2[i] / 2 + GameScreen.dataBuffer[i] / 10 &&
    					levelUnlocked[GameScreen.enemyPathIndex[i]] >= GameScreen.enemyY2[i] + enemyHeight2[i] / 2 - GameScreen.dataBuffer[i] / 10 &&
    					levelUnlocked[GameScreen.enemyPathIndex[i]] <= GameScreen.enemyY2[i] + enemyHeight2[i] / 2 + GameScreen.dataBuffer[i] / 10 )
    					{
    						GameScreen.enemyX2[i] = GameScreen.levelStars[GameScreen.enemyPathIndex[i]] - enemyWidth2[i] / 2;
    						GameScreen.enemyY2[i] = GameScreen.levelUnlocked[GameScreen.enemyPathIndex[i]] - GameScreen.enemyHeight2[i] / 2;
    						updateEnemyDirection(i);
    					}
    				if( GameScreen.enemyX2[i] < -GameScreen.enemyWidth2[i] ||
    					GameScreen.enemyY2[i] < -GameScreen.enemyHeight2[i] ||
    					GameScreen.enemyX2[i] > mapWidthTiles * 20 ||
    					GameScreen.enemyY2[i] > mapHeightTiles * 20 ) {
    						damageBase( GameScreen.enemyType[i] );
    						GameScreen.enemyX2[i] = -1979;
    					}
    			} else if( firstWaiting ) {
    				firstWaiting = false;
    				if( GameScreen.enemySpawnDelay[i] < GameScreen.shotCount / 10 ) {
    					GameScreen.enemySpawnDelay[i] = 0;
    					shotCount = 0;
    				}
    			}
    }

    private static void drawHealthBars( Graphics g ) {
        for( int i = 0; i < 40; ++i )
            if( enemyX2[i] != -1979 && enemySpawnDelay[i] == 0 &&
                    isInView( enemyX2[i] + enemyOffsetX[i] - 1, enemyY2[i] + enemyOffsetY[i] - 8 - 1, 15 + enemyType[i] + 1, 3 ) ) {
                g.setColor( 0 );
                g.drawRect( enemyX2[i] + enemyOffsetX[i] - cameraX - 1, enemyY2[i] + enemyOffsetY[i] - cameraY + barHeight - 8 - 1, 15 + enemyType[i] + 1, 3 );
                g.setColor( 0xFF0000 );
                g.fillRect( enemyX2[i] + enemyOffsetX[i] - cameraX, enemyY2[i] + enemyOffsetY[i] - cameraY + barHeight - 8, ( enemyHealth[i] << 8 << 8 ) / ( getTowerCost( enemyType[i] ) << 8 ) * ( 15 + enemyType[i] << 8 ) >> 8 >> 8, 2 );
            }
    }

    private static void drawEnemies( Graphics g ) {
    	int frame = 0;
    	int xPos = 0;
    	int yPos = 0;
        int rightHandWidth = 0;
        int rightHandHeight = 0;
    	for( int i = 0; i < 40; ++i )
    		if( enemyX2[i] != -1979 && enemySpawnDelay[i] == 0 ) {
    			if( enemyType[i] == 1 ) {
    				enemyFrames[i].setFrame(GameScreen.animFrame / 3);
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
    					xPos = GameScreen.enemyWidth2[i] - 0;
    					yPos = ( GameScreen.enemyHeight2[i] - rightHandHeight ) / 2 - (( enemyType[i] == 7 ) ? 1 : 0);
    					enemyFrames[i].setFrame(0);
    					break;
    				case 2: // Moving right
    					frame = GameScreen.animFrame / 3 % 2 + 4;
    					xPos = 0 - rightHandWidth;
    					yPos = ( GameScreen.enemyHeight2[i] - rightHandHeight ) / 2 - (( enemyType[i] == 7 ) ? 1 : 0);
    					enemyFrames[i].setFrame(2);
    					break;
    				case 3: // Moving up
    					frame = GameScreen.animFrame / 3 % 2 + 6;
    					xPos = ( GameScreen.enemyWidth2[i] - rightHandWidth ) / 2 + (( enemyType[i] == 7 ) ? 1 : 0);
    					yPos = GameScreen.enemyHeight2[i] - 0 + (( enemyType[i] == 7 ) ? 1 : 0);
    					enemyFrames[i].setFrame(3);
    					break;
    				case 4: // Moving down
    					frame = GameScreen.animFrame / 3 % 2 + 2;
     					xPos = ( GameScreen.enemyWidth2[i] - rightHandWidth ) / 2 + (( enemyType[i] == 7 ) ? 1 : 0);
     					yPos = 0 - rightHandHeight;
    					enemyFrames[i].setFrame(1);
    					break;
    				}
    			}
    			if( isInView( GameScreen.enemyX2[i] + GameScreen.enemyOffsetX[i], GameScreen.enemyY2[i] + GameScreen.enemyOffsetY[i], GameScreen.enemyWidth2[i], GameScreen.enemyHeight2[i]) ) {
    				enemyFrames[i].setPosition(GameScreen.enemyX2[i] + GameScreen.enemyOffsetX[i] - cameraX, GameScreen.enemyY2[i] + GameScreen.enemyOffsetY[i] - cameraY + barHeight);
    				enemyFrames[i].paint(g);
    			}
    			if( enemyType[i] == 5 ) {
					if( isInView( ( enemyX2[i] + enemyOffsetX[i] ) + xPos, ( enemyY2[i] + enemyOffsetY[i] ) + yPos, 5, 5 ) ) {
						sprites[18].setFrame(frame);
						sprites[18].setPosition((enemyX2[i] + enemyOffsetX[i] - cameraX) + xPos , (enemyY2[i] + enemyOffsetY[i] - cameraY + barHeight) + yPos );
						sprites[18].paint(g);
					}
    			} else if( enemyType[i] == 7 && isInView( enemyX2[i] + enemyOffsetX[i] + xPos, enemyY2[i] + enemyOffsetY[i] + yPos, 15, 11 ) ) {
					sprites[16].setFrame(frame);
					sprites[16].setPosition((enemyX2[i] + enemyOffsetX[i] - cameraX) + xPos , (enemyY2[i] + enemyOffsetY[i] - cameraY + barHeight) + yPos );
					sprites[16].paint(g);
				}
    		}
    }


    private static void resetWaveTable() {
    	clearArray( effectX );
    	effectCount = -1;
    }

    private static void setWaveEntry( int index, int number, byte type, byte arg3, byte arg4, byte color ) {
        effectX[index] = number;
        effectType[index] = type;
        effectAlpha[index] = arg3;
        effectTime[index] = arg4;
        effectColor[index] = color;
    }


    private static int nextWave() {
        resetEnemyArrays2();
        int value = 0;
        byte spawnDelay = 0;
        do {
            ++effectCount;
            if( effectCount == 0 )
                ++value;
            if( effectCount == 60 || effectX[effectCount] == -1979 )
                return -1;
            for( int i = 0; i < effectX[effectCount]; ++i ) {
                byte off = effectAlpha[effectCount];
                if( i == 0 )
                    off = spawnDelay;
                if( i == effectX[effectCount] - 1 )
                    spawnDelay = effectTime[effectCount];
                spawnEnemy(effectType[effectCount], off, effectColor[effectCount] );
            }
        } while( effectTime[effectCount] != 0 );
        return value != 0 ? 0 : effectCount;
    }

    private static void resetGoldTable() {
        clearArray( questId );
    }
}
