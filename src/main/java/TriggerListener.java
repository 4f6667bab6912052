/**
 * Receives the mission-script triggers that fire and hands out triggers by index.
 */
public interface TriggerListener {
    ConditionTrigger getTrigger(int index);

    void notifyTriggered(ConditionTrigger trigger);
}
