/**
 * HS's Loadable for one mission: the model data of the mission's objects, whose ids the mission
 * load preloads. update releases the data once the mission is left.
 */
public final class MissionLevel implements Loadable {
    private ModelSpec[] items;

    public MissionLevel(int mission) {
        // Every mission uses the ships; the later (jungle and desert) missions add the ground units.
        if (mission < 3) {
            items = new ModelSpec[] { new ShipConfigA(), new ShipConfigB(), new ShipConfigC(), new ShipConfigD(), new SphereMeshData(), new ConeMeshData() };
        } else {
            items = new ModelSpec[] { new ModelPartOne(), new ModelPartTwo(), new ModelPartThree(), new ModelPartFour(), new MotionDataA(), new MotionDataB(), new VehicleTuningA(), new VehicleTuningB(), new FigureData(), new SphereMeshData(), new ConeMeshData() };
        }
    }

    public final ModelSpec[] getItems() {
        return items;
    }

    public final void update() {
        for (int i = 0; items != null && i < items.length; i++) {
            items[i].release();
        }
        items = null;
    }
}
