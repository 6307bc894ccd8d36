/*
 * Runs CommentManager against the comment server from the StubServers rule to check two round
 * trips: a reply whose text holds quotes, a slash and a newline comes back unchanged when the
 * timeline loads, and a server response signed with a different key reaches the caller's onError
 * as 401. A shared callback stores either the post list or the error code, and await polls those
 * fields while idling the main looper.
 */
package com.dorvalia.comment.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** CommentService/CommentManager against the comment server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentServiceStandInTest {
	/**
	 * Base URL used to reconfigure CommentService and then restore it.
	 */
	private static final String BASE = "http://dtv.example/com/api/comment/";

	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	private List<Post> posts;
	private int error;

	private final CommentManager.PostListCallback callback = new CommentManager.PostListCallback() {
		@Override
		public void onSuccess(List<Post> p, int total) {
			posts = p;
		}

		@Override
		public void onError(int errorCode) {
			error = errorCode;
		}
	};

	/**
	 * Polls at most 200 times 50 ms, about ten seconds, and stops early once either a result or an
	 * error has arrived; idling delivers callbacks posted to the main thread.
	 */
	private void await() throws InterruptedException {
		for (int i = 0; i < 200 && posts == null && error == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void escapedCommentComesBackAsWrittenInTheTimeline() throws Exception {
		User user = new User();
		user.userId = "u1";
		user.userName = "Ann";
		UserManager.getInstance().setCurrentUser(user);
		CommentManager manager = new CommentManager(RuntimeEnvironment.getApplication());

		// Sent with parent id "0", and then loaded back as the wall's only post.
		manager.sendReply(1, "c1", "say \"hi\"/\nbye", "0", callback);
		await();
		// Clearing the result makes the next await wait for the load instead of returning on the
		// reply's answer.
		posts = null;
		manager.loadPosts(1, "c1", 1, callback);
		await();
		assertEquals(1, posts.size());
		assertEquals("say \"hi\"/\nbye", posts.get(0).content);
	}

	@Test
	public void timelineSignedWithAnotherKeyReachesTheCallerAsItsState() throws Exception {
		CommentService.getInstance().configure(BASE, "NOT_THE_KEY");
		try {
			new CommentManager(RuntimeEnvironment.getApplication()).loadPosts(1, "c1", 1, callback);
			await();
		} finally {
			// Restoring the key in finally keeps a failed wait from leaving later tests with the
			// wrong key.
			CommentService.getInstance().configure(BASE, "YOUR_SIGN_KEY");
		}
		assertEquals(401, error);
	}
}
