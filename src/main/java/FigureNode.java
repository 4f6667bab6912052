/*
 * Draws one MascotCapsule Figure as a scene node and plays its animation. render multiplies the
 * scene's view transform, the node's transform and its own Z rotation (plus an optional uniform
 * scale) into one static AffineTrans. It culls the figure against a bounding sphere, draws it if
 * visible, and then passes the call to fallbackNode. update steps animation 0 of an attached
 * ActionTable, and setTransform rebuilds the node transform from angles and a translation. The
 * static matrix is shared by every instance and rewritten on each render, so its contents are
 * valid only until the next node renders.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public final class FigureNode extends SceneNode4 {
   private Figure mesh = null;
   /**
    * Rewritten in full on every render call, so the identity reset in the constructors has no
    * lasting effect.
    */
   private static AffineTrans sharedTrans;
   private int cullRadius = 0;
   private ActionTable actionTable;
   private int frameTime;
   private AffineTrans localTrans;
   private AffineTrans scratchTrans;
   private int rotation;
   private boolean useScale;
   /**
    * Fixed point with 4096 = 1.0; used only when useScale is true.
    */
   private int scale = 4096;

   public final void setRotation(int rotation) {
      this.rotation = rotation;
   }

   public final int getRotation() {
      return this.rotation;
   }

   public FigureNode() {
      if(sharedTrans == null) {
         sharedTrans = new AffineTrans();
      }

      sharedTrans.setIdentity();
      this.actionTable = null;
      this.frameTime = 0;
      this.localTrans = new AffineTrans();
      this.scratchTrans = new AffineTrans();
      this.rotation = 0;
      this.useScale = false;
   }

   public FigureNode(Figure mesh, int cullRadius) {
      this.mesh = mesh;
      this.cullRadius = cullRadius;
      if(sharedTrans == null) {
         sharedTrans = new AffineTrans();
      }

      sharedTrans.setIdentity();
      this.actionTable = null;
      this.frameTime = 0;
      this.localTrans = new AffineTrans();
      this.scratchTrans = new AffineTrans();
      this.rotation = 0;
      this.useScale = false;
   }

   public FigureNode(Figure mesh, int cullRadius, boolean useScale) {
      this.mesh = mesh;
      this.cullRadius = cullRadius;
      if(sharedTrans == null) {
         sharedTrans = new AffineTrans();
      }

      sharedTrans.setIdentity();
      this.actionTable = null;
      this.frameTime = 0;
      this.localTrans = new AffineTrans();
      this.scratchTrans = new AffineTrans();
      this.rotation = 0;
      this.useScale = useScale;
   }

   public final void setMesh(Figure mesh) {
      this.mesh = mesh;
   }

   public final void setActionTable(ActionTable actionTable) {
      this.actionTable = actionTable;
   }

   public final void setCullRadius(int cullRadius) {
      this.cullRadius = cullRadius;
   }

   public final void render(Scene scene, Graphics3D g3d, Effect3D effect) {
      if(this.mesh == null) {
         System.out.println("no mesh");
      } else {
         // Order matters: the result is scene.viewTransform * transform * rotZ(rotation), so the
         // node's own Z rotation is applied in object space first.
         this.scratchTrans.setIdentity();
         this.scratchTrans.setRotationZ(this.rotation);
         this.localTrans.mul(super.transform, this.scratchTrans);
         sharedTrans.mul(scene.viewTransform, this.localTrans);
         // Example: scale 2048 halves the figure. The scale matrix is multiplied on the right, so
         // the translation column m03..m23 is unchanged and culling still uses the unscaled
         // position.
         if(this.useScale) {
            this.scratchTrans.setIdentity();
            int scaleValue = this.scale;
            this.scratchTrans.m22 = scaleValue;
            this.scratchTrans.m11 = scaleValue;
            this.scratchTrans.m00 = scaleValue;
            sharedTrans.mul(sharedTrans, this.scratchTrans);
         }

         scene.figureLayout.setAffineTrans(sharedTrans);
         // The view-space position taken from the translation column and cullRadius decide
         // visibility; only the figure draw is skipped when it is not visible.
         if(scene.isVisible(sharedTrans.m03, sharedTrans.m13, sharedTrans.m23, this.cullRadius)) {
            g3d.renderFigure(this.mesh, 0, 0, scene.figureLayout, effect);
         }

         // fallbackNode is drawn even when the figure is culled. When mesh is null, only the
         // message is printed and this call is not made.
         super.fallbackNode.render(scene, g3d, effect);
      }
   }

   public final void update(long delta) {
      // fallbackNode is updated first, whether or not this node has an animation.
      super.fallbackNode.update(delta);
      if(this.mesh != null && this.actionTable != null) {
         // The posture is set before frameTime advances, so the first pose shown is frame 0.
         this.mesh.setPosture(this.actionTable, 0, this.frameTime);
         // Example: delta 16 adds 16000. When the total reaches getNumFrames(0), frameTime
         // restarts at 0 and any overshoot is dropped.
         this.frameTime = (int)((long)this.frameTime + 1000L * delta);
         if(this.frameTime >= this.actionTable.getNumFrames(0)) {
            this.frameTime = 0;
         }
      }

   }

   public final void setScale(int scale) {
      this.scale = scale;
   }

   public final void setTexture(Texture texture) {
      if(this.mesh != null) {
         this.mesh.setTexture(texture);
      }

   }

   public final void setTextures(Texture[] textures) {
      if(this.mesh != null) {
         this.mesh.setTexture(textures);
      }

   }

   /**
    * Stores the three angles and then multiplies, in order, a Z rotation by roll, an X rotation by
    * pitch, a Y rotation by yaw and a pure translation into workMatrix before copying it into the
    * node transform.
    */
   public final void setTransform(int pitch, int yaw, int roll, int x, int y, int z) {
      super.pitch = pitch;
      super.yaw = yaw;
      super.roll = roll;
      workMatrix.setIdentity();
      workRotation.setIdentity();
      workMatrix.rotationZ(super.roll);
      workRotation.rotationX(super.pitch);
      workMatrix.mul(workRotation);
      workRotation.rotationY(super.yaw);
      workMatrix.mul(workRotation);
      workRotation.setIdentity();
      workRotation.m03 = x;
      workRotation.m13 = y;
      workRotation.m23 = z;
      workMatrix.mul(workRotation);
      super.transform.set(workMatrix);
   }
}
