/*
 * Holds the game's shared state as static fields and keeps settings, unlocks and race records in
 * record stores. setup loads the "BT" record and saveProgress writes it, and both must keep one
 * fixed field order. The buddy list lives separately in "BTBuddies" as name and address pairs. The
 * other methods swap the Bluetooth link, build the weather emitters for a level type and clear
 * held keys. Storage errors are swallowed everywhere, so a failed load keeps defaults and a failed
 * save is silent.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;

import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameState {

	public static int maxLives = 5;
	
	public static int score    = 0;	
	
	public static boolean soundOn = true;
	
	public static boolean musicOn = true;
	
	public static boolean vibrateOn = true;
	
	public static long startTime = 0;
	
	public static long lastTime = 0;
	
	public static int currentLevel = 0;
	
	public static int stage = 0;
	
	public static Display gameDisplay;
	
	public static int frameCount = 0;
	
	public static boolean debugMode = false;
	
	public static float scale;
	
	public static Effect3D effect;
	

	public static Graphics graphics;
	public static Graphics3D renderer3d;
	public static int screenWidth, screenHeight, displayMode;
	public static Font font;
	public static int language;
	public static MainCanvas2 mainCanvas;
	public static MIDlet midlet;
	public static StringTable2 strings;
	public static LifecycleManager screenManager;
	public static Lifecycle[] screens;
	public static MusicPlayer musicPlayer;
	public static String musicPath;
	/**
	 * This flag, not vibrateOn, is the one setup and saveProgress persist.
	 */
	public static boolean vibrationOn = true;
	public static int controlMode, difficulty = 2, backgroundColor;
	public static ParticleEmitter3 leftPanel, rightPanel;
	public static int[] particleColors = new int[4];
	public static int keyUp = 2, keyDown = 64, keyLeft = 4, keyRight = 32;
	public static int keyUpAlt = 0x8000, keyUpExtra = 0x10000, keyDownAlt = 0x400000, keyDownExtra = 0x800000;
	public static int keyDiagLeft = 0x8000, keyNumLeft = 0x400000, keyDiagRight = 0x10000, keyNumRight = 0x800000;
	/** 0-2 single race of that track type, 3-6 cups 1-4. */
	public static int trackGroup;
	/** 0 single player, 1 Bluetooth. */
	public static int startRequested;
	public static int trackIndex;
	/**
	 * lapTimes, playerIndices, rivalIndices and cupResults are persisted, and their lengths fix
	 * the size of the saved record, so resizing one changes the layout.
	 */
	public static long[] lapTimes = new long[12];
	public static int[] points = {10, 6, 3, 1};
	public static byte[] playerIndices = new byte[12];
	public static byte[] rivalIndices = new byte[36];
	public static byte[] rankNameIds = new byte[4];
	public static int[] cupResults = new int[12];
	public static String[] rankNames = {"RED FIRE", "ORANGE BLITZ", "BLUE STORM", "GREEN VIPER", "BLACK SHADOW", "WHITE GHOST", "GOLD RUSH"};
	public static int playerCarId;
	public static int unlockCount = 1, unlockedTrack = 2;
	public static boolean tutorialDone;
	public static BluetoothLink connection;
	public static boolean ready;
	public static int status, selectedBuddy;
	public static String currentSearch, selectedName;
	public static String selectedAddress, messageType = "Name";
	public static int menuFont, panelSize, logoHeight;
	public static Image loadingBar;
	public static int platformMode, platformFlag, currentState, initialState;
	public static boolean skipPlatformCheck, stopMusicOnExit = true, setupDone, raceStarted;

	/** Fixed values and the saved progress. */
	public static void setup() {
		// screenWidth must already be set when this runs.
		menuFont = screenWidth - 20;
		panelSize = 20;
		particleColors[0] = 0xFFFFFF;
		particleColors[1] = 0xC0C0C0;
		particleColors[2] = 0x808080;
		particleColors[3] = 0x404040;
		try {
			RecordStore rs = RecordStore.openRecordStore("BT", true);
			try {
			// Record 1 holds 202 bytes: seven settings taking 9, then 96 of lap times, 12 and 36
			// of index bytes, 48 of cup results and 1 car id. Reads follow saveProgress's order
			// exactly, and a short record throws partway, leaving the fields read so far updated
			// and the rest at their defaults.
			if (rs.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				language = in.readByte();
				musicOn = in.readBoolean();
				vibrationOn = in.readBoolean();
				// Bytes come back sign-extended, so a value above 127 saved with writeByte reads
				// as negative.
				controlMode = in.readByte();
				difficulty = in.readByte();
				unlockCount = in.readShort();
				unlockedTrack = in.readShort();
				for (int i = 0; i < 12; i++) lapTimes[i] = in.readLong();
				in.readFully(playerIndices);
				in.readFully(rivalIndices);
				for (int i = 0; i < 12; i++) cupResults[i] = in.readInt();
				playerCarId = in.readByte();
				// Reached only if every read succeeded; if strings is still null here the
				// resulting exception is swallowed by the catch.
				strings.setLanguage(language);
			}
			} finally {
				// Closes the store even when a read fails.
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static void saveProgress() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(language);
			out.writeBoolean(musicOn);
			out.writeBoolean(vibrationOn);
			out.writeByte(controlMode);
			out.writeByte(difficulty);
			out.writeShort(unlockCount);
			out.writeShort(unlockedTrack);
			for (int i = 0; i < 12; i++) out.writeLong(lapTimes[i]);
			out.write(playerIndices);
			out.write(rivalIndices);
			for (int i = 0; i < 12; i++) out.writeInt(cupResults[i]);
			out.writeByte(playerCarId);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("BT", true);
			// A new store's first added record gets id 1, which is the id setup reads and later
			// saves overwrite.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void shutdown() {
		saveProgress();
		if (connection != null) connection.closed = true;
		connection = null;
	}

	/** Opens a new client connection (null address: look a host up), or to the chosen buddy. */
	public static void reset() {
		if (connection != null) connection.closed = true;
		// selectedAddress is consumed here: it is cleared after the link takes it, so a later
		// reset without a new choice passes null.
		connection = new BluetoothLink(selectedAddress);
		selectedAddress = null;
	}

	/** Leaves a Bluetooth race: drops the link. */
	public static void returnToMenu() {
		if (connection != null) connection.closed = true;
		connection = null;
		startRequested = 0;
	}

	public static void releaseKeys() {
		mainCanvas.clearKeys();
	}

	/** Sky colour and the two weather emitters for the level type (1 = no weather). */
	public static void setMode(int type) {
		// Types 0 and 1 each pick a sky colour; every other value, negatives included, gets
		// 0x303850.
		backgroundColor = type == 0 ? 0x80B0E0 : type == 1 ? 0xE0C080 : 0x303850;
		Texture[] textures = LevelLoader.getModels();
		// Both emitters use the first loaded texture, or none when LevelLoader returns nothing.
		Texture texture = textures != null && textures.length > 0 ? textures[0] : null;
		// Each call builds a new pair of emitters that replaces the previous pair; the two differ
		// only in their position vectors.
		leftPanel = new ParticleEmitter3(16, 100, 250, texture, particleColors[0], particleColors[1], particleColors[2], particleColors[3], new Vector3D(-1500, 1500, 1500), null);
		rightPanel = new ParticleEmitter3(16, 100, 250, texture, particleColors[0], particleColors[1], particleColors[2], particleColors[3], new Vector3D(1500, 1500, 3000), null);
	}

	public static void resetSession() {
		if (leftPanel != null) leftPanel.reset();
		if (rightPanel != null) rightPanel.reset();
	}

	/** Buddy list (record 1 of "BTBuddies"): name, address pairs; null when empty. */
	public static String[] getBuddies() {
		try {
			// Opened without create, so a missing store throws and the method returns null.
			RecordStore rs = RecordStore.openRecordStore("BTBuddies", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			// The leading int counts pairs, so 2 pairs give a 4-entry list: name, address, name,
			// address.
			String[] list = new String[2 * in.readInt()];
			for (int i = 0; i < list.length; i++) list[i] = in.readUTF();
			return list.length > 0 ? list : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void putBuddies(String[] list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(list.length / 2);
			for (int i = 0; i < list.length; i++) out.writeUTF(list[i]);
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("BTBuddies", true);
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static void renameBuddy(int index, String name) {
		String[] list = getBuddies();
		// index counts pairs: the name sits at the even slot 2 * index and the address after it.
		if (list != null && name != null && 2 * index < list.length) {
			list[2 * index] = name;
			putBuddies(list);
		}
	}

	public static void deleteBuddy(int index) {
		String[] list = getBuddies();
		if (list != null && 2 * index < list.length) {
			// Example: 3 pairs (6 entries), index 1: entries 0-1 are copied, then entries 4-5 into
			// slots 2-3, keeping pairs 0 and 2. Removing the last pair saves a count of 0, which
			// getBuddies reports as null.
			String[] rest = new String[list.length - 2];
			System.arraycopy(list, 0, rest, 0, 2 * index);
			System.arraycopy(list, 2 * index + 2, rest, 2 * index, rest.length - 2 * index);
			putBuddies(rest);
		}
		// The selection is cleared even when index was out of range.
		selectedAddress = null;
	}
}
