/**
 * Splits a source array of rows of nine ints: the first eight of each row go to values starting at
 * row*8 and the ninth to extras[row]; for row 2, source[18..25] fill values[16..23] and source[26]
 * goes to extras[2]. A null source leaves everything unset, holder included; otherwise holder's
 * baseIndex and stride are zeroed.
 */
public final class RecordTable {
    public int count;
    public int[] values;
    public int[] extras;

    public RecordTable(SpriteData holder, int dimensions, int[] source) {
        if (source == null) {
            return;
        }
        this.count = dimensions;
        this.values = new int[this.count * 8];
        this.extras = new int[this.count];
        for (int row = 0; row < this.count; row++) {
            for (int col = 0; col < 9; col++) {
                if (col < 8) {
                    this.values[(row << 3) + col] = source[row * 9 + col];
                } else {
                    this.extras[row] = source[row * 9 + col];
                }
            }
        }
        holder.baseIndex = 0;
        holder.stride = 0;
    }
}
