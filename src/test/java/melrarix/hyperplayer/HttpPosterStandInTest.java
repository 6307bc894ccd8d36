package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** HttpPoster against the update server and the play-log upload stand-ins (hosts mapped by stubs/hosts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpPosterStandInTest {
	private static final String VERSION_URL = "https://dtv.vendor.example/com/api/version.html";

	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	@Test
	public void updateCheckIsAnsweredFromTheVersionSent() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("app", "mytv");
		form.put("ver", "1");
		form.put("device", "generic");
		JSONObject reply = new JSONObject(new HttpPoster(null).post(VERSION_URL, form));
		assertEquals("1", reply.getString("state"));
		assertEquals(2, reply.getJSONObject("content").getInt("vercode"));

		form.put("ver", "2");
		assertEquals("0", new JSONObject(new HttpPoster(null).post(VERSION_URL, form)).getString("state"));

		// A request without "device" gets an empty body, which HttpPoster reports as "2" (no answer).
		form.remove("device");
		assertEquals("2", new HttpPoster(null).post(VERSION_URL, form));
	}

	@Test
	public void playLogEntryWithoutLenIsRefused() throws Exception {
		// Not "1": DeviceUtil.uploadLogs keeps its rows for the next attempt.
		Map<String, String> form = new HashMap<String, String>();
		form.put("log", "{\"logType\":\"5\",\"imei\":\"1234\",\"device\":\"robo\",\"type\":\"Onboard.MN88553\","
				+ "\"list\":[{\"live\":\"474_1\",\"time\":\"20260101120000\"}]}");
		assertEquals("0", new HttpPoster(null).post("http://analytics.provider.example/api/index.html", form));
		assertEquals(0, StubServers.playLog().plays().size());
	}
}
