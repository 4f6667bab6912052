/**
 * Menu item that runs a task when fired.
 */
public abstract class ActionItem extends UiTreeNode
{
    private Task action;
    /**
     * Identifier of this item.
     */
    private short id;

    public ActionItem(Task interaction, short id)
    {
	    action = interaction;
	    this.id = id;
    }

    public final void fire()
    {
	    // A null task makes fire do nothing.
	    if (action != null)
	        action.execute();
    }

    public final short getId()
    {
        return id;
    }
}
