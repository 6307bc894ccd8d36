package melrarix.hyperplayer;

import static melrarix.hyperplayer.PlayerTestSupport.noTuner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvalia.channel2.Channel;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.usb.It9300Tuner;

/**
 * What the app's Java takes from the native player (the libMain stand-in) outside the main screen's own tests: the EPG
 * of the tuned multiplex stored for the guide, a DVB-T2 scan over every PLP, and the picture size from the stream.
 * The air is stubs/air/air.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class NativePlayerTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		noTuner();
	}

	@After
	public void tearDown() {
		PlayerNative.closePlayer();
		noTuner();
	}

	private static Channel channel(int freq, int number) {
		Channel c = new Channel();
		c.serviceId = freq;
		c.number = number;
		return c;
	}

	@Test
	public void guideOfTheTunedChannelIsStoredFromTheStream() {
		new It9300Tuner(It9300Tuner.FrontEnd.MN88553).attach(true);
		assertEquals(0, PlayerNative.openDevice(6));
		// DvbPlayerManager tunes without a probe
		assertEquals(0, Native.tune_dvb(6, 479143, 6000, 0, 1200, null));

		DvbPlayerManager.EpgLoader loader = new DvbPlayerManager.EpgLoader(app);
		loader.loadEpg(channel(479143, 1200));
		List<ProgramBean> rows = DbHelper.getInstance(app).query(ProgramBean.class, "channelId='479_1200'", "startTime");
		long now = System.currentTimeMillis();
		assertTrue(rows.size() >= 8);
		ProgramBean first = rows.get(0);
		assertTrue(first.getStartTime() <= now && now < first.getStartTime() + first.getDuration());
		List<String> titles = new ArrayList<>();
		for (ProgramBean p : rows)
			titles.add(p.getTitle());
		assertTrue(titles.toString(), titles.contains("Prime Movie") && titles.contains("Morning Show"));

		// a channel of a multiplex not received has no guide yet
		loader.loadEpg(channel(545143, 1400));
		assertTrue(DbHelper.getInstance(app).query(ProgramBean.class, "channelId='545_1400'", "startTime").isEmpty());
	}

	@Test
	public void dvbT2ScanFindsTheServicesOfEveryPlp() {
		new It9300Tuner(It9300Tuner.FrontEnd.ATBM78XX).attach(true);
		assertEquals(0, PlayerNative.openDevice(CountryData.DVBT));
		assertEquals(2, PlayerNative.scanDvb(CountryData.DVBT, 562000, 8000));
		HYPERDVB_ChannelInfo cinema = new HYPERDVB_ChannelInfo();
		HYPERDVB_ChannelInfo radio = new HYPERDVB_ChannelInfo();
		PlayerNative.fetchChannelInfo(0, cinema);
		PlayerNative.fetchChannelInfo(1, radio);
		assertEquals("Air Cinema", cinema.channel_name);
		assertEquals(201, cinema.channel_id);
		assertEquals(1, cinema.encrypted);
		assertEquals(0, cinema.schannel);
		assertEquals(1080, cinema.video_height);
		assertEquals("Air Radio T2", radio.channel_name);
		assertEquals("Air Radio", radio.provider_name);
		assertEquals(1, radio.audio_only);
		assertEquals(1, radio.schannel);

		assertEquals(0, Native.tune_dvb(CountryData.DVBT, 562000, 8000, radio.schannel, radio.channel_id, radio.probe));
		assertEquals(1, PlayerNative.getPlayerStatus().playing);
		// the next raster frequency carries nothing
		assertEquals(0, PlayerNative.scanDvb(CountryData.DVBT, 570000, 8000));
	}

	@Test
	public void videoHeightFollowsThePictureSizeOfTheStream() {
		new It9300Tuner(It9300Tuner.FrontEnd.MN88553).attach(true);
		assertEquals(0, PlayerNative.openDevice(6));
		assertEquals(0, Native.tune_dvb(6, 479143, 6000, 0, 1202, null));
		// 720x480 shown 1280 wide
		assertEquals(853, PlayerNative.getVideoHeight(1280));
		// radio: no picture size, 16:9
		assertEquals(0, Native.tune_dvb(6, 491143, 6000, 0, 1302, null));
		assertEquals(720, PlayerNative.getVideoHeight(1280));
	}
}
