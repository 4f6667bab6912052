/**
 * Menu action that sets the owner screen's menu to pending state 2 when the saved state is 4, and
 * to 0 otherwise; it is always enabled.
 */
final class ModeSwitchAction implements ActionHandler
{

    ModeSwitchAction(RaceScreen2 raceScreen2)
    {
	this.owner = raceScreen2;
    }

    private final RaceScreen2 owner;

    @Override
    public final void onPress()
    {
	if (RaceScreen2.getSavedState() == 4)
	{
	    RaceScreen2.getMenu(owner).setPending(2);
	}
	else
	{
	    RaceScreen2.getMenu(owner).setPending(0);
	}
    }

    @Override
    public final boolean isEnabled()
    {
	return true;
    }
}
