/**
 * Task that flips the vibration setting and keeps GameState.vibrationOn and
 * VehicleController.vibrateEnabled equal; isEnabled always returns true.
 */
final class PauseToggle2 implements Task {
   PauseToggle2(RaceScreen screen) {
   }

   public final void execute() {
      if(GameState.vibrationOn) {
         GameState.vibrationOn = false;
         VehicleController.vibrateEnabled = false;
      } else {
         GameState.vibrationOn = true;
         VehicleController.vibrateEnabled = true;
      }

   }

   public final boolean isEnabled() {
      return true;
   }
}
