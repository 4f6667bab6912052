/**
 * Flips the shared Game.soundOn flag; always available, and enabled whenever sound is on.
 */
final class SoundToggle2 implements Toggle{
	public SoundToggle2(MenuHost host){
	}

	public final void toggle(){
		Game.soundOn=(!Game.soundOn);
	}

	public final boolean isAvailable(){
		return true;
	}

	public final boolean isEnabled(){
		return Game.soundOn;
	}
}
