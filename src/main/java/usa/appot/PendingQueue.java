package usa.appot;

import java.util.LinkedList;

/**
 * Holds tokens waiting for a reply. Worker drops a token from it when writing to that token fails.
 */
public final class PendingQueue {
	LinkedList pending;
}
