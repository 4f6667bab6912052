/*
 * Loads one language's texts from a resource and serves them by line index. setLanguage reads the
 * whole file, decodes it as UTF-8, splits it at each newline with a trailing carriage return
 * removed, turns each two-character backslash-n into a real line break, and replaces the table
 * only after the whole read succeeds; on any failure it prints the error and keeps the previous
 * table. Before the first successful load, getString returns the empty string for every id.
 */
import java.io.InputStream;

/**
 * The game's texts, one table per language: 0 German, 1 English, 2 French, 3 Italian, 4 Spanish.
 * Each file holds one UTF-8 line per text id; "\n" in a line stands for a line break.
 */
public final class StringTable {
    private static final String[] CODES = {"de", "en", "fr", "it", "es"};
    private String[] texts = new String[0];

    public StringTable() {
    }

    public final void setLanguage(int language) {
        if (language < 0 || language >= CODES.length) {
            // Out-of-range language indices fall back to index 1 rather than failing.
            language = 1;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/Planet_Riders_3D/content/lang/" + CODES[language] + ".txt");
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int count;
            while ((count = in.read(buf)) > 0) {
                bos.write(buf, 0, count);
            }
            in.close();
            String all = new String(bos.toByteArray(), "UTF-8");
            java.util.Vector lines = new java.util.Vector();
            int start = 0;
            // A trailing newline adds no empty last entry, since the loop stops once start reaches
            // the end; blank lines in the middle still take an id.
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                lines.addElement(unescape(line));
                start = end + 1;
            }
            texts = new String[lines.size()];
            lines.copyInto(texts);
        } catch (Exception e) {
            System.out.println("StringTable: " + e);
        }
    }

    private static String unescape(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                sb.append('\n');
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public final String getString(int id) {
        if (id < 0 || id >= texts.length) {
            return "";
        }
        return texts[id];
    }
}
