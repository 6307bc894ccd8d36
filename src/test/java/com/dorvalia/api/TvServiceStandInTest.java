/*
 * Calls ServerApi against the TV stub server and waits for its callback, which stores either the
 * JSON reply or an error code. One test checks that the message list holds the stored client's
 * message and one for everyone, but not another user's. The other test swaps TvClient's key by
 * reflection and expects error 401.
 */
package com.dorvalia.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvalia.comment.log.UserCache;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/** ServerApi/TvClient against the TV service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvServiceStandInTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	private JSONObject reply;
	private int error;

	private final ServerApi.Callback callback = new ServerApi.Callback() {
		@Override
		public void onSuccess(JSONObject jo) {
			reply = jo;
		}

		@Override
		public void onError(int code) {
			error = code;
		}
	};

	private void await() throws InterruptedException {
		// Polls up to 200 times 50 ms, ten seconds in all, running the main looper each time so
		// callbacks posted there are delivered; it stops early once either field is set.
		for (int i = 0; i < 200 && reply == null && error == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void messageListHoldsThatUsersAndSystemMessagesOnly() throws Exception {
		// The message list request is expected to pick the messages for the client id held in
		// UserCache preferences.
		UserCache.getInstance().prefsEditor.putString("clientid", "U7").commit();
		StubServers.tv().holdMessage("U7", "For you", "Hello U7");
		StubServers.tv().holdMessage("U8", "Not yours", "Hello U8");
		StubServers.tv().holdMessage(null, "Everyone", "Scan for channels");

		ServerApi.getInstance().requestMessageList(callback);
		await();
		JSONArray list = reply.getJSONArray("list");
		assertEquals(2, list.length());
		// The entry of type -1 comes first, and the user's own message second.
		assertEquals(-1, list.getJSONObject(0).getInt("type"));
		assertEquals("For you", list.getJSONObject(1).getString("title"));
	}

	@Test
	public void adSignedWithAnotherKeyGetsTheErrorState() throws Exception {
		Field key = TvClient.class.getDeclaredField("ENCRYPT_KEY");
		key.setAccessible(true);
		Object real = key.get(null);
		key.set(null, "NOT_THE_KEY");
		try {
			ServerApi.getInstance().requestAd(callback);
			await();
		} finally {
			// Restored in finally, so the swapped key cannot carry into later tests even if the
			// request throws.
			key.set(null, real);
		}
		assertEquals(401, error);
	}
}
