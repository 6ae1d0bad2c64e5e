package usa.appot;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Polls the queue every 10 ms and writes each task's frame to the handler of its session.
 */
final class Worker implements Runnable {
	final BaseServer owner;

	LinkedList<Task> queue;

	Worker(BaseServer owner) {
		this.owner = owner;
		queue = new LinkedList<Task>();
		new Thread(this).start();
	}

	@Override
	public final void run() {
		while (true) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Task task = null;
			synchronized (queue) {
				if (queue.size() > 0)
					task = queue.removeFirst();
			}
			if (task != null) {
				Session session = (Session) task.token;
				try {
					session.handler.writeFrame(task.buffer);
				} catch (ProtocolException e) {
					e.printStackTrace();
					
					// drop the failed token from its pending queue
					PendingQueue pq = task.queue;
					synchronized (pq.pending) {
						Iterator it = pq.pending.iterator();
						while (it.hasNext()) {
							if (((Token) it.next()).equals(task.token)) {
								 it.remove();
							}
						}
					}
				}
			}
		}
	}
}
