/**
 * Base for sized, positionable entities bound to a MenuAction. The constructor stores the action
 * and attaches this object to it, and updateFigure activates it. isReady and isDone both report
 * whether the action is enabled, and both return false when no action is set. A suspended flag is
 * set by suspend and cleared by resume, and onAttach also clears it after the superclass handler
 * runs.
 */
public abstract class Renderable2 extends Entity2 {
   protected MenuAction        menuItem;
   protected boolean         suspended = false;
   
   public abstract int getWidth();
   
   public abstract int getHeight();
   
   public abstract void setX(int x);
   
   public abstract void setY(int y);

   public Renderable2(MenuAction figure) {
      super();

      this.menuItem = figure;
      figure.attach(this);
   }
      
   public final void updateFigure() {
      if (menuItem != null) {
         menuItem.activate();
      }
   }
      
   public void onAttach(Scheduler attributes) {
      super.onAttach(attributes);

      suspended = false;
   }
      
   public boolean isReady() {
      return (this.menuItem != null) ? this.menuItem.isEnabled() : false;
   }

   public final boolean isDone() {
      return (this.menuItem != null) ? this.menuItem.isEnabled() : false;
   }

   public final boolean isSuspended() {
      return this.suspended;
   }

   public final void suspend() {
      this.suspended = true;
   }

   public final void resume() {
      this.suspended = false;
   }
}
