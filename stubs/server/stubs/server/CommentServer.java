package stubs.server;

/*
 * Stand-in for the comment server, http://dtv.example/com/api/comment/ (client: com.dorvalia.base.CommentApi with
 * CommentService's HMAC sign; callers CommentService and CommentManager).
 *
 * Every request carries sign = lowercase hex HmacSHA1(key "YOUR_SIGN_KEY", UTF-8 of the parameter values joined by '&' in
 * key order); a wrong or missing sign gets state 401, a missing parameter state 400, an unknown post/topic state 404, each
 * with "count":0, "total":0 and an empty "content" so the client reports the state. Paths and their answers:
 *   init/      app, imei, model, phone, ver      -> {"state":200}, or 601 with vername/vercode/url when the update server
 *                                                  holds a forced release newer than ver
 *   login/     avatar, imei, model, name, origin, uid -> {"state":200}; name/avatar shown on that user's posts
 *   channel/   live_id [uid]                     -> {"state":200,"channel_id":wall id of that live id}
 *   timeline/  limit, obj, obj_id, page, reply_id [uid] -> {"state":200,"count":items,"content":[Post items]} newest first;
 *                                                  reply_id "0" = the wall's comments (page 1 starts with its hot ones),
 *                                                  else the replies to that comment
 *   hotspots/  channel_id, limit, page [uid]     -> {"state":200,"total":pages,"content":[Hot items]}; 402 when the
 *                                                  page holds none; a topic with vote options carries them in "votes"
 *   praise/    obj, obj_id, [reply_id], uid      -> 200; 405 when this uid praised it before
 *   reply/     comment, obj, obj_id, reply_id, uid -> {"state":200,"reply_id":new id}
 *   vote/      opt_id, uid                       -> 200; 405 when this uid voted for it before
 * The item formats are those written at the top of com/dorvalia/comment/model/Post.java, Hot.java and Vote.java. A comment becomes
 * hot (hot 1) once HOT_PRAISE users praised it. Hot topics of a channel are added with addHotTopic (StubServers.seedDemo() adds two shown on every channel).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class CommentServer {
	static final String BASE = "/com/api/comment/";
	static final String SIGN_KEY = "YOUR_SIGN_KEY";
	static final int HOT_PRAISE = 3;
	/** How many of the newest replies ride along inside a comment of a timeline page. */
	static final int INLINE_REPLIES = 3;

	static class User {
		String name;
		String avatar;
	}

	static class Post {
		String id;
		String wall;
		String uid;
		String text;
		long time;
		String photos = "";
		final Set<String> praisedBy = new HashSet<String>();
		final List<Post> replies = new ArrayList<Post>();
	}

	static class HotTopic {
		String id;
		String channelId;
		String title;
		String description;
		String photos;
		final Set<String> praisedBy = new HashSet<String>();
		/** Vote options: opt_id, title. */
		final List<String[]> options = new ArrayList<String[]>();
	}

	private final UpdateServer updates;
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	private final Map<String, String> channels = new LinkedHashMap<String, String>();
	private final Map<String, List<Post>> walls = new HashMap<String, List<Post>>();
	private final Map<String, Post> posts = new HashMap<String, Post>();
	private final Map<String, List<HotTopic>> hotTopics = new HashMap<String, List<HotTopic>>();
	private final Map<String, HotTopic> hotById = new HashMap<String, HotTopic>();
	private final Map<String, Set<String>> votes = new HashMap<String, Set<String>>();
	private int nextId = 1;

	CommentServer(UpdateServer updates) {
		this.updates = updates;
	}

	/**
	 * Adds a hot topic to a channel wall id (as channel/ answers it), or to every channel when channelId is null; returns the
	 * topic id (its wall's obj_id). Each option title becomes a vote option of the topic.
	 */
	public synchronized String addHotTopic(String channelId, String title, String description, String photos, String... options) {
		HotTopic t = new HotTopic();
		t.id = "h" + (nextId++);
		t.channelId = channelId;
		t.title = title;
		t.description = description;
		t.photos = photos;
		for (String option : options) {
			t.options.add(new String[] { "o" + (nextId++), option });
		}
		hotById.put(t.id, t);
		list(hotTopics, channelId).add(t);
		return t.id;
	}

	/** The wall id channel/ gives for a live id. */
	public synchronized String wallOf(String liveId) {
		String wall = channels.get(liveId);
		if (wall == null) {
			wall = "c" + (nextId++);
			channels.put(liveId, wall);
		}
		return wall;
	}

	/** What init/ last received from a device (null if none). */
	public synchronized Map<String, String> device(String imei) {
		return devices.get(imei);
	}

	public synchronized Response handle(Request req) {
		String path = req.path.substring(BASE.length());
		if (!signOk(req)) {
			return error(401);
		}
		switch (path) {
			case "init/":
				return init(req);
			case "login/":
				return login(req);
			case "channel/":
				return channel(req);
			case "timeline/":
				return timeline(req);
			case "hotspots/":
				return hotspots(req);
			case "praise/":
				return praise(req);
			case "reply/":
				return reply(req);
			case "vote/":
				return vote(req);
			default:
				return Response.status(404);
		}
	}

	static String sign(Map<String, String> params) {
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("sign")) {
				values.add(e.getValue());
			}
		}
		String text = String.join("&", values);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
			return StubServers.hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean signOk(Request req) {
		String sign = req.param("sign");
		return sign != null && sign.equals(sign(req.params));
	}

	private static Response error(int state) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		o.addProperty("count", 0);
		o.addProperty("total", 0);
		o.add("content", new JsonArray());
		return Response.json(o);
	}

	private static Response ok(JsonObject o) {
		o.addProperty("state", 200);
		return Response.json(o);
	}

	private Response init(Request req) {
		if (!req.has("app", "imei", "model", "phone", "ver")) {
			return error(400);
		}
		int ver;
		try {
			ver = Integer.parseInt(req.param("ver"));
		} catch (NumberFormatException e) {
			return error(400);
		}
		devices.put(req.param("imei"), new HashMap<String, String>(req.params));
		UpdateServer.Release release = updates.releaseFor(req.param("app"));
		JsonObject o = new JsonObject();
		if (release != null && release.force && release.vercode > ver) {
			o.addProperty("state", 601);
			o.addProperty("vername", release.vername);
			o.addProperty("vercode", release.vercode);
			o.addProperty("url", release.url);
			return Response.json(o);
		}
		return ok(o);
	}

	private Response login(Request req) {
		if (!req.has("avatar", "imei", "model", "name", "origin", "uid") || req.param("uid").isEmpty()) {
			return error(400);
		}
		User u = new User();
		u.name = req.param("name");
		u.avatar = req.param("avatar");
		users.put(req.param("uid"), u);
		return ok(new JsonObject());
	}

	private Response channel(Request req) {
		String liveId = req.param("live_id");
		if (liveId == null || liveId.isEmpty()) {
			return error(400);
		}
		JsonObject o = new JsonObject();
		o.addProperty("channel_id", wallOf(liveId));
		return ok(o);
	}

	private Response timeline(Request req) {
		if (!req.has("limit", "obj", "obj_id", "page", "reply_id")) {
			return error(400);
		}
		int limit = number(req.param("limit"));
		int page = number(req.param("page"));
		if (limit < 1 || page < 1) {
			return error(400);
		}
		String uid = req.param("uid");
		String wall = wallKey(req);
		String replyId = req.param("reply_id");
		List<Post> items;
		List<Post> top = new ArrayList<Post>();
		if (replyId.equals("0")) {
			items = list(walls, wall);
			if (page == 1) {
				for (int i = items.size() - 1; i >= 0; i--) {
					if (isHot(items.get(i))) {
						top.add(items.get(i));
					}
				}
			}
		} else {
			Post parent = posts.get(replyId);
			if (parent == null || !parent.wall.equals(wall)) {
				return error(404);
			}
			items = parent.replies;
		}
		JsonArray content = new JsonArray();
		for (Post p : top) {
			content.add(postJson(p, uid, true));
		}
		for (Post p : newestFirst(items, page, limit)) {
			content.add(postJson(p, uid, replyId.equals("0")));
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", items.size());
		o.add("content", content);
		return ok(o);
	}

	private Response hotspots(Request req) {
		if (!req.has("channel_id", "limit", "page")) {
			return error(400);
		}
		int limit = number(req.param("limit"));
		int page = number(req.param("page"));
		if (limit < 1 || page < 1) {
			return error(400);
		}
		List<HotTopic> topics = new ArrayList<HotTopic>(list(hotTopics, req.param("channel_id")));
		topics.addAll(list(hotTopics, null));
		int from = (page - 1) * limit;
		if (from >= topics.size()) {
			return error(402);
		}
		String uid = req.param("uid");
		JsonArray content = new JsonArray();
		for (HotTopic t : topics.subList(from, Math.min(topics.size(), from + limit))) {
			JsonObject h = new JsonObject();
			h.addProperty("id", t.id);
			h.addProperty("title", t.title);
			h.addProperty("description", t.description);
			h.addProperty("photos", t.photos);
			h.addProperty("praise", t.praisedBy.size());
			h.addProperty("reply_count", list(walls, "2:" + t.id).size());
			h.addProperty("can_like", uid != null && t.praisedBy.contains(uid) ? 0 : 1);
			if (!t.options.isEmpty()) {
				JsonArray options = new JsonArray();
				for (String[] option : t.options) {
					JsonObject v = new JsonObject();
					v.addProperty("opt_id", option[0]);
					v.addProperty("title", option[1]);
					v.addProperty("count", voteCount(option[0]));
					v.addProperty("can_like", uid != null && votes.containsKey(option[0]) && votes.get(option[0]).contains(uid) ? 0 : 1);
					options.add(v);
				}
				h.add("votes", options);
			}
			content.add(h);
		}
		JsonObject o = new JsonObject();
		o.addProperty("total", (topics.size() + limit - 1) / limit);
		o.add("content", content);
		return ok(o);
	}

	private Response praise(Request req) {
		if (!req.has("obj", "obj_id", "uid") || req.param("uid").isEmpty()) {
			return error(400);
		}
		Set<String> praisedBy;
		String replyId = req.param("reply_id");
		if (replyId != null) {
			Post p = posts.get(replyId);
			if (p == null || !p.wall.equals(wallKey(req))) {
				return error(404);
			}
			praisedBy = p.praisedBy;
		} else {
			HotTopic t = hotById.get(req.param("obj_id"));
			if (t == null) {
				return error(404);
			}
			praisedBy = t.praisedBy;
		}
		if (!praisedBy.add(req.param("uid"))) {
			return error(405);
		}
		return ok(new JsonObject());
	}

	private Response reply(Request req) {
		if (!req.has("comment", "obj", "obj_id", "reply_id", "uid") || req.param("uid").isEmpty()
				|| req.param("obj_id").isEmpty()) {
			return error(400);
		}
		String text;
		try {
			// The client sends the text JSON-escaped (DeviceUtils.escapeJson); it is kept as the plain text.
			text = JsonParser.parseString("\"" + req.param("comment") + "\"").getAsString();
		} catch (RuntimeException e) {
			return error(400);
		}
		String wall = wallKey(req);
		String replyId = req.param("reply_id");
		Post parent = null;
		if (!replyId.equals("0")) {
			parent = posts.get(replyId);
			if (parent == null || !parent.wall.equals(wall)) {
				return error(404);
			}
		}
		Post p = new Post();
		p.id = "p" + (nextId++);
		p.wall = wall;
		p.uid = req.param("uid");
		p.text = text;
		p.time = System.currentTimeMillis();
		posts.put(p.id, p);
		if (parent == null) {
			list(walls, wall).add(p);
		} else {
			parent.replies.add(p);
		}
		JsonObject o = new JsonObject();
		o.addProperty("reply_id", p.id);
		return ok(o);
	}

	private Response vote(Request req) {
		if (!req.has("opt_id", "uid") || req.param("uid").isEmpty()) {
			return error(400);
		}
		Set<String> voters = votes.get(req.param("opt_id"));
		if (voters == null) {
			voters = new HashSet<String>();
			votes.put(req.param("opt_id"), voters);
		}
		if (!voters.add(req.param("uid"))) {
			return error(405);
		}
		return ok(new JsonObject());
	}

	public synchronized int voteCount(String optId) {
		Set<String> voters = votes.get(optId);
		return voters == null ? 0 : voters.size();
	}

	private JsonObject postJson(Post p, String uid, boolean withReplies) {
		User owner = users.get(p.uid);
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("uid", p.uid);
		o.addProperty("name", owner != null && !owner.name.isEmpty() ? owner.name : p.uid);
		o.addProperty("avatar", owner != null ? owner.avatar : "");
		o.addProperty("comment", p.text);
		o.addProperty("time", p.time);
		o.addProperty("praise", p.praisedBy.size());
		o.addProperty("reply_count", p.replies.size());
		o.addProperty("can_like", uid != null && p.praisedBy.contains(uid) ? 0 : 1);
		o.addProperty("hot", isHot(p) ? 1 : 0);
		o.addProperty("photos", p.photos);
		if (withReplies) {
			JsonArray replies = new JsonArray();
			for (Post r : newestFirst(p.replies, 1, INLINE_REPLIES)) {
				replies.add(postJson(r, uid, false));
			}
			o.add("replies", replies);
		}
		return o;
	}

	private static boolean isHot(Post p) {
		return p.praisedBy.size() >= HOT_PRAISE;
	}

	private static List<Post> newestFirst(List<Post> items, int page, int limit) {
		List<Post> out = new ArrayList<Post>();
		for (int i = items.size() - 1 - (page - 1) * limit; i >= 0 && out.size() < limit; i--) {
			out.add(items.get(i));
		}
		return out;
	}

	private static String wallKey(Request req) {
		return req.param("obj") + ":" + req.param("obj_id");
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> l = map.get(key);
		if (l == null) {
			l = new ArrayList<T>();
			map.put(key, l);
		}
		return l;
	}
}
