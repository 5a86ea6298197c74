// Stand-in for the Muneris SDK core: records analytics events; messages come from a local queue.
package muneris.android.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import muneris.android.core.messages.Message;
import muneris.android.core.messages.MessagesListener;

public final class Muneris {
	private static final List<Map.Entry<String, Map<String, String>>> sEvents = new ArrayList<Map.Entry<String, Map<String, String>>>();
	private static final List<Message> sQueue = new ArrayList<Message>();

	private Muneris() {}

	public static synchronized void logEvent(String name, Map<String, String> params) {
		sEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(name,
				params == null ? new HashMap<String, String>() : new HashMap<String, String>(params)));
		Log.i("Muneris", "event " + name + " " + params);
	}

	public static synchronized List<Map.Entry<String, Map<String, String>>> loggedEvents() {
		return new ArrayList<Map.Entry<String, Map<String, String>>>(sEvents);
	}

	public static synchronized void queueMessage(Message message) {
		sQueue.add(message);
	}

	public static void checkMessages(final MessagesListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<Message> messages;
				synchronized (Muneris.class) {
					messages = new ArrayList<Message>(sQueue);
					sQueue.clear();
				}
				listener.onMessagesReceived(messages);
			}
		});
	}

	public static synchronized void reset() {
		sEvents.clear();
		sQueue.clear();
	}
}
