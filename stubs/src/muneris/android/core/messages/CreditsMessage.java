// Stand-in for the Muneris SDK's credits message: an amount, a reason and a JSON body (maybe with "cargo").
package muneris.android.core.messages;

import org.json.JSONObject;

public class CreditsMessage extends Message {
	private final int mCredits;
	private final String mReason;
	private final JSONObject mBody;

	public CreditsMessage(int credits, String reason, JSONObject body) {
		mCredits = credits;
		mReason = reason;
		mBody = body != null ? body : new JSONObject();
	}

	@Override
	public MessageType getType() { return MessageType.Credits; }

	public int getCredits() { return mCredits; }

	public String getReason() { return mReason; }

	public JSONObject getBody() { return mBody; }
}
