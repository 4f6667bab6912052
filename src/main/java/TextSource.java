import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Text table of one language: /RA/<code>.lang holds the strings one after another, each as
 * written by DataOutputStream.writeUTF; entry i is text id i. Indices follow the language list:
 * 0 DEUTSCH, 1 ENGLISH, 2 FRANCAIS, 3 ITALIANO, 4 ESPANOL, 5 TURKCE.
 */
public final class TextSource {
    private static final String[] CODES = { "de", "gb", "fr", "it", "es", "tu" };
    private String[] texts = new String[0];

    public final void loadLanguage(int language) {
        Vector list = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/RA/" + CODES[language] + ".lang");
            DataInputStream data = new DataInputStream(in);
            try {
                while (true) {
                    list.addElement(data.readUTF());
                }
            } catch (java.io.EOFException end) {
                // end of the table
            }
            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        texts = new String[list.size()];
        list.copyInto(texts);
    }

    public final String getText(int id) {
        return texts[id];
    }
}
