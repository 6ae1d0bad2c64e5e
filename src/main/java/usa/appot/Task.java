package usa.appot;

import java.nio.ByteBuffer;

/**
 * A reply buffer waiting to be written to the session behind its token.
 */
final class Task {
	Token token;
	ByteBuffer buffer;
	PendingQueue queue;
}
