// Stand-in for the Muneris SDK's message (offer-wall credits or text) base type.
package muneris.android.core.messages;

public abstract class Message {
	public abstract MessageType getType();
}
