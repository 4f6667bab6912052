/**
 * Toggles a game setting on or off.
 */
final class MuteToggle implements Task
{
    MuteToggle(RaceScreen3 outerInstance)
    {
    }

    @Override
    public final void execute()
    {
	// Flips GameState.vibrationOn and copies the new value into VehicleController.vibrateEnabled,
	// so the two flags stay equal after each call.
	if (GameState.vibrationOn)
	{
	    GameState.vibrationOn = false;
	    VehicleController.vibrateEnabled = false;
	}
	else
	{
	    GameState.vibrationOn = true;
	    VehicleController.vibrateEnabled = true;
	}
    }

    public final boolean isEnabled()
    {
	return true;
    }
}
