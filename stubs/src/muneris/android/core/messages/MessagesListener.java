// Stand-in for the Muneris SDK's message callback.
package muneris.android.core.messages;

import java.util.List;

public interface MessagesListener {
	void onMessagesReceived(List<Message> messages);
}
