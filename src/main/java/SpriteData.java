/**
 * Public fields only: an index array, frame count, base index, stride and RecordTable parts.
 */
public final class SpriteData {

	public int[] indices;
	public int frameCount;
	public int baseIndex;
	public int stride;
	public RecordTable[] parts;
}
