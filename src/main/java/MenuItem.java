/**
 * Base for a scrolling menu control backed by a MenuModel: subclasses supply the selection, item
 * count, page size and scroll offset. refresh and the enabled checks go to the model, and a null
 * model counts as disabled. The dirty flag is set by markDirty and cleared by clearDirty or on
 * attaching to a scheduler.
 */
public abstract class MenuItem extends Event {

	public MenuModel model;

	public boolean dirty = false;

	public MenuItem(MenuModel model) {
		this.model = model;
	}
	
	public abstract int getSelectedIndex();
	
	public abstract int getItemCount();
	
	public abstract int getPageSize();

	public abstract int getScrollOffset();

	public abstract void setSelectedIndex(int index);

	public abstract void setScrollOffset(int offset);
		
	public void refresh() {
		
		if (this.model != null) this.model.refresh();
		
	}

	public void onAttach(Scheduler manager) {
		super.onAttach(manager);
		this.dirty = false;
	}

	public boolean isEnabled() {
		return this.model != null && this.model.isEnabled();
	}

	public final boolean hasData() {
		return this.model != null && this.model.isEnabled();
	}

	public void markDirty() {
		this.dirty = true;
	}

	public final void clearDirty() {
		this.dirty = false;
	}
	
}
