package location.geo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import melrarix.hyperplayer.DeviceUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServers;

/** The HTTPS geocode fallback of LocationUtils against its stand-in (certificate trusted through the run's trust store). */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsStandInTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	@Test
	public void provinceIsKeptOnlyForThePhilippines() {
		Context context = RuntimeEnvironment.getApplication();
		// startLocating runs first, so the lookups below go through LocationUtils with the context
		// it was given.
		LocationUtils.startLocating(context);

		assertEquals("Cagayan", LocationUtils.requestCityByLatLng("17.609899", "121.727001"));
		assertEquals("Cagayan", DeviceUtil.getStringPref(context, "City"));

		assertEquals("Tokyo", LocationUtils.requestCityByLatLng("35.69", "139.75"));
		assertEquals("Cagayan", DeviceUtil.getStringPref(context, "City"));

		assertEquals("", LocationUtils.requestCityByLatLng("0.0", "0.0"));
	}
}
