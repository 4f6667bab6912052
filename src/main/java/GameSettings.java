/**
 * Copies the settings into Config's flags and loads the text table for the language.
 */
public final class GameSettings {
    public final void load(int[] values) {
        Config.musicOn = values[0] != 0;
        Config.soundOn = values[1] != 0;
        Config.vibrationEnabled = values[2] != 0;
        Config.language = (byte) values[3];
        Config.strings.loadLanguage(Config.language);
    }
}
