package com.dorvalia.comment.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A comment (or a reply to one) on a wall of the comment server.
 *
 * Item JSON, as the comment server's "timeline/" reply carries it in content[] (the one format the
 * server and this parser share):
 *   {"id":"p1","uid":"u1","name":"Ann","avatar":"http://host/a.png","comment":"hi",
 *    "time":1700000000000,"praise":3,"reply_count":2,"can_like":1,"hot":0,
 *    "photos":"http://host/1.png,http://host/2.png","replies":[ ...Post items, without "replies"... ]}
 *   id -> postId; uid/name/avatar -> owner.userId/userName/userPhotoUrl (name is never null);
 *   comment -> content (never null); time -> createdAt, epoch milliseconds; praise -> likeCount;
 *   reply_count -> commentCount (all replies, not only those in "replies");
 *   can_like -> likeCurrentUser: 1 = the asking uid may still like it, 0 = it has liked it already;
 *   hot: 1 = a hot comment (the server puts hot comments first on page 1), 0 = a normal one;
 *   photos: comma-separated photo URLs, "" or absent for none; replies: the newest replies, may be absent.
 * avatar and photos may be "" or absent.
 */
public class Post implements Serializable {
	public String postId;
	public String wallId;
	public String content;
	public String photoUrls;
	public User owner;
	public long createdAt;
	public int likeCount;
	public int commentCount;
	/** 1 = the current user may like it, 0 = the current user has liked it. */
	public int likeCurrentUser;
	/** 1 = hot; any other value shows as a normal post. */
	public int hot;
	public List<Post> replies;

	public Post() {
		owner = new User();
		replies = new ArrayList<Post>();
		likeCurrentUser = 1;
	}

	public void loadFromJson(String objId, JSONObject item) throws JSONException {
		wallId = objId;
		postId = item.getString("id");
		owner = new User();
		owner.userId = item.optString("uid");
		owner.userName = item.getString("name");
		owner.userPhotoUrl = item.optString("avatar");
		content = item.getString("comment");
		createdAt = item.optLong("time");
		likeCount = item.optInt("praise");
		commentCount = item.optInt("reply_count");
		likeCurrentUser = item.optInt("can_like", 1);
		hot = item.optInt("hot");
		photoUrls = item.optString("photos", null);
		replies = new ArrayList<Post>();
		JSONArray list = item.optJSONArray("replies");
		if (list != null) {
			for (int n = 0; n < list.length(); n++) {
				Post reply = new Post();
				reply.loadFromJson(objId, list.getJSONObject(n));
				replies.add(reply);
			}
		}
	}

	/** Called after parsing and after each change of likeCurrentUser; the flags are computed on demand, so nothing is kept. */
	public void release() {
		for (Post reply : replies) {
			reply.release();
		}
	}

	public boolean isHot() {
		return hot == 1;
	}

	/** True when the current user HAS liked it (likeCurrentUser == 0): the liked icon shows and another like is refused. */
	public boolean isNotLiked() {
		return likeCurrentUser == 0;
	}
}
