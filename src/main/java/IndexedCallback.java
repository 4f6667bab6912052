/**
 * Task that is always enabled; executing it switches target to the stored page index, and does
 * nothing when target is null.
 */
public final class IndexedCallback
  implements Task
{
  private int index;
  
  private DrawMode target;
  
  public IndexedCallback(DrawMode target, int index)
  {
    this.target = target;
    this.index = index;
  }
  
  public final boolean isEnabled()
  {
    return true;
  }
  
  public final void execute()
  {
    if (this.target != null) {
      this.target.setPage(this.index);
    }
  }
}
