/*
 * Keeps global game state in static fields and saves the settings and record tables to the record
 * store. save writes, in a fixed order, the three toggles, a zero short, lastSelected, the
 * ratings, scores, names and times arrays and difficulty into record 1. Any reader must use the
 * same order and array lengths. getTier maps the current stage to one of three tiers, and the
 * static initializer sets defaults and per-level tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class Display2
{
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrationOn;
    private static short reserved;
    public static int lastMission;
    public static short[] ratings;
    public static int[] scores;
    public static String[] names;
    public static int[] times;
    public static byte difficulty;
    public static int currentStage;
    public static Graphics graphics;
    public static int lives;
    public static int levelIndex;
    public static Graphics3D graphics3D;
    public static DrawContext world;
    public static SoundManager music;
    public static MIDlet midlet;
    public static ScreenManager2 screenManager;
    public static MenuHost[] screens;
    public static Display display;
    public static Font font;
    public static int score;
    public static int level;
    public static final String[] levelNames;
    public static final int[] levelLimits;
    public static int[] levelBonuses;
    private static RecordStore recordStore;
    public static final byte[][] levelParams;
    public static int width;
    public static int height;
    public static int screenWidth;
    public static int screenHeight;
    /** Kills per kind in the current mission; the score is the sum of counts[i] * weights[i]. */
    public static int[] counts = new int[9];
    public static int[] weights = { 10, 20, 30, 40, 50, 60, 70, 80, 100 };
    public static int destroyedCount;

    /**
     * Reads record 1 in the order save writes it. Without a record (first start) the table gets
     * its default names so that the first save can write it.
     */
    public static void load() {
        for (int k = 0; k < Display2.names.length; ++k) {
            Display2.names[k] = "---";
        }
        try {
            Display2.recordStore = RecordStore.openRecordStore("scroller", true);
            if (Display2.recordStore.getNumRecords() > 0) {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(Display2.recordStore.getRecord(1)));
                Display2.soundOn = in.readBoolean();
                Display2.musicOn = in.readBoolean();
                Display2.vibrationOn = in.readBoolean();
                in.readShort();
                Display2.lastMission = in.readByte();
                for (int i = 0; i < Display2.ratings.length; ++i) {
                    Display2.ratings[i] = in.readShort();
                }
                for (int j = 0; j < Display2.scores.length; ++j) {
                    Display2.scores[j] = in.readInt();
                }
                for (int k = 0; k < Display2.names.length; ++k) {
                    Display2.names[k] = in.readUTF();
                }
                for (int l = 0; l < Display2.times.length; ++l) {
                    Display2.times[l] = in.readInt();
                }
                Display2.difficulty = in.readByte();
                in.close();
            }
            Display2.recordStore.closeRecordStore();
        }
        catch (Exception e) {
            closeStore();
        }
        Display2.recordStore = null;
    }
    
    private static void closeStore() {
        try {
            if (Display2.recordStore != null) {
                Display2.recordStore.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {}
        Display2.recordStore = null;
    }
    
    /**
     * IOException and RecordStoreException raised while writing are caught and ignored, so the
     * caller gets no sign that a save failed.
     */
    public static void save() {
        try {
            Display2.recordStore = RecordStore.openRecordStore("scroller", true);
        }
        catch (RecordStoreException e) {}
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream;
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeBoolean(Display2.soundOn);
            dataOutputStream.writeBoolean(Display2.musicOn);
            dataOutputStream.writeBoolean(Display2.vibrationOn);
            // A zero short sits between the toggles and lastSelected and must stay for the layout
            // to line up.
            dataOutputStream.writeShort(0);
            dataOutputStream.writeByte(Display2.lastMission);
            for (int i = 0; i < Display2.ratings.length; ++i) {
                dataOutputStream.writeShort(Display2.ratings[i]);
            }
            for (int j = 0; j < Display2.scores.length; ++j) {
                dataOutputStream.writeInt(Display2.scores[j]);
            }
            // Every names entry must be non-null here; writeUTF throws NullPointerException on
            // null, which these catches do not cover.
            for (int k = 0; k < Display2.names.length; ++k) {
                dataOutputStream.writeUTF(Display2.names[k]);
            }
            for (int l = 0; l < Display2.times.length; ++l) {
                dataOutputStream.writeInt(Display2.times[l]);
            }
            dataOutputStream.writeByte(Display2.difficulty);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            try {
                // setRecord overwrites record 1. In a fresh store it fails, and the catch adds the
                // data as the first record, which gets ID 1.
                Display2.recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            catch (RecordStoreException e) {
                // No record yet: create it
                Display2.recordStore.addRecord(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            }
            // The store is closed after each save and the static reference cleared.
            Display2.recordStore.closeRecordStore();
            Display2.recordStore = null;
        }
        catch (IOException e) {
            closeStore();
        }
        catch (RecordStoreException e) {
            closeStore();
        }
    }
    
    /**
     * Stages 0-2 give 2, 3-5 give 1 and 6-8 give 0, so the tier falls as the stage rises. Any
     * other stage gets a random tier from 0 to 2, from a new Random on each call.
     */
    public static int getTier() {
        switch (Display2.currentStage) {
            case 0:
            case 1:
            case 2: {
                return 2;
            }
            case 3:
            case 4:
            case 5: {
                return 1;
            }
            case 6:
            case 7:
            case 8: {
                return 0;
            }
            default: {
                final Random random;
                return (random = new Random()).nextInt(3);
            }
        }
    }
    
    static {
        Display2.soundOn = true;
        Display2.musicOn = true;
        Display2.vibrationOn = true;
        Display2.reserved = 0;
        Display2.lastMission = -1;
        // These sizes fix the saved layout: 9 ratings, 10 scores, 10 names and 10 times.
        Display2.ratings = new short[9];
        Display2.scores = new int[10];
        Display2.names = new String[10];
        Display2.times = new int[10];
        Display2.difficulty = 0;
        levelNames = new String[] { "1.ISLAND HOPPER", "2.BULLET BEACH", "3.COASTAL RUN", "4.JUNGLE FEVER", "5.DARK RIVER", "6.GREEN HELL", "7.SAND BOX", "8.SUN BURN", "9.MONSTER DUNE" };
        levelLimits = new int[] { 300, 100, 100, 400, 300, 300, 300, 200, 1000, 500 };
        // One zeroed bonus per levelLimits entry.
        Display2.levelBonuses = new int[Display2.levelLimits.length];
        Display2.recordStore = null;
        // Nine rows of sixteen signed bytes each.
        levelParams = new byte[][] { { 16, 20, 0, 0, Byte.MAX_VALUE, 32, -30, 20, 0, 0, 0, 0, 0, 0, 0, 0 }, { 24, 30, 0, 0, Byte.MAX_VALUE, 64, -20, 25, 0, 0, 0, 0, 0, 0, 0, 0 }, { 32, 40, 0, 0, Byte.MAX_VALUE, Byte.MAX_VALUE, -10, 30, 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0, 40, 50, 0, 0, 0, 35, 0, 0, 30, 10, 0, 0, 20, 80 }, { 0, 0, 48, 60, 0, 0, 10, 40, 0, 0, 40, 10, 0, 0, 30, 90 }, { 0, 0, 56, 70, 0, 0, 20, 45, 0, 0, 50, 10, 0, 0, 40, 100 }, { 0, 0, 60, 75, 0, 0, 25, 50, -5, 20, 55, 10, 0, 0, 10, 100 }, { 0, 0, 64, 80, 0, 0, 30, 55, 0, 25, 60, 10, 0, 0, 10, 100 }, { 0, 0, 68, 85, 0, 0, 35, 60, 5, 30, 65, 10, 0, 0, 10, 100 } };
    }
}
