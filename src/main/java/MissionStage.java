/**
 * The DEPOT mission (level 0): buildings, boxes, lights and pick-ups from /RA/res/level<n>.txt,
 * the path graph from /RA/res/path<n>.txt, and four troopers patrolling the path.
 */
public class MissionStage extends StageController {
    private int level;
    private boolean built;

    public MissionStage(int level, Gun player, boolean defense, float scale) {
        super(level, player, defense, scale);
        this.level = level;
        // The stage starts with position (0, 400, -4500).
        stage = 0;
        position.x = 0.0F;
        position.y = 400.0F;
        position.z = -4500.0F;
    }

    /** Builds the whole level on the first call and reports it ready. */
    public boolean isBossReady() {
        // Once built, later calls return at once.
        if (built) {
            return true;
        }
        loadFigures(new String[] { "corner", "wall", "cont", "bo", "tow", "bunk_s" });

        stageData = renderState.readResource("/RA/res/level" + level + ".txt");
        int effectCount = 0;
        // Starts at 1, so the array has one slot more than there are b and c records.
        int obstacleCount = 1;
        int towerCount = 0;
        for (int i = 0; i < stageData.length(); i++) {
            // Only the first letter of each '_'-separated record counts; "a1_b2_i3" gives 1
            // effect, 2 obstacles and 1 tower.
            if (i == 0 || stageData.charAt(i - 1) == '_') {
                switch (stageData.charAt(i)) {
                case 'a':
                case 'x':
                case 'y':
                case 'z':
                case 'w':
                    effectCount++;
                    break;
                case 'b':
                case 'c':
                    obstacleCount++;
                    break;
                case 'i':
                    towerCount++;
                    break;
                }
            }
        }
        effects = new Effect[effectCount];
        obstacles = new PairTester[obstacleCount];
        towers = new TurretFigure[towerCount];
        // The arrays are sized from these counts before loadStage reads the same text.
        loadStage(stageData);
        loadPaths(renderState.readResource("/RA/res/path" + level + ".txt"));

        background = new Effect();
        // All level effects are chained under one background effect.
        for (int i = 0; i < effects.length; i++) {
            background.chain(effects[i]);
        }

        // Three ships cross the sky and a fourth lifts off over the start.
        cannons = new Effect[4];
        for (int i = 0; i < 3; i++) {
            // The three get the same arguments except the fifth, which steps by 2500: -2000, 500,
            // 3000.
            cannons[i] = new BurstTurret(shipFigure, (short) 1000, -25000, 4000, -2000 + 2500 * i, 0, -1024, 0);
        }
        cannons[3] = new BurstTurret(shipFigure, (short) 1000, 0, -1000, -4500, 0, 0, 0);

        guns = new Gun[4];
        units = new Entity3D[4];
        // Each unit gets its own Gun with half of maxHealth and is given nodes i and i + 2 modulo
        // the node count; with 3 nodes, unit 3 gets nodes 0 and 2.
        for (int i = 0; i < units.length; i++) {
            guns[i] = new Gun(300.0F, maxHealth / 2, 1);
            guns[i].setSlots(initialGuns);
            units[i] = new AiRacer(new BurstTurret(trooperFigure, 600), guns[i], 1000, nodes[i % nodes.length],
                    nodes[(i + 2) % nodes.length], 3000.0F, 1000L, 3000L, 4000L, trooperActions, scaleFactors);
        }
        // Set only after every part is built.
        built = true;
        System.gc();
        return true;
    }
}
