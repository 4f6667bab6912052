/**
 * Steppable controller contract exposing an Actor, halting, an integer mode and an active flag.
 */
public interface Controller {
    Actor getAnimation();

    void halt();

    void setMode(int mode);

    boolean isActive();

    void step();
}
