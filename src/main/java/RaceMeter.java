import javax.microedition.lcdui.Image;

/**
 * Radio messages of the mission script. Each trigger that fires queues its text; the texts are
 * shown one after another for about 3 s each with the sender's portrait. finished turns true once
 * the goal is reached and the queue is empty.
 */
public final class RaceMeter implements TriggerListener {
    private static final long SHOW_TIME = 3000L;
    public boolean finished;
    private ConditionTrigger[] items;
    private ConditionTrigger[] queue = new ConditionTrigger[16];
    private int queued;
    private long shownSince = -1;
    private Image portrait;
    private String[] lines;

    public final void setItems(ConditionTrigger[] items) {
        this.items = items;
        queued = 0;
        shownSince = -1;
        finished = false;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].setListener(this);
            }
        }
    }

    public final ConditionTrigger getTrigger(int index) {
        return items[index];
    }

    public final void notifyTriggered(ConditionTrigger trigger) {
        if (queued == queue.length) {
            ConditionTrigger[] bigger = new ConditionTrigger[queue.length * 2];
            System.arraycopy(queue, 0, bigger, 0, queued);
            queue = bigger;
        }
        queue[queued++] = trigger;
    }

    /** Advances the message queue to the given mission time. */
    public final void render(long time) {
        if (queued == 0) {
            return;
        }
        if (shownSince < 0) {
            shownSince = time;
            portrait = Catalog.getCharacterImage(queue[0].getGroup());
            lines = GameGlobals.soundPlayer.wrapText(GameGlobals.profile.getString(queue[0].getSlot()), GameGlobals.screenWidth - 60);
        } else if (time - shownSince > SHOW_TIME) {
            for (int i = 1; i < queued; i++) {
                queue[i - 1] = queue[i];
            }
            queue[--queued] = null;
            shownSince = -1;
            portrait = null;
            lines = null;
        }
    }

    /** Evaluates the waiting triggers and draws the current message. */
    public final void draw(long time, PlayerShip ship, boolean goal) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (!items[i].isActive()) {
                    items[i].evaluate(time, ship, goal);
                }
            }
        }
        if (lines != null) {
            int h = GameGlobals.soundPlayer.measureLinesHeight(lines) + 6;
            UiDraw.drawPanel(2, 2, GameGlobals.screenWidth - 5, Math.max(h, portrait != null ? portrait.getHeight() + 6 : 0));
            if (portrait != null) {
                GameGlobals.graphics.drawImage(portrait, 5, 5, 20);
            }
            GameGlobals.soundPlayer.drawLines(GameGlobals.graphics, lines, 50, 5, 1);
        }
        finished = goal && queued == 0;
    }

    public final void dispose() {
        items = null;
        queue = new ConditionTrigger[16];
        queued = 0;
        portrait = null;
        lines = null;
    }
}
