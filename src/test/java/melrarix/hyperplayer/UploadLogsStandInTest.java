package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** DeviceUtil.uploadLogs against the play-log upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogsStandInTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	@Test
	public void recordedPlayIsUploadedOnceAndItsRowDropped() {
		Context context = RuntimeEnvironment.getApplication();
		// The assertions below expect the 47400 and 1 arguments to arrive as live "474_1" and the
		// 90500 argument as len "90".
		DeviceUtil.recordPlayback(47400, 1, System.currentTimeMillis(), 90500);

		assertTrue(DeviceUtil.uploadLogs(context));
		assertEquals(1, StubServers.playLog().plays().size());
		assertEquals("474_1", StubServers.playLog().plays().get(0).live);
		assertEquals("90", StubServers.playLog().plays().get(0).len);

		// The server answered "1", so the row is gone and a second upload sends nothing.
		assertTrue(DeviceUtil.uploadLogs(context));
		// Still one play, not two.
		assertEquals(1, StubServers.playLog().plays().size());
	}
}
