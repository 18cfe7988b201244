import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScreen extends GameCanvas
    implements Runnable, PlayerListener
{

    public static Image backgroundImage;
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer labelBuffer = new StringBuffer();
    public static Sprite sprites[] = null;
    public int pageCount = 0;
    public static int charSpacing;
    public Hashtable lookupTable = new Hashtable();
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight = font.getHeight();
    public static int screenState;
    public static int nextState;
    public static int maxLevel;
    public static int delayMs = 3000;
    private static long lastFrameTime = 0L;
    public static int hitCount = 0;
    public static boolean keyHeld = false;
    public static boolean softLeftPressed;
    public static boolean softRightPressed;
    public static boolean downKeyHeld;
    public int scrollY;
    public int offsetX = 0;
    public int offsetY = 0;
    public int cursorX;
    public int boardWidth;
    public int boardHeight;
    public int screenWidth = 240;
    public static RecordStore optionsStore = null;
    public static RecordStore saveStore = null;
    public Vector eventQueue = new Vector();
    public Vector entryList = new Vector();
    public static final Random random = new Random();
    public static boolean musicOn;
    public static byte brightness;
    private int blinkTimer = 0;
    private Player players[] = new Player[2];
    private String labels[] = new String[2];
    private boolean flags[] = new boolean[2];
    public static boolean midiOn;
    public static byte bgmIndex;
    private Player currentPlayer = null;
    public static boolean musicOn2;
    public MapScene currentScreen = null;
    public int margin = 5;
    public int contentWidth = 240 - 2 * margin;
    public static int goldLimit;
    public static int coinLimit;
    public static byte map[][] = (byte[][])null;
    public static int objectFrame[] = new int[50];
    public static int effectTicks = 0;
    public static int lives2;
    public static int enemyX[] = new int[200];
    public static int enemyY[] = new int[200];
    public static int enemyType2[] = new int[200];
    public static int enemyLevel[] = new int[200];
    public static int enemyRange[] = new int[200];
    public static int damage[] = new int[200];
    public static int enemyMaxHealth[] = new int[200];
    public static int enemyHealth2[] = new int[200];
    public static int cost[] = new int[200];
    public static int enemyReward[] = new int[200];
    public static int enemyPriority[] = new int[200];
    public static int delayTimer[] = new int[200];
    public static boolean enemyAlive[] = new boolean[200];
    public static int drawOrder[] = new int[200];
    public static int dialogY;
    public static int cursorGridX;
    public static int cursorGridY;
    public static int cameraX;
    public static int cameraY;
    public static int coinCount;
    public static int dragStartY;
    public static int baseHealth;
    public static int bonusValue;
    public static int activeCount;
    public static int enemyX2[] = new int[40];
    public static int enemyY2[] = new int[40];
    public static byte enemyOffsetX[] = new byte[40];
    public static byte enemyOffsetY[] = new byte[40];
    public static byte enemyType[] = new byte[40];
    public static int enemySpawnDelay[] = new int[40];
    public static byte dataBuffer[] = new byte[40];
    public static int enemyPosX[] = new int[40];
    public static int enemyPosY[] = new int[40];
    public static byte enemyDirection[] = new byte[40];
    public static byte enemySpeedClass[] = new byte[40];
    public static byte enemyPathIndex[] = new byte[40];
    public static int enemyHealth[] = new int[40];
    public static int enemyStunTimer[] = new int[40];
    public static int shotCount;
    public static int effectCount;
    public static int questId[] = new int[30];
    public static int questGoal[] = new int[30];
    public static int questProgress[] = new int[30];
    public static int questReward[] = new int[30];
    public static int questTimeLimit[] = new int[30];
    public static int questStatus[] = new int[30];
    public static int questGiver[] = new int[30];
    public static int questRegion[] = new int[30];
    public static int questLevel[] = new int[30];
    public static int questType[] = new int[30];
    public static int questFlag[] = new int[30];
    public static int selectedIndex2;
    public static int lives;
    public static int highScore = 0;
    public static int barHeight = 14;
    public int bestTurns;

    private static void ensureOptionsRecord()
    {
        try
        {
            optionsStore = RecordStore.openRecordStore("A", true);
            if(optionsStore.getNumRecords() == 0)
            {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytearrayoutputstream);
                out.writeBoolean(musicOn);
                out.writeByte(brightness);
                out.writeBoolean(midiOn);
                out.writeByte(bgmIndex);
                out.writeBoolean(musicOn2);
                out.writeInt(highScore);
                optionsStore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            }
            optionsStore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    private void loadOptions()
    {
        boolean flag = true;
        try
        {
            optionsStore = RecordStore.openRecordStore("A", false);
            RecordEnumeration recordenumeration = optionsStore.enumerateRecords(null, null, false);
            byte record[] = optionsStore.getRecord(recordenumeration.nextRecordId());
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
            musicOn = datainputstream.readBoolean();
            brightness = datainputstream.readByte();
            midiOn = datainputstream.readBoolean();
            bgmIndex = datainputstream.readByte();
            musicOn2 = datainputstream.readBoolean();
            highScore = datainputstream.readInt();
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

    private static void saveOptions()
    {
        try
        {
            optionsStore = RecordStore.openRecordStore("A", false);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytearrayoutputstream);
            out.writeBoolean(musicOn);
            out.writeByte(brightness);
            out.writeBoolean(midiOn);
            out.writeByte(bgmIndex);
            out.writeBoolean(musicOn2);
            out.writeInt(highScore);
            optionsStore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            optionsStore.closeRecordStore();
        }
        catch(Exception e) { }
    }

    // A slot whose first value is -1979 is empty; its other values are not stored.
    private void writeGameState(DataOutputStream out)
        throws IOException
    {
        out.writeInt(selectedIndex2);
        out.writeInt(lives);
        out.writeInt(maxLevel);
        out.writeInt(cursorGridX);
        out.writeInt(cursorGridY);
        out.writeInt(cameraX);
        out.writeInt(cameraY);
        out.writeInt(coinCount);
        out.writeInt(dragStartY);
        out.writeInt(baseHealth);
        out.writeInt(bonusValue);
        out.writeInt(effectCount);
        for(int l = 0; l < 40; l++)
        {
            out.writeInt(enemyX2[l]);
            if(enemyX2[l] != -1979)
            {
                out.writeInt(enemyY2[l]);
                out.writeByte(enemyOffsetX[l]);
                out.writeByte(enemyOffsetY[l]);
                out.writeByte(enemyType[l]);
                out.writeByte(enemySpawnDelay[l]);
                out.writeByte(dataBuffer[l]);
                out.writeByte(enemyDirection[l]);
                out.writeByte(enemySpeedClass[l]);
                out.writeByte(enemyPathIndex[l]);
                out.writeInt(enemyHealth[l]);
                out.writeInt(enemyStunTimer[l]);
            }
        }

        out.writeInt(shotCount);
        for(int k1 = 0; k1 < 30; k1++)
        {
            out.writeInt(questId[k1]);
            if(questId[k1] != -1979)
            {
                out.writeInt(questGoal[k1]);
                out.writeInt(questProgress[k1]);
                out.writeInt(questReward[k1]);
                out.writeInt(questTimeLimit[k1]);
                out.writeInt(questStatus[k1]);
                out.writeInt(questGiver[k1]);
                out.writeInt(questRegion[k1]);
                out.writeInt(questLevel[k1]);
                out.writeInt(questType[k1]);
                out.writeInt(questFlag[k1]);
            }
        }

        for(int j2 = 0; j2 < 200; j2++)
        {
            out.writeInt(enemyX[j2]);
            if(enemyX[j2] != -1979)
            {
                out.writeInt(enemyY[j2]);
                out.writeByte(enemyType2[j2]);
                out.writeByte(enemyLevel[j2]);
                out.writeInt(enemyHealth2[j2]);
                out.writeByte(delayTimer[j2]);
                out.writeBoolean(enemyAlive[j2]);
            }
        }

        for(int k2 = 0; k2 < goldLimit; k2++)
        {
            for(int l2 = 0; l2 < coinLimit; l2++)
                out.writeByte(map[k2][l2]);

        }

        out.writeInt(lives2);
        out.writeInt(bestTurns);
    }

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

    private static void deleteSavedGame()
    {
        try
        {
            RecordStore.deleteRecordStore("C");
        }
        catch(Exception e) { }
    }

    private void readGameState(DataInputStream in)
        throws IOException
    {
        selectedIndex2 = in.readInt();
        resetDialogState();
        lives = in.readInt();
        nextState = in.readInt();
        cursorGridX = in.readInt();
        cursorGridY = in.readInt();
        cameraX = in.readInt();
        cameraY = in.readInt();
        coinCount = in.readInt();
        dragStartY = in.readInt();
        baseHealth = in.readInt();
        bonusValue = in.readInt();
        effectCount = in.readInt();
        for(int i = 0; i < 40; i++)
        {
            enemyX2[i] = in.readInt();
            if(enemyX2[i] != -1979)
            {
                enemyY2[i] = in.readInt();
                enemyOffsetX[i] = in.readByte();
                enemyOffsetY[i] = in.readByte();
                enemyType[i] = in.readByte();
                enemySpawnDelay[i] = in.readByte();
                dataBuffer[i] = in.readByte();
                enemyDirection[i] = in.readByte();
                enemySpeedClass[i] = in.readByte();
                enemyPathIndex[i] = in.readByte();
                enemyHealth[i] = in.readInt();
                enemyStunTimer[i] = in.readInt();
                enemyPosX[i] = enemyX2[i] * 10;
                enemyPosY[i] = enemyY2[i] * 10;
                assignEnemySprite2(i);
                updateEnemySize2(i);
            }
        }

        shotCount = in.readInt();
        for(int j = 0; j < 30; j++)
        {
            questId[j] = in.readInt();
            if(questId[j] != -1979)
            {
                questGoal[j] = in.readInt();
                questProgress[j] = in.readInt();
                questReward[j] = in.readInt();
                questTimeLimit[j] = in.readInt();
                questStatus[j] = in.readInt();
                questGiver[j] = in.readInt();
                questRegion[j] = in.readInt();
                questLevel[j] = in.readInt();
                questType[j] = in.readInt();
                questFlag[j] = in.readInt();
            }
        }

        resetDrawOrder(drawOrder);
        for(int l = 0; l < 200; l++)
        {
            enemyX[l] = in.readInt();
            if(enemyX[l] != -1979)
            {
                enemyY[l] = in.readInt();
                enemyType2[l] = in.readByte();
                enemyLevel[l] = in.readByte();
                enemyHealth2[l] = in.readInt();
                delayTimer[l] = in.readByte();
                enemyAlive[l] = in.readBoolean();
                enemyRange[l] = getTowerRange(enemyType2[l], enemyLevel[l]);
                damage[l] = getTowerDamage(enemyType2[l], enemyLevel[l]);
                enemyMaxHealth[l] = getEnemyHealth(enemyType2[l], enemyLevel[l]);
                cost[l] = getTowerSpeed(enemyType2[l]);
                enemyReward[l] = getTowerCost(enemyType2[l], enemyLevel[l]);
                enemyPriority[l] = getPriority(enemyType2[l]);
                assignEnemySprite(l);
                updateEnemySize(l);
                drawOrder[l] = l;
                insertEnemySorted(l);
            }
        }

        for(int i1 = 0; i1 < goldLimit; i1++)
        {
            for(int j1 = 0; j1 < coinLimit; j1++)
                map[i1][j1] = in.readByte();

        }

        lives2 = in.readInt();
        bestTurns = in.readInt();
        activeCount = computeIncome();
    }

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

    private void clearLevelLists()
    {
        eventQueue.removeAllElements();
        entryList.removeAllElements();
    }

    private void initLevelScores()
    {
        clearLevelLists();
        addLevelScore("player", 1000);
        addLevelScore("player", 5000);
        addLevelScore("player", 10000);
        addLevelScore("player", 15000);
        addLevelScore("player", 20000);
        sortLevelScores(entryList, eventQueue);
    }

    private void addLevelScore(String levelName, int score)
    {
        eventQueue.addElement(levelName);
        entryList.addElement(new Integer(score));
    }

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

    private void sortLevelScores(Vector scores, Vector names)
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

    private void loadLevelScores()
    {
        RecordStore recordstore = null;
        ByteArrayInputStream bytearrayinputstream = null;
        DataInputStream datainputstream = null;
        try
        {
            recordstore = RecordStore.openRecordStore("B", false);
            if(recordstore.getNumRecords() > 0)
            {
                clearLevelLists();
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
                        addLevelScore(name, score);
                        bytearrayinputstream = null;
                        datainputstream = null;
                    } while(recordenumeration.hasNextElement());
                    System.gc();
                    sortLevelScores(entryList, eventQueue);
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

    public static final boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh)
    {
        if(px >= rx && px <= rx + rw && py >= ry && py <= ry + rh)
            return true;
        return false;
    }

    private static int randomSigned(int limit)
    {
        return random.nextInt() % limit;
    }

    private static int randomNonNegative(int limit)
    {
        return Math.abs(random.nextInt() % limit);
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        if(event == PlayerListener.STARTED)
        {
            for(int i = 0; i < 2; i++)
                if(player == players[i])
                    flags[i] = true;

        }
        if(event == PlayerListener.END_OF_MEDIA)
        {
            for(int j = 0; j < 2; j++)
                if(player == players[j])
                    flags[j] = false;

        }
    }

    private void playSound(int playerIndex, int priority2, int newLevel)
    {
        if(!musicOn)
            return;
        String resource = getSoundPath(priority2);
        try
        {
            // A sound does not interrupt a playing one started with an equal or higher priority.
            for(int i = 0; i < 2; i++)
                if(players[i] != null && flags[i] && newLevel <= blinkTimer)
                    return;

            if(labels[playerIndex] != resource && players[playerIndex] != null)
            {
                stopPlayer(players[playerIndex]);
                closePlayer(players[playerIndex]);
                players[playerIndex] = null;
            }
            InputStream inputstream = getClass().getResourceAsStream(resource);
            if(players[playerIndex] == null)
            {
                labels[playerIndex] = resource;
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
            ((VolumeControl)players[playerIndex].getControl("VolumeControl")).setLevel(brightness);
            players[playerIndex].start();
            blinkTimer = newLevel;
        }
        catch(Exception e) { }
    }

    private void playMidi(String resource, int priority)
    {
        if(!midiOn)
            return;
        stopMidi();
        try
        {
            currentPlayer = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            currentPlayer.realize();
            currentPlayer.prefetch();
            setMidiVolume(bgmIndex);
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

    private boolean isMidiPlaying()
    {
        if(currentPlayer == null)
            return false;
        return (currentPlayer.getState() & 0x190) == 400;
    }

    private static void vibrate(int duration)
    {
        if(!musicOn2)
            return;
        try
        {
            DeviceControl.startVibra(100, duration);
        }
        catch(Exception exception) { }
    }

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

    private void createHud()
    {
        contentWidth = 240 - 2 * margin;
        int lineHeight = (getLineCount() << 1) + font.getHeight();
        int visibleLines = 280 / lineHeight;
        if(visibleLines > 6)
            visibleLines = 6;
        int boxHeight = visibleLines * lineHeight;
        currentScreen = new MapScene("StarDefence", this, font, -6, -7, 1, margin, (320 - boxHeight) / 2, contentWidth, boxHeight, getWidth(), getHeight());
        currentScreen.setTitleX(margin + 7);
        currentScreen.setTitleY(((320 - boxHeight) / 2 + fontHeight) + 3 + 1);
        currentScreen.setTextX(margin + 7);
        currentScreen.setTextY((currentScreen.titleY + (getMargin() << 1)) + font.getHeight() + 2);
        currentScreen.textColor = 0xffffff;
        currentScreen.titleColor = 0xffffff;
        currentScreen.footerX = margin + 10;
        currentScreen.footerY = ((320 - boxHeight) + 3 * font.getHeight()) + fontHeight + 3;
        currentScreen.footerWidth = contentWidth - 20;
        currentScreen.footerColor = 0xfa8b02;
    }
}
