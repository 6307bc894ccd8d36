package melrarix.hyperplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.usb.Air;
import standin.usb.It9300Tuner;
import standin.usb.LmeTuner;
import standin.usb.OmegaTuner;
import standin.usb.UsbTuner;

/**
 * Each receiver family with its USB tuner stand-in: no device -> build() gives null; attached ->
 * build() finds it, lock_channel on an on-air frequency locks, statistics show a signal, TS packets
 * arrive; detached -> the device is gone for the receiver. The USB and LME library shadows come
 * from robolectric.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerReceiversTest {
	/**
	 * One service per line, split on "|"; the first two fields are the frequency and bandwidth
	 * that lock_channel must be given to lock, so 490000 or 479143 fail with -1. In the tests the
	 * level statistics(0) or signal(0) reports is the last field of the locked line: 5 at 474000
	 * and 473143, 3 at 57000. 482000 carries two lines.
	 */
	static final String AIR = "474000|8000|dvbt|0|101|Tower One|Tower TV|256|257|720x576|0|5\n"
			+ "482000|8000|dvbt2|1|201|Hill One|Hill|512|513|1280x720|0|4\n"
			+ "482000|8000|dvbt2|2|202|Hill Two|Hill|528|529|1280x720|0|4\n"
			+ "473143|6000|isdbt|0|301|Bay One|Bay|273|274|1280x720|0|5\n"
			+ "57000|6000|atsc|0|401|Metro|Metro|49|52|1920x1080|0|3\n";

	/**
	 * Kept in a field so tearDown can detach a stick that a failing test left plugged in.
	 */
	UsbTuner tuner;

	@Before
	public void setUp() {
		// Unplugs every stick first, so the assertNull(build()) that opens each test finds no
		// device.
		UsbTuner.reset();
		Air.set(AIR);
	}

	@After
	public void tearDown() {
		// Most tests detach the stick themselves, so tearDown only detaches one that is still
		// attached.
		if (tuner != null && tuner.isAttached())
			tuner.detach();
		Air.set(null);
	}

	/** Waits for the receiver's ring to hold a chunk (and frees it); checks it is whole TS packets with a PAT. */
	static void assertTs(Callable<byte[]> lock, Runnable unlock) throws Exception {
		byte[] b = null;
		// Polls at most 300 times with a 10 ms sleep, so the reader thread has about three seconds
		// to fill the ring. A chunk is freed as soon as it is taken.
		for (int i = 0; i < 300 && b == null; i++) {
			b = lock.call();
			if (b == null)
				Thread.sleep(10);
			else
				unlock.run();
		}
		assertNotNull("no TS", b);
		// TS packets are 188 bytes each, and each begins with the sync byte 0x47.
		assertEquals(0, b.length % 188);
		boolean pat = false;
		for (int i = 0; i < b.length; i += 188) {
			assertEquals(0x47, b[i]);
			// A PAT is a packet whose 13-bit PID is 0: the low five bits of byte 1 and all of byte
			// 2 are zero.
			pat |= (b[i + 1] & 0x1F) == 0 && b[i + 2] == 0;
		}
		assertTrue(pat);
	}

	@Test
	public void omega() throws Exception {
		assertNull(OmegaReceiver.build());
		tuner = new OmegaTuner().attach(true);
		final OmegaReceiver r = OmegaReceiver.build();
		assertNotNull(r);
		// 490000 is not on the air, so the lock fails.
		assertEquals(-1, r.lock_channel(0, 490000, 8000, 0));
		assertEquals(0, r.lock_channel(0, 474000, 8000, 0));
		assertEquals(5, r.statistics(0, 474000, 8000));
		// Statistic 2 reads 1 while the stick is locked on a service and 0 once the stick is gone
		// (checked after detach).
		assertEquals(1, r.statistics(2, 474000, 8000));
		assertTs(r::lock, r::unlock);
		tuner.detach();
		assertEquals(0, r.statistics(2, 474000, 8000));
		assertEquals(-1, r.lock_channel(0, 474000, 8000, 0));
		r.close();
	}

	@Test
	public void mn88553() throws Exception {
		assertNull(Mn88553Receiver.build());
		tuner = new It9300Tuner(It9300Tuner.FrontEnd.MN88553).attach(true);
		final Mn88553Receiver r = Mn88553Receiver.build();
		assertNotNull(r);
		assertEquals(0, r.lock_channel(6, 473143, 6000, 0));
		assertEquals(5, r.statistics(0));
		assertTs(r::lock, r::unlock);
		tuner.detach();
		assertEquals(-1, r.lock_channel(6, 473143, 6000, 0));
		r.close();
	}

	/** close() lets the reader close the device; a later build() must open it again and tune. */
	@Test
	public void endeavourReopensAfterClose() throws Exception {
		tuner = new It9300Tuner(It9300Tuner.FrontEnd.MN88553).attach(true);
		EndeavourReceiver first = EndeavourReceiver.build();
		assertEquals(0, first.lock_channel(0, 473143, 0, 0));
		first.close();
		// close() must wait for the reader thread to end. Otherwise the second build() could run
		// while the first reader still holds the device.
		assertFalse(first.m_thread.isAlive());
		EndeavourReceiver second = EndeavourReceiver.build();
		assertNotNull(second);
		assertEquals(0, second.lock_channel(0, 473143, 0, 0));
		second.close();
	}

	@Test
	public void atbm78xDvbT2() throws Exception {
		assertNull(Atbm78xReceiver.build());
		tuner = new It9300Tuner(It9300Tuner.FrontEnd.ATBM78XX).attach(true);
		final Atbm78xReceiver r = Atbm78xReceiver.build();
		assertNotNull(r);
		assertEquals(0, r.lock_channel(0, 482000, 8000, 1));
		// Only the first of the two 482000 lines (the 1 in the last argument) locks here.
		assertEquals(-1, r.lock_channel(0, 482000, 8000, 2));
		assertEquals(0, r.lock_channel(0, 474000, 8000, 0));
		assertEquals(5, r.statistics(0));
		assertEquals(1, r.statistics(2));
		assertTs(r::lock, r::unlock);
		tuner.detach();
		assertEquals(-1, r.lock_channel(0, 474000, 8000, 0));
		r.close();
	}

	@Test
	public void ew100() throws Exception {
		assertNull(Ew100Receiver.build());
		tuner = new It9300Tuner(It9300Tuner.FrontEnd.EW100).attach(true);
		final Ew100Receiver r = Ew100Receiver.build();
		assertNotNull(r);
		assertEquals(0, r.lock_channel(1, 482000, 8000, 1));
		assertEquals(-1, r.lock_channel(1, 490000, 8000, 0));
		assertEquals(0, r.lock_channel(6, 473143, 6000, 0));
		assertTs(r::lock, r::unlock);
		// Ew100Receiver reports its level through a static signal(0), not through an instance
		// statistics().
		assertEquals(5, Ew100Receiver.signal(0));
		tuner.detach();
		assertEquals(-1, r.lock_channel(6, 473143, 6000, 0));
		r.close();
	}

	@Test
	public void mn88436() throws Exception {
		assertNull(Mn88436Receiver.build());
		tuner = new It9300Tuner(It9300Tuner.FrontEnd.MN88436).attach(true);
		final Mn88436Receiver r = Mn88436Receiver.build();
		assertNotNull(r);
		assertEquals(0, r.lock_channel(4, 57000, 6000, 0));
		assertEquals(3, r.statistics(0));
		assertTs(r::lock, r::unlock);
		tuner.detach();
		assertEquals(-1, r.lock_channel(4, 57000, 6000, 0));
		r.close();
	}

	@Test
	public void lme() throws Exception {
		// Gives MediaPlayerActivity.This an activity that is built but never created, and clears
		// it again at the end of the test.
		MediaPlayerActivity.This = Robolectric.buildActivity(MediaPlayerActivity.class).get();
		assertNull(LmeReceiver.build());
		tuner = new LmeTuner().attach(true);
		final LmeReceiver r = LmeReceiver.build();
		assertNotNull(r);
		assertEquals(-1, r.lock_channel(6, 479143, 6000, 0));
		assertEquals(0, r.lock_channel(6, 473143, 6000, 0));
		assertEquals(5, r.statistics(0));
		assertTs(r::lock, r::unlock);
		// Adds 1256, adds 256, then removes 256, which leaves only "1256" in m_pid_filter.
		r.pid_filter(0, 1256, 1);
		r.pid_filter(0, 256, 1);
		r.pid_filter(0, 256, 0);
		assertEquals("1256", r.m_pid_filter);
		tuner.detach();
		assertEquals(-1, r.lock_channel(6, 473143, 6000, 0));
		r.close();
		MediaPlayerActivity.This = null;
	}
}
