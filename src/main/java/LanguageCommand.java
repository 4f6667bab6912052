/**
 * Menu action that switches the text language, stores the choice in Settings, refreshes menu text
 * and then moves the navigator to nextScene.
 */
public final class LanguageCommand extends MenuAction
{
  public int language;
  public int nextScene;
  public Navigator stage;
  public TextBank texts;
  private final PlanetScreen screen;

  public LanguageCommand(PlanetScreen screen, TextBank texts, int language, Navigator stage, int nextScene)
  {
    this.screen = screen;
    this.language = language;
    this.nextScene = nextScene;
    this.texts = texts;
    this.stage = stage;
  }

  public final void execute()
  {
    texts.loadLanguage(language);
    Settings.language = (byte) language;
    PlanetScreen.getMenuRoot(screen).reset();
    // Relies on sectorInfoBar being non-null when this runs.
    PlanetScreen.getSectorInfoBar(screen).drawText(PlanetScreen.getGraphics(screen), Settings.texts.getText(27), false);
    if (stage != null)
    {
      stage.switchTo(nextScene);
    }
  }

  public final boolean isEnabled()
  {
    return true;
  }
}
