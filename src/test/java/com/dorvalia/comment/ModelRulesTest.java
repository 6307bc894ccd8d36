/*
 * Checks rules of the comment models with no server involved: how Post.loadFromJson maps fields
 * and rejects a post with no name, how PostListAdapter demotes a hot post repeated among normal
 * ones, and how User.saveMerged merges saved users that share a userId.
 */
package com.dorvalia.comment;

import com.dorvalia.comment.adapter.PostListAdapter;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Rules of the comment models that the wall, like and login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {
	private static Post parse(String json) throws JSONException {
		Post p = new Post();
		// The wall id passed here is copied onto the post and onto each parsed reply, as the
		// assertions below check.
		p.loadFromJson("c7", new JSONObject(json));
		p.release();
		return p;
	}

	@Test
	public void canLikeZeroMeansAlreadyLiked() throws JSONException {
		Post liked = parse("{\"id\":\"p1\",\"uid\":\"u1\",\"name\":\"Ann\",\"comment\":\"hi\",\"time\":5,"
				+ "\"praise\":2,\"reply_count\":1,\"can_like\":0,\"hot\":1,"
				+ "\"replies\":[{\"id\":\"p2\",\"uid\":\"u2\",\"name\":\"Bob\",\"comment\":\"yo\",\"can_like\":1}]}");
		// can_like 0 makes isNotLiked true, meaning the current user already liked the post.
		assertTrue(liked.isNotLiked());
		assertTrue(liked.isHot());
		assertEquals("c7", liked.wallId);
		assertEquals("Ann", liked.owner.userName);
		// The "time" field becomes createdAt, and "name" becomes the owner's userName.
		assertEquals(5L, liked.createdAt);
		Post reply = liked.replies.get(0);
		assertFalse(reply.isNotLiked());
		assertEquals("c7", reply.wallId);
		assertEquals("Bob", reply.owner.userName);
		// A post without "name" must throw JSONException instead of loading with an empty owner.
		try {
			parse("{\"id\":\"p3\",\"comment\":\"no name\"}");
			fail("a post without a name must not parse");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void hotPostRepeatedAmongNewOnesShowsAsNormal() throws JSONException {
		Post hot = parse("{\"id\":\"p1\",\"name\":\"Ann\",\"comment\":\"hi\",\"hot\":1}");
		Post other = parse("{\"id\":\"p2\",\"name\":\"Bob\",\"comment\":\"yo\"}");
		Post again = parse("{\"id\":\"p1\",\"name\":\"Ann\",\"comment\":\"hi\",\"hot\":1}");
		PostListAdapter adapter = new PostListAdapter(RuntimeEnvironment.getApplication(), null, null, 1);
		adapter.setPosts(Arrays.asList(hot, other, again), 2);
		assertTrue(hot.isHot());
		// After setPosts, the second copy of the hot post loses its hot flag and shows as a normal
		// post; only the first stays hot.
		assertFalse(again.isHot());
		// Normal posts start at index 1, right after the single hot post.
		assertEquals(1, adapter.getFirstNormalIndex());
	}

	@Test
	public void savedUserIsMergedByUserIdAndRestored() {
		User first = new User();
		first.userId = "42";
		first.userName = "ann@example.com";
		first.nickName = "Ann";
		first.city = "Cebu";
		first.saveMerged();
		User second = new User();
		second.userId = "42";
		second.nickName = "Annie";
		// Saving a user with the same userId updates the stored row instead of adding one, so both
		// report the same id.
		User stored = second.saveMerged();
		assertEquals(first.getId(), stored.getId());

		User found = UserManager.getInstance().findUser("42");
		assertEquals("Annie", found.nickName);
		assertEquals("ann@example.com", found.userName);
		// Fields left unset on the second save keep their earlier values, while the nickname takes
		// the new one.
		assertEquals("Cebu", found.city);
	}
}
