// Stand-in for the Facebook Android SDK's session: records Graph requests and answers them locally.
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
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

	public synchronized boolean isSessionValid() { return mOpen; }

	public synchronized void closeSession() { mOpen = false; }

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	/**
	 * This stub sends nothing; it records the request and returns a made-up id, unlike the SDK,
	 * which sends the request over HTTP and returns the Graph API's reply.
	 */
	public synchronized String request(String graphPath, Bundle params, String httpMethod) throws IOException {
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

	public synchronized List<Request> requests() { return new ArrayList<Request>(mRequests); }
}
