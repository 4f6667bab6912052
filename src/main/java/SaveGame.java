/*
 * Holds the program's global state in static fields: settings, progress, shared graphics and
 * canvas handles, and the screen manager. Two record stores, each holding record 1, persist parts
 * of that state. saveSettings and loadSettings cover the selection bytes and the medals.
 * saveProgress and loadProgress cover audio, difficulty, level flags, timestamps, score,
 * vibration, pilot and best times. Every store error is swallowed, and the shared store field is
 * cleared through closeStore in each finally block. Two drawing helpers show the current level
 * name and a centred message bar.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveGame {
   public static boolean musicOn         = true;
   public static boolean sfxOn           = true;
   public static boolean vibrationOn     = true;
   public static boolean tutorialDone    = false;
   public static boolean paused          = false;
   public static String  pendingMessage  = null;
   public static byte    difficulty      = 2;

   public static String levelPath       = "/Planet_Riders_3D/content/level/";
   public static boolean[] unlockedLevels  = new boolean[7];
   public static boolean[] completedLevels = new boolean[7];
   /**
    * Both bytes start at -1 until saveSettings or loadSettings fills them.
    */
   public static byte[]  selectionBytes  = { (byte) -1, (byte) -1 };
   public static byte[]  medals           = new byte[7];
   public static int     totalScore       = 0;
   public static int     pilotIndex        = 0;
   private static short   reservedShort    = 0;
   public static long[]  bestTimes        = new long[10];
   public static boolean dirty            = false;
   public static byte   mode;
   public static boolean inGame           = false;
   public static int    planetIndex        = 1;
   public static StringTable strings;
   public static Font     font;
   public static Graphics graphics;
   public static Graphics3D graphics3D;
   public static Effect3D effect3D;
   public static Effect3D secondaryEffect;
   public static int     screenWidth;
   public static int     screenHeight;
   public static UiState uiState;
   public static int     frameCounter;
   public static GameCanvas canvas;
   public static MIDlet    midlet;
   public static short     state            = 0;
   public static boolean   busy              = false;
   public static ScreenManager screenManager;
   public static Behavior[] screens;
   public static int     languageId;
   public static MusicPlayer musicPlayer;
   public static String  musicPath;
   public static int     keyUp            = 2;
   public static int     keyDown          = 64;
   public static int     logoHeight;
   public static int     lineHeight;
   public static int     networkRole;
   public static boolean careerMode;
   public static int     planetSet;
   public static int[]   scores           = new int[13];
   public static boolean finishRequested;
   public static int     cameraHeight     = 188;
   public static int     maxSteps         = 50;
   public static int     startLives       = 2;
   public static int     sizeUnit         = 64;
   /**
    * Shared by all save and load methods; only one of them should use it at a time.
    */
   private static RecordStore store       = null;
   private static boolean  loading       = false;
   private static boolean  saving       = false;
   public static boolean   bluetoothAvailable = false;
   /**
    * Created with length 2 by the static block further down.
    */
   private static long[] timestamps;
   public static int     defaultDelay     = 200;

   /**
    * Probes for the Bluetooth API class; any Throwable, including a missing class, counts as
    * unavailable. The check reruns on every call and updates the field.
    */
   public static boolean isBluetoothAvailable() {
      try {
         Class.forName("javax.bluetooth.LocalDevice");
         bluetoothAvailable = true;
      } catch (Throwable t) {
         bluetoothAvailable = false;
      }

      return bluetoothAvailable;
   }

   /**
    * Does nothing when store is null, so a finally block can call it after a successful close has
    * already cleared store.
    */
   private static void closeStore() {
      if (store != null) {
         try {
            store.closeRecordStore();
         } catch (RecordStoreException e) {
            ;
         }

         store = null;
      }
   }

   /**
    * Writes a 9-byte record: planet byte, pilot byte, then seven medal bytes.
    */
   public static void saveSettings() {
      // The byte cast keeps only the low 8 bits, so 200 would be stored as -56.
      selectionBytes[0] = (byte)planetIndex;
      selectionBytes[1] = (byte)pilotIndex;

      try {
         store = RecordStore.openRecordStore("planetriders_savegames", true);
      } catch (RecordStoreException e) {
         ;
      }

      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;

      try {
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         dos.writeByte(selectionBytes[0]);
         dos.writeByte(selectionBytes[1]);

         for(int i = 0; i < medals.length; ++i) {
            dos.writeByte(medals[i]);
         }

         dos.close();
         bos.close();

         // setRecord fails when record 1 does not exist yet; addRecord then creates it, and a
         // store's first record receives id 1.
         try {
            store.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
         } catch (RecordStoreException e) {
            store.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
         }

         store.closeRecordStore();
         store = null;
      } catch (IOException ioe) {
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         closeStore();
      }
   }

   /**
    * Fills only selectionBytes and medals; planetIndex and pilotIndex are left unchanged. If the
    * store is missing, opening throws, and every value stays as it was.
    */
   public static void loadSettings() {
      try {
         store = RecordStore.openRecordStore("planetriders_savegames", false);
         store.closeRecordStore();
      } catch (RecordStoreException e) {
         ;
      }

      try {
         store = RecordStore.openRecordStore("planetriders_savegames", false);
         // A record that is too short raises EOFException, leaving the fields read so far updated
         // and the rest unchanged.
         byte[] data = store.getRecord(1);
         ByteArrayInputStream bis = new ByteArrayInputStream(data);
         DataInputStream dis = new DataInputStream(bis);
         selectionBytes[0] = dis.readByte();
         selectionBytes[1] = dis.readByte();

         for(int i = 0; i < medals.length; ++i) {
            medals[i] = dis.readByte();
         }

         dis.close();
         bis.close();
         store.closeRecordStore();
         store = null;
      } catch (RecordStoreException e) {
         ;
      } catch (IOException ioe) {
         ;
      } finally {
         closeStore();
      }
   }

   /**
    * Writes a 127-byte record: 2 + 1 + 14 + 16 + 4 + 1 + 4 + 2 + 2 + 80 + 1. The order must match
    * loadProgress exactly, because inserting a field shifts everything after it.
    */
   public static void saveProgress() {
      try {
         store = RecordStore.openRecordStore("planetriders", true);
      } catch (RecordStoreException e) {
         ;
      }

      ByteArrayOutputStream bos = null;
      DataOutputStream dos = null;

      try {
         bos = new ByteArrayOutputStream();
         dos = new DataOutputStream(bos);
         dos.writeBoolean(musicOn);
         dos.writeBoolean(sfxOn);
         dos.writeByte(difficulty);

         int i;
         for(i = 0; i < unlockedLevels.length; ++i) {
            dos.writeBoolean(unlockedLevels[i]);
         }

         for(i = 0; i < completedLevels.length; ++i) {
            dos.writeBoolean(completedLevels[i]);
         }

         for(i = 0; i < timestamps.length; ++i) {
            dos.writeLong(timestamps[i]);
         }

         dos.writeInt(totalScore);
         dos.writeBoolean(vibrationOn);
         dos.writeInt(pilotIndex);
         // Fixed placeholder values that keep the later offsets stable; loadProgress reads them
         // and discards them.
         dos.writeShort(0);
         dos.writeBoolean(false);
         dos.writeBoolean(false);

         for(i = 0; i < bestTimes.length; ++i) {
            dos.writeLong(bestTimes[i]);
         }

         dos.writeBoolean(tutorialDone);
         dos.close();
         bos.close();

         try {
            store.setRecord(1, bos.toByteArray(), 0, bos.toByteArray().length);
         } catch (RecordStoreException e) {
            store.addRecord(bos.toByteArray(), 0, bos.toByteArray().length);
         }

         store.closeRecordStore();
         store = null;
      } catch (IOException ioe) {
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         closeStore();
      }
   }

   /**
    * Reads the record written by saveProgress, in the same order. With no store or no record the
    * values stay as they were.
    */
   public static void loadProgress() {
      try {
         store = RecordStore.openRecordStore("planetriders", false);
         // If the record is shorter than expected, EOFException stops the read partway, and the
         // fields already read keep their new values.
         DataInputStream dis = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
         musicOn = dis.readBoolean();
         sfxOn = dis.readBoolean();
         difficulty = dis.readByte();

         int i;
         for(i = 0; i < unlockedLevels.length; ++i) {
            unlockedLevels[i] = dis.readBoolean();
         }

         for(i = 0; i < completedLevels.length; ++i) {
            completedLevels[i] = dis.readBoolean();
         }

         for(i = 0; i < timestamps.length; ++i) {
            timestamps[i] = dis.readLong();
         }

         totalScore = dis.readInt();
         vibrationOn = dis.readBoolean();
         pilotIndex = dis.readInt();
         // These reads are discarded only to skip the placeholder slots so that the best times
         // line up.
         dis.readShort();
         dis.readBoolean();
         dis.readBoolean();

         for(i = 0; i < bestTimes.length; ++i) {
            bestTimes[i] = dis.readLong();
         }

         tutorialDone = dis.readBoolean();
         dis.close();
         store.closeRecordStore();
         store = null;
      } catch (RecordStoreException e) {
         ;
      } catch (IOException ioe) {
         ;
      } finally {
         closeStore();
      }
   }

   public static final String[][] pilots = {{"RAZOR BOYS", "USA", "T. DAYTON", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_terence.png", "8", "6", "6"}, {"BORSIKOV", "RUS", "S. KARNOV", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_karnov.png", "5", "10", "6"}, {"TYPHOON", "GBR", "H. DARK", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_dark.png", "7", "8", "6"}, {"MIRAGE", "FRA", "J. MAXIME", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_francine.png", "7", "5", "6"}, {"MASAMITSU", "JPN", "Y. MIFUNE", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_yoshi.png", "10", "2", "6"}, {"HAMMER", "GER", "H. v. STAHL", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_stahl.png", "6", "9", "6"}, {"???", "???", "SHADOW", "/Planet_Riders_3D/content/interface/menu/pilots/pilot_shadow.png"}};
   private static String[][] planets = {{"MERCURY", "OVERDRIVE"}, {"VENUS", "MOTODROME"}, {"EARTH", "AEROSPACE"}, {"MOON", "SPEEDWAY"}, {"MARS", "MEGAPLEX"}, {"JUPITER", "SKYDOME"}, {"SATURN", "RINGRIDE"}, {"URANUS", "ORBITAL ARENA"}, {"NEPTUNE", "GYROSCAPE"}, {"PLUTO", "OUTER RIM"}};

   static {
      // Static initializers run in textual order, so timestamps exists before any save or load can
      // use it.
      timestamps = new long[2];
   }

   /**
    * planetIndex is 1-based: 1 selects the first row of the planets table. The planet and track
    * names are drawn one and two item heights below 14, and then the canvas is flushed.
    */
   public static void drawLevelName() {
      TextManager.selectItem(1);
      AnchorGraphics.drawAnchoredString(planets[planetIndex - 1][0], 0, 14 + TextManager.getCurrentItemHeight(), 16773120);
      AnchorGraphics.drawAnchoredString(planets[planetIndex - 1][1], 0, 14 + 2 * TextManager.getCurrentItemHeight(), 16773120);
      canvas.flushGraphics();
   }

   /**
    * Fills a black bar three font heights tall starting two font heights above the middle, then
    * centres the text one font height above the middle. For example, with a font height of 12 and
    * a screen height of 208, the bar covers 80 to 116 and the text starts at 92.
    */
   public static void drawMessage(String msg) {
      graphics.setColor(0);
      int barHeight = font.getHeight() << 1;
      int midY = screenHeight / 2;
      graphics.fillRect(0, midY - barHeight, screenWidth, font.getHeight() * 3);
      TextManager.selectItem(2);
      TextManager.drawText(msg, screenWidth / 2 - font.stringWidth(msg) / 2, midY - font.getHeight());
      canvas.flushGraphics();
   }

}
