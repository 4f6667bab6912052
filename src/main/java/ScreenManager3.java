/**
 * Keeps an ordered list of SlotScheduler screens and forwards lifecycle and key calls to the
 * current one. update ticks the current screen and, once it reports done, resets the pending
 * screen and makes it current; setPending chooses that target beforehand.
 */
public final class ScreenManager3 {
    private SlotScheduler[] screens = null;
    // index of the current screen
    private int index = 0;
    // index to switch to once the current screen is done
    private int pendingIndex = 0;

    /**
     * Resets screen 0 without changing index, so it matches the current screen only while index is
     * still 0.
     */
    public final void enterFirst() {
        if (screens != null) {
            screens[0].reset();
        }
    }

    public final void update() {
        if (screens != null && index < screens.length) {
            screens[index].tick();
            if (screens[index].isDone()) {
                // The reset runs before the switch; if pendingIndex equals index, the same screen
                // restarts.
                screens[pendingIndex].reset();
                index = pendingIndex;
            }
        }
    }

    public final void addScreen(SlotScheduler screen) {
        if (screens == null) {
            screens = new SlotScheduler[1];
            screens[0] = screen;
            return;
        }
        SlotScheduler[] resized = new SlotScheduler[screens.length + 1];
        for (int i = 0; i < screens.length; i++) {
            resized[i] = screens[i];
        }
        resized[screens.length] = screen;
        screens = resized;
    }

    public final void activateCurrent() {
        if (screens != null && index < screens.length) {
            screens[index].forward();
        }
    }

    public final void pauseCurrent() {
        if (screens != null && index < screens.length) {
            screens[index].back();
        }
    }

    public final void resumeCurrent() {
        if (screens != null && index < screens.length) {
            screens[index].queue();
        }
    }

    public final void dispatchKey(short key) {
        if (screens != null && index < screens.length) {
            screens[index].queueSlot(key);
        }
    }

    public final void setPending(int pending) {
        // An index at or past the end falls back to 0 instead of being rejected.
        if (screens != null && pending < screens.length) {
            pendingIndex = pending;
        } else {
            pendingIndex = 0;
        }
    }

    public final void setCurrent(int index) {
        // Out-of-range requests are ignored, and the current screen stays as it is.
        if (screens != null && index < screens.length) {
            this.index = index;
            screens[this.index].reset();
        }
    }

    public final int getIndex() {
        return index;
    }
}
