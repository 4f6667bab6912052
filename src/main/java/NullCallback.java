/**
 * This overlay draws nothing and never reports finished. The MedalScreen argument is not kept.
 */
final class NullCallback implements Overlay2
{
   public NullCallback(MedalScreen medalScreen)
   {
   }
   
   public final void draw()
   {
   }
   
   public final boolean isFinished()
   {
      return false;
   }
}
