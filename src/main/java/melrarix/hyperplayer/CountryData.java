package melrarix.hyperplayer;

/**
 * Per-country scan tables. frequencies (also called scanTable) = {system, bandwidth MHz,
 * frequency kHz, bandwidth MHz, frequency kHz, ...}; system 6 is ISDB-T, 0 is DVB-T/T2, 4 is ATSC. The id is
 * the system code handed to Native.open_device.
 */
public class CountryData
{
	public static final int ISDBT = 6;
	public static final int DVBT = 0;
	public static final int ATSC = 4;

	public static final CountryData[] countries = new CountryData[] {
		// ISDB-T, UHF channels 14-51, 6 MHz raster
		new CountryData("Philippines", ISDBT, table(ISDBT, 6, 473143, 6000, 38)),
		// ISDB-T, UHF channels 13-62, 6 MHz raster (com.api.Frequency.Japan)
		new CountryData("Japan", ISDBT, table(ISDBT, 6, 473143, 6000, 50)),
		// ISDB-T, UHF channels 14-51 (Brazil and most of South America)
		new CountryData("Brazil", ISDBT, table(ISDBT, 6, 473143, 6000, 38)),
		// DVB-T2, UHF channels 21-48, 8 MHz raster
		new CountryData("Myanmar", DVBT, table(DVBT, 8, 474000, 8000, 28)),
		// DVB-T2, UHF channels 26-60, 8 MHz raster
		new CountryData("Thailand", DVBT, table(DVBT, 8, 514000, 8000, 35)),
		// ATSC, UHF channels 14-36, 6 MHz raster (the MN88436 front-end)
		new CountryData("United States", ATSC, table(ATSC, 6, 473000, 6000, 23)),
	};

	private final String name;
	private final int id;
	public final int[] frequencies;
	public final int[] scanTable;

	CountryData(String name, int id, int[] frequencies)
	{
		this.name = name;
		this.id = id;
		this.frequencies = frequencies;
		this.scanTable = frequencies;
	}

	private static int[] table(int system, int bandwidthMHz, int firstKHz, int stepKHz, int count)
	{
		int[] t = new int[1 + 2 * count];
		t[0] = system;
		for (int i = 0; i < count; i++) {
			t[1 + 2 * i] = bandwidthMHz;
			t[2 + 2 * i] = firstKHz + i * stepKHz;
		}
		return t;
	}

	public String getName()
	{
		return name;
	}

	public int getId()
	{
		return id;
	}
}
