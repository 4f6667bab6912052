/**
 * Menu action that switches the game's language: when selected it loads that language's texts,
 * stores the language number as a byte in Config, resets the scene's UI root and redraws the
 * sector bar with text 27. It then moves the selector to nextScene when a selector was given.
 * isEnabled always returns true.
 */
public final class LanguageCommand extends MenuAction
{
  public int language;
  public int nextScene;
  public MenuSelector stage;
  public TextSource texts;
  private final PlanetScene screen;

  public LanguageCommand(PlanetScene screen, TextSource texts, int language, MenuSelector stage, int nextScene)
  {
    this.screen = screen;
    this.language = language;
    this.nextScene = nextScene;
    this.texts = texts;
    this.stage = stage;
  }

  public final void onSelect()
  {
    texts.loadLanguage(language);
    Config.language = (byte) language;
    PlanetScene.getUiRoot(screen).reset();
    // The sector info bar is shown only where the scene has one.
    if (PlanetScene.getBar2(screen) != null) PlanetScene.getBar2(screen).setText(PlanetScene.getGraphics(screen), Config.texts.getText(27), false);
    if (stage != null)
    {
      stage.setMode(nextScene);
    }
  }

  public final boolean isEnabled()
  {
    return true;
  }
}
