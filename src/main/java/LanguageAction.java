/**
 * Switches the language of the texts.
 */
final class LanguageAction implements Task {
    private final int language;

    LanguageAction(RaceScreen3 owner, int language) {
        this.language = language;
    }

    public final void execute() {
        // Sets the shared language value first, then has the string table switch to it, so both
        // hold the same language.
        GameState.language = language;
        GameState.strings.setLanguage(language);
    }

    public final boolean isEnabled() {
        return true;
    }
}
