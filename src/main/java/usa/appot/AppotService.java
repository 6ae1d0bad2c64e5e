package usa.appot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvolia.util.DebugLog;

/**
 * Runs an AppotImpl, which listens on the local socket "appot". onBind returns null, so clients
 * can only reach it over that socket.
 */
public class AppotService extends Service {
	// the executing server
	AppotImpl server;

	public AppotService(){
		DebugLog.logDebug("new AppotService");
		server = new AppotImpl();
		// A failed start is only logged. The service then keeps running without a listener.
		try {
			server.start();
		} catch (ProtocolException e) {
			if (DebugLog.debugEnabled)
			e.printStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
