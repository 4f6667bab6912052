/**
 * A scene node carrying a type id and an optional handler fired on demand.
 */
public abstract class ActionTrigger extends SceneNode3
{
	private ActionHandler listener;
	private short typeId;

	public ActionTrigger(ActionHandler listener, short typeId)
	{
		super();
		this.listener = listener;
		this.typeId = typeId;
	}

	public final void fireListener()
	{
		// A null listener makes this a no-op.
		if (listener != null) {
			listener.onPress();
		}
	}

	public final short getTypeId() {
		return typeId;
	}
}
