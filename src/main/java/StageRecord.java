/**
 * One step of the campaign: its index, the outcome (1 won, 0 lost, other values neutral), the
 * area and mission that pick the script, and the budget (0 to 150) that scales enemy health.
 */
public final class StageRecord {
    private int index;
    private int outcome;
    private int area;
    private int mission;
    private int budget;

    public StageRecord(int index, int outcome, int area, int mission, int budget) {
        this.index = index;
        this.outcome = outcome;
        this.area = area;
        this.mission = mission;
        this.budget = budget;
    }

    public final int getIndex() {
        return index;
    }

    public final int getOutcome() {
        return outcome;
    }

    public final int getArea() {
        return area;
    }

    public final int getMission() {
        return mission;
    }

    public final int getBudget() {
        return budget;
    }
}
