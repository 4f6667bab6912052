/**
 * Contract for objects that are polled for int and boolean state, reset, and advanced by
 * tick(time).
 */
public interface Tickable {

    int getStateD();

    int getStateB();

    int getStateC();

    int getStateA();

    void setStateA(int stateA);

    boolean isStateB();

    long getTimeValue();

    void reset();

    void tick(long time);
}
