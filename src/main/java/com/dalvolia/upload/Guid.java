/*
 * Pair of longs identifying a client. WashClient fills it from a random UUID and sends leastBits,
 * then mostBits, in every request; equality compares both halves.
 */
package com.dalvolia.upload;

public final class Guid {

	long leastBits;
	long mostBits;

	public Guid(final long leastBits, final long mostBits) {
		this.leastBits = leastBits;
		this.mostBits = mostBits;
	}

	@Override
	public final boolean equals(final Object object) {
		boolean result = false;

		if (object instanceof Guid) {
			if (this == object) {
				result = true;
			} else {
				final Guid that = (Guid) object;
				if (that.leastBits == this.leastBits
						&& that.mostBits == this.mostBits) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Prints mostBits first, each half as hex in a 16-wide field.
	 */
	@Override
	public final String toString() {
		return String.format("%16x%16x", this.mostBits, this.leastBits);
	}

}
