package usa.appot;

/**
 * Marker for queued entries. Worker treats tokens as Sessions.
 */
public interface Token {
	
}
