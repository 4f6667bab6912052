/**
 * Builds a random hand of ship cards sized to the player's free capacity, and a fixed-size pilot
 * roster. generateCards takes capacity minus total weight and picks up to three distinct cards
 * with counts 1 to 3. It then lowers counts until their sum fits, and sets the static flag that
 * isExhausted reports. createRoster does not depend on it.
 */
public final class EncounterGenerator {
    private static int[] tierMultipliers = new int[] 
            {1, 3, 7, 15};
    private static final int[] lowBounds  = new int[] 
            {1000, 3000, 5000, 7000};
    private static final int[] highBounds = new int[] 
            {3000, 5000, 7000, 10000};
    private static final int[][] upgradeCosts = 
        new int[][] 
             { {0, 4},        {0, 9, 6},     {3, 9, 22, 1}, 
               {22, 6},       {22, 4},       {12, 7, 1}, 
               {1, 22, 23},   {22, 3, 6},    {10, 6, 22}, 
               {0, 23, 7},    {23, 6},       {1, 4, 22, 6}, 
               {23, 6}                                     ,  };
    /**
     * Computed once at class load from the fourth multiplier: 10 * 15 = 150.
     */
    public static final int maxBudget = 10 * tierMultipliers[3];
    /**
     * Cleared at the start of every generateCards call and set only when the free capacity is
     * exactly zero.
     */
    private static boolean exhausted      = false;
    private EncounterGenerator() { }
    public static boolean isExhausted() { return exhausted; }
    public static Card[] generateCards() {
        int capacity = 0;
        int remaining = 0;
        int levelTier = 0;
        exhausted  = false;

        remaining = GameState2.getPlayer().getCapacity() - 
                           GameState2.getPlayer().getTotalWeight();
        if(remaining == 0) {
            exhausted = true;
        } else {
           Object hand = null;
           // Hand size is a random 0 to 3, capped by free space and floored at 0; a size of 0,
           // including any negative remaining, returns null without setting exhausted.
           capacity = Math.max(
                      Math.min(remaining, 
                               GameGlobals.random.nextInt(4)), 0);
           if(capacity == 0) {
               hand = null;
           } else {
               hand = new Card[capacity];
               levelTier = 0;
               for(int i = 0; i < ((Card[])hand).length; i++) {
                   boolean found = false;
                   // Redraws from catalog slots 15 to 21 until the candidate matches none of the
                   // cards already placed, so the hand holds no duplicates.
                   while(!found) {
                        Card[] cards = Catalog.getShips();
                        int pick = 15 + GameGlobals.random.nextInt(7);
                        Card nominee = 
                            cards[pick].copyWith(1 + 
                                      (GameGlobals.random.nextInt(3)), 
                                                       cards[pick].getVariant());
                        boolean conflict = false;
                        for(int j = 0; j < ((Card[])hand).length; j++) {
                            if(((Card[])hand)[j] != null) {
                                if(nominee.matches(((Card[])hand)[j])) {
                                    conflict = true;
                                    break;
                                }
                            }
                        }

                        if(!conflict) {
                            ((Card[])hand)[i] = nominee;
                            levelTier += ((Card[])hand)[i].getCount();
                            found = true;
                        }
                    }
                }

                int trimIdx        = 0;
                // Takes one from each count above 1 in turn until the sum fits; counts stay at
                // least 1 and the hand size never exceeds remaining, so the loop ends. Example:
                // remaining 2, counts 3 and 2 sum to 5, then 4, 3, 2.
                while(levelTier > remaining) {
                    if(((Card[])hand)[trimIdx].getCount
                            () > 1) {
                        ((Card[])hand)[trimIdx].addCount(-1);
                        --levelTier;
                    }

                    ++trimIdx;
                    if(trimIdx >= ((Card[])hand).length) {
                        trimIdx = 0;
                    }
                }
              }
            return (Card[])hand;
        }
        return (Card[])null;
    }
    public static Pilot[] createRoster() {
       Pilot[] roster = new Pilot[12];
       for(int i = 0; i < roster.length; i++) {
            roster[i] = new Pilot(i, 
                        "Noid Trillyx", 0, 0x1F, 499, 
                        0, 0, 1 + (
                         GameGlobals.random.nextInt(9)));
        }
        return roster;
    }
}
