/*
 * Animates a figure by advancing its frame with elapsed time times frame speed, and draws it
 * through a camera while active. Repeated switchToFallback calls count down; once the countdown is
 * negative, the fallback figure and action table take over and play is called. render updates
 * first, then either deactivates and rewinds a finished animation or draws the figure if the
 * camera's visibility test passes.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Animated figure that switches to a fallback figure and action table
 * once its countdown runs out.
 */
public final class PostureAnimatedFigure extends AnimatedActor {
   private ActionTable actionTable2;
   private Figure fallbackFigure;
   public int countdown;
   public boolean active;

   public PostureAnimatedFigure(Figure figure, Figure figure2, ActionTable actiontable, int i) {
      super(figure, null, 1000);
      
      this.actionTable2 = actiontable;
      this.fallbackFigure = figure2;
      this.active = true;
      // Starting at 10, eleven loading calls (10 down to -1) reach the swap, while a single
      // non-loading call swaps at once.
      this.countdown = 10;
   }

   public final void switchToFallback(boolean isLoading) {
      if (isLoading) {
         countdown--;
      } else {
         countdown = -1;
      }

      if (countdown < 0) {
         this.figure = this.fallbackFigure;
         this.actionTable = this.actionTable2;
         this.figure.setPosture(this.actionTable, 0, 0);
         play();
      }
   }
         
   public final void render(Camera2 rc, Graphics3D graphics3D, Effect3D effect3D, long delta, boolean flag1) {
      if (this.active) {
         update(delta);

         if (isFinished()) {
            this.active = false;
            rewind();
            return;
         } 

         
         // The product's translation column gives the camera-space position that the visibility
         // test checks against the cull radius.
         AnimatedActor.sharedTransform.mul(rc.view, this.transform);
         rc.projection.setAffineTrans(AnimatedActor.sharedTransform);

         if (rc.isVisible(AnimatedActor.sharedTransform.m03, AnimatedActor.sharedTransform.m13, AnimatedActor.sharedTransform.m23, this.cullRadius)) {
            if (delta > 0L) {
               if (null != this.actionTable) {
                  this.figure.setPosture(this.actionTable, 0, this.animFrame);
               }

               rotate(flag1 ? 17 : -18, 15, 10);

               translate(flag1 ? 10 : -30, flag1 ? 20 : -10, flag1 ? 40 : -10);
            }            

            graphics3D.renderFigure(this.figure, 0, 0, rc.projection, effect3D);
         }
      }
   }

   public final void update(long dt) {
      if ((super.playing) && (this.actionTable != null)) {
         super.animFrame += dt * super.frameSpeed;
         // Looping resets to loopStart only after animFrame passes the frame count of action 0.
         if ((super.looping) && (super.animFrame > this.actionTable.getNumFrames(0))) {
            super.animFrame = super.loopStart;
         }
      }
   }

}
