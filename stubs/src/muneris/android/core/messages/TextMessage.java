// Stand-in for the Muneris SDK's text message.
package muneris.android.core.messages;

public class TextMessage extends Message {
	private final String mText;

	public TextMessage(String text) { mText = text; }

	@Override
	public MessageType getType() { return MessageType.Text; }

	public String getText() { return mText; }
}
