/*
 * Loads 68 strings for one language from a resource chosen by index 0 to 5 and serves them by
 * index. The array and the language are static, so setLanguage on any instance changes what every
 * instance returns. Any failure while loading, including an unknown index, replaces all 68 entries
 * with one marker string.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * <p>
 * Represents a string-table.
 * </p>
 */
public final class StringTable2 {
    // All strings.
    private static String[] strings;

    private static int language;

    // Static initializations.
    static {
        // default settings
        strings = new String[68];
        // Until setLanguage runs, every entry is null.
        language = 0;
    }

    /**
     * Sets the specified language.
     * 
     * @param index language index, 0 to 5
     */
    public final void setLanguage(int index) {
        // language is stored even when the load that follows fails.
        language = index;

        InputStream in = null;
        try {
            // open language resource.
            switch (language) {
            // german
            case 0:
                in = this.getClass().getResourceAsStream("/BurningTires/de.lang");
                break;
            // uk
            case 1:
                in = this.getClass().getResourceAsStream("/BurningTires/gb.lang");
                break;
            // french
            case 2:
                in = this.getClass().getResourceAsStream("/BurningTires/fr.lang");
                break;
            // italian
            case 3:
                in = this.getClass().getResourceAsStream("/BurningTires/it.lang");
                break;
            // spanish
            case 4:
                in = this.getClass().getResourceAsStream("/BurningTires/es.lang");
                break;
            // turkish
            case 5:
                in = this.getClass().getResourceAsStream("/BurningTires/tu.lang");
                break;
            // Any other index leaves in null, so the first read fails and the catch fills in the
            // marker text.
            default:
                break;
            }

            // read all strings
            DataInputStream dis = new DataInputStream(in);
            // Strings are read in order with readUTF, so entry i is the i-th string in the file. A
            // file with fewer than 68 strings throws, and the strings already read are discarded
            // as well.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = dis.readUTF();
            }
            dis.close();

        } catch (Exception e) {
            // One failure overwrites every entry, so the table never mixes loaded text with marker
            // text.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = "<ERROR|LANG>";
            }
        }
    }

    /**
     * index must be 0 to 67; any other value throws ArrayIndexOutOfBoundsException.
     */
    public final String getString(int index) {
        return strings[index];
    }
}
