/*
 * Part of the libMain stand-in (see LibMain): the EIT schedule the multiplexes on air carry, which the tuner stand-ins'
 * transport stream leaves out. It comes from the air file (class path /air.txt, or the file named by -Dair.file), from
 * its lines "#epg| service_id | HH:mm | minutes | title | text": one day's programme, repeated every day, local time.
 */
package stubs.nativeplayer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

final class Epg {

	/** One event: start (s since the epoch), duration (s), title, text. */
	static final class Event {
		final int time, duration;
		final String name, text;

		Event(int time, int duration, String name, String text) {
			this.time = time;
			this.duration = duration;
			this.name = name;
			this.text = text;
		}
	}

	private static List<String[]> lines;

	private Epg() {
	}

	private static synchronized List<String[]> lines() {
		if (lines == null) {
			List<String[]> list = new ArrayList<>();
			String file = System.getProperty("air.file");
			try (InputStream in = file != null ? new FileInputStream(file) : Epg.class.getResourceAsStream("/air.txt")) {
				if (in != null) {
					BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (String line; (line = r.readLine()) != null;) {
						if (!line.startsWith("#epg|"))
							continue;
						String[] f = line.substring(5).split("\\|", -1);
						for (int i = 0; i < f.length; i++)
							f[i] = f[i].trim();
						list.add(f);
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("air file: " + e, e);
			}
			lines = list;
		}
		return lines;
	}

	/** The events of the service that have not ended at now (s), from today and tomorrow, in time order. */
	static List<Event> events(int serviceId, long now) {
		List<Event> out = new ArrayList<>();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(now * 1000);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int d = 0; d < 2; d++) {
			for (String[] f : lines()) {
				if (Integer.parseInt(f[0]) != serviceId)
					continue;
				String[] hm = f[1].split(":");
				Calendar c = (Calendar) day.clone();
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
				int start = (int) (c.getTimeInMillis() / 1000);
				int duration = Integer.parseInt(f[2]) * 60;
				if (start + duration > now)
					out.add(new Event(start, duration, f[3], f.length > 4 ? f[4] : ""));
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		Collections.sort(out, (a, b) -> Integer.compare(a.time, b.time));
		return out;
	}
}
