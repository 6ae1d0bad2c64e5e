package usa.appot;

/**
 * A 128-bit id split into two longs.
 */
public final class LongPair {
	public LongPair(long low, long high) {
		this.low = low;
		this.high = high;
	}

	long low;
	long high;
	public final boolean equals(Object obj) {
		if (!(obj instanceof LongPair))
			return false;

		if (obj == this)
			return true;

		LongPair other = (LongPair) obj;
		return (! (other.high != high || other.low != low));
	}
	public final String toString() {
		// Each half is padded with spaces, not zeros, and the high half comes first.
		return String.format("%16x%16x", Long.valueOf(high), Long.valueOf(low));
	}
}
