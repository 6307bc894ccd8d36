package com.dorvalia.comment.model;

import org.json.JSONObject;

/**
 * A vote option of a hot topic.
 * Item JSON: {"opt_id":"o1","title":"Yes","photo":"http://host/o1.png","count":5,"can_like":1}
 *   can_like -> likeCurrentUser: 1 = the current user may still vote for it, 0 = it has voted already.
 */
public class Vote {
	public String optId;
	public String title;
	public String photoUrls;
	public int likeCount;
	/** 1 = the current user may vote, 0 = the current user has voted. */
	public int likeCurrentUser = 1;

	public void loadFromJson(JSONObject item) {
		optId = item.optString("opt_id");
		title = item.optString("title");
		photoUrls = item.optString("photo", null);
		likeCount = item.optInt("count");
		likeCurrentUser = item.optInt("can_like", 1);
	}

	/** True when the current user HAS voted for it (likeCurrentUser == 0). */
	public boolean isNotLiked() {
		return likeCurrentUser == 0;
	}
}
