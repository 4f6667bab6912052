final class TimelineUpdateListener implements Overlay2 {
   private final MedalScreen medalScreen;

   public TimelineUpdateListener(MedalScreen swordMedalScreen) {
      this.medalScreen = swordMedalScreen;
   }

   public final void execute() {
      // Closes the medal screen's command menu by clearing state bit 2.
      medalScreen.changeState(0L, 2L);
   }

   public final boolean isEnabled() {
      return true;
   }
}
