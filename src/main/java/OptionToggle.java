/**
 * Flips an option and rewrites its label as the option text, a space, and text 16 or 17 for the
 * new state. Key 18 also toggles music, key 19 toggles sound, and other keys only change the
 * label.
 */
final class OptionToggle extends  MenuAction {
    private short textKey;
    private boolean toggled;
    private final PlanetScene owner;

    public OptionToggle(PlanetScene owner, short textKey, boolean toggled) {
        this.owner        = owner;
        this.textKey     = textKey;
        this.toggled       = toggled;
    }

    public final void onSelect() {
        // Nothing changes, not even toggled, unless the widget is a TextLabel2.
        if(widget instanceof TextLabel2) {
            toggled = !toggled;
            ((TextLabel2)widget).clear();
            if(toggled) {
                ((TextLabel2)widget).setText(new StringBuffer().append(Config.texts.getText(textKey)).append(" ").append(Config.texts.getText(16)).toString());
            } else {
                ((TextLabel2)widget).setText(new StringBuffer().append(Config.texts.getText(textKey)).append(" ").append(Config.texts.getText(17)).toString());
            }

            switch(textKey) {
                case 18: {
                    // The assignment inside the condition flips Config.musicOn and branches on the
                    // new value; toggled is flipped separately, so the two agree only if they
                    // started equal.
                    if(Config.musicOn = !Config.musicOn) {
                        PlanetScene.setMusic(owner, new MusicPlayer3());
                        PlanetScene.getMusic(owner).playMusic("/RA/res/music_menu.mid");
                    } else {
                        MusicPlayer3.stopMusic();
                        PlanetScene.setMusic(owner, (MusicPlayer3)null);
                    }
                    break;
                }
                case 19: {
                    Config.soundOn = !Config.soundOn;
                    break;
                }
            }
        }
    }
    public final boolean isEnabled() { return true; }
}
