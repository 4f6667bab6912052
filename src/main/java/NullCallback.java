/**
 * This action does nothing and is never enabled. The MedalScreen argument is not kept.
 */
final class NullCallback implements Overlay2
{
   public NullCallback(MedalScreen medalScreen)
   {
   }
   
   public final void execute()
   {
   }
   
   public final boolean isEnabled()
   {
      return false;
   }
}
