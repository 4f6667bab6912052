/**
 * An action that is always enabled and flips SaveGame.sfxOn on each press.
 */
final class SoundToggle implements ActionHandler
{
	SoundToggle(TitleScreen paramVikingWarriors)
	{
	}

	public final boolean isEnabled()
	{
		return true;
	}

	public final void onPress()
	{
		if (SaveGame.sfxOn) { SaveGame.sfxOn = false;} else { SaveGame.sfxOn = true; }
	}
}
