package com.dorvalia.comment.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A hot topic of a channel.
 *
 * Item JSON, as the comment server's "hotspots/" reply carries it in content[] (the one format the
 * server and this parser share):
 *   {"id":"h1","title":"Match tonight","description":"Who wins?","photos":"http://host/1.png,http://host/2.png",
 *    "praise":12,"reply_count":4,"can_like":1}
 *   id -> hotId (also the obj_id of the topic's wall, obj 2); title -> title (never null);
 *   description -> description ("" for none); photos -> photoUrls, comma-separated ("" or absent for none);
 *   praise -> likeCount; reply_count -> commentCount;
 *   can_like -> likeCurrentUser: 1 = the asking uid may still like it, 0 = it has liked it already;
 *   votes (absent when the topic has none) -> votes, its vote options as Vote.java reads them.
 * The reply's "total" is the number of pages, not of items.
 */
public class Hot {
	public String hotId;
	public String title;
	public String description;
	public String photoUrls;
	public int likeCount;
	public int commentCount;
	/** 1 = the current user may like it, 0 = the current user has liked it. */
	public int likeCurrentUser = 1;
	public List<Vote> votes = new ArrayList<Vote>();

	public void loadFromJson(JSONObject item) {
		hotId = item.optString("id");
		title = item.optString("title");
		description = item.optString("description");
		photoUrls = item.optString("photos", null);
		likeCount = item.optInt("praise");
		commentCount = item.optInt("reply_count");
		likeCurrentUser = item.optInt("can_like", 1);
		JSONArray options = item.optJSONArray("votes");
		for (int i = 0; options != null && i < options.length(); i++) {
			Vote vote = new Vote();
			vote.loadFromJson(options.optJSONObject(i));
			votes.add(vote);
		}
	}

	/** Called after parsing and after each change of likeCurrentUser; isNotLiked computes directly, so nothing is kept. */
	public void release() {
	}

	/** True when the current user HAS liked it (likeCurrentUser == 0). */
	public boolean isNotLiked() {
		return likeCurrentUser == 0;
	}
}
