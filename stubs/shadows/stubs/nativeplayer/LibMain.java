/*
 * Stand-in for the native player library libMain.so (the natives of melrarix.hyperplayer.Native and EGLActivity), which
 * cannot be had; the Robolectric shadows ShadowNative / ShadowEGLActivity / ShadowPlayerNative hand their calls here.
 * Like the library it opens the attached tuner through the project's receiver classes (static build(), lock_channel,
 * pid_filter / add_pid_filter, statistics, lock / unlock, close), reads the transport stream they deliver on its own
 * thread (Demux: PAT, PMT, SDT, H.264 SPS, PCR), so a scan finds the services the stream announces and a tune plays one;
 * signal levels come from the receiver's statistics and the EPG from the air file (Epg). It records the delivered stream
 * into the .mtv file, plays recordings back on a clock (length from the stream's PCR), writes snapshots as JPEG
 * pictures, keeps the settings it is given, and while playing drives the Java side it calls back
 * (EGLActivity.allocBuffer / getSurface / buildRenderer / buildAudioPort / buildVideoPort / getResourceInput,
 * MediaCodecDecoder when the hardware decoder is chosen, MediaPlayerActivity.alert / capture_record_alert).
 * Pictures and sound are plain ones of its own making: nothing is decoded.
 */
package stubs.nativeplayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.imageio.ImageIO;

public final class LibMain {

	static final String PKG = "melrarix.hyperplayer.";
	static final String EGL = PKG + "EGLActivity";
	static final String MPA = PKG + "MediaPlayerActivity";

	/** The receivers libMain knows, in the order it tries them (the first whose build() gives one is used). */
	static final String[] RECEIVERS = {"Mn88553Receiver", "EndeavourReceiver", "Ew100Receiver", "Atbm78xReceiver",
			"Mn88436Receiver", "OmegaReceiver", "LmeReceiver"};

	/** What open_device answers when no tuner can be opened (callers test for -1 / < 0). */
	static final int NO_DEVICE = -1;
	static final int RESOURCE_BLACK = 0, RESOURCE_NO_SIGNAL = 1, RESOURCE_ENCRYPTED = 2;
	/** How long a scan or tune waits for the stream's tables. */
	static final int PSI_TIMEOUT_MS = 3000;
	/** Delivery pause after which the picture is "no signal". */
	static final int NO_DATA_MS = 3000;

	private static final Object engine = new Object();
	private static final ReentrantLock tunerLock = new ReentrantLock();
	private static volatile boolean ready;

	// tuner
	private static volatile Tuner tuner;
	private static volatile Thread reader;
	private static volatile Demux stream;
	private static volatile long lastData;
	private static volatile int lastLevel;
	private static int curFreq, curBw;
	private static final Set<Integer> received = new HashSet<>();

	// scan results
	private static final class Found {
		final Demux.Service service;
		final int sch;
		final int[] size;

		Found(Demux.Service service, int sch, int[] size) {
			this.service = service;
			this.sch = sch;
			this.size = size;
		}
	}

	private static final List<Found> found = new ArrayList<>();

	// player
	private static final int IDLE = 0, LIVE = 1, FILE = 2;
	private static int mode = IDLE;
	private static Demux.Service liveService;
	private static String filePath;
	private static long fileDuration;
	private static long filePos;
	private static long playSince;
	private static boolean playing;
	private static Player player;

	// recorder
	private static OutputStream recOut;
	private static String recPath;
	private static long recStart;

	// settings
	private static float audioScale = 1f;
	private static int resetBufferSize, audioMode, displayMode, hwDecoder, engineLock = 1;
	private static boolean subtitles;

	private LibMain() {
	}

	// ------------------------------------------------------------------------------------------------ engine

	static void load() {
		System.out.println("[libMain] stand-in loaded");
	}

	static void nativeInit() {
		synchronized (engine) {
			ready = true;
			engine.notifyAll();
		}
	}

	static void nativeQuit() {
		close_file();
		close_device();
	}

	static void nativeEvent(int what, int a1, int a2, int a3) {
		Player p = player;
		if (what == 6 && p != null)
			p.surfaceChanged = true;
	}

	static int wait_ready() {
		synchronized (engine) {
			long end = System.currentTimeMillis() + 5000;
			while (!ready && System.currentTimeMillis() < end) {
				try {
					engine.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		return ready ? 0 : -1;
	}

	// ------------------------------------------------------------------------------------------------ tuner

	/** A receiver object of the project, called by name as libMain calls it through JNI. */
	static final class Tuner {
		final Object rx;
		final String kind;

		Tuner(Object rx) {
			this.rx = rx;
			this.kind = rx.getClass().getSimpleName();
		}

		/** Each receiver's four lock_channel arguments, as its class reads them. */
		int lockChannel(int dvbMode, int freq, int bw, int sch) {
			Class<?>[] s = Jni.sig(Jni.I, Jni.I, Jni.I, Jni.I);
			switch (kind) {
				case "OmegaReceiver":
					return sch != 0 ? -1 : Jni.callInt(rx, "lock_channel", s, 0, freq, bw, 0);
				case "EndeavourReceiver":
					return sch != 0 ? -1 : Jni.callInt(rx, "lock_channel", s, 0, freq, 0, 0);
				default:
					return Jni.callInt(rx, "lock_channel", s, dvbMode, freq, bw, sch);
			}
		}

		/** Lets only these PIDs through. */
		void filter(int[] pids) {
			if (Jni.has(rx, "pid_filter", Jni.I, Jni.I, Jni.I)) {
				Class<?>[] s = Jni.sig(Jni.I, Jni.I, Jni.I);
				Jni.call(rx, "pid_filter", s, 0, -1, 0);
				for (int i = 0; i < pids.length; i++)
					Jni.call(rx, "pid_filter", s, i, pids[i], 1);
				Jni.call(rx, "pid_filter", s, 0, -2, 0);
			} else {
				Jni.call(rx, "reset_pid_filter", Jni.sig());
				for (int i = 0; i < pids.length; i++)
					Jni.call(rx, "add_pid_filter", Jni.sig(Jni.I, Jni.I), i, pids[i]);
			}
		}

		int level(int freq, int bw) {
			if (kind.equals("OmegaReceiver"))
				return Jni.callInt(rx, "statistics", Jni.sig(Jni.I, Jni.I, Jni.I), 0, freq, bw);
			return Jni.callInt(rx, "statistics", Jni.sig(Jni.I), 0);
		}

		byte[] lock() {
			return (byte[]) Jni.call(rx, "lock", Jni.sig());
		}

		void unlock() {
			Jni.call(rx, "unlock", Jni.sig());
		}

		void close() {
			Jni.call(rx, "close", Jni.sig());
		}
	}

	static int open_device(int dvbMode) {
		tunerLock.lock();
		try {
			if (tuner != null)
				return 0;
			for (String name : RECEIVERS) {
				if (Jni.find(PKG + name) == null)
					continue;
				Object rx;
				try {
					rx = Jni.callStatic(PKG + name, "build", Jni.sig());
				} catch (Throwable t) {
					System.out.println("[libMain] " + name + ".build: " + t);
					continue;
				}
				if (rx != null) {
					tuner = new Tuner(rx);
					lastData = System.currentTimeMillis();
					Thread r = new Thread(LibMain::readLoop, "libMain-reader");
					r.setDaemon(true);
					reader = r;
					r.start();
					System.out.println("[libMain] tuner " + name + " open, mode " + dvbMode);
					return 0;
				}
			}
			return NO_DEVICE;
		} finally {
			tunerLock.unlock();
		}
	}

	static int close_device() {
		stopRecording(null);
		Tuner t;
		tunerLock.lock();
		try {
			t = tuner;
			tuner = null;
			Thread r = reader;
			reader = null;
			if (r != null) {
				try {
					r.join(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			stream = null;
			synchronized (engine) {
				if (mode == LIVE)
					stopPlayer();
				found.clear();
				received.clear();
			}
		} finally {
			tunerLock.unlock();
		}
		if (t != null)
			t.close();
		return 0;
	}

	/** libMain's reader: takes each chunk the receiver delivers, demultiplexes it, records it, and frees it. */
	private static void readLoop() {
		while (true) {
			Tuner t = tuner;
			if (t == null || Thread.currentThread() != reader)
				return;
			byte[] b;
			try {
				b = t.lock();
			} catch (Throwable e) {
				b = null;
			}
			if (b == null) {
				sleep(5);
				continue;
			}
			if (b.length > 0)
				lastData = System.currentTimeMillis();
			Demux d = stream;
			if (d != null)
				d.feed(b, 0, b.length);
			synchronized (engine) {
				if (recOut != null) {
					try {
						recOut.write(b);
					} catch (IOException e) {
						stopRecording("Recording stopped: " + e.getMessage());
					}
				}
			}
			t.unlock();
		}
	}

	/**
	 * Locks the tuner and reads the stream's tables (PAT, PMT, SDT and, with pictures, each video's SPS), widening the
	 * PID filter as the PAT names the PMTs. null when the tuner does not lock or no PAT comes in.
	 */
	private static Demux lockAndRead(Tuner t, int dvbMode, int freq, int bw, int sch, boolean pictures) {
		if (t.lockChannel(dvbMode, freq, bw, sch) != 0)
			return null;
		curFreq = freq;
		curBw = bw;
		// what was queued before the lock belongs to the old channel: let the reader take it first
		sleep(50);
		Demux d = new Demux();
		stream = d;
		t.filter(new int[] {0, 0x11});
		int pmts = 0;
		boolean videos = false;
		long end = System.currentTimeMillis() + PSI_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			sleep(10);
			int[] psi = d.psiPids();
			if (d.patSeen && psi.length != pmts) {
				pmts = psi.length;
				t.filter(psi);
			}
			if (!d.complete())
				continue;
			if (!pictures)
				return d;
			int[] v = videoPids(d);
			if (!videos) {
				videos = true;
				int[] all = new int[psi.length + v.length];
				System.arraycopy(psi, 0, all, 0, psi.length);
				System.arraycopy(v, 0, all, psi.length, v.length);
				t.filter(all);
			}
			boolean spsAll = true;
			for (int pid : v)
				spsAll &= d.spsOf(pid) != null;
			if (spsAll)
				return d;
		}
		return d.patSeen ? d : null;
	}

	private static int[] videoPids(Demux d) {
		synchronized (d) {
			List<Integer> v = new ArrayList<>();
			for (Demux.Service s : d.services.values())
				if (s.pmtSeen && s.videoPid != 0)
					v.add(s.videoPid);
			int[] out = new int[v.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = v.get(i);
			return out;
		}
	}

	static int scan_dvb(int dvbMode, int freq, int bw) {
		tunerLock.lock();
		try {
			synchronized (engine) {
				found.clear();
				// the tuner leaves the channel that was playing
				if (mode == LIVE)
					stopPlayer();
			}
			Tuner t = tuner;
			if (t == null)
				return 0;
			// each DVB-T2 PLP in turn: a receiver refuses a PLP index beyond those on air (and any but 0 elsewhere)
			for (int sch = 0; sch < 4; sch++) {
				Demux d = lockAndRead(t, dvbMode, freq, bw, sch, true);
				if (d == null)
					break;
				synchronized (d) {
					for (Demux.Service s : d.services.values()) {
						if (!s.pmtSeen || !s.sdtSeen || known(s.id))
							continue;
						synchronized (engine) {
							found.add(new Found(s, sch, Sps.size(d.spsOf(s.videoPid))));
							received.add(s.id);
						}
					}
				}
			}
			synchronized (engine) {
				return found.size();
			}
		} finally {
			tunerLock.unlock();
		}
	}

	private static boolean known(int id) {
		synchronized (engine) {
			for (Found f : found)
				if (f.service.id == id)
					return true;
			return false;
		}
	}

	static int channel_info(int index, Object info, short[] name, short[] provider, int[] probe) {
		Found f;
		synchronized (engine) {
			if (index < 0 || index >= found.size())
				return 0;
			f = found.get(index);
		}
		Demux.Service s = f.service;
		Jni.setInt(info, "channel_id", s.id);
		Jni.setInt(info, "encrypted", s.encrypted() ? 1 : 0);
		Jni.setInt(info, "audio_only", s.audioOnly() ? 1 : 0);
		Jni.setInt(info, "schannel", f.sch);
		Jni.setInt(info, "video_width", f.size[0]);
		Jni.setInt(info, "video_height", f.size[1]);
		utf16(s.name, name);
		utf16(s.provider, provider);
		int[] pids = {s.pmtPid, s.videoPid, s.audioPid, s.pcrPid};
		System.arraycopy(pids, 0, probe, 0, pids.length);
		return pids.length;
	}

	static int tune_dvb(int dvbMode, int freq, int bw, int sch, int channelId, int[] probe) {
		tunerLock.lock();
		try {
			Tuner t = tuner;
			if (t == null)
				return -1;
			stopRecording(null);
			synchronized (engine) {
				if (mode != IDLE)
					stopPlayer();
			}
			Demux d = lockAndRead(t, dvbMode, freq, bw, sch, false);
			if (d == null)
				return -1;
			Demux.Service s;
			synchronized (d) {
				s = d.services.get(channelId);
				for (Integer id : d.services.keySet())
					synchronized (engine) {
						received.add(id);
					}
			}
			if (s == null || !s.pmtSeen)
				return -1;
			// the probe a scan gave (PMT, video, audio, PCR PIDs), else what the PMT says now
			int[] pids = probe != null && probe.length >= 3 ? probe : new int[] {s.pmtPid, s.videoPid, s.audioPid, s.pcrPid};
			List<Integer> pass = new ArrayList<>();
			pass.add(0);
			pass.add(0x11);
			for (int p : pids)
				if (p > 0 && p < 0x1FFF && !pass.contains(p))
					pass.add(p);
			int[] filter = new int[pass.size()];
			for (int i = 0; i < filter.length; i++)
				filter[i] = pass.get(i);
			t.filter(filter);
			// the picture follows: its parameter set tells the decoder the size
			long end = System.currentTimeMillis() + 1000;
			while (s.videoPid != 0 && d.spsOf(s.videoPid) == null && System.currentTimeMillis() < end)
				sleep(10);
			synchronized (engine) {
				liveService = s;
				mode = LIVE;
				playing = true;
				lastData = System.currentTimeMillis();
				startPlayer();
			}
			return 0;
		} finally {
			tunerLock.unlock();
		}
	}

	static int dvb_statistics(int type) {
		if (type != 0)
			return -1;
		Tuner t = tuner;
		if (t == null)
			return 0;
		// a scan or a tune holds the tuner: the level read last stands meanwhile
		if (!tunerLock.tryLock())
			return lastLevel;
		try {
			lastLevel = t.level(curFreq, curBw);
		} catch (Throwable e) {
			lastLevel = 0;
		} finally {
			tunerLock.unlock();
		}
		return lastLevel;
	}

	/** The EIT schedule of a service of a multiplex received since the device was opened. */
	static int epg_info(int serviceId, int idx, Object info, short[] name, short[] desc) {
		synchronized (engine) {
			if (!received.contains(serviceId))
				return 0;
		}
		List<Epg.Event> events = Epg.events(serviceId, System.currentTimeMillis() / 1000);
		if (idx < 0)
			return events.size();
		if (idx >= events.size())
			return -1;
		Epg.Event e = events.get(idx);
		Jni.setInt(info, "time", e.time);
		Jni.setInt(info, "duration", e.duration);
		utf16(e.name, name);
		utf16(e.text, desc);
		return 0;
	}

	// ------------------------------------------------------------------------------------------------ player

	static int play_pause(int what) {
		synchronized (engine) {
			if (what < 0)
				return mode != IDLE && playing ? 1 : 0;
			if (mode == IDLE)
				return -1;
			if (what == 0 && playing) {
				filePos = position();
				playing = false;
			} else if (what != 0 && !playing) {
				playSince = System.currentTimeMillis();
				playing = true;
			}
			return 0;
		}
	}

	static long seek(long pos) {
		synchronized (engine) {
			if (pos == -2)
				return mode == FILE ? position() : 0;
			if (pos == -1)
				return mode == FILE ? fileDuration : 0;
			if (mode != FILE)
				return -1;
			filePos = Math.max(0, Math.min(pos, fileDuration));
			playSince = System.currentTimeMillis();
			return filePos;
		}
	}

	private static long position() {
		if (!playing)
			return filePos;
		return Math.min(fileDuration, filePos + System.currentTimeMillis() - playSince);
	}

	static int open_file(String path) {
		long d = fileTime(path);
		if (d < 0)
			return -1;
		synchronized (engine) {
			if (mode != IDLE)
				stopPlayer();
			filePath = path;
			fileDuration = d;
			filePos = 0;
			playSince = System.currentTimeMillis();
			playing = true;
			mode = FILE;
			startPlayer();
		}
		return 0;
	}

	static int close_file() {
		synchronized (engine) {
			if (mode == FILE)
				stopPlayer();
		}
		return 0;
	}

	static long get_file_time(String path) {
		return Math.max(0, fileTime(path));
	}

	/** The length in ms of a recorded TS file, from its first and last PCR; -1 if it is no TS file. */
	static long fileTime(String path) {
		File f = new File(path);
		if (!f.isFile() || f.length() < Demux.PACKET)
			return -1;
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			int window = Demux.PACKET * 4096;
			byte[] head = new byte[(int) Math.min(window, f.length())];
			in.readFully(head);
			if ((head[0] & 0xFF) != 0x47)
				return -1;
			long first = -1, last = -1;
			for (int off = 0; off + Demux.PACKET <= head.length && first < 0; off += Demux.PACKET)
				first = Demux.pcr(head, off);
			long tailStart = Math.max(0, (f.length() - window) / Demux.PACKET * Demux.PACKET);
			byte[] tail = new byte[(int) (f.length() - tailStart)];
			in.seek(tailStart);
			in.readFully(tail);
			for (int off = 0; off + Demux.PACKET <= tail.length; off += Demux.PACKET) {
				long p = Demux.pcr(tail, off);
				if (p >= 0)
					last = p;
			}
			if (first < 0 || last < first)
				return 0;
			return (last - first) / 27000;
		} catch (IOException e) {
			return -1;
		}
	}

	// ------------------------------------------------------------------------------------------------ recorder

	static long record(String path) {
		synchronized (engine) {
			if ("/".equals(path))
				return recOut != null ? recStart : 0;
			if (path.isEmpty()) {
				stopRecording(null);
				return 0;
			}
			if (tuner == null || stream == null)
				return -1;
			stopRecording(null);
			try {
				recOut = new FileOutputStream(path);
			} catch (IOException e) {
				return -1;
			}
			recPath = path;
			recStart = System.currentTimeMillis();
			return 0;
		}
	}

	private static void stopRecording(String why) {
		synchronized (engine) {
			if (recOut == null)
				return;
			try {
				recOut.close();
			} catch (IOException e) {
				// the file keeps what was written
			}
			recOut = null;
			System.out.println("[libMain] recorded " + recPath + ": " + new File(recPath).length() + " bytes");
			recPath = null;
			recStart = 0;
		}
		if (why != null)
			callMpa("capture_record_alert", why);
	}

	// ------------------------------------------------------------------------------------------------ pictures

	static int snapshot(String path) {
		BufferedImage img;
		synchronized (engine) {
			if (mode == IDLE || player == null)
				return -1;
			img = player.picture();
		}
		try (OutputStream out = new FileOutputStream(path)) {
			return ImageIO.write(img, "jpg", out) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		}
	}

	static int get_h264_decoding_param(byte[] data) {
		byte[] sps;
		synchronized (engine) {
			Demux d = stream;
			if (mode == LIVE && liveService != null && liveService.videoPid != 0 && d != null)
				sps = d.spsOf(liveService.videoPid);
			else if (mode == FILE)
				sps = fileSps(filePath);
			else
				sps = null;
		}
		if (sps == null || sps.length + 10 > data.length)
			return 0;
		byte[] start = {0, 0, 0, 1, 0x67};
		byte[] next = {0, 0, 0, 1, 0x68};
		System.arraycopy(start, 0, data, 0, 5);
		System.arraycopy(sps, 0, data, 5, sps.length);
		System.arraycopy(next, 0, data, 5 + sps.length, 5);
		return sps.length + 10;
	}

	/** The first SPS in a recording. */
	private static byte[] fileSps(String path) {
		try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
			byte[] b = new byte[(int) Math.min(in.length(), Demux.PACKET * 1024)];
			in.readFully(b);
			for (int off = 0; off + Demux.PACKET <= b.length; off += Demux.PACKET) {
				byte[] s = Demux.sps(b, off + 4, off + Demux.PACKET);
				if (s != null)
					return s;
			}
		} catch (IOException e) {
			// no SPS
		}
		return null;
	}

	static int redraw() {
		Player p = player;
		if (p != null)
			p.surfaceChanged = true;
		return 0;
	}

	// ------------------------------------------------------------------------------------------------ settings

	static int set_audio_scale(float scale) {
		audioScale = scale;
		return 0;
	}

	static int set_reset_buffer_size(int size) {
		resetBufferSize = size;
		return 0;
	}

	static void set_lock(int on) {
		engineLock = on;
	}

	static int set_audio_mode(int m) {
		audioMode = m;
		return 0;
	}

	static void set_hw_decoder(int hw) {
		hwDecoder = hw;
	}

	static int set_display_mode(int m) {
		displayMode = m;
		return 0;
	}

	static int set_subtitle_enable(boolean e) {
		subtitles = e;
		return 0;
	}

	// ------------------------------------------------------------------------------------------------ playback thread

	private static void startPlayer() {
		player = new Player();
		player.start();
	}

	private static void stopPlayer() {
		Player p = player;
		player = null;
		mode = IDLE;
		playing = false;
		liveService = null;
		filePath = null;
		if (p != null)
			p.quit = true;
	}

	/**
	 * What libMain's output side does while something plays: it asks Java for a frame buffer, a renderer on the
	 * surface, an audio port, the video port and, with the hardware decoder chosen, a MediaCodecDecoder; it shows its
	 * picture (the black, no-signal or encrypted picture from getResourceInput when that is what there is to show) and
	 * keeps the audio port fed with silence.
	 */
	static final class Player extends Thread {
		volatile boolean quit;
		volatile boolean surfaceChanged;
		private volatile byte[] resourcePicture;
		private final int width, height;
		private final boolean live, encrypted, audioOnly, hw;
		private final byte[] sps;

		Player() {
			super("libMain-player");
			setDaemon(true);
			live = mode == LIVE;
			encrypted = live && liveService.encrypted();
			audioOnly = live && liveService.audioOnly();
			Demux d = stream;
			sps = live ? (d != null ? d.spsOf(liveService.videoPid) : null) : fileSps(filePath);
			int[] size = Sps.size(sps);
			width = size[0] > 0 ? size[0] : 720;
			height = size[1] > 0 ? size[1] : 480;
			hw = hwDecoder != 0 && !audioOnly;
		}

		/** The picture on screen now, as an image (for snapshot). */
		BufferedImage picture() {
			byte[] r = resourcePicture;
			if (r != null) {
				try {
					BufferedImage img = ImageIO.read(new ByteArrayInputStream(r));
					if (img != null) {
						BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
						rgb.getGraphics().drawImage(img, 0, 0, null);
						return rgb;
					}
				} catch (IOException e) {
					// the plain picture then
				}
			}
			BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x1E3A5F));
			g.fillRect(0, 0, width, height);
			g.dispose();
			return img;
		}

		@Override
		public void run() {
			Object renderer = null, audio = null, video = null;
			long lastTry = 0;
			int shown = -2;
			boolean lost = false;
			try {
				ByteBuffer frame = (ByteBuffer) call(EGL, "allocBuffer", Jni.sig(Jni.I), width * height * 3 / 2);
				// buildAudioPort hands its four values on to AudioPortAndroid.init(channels, rate, frame bytes, direction)
				audio = call(EGL, "buildAudioPort", Jni.sig(Jni.I, Jni.I, Jni.I, Jni.I), 2, 48000, 4096, 2);
				// and buildVideoPort to VideoPortAndroid.init(view, width, height, fps)
				video = call(EGL, "buildVideoPort", Jni.sig(Jni.I, Jni.I, Jni.I), width, height, 25);
				if (hw && !encrypted && sps != null)
					startDecoder();
				while (!quit) {
					long now = System.currentTimeMillis();
					if ((renderer == null || surfaceChanged) && now - lastTry > 1000) {
						lastTry = now;
						surfaceChanged = false;
						if (renderer != null)
							close(renderer);
						renderer = call(EGL, "getSurface", Jni.sig()) == null ? null : call(EGL, "buildRenderer", Jni.sig());
					}
					boolean noData = live && now - lastData > NO_DATA_MS;
					int want = noData ? RESOURCE_NO_SIGNAL : encrypted ? RESOURCE_ENCRYPTED : audioOnly ? RESOURCE_BLACK : -1;
					if (want != shown) {
						shown = want;
						resourcePicture = want < 0 ? null : resource(want);
						if (frame != null && want < 0) {
							// its own picture: one plain colour
							frame.clear();
							while (frame.remaining() >= 3)
								frame.put((byte) 0x1E).put((byte) 0x3A).put((byte) 0x5F);
						}
					}
					if (noData != lost) {
						lost = noData;
						if (lost)
							callMpa("alert", "No signal");
					}
					if (renderer != null && Jni.callInt(renderer, "flip_egl", Jni.sig()) < 0) {
						close(renderer);
						renderer = null;
					}
					if (audio != null) {
						byte[] buf;
						while ((buf = (byte[]) Jni.call(audio, "out_lock", Jni.sig())) != null) {
							java.util.Arrays.fill(buf, (byte) 0);
							Jni.call(audio, "out_unlock", Jni.sig());
						}
					}
					Thread.sleep(40);
				}
			} catch (InterruptedException e) {
				// stop
			} catch (Throwable t) {
				System.out.println("[libMain] player: " + t);
			} finally {
				close(renderer);
				close(audio);
				close(video);
			}
		}

		/**
		 * The hardware path: MediaCodecDecoder.build waits for its SurfaceView on the UI thread (only where a player
		 * surface exists to copy its layout from), then gets the stream's parameter sets as its first frame.
		 */
		private void startDecoder() {
			if (Jni.getStatic(EGL, "m_surface") == null || Jni.getStatic(EGL, "m_activity") == null)
				return;
			Thread t = new Thread("libMain-decoder") {
				@Override
				public void run() {
					Object dec = call(PKG + "MediaCodecDecoder", "build", Jni.sig(String.class, Jni.I, Jni.I), "video/avc",
							width, height);
					if (dec == null)
						return;
					try {
						ByteArrayOutputStream es = new ByteArrayOutputStream();
						es.write(new byte[] {0, 0, 0, 1, 0x67});
						es.write(sps);
						long pts = 0;
						while (!quit) {
							ByteBuffer in = (ByteBuffer) Jni.call(dec, "prepare_frame", Jni.sig());
							if (in != null) {
								byte[] b = es.toByteArray();
								in.put(b);
								Jni.call(dec, "commit_frame", Jni.sig(ByteBuffer.class, Jni.I, long.class), in, b.length, pts);
								pts += 40;
							}
							Jni.call(dec, "output_frame", Jni.sig());
							Thread.sleep(40);
						}
					} catch (Throwable e) {
						System.out.println("[libMain] decoder: " + e);
					} finally {
						close(dec);
					}
				}
			};
			t.setDaemon(true);
			t.start();
		}

		private static Object call(String cls, String name, Class<?>[] sig, Object... args) {
			try {
				return Jni.callStatic(cls, name, sig, args);
			} catch (Throwable t) {
				System.out.println("[libMain] " + cls.substring(PKG.length()) + "." + name + ": " + t);
				return null;
			}
		}

		private static void close(Object o) {
			if (o == null)
				return;
			try {
				Jni.call(o, "close", Jni.sig());
			} catch (Throwable t) {
				// already gone
			}
		}

		private static byte[] resource(int type) {
			Object in = call(EGL, "getResourceInput", Jni.sig(Jni.I), type);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				byte[] b = (byte[]) Jni.call(in, "read_bytes", Jni.sig(Jni.I), 32768);
				int n = (Integer) Jni.get(in, "readed_len");
				if (n <= 0)
					break;
				out.write(b, 0, n);
			}
			return out.toByteArray();
		}
	}

	// ------------------------------------------------------------------------------------------------ helpers

	private static void callMpa(String name, String text) {
		if (Jni.getStatic(MPA, "This") == null)
			return;
		try {
			Jni.callStatic(MPA, name, Jni.sig(String.class), text);
		} catch (Throwable t) {
			System.out.println("[libMain] " + name + ": " + t);
		}
	}

	private static void utf16(String s, short[] out) {
		int n = Math.min(s.length(), out.length - 1);
		for (int i = 0; i < n; i++)
			out[i] = (short) s.charAt(i);
		out[n] = 0;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
