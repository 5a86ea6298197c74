// Stand-in for the Muneris SDK core: analytics events are recorded, and the message service answers
// from a local queue that a test (or the game) fills. Nothing reaches a network.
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

	/** Every event logged so far, in order: name and parameters. */
	public static synchronized List<Map.Entry<String, Map<String, String>>> loggedEvents() {
		return new ArrayList<Map.Entry<String, Map<String, String>>>(sEvents);
	}

	/** Puts a message where the next checkMessages finds it. */
	public static synchronized void queueMessage(Message message) {
		sQueue.add(message);
	}

	/** Answers on the main looper with every queued message (an empty list when none), emptying the queue. */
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

	/** Forgets the recorded events and queued messages. */
	public static synchronized void reset() {
		sEvents.clear();
		sQueue.clear();
	}
}
