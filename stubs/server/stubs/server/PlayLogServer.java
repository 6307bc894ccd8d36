package stubs.server;

/*
 * Stand-in for the play-log upload, POST http://analytics.provider.example/api/index.html (client: DeviceUtil.uploadLogs
 * through HttpPoster), form field log = {"logType":"5","imei":..,"device":..,"type":..,["addr":..,]"list":[{"live","len",
 * "time"},...]}.
 * Answer "1" once the log is stored (the client then deletes its rows); "0" when the field is missing, is not that JSON, or
 * an entry lacks live/len/time (the client keeps its rows).
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class PlayLogServer {
	static final String PATH = "/api/index.html";

	/** One stored play record, with the device it came from. */
	public static class Play {
		public String imei;
		public String device;
		public String type;
		public String addr;
		public String live;
		public String len;
		public String time;
	}

	private final List<Play> plays = new ArrayList<Play>();

	/** Every play record stored so far, in upload order. */
	public synchronized List<Play> plays() {
		return new ArrayList<Play>(plays);
	}

	public synchronized Response handle(Request req) {
		if (!"POST".equals(req.method)) {
			return Response.status(405);
		}
		String log = req.param("log");
		if (log == null) {
			return Response.text("0");
		}
		List<Play> got = new ArrayList<Play>();
		try {
			JsonObject o = JsonParser.parseString(log).getAsJsonObject();
			if (!"5".equals(text(o, "logType")) || text(o, "imei") == null || text(o, "device") == null
					|| text(o, "type") == null) {
				return Response.text("0");
			}
			JsonArray list = o.getAsJsonArray("list");
			for (JsonElement e : list) {
				JsonObject item = e.getAsJsonObject();
				Play p = new Play();
				p.imei = text(o, "imei");
				p.device = text(o, "device");
				p.type = text(o, "type");
				p.addr = text(o, "addr");
				p.live = text(item, "live");
				p.len = text(item, "len");
				p.time = text(item, "time");
				if (p.live == null || p.len == null || p.time == null) {
					return Response.text("0");
				}
				got.add(p);
			}
		} catch (RuntimeException e) {
			return Response.text("0");
		}
		plays.addAll(got);
		return Response.text("1");
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
