// Stand-in for the Facebook Android SDK's session: records each Graph request and answers it
// locally ("me" gives the session's user id, a post gives a new id). No network.
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	/** One recorded Graph request. */
	public static class Request {
		public final String graphPath, httpMethod;
		public final Bundle params;

		Request(String graphPath, Bundle params, String httpMethod) {
			this.graphPath = graphPath;
			this.params = params;
			this.httpMethod = httpMethod;
		}
	}

	private final String mUserId;
	private boolean mOpen = true;
	private final List<Request> mRequests = new ArrayList<Request>();

	public Facebook(String userId) { mUserId = userId; }

	public String getUserId() { return mUserId; }

	public synchronized boolean isSessionValid() { return mOpen; }

	public synchronized void closeSession() { mOpen = false; }

	public String request(String graphPath) throws FileNotFoundException, MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public synchronized String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (!mOpen)
			throw new IOException("Facebook session is closed");
		mRequests.add(new Request(graphPath, params, httpMethod));
		Log.i("Facebook", httpMethod + " " + graphPath);
		try {
			JSONObject answer = new JSONObject();
			answer.put("id", graphPath.equals("me") ? mUserId : mUserId + "_" + mRequests.size());
			return answer.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Every request made through this session, in order. */
	public synchronized List<Request> requests() { return new ArrayList<Request>(mRequests); }
}
