package stubs.server;

/*
 * Stand-in for the TV service, http://tv-service.example/api/dtv/ (client: com.dorvalia.api.TvClient through ServerApi).
 *
 * GET <action>?<query>; every request carries uid ("" when logged out) and sign = lowercase hex MD5 of the raw
 * "k=v&k=v..." text of the other parameters in key order followed by "YOUR_ENCRYPT_KEY". Answers are JSON with an int
 * "state": 0 = ok; 401 wrong or missing sign, 400 missing parameter, 404 nothing for that request.
 *   ad        ac, uid          -> {"state":0,"ad":{"type":1,"url":<image url>,"md5":<md5 of the image>,"link":<url>}} for the
 *                                 ad placement named by ac (placement "myphone" is set up at start)
 *   ad_image/<id>.png          -> the PNG of that ad, drawn at start
 *   feedback  fb, imei, model, uid -> {"state":0,"id":<feedback id>}; kept, see feedback()
 *   bound     imei, uid        -> {"state":0,"imei":..,"uid":..}; binds the device to the user
 *   msg_list  count, page, uid -> {"state":0,"total":n,"list":[messages]} newest first: those held for that uid and the
 *                                 system messages held for everyone. Item format: top of com/dorvalia/comment/model/Message.java
 * Messages are held with holdMessage (StubServers.seedDemo() holds a welcome system message).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class TvServer {
	static final String BASE = "/api/dtv/";
	static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";
	static final String HOST = "http://tv-service.example";

	static class Ad {
		String id;
		int type;
		byte[] image;
		String link;
	}

	public static class Message {
		public String id;
		/** null = a system message for everyone. */
		public String uid;
		public String title;
		public String content;
		public long time;
	}

	public static class Feedback {
		public String id;
		public String uid;
		public String imei;
		public String model;
		public String text;
	}

	private final Map<String, Ad> placements = new HashMap<String, Ad>();
	private final Map<String, Ad> adsById = new HashMap<String, Ad>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<Feedback> feedback = new ArrayList<Feedback>();
	private final Map<String, String> bindings = new HashMap<String, String>();
	private int nextId = 1;

	TvServer() {
		placeAd("myphone", 1, new Color(0x1565C0), "http://dtv.example/");
	}

	/** Puts an ad of this type, drawn in one colour, on the placement named by the ad request's "ac". */
	public synchronized void placeAd(String ac, int type, Color color, String link) {
		Ad ad = new Ad();
		ad.id = "ad" + (nextId++);
		ad.type = type;
		ad.image = drawImage(color);
		ad.link = link;
		placements.put(ac, ad);
		adsById.put(ad.id, ad);
	}

	/** Holds a message for a user id (uid null: a system message for everyone); returns its id. */
	public synchronized String holdMessage(String uid, String title, String content) {
		Message m = new Message();
		m.id = "m" + (nextId++);
		m.uid = uid;
		m.title = title;
		m.content = content;
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m.id;
	}

	/** Feedback received so far, oldest first. */
	public synchronized List<Feedback> feedback() {
		return new ArrayList<Feedback>(feedback);
	}

	/** The user a device was bound to (null if none). */
	public synchronized String boundUser(String imei) {
		return bindings.get(imei);
	}

	public synchronized Response handle(Request req) {
		String action = req.path.substring(BASE.length());
		if (action.startsWith("ad_image/") && action.endsWith(".png")) {
			Ad ad = adsById.get(action.substring("ad_image/".length(), action.length() - 4));
			return ad == null ? Response.status(404) : Response.bytes("image/png", ad.image);
		}
		if (!signOk(req)) {
			return state(401);
		}
		if (!req.has("uid")) {
			return state(400);
		}
		switch (action) {
			case "ad":
				return ad(req);
			case "feedback":
				return feedback(req);
			case "bound":
				return bound(req);
			case "msg_list":
				return messageList(req);
			default:
				return Response.status(404);
		}
	}

	static String sign(Map<String, String> params) {
		StringBuilder raw = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey().equals("sign")) {
				continue;
			}
			if (raw.length() > 0) {
				raw.append('&');
			}
			raw.append(e.getKey()).append('=').append(e.getValue());
		}
		raw.append(ENCRYPT_KEY);
		return StubServers.md5Hex(raw.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean signOk(Request req) {
		String sign = req.param("sign");
		return sign != null && sign.equals(sign(req.params));
	}

	private static Response state(int state) {
		JsonObject o = new JsonObject();
		o.addProperty("state", state);
		return Response.json(o);
	}

	private Response ad(Request req) {
		if (!req.has("ac")) {
			return state(400);
		}
		Ad ad = placements.get(req.param("ac"));
		if (ad == null) {
			return state(404);
		}
		JsonObject a = new JsonObject();
		a.addProperty("type", ad.type);
		a.addProperty("url", HOST + BASE + "ad_image/" + ad.id + ".png");
		a.addProperty("md5", StubServers.md5Hex(ad.image));
		a.addProperty("link", ad.link);
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.add("ad", a);
		return Response.json(o);
	}

	private Response feedback(Request req) {
		if (!req.has("fb", "imei", "model") || req.param("fb").isEmpty()) {
			return state(400);
		}
		Feedback f = new Feedback();
		f.id = "f" + (nextId++);
		f.uid = req.param("uid");
		f.imei = req.param("imei");
		f.model = req.param("model");
		f.text = req.param("fb");
		feedback.add(f);
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.addProperty("id", f.id);
		return Response.json(o);
	}

	private Response bound(Request req) {
		if (!req.has("imei") || req.param("imei").isEmpty()) {
			return state(400);
		}
		bindings.put(req.param("imei"), req.param("uid"));
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.addProperty("imei", req.param("imei"));
		o.addProperty("uid", req.param("uid"));
		return Response.json(o);
	}

	private Response messageList(Request req) {
		if (!req.has("count", "page")) {
			return state(400);
		}
		int count;
		int page;
		try {
			count = Integer.parseInt(req.param("count"));
			page = Integer.parseInt(req.param("page"));
		} catch (NumberFormatException e) {
			return state(400);
		}
		if (count < 1 || page < 1) {
			return state(400);
		}
		String uid = req.param("uid");
		List<Message> held = new ArrayList<Message>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message m = messages.get(i);
			if (m.uid == null || (!uid.isEmpty() && m.uid.equals(uid))) {
				held.add(m);
			}
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < held.size() && i < page * count; i++) {
			Message m = held.get(i);
			JsonObject item = new JsonObject();
			item.addProperty("id", m.id);
			item.addProperty("title", m.title);
			item.addProperty("content", m.content);
			item.addProperty("type", m.uid == null ? -1 : 1);
			item.addProperty("time", m.time);
			list.add(item);
		}
		JsonObject o = new JsonObject();
		o.addProperty("state", 0);
		o.addProperty("total", held.size());
		o.add("list", list);
		return Response.json(o);
	}

	private static byte[] drawImage(Color color) {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 320, 180);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
