final class TimelineUpdateListener implements Overlay2 {
   private final MedalScreen medalScreen;

   public TimelineUpdateListener(MedalScreen swordMedalScreen) {
      this.medalScreen = swordMedalScreen;
   }

   public final void onUpdate() {
      // Forwards each tick to the medal screen with fixed arguments 0 and 2.
      medalScreen.onIdle(0L, 2L);
   }

   public final boolean isAlwaysActive() {
      return true;
   }
}
