public abstract class Component {

   public Entity node;
   /**
    * Starts unlinked; next stays null until another component is chained after this one.
    */
   public Component next = null;
   public ComponentManager m;

   public abstract void attach(Entity target);

   public abstract void tick();
}
