/*
 * Holds one table of 555 strings that every instance shares, since both the array and the language
 * code are static. load reads the chosen language resource as consecutive writeUTF-encoded
 * strings, getString returns entries by index, and clear drops the table so getString fails until
 * load runs again. Any read failure sets every entry to the error marker instead of leaving a
 * partial table.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LocalizedText {

	private static String[] strings = new String[555];
	private static int language = 0;
	/**
	 * Twelve consecutive string indices, 454 through 465, assigned in the static block below.
	 */
	public static final int[] frameIds;

	static {
		int[][] test = { { 125, 126 }, { 127, 128 }, { 129, 130 }, { 131, 132 }, { 133, 134 }, { 135, 136 },
				{ 137, 138 }, { 139, 140 }, { 141, 142 }, { 143, 144 }, { 145, 146 }, { 147, 148 }, { 149, 150 },
				{ 151, 152 }, { 153, 154 }, { 155, 156 }, { 157, 158 }, { 159, 160 }, { 161, 162 }, { 163, 164 },
				{ 165, 166 }, { 167, 168 }, { 169, 170 }, { 171, 172 }, { 173, 174 }, { 175, 176 }, { 177, 178 },
				{ 179, 180 } };
		int[][] st1 = { { 34, 35 }, { 36, 37 }, { 38, 39 }, { 40, 41 }, { 42, 43 }, { 44, 45 }, { 46, 47 }, { 48, 49 },
				{ 50, 51 }, { 52, 53 } };
		int[] st3 = { 54, 55, 56, 57, 58, 59, 60 };
		int[] st4 = { 61, 62, 63, 64 };
		int[] st5 = { 418, 419, 420, 421, 422, 423, 424, 425, 426 };
		int[] st6 = { 406, 407, 408, 409, 410, 411, 412, 413, 414, 415 };
		frameIds = new int[] { 454, 455, 456, 457, 458, 459, 460, 461, 462, 463, 464, 465 };
		int[] st7 = { 466, 467, 468, 469, 470, 471, 472, 473, 474, 475, 476, 477 };
		int[] st8 = { 489, 490, 491, 492, 493 };
		int[] st9 = { 479, 480, 481, 482, 483 };
		int[] st10 = { 484, 485, 486, 487, 488 };
		int[] st11 = { 501, 502, 503, 504, 505, 506, 507, 509, 508, 510, 511, 512 };
		int[] st12 = { 513, 514, 515, 516, 517 };
		int[] st13 = { 528, 529, 530, 531, 532 };
		int[] st14 = { 518, 519, 520, 521, 522, 523, 524, 525, 526, 527 };
	}

	public final void load(int lang) {
		language = lang;
		InputStream fl = null;
		// The table is replaced before reading, so the earlier strings are gone even when this
		// load fails.
		strings = new String[555];
		try {
			// Codes 0 to 8 each pick one resource. Any other code leaves fl null, so the first
			// readUTF throws and the catch fills in the error marker.
			switch (LocalizedText.language) {
				case 0:
					fl = this.getClass().getResourceAsStream("/GOF/data/de.lang");
					break;
				case 1:
					fl = this.getClass().getResourceAsStream("/GOF/data/gb.lang");
					break;
				case 6:
					fl = this.getClass().getResourceAsStream("/GOF/data/ru.lang");
					break;
				case 8:
					fl = this.getClass().getResourceAsStream("/GOF/data/pt.lang");
					break;
				case 2:
					fl = this.getClass().getResourceAsStream("/GOF/data/es.lang");
					break;
				case 4:
					fl = this.getClass().getResourceAsStream("/GOF/data/it.lang");
					break;
				case 3:
					fl = this.getClass().getResourceAsStream("/GOF/data/fr.lang");
					break;
				case 7:
					fl = this.getClass().getResourceAsStream("/GOF/data/pl.lang");
					break;
				case 5:
					fl = this.getClass().getResourceAsStream("/GOF/data/cz.lang");
					break;
				default:
			}
			final DataInputStream dis = new DataInputStream(fl);
			// Exactly 555 strings are read. A resource with fewer ends in an exception, and any
			// data after the 555th is ignored.
			for (int i = 0; i < strings.length; i++) {
				strings[i] = dis.readUTF();
			}
			dis.close();
		} catch (Exception e) {
			// This also overwrites the entries already read, so after a failure every index from 0
			// to 554 returns the same marker.
			for (int i = 0; i < strings.length; i++) {
				strings[i] = "<ERROR|LANG>";
			}
		}
	}

	public final void clear() {
		strings = null;
	}

	/**
	 * Throws for an index outside 0 to 554, and after clear until load runs again.
	 */
	public final String getString(int index) {
		return strings[index];
	}
}
