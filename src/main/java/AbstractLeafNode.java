/**
 * Recomputes a leaf node's world transform and bounding sphere, but only when the node is marked
 * changed or the caller forces it. A node with a parent combines the parent's world transform with
 * its own local transform; a root node copies its local transform. Both change flags are then
 * cleared, so a later call does nothing until something marks the node changed again.
 */
public abstract class AbstractLeafNode extends Node2 {
   protected int scale = 0;

   public void refresh(boolean force) {
      if(super.changed || force) {
         if(super.parent != null) {
            super.worldTransform = super.parent.worldTransform.mul(super.localTransform, super.worldTransform);
         } else {
            super.worldTransform.set(super.localTransform);
         }

         // bounding radius follows the largest axis scale (fixed point, 4096 = 1.0)
         int radius = Math.max(Math.max(Math.abs(super.worldTransform.getScaleX()), Math.abs(super.worldTransform.getScaleY())), Math.abs(super.worldTransform.getScaleZ())) * this.scale >> 12;
         super.bounds.set(super.worldTransform.getX(), super.worldTransform.getY(), super.worldTransform.getZ(), radius);
         super.transformChanged = false;
         super.changed = false;
      }

   }

   /**
    * Appends two spaces per depth level and then "LeafNode\n"; a depth of zero or less adds no
    * spaces.
    */
   protected final String describeIndented(String text, int depth) {
      for(int i = 0; i < depth; ++i) {
         text = text + "  ";
      }

      return text + "LeafNode\n";
   }
}
