/*
 * Lazily loads and caches the game's MascotCapsule micro3d resources: six textures, model figures
 * and their action tables, each picked by an integer key and read from a fixed resource path
 * through Utils.loadBytes. getTexture, getFigure and getActionTable each build an object only on
 * the first request for a key, then return the same cached instance. getFigure gets its texture
 * from getTexture, so every figure but the skybox shares one ship texture. Static arrays hold
 * per-position numbers, and loadCatalogs and loadObjects fill card and stats arrays through
 * DataLoader. disposeTextures and disposeFigures release the caches and null their fields, so a
 * later request reads the resource again.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import javax.microedition.lcdui.Image;

/**
 * Static-only holder whose caches all live in static fields, so every caller sees the same cached
 * objects; the private constructor below keeps it from being instantiated.
 */
public final class Catalog {

    /**
     * Prefix joined to a file name in getFigure and getActionTable, e.g. basePath + "mine.mbac"
     * gives "/GOF/data/3d/mine.mbac". It is read on every load rather than once, so its value at
     * the first request for a key decides which file that key's cached object comes from.
     */
    private static String basePath = "/GOF/data/3d/";

    /**
     * Twenty-two entries where every position holds its own index (ids[i] == i for i from 0 to
     * 21), covering the same 0 to 21 range as the ship keys getFigure accepts. Being final fixes
     * only the array reference; because the array is public, any code can still overwrite its
     * elements.
     */
    public final static int[] ids = {
        0, //0
        1,
        2,
        3,
        4,
        5,
        6,
        7, //7
        8,
        9,
        10,
        11,
        12,
        13,
        14,
        15,
        16,
        17,
        18,
        19,
        20,
        21
    };

    /**
     * Twenty-two values on positions 0 to 21, the same count as ids. For example, position 5 holds
     * 13000, and 20000 appears at positions 2, 6 and 17 through 20; positions 10 to 16 all hold
     * 1000.
     */
    public final static int[] hitPoints = {
        1000,//0
        1000,
        20000,
        2000,
        1000,
        13000,
        20000,
        2000,
        2000,
        2000,//9
        1000,
        1000,
        1000,
        1000,
        1000,
        1000,
        1000,
        20000,
        20000,
        20000,//19
        20000,
        2000
    };

    /**
     * Twenty-two values on the same positions 0 to 21. Position 1 holds the only 700 and position
     * 18 the only 3000, while positions 3 and 21 both hold 1500; like the other public arrays,
     * only the reference is final.
     */
    public final static int[] costs = {
        1000,//0
        700,
        2000,
        1500,
        1000,
        2000,
        2000,
        1000,
        1000,
        1000,//9
        1000,
        1000,
        1000,
        1000,
        1000,
        1000,//15
        1000,
        2000,
        3000,
        2000,//19
        2000,
        1500
    };

    /**
     * Twenty-two values on positions 0 to 21, ranging from 1 at position 9 to 550 at position 20.
     * They do not follow hitPoints or costs in order: positions 6 and 20 both have 20000 hit
     * points but hold 500 and 550 here.
     */
    public final static int[] scores = {
        80,//0
        90,
        300,
        60,
        80,
        250,
        500,
        4,
        25,
        1,//9
        80,
        80,
        80,
        80,
        80,
        80,//15
        80,
        220,
        450,
        200,//19
        550,
        60
    };

    /**
     * Ten distinct keys, each between 0 and 21, and each one is handled by both getFigure and
     * getActionTable. getAnimationCategory returns 3 for all of them except 15, which gives 7, so
     * no default slot falls into category 0.
     */
    public final static int[] defaultSlots = {
        11,
        12,
        13,
        14,
        10,
        16,
        0,
        4,
        1,
        15
    };

    /**
     * Ascending positions into the ships array whose card reports not locked. It is null until
     * loadCatalogs runs. disposeTextures clears ships but does not reset this array, so it keeps
     * the positions from the last load until loadCatalogs runs again.
     */
    public static int[] activeIndices;

    /**
     * Cards from DataLoader.loadItems, set by loadCatalogs and nulled by disposeTextures; getShips
     * hands out this same array.
     */
    private static Card[] ships;
    /**
     * Stats from DataLoader.loadShips, set by loadObjects and nulled by disposeTextures.
     */
    private static PlayerStats[] objects;

    /**
     * Caches for getTexture keys 0 to 5. Each stays null until its first successful load and
     * becomes null again after disposeTextures.
     */
    private static Texture shipTexture;
    private static Texture spaceTexture;
    private static Texture starsTexture;
    private static Texture specularTexture;
    private static Texture crosshairTexture;
    private static Texture trailTexture;

    /**
     * Skybox cache for key 9991, the one figure built with texture key 2.
     */
    private static Figure skyboxFigure;
    /**
     * From here on, each figure or table field is the cache for one key in getFigure or
     * getActionTable. Each stays null until that key is first requested and loads successfully,
     * and disposeFigures nulls all of them.
     */
    private static Figure terranFighterFigure;
    private static ActionTable terranFighterAnim;
    private static Figure terranCruiserFigure;
    private static ActionTable terranCruiserAnim;
    private static Figure pirateFigure;
    private static ActionTable pirateAnim;

    private static Figure terranTankerFigure;
    private static ActionTable terranTankerAnim;

    private static Figure terranBattleshipFigure;
    private static ActionTable terranBattleshipAnim;

    private static Figure cargoShipFigure;
    private static ActionTable cargoAnim;

    private static Figure vladFighterFigure;
    private static ActionTable vladAnim;
    private static Figure feknorFigure;
    private static ActionTable feknorAnim;
    private static Figure docFigure;
    private static ActionTable docAnim;
    private static Figure protagonist1Figure;
    private static ActionTable protagonist1Anim;
    private static Figure protagonist2Figure;
    private static ActionTable protagonist2Anim;
    private static Figure protagonist3Figure;
    private static ActionTable protagonist3Anim;
    private static Figure protagonist4Figure;
    private static ActionTable protagonist4Anim;

    private static Figure alienCruiserFigure;
    private static ActionTable alienCruiserAnim;
    private static Figure alienFighterFigure;
    private static ActionTable alienFighterAnim;
    private static Figure alienTankerFigure;
    private static ActionTable alienTankerAnim;
    private static Figure alienBattleshipFigure;
    private static ActionTable alienBattleshipAnim;

    /**
     * Turret and junk figures (keys 21, 3 and 9) have no table fields; getActionTable has no case
     * for those keys and returns null for them.
     */
    private static Figure droneFigure;
    private static ActionTable droneAnim;
    private static Figure terranTurretFigure;
    private static Figure alienTurretFigure;
    private static Figure junkFigure;

    /**
     * Shield and hull figures, keys 7780 and 7781, likewise have no action table.
     */
    private static Figure shieldFigure;
    private static Figure hullFigure;

    /**
     * Mine and asteroid each have an animated figure (keys 7 and 7779) and a separate still one
     * (7777 and 7778). Only the animated keys have tables in getActionTable, so all four figures
     * can be cached at the same time.
     */
    private static Figure mineFigure;
    private static Figure mineStillFigure;
    private static ActionTable mineAnim;
    private static ActionTable asteroidAnim;
    private static Figure asteroidFigure;
    private static Figure asteroidStillFigure;
    /**
     * Three explosion figure and table pairs on keys 100000, 100001 and 100002, which both
     * getFigure and getActionTable accept.
     */
    private static Figure explosionFigure;
    private static ActionTable explosionAnim;
    private static Figure mineExplosionFigure;
    private static ActionTable mineExplosionAnim;
    private static Figure bigExplosionFigure;
    private static ActionTable bigExplosionAnim;

    /**
     * Photon figures on keys 7111 to 7113, with no tables.
     */
    private static Figure photon1Figure;
    private static Figure photon2Figure;
    private static Figure photon3Figure;

    /**
     * Hangar set on keys 1111 to 1122. Only the lights (1121) and the bot (1122) have tables, and
     * those are read from lights_blink.mtra and bot_weld.mtra instead of the figure's own base
     * name.
     */
    private static Figure terranHangarFigure;
    private static Figure terranBarrel1Figure;
    private static Figure terranBarrel2Figure;
    private static Figure terranContainer1Figure;
    private static Figure terranContainer2Figure;
    private static Figure alienHangarFigure;
    private static Figure alienBarrel1Figure;
    private static Figure alienBarrel2Figure;
    private static Figure alienContainer1Figure;
    private static Figure alienContainer2Figure;
    private static Figure terranLightsFigure;
    private static ActionTable hangarLightsAnim;
    private static Figure hangarBotFigure;
    private static ActionTable hangarBotAnim;

    /**
     * Private, so the class is used only through its static members.
     */
    private Catalog() {}

    /**
     * Returns the texture for keys 0 to 5. It loads the bitmap from /GOF/data/textures on first
     * use and returns the cached object after that; any other key, including negatives, returns
     * null. If loading throws an Exception, a message is printed, the field stays null and null is
     * returned, so the next call tries the file again. The switch lists 3 before 2, which has no
     * effect because each case returns.
     */
    public final static Texture getTexture(final int no) {

        switch (no) {

            case 0: // ships

                // Load only when nothing is cached; after disposeTextures has nulled the field,
                // this reads the bitmap again.
                if (shipTexture == null) {
                    try {
                        // The first successful call for key 0 usually comes from getFigure, since
                        // that method asks for this texture for almost every model.
                        shipTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/ships.bmp"), true);
                    } catch (Exception e) {
                        // The exception is swallowed after printing, so callers see only a null
                        // return and cannot tell a failed load from an unknown key.
                        System.out.println("Error loading ship texture");
                    }
                }
                // getFigure passes this object to setTexture for every figure except the skybox,
                // so all those figures hold the same texture instance.
                return shipTexture;

            case 1: // space

                if (spaceTexture == null) {
                    try {
                        spaceTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/space.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading space texture");
                    }
                }
                return spaceTexture;

            case 3: // specular

                if (specularTexture == null) {
                    try {
                        // Unlike the other five textures, this one passes false as the second
                        // constructor argument.
                        specularTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/spec.bmp"), false);
                    } catch (Exception e) {
                        System.out.println("Error loading specular texture");
                    }
                }
                return specularTexture;

            // Key 2 is the texture getFigure attaches to the skybox figure for key 9991.
            case 2: // skybox

                // Its field is named starsTexture even though the case comment says skybox; both
                // refer to stars.bmp.
                if (starsTexture == null) {
                    try {
                        starsTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/stars.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading skybox texture");
                    }
                }
                return starsTexture;

            case 4: // crosshair

                if (crosshairTexture == null) {
                    try {
                        crosshairTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/crosshair.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading crosshair texture");
                    }
                }
                return crosshairTexture;

            case 5: // trails

                if (trailTexture == null) {
                    try {
                        // The last key handled; 6 and above fall to the default.
                        trailTexture = new Texture(
                                Utils.loadBytes("/GOF/data/textures/trails.bmp"), true);
                    } catch (Exception e) {
                        System.out.println("Error loading trail texture");
                    }
                }
                return trailTexture;

            // Unknown keys return null without a message, unlike a failed load, which prints one.
            default:
                return null;
        }
    }

    /**
     * Returns the cached figure for a key, building it on first request from basePath plus a .mbac
     * name and attaching getTexture(0), or getTexture(2) for the skybox key 9991. Accepted keys
     * are 0 to 21, 1111 to 1122, 7111 to 7113, 7777 to 7781, 9991 and 100000 to 100002; anything
     * else returns null. An Exception while reading or constructing leaves the field null, so null
     * is returned and the next call retries.
     */
    public final static Figure getFigure(final int no) {
        // The inner catch blocks take only Exception, so an OutOfMemoryError from any case passes
        // through them and ends at the outer handler as a null return instead of propagating.
        try {
            switch (no) {

                case 0: // FIGHTER Terran 01

                    // The first request for key 0 builds the figure; later requests go straight to
                    // the return and reuse the same object.
                    if (terranFighterFigure == null) {
                        try {
                            terranFighterFigure = new Figure(Utils.loadBytes( basePath + "terran_fighter_01.mbac"));
                            // getTexture(0) reads the shared ship texture the first time any
                            // figure needs it, so the first figure request of all also pays for
                            // that read.
                            terranFighterFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran FIGHTER");
                        }
                    }

                    // Null if the load failed, so callers must check the result before using it.
                    return terranFighterFigure;

                case 1: // FIGHTER Alien 01

                    if (alienFighterFigure == null) {
                        try {
                            alienFighterFigure = new Figure(Utils.loadBytes( basePath + "alien_fighter_01.mbac"));
                            alienFighterFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien FIGHTER");
                        }
                    }

                    return alienFighterFigure;

                // Key 2 has hit points 20000 in the per-position array and a table in
                // getActionTable, but getAnimationCategory(2) returns 0.
                case 2: // CRUISER Terran 01

                    if (terranCruiserFigure == null) {
                        try {
                            terranCruiserFigure = new Figure(Utils.loadBytes( basePath + "terran_cruiser_01.mbac"));
                            terranCruiserFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Cruiser");
                        }
                    }

                    return terranCruiserFigure;

                case 3: // Terran Turret

                    // Key 3 has a figure only; getActionTable(3) returns null and
                    // getAnimationCategory(3) returns 0.
                    if (terranTurretFigure == null) {
                        try {
                            terranTurretFigure = new Figure(Utils.loadBytes( basePath + "terran_weapon_01.mbac"));
                            terranTurretFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Turret");
                        }
                    }

                    return terranTurretFigure;

                // The pirate model at key 4 is grouped with the fighters in getAnimationCategory,
                // which returns 3 for it.
                case 4: // PIRATE 01

                    if (pirateFigure == null) {
                        try {
                            pirateFigure = new Figure(Utils.loadBytes( basePath + "pirate_01.mbac"));
                            pirateFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Pirate");
                        }
                    }

                    return pirateFigure;

                case 5: // Tanker 01

                    if (terranTankerFigure == null) {
                        try {
                            // Key 5 reads terran_cargo_01.mbac; the alien counterpart at key 19
                            // reads alien_cargo_01.mbac, and each has a matching .mtra table.
                            terranTankerFigure = new Figure(Utils.loadBytes( basePath + "terran_cargo_01.mbac"));
                            terranTankerFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Tanker");
                        }
                    }

                    return terranTankerFigure;

                case 6: // Battleship 01

                    if (terranBattleshipFigure == null) {
                        try {
                            terranBattleshipFigure = new Figure(Utils.loadBytes( basePath + "terran_battleship_01.mbac"));
                            terranBattleshipFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Battleship");
                        }
                    }

                    return terranBattleshipFigure;

                case 7: // Mine 01

                    // Key 7 is the animated mine. Key 7777 reads mine_no_ani.mbac into a separate
                    // field, so asking for one never evicts the other.
                    if (mineFigure == null) {
                        try {
                            mineFigure = new Figure(Utils.loadBytes( basePath + "mine.mbac"));
                            mineFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine");
                        }
                    }

                    return mineFigure;

                case 8: // DRONE 01

                    if (droneFigure == null) {
                        try {
                            droneFigure = new Figure(Utils.loadBytes( basePath + "drone.mbac"));
                            droneFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Drone");
                        }
                    }

                    return droneFigure;

                case 9: // Junk 01

                    // Key 9 reads schrott.mbac and, like the turrets, has no action table.
                    if (junkFigure == null) {
                        try {
                            junkFigure = new Figure(Utils.loadBytes( basePath + "schrott.mbac"));
                            junkFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Junk");
                        }
                    }

                    return junkFigure;

                case 10: // FIGHTER Vlad 01

                    // Key 10 is one of the nine keys getAnimationCategory maps to 3.
                    if (vladFighterFigure == null) {
                        try {
                            vladFighterFigure = new Figure(Utils.loadBytes( basePath + "vlad_01.mbac"));
                            vladFighterFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Vlad Fighter");
                        }
                    }
                    return vladFighterFigure;

                case 11: // FIGHTER 1

                    // Keys 11 to 14 each read their own protagonist_0N.mbac, with N going 1 to 4
                    // as the key goes 11 to 14, and they are the first four entries of
                    // defaultSlots.
                    if (protagonist1Figure == null) {
                        try {
                            protagonist1Figure = new Figure(Utils.loadBytes( basePath + "protagonist_01.mbac"));
                            protagonist1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            // This case alone prints the stack trace before its message; the
                            // outcome is otherwise the same as the other cases.
                            e.printStackTrace();
                            System.out.println("Error loading Fighter Protagonist 1");
                        }
                    }
                    return protagonist1Figure;

                case 12: // FIGHTER 2

                    if (protagonist2Figure == null) {
                        try {
                            protagonist2Figure = new Figure(Utils.loadBytes( basePath + "protagonist_02.mbac"));
                            protagonist2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 2");
                        }
                    }
                    return protagonist2Figure;

                case 13: // FIGHTER 3

                    if (protagonist3Figure == null) {
                        try {
                            protagonist3Figure = new Figure(Utils.loadBytes( basePath + "protagonist_03.mbac"));
                            protagonist3Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 3");
                        }
                    }
                    return protagonist3Figure;

                case 14: // FIGHTER 4

                    if (protagonist4Figure == null) {
                        try {
                            protagonist4Figure = new Figure(Utils.loadBytes( basePath + "protagonist_04.mbac"));
                            protagonist4Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 4");
                        }
                    }
                    return protagonist4Figure;

                case 15: // FIGHTER Feknor

                    // Key 15 is the only key getAnimationCategory maps to 7 instead of 3.
                    if (feknorFigure == null) {
                        try {
                            feknorFigure = new Figure(Utils.loadBytes( basePath + "feknor_01.mbac"));
                            feknorFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Feknor");
                        }
                    }
                    return feknorFigure;

                case 16: // FIGHTER Doc

                    // Key 16 is the last fighter-style key mapped to 3 in getAnimationCategory.
                    if (docFigure == null) {
                        try {
                            docFigure = new Figure(Utils.loadBytes( basePath + "doc_01.mbac"));
                            docFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Doc");
                        }
                    }
                    return docFigure;

                case 17: // Cargo Ship 01

                    // Key 17 uses cargo_01 for both its figure and table, while the tanker keys 5
                    // and 19 use *_cargo_01 names, so these are distinct files.
                    if (cargoShipFigure == null) {
                        try {
                            cargoShipFigure = new Figure(Utils.loadBytes( basePath + "cargo_01.mbac"));
                            cargoShipFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Cargo Ship");
                        }
                    }
                    return cargoShipFigure;

                case 18: // Cruiser Alien

                    if (alienCruiserFigure == null) {
                        try {
                            // Key 18 is the alien cruiser; its table comes from
                            // alien_cruiser_01.mtra.
                            alienCruiserFigure = new Figure(Utils.loadBytes( basePath + "alien_cruiser_01.mbac"));
                            alienCruiserFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Cruiser Alien");
                        }
                    }

                    return alienCruiserFigure;

                case 19: // Tanker Alien

                    if (alienTankerFigure == null) {
                        try {
                            alienTankerFigure = new Figure(Utils.loadBytes( basePath + "alien_cargo_01.mbac"));
                            alienTankerFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Tanker Alien");
                        }
                    }

                    return alienTankerFigure;

                case 20: // Battleship Alien

                    // Key 20 holds the largest score, 550, among the per-position arrays.
                    if (alienBattleshipFigure == null) {
                        try {
                            alienBattleshipFigure = new Figure(Utils.loadBytes( basePath + "alien_battleship_01.mbac"));
                            alienBattleshipFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Battleship Alien");
                        }
                    }

                    return alienBattleshipFigure;

                case 21: // Alien Turret

                    // Key 21, the last of the 0 to 21 range, has a figure but no action table.
                    if (alienTurretFigure == null) {
                        try {
                            alienTurretFigure = new Figure(Utils.loadBytes( basePath + "alien_weapon_01.mbac"));
                            alienTurretFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Turret");
                        }
                    }

                    return alienTurretFigure;

                case 100000: // Explosion small

                    // Keys 100000 to 100002 lie outside the 0 to 21 range of the public
                    // per-position arrays, so those arrays have no entries for the explosion
                    // models.
                    if (explosionFigure == null) {
                        try {
                            explosionFigure = new Figure(Utils.loadBytes( basePath + "explo.mbac"));
                            explosionFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Explosion");
                        }
                    }

                    return explosionFigure;

                case 100001: // Explosion big

                    // The big explosion reads mine_explo.mbac, while the huge one at 100002 reads
                    // explobig.mbac, so the field names follow the files rather than the case
                    // comments.
                    if (mineExplosionFigure == null) {
                        try {
                            mineExplosionFigure = new Figure(Utils.loadBytes( basePath + "mine_explo.mbac"));
                            mineExplosionFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading big Explosion");
                        }
                    }

                    return mineExplosionFigure;

                case 100002: // Explosion huge

                    if (bigExplosionFigure == null) {
                        try {
                            bigExplosionFigure = new Figure(Utils.loadBytes( basePath + "explobig.mbac"));
                            bigExplosionFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading huge Explosion");
                        }
                    }

                    return bigExplosionFigure;

                case 7777: // Mine noAni

                    // The still mine shares no cache with key 7: both fields can hold live figures
                    // at once, and disposeFigures frees both.
                    if (mineStillFigure == null) {
                        try {
                            mineStillFigure = new Figure(Utils.loadBytes( basePath + "mine_no_ani.mbac"));
                            mineStillFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine Still");
                        }
                    }

                    return mineStillFigure;

                case 7778: // asteroid noAni

                    // The still asteroid at 7778 has no table; only 7779 below, read from
                    // asteroid.mbac, pairs with asteroid.mtra.
                    if (asteroidStillFigure == null) {
                        try {
                            asteroidStillFigure = new Figure(Utils.loadBytes( basePath + "asteroid_still.mbac"));
                            asteroidStillFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid Still");
                        }
                    }

                    return asteroidStillFigure;

                case 7779: // asteroid

                    // Key 7779 is one of the few keys above 21 that getActionTable also accepts.
                    if (asteroidFigure == null) {
                        try {
                            asteroidFigure = new Figure(Utils.loadBytes( basePath + "asteroid.mbac"));
                            asteroidFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid");
                        }
                    }

                    return asteroidFigure;

                case 7780: // shield bubble

                    // Shield and hull models (7780, 7781) use the same ship texture as the ships
                    // themselves.
                    if (shieldFigure == null) {
                        try {
                            shieldFigure = new Figure(Utils.loadBytes( basePath + "shield.mbac"));
                            shieldFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Shield");
                        }
                    }

                    return shieldFigure;

                case 7781: // hull

                    if (hullFigure == null) {
                        try {
                            hullFigure = new Figure(Utils.loadBytes( basePath + "hull.mbac"));
                            hullFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Hull");
                        }
                    }

                    return hullFigure;


                case 7111: // photon 1

                    // Keys 7111 to 7113 load three separate photon models, each cached on its own.
                    if (photon1Figure == null) {
                        try {
                            photon1Figure = new Figure(Utils.loadBytes( basePath + "photon1.mbac"));
                            photon1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon1");
                        }
                    }

                    return photon1Figure;

                case 7112: // photon 2

                    if (photon2Figure == null) {
                        try {
                            photon2Figure = new Figure(Utils.loadBytes( basePath + "photon2.mbac"));
                            photon2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon2");
                        }
                    }

                    return photon2Figure;

                case 7113: // photon 3

                    if (photon3Figure == null) {
                        try {
                            photon3Figure = new Figure(Utils.loadBytes( basePath + "photon3.mbac"));
                            photon3Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Photon3");
                        }
                    }

                    return photon3Figure;

                case 1112: // terran Barrel1

                    // Keys 1112 to 1115 are the terran barrels and containers; the matching alien
                    // props sit at 1117 to 1120.
                    if (terranBarrel1Figure == null) {
                        try {
                            terranBarrel1Figure = new Figure(Utils.loadBytes( basePath + "terran_barrel_01.mbac"));
                            terranBarrel1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Barrel 1");
                        }
                    }

                    return terranBarrel1Figure;

                case 1113: // terran Barrel2

                    if (terranBarrel2Figure == null) {
                        try {
                            terranBarrel2Figure = new Figure(Utils.loadBytes( basePath + "terran_barrel_02.mbac"));
                            terranBarrel2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Barrel 2");
                        }
                    }

                    return terranBarrel2Figure;

                case 1114: // terran Container1

                    if (terranContainer1Figure == null) {
                        try {
                            terranContainer1Figure = new Figure(Utils.loadBytes( basePath + "terran_cont_01.mbac"));
                            terranContainer1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Container 1");
                        }
                    }

                    return terranContainer1Figure;

                case 1115: // terran Container2

                    if (terranContainer2Figure == null) {
                        try {
                            terranContainer2Figure = new Figure(Utils.loadBytes( basePath + "terran_cont_02.mbac"));
                            terranContainer2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Container 2");
                        }
                    }

                    return terranContainer2Figure;

                case 1111: // Terran Hangar 01

                    // The cases are not in numeric order, but a switch matches by value, so 1111
                    // following 1115 changes nothing.
                    if (terranHangarFigure == null) {
                        try {
                            terranHangarFigure = new Figure(Utils.loadBytes( basePath + "terran_hangar.mbac"));
                            terranHangarFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Hangar");
                        }
                    }

                    return terranHangarFigure;

                case 1121: // Terran Lights

                    // Key 1121 pairs this figure with the lights_blink.mtra table in
                    // getActionTable, which has a different base name.
                    if (terranLightsFigure == null) {
                        try {
                            terranLightsFigure = new Figure(Utils.loadBytes( basePath + "terran_lights.mbac"));
                            terranLightsFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Lights");
                        }
                    }

                    return terranLightsFigure;

                case 1122: // Hangar Bot

                    // Key 1122 pairs with bot_weld.mtra in getActionTable.
                    if (hangarBotFigure == null) {
                        try {
                            hangarBotFigure = new Figure(Utils.loadBytes( basePath + "terran_bot.mbac"));
                            hangarBotFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Bot");
                        }
                    }

                    return hangarBotFigure;

                case 1116: // Alien Hangar 01

                    // The alien hangar at 1116 sits between the terran props and the alien props
                    // in key order.
                    if (alienHangarFigure == null) {
                        try {
                            alienHangarFigure = new Figure(Utils.loadBytes( basePath + "alien_hangar.mbac"));
                            alienHangarFigure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Hangar");
                        }
                    }

                    return alienHangarFigure;

                case 1117: // Alien Barrel1

                    if (alienBarrel1Figure == null) {
                        try {
                            alienBarrel1Figure = new Figure(Utils.loadBytes( basePath + "alien_barrel_01.mbac"));
                            alienBarrel1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Barrel 1");
                        }
                    }

                    return alienBarrel1Figure;

                case 1118: // Alien Barrel2

                    if (alienBarrel2Figure == null) {
                        try {
                            alienBarrel2Figure = new Figure(Utils.loadBytes( basePath + "alien_barrel_02.mbac"));
                            alienBarrel2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Barrel 2");
                        }
                    }

                    return alienBarrel2Figure;

                case 1119: // Alien Container1

                    if (alienContainer1Figure == null) {
                        try {
                            alienContainer1Figure = new Figure(Utils.loadBytes( basePath + "alien_cont_01.mbac"));
                            alienContainer1Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Container 1");
                        }
                    }

                    return alienContainer1Figure;

                case 1120: // Alien Container2

                    if (alienContainer2Figure == null) {
                        try {
                            alienContainer2Figure = new Figure(Utils.loadBytes( basePath + "alien_cont_02.mbac"));
                            alienContainer2Figure.setTexture(getTexture(0));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Container 2");
                        }
                    }

                    return alienContainer2Figure;

                case 9991: // Skybox

                    // The only case that attaches texture 2 instead of the ship texture; if
                    // stars.bmp failed to load, getTexture(2) returns null and that null is what
                    // gets passed to setTexture.
                    if (skyboxFigure == null) {
                        try {
                            skyboxFigure = new Figure(Utils.loadBytes( basePath + "skybox.mbac"));
                            skyboxFigure.setTexture(getTexture(2));
                        } catch (Exception e) {
                            System.out.println("Error loading skybox");
                        }
                    }

                    return skyboxFigure;

                default:
                    // Unknown keys return null without a message.
                    return null;
            }
        } catch (OutOfMemoryError e) {
            // Prints the error and returns null for this call only; nothing is cleared, so a field
            // already assigned before the failure stays cached.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cached action table for a key, reading basePath plus a .mtra name on first
     * request; no texture is involved. Accepted keys are 0 to 2, 4 to 8, 10 to 20, 7779, 1121,
     * 1122 and 100000 to 100002. It returns null for figure-only keys such as 3, 9, 21, the still
     * models, photons, shield, hull, hangar props and the skybox.
     */
    public final static ActionTable getActionTable(final int no) {
        // Uses the same outer OutOfMemoryError guard as getFigure, turning an allocation failure
        // into a null return.
        try {
            switch (no) {
                case 0: // FIGHTER Terran 01

                    // A failed read leaves the field null, so each later call tries the file again
                    // and prints the message again.
                    if (terranFighterAnim == null) {
                        try {
                            terranFighterAnim = new ActionTable(Utils.loadBytes( basePath + "terran_fighter_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Fighter Animation");
                        }
                    }

                    return terranFighterAnim;

                case 1: // FIGHTER Alien 01

                    if (alienFighterAnim == null) {
                        try {
                            alienFighterAnim = new ActionTable(Utils.loadBytes( basePath + "alien_fighter_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Fighter Animation");
                        }
                    }

                    return alienFighterAnim;

                case 2: // Cruiser 01

                    if (terranCruiserAnim == null) {
                        try {
                            terranCruiserAnim = new ActionTable(Utils.loadBytes( basePath + "terran_cruiser_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Cruiser Animation");
                        }
                    }

                    return terranCruiserAnim;

                case 4: // PIRATE 01

                    if (pirateAnim == null) {
                        try {
                            pirateAnim = new ActionTable(Utils.loadBytes( basePath + "pirate_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Pirate Animation");
                        }
                    }

                    return pirateAnim;

                case 5: // Tanker 01

                    if (terranTankerAnim == null) {
                        try {
                            terranTankerAnim = new ActionTable(Utils.loadBytes( basePath + "terran_cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Tanker Animation");
                        }
                    }

                    return terranTankerAnim;

                case 6: // BATTLESHIP 01

                    if (terranBattleshipAnim == null) {
                        try {
                            terranBattleshipAnim = new ActionTable(Utils.loadBytes( basePath + "terran_battleship_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Battleship Animation");
                        }
                    }

                    return terranBattleshipAnim;

                case 7: // MINE

                    if (mineAnim == null) {
                        try {
                            // The animated mine at key 7 has a table; the still mine at 7777 does
                            // not.
                            mineAnim = new ActionTable(Utils.loadBytes( basePath + "mine.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Mine Animation");
                        }
                    }

                    return mineAnim;

                case 7779: // ASTEROID

                    // Key 7779 sits between 7 and 8 in the switch; order does not affect matching.
                    if (asteroidAnim == null) {
                        try {
                            asteroidAnim = new ActionTable(Utils.loadBytes( basePath + "asteroid.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Asteroid Animation");
                        }
                    }

                    return asteroidAnim;

                case 8: // DRONE

                    if (droneAnim == null) {
                        try {
                            droneAnim = new ActionTable(Utils.loadBytes( basePath + "drone.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Drone Animation");
                        }
                    }

                    return droneAnim;

                case 10: // FIGHTER Vlad

                    if (vladAnim == null) {
                        try {
                            // Each fighter table comes from the same base name as its figure, so
                            // key 10 reads vlad_01.mbac and vlad_01.mtra.
                            vladAnim = new ActionTable(Utils.loadBytes( basePath + "vlad_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Vlad Animation");
                        }
                    }

                    return vladAnim;

                case 11: // FIGHTER 1

                    if (protagonist1Anim == null) {
                        try {
                            protagonist1Anim = new ActionTable(Utils.loadBytes( basePath + "protagonist_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 1 Animation");
                        }
                    }
                    return protagonist1Anim;

                case 12: // FIGHTER 2

                    if (protagonist2Anim == null) {
                        try {
                            protagonist2Anim = new ActionTable(Utils.loadBytes( basePath + "protagonist_02.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 2 Animation");
                        }
                    }
                    return protagonist2Anim;

                case 13: // FIGHTER 3

                    if (protagonist3Anim == null) {
                        try {
                            protagonist3Anim = new ActionTable(Utils.loadBytes( basePath + "protagonist_03.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 3 Animation");
                        }
                    }
                    return protagonist3Anim;

                case 14: // FIGHTER 4

                    if (protagonist4Anim == null) {
                        try {
                            protagonist4Anim = new ActionTable(Utils.loadBytes( basePath + "protagonist_04.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Protagonist 4 Animation");
                        }
                    }
                    return protagonist4Anim;

                case 15: // FIGHTER Feknor

                    if (feknorAnim == null) {
                        try {
                            // Key 15's table is loaded the same way as the others, even though
                            // getAnimationCategory gives it 7 instead of 3.
                            feknorAnim = new ActionTable(Utils.loadBytes( basePath + "feknor_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Feknor Animation");
                        }
                    }
                    return feknorAnim;

                case 16: // FIGHTER Doc

                    if (docAnim == null) {
                        try {
                            docAnim = new ActionTable(Utils.loadBytes( basePath + "doc_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Fighter Doc Animation");
                        }
                    }
                    return docAnim;

                case 17: // Cargo Ship 01

                    if (cargoAnim == null) {
                        try {
                            cargoAnim = new ActionTable(Utils.loadBytes( basePath + "cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Cargo Animation");
                        }
                    }
                    return cargoAnim;

                case 18: // Alien Cruiser 01

                    if (alienCruiserAnim == null) {
                        try {
                            // The alien cruiser table is cached in its own field, separate from
                            // the terran cruiser's at key 2.
                            alienCruiserAnim = new ActionTable(Utils.loadBytes( basePath + "alien_cruiser_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Terran Cruiser Animation");
                        }
                    }
                    return alienCruiserAnim;

                case 19: // Alien Tanker 01

                    if (alienTankerAnim == null) {
                        try {
                            alienTankerAnim = new ActionTable(Utils.loadBytes( basePath + "alien_cargo_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Tanker Animation");
                        }
                    }
                    return alienTankerAnim;

                case 20: // Alien Battleship 01

                    if (alienBattleshipAnim == null) {
                        try {
                            alienBattleshipAnim = new ActionTable(Utils.loadBytes( basePath + "alien_battleship_01.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Alien Battleship Animation");
                        }
                    }
                    return alienBattleshipAnim;

                case 1121: // Hangar Lights

                    if (hangarLightsAnim == null) {
                        try {
                            // The lights table file name differs from the terran_lights.mbac
                            // figure at the same key.
                            hangarLightsAnim = new ActionTable(Utils.loadBytes( basePath + "lights_blink.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Light Animation");
                        }
                    }
                    return hangarLightsAnim;

                case 1122: // Hangar Bot

                    if (hangarBotAnim == null) {
                        try {
                            hangarBotAnim = new ActionTable(Utils.loadBytes( basePath + "bot_weld.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Hangar Bot Animation");
                        }
                    }
                    return hangarBotAnim;

                case 100000: // Explosion small

                    if (explosionAnim == null) {
                        try {
                            // Each explosion key pairs the .mtra with the .mbac of the same base
                            // name in getFigure.
                            explosionAnim = new ActionTable(Utils.loadBytes( basePath + "explo.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading Explosion Animation");
                        }
                    }
                    return explosionAnim;

                case 100001: // Explosion big

                    if (mineExplosionAnim == null) {
                        try {
                            mineExplosionAnim = new ActionTable(Utils.loadBytes( basePath + "mine_explo.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading big Explosion Animation");
                        }
                    }
                    return mineExplosionAnim;

                case 100002: // Explosion huge

                    if (bigExplosionAnim == null) {
                        try {
                            bigExplosionAnim = new ActionTable(Utils.loadBytes( basePath + "explobig.mtra"));
                        } catch (Exception e) {
                            System.out.println("Error loading huge Explosion Animation");
                        }
                    }
                    return bigExplosionAnim;

                default:
                    // Unknown keys return null without a message.
                    return null;
            }
        } catch (OutOfMemoryError e) {
            // Prints the error and returns null for this call; any table already assigned stays
            // cached.
            e.printStackTrace();
            return null;
        }
    }

    // action table category: 3 for fighters, 7 for Feknor, 0 for none
    public final static int getAnimationCategory(final int no) {

        // Fall-through groups nine keys onto 3: 0, 1, 4, 10, 11, 12, 13, 14 and 16; for example,
        // getAnimationCategory(12) returns 3.
        switch (no) {

            case 0: //FIGHTER
            case 1:
            case 4: //PIRATE
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
                return 3;
            // Key 15 alone maps to 7.
            case 15:
                return 7;

            // Any other key returns 0, including keys that do have tables, such as 2, 17 and
            // 100000.
            default:
                return 0;
        }
    }

    /**
     * Builds the path by concatenating the number, so charNo 3 gives
     * /GOF/data/interface/char/char3.jpg and -1 gives char-1.jpg. Nothing is cached: each call
     * loads the image again through Utils.loadImage and returns whatever that call returns.
     */
    public final static Image getCharacterImage(final int charNo) {
        String path;

        path = "/GOF/data/interface/char/char" + charNo + ".jpg";

        return Utils.loadImage(path);
    }

    // loads the ships and collects the indices of the unlocked ones
    public static final void loadCatalogs() {
        // Replaces any earlier array. If DataLoader.loadItems returned null, ships.length below
        // would throw a NullPointerException.
        ships = DataLoader.loadItems();
        // The first pass counts cards that are not locked, so activeIndices can be sized exactly.
        int active = 0;
        for (int i = 0; i < ships.length; i++) {
            if (!ships[i].isLocked()) {
                active++;
            }
        }
        // A new array is made on every call; with no unlocked cards it has length 0.
        activeIndices = new int[active];
        int k = 0;
        // The second pass writes positions in ascending order: if cards 0 and 2 of four are
        // unlocked, active is 2 and activeIndices becomes {0, 2}. Both passes apply the same
        // isLocked test, so the count and the writes must agree or k would run past the end or
        // leave trailing zeros.
        for (int i = 0; i < ships.length; i++) {
            if (!ships[i].isLocked()) {
                activeIndices[k++] = i;
            }
        }
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by a caller are seen here too;
     * null before loadCatalogs and after disposeTextures.
     */
    public static final Card[] getShips() {
        return ships;
    }

    /**
     * Replaces objects with a new DataLoader.loadShips result on each call; earlier lists are
     * neither kept nor merged.
     */
    public static final void loadObjects() {
        objects = DataLoader.loadShips();
    }

    /**
     * Returns the stored reference; null until loadObjects runs and again after disposeTextures.
     */
    public static final PlayerStats[] getObjects() {
        return objects;
    }

    /**
     * Disposes each cached texture, nulls all six texture fields along with objects and ships,
     * then calls disposeFigures. One call therefore clears every cache in the class except
     * activeIndices, and afterwards each get method reloads from the resources.
     */
    public final static void disposeTextures() {
        // The null checks let this run when some textures were never loaded, or when it is called
        // twice in a row.
        if (shipTexture != null) {
            shipTexture.dispose();
        }
        if (spaceTexture != null) {
            spaceTexture.dispose();
        }
        if (starsTexture != null) {
            starsTexture.dispose();
        }
        if (crosshairTexture != null) {
            crosshairTexture.dispose();
        }
        if (specularTexture != null) {
            specularTexture.dispose();
        }
        if (trailTexture != null) {
            trailTexture.dispose();
        }
        
        // The fields are nulled after disposal so getTexture sees null and reloads, instead of
        // returning a disposed texture.
        shipTexture = null;
        spaceTexture = null;
        starsTexture = null;
        crosshairTexture = null;
        specularTexture = null;
        trailTexture = null;
        // The card and stats arrays are dropped as well, so loadCatalogs and loadObjects must run
        // again before getShips or getObjects return data.
        objects = null;
        ships = null;

        // Also clears the figure and table caches, so no cached model outlives this call.
        disposeFigures();
    }

    /**
     * Disposes every non-null cached figure and action table, then nulls all of them. Textures
     * stay cached, so calling this alone lets later getFigure calls rebuild models on top of the
     * existing shared textures.
     */
    public final static void disposeFigures() {
        // Each check skips objects whose key was never requested or whose load failed.
        if (skyboxFigure != null) {
            skyboxFigure.dispose();
        }
        if (terranFighterFigure != null) {
            terranFighterFigure.dispose();
        }
        if (terranFighterAnim != null) {
            terranFighterAnim.dispose();
        }
        if (terranCruiserFigure != null) {
            terranCruiserFigure.dispose();
        }
        if (terranCruiserAnim != null) {
            terranCruiserAnim.dispose();
        }
        if (alienCruiserFigure != null) {
            alienCruiserFigure.dispose();
        }
        if (alienCruiserAnim != null) {
            alienCruiserAnim.dispose();
        }
        if (pirateFigure != null) {
            pirateFigure.dispose();
        }
        if (pirateAnim != null) {
            pirateAnim.dispose();
        }
        if (terranTankerFigure != null) {
            terranTankerFigure.dispose();
        }
        if (terranTankerAnim != null) {
            terranTankerAnim.dispose();
        }
        if (alienTankerFigure != null) {
            alienTankerFigure.dispose();
        }
        if (alienTankerAnim != null) {
            alienTankerAnim.dispose();
        }
        if (terranBattleshipFigure != null) {
            terranBattleshipFigure.dispose();
        }
        if (terranBattleshipAnim != null) {
            terranBattleshipAnim.dispose();
        }
        if (cargoShipFigure != null) {
            cargoShipFigure.dispose();
        }
        if (cargoAnim != null) {
            cargoAnim.dispose();
        }
        if (vladFighterFigure != null) {
            vladFighterFigure.dispose();
        }
        if (vladAnim != null) {
            vladAnim.dispose();
        }
        if (feknorFigure != null) {
            feknorFigure.dispose();
        }
        if (feknorAnim != null) {
            feknorAnim.dispose();
        }
        if (docFigure != null) {
            docFigure.dispose();
        }
        if (docAnim != null) {
            docAnim.dispose();
        }
        if (protagonist1Figure != null) {
            protagonist1Figure.dispose();
        }
        if (protagonist1Anim != null) {
            protagonist1Anim.dispose();
        }
        if (protagonist2Figure != null) {
            protagonist2Figure.dispose();
        }
        if (protagonist2Anim != null) {
            protagonist2Anim.dispose();
        }
        if (protagonist3Figure != null) {
            protagonist3Figure.dispose();
        }
        if (protagonist3Anim != null) {
            protagonist3Anim.dispose();
        }
        if (protagonist4Figure != null) {
            protagonist4Figure.dispose();
        }
        if (protagonist4Anim != null) {
            protagonist4Anim.dispose();
        }
        if (alienFighterFigure != null) {
            alienFighterFigure.dispose();
        }
        if (alienFighterAnim != null) {
            alienFighterAnim.dispose();
        }
        if (terranTurretFigure != null) {
            terranTurretFigure.dispose();
        }
        if (alienTurretFigure != null) {
            alienTurretFigure.dispose();
        }
        if (droneFigure != null) {
            droneFigure.dispose();
        }
        if (droneAnim != null) {
            droneAnim.dispose();
        }
        if (junkFigure != null) {
            junkFigure.dispose();
        }
        if (mineFigure != null) {
            mineFigure.dispose();
        }
        if (mineStillFigure != null) {
            mineStillFigure.dispose();
        }
        if (mineAnim != null) {
            mineAnim.dispose();
        }
        if (explosionFigure != null) {
            explosionFigure.dispose();
        }
        if (explosionAnim != null) {
            explosionAnim.dispose();
        }
        if (mineExplosionFigure != null) {
            mineExplosionFigure.dispose();
        }
        if (mineExplosionAnim != null) {
            mineExplosionAnim.dispose();
        }
        if (bigExplosionFigure != null) {
            bigExplosionFigure.dispose();
        }
        if (bigExplosionAnim != null) {
            bigExplosionAnim.dispose();
        }
        if (alienBattleshipFigure != null) {
            alienBattleshipFigure.dispose();
        }
        if (alienBattleshipAnim != null) {
            alienBattleshipAnim.dispose();
        }
        if (asteroidStillFigure != null) {
            asteroidStillFigure.dispose();
        }
        if (asteroidFigure != null) {
            asteroidFigure.dispose();
        }
        if (asteroidAnim != null) {
            asteroidAnim.dispose();
        }
        if (photon1Figure != null) {
            photon1Figure.dispose();
        }
        if (photon2Figure != null) {
            photon2Figure.dispose();
        }
        if (photon3Figure != null) {
            photon3Figure.dispose();
        }
        if (alienHangarFigure != null) {
            alienHangarFigure.dispose();
        }
        if (alienBarrel1Figure != null) {
            alienBarrel1Figure.dispose();
        }
        if (alienBarrel2Figure != null) {
            alienBarrel2Figure.dispose();
        }
        if (alienContainer1Figure != null) {
            alienContainer1Figure.dispose();
        }
        if (alienContainer2Figure != null) {
            alienContainer2Figure.dispose();
        }
        if (terranHangarFigure != null) {
            terranHangarFigure.dispose();
        }
        if (terranBarrel1Figure != null) {
            terranBarrel1Figure.dispose();
        }
        if (terranBarrel2Figure != null) {
            terranBarrel2Figure.dispose();
        }
        if (terranContainer1Figure != null) {
            terranContainer1Figure.dispose();
        }
        if (terranContainer2Figure != null) {
            terranContainer2Figure.dispose();
        }
        if (terranLightsFigure != null) {
            terranLightsFigure.dispose();
        }
        if (hangarLightsAnim != null) {
            hangarLightsAnim.dispose();
        }
        if (hangarBotFigure != null) {
            hangarBotFigure.dispose();
        }
        if (hangarBotAnim != null) {
            hangarBotAnim.dispose();
        }
        // The shield and hull figures are the last ones disposed; all of the disposals run before
        // any field is nulled below.
        if (shieldFigure != null) {
            shieldFigure.dispose();
        }
        if (hullFigure != null) {
            hullFigure.dispose();
        }

        // Nulling after disposal makes the next getFigure or getActionTable call build a new
        // object instead of returning a disposed one; the list mirrors the dispose checks above,
        // one field each.
        skyboxFigure = null;
        terranFighterFigure = null;
        terranFighterAnim = null;
        terranCruiserFigure = null;
        terranCruiserAnim = null;
        alienCruiserFigure = null;
        alienCruiserAnim = null;
        pirateFigure = null;
        pirateAnim = null;
        terranTankerFigure = null;
        terranTankerAnim = null;
        alienTankerFigure = null;
        alienTankerAnim = null;
        terranBattleshipFigure = null;
        terranBattleshipAnim = null;
        cargoShipFigure = null;
        cargoAnim = null;
        vladFighterFigure = null;
        vladAnim = null;
        feknorFigure = null;
        feknorAnim = null;
        docFigure = null;
        docAnim = null;
        protagonist1Figure = null;
        protagonist1Anim = null;
        protagonist2Figure = null;
        protagonist2Anim = null;
        protagonist3Figure = null;
        protagonist3Anim = null;
        protagonist4Figure = null;
        protagonist4Anim = null;
        alienFighterFigure = null;
        alienFighterAnim = null;
        terranTurretFigure = null;
        alienTurretFigure = null;
        droneFigure = null;
        droneAnim = null;
        junkFigure = null;
        mineFigure = null;
        mineStillFigure = null;
        mineAnim = null;
        explosionFigure = null;
        explosionAnim = null;
        mineExplosionFigure = null;
        mineExplosionAnim = null;
        bigExplosionFigure = null;
        bigExplosionAnim = null;
        alienBattleshipFigure = null;
        alienBattleshipAnim = null;
        asteroidStillFigure = null;
        asteroidFigure = null;
        asteroidAnim = null;
        photon1Figure = null;
        photon2Figure = null;
        photon3Figure = null;
        alienHangarFigure = null;
        alienBarrel1Figure = null;
        alienBarrel2Figure = null;
        alienContainer1Figure = null;
        alienContainer2Figure = null;
        terranHangarFigure = null;
        terranBarrel1Figure = null;
        terranBarrel2Figure = null;
        terranContainer1Figure = null;
        terranContainer2Figure = null;
        terranLightsFigure = null;
        hangarLightsAnim = null;
        hangarBotFigure = null;
        hangarBotAnim = null;
        shieldFigure = null;
        hullFigure = null;
    }
}
