/**
 * Links nodes into a tree through parent, sibling and first and last child pointers. enter, exit
 * and update recurse into enabled children from first to last. addChild prepends, so the newest
 * child is visited first. The focus searches walk the tree depth-first for an unlocked, focusable,
 * enabled FocusableNode, focus it, and unfocus each candidate passed on the way. Two statics are
 * shared by all nodes: focusNode marks where a search began, and forward tells whether the walk is
 * descending or climbing back up.
 */
public abstract class TreeNode {
   public TreeNode parent = null;
   public TreeNode next = null;
   public TreeNode prev = null;
   public TreeNode firstChild = null;
   public TreeNode lastChild = null;
   private static boolean forward = true;
   private static TreeNode focusNode = null;

   public abstract boolean isEnabled();

   public abstract int getKind();

   public abstract int getDepth();

   public abstract int getLayer();

   public abstract int getState();

   public abstract void setState(int value);

   public abstract void setLayer(int value);

   /**
    * Each enabled level locks screens once on entry; exit unlocks once per level in the same walk.
    */
   public void enter(ScreenManager screens) {
      forward = true;
      if(screens != null) {
         screens.lock();
      }

      for(TreeNode node = this.firstChild; node != null; node = node.next) {
         if(node.isEnabled()) {
            node.enter(screens);
         }
      }

   }

   public void exit(ScreenManager screens) {
      if(screens != null) {
         screens.unlock();
      }

      for(TreeNode node = this.firstChild; node != null; node = node.next) {
         if(node.isEnabled()) {
            node.exit(screens);
         }
      }

   }

   public void update() {
      for(TreeNode node = this.firstChild; node != null; node = node.next) {
         if(node.isEnabled()) {
            node.update();
         }
      }

   }

   /**
    * Prepends the child; lastChild is set only when the first child arrives, so it keeps pointing
    * at the oldest one.
    */
   public final void addChild(TreeNode child) {
      if(this.firstChild == null) {
         child.parent = this;
         child.prev = null;
         child.next = null;
         this.firstChild = child;
         this.lastChild = child;
      } else {
         child.parent = this;
         child.prev = null;
         child.next = this.firstChild;
         this.firstChild.prev = child;
         this.firstChild = child;
      }

   }

   /**
    * Records the start node so the search can stop when it wraps back around.
    */
   public final FocusableNode requestFocusNext() {
      focusNode = this;
      return this.findNextFocus(true);
   }

   public final FocusableNode findNextFocus(boolean start) {
      // Reaching the start node again while descending, on any call but the first, means a full
      // lap found nothing.
      if(focusNode == this && !start && forward) {
         return null;
      } else {
         if(forward) {
            if(this instanceof FocusableNode) {
               if(!((FocusableNode)this).locked && ((FocusableNode)this).canFocus() && ((FocusableNode)this).isEnabled()) {
                  ((FocusableNode)this).focus();
                  return (FocusableNode)this;
               }

               ((FocusableNode)this).unfocus();
            }

            if(this.firstChild != null) {
               return this.firstChild.findNextFocus(false);
            }

            if(this.next != null) {
               return this.next.findNextFocus(false);
            }

            // Climbing turns forward off so the parent moves to its own sibling instead of
            // descending again.
            if(this.parent != null) {
               forward = false;
               return this.parent.findNextFocus(false);
            }

            return null;
         } else if(this.parent == null) {
            forward = true;
            return this.findNextFocus(false);
         } else if(this.next == null) {
            return this.parent.findNextFocus(false);
         } else {
            forward = true;
            return this.next.findNextFocus(false);
         }
      }
   }

   public final FocusableNode requestFocusPrev() {
      focusNode = this;
      return this.findPrevFocus(true);
   }

   /**
    * Mirrors findNextFocus, walking lastChild and prev links so the order runs backward.
    */
   public final FocusableNode findPrevFocus(boolean start) {
      if(focusNode == this && !start && forward) {
         return null;
      } else {
         if(forward) {
            if(this instanceof FocusableNode) {
               if(!((FocusableNode)this).locked && ((FocusableNode)this).canFocus() && ((FocusableNode)this).isEnabled()) {
                  ((FocusableNode)this).focus();
                  return (FocusableNode)this;
               }

               ((FocusableNode)this).unfocus();
            }

            if(this.lastChild != null) {
               return this.lastChild.findPrevFocus(false);
            }

            if(this.prev != null) {
               return this.prev.findPrevFocus(false);
            }

            if(this.parent != null) {
               forward = false;
               return this.parent.findPrevFocus(false);
            }

            return null;
         } else if(this.parent == null) {
            forward = true;
            return this.findPrevFocus(false);
         } else if(this.prev == null) {
            return this.parent.findPrevFocus(false);
         } else {
            forward = true;
            return this.prev.findPrevFocus(false);
         }
      }
   }
}
