package standin.usb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * What is on air for the USB tuner stand-ins: which frequencies carry which services.
 *
 * Air file (proposed format; one service per line, '#' starts a comment, fields split by '|'):
 *   freq_kHz | bw_kHz | system | plp | service_id | name | provider | video_pid | audio_pid | WxH | scrambled | level
 *   system: dvbt, dvbt2, isdbt or atsc; plp: DVB-T2 PLP id (0 otherwise); video_pid 0 = radio;
 *   WxH: picture size written into the H.264 SPS; scrambled: 0/1; level: signal bars 0-5 (5 when left out).
 *   e.g. 474000|8000|dvbt|0|101|Tower One|Tower TV|256|257|720x576|0|5
 * Read from the file named by the system property "air.file", else from the class-path resource
 * "/air.txt"; tests may set their own text with set() (set(null) goes back to the file).
 */
public class Air {
	public static class Service {
		public int freq, bw, plp, serviceId, videoPid, audioPid, width, height, level;
		public String system, name, provider;
		public boolean scrambled;
	}

	static List<Service> services;

	public static synchronized void set(String text) {
		services = text == null ? null : parse(new StringReader(text));
	}

	public static synchronized List<Service> all() {
		if (services == null) {
			services = new ArrayList<Service>();
			try {
				String file = System.getProperty("air.file");
				Reader r = null;
				if (file != null && new File(file).exists()) {
					r = new FileReader(file);
				} else {
					InputStream in = Air.class.getResourceAsStream("/air.txt");
					if (in != null)
						r = new InputStreamReader(in, "UTF-8");
				}
				if (r != null)
					services = parse(r);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return services;
	}

	static List<Service> parse(Reader reader) {
		List<Service> list = new ArrayList<Service>();
		try {
			BufferedReader br = new BufferedReader(reader);
			for (String line; (line = br.readLine()) != null;) {
				int hash = line.indexOf('#');
				if (hash >= 0)
					line = line.substring(0, hash);
				if (line.trim().isEmpty())
					continue;
				String[] f = line.split("\\|");
				Service s = new Service();
				s.freq = Integer.parseInt(f[0].trim());
				s.bw = Integer.parseInt(f[1].trim());
				s.system = f[2].trim().toLowerCase();
				s.plp = Integer.parseInt(f[3].trim());
				s.serviceId = Integer.decode(f[4].trim());
				s.name = f[5].trim();
				s.provider = f[6].trim();
				s.videoPid = Integer.decode(f[7].trim());
				s.audioPid = Integer.decode(f[8].trim());
				String[] wh = f[9].trim().toLowerCase().split("x");
				s.width = Integer.parseInt(wh[0]);
				s.height = Integer.parseInt(wh[1]);
				s.scrambled = f.length > 10 && f[10].trim().equals("1");
				s.level = f.length > 11 ? Integer.parseInt(f[11].trim()) : 5;
				list.add(s);
			}
		} catch (Exception e) {
			throw new RuntimeException("air file: " + e, e);
		}
		return list;
	}

	/**
	 * Services a tuner locked to freq (within tolerance kHz) receives in one of the systems
	 * (any when null); empty when nothing is on air there.
	 */
	public static List<Service> at(int freq, int tolerance, String... systems) {
		List<Service> out = new ArrayList<Service>();
		for (Service s : all()) {
			if (Math.abs(s.freq - freq) > tolerance)
				continue;
			boolean ok = systems == null || systems.length == 0;
			for (int i = 0; !ok && i < systems.length; i++)
				ok = systems[i].equals(s.system);
			if (ok)
				out.add(s);
		}
		return out;
	}

	/** Every frequency on air, in file order without repeats. */
	public static List<Integer> frequencies() {
		List<Integer> out = new ArrayList<Integer>();
		for (Service s : all())
			if (!out.contains(s.freq))
				out.add(s.freq);
		return out;
	}
}
