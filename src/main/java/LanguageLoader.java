/*
 * Loads a table of 82 UTF-8 strings from one of six language resources chosen by an index, and
 * serves them by position. A call to loadLanguage must come before getString, or every entry reads
 * as null. The resource is opened through the Class object cached in callerClass. Any failure
 * while opening or reading fills the whole table with a fixed error marker, so lookups never see a
 * half-loaded set.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageLoader {

    private static String[] strings = new String[82];
    private static int languageId = 1;
    public static Class callerClass;

    /**
     * Indexes 0 to 5 pick a resource. Any other value leaves the stream null, so the first readUTF
     * throws and the table falls back to the error marker. languageId keeps the requested value
     * even then.
     */
    public static final void loadLanguage(int language) {
        languageId = language;
        InputStream inputStream = null;

        try {
            switch (languageId) {
                case 0:
                    // The path starts with "/", so getResourceAsStream resolves it from the
                    // classpath root rather than relative to a package.
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/de-DE.lang");
                    break;
                case 1:
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/gb.lang");
                    break;
                case 2:
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/fr.lang");
                    break;
                case 3:
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/it.lang");
                    break;
                case 4:
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/es.lang");
                    break;
                case 5:
                    inputStream = (callerClass == null ? (callerClass = loadClass("java.lang.Class")) : callerClass).getResourceAsStream("/HeliStrike/contentHeliStrike/tu.lang");
            }

            // The resource must hold exactly strings.length entries in DataOutputStream.writeUTF
            // format. Too few entries end in an EOFException.
            DataInputStream dataInputStream = new DataInputStream(inputStream);

            for (int i = 0; i < strings.length; ++i) {
                strings[i] = dataInputStream.readUTF();
            }

            dataInputStream.close();
        } catch (Exception e) {
            // This overwrites entries that were already read before the failure, so a partly read
            // resource never mixes two languages.
            for (int i = 0; i < strings.length; ++i) {
                strings[i] = "<ERROR|LANG>";
            }
        }

    }

    public static final String getString(int id) {
        // An id outside 0 to 81 throws ArrayIndexOutOfBoundsException.
        return strings[id];
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers in
     * static expressions need no try block.
     */
    public static final Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
