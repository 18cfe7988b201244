import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.PlayerListener;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {

    public static Image backgroundImage;
    public static final StringBuffer textBuffer = new StringBuffer(),
            labelBuffer = new StringBuffer();
    public static Image[] images = new Image[0x3d];
    public static Sprite[] sprites = null;
    public static int charSpacing, fontAscent;
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int screenState, nextState, gameAction = 9999, hitCount = 0;
    public static boolean keyHeld = false;
    public static int advanceState = 0;
    public static boolean softLeftPressed;
    public static boolean fireKeyHeld;
    public static boolean leftPressed;
    public static boolean downKeyHeld;
    public static boolean leftKeyHeld;
    public static boolean downHeld;
    public static boolean autoAdvance;
    public int scrollX, scrollY, offsetX = 0, offsetY = 0, boardWidth, boardHeight;
    public static RecordStore optionsStore = null;
    public Vector eventQueue = new Vector(),
            entryList = new Vector();
    public static final Random random = new Random();
    private String[] labels = new String[2];
    private boolean[] flags = new boolean[2];
    public static byte bgmIndex;
    public static int goldLimit;
    public static int[] objectType = new int[50], objectFrame = new int[50];
    public static int[] objectState = new int[50];
    public static int lives2;
    public static int enemiesKilled;
    public static int columnWidth, costA, cellPadding;
    public static int[] enemyX = new int[200], enemyY = new int[200],
            enemyWidth = new int[200], enemyHeight = new int[200],
            enemyFrame = new int[200],
            enemyType2 = new int[200],
            enemyLevel = new int[200],
            enemyRange = new int[200],
            damage = new int[200],
            enemyMaxHealth = new int[200],
            enemyHealth2 = new int[200],
            cost = new int[200],
            enemyReward = new int[200], enemyPriority = new int[200], delayTimer = new int[200];

    public static boolean[] enemyAlive = new boolean[200];
    public static int[] barPattern = new int[]{1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public static Sprite[] enemySprites = new Sprite[200];
    public static int[] drawOrder = new int[200];
    public static int selectedIndex;
    public static int gapSize;
    public static int bombCount, panelX, panelY, boxWidth, boxHeight;
    public static boolean closing;
    public static int overlayX, overlayY;
    public static int cameraLeft, cameraTop, cameraRight;
    public static boolean bossDefeated;
    public static int labelWidth, selectedLevel, currentDamage, currentRange, currentSpeed, currentCost,
            nextDamage, nextRange, nextSpeed, nextCost, currentReward, nextReward,
            spriteIndex, spriteWidth, spriteHeight, itemPriority;
    public static String itemName;
    public static boolean dialogOpen, hasEnoughB;
    public static int unlockedCount;
    public static Image buffer = null, dialogBuffer = null;
    public byte inputMode;
    public int animTimer2;
    public static int ammo, buttonAX, buttonBX, arrowY, gold, experience,
            arrowX, armor, arrowY2, arrowYLower, panelY2, panelHeight;
    public static int cursorGridX, cursorGridY, cameraX, cameraY, dragStartY, baseHealth, bonusValue, activeCount;
    public static int[] enemyX2 = new int[40];
    public static int[] enemyY2 = new int[40];
    public static int[] enemyWidth2 = new int[40];
    public static int[] enemyHeight2 = new int[40];
    public static boolean footerDirty = false;
    public static int barHeight = 14;
    public Vector lines;
    public int pageIndex, pageCount2;
    public TextLayout dialog = null;

    private byte tryUpgrade(int slot) {
        int newCost = getTowerCost(enemyType2[slot], enemyLevel[slot] + 1),
                oldCost = getTowerCost(enemyType2[slot], enemyLevel[slot]);
        if (activeCount < newCost - oldCost && enemyType2[slot] != 0) {
            return 2;
        }
        int goldCost = getEnemyReward(enemyType2[slot], enemyLevel[slot] + 1)
                - getEnemyReward(enemyType2[slot], enemyLevel[slot]);
        if (dragStartY < goldCost) {
            return 1;
        }
        enemyLevel[slot]++;
        enemyRange[slot] = getTowerRange(enemyType2[slot], enemyLevel[slot]);
        damage[slot] = getTowerDamage(enemyType2[slot], enemyLevel[slot]);
        enemyMaxHealth[slot] = getEnemyHealth(enemyType2[slot], enemyLevel[slot]);
        cost[slot] = getTowerSpeed(enemyType2[slot]);
        enemyReward[slot] = newCost;
        addExperience(-goldCost);
        setSelectedIndex(slot);
        activeCount = computeIncome();
        addSlot(0, enemyX[slot] + enemyWidth[slot] / 2 - 0x14,
                enemyY[slot] + enemyHeight[slot] - 0xb, 0, 8);
        addSlot(0, enemyX[slot] + enemyWidth[slot] / 2 - 0x14,
                enemyY[slot] + enemyHeight[slot] - 0x16, 1, 6);
        addSlot(0, enemyX[slot] + enemyWidth[slot] / 2 - 0x14,
                enemyY[slot] + enemyHeight[slot] - 0x21, 2, 4);
        addSlot(0, enemyX[slot] + enemyWidth[slot] / 2 - 0x14,
                enemyY[slot] + enemyHeight[slot] - 0x2c, 3, 2);
        playSound(0, 4, 0);
        return 0;
    }

    private static byte trySell(int slot) {
        if (enemyType2[slot] == 0 && activeCount < getTowerCost(enemyType2[slot], enemyLevel[slot])) {
            return 2;
        }
        addExperience((getEnemyReward(enemyType2[slot], enemyLevel[slot]) / 4) * 3);
        setGridCell((enemyX[slot] + enemyWidth[slot] / 2 - 0x14) / 20, (enemyY[slot] + 0 + enemyHeight[slot] / 2 - 0x14) / 20, (byte) 0);
        setGridCell((enemyX[slot] + enemyWidth[slot] / 2) / 20, (enemyY[slot] + 0 + enemyHeight[slot] / 2 - 0x14) / 20, (byte) 0);
        setGridCell((enemyX[slot] + enemyWidth[slot] / 2 - 0x14) / 20, (enemyY[slot] + 0 + enemyHeight[slot] / 2) / 20, (byte) 0);
        setGridCell((enemyX[slot] + enemyWidth[slot] / 2) / 20, (enemyY[slot] + 0 + enemyHeight[slot] / 2) / 20, (byte) 0);
        enemyX[slot] = -1979;
        releaseEnemy(slot);
        setSelectedIndex(-1979);
        activeCount = computeIncome();
        return 0;
    }

    private static void drawAttackArcs(int slot) {
        for (int radius = enemyRange[slot]; radius >= 20; radius -= 10) {
            int arc = createArc(enemyX[slot] + enemyWidth[slot] / 2, enemyY[slot] + enemyHeight[slot] / 2, radius, radius, playSoundAngle(360), playSoundAngle(30) + 300, 65280, -1979, true);
            moveArc(arc, 2, (radius % 20 != 0 ? 1 : -1) * 10);
            linkArc(slot, arc);
        }
    }

    private static void setSelectedIndex(int index) {
        clearAttackArcs(selectedIndex);
        if (index != -1979) {
            drawAttackArcs(index);
        }
        selectedIndex = index;
    }

    private static int sumValue(boolean towerSide) {
        int total = 0;
        for (int i = 0; i < 200; i++) {
            if (enemyX[i] != -1979) {
                if (enemyType2[i] == 0 && towerSide) {
                    total += enemyReward[i];
                } else if (enemyType2[i] != 0 && !towerSide) {
                    total += enemyReward[i];
                }
            }
        }
        return total;
    }

    private static int computeIncome() {
        int income = 0;
        for (int i = 0; i < 200; i++) {
            if (enemyX[i] != -1979) {
                if (enemyType2[i] == 0) {
                    income += enemyReward[i];
                } else {
                    income -= enemyReward[i];
                }
            }
        }
        return income;
    }

    // Returns the slot centred on the tile at (x, y), or -1979 when there is none.
    private static int findTowerAt(int x, int y) {
        for (int i = 0; i < 200; i++) {
            if (enemyX[i] == x + 0x14 - enemyWidth[i] / 2
                    && enemyY[i] == y + 0x14 - enemyHeight[i] / 2 - 0) {
                return i;
            }
        }
        return -1979;
    }

    private static void measureGap(int enemy, int slot) {
        int dx = enemyX[enemy] - enemyX2[slot],
                dy = enemyY[enemy] - enemyY2[slot];
        Math.abs(dx);
        Math.abs(dy);
    }

    private static void spawnProjectile(int enemy, int slot) {
        int startX = enemyX[enemy], startY = enemyY[enemy],
                endX = enemyX2[slot] + enemyWidth2[slot] / 2,
                endY = enemyY2[slot] + enemyHeight2[slot] / 2;
        if (enemyType2[enemy] == 5) {
            switch (enemyLevel[enemy]) {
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
            endX = enemyX[enemy] + enemyWidth[enemy] / 2 + enemyRange[enemy];
            endY = enemyY[enemy] + enemyHeight[enemy] / 2 + enemyRange[enemy] - 10;
        } else if (enemyType2[enemy] == 4) {
            switch (enemyLevel[enemy]) {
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
            startX += enemyWidth[enemy] / 2;
            startY += enemyHeight[enemy] / 2;
        }
        addProjectile(startX, startY, endX, endY, enemyType2[enemy], damage[enemy],
                cost[enemy], enemy, slot);
    }

    private static void updateTowers() {
        int i;
        for (i = 0; i < 200; i++) {
            if (enemyX[i] != -1979) {
                if (delayTimer[i] > 0) {
                    delayTimer[i]--;
                } else {
                    enemyHealth2[i]--;
                    if (enemyType2[i] == 0) {
                        if (enemyHealth2[i] <= 0) {
                            enemyHealth2[i] = enemyMaxHealth[i];
                            addSlot(2, enemyX[i] + 0x0d, enemyY[i] + 0x05, 0, 4);
                        }
                    } else if (enemyHealth2[i] <= 0 || enemyHealth2[i] == enemyMaxHealth[i] / 2) {
                        int hit;
                        if ((hit = findEnemyIndex(enemyX[i] + enemyWidth[i] / 2 - enemyRange[i],
                                enemyY[i] + enemyHeight[i] / 2 - enemyRange[i],
                                enemyX[i] + enemyWidth[i] / 2 + enemyRange[i],
                                enemyY[i] + enemyHeight[i] / 2 + enemyRange[i],
                                enemyPriority[i], 0)) != -1) {
                            measureGap(i, hit);
                            if (!enemyAlive[i] && (enemyType2[i] == 4 || enemyType2[i] == 5)
                                    && enemyHealth2[i] <= enemyMaxHealth[i] / 3) {
                                if (enemyType2[i] == 4) {
                                    switch (enemyLevel[i]) {
                                        case 0:
                                            addSlot(3, enemyX[i] + 0x11, enemyY[i] + 0xa, 0,
                                                    enemyMaxHealth[i] / 2 * 40 / 120);
                                            break;
                                        case 1:
                                            addSlot(4, enemyX[i] + 0x10, enemyY[i] + 0x9, 0,
                                                    enemyMaxHealth[i] / 2 * 40 / 120);
                                            break;
                                        case 2:
                                            addSlot(5, enemyX[i] + 0xb, enemyY[i] + 0x1, 0,
                                                    enemyMaxHealth[i] / 2 * 40 / 120);
                                            break;
                                    }
                                } else if (enemyType2[i] == 5) {
                                    switch (enemyLevel[i]) {
                                        case 0:
                                            addSlot(6, enemyX[i] + 0x10, enemyY[i] + 0, 0,
                                                    enemyMaxHealth[i] / 3 * 40 / 120 + 2);
                                            break;
                                        case 1:
                                            addSlot(7, enemyX[i] + 0xd, enemyY[i] - 0x7, 0,
                                                    enemyMaxHealth[i] / 3 * 40 / 120 + 2);
                                            break;
                                        case 2:
                                            addSlot(8, enemyX[i] + 0xd, enemyY[i] - 0xc, 0,
                                                    enemyMaxHealth[i] / 3 * 40 / 120 + 2);
                                            break;
                                    }
                                }
                                enemyAlive[i] = true;
                                if (enemyHealth2[i] != enemyMaxHealth[i] / 3) {
                                    enemyHealth2[i] = enemyMaxHealth[i] / 3;
                                }
                            }
                            if (enemyHealth2[i] <= 0 && (enemyAlive[i] || (enemyType2[i] != 4 && enemyType2[i] != 5))) {
                                spawnProjectile(i, hit);
                                enemyHealth2[i] = enemyMaxHealth[i];
                                enemyAlive[i] = false;
                            }
                        } else if (enemyAlive[i]) {
                            enemyAlive[i] = false;
                        }
                    }
                }
            }
        }
    }

    private static void paintSprites(Graphics g) {
        int i = 0;
        while (i < 200) {
            if (drawOrder[i] != -1979 && delayTimer[drawOrder[i]] == 0 && isInView(enemyX[drawOrder[i]], enemyY[drawOrder[i]], enemyWidth[drawOrder[i]], enemyHeight[drawOrder[i]])) {
                enemySprites[drawOrder[i]].setFrame(enemyLevel[drawOrder[i]] + enemyFrame[drawOrder[i]] * 3);
                enemySprites[drawOrder[i]].setPosition(enemyX[drawOrder[i]] - cameraX, enemyY[drawOrder[i]] - cameraY + barHeight);
                enemySprites[drawOrder[i]].paint(g);
            }
            i++;
        }
    }

    private void refreshSelection() {
        int type = selectedIndex == -1979 ? bombCount : enemyType2[selectedIndex];
        int level;
        selectedLevel = level = selectedIndex == -1979 ? 0 : enemyLevel[selectedIndex];
        spriteIndex = getSpriteIndex(type);
        spriteWidth = sprites[spriteIndex].getWidth();
        spriteHeight = sprites[spriteIndex].getHeight();
        itemName = getAbilityName(type);
        itemPriority = getPriority(type);
        currentDamage = getTowerDamage(type, level);
        currentRange = getTowerRange(type, level);
        currentSpeed = type == 0 ? 0 : 200 - getEnemyHealth(type, level);
        currentCost = getTowerCost(type, level);
        currentReward = getEnemyReward(type, level);
        if (level + 1 < 3) {
            nextDamage = getTowerDamage(type, level + 1);
            nextRange = getTowerRange(type, level + 1);
            nextSpeed = 200 - getEnemyHealth(type, level + 1);
            nextCost = getTowerCost(type, level + 1);
            nextReward = getEnemyReward(type, level + 1);
        }
    }

    private static void initLabelLayout() {
        panelX = 20;
        ammo = 0;
        ammo = 18;
        textBuffer.setLength(0);
        textBuffer.append("00000");
        labelWidth = textBuffer.length() * (charSpacing + 1);
    }

    private void openScreen(int screen) {
        inputMode = 0;
        animTimer2 = 0;
        gapSize = screen;
        bombCount = 0;
        refreshSelection();
        unlockedCount = getUnlockedLevels();
        switch (gapSize) {
            case 0:
            case 3:
                boxWidth = 240 - images[33].getWidth() - (labelWidth + 5);
                boxHeight = 18 + fontHeight + 4 + 4 + 1 + 52 + 3 + fontHeight + 2;
                break;
            case 2:
                boxWidth = 35 + 2 * (labelWidth + 4) + 20 + 2 + 18;
                boxHeight = 45;
                dialogOpen = bonusValue >= 75;
                hasEnoughB = baseHealth >= 100;
                if (dialogOpen || hasEnoughB) {
                    boxHeight -= 13;
                    bombCount = dialogOpen ? 1 : 0;
                }
                break;
            case 5:
                int iconWidth = 0;
                for (int i = 0; i < 16; i++) {
                    if (barPattern[i] == 1) {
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
        overlayX = -1979;
        if (buffer != null) {
            buffer = null;
            System.gc();
        }
        buffer = Image.createImage(boxWidth + 1, boxHeight + 1);
        drawCurrentScreen();
        closing = false;
        bossDefeated = false;
        playSound(1, 0, 0);
    }

    private void beginClose(boolean animate) {
        closing = true;
        bossDefeated = true;
        screenState = 23;
        if (animate) {
            playSound(1, 1, 0);
        }
    }

    private void openBuildMenu() {
        gapSize = 1;
        drawCurrentScreen();
        overlayY = 9 + fontHeight + 1;
        cameraRight = panelX + boxWidth + 1;
        cameraLeft = labelWidth + 2;
        cameraTop = 60;
        overlayX = cameraRight - cameraLeft;
        screenState = 23;
        if (dialogBuffer != null) {
            dialogBuffer = null;
            System.gc();
        }
        dialogBuffer = Image.createImage(cameraLeft + 1, cameraTop + 1);
        Graphics g = dialogBuffer.getGraphics();
        g.setFont(font);
        drawSmallFrame(g);
        drawCounters(g);
        bossDefeated = false;
    }

    private static void beginSlideOut() {
        screenState = 23;
        bossDefeated = true;
    }

    private void updateAnimation() {
        if (screenState == 22) {
            animTimer2 -= 40;
            if (animTimer2 < 0) {
                animTimer2 = 0;
                inputMode = 0;
                drawCurrentScreen();
                screenState = 21;
                repaint();
            }
        }
        if (screenState != 23) {
            return;
        }
        if (overlayX == -1979) {
            if (closing) {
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
                if (panelY <= 320 - boxHeight - ammo + 5) {
                    panelY = 320 - boxHeight - ammo + 5;
                    screenState = 21;
                }
                footerDirty = true;
                this.repaint();
                serviceRepaints();
            }
        }
        if (overlayX != -1979) {
            if (bossDefeated) {
                overlayX -= 5;
                if (overlayX > cameraRight - cameraLeft) {
                    return;
                }
                overlayX = -1979;
                gapSize = 3;
                drawCurrentScreen();
            } else {
                overlayX += 5;
                if (overlayX >= cameraRight) {
                    overlayX = cameraRight;
                    screenState = 21;
                }
            }
            this.repaint();
            serviceRepaints();
        }
    }

    private void processKeys(int key) {
        if (inputMode != 0) {
            inputMode = 0;
            animTimer2 = 0;
            drawCurrentScreen();
            clearKeysAndRepaint();
        }
        if (screenState != 21) {
            return;
        }
        updateKeyStates(key);
        if (leftPressed) {
            switch (gapSize) {
                case 0:
                    if (bombCount - 1 >= 0) {
                        bombCount--;
                    }
                    refreshSelection();
                    break;
                case 1:
                    beginSlideOut();
                    break;
                case 2:
                    if (bombCount == 1 && enemiesKilled > 0) {
                        enemiesKilled--;
                        break;
                    } else if (bombCount == 0 && columnWidth > 0) {
                        columnWidth--;
                    }
                    break;
                case 3:
                    gapSize = 4;
                    break;
            }
            drawCurrentScreen();
            clearKeysAndRepaint();
        }
        if (downKeyHeld) {
            switch (gapSize) {
                case 0:
                    if (bombCount + 1 <= unlockedCount) {
                        bombCount++;
                    }
                    refreshSelection();
                    break;
                case 2:
                    int itemsSelected = costA * enemiesKilled + cellPadding * columnWidth;
                    int totalItems = enemiesKilled + columnWidth;
                    if (bombCount == 1 && dragStartY - itemsSelected >= costA && totalItems < lives2 && baseHealth + enemiesKilled < 100) {
                        enemiesKilled++;
                        break;
                    } else if (bombCount == 0 && dragStartY - itemsSelected >= cellPadding && totalItems < lives2 && bonusValue + columnWidth < 75) {
                        columnWidth++;
                    }
                    break;
                case 3:
                    if (enemyLevel[selectedIndex] + 1 < 3) {
                        openBuildMenu();
                    }
                    break;
                case 4:
                    gapSize = 3;
                    break;
            }
            drawCurrentScreen();
            clearKeysAndRepaint();
        }
        if (leftKeyHeld) {
            switch (gapSize) {
                case 2:
                    if (!dialogOpen && !hasEnoughB) {
                        bombCount--;
                        if (bombCount < 0) {
                            bombCount = 1;
                        }
                    }
                    break;
            }
            drawCurrentScreen();
            clearKeysAndRepaint();
        }
        if (downHeld) {
            switch (gapSize) {
                case 2:
                    if (!dialogOpen && !hasEnoughB) {
                        bombCount++;
                        if (bombCount > 1) {
                            bombCount = 0;
                        }
                    }
                    break;
            }
            drawCurrentScreen();
            clearKeysAndRepaint();
        }
        if (fireKeyHeld) {
            switch (gapSize) {
                case 0:
                    inputMode = placeTower(cursorGridX, cursorGridY, bombCount);
                    break;
                case 1:
                    inputMode = tryUpgrade(selectedIndex);
                    break;
                case 2:
                    applyScroll();
                    break;
                case 4:
                    inputMode = trySell(selectedIndex);
                    break;
            }
            if (inputMode != 0) {
                textBuffer.setLength(0);
                if (inputMode == 1) {
                    textBuffer.append(readStringFromTable("10").toLowerCase());
                } else {
                    textBuffer.append(readStringFromTable("9").toLowerCase());
                }
                dialog.clear();
                if (!AdMidlet.hasFooter) {
                    lines = dialog.wrapText(textBuffer.toString(), boxWidth - 36);
                } else {
                    lines = dialog.wrapLinesSimple(textBuffer.toString(), boxWidth - 36);
                }
                drawCurrentScreen();
                animTimer2 = 920;
                screenState = 22;
            } else {
                beginClose(gapSize == 4 || gapSize == 2);
            }
            clearKeysAndRepaint();
        }
        if ((softLeftPressed || (autoAdvance && gapSize == 5))) {
            beginClose(true);
            clearKeysAndRepaint();
        }
    }

    private boolean handlePointer(int x, int y) {
        if (screenState != 21) {
            return false;
        }
        switch (gapSize) {
            case 0:
            case 3:
                if (pointInRect(x, y, panelX + buttonAX, panelY + arrowY, 13, 9)) {
                    keyPressed(52);
                }
                if (pointInRect(x, y, panelX + buttonBX, panelY + arrowY, 13, 9)) {
                    keyPressed(54);
                }
                if (pointInRect(x, y, panelX + gold, panelY + experience, sprites[spriteIndex].getWidth(), sprites[spriteIndex].getHeight())) {
                    keyPressed(53);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            case 1:
                if (pointInRect(x, y, panelX + buttonAX, panelY + arrowY, 13, 9)) {
                    keyPressed(52);
                }
                if (pointInRect(x, y, panelX + gold, panelY + experience, sprites[spriteIndex].getWidth(), sprites[spriteIndex].getHeight())) {
                    keyPressed(53);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            case 2:
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(53);
                }
                if (pointInRect(x, y, panelX + arrowX, panelY + arrowY2, 10, 10)) {
                    bombCount = 0;
                    keyPressed(52);
                }
                if (pointInRect(x, y, panelX + armor, panelY + arrowY2, 10, 10)) {
                    bombCount = 0;
                    keyPressed(54);
                }
                if (pointInRect(x, y, panelX + arrowX, panelY + arrowYLower, 10, 10)) {
                    bombCount = 1;
                    keyPressed(52);
                }
                if (pointInRect(x, y, panelX + armor, panelY + arrowYLower, 10, 10)) {
                    bombCount = 1;
                    keyPressed(54);
                }
                // falls through to the shared back-button check
            case 5:
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(53);
                }
                return true;
            case 4:
                if (pointInRect(x, y, panelX + buttonBX, panelY + arrowY, 13, 9)) {
                    keyPressed(54);
                }
                if (pointInRect(x, y, panelX + gold, panelY + experience, sprites[spriteIndex].getWidth(), sprites[spriteIndex].getHeight())) {
                    keyPressed(53);
                }
                if (pointInRect(x, y, 0, 302, 20, 18)) {
                    keyPressed(-6);
                }
                return true;
            default:
                if (screenState == 24) {
                    sprites[51].getWidth();
                    sprites[51].getHeight();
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
    }

}
