package usa.appot;

/**
 * An exchange identified by its 128-bit id. Two sessions are equal when their ids are equal.
 */
abstract class Session {
	Frame handler;
	LongPair id;
	@Override
	public boolean equals(Object o) {
		return ((Session)o).id.equals(this.id);
	}

	
}
