/*
 * Drives WelcomeActivity from a launcher intent through both start paths, against the StubServers
 * rule. On a first run the intro video plays, the guide follows, and the guide's start button
 * opens the player. A stored first_open of true selects the splash instead: it fetches an ad,
 * counts down and opens the player. A third test stores version 0 with a saved channel and a
 * config file, and checks that the welcome screen's run() clears them.
 */
package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import stubs.media.ShadowIntroVideoView;
import stubs.server.StubServers;

/** The program's start: launcher -> intro video -> guide -> main screen, and later launches -> splash -> main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIntroVideoView.class)
public class WelcomeFlowTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	private static Intent launcher() {
		// The explicit component targets WelcomeActivity in the app's package, as a tap on the
		// launcher icon would.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.dorvalia.mytv", WelcomeActivity.class.getName());
	}

	@Test
	public void firstRunPlaysIntroThenGuideThenMainScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
		ShadowVideoView video = shadowOf((MyVideoView) welcome.findViewById(R.id.video1));
		assertEquals("android.resource://com.dorvalia.mytv/" + R.raw.mytv, video.getVideoURIString());

		// The intro clip plays to its end (the renderer stand-in reports completion after the clip's length).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowIntroVideoView.CLIP_MILLIS));
		Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(2, pager.getAdapter().getCount());
		// No onboard tuner node exists on this host: the probe leaves ONBOARD false.
		assertFalse(DeviceUtil.getBoolPref(guide, "ONBOARD", true));

		((LinearLayout) guide.findViewById(R.id.ll)).getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		guide.findViewById(R.id.start).performClick();
		Intent main = shadowOf(guide).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(DeviceUtil.getBoolPrefFalse(guide, "first_open"));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterRunShowsSplashFetchesAdAndCountsDownToMainScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// first_open set to true is what sends the welcome screen to the splash instead of the
		// intro video.
		DeviceUtil.putBoolPref(context, "first_open", true);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
		TextView countdown = (TextView) welcome.findViewById(R.id.splash_text);
		// The countdown starts at 5 seconds.
		assertEquals(context.getString(R.string.loading) + "(5s)", countdown.getText().toString());

		File ad = new File(context.getFilesDir(), "ad.png");
		// The ad download runs off the main thread. The loop waits up to 40 rounds of 50 ms, about
		// two seconds, sleeping and running the main looper in turn until the file exists.
		for (int i = 0; i < 40 && !ad.exists(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// The file can exist before its bytes are written, so this loop waits on wall-clock time
		// alone until it is not empty.
		for (int i = 0; i < 40 && ad.length() == 0; i++) {
			Thread.sleep(50);
		}
		assertTrue("ad image fetched from the TV service", ad.length() > 0);
		assertTrue(DeviceUtil.getStringPref(context, "adObj").contains("\"link\""));

		// Six seconds covers the five-second countdown, which ends at "(0s)" and starts the
		// player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(context.getString(R.string.loading) + "(0s)", countdown.getText().toString());
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MediaPlayerActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// The next launch shows the cached ad; tapping it stops the countdown and opens the ad's link.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
		ImageView adView = (ImageView) again.findViewById(R.id.splash_ad);
		assertNotNull(adView.getDrawable());
		adView.performClick();
		Intent link = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// getNextStartedActivity takes the intent off the queue. After the ACTION_VIEW was taken,
		// null here means the countdown opened no player in the next six seconds.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void upgradeClearsStoreFilesAndStoresTheVersion() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceUtil.putBoolPref(context, "first_open", true);
		// Version 0 is older than the current one, so the next launch runs the upgrade path.
		new VersionPrefs(context, "mytv_sp").setVersion(0);
		ChannelBean favourite = new ChannelBean();
		favourite.setChannelId("473_1");
		DbHelper.getInstance(context).save(favourite);
		File config = new File(MyApplication.getInstance().getConfigPath());
		assertTrue(config.createNewFile());

		// Only create() is called; run() is then called directly, and this is where the clearing
		// happens.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).create().get();
		welcome.run();

		assertEquals(0, DbHelper.getInstance(context).findAll(ChannelBean.class).size());
		assertFalse(config.exists());
		// After run(), the stored version is 1.
		assertEquals(1, new VersionPrefs(context, "mytv_sp").getVersion());
	}
}
