package com.dalvolia.modules;

import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 把安装/卸载事件分发给注册的 Predicate (在主线程上, 接收者会操作界面)
 */
public class MessageDispatcher extends ServiceModule {
	// EventType -> Vector of Predicate
	final Hashtable listeners = new Hashtable();
	/**
	 * Main looper, so receivers run on the UI thread whichever thread dispatches.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	public final void register(EventType type, Predicate predicate) {
		synchronized (listeners) {
			Vector list = (Vector) listeners.get(type);
			if (list == null) {
				list = new Vector();
				listeners.put(type, list);
			}
			if (!list.contains(predicate)) {
				list.add(predicate);
			}
		}
	}

	public final void unregister(EventType type, Predicate predicate) {
		synchronized (listeners) {
			Vector list = (Vector) listeners.get(type);
			if (list != null) {
				list.remove(predicate);
			}
		}
	}

	public final void dispatch(final EventType type, final Object data) {
		handler.post(new Runnable() {
			public void run() {
				Object[] receivers;
				synchronized (listeners) {
					Vector list = (Vector) listeners.get(type);
					// An event type with no registrations is dropped.
					if (list == null) {
						return;
					}
					// Copied under the lock and called outside it, so a receiver may register or
					// unregister inside accept.
					receivers = list.toArray();
				}
				for (int i = 0; i < receivers.length; i++) {
					((Predicate) receivers[i]).accept(type, data);
				}
			}
		});
	}
}
