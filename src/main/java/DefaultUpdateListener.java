/**
 * Always-enabled task whose execution quits the application through the shared screen manager.
 */
final class DefaultUpdateListener implements Task {
   
   DefaultUpdateListener(RaceScreen3 swordDefault1PlayerScreen) {
   }

   public final void execute() {
      GameState.screenManager.quitApp();
   }

   public final boolean isEnabled() {
      return true;
   }
}
