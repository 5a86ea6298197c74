// Stand-in for the Muneris SDK's message kinds.
package muneris.android.core.messages;

public enum MessageType {
	Credits, Text
}
