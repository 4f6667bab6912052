// implements a value that moves through time, along a sine wave

public final class SineSlider {
	private int base, range, phase;
	public int value;

	/**
	 * Value eases from start towards end as the phase moves from 3072 to 5120, with 4096 giving
	 * the midpoint.
	 */
	public SineSlider(int start, int end) {
		base = start;
		range = end - start;
		phase = 3072;
	}

	// advances through the sine wave
	public final void advance(int factor) {
		phase += factor;
		// Phase is clamped to 5120, so repeated advance calls stop at the end value.
		phase = phase > 5120 ? 5120 : phase;

		// FixedMath.sin is taken as 4096-scaled, so 2048 + sin/2 lies in 0..4096 and the shift by 12
		// maps it onto 0..range; at sin 0 the value is range/2.
		this.value = (range * (2048 + (FixedMath.sin(phase) >> 1))) >> 12;
		this.value += base;
	}

	// reverses through the sine wave
	public final void retreat(int factor) {
		phase -= factor;
		// Phase never drops below 3072, which holds the value at start.
		phase = phase < 3072 ? 3072 : phase;

		this.value = (range * (2048 + (FixedMath.sin(phase) >> 1))) >> 12;
		this.value += base;
	}

	// resolve value to middle of the sine wave.
	public final void relax(int factor) {
		// Steps the phase towards 4096 without overshooting, so the value settles at the midpoint
		// of the range.
		if(phase > 4096) {
			phase -= factor;
			phase = phase < 4096 ? 4096 : phase;
		} else if(phase < 4096) {
			phase += factor;
			phase = phase > 4096 ? 4096 : phase;
		}

		this.value = (range * (2048 + (FixedMath.sin(phase) >> 1))) >> 12;
		this.value += base;
	}
}
