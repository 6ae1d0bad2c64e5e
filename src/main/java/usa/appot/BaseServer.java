package usa.appot;

/**
 * a base server define some public interface for the task
 * and define something may be impl again
 */
public abstract class BaseServer implements Runnable, IAppot{
	/**
	 * The worker thread starts as soon as any server is constructed.
	 */
	protected Worker worker = new Worker(this);
	private ThreadLocal<Session> threadState = new ThreadLocal<Session>();
}
