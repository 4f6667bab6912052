/**
 * Character record of a roster entry.
 */
public final class Pilot {
    /**
     * All fields are public and set only by the constructor, in argument order; nothing here
     * checks their values.
     */
    public int id;
    public String name;
    public int portrait;
    public int color;
    public int credits;
    public int kills;
    public int missions;
    public int rank;

    public Pilot(int id, String name, int portrait, int color, int credits, int kills, int missions, int rank) {
        this.id = id;
        this.name = name;
        this.portrait = portrait;
        this.color = color;
        this.credits = credits;
        this.kills = kills;
        this.missions = missions;
        this.rank = rank;
    }
}
