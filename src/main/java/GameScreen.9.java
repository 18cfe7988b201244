import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener {
  public static Image image;
  public static final StringBuffer temp = new StringBuffer();
  public static final StringBuffer temp2 = new StringBuffer();
  public static Image[] backgrounds = new Image[61];
  public static Sprite[] sprites = null;
  public int pageCount = 0;
  public static int charSpacing;
  public static Font font = Font.getFont(0, 0, 8);
  public static int screenState, nextState, maxLevel;
  public static int delayMs = 3000;
  public static boolean softLeftPressed, fireKeyHeld, leftKeyHeld;
  public int scrollY, offsetY = 0;
  public int cursorX, boardWidth, boardHeight;
  private String[] labels = new String[2];
  private Player currentPlayer = null;
  public MapScene currentScreen = null;
  public int contentWidth = 240 - 2 * margin;
  public static int goldLimit, coinLimit;
  public static int[] objectY = new int[50];
  public static int hpColor = 0;
  public static int maxPathIndex;
  public static int columnWidth, smallMax, smallChance;
  public static int[] enemyX = new int[200];
  public static int[] enemyY = new int[200];
  public static int[] enemyLevel = new int[200];
  public static Sprite[] enemySprites = new Sprite[200];
  public static int lastKey;
  public static int selectedIndex;
  public static int tickCounter;
  public static int waveTickCounter;
  public static int currentWave;
  public static int waveIndex;
  public static int waveSubIndex;
  public static int bossDelay;
  public static int targetMode;
  public static int targetIndex;
  public static int targetColor;
  public static int factor;
  public static int outline;
  public static int gapSize;
  public static int bombCount;
  public static int maxPages;
  public static int panelX;
  public static int boxWidth;
  public static int overlayY;
  public static int billPhase;
  public static int cameraTop;
  public static int labelWidth;
  public static int spawnTimer;
  public int stateCounter;
  public static int scoreFactor;
  public static int bossProgress;
  public static int bossHpMax;
  public static int bossHpCur;
  public static int killCount;
  public static int missCount;
  public static int cameraX;
  public static int cameraY;
  public static int coinCount;
  public static int baseHealth;
  public static int bonusValue;
  public static int[] enemyX2 = new int[40];
  public static int[] enemyY2 = new int[40];
  public static int[] enemyWidth2 = new int[40];
  public static int[] enemyHeight2 = new int[40];
  public static byte[] enemyType = new byte[40];
  public static byte[] enemySpeedClass = new byte[40];
  public static int spawnCount;
  public static int[] questId = new int[30];
  public static int[] questGoal = new int[30];
  public static int[] questProgress = new int[30];
  public static int[] questReward = new int[30];
  public static int[] questTimeLimit = new int[30];
  public static int[] questStatus = new int[30];
  public static int[] questGiver = new int[30];
  public static int[] questRegion = new int[30];
  public static int[] questLevel = new int[30];
  public static int[] questType = new int[30];
  public static int[] questTarget = new int[30];
  public static int[] questFlag = new int[30];
  public static int[] projectileX = new int[200];
  public static int[] projectileY = new int[200];
  public static int[] projectileDx = new int[200];
  public static int[] projectileDy = new int[200];
  public static int[] projectileLife = new int[200];
  public static int[] projectileDamage = new int[200];
  public static int[] projectileOwner = new int[200];
  public static int[] projectileKind = new int[200];
  public static int[] projectileFrame = new int[200];
  public static Image[] projectileImages = new Image[200];
  public static int[] particleX = new int[200];
  public static int[] particleY = new int[200];
  public static int[] particleVx = new int[200];
  public static int[] particleVy = new int[200];
  public static int[] particleLife = new int[200];
  public static int[] particleSize = new int[200];
  public static int[] particleColor = new int[200];
  public static int[] particleAlpha = new int[200];
  public static boolean[] particleActive = new boolean[200];
  public static int[] npcState = new int[200];
  public static int[] npcY = new int[200];
  public static int[] npcHp = new int[200];
  public static int[] npcDir = new int[200];
  public static int[] npcX = new int[200];
  public static int[] npcKind = new int[200];
  public static int[] npcTimer = new int[200];
  public static boolean hasIntro;
  public static int selectedIndex2;
  public static int lives;
  public static int highScore = 0;
  public static boolean headerDirty, footerDirty;
  public static int barHeight = 14;
  public static int[] levelStars = new int[15];
  public int bestTurns;
  public TextLayout dialog = null;
  public static int listIndex;
  public static int lastTick;
  private Vector menuItems = null;
  private Vector optionItems = null;
  public static boolean debugMode;
  public static int bottomInset;
  public static boolean fullscreen;
  private boolean loadFailed = false;
  private boolean ready = false;

  private static void addQuest(int dx, int dy, int targetX, int targetY, int type, int subType, int flag, int speed,
      int level) {
    int i;
    if ((i = findFreeSlot(questId)) == -1)
      return;
    questGoal[i] = dx;
    questProgress[i] = dy;
    questReward[i] = targetX;
    questTimeLimit[i] = targetY;
    questStatus[i] = 0;
    questGiver[i] = dx;
    questRegion[i] = dy;
    questId[i] = type;
    questLevel[i] = flag;
    questType[i] = subType;
    questTarget[i] = speed;
    questFlag[i] = level;
  }

  private static void moveQuest(int i, int dt) {
    int a, b, dx, dy, vx, vy, x, y;
    dx = questReward[i] - questGoal[i];
    dy = questTimeLimit[i] - questProgress[i];
    a = Math.abs(dx) > Math.abs(dy) ? Math.abs(dx) : Math.abs(dy);
    b = dt;
    if (b >= a) {
      questGiver[i] = questReward[i];
      questRegion[i] = questTimeLimit[i];
      return;
    }
    // step per tick in 8.8 fixed point
    vx = ((dx << 8) << 8) / (a << 8);
    vy = ((dy << 8) << 8) / (a << 8);
    x = questGoal[i] << 8;
    y = questProgress[i] << 8;
    while (b>= 1) {
      x += vx;
      y += vy;
      b -= 1;
    }
    questGiver[i] = x >> 8;
    questRegion[i] = y >> 8;
  }

  private void updateQuests() {
    int n, dx, dy;
    n = 0;
    while (n < 30) {
      if (questId[n] == -1979) {
        n += 1;
        continue;
      }
      if (questGiver[n] == questReward[n] && questRegion[n] == questTimeLimit[n]) {
        damageEnemy(questFlag[n], questId[n], questType[n]);
        if (questId[n] == 5) {
          int enemy = questFlag[n];
          for (; ;) {
            enemy = findEnemyIndex(questGoal[n] - (questReward[n] - questGoal[n]),
                questProgress[n] - (questTimeLimit[n] - questProgress[n]), questGoal[n] + (questReward[n] - questGoal[n]),
                questProgress[n] + (questTimeLimit[n] - questProgress[n]), 3, enemy + 1);
            if (enemy == -1) {
              break;
            }
            damageEnemy(enemy, questId[n], questType[n]);
          }
        }
        questId[n] = -1979;
      } else {
        if ((questId[n] == 2 || questId[n] == 3 || questId[n] == 4) && enemyX2[questFlag[n]] != -1979) {
          questReward[n] = enemyX2[questFlag[n]] + (enemyWidth2[questFlag[n]] / 2);
          questTimeLimit[n] = enemyY2[questFlag[n]] + (enemyHeight2[questFlag[n]] / 2);
          if (questId[n] != 4) {
            dx = randomNonNegative(3) * 4 * (questGoal[n] - questGiver[n] > 0 ? questLevel[n] : -questLevel[n]);
            dy = randomNonNegative(3) * 4 * (questProgress[n] - questRegion[n] > 0 ? questLevel[n] : -questLevel[n]);
            addProjectile(questGiver[n], questRegion[n], dx, dy, dx <= 0 ? -1 : 1, dy <= 0 ? -1 : 1, 2 + randomNonNegative(1), 16759127);
          }
        }
        if (questId[n] == 5 && questGiver[n] - questGoal[n] > 10) {
          addParticle(questGoal[n], questProgress[n], questGiver[n] - questGoal[n], questRegion[n] - questProgress[n],
              0, 360, 65535, 3, true);
        }
        if (questId[n] == 4 && enemyX2[questFlag[n]] == -1979) {
          questId[n] = -1979;
        }
        questStatus[n] += questLevel[n];
        if (questId[n] != 4) {
          moveQuest(n, questStatus[n]);
        }
        if (questId[n] == 4 && questStatus[n] >= 15) {
          questGiver[n] = questReward[n];
          questRegion[n] = questTimeLimit[n];
        }
      }
      n += 1;
    }
  }

  private static void drawQuestSprites(Graphics graphics) {
    int yOffset, xOffset, i;
    for (i = 0; i < 30; i++) {
      switch (questId[i]) {
        case 1:
          xOffset = 0;
          yOffset = 0;
          if (questGiver[i] > questGoal[i]) {
            if (questRegion[i] > questProgress[i]) {
              xOffset = 17;
              yOffset = 16;
            } else {
              xOffset = 17;
              yOffset = 2;
            }
          } else {
            if (questRegion[i] > questProgress[i]) {
              xOffset = 3;
              yOffset = 16;
            } else {
              xOffset = 3;
              yOffset = 2;
            }
          }
          if (isInView(enemyX[questTarget[i]] + xOffset, enemyY[questTarget[i]] + yOffset, 6, 7)) {
            sprites[20].setFrame((questStatus[i] / questLevel[i]) % 3);
            sprites[20].setPosition(-cameraX + enemyX[questTarget[i]] + xOffset,
                -cameraY + barHeight + enemyY[questTarget[i]] + yOffset);
            sprites[20].paint(graphics);
          }
          break;
        case 2:
          if (isInView(questGiver[i] - 3, questRegion[i] - 3, 7, 7)) {
            sprites[1].setFrame(enemyLevel[questTarget[i]]);
            sprites[1].setPosition(-cameraX + questGiver[i] - 3, -cameraY + barHeight + questRegion[i] - 3);
            sprites[1].paint(graphics);
          }
          break;
        case 3:
          if (isInView(questGiver[i] - 3, questRegion[i] - 3, 7, 7)) {
            sprites[9].setFrame(enemyLevel[questTarget[i]]);
            sprites[9].setPosition(-cameraX + questGiver[i] - 3, -cameraY + barHeight + questRegion[i] - -3);
            sprites[9].paint(graphics);
          }
          break;
        case 4:
          for (int j = 0; j <= enemyLevel[i]; j++) {
            drawRotatedLine(graphics, 8, -cameraX + questGoal[i], -cameraY + barHeight + questProgress[i],
                -cameraX + questReward[i], -cameraY + barHeight + questTimeLimit[i], 16759127, 0xFFFFFF);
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

  private static int addProjectile(int x, int y, int vx, int vy, int dirx, int diry, int life, int color) {
    int i = 0;
    for (i = projectileX.length - 1; i >= 0; i--) {
      if (projectileX[i] == -1979) {
        projectileX[i] = x;
        projectileY[i] = y;
        projectileDx[i] = vx;
        projectileDy[i] = vy;
        projectileLife[i] = dirx;
        projectileDamage[i] = diry;
        projectileKind[i] = life;
        projectileOwner[i] = color;
        projectileFrame[i] = 3 + randomNonNegative(1);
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
      if (projectileFrame[i] > 0) {
        projectileFrame[i]--;
      } else {
        projectileX[i] = -1979;
        continue;
      }
      projectileX[i] += projectileDx[i] / 10;
      projectileY[i] += projectileDy[i] / 10;
      projectileDx[i] += projectileLife[i];
      projectileDy[i] += projectileDamage[i];
    }
  }

  private static void drawProjectiles(Graphics graphics) {
    int i = 0;
    for (i = projectileX.length - 1; i >= 0; i--) {
      if (projectileX[i] == -1979) {
        continue;
      }
      if (projectileImages[i] != null) {
        graphics.drawImage(projectileImages[i], projectileX[i], projectileY[i], 3);
      } else {
        graphics.setColor(projectileOwner[i]);
        graphics.fillRect(projectileX[i] - cameraX - projectileKind[i] / 2,
            projectileY[i] - cameraY + barHeight - projectileKind[i] / 2, projectileKind[i], projectileKind[i]);
      }
    }
  }

  private static void resetParticles() {
    fillEmpty(particleX);
    collectGarbage();
  }

  private static int addParticle(int x, int y, int vx, int vy, int life, int size, int color, int alpha, boolean state) {
    int i = 0;
    for (i = particleX.length - 1; i >= 0; i--) {
      if (particleX[i] == -1979) {
        particleX[i] = x;
        particleY[i] = y;
        particleVx[i] = vx;
        particleVy[i] = vy;
        particleLife[i] = life;
        particleSize[i] = size;
        particleColor[i] = color;
        particleAlpha[i] = alpha;
        particleActive[i] = state;
        npcState[i] = -1979;
        npcHp[i] = -1979;
        npcTimer[i] = -1979;
        return i;
      }
    }
    return -1;
  }

  private static void setNpcMove(int i, int dt, int kind) {
    npcY[i] = dt;
    npcKind[i] = npcY[i];
    npcDir[i] = kind;
    npcHp[i] = npcY[i];
  }

  private static void updateParticles() {
    int i = 0;
    for (i = particleX.length - 1; i >= 0; i--) {
      if (particleX[i] == -1979) {
        continue;
      }
      if (particleAlpha[i] != -1979) {
        if (particleAlpha[i] > 0) {
          if (particleActive[i]) {
            particleAlpha[i]--;
          }
        } else {
          particleX[i] = -1979;
          continue;
        }
      }
      if (npcTimer[i] != -1979) {
        npcTimer[i]--;
        if (npcTimer[i] <= 0) {
          particleActive[i] = !particleActive[i];
          npcTimer[i] = particleActive[i] ? npcX[i] : npcKind[i];
        }
      }
      if (npcHp[i] != -1979) {
        npcHp[i]--;
        if (npcHp[i] <= 0) {
          particleLife[i] = (npcDir[i] == 0 ? randomNonNegative(360)
              : (particleLife[i] + npcDir[i]) % 360);
          npcHp[i] = npcY[i];
        }
      }
    }
  }

  private static void drawParticleArcs(Graphics graphics) {
    int i = 0;
    for (i = particleX.length - 1; i >= 0; i--) {
      if (particleX[i] == -1979) {
        continue;
      }
      if (!particleActive[i]) {
        continue;
      }
      graphics.setColor(particleColor[i]);
      graphics.drawArc(particleX[i] - particleVx[i] - cameraX,
          particleY[i] - particleVy[i] - cameraY + barHeight, particleVx[i] * 2, particleVy[i] * 2,
          particleLife[i], particleSize[i]);
    }
  }

  private static void setNpcTarget(int kind, int idx) {
    npcState[idx] = kind;
  }

  private static void removeParticlesByOwner(int kind) {
    int i = 0;
    for (i = particleX.length - 1; i >= 0; i--) {
      if (npcState[i] == kind) {
        particleX[i] = -1979;
      }
    }
  }

  public GameScreen() {
    super(false);
    setFullScreenMode(true);
    dialog = new TextLayout();
    dialog.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
    listIndex = 0;
    lastTick = 0;
    initOptionDefaults();
    loadOptions();
    menuItems = new Vector();
    menuItems.addElement(readStringFromTable("38"));
    menuItems.addElement(readStringFromTable("37"));
    menuItems.addElement(readStringFromTable("42"));
    menuItems.addElement(readStringFromTable("41"));
    menuItems.addElement(readStringFromTable("39"));
    menuItems.addElement(readStringFromTable("43"));
    menuItems.addElement(readStringFromTable("44"));
    optionItems = new Vector();
    optionItems.addElement(readStringFromTable("38"));
    optionItems.addElement(readStringFromTable("45"));
    optionItems.addElement(readStringFromTable("39"));
    optionItems.addElement(readStringFromTable("46"));
    initLevelScores();
    loadLevelScores();
    screenState = 1;
    screenState = 0x14;
  }

  public final void onInterruption() {
    System.out.println("inInteruption: " + loadFailed);
    if (ready) {
      ready = false;
      return;
    }
    if (loadFailed) {
      return;
    }
    loadFailed = true;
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
    System.out.println("afterInteruption: " + loadFailed);
    if (!loadFailed) {
      return;
    }
    loadFailed = false;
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
    lives = 0;
    coinCount = 0;
    fullscreen = false;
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
    hasIntro = hasSavedGame();
    if (listIndex == 0 && !hasIntro) {
      listIndex = 1;
    }
    playTitleMusic();
    beginTransition();
    nextState = 2;
    repaint();
    serviceRepaints();
  }

  private void pauseLevel() {
    listIndex = 0;
    maxLevel = screenState;
    if ((maxLevel == 21 || maxLevel == 23) && selectedIndex == 2) {
      maxLevel = 7;
    }
    if (maxLevel == 21 || maxLevel == 23) {
      maxLevel = 5;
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
    resetParticles();
    fillEmpty(levelStars);
    loadLevel(selectedIndex2);
  }

  private void resetLevel() {
    bestTurns = -1979;
    resetWaveTable();
    resetGoldTable();
    resetLevelEffects();
    resetCounters();
    resetQuests();
    resetUnits();
    initLayout();
    clearSlots();
    resetEnemyArrays();
    deleteSavedGame();
    headerDirty = true;
    footerDirty = true;
  }

  private static void beginTransition() {
    bottomInset = -0x19;
    debugMode = false;
    screenState = 3;
  }

  private String selectMapResource() {
    String name = null;
    switch (selectedIndex2) {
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

  private String getLevelResource(int i) {
    String name = null;
    switch (selectedIndex2) {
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
      prepareScreen(false, false);
      return;
    }
    if (countNonEmpty(enemyX2) == 0 && countActiveSlots() == 0) {
      deleteSavedGame();
      maxPathIndex = countNonEmpty(levelStars) - spawnCount;
      waveResult = nextWave();
      if (waveResult == -1) {
        nextState = selectedIndex2 < 3 ? 6 : 15;
        selectMapResource();
        playClearMusic();
        prepareScreen(false, false);
        return;
      } else if (waveResult != 0) {
        resetEnemyArrays();
        boolean hasMessage = false;
        if (selectedIndex2 == 0 && lives == 0) {
          readResourceText("/2.d");
        } else if (selectedIndex2 == 0 && lives == 1) {
          readResourceText("/14.d");
        } else {
          temp.setLength(0);
          temp.append(readStringFromTable("59").toLowerCase());
          hasMessage = true;
        }
        if (maxPathIndex > 0 && (bonusValue < 75 || baseHealth < 100)) {
          nextState = 7;
        } else {
          nextState = 5;
        }
        lives++;
        maxLevel = nextState;
        bestTurns = waveResult;
        prepareScreen(true, hasMessage);
        saveGame();
        headerDirty = true;
        footerDirty = true;
      } else {
        saveGame();
        bestTurns = waveResult;
      }
    }
  }

  private void handleLoadingState() {
    switch (screenState) {
      case 15:
      case 16:
        releaseLevel();
        createHud();
        if (currentScreen.canStart(coinCount)) {
          currentScreen.init(coinCount);
          ready = true;
          Display.getDisplay(AdMidlet.instance).setCurrent(currentScreen);
          currentScreen.start();
          Thread.yield();
        } else {
          currentScreen = null;
          collectGarbage();
        }
        continueGame();
        listIndex = hasIntro ? 0 : 1;
        break;
    }
  }

  private void updateCurrentState() {
    switch (screenState) {
      case 5:
        if (bestTurns != -1979) {
          if (getLevelResource(bestTurns) != null) {
            bestTurns = -1979;
            nextState = 5;
            prepareScreen(true, false);
            return;
          }
          bestTurns = -1979;
        } else if (fullscreen) {
          temp.setLength(0);
          temp.append(readStringFromTable("4"));
          fullscreen = false;
          nextState = 5;
          prepareScreen(true, true);
        }
        updateInput();
        updateTowers();
        updateLevelState();
        updateEnemies();
        updateQuests();
        updateSlotTimers();
        updateProjectiles();
        updateParticles();
        break;
      case 6:
        selectedIndex2++;
        if (highScore < selectedIndex2) {
          highScore = selectedIndex2;
          saveOptions();
        }
        lives = 0;
        nextState = 5;
        restartGame();
        break;
      case 7:
        computeScale();
        openScreen(2);
        return;
      case 22:
      case 23:
        updateAnimation();
        break;
      case 25:
        updateTransition();
        break;
    }
  }

  private void animateTransition() {
    if (debugMode) {
      bottomInset -= 0x5;
      footerDirty = true;
      if (bottomInset <= -0x25) {
        debugMode = false;
        screenState = nextState;
      }
    } else {
      bottomInset += 0x5;
      footerDirty = true;
      if (bottomInset >= 0xa) {
        debugMode = true;
        screenState = nextState;
      }
    }
    if (screenState == 0xa) {
      screenState = 0;
      createHud();
      ready = true;
      Display.getDisplay(AdMidlet.instance).setCurrent(currentScreen);
      currentScreen.start();
      Thread.yield();
    }
  }
}
