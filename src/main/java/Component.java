/**
 * Abstract linkable component that holds mesh references and a next link; subclasses define attach
 * and tick.
 */
public abstract class Component {

   public MeshData node;
   public MeshData renderer;
   public Component next = null;
   public Object m;

   public abstract void attach(MeshData target);

   public abstract void tick();
}
