package usa.appot;

/**
 * Base of Frame. It declares no members.
 */
public abstract class BaseFrame {
	
}
