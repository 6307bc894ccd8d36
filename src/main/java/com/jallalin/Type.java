/*
 * Gathers shared int codes as static constants, a few enums, and small public data holders that
 * carry those codes or measured values within the package. None of it holds logic or shared state,
 * and each holder stores what its constructor is given with no range check. The constants are
 * compile-time ints, so callers can compare and switch on them directly. The Interrupt group is
 * built from single bits, so its flags can be combined bitwise.
 */
package com.jallalin;

public class Type {
	/**
	 * Processor is an inner, non-static class, but its constants are compile-time ints, so
	 * Type.Processor.Processor_LINK can be read without any Type instance.
	 */
	public class Processor {
		public static final int Processor_LINK = 0;
		public static final int Processor_OFDM = 8;
	}
	
	/**
	 * The A and B codes do not continue the 0 to 5 run, so a check such as level <=
	 * ProtectionLevel_PL5 accepts NONE through PL5 and rejects every A and B variant.
	 */
	public static class ProtectionLevel {
		public static final int ProtectionLevel_NONE = 0;
		public static final int ProtectionLevel_PL1  = 1;
		public static final int ProtectionLevel_PL2  = 2;
		public static final int ProtectionLevel_PL3  = 3;
		public static final int ProtectionLevel_PL4  = 4;
		public static final int ProtectionLevel_PL5  = 5;
		public static final int ProtectionLevel_PL1A = 26;
		public static final int ProtectionLevel_PL2A = 42;
		public static final int ProtectionLevel_PL3A = 58;
		public static final int ProtectionLevel_PL4A = 74;
		public static final int ProtectionLevel_PL1B = 27;
		public static final int ProtectionLevel_PL2B = 43;
		public static final int ProtectionLevel_PL3B = 59;
		public static final int ProtectionLevel_PL4B = 75;
	}

	public enum Multiplier {
		Multiplier_1X,
		Multiplier_2X	
	}
	
	public static class SubchannelType {
		public static final int SubchannelType_AUDIO         = 0;
		public static final int SubchannelType_VIDEO         = 1;
		public static final int SubchannelType_PACKET        = 3;
		public static final int SubchannelType_ENHANCEPACKET = 4;
	}
	
	public enum Architecture {
		Architecture_NONE,
		Architecture_DCA,
		Architecture_PIP
	}


	/**
	 * BurstSize_4096.ordinal() is 2, not 4096, so a size has to be mapped from the constant rather
	 * than read from its ordinal.
	 */
	public enum BurstSize {
		BurstSize_1024,
		BurstSize_2048,
		BurstSize_4096
	}

	/**
	 * Each flag is one bit, so several combine with OR and are tested with AND: Interrupt_SIPSI |
	 * Interrupt_FIC is 1 | 256 = 257, and 257 & Interrupt_FIC is nonzero. Interrupt_NONE is zero
	 * and matches no bit.
	 */
	public static class Interrupt {
		public static final int Interrupt_NONE       = 0;
		public static final int Interrupt_SIPSI      = 1 << 0;
		public static final int Interrupt_DVBH       = 1 << 1;
		public static final int Interrupt_DVBT       = 1 << 2;
		public static final int Interrupt_PLATFORM   = 1 << 3;
		public static final int Interrupt_VERSION    = 1 << 4;
		public static final int Interrupt_FREQUENCY  = 1 << 5;
		public static final int Interrupt_SOFTWARE1  = 1 << 6;
		public static final int Interrupt_SOFTWARE2  = 1 << 7;
		public static final int Interrupt_FIC        = 1 << 8;
		public static final int Interrupt_MSC        = 1 << 9;
		public static final int Interrupt_MCISI      = 1 << 10;
	}
	
	
	/**
	 * An instance stores one int in a public mutable field, and the constructor accepts any int,
	 * so keeping it among the constants below is up to the caller.
	 */
	public static class Constellation {
		public int value;
		public Constellation(int value) {
			this.value = value;
		}
		public static final int Constellation_DQPSK  = 0;
		public static final int Constellation_QPSK   = 1;
		public static final int Constellation_16QAM  = 2;
		public static final int Constellation_64QAM  = 3;
	}
	
	/**
	 * The codes are not ordered by mode size: 2K is 0, 8K is 1 and 4K is 2, so comparing codes
	 * numerically does not compare the modes.
	 */
	public static class TransmissionModes {
		public int value;
		public TransmissionModes(int value) {
			this.value = value;
		}

		public static final int TransmissionMode_2K = 0;
		public static final int TransmissionMode_8K = 1;
		public static final int TransmissionMode_4K = 2;
	}


	public static class Bandwidth {
		public static final int Bandwidth_6M = 0;
		public static final int Bandwidth_7M = 1;
		public static final int Bandwidth_8M = 2;
		public static final int Bandwidth_5M = 3;
	}

	public static class Priority {
		public static final int Priority_HIGH = 0;
		public static final int Priority_LOW  = 1;
	}

	/**
	 * The codes count entries, not alpha values: ALPHA_4 is 3, so the alpha factor cannot be read
	 * straight from the code.
	 */
	public static  class Hierarchy {
		public static final int Hierarchy_NONE    = 0;
		public static final int Hierarchy_ALPHA_1 = 1;
		public static final int Hierarchy_ALPHA_2 = 2;
		public static final int Hierarchy_ALPHA_4 = 3;
	}

	/**
	 * CodeRate_NONE is the last code, 5, not zero, so a zeroed field means CodeRate_1_OVER_2.
	 */
	public static class CodeRate {
		public static final int CodeRate_1_OVER_2 = 0;
		public static final int CodeRate_2_OVER_3 = 1;
		public static final int CodeRate_3_OVER_4 = 2;
		public static final int CodeRate_5_OVER_6 = 3;
		public static final int CodeRate_7_OVER_8 = 4;
		public static final int CodeRate_NONE     = 5;
	}

	public static class Interval {
		
		public static final int Interval_1_OVER_32 = 0;
		public static final int Interval_1_OVER_16 = 1;
		public static final int Interval_1_OVER_8  = 2;
		public static final int Interval_1_OVER_4  = 3;
	}
	
	/**
	 * The zero initializers are always replaced, since the only constructor sets both fields.
	 */
	public static class Segment {
		public int segmentType = 0;
		public int segmentLength = 0;
		public Segment(int segmentType, int segmentLength) {
			this.segmentType = segmentType;
			this.segmentLength = segmentLength;
		}
	}
	
	public static class ValueSet {
		public int address;
		public int value;
		public ValueSet(int address, int value) {
			this.address = address;
			this.value = value;
		}
	}
	
	public static class  BandTable {
		public int minimum;
		public int maximum;
		public BandTable(int minimum, int maximum) {
			this.minimum = minimum;
			this.maximum = maximum;
		}
		
	}


	public static class Statistic {
		public boolean signalPresented;
		public boolean signalLocked;
		public int  signalQuality;
		public int  signalStrength;
		public Statistic(boolean signalPresented, boolean signalLocked, int  signalQuality, int  signalStrength) {
			this.signalPresented = signalPresented;
			this.signalLocked    = signalLocked;
			this.signalQuality   = signalQuality;
			this.signalStrength  = signalStrength;
		}
	}
	
	/**
	 * The counts are long, so values beyond the int range are kept whole.
	 */
	public static class ChannelStatistic {
		public long abortCount;
		public long postVitBitCount;
		public long postVitErrorCount;
		public ChannelStatistic(long abortCount, long postVitBitCount, long postVitErrorCount) {
			this.abortCount = abortCount;
			this.postVitBitCount= postVitBitCount;
			this.postVitErrorCount= postVitErrorCount;
		}
	}
	
	/**
	 * All nine parameters are int, so swapping two arguments still compiles; callers must follow
	 * the parameter order exactly.
	 */
	public static class ChannelModulation {
		public int frequency;
		public int transmissionMode;
		public int constellation;
		public int interval;
		public int priority;
		public int highCodeRate;
		public int lowCodeRate;
		public int hierarchy;
		public int bandwidth;
		
		public ChannelModulation(int frequency, int transmissionMode, int constellation,
				int interval, int priority, int highCodeRate, int lowCodeRate, int hierarchy, int bandwidth) {
			 this.frequency = frequency;
			 this.transmissionMode = transmissionMode;
			 this.constellation = constellation;
			 this.interval = interval;
			 this.priority = priority;
			 this.highCodeRate = highCodeRate;
			 this.lowCodeRate = lowCodeRate;
			 this.hierarchy = hierarchy;
			 this.bandwidth = bandwidth;
		}
	}
	
	/**
	 * The fields stay public and writable, even though construction is limited to the package.
	 */
	public static class ClockTable {
		public int crystalFrequency;
		public int adcFrequency;

		/**
		 * This constructor is package-private, so only classes in com.jallalin can create instances.
		 */
		ClockTable(int crystalFrequency, int adcFrequency) { 
			this.crystalFrequency = crystalFrequency; 
			this.adcFrequency = adcFrequency; 
		}
	}
	
	public static class SectionType {
		public static final int SectionType_MPE = 0;
		public static final int SectionType_SIPSI = 1;
		public static final int SectionType_TABLE = 2;
	}
	
	public static class FrameRow {
		public static final int FrameRow_256 = 0;
		public static final int FrameRow_512 = 1;
		public static final int FrameRow_768 = 2;
		public static final int FrameRow_1024 = 3;
	}


	/**
	 * The eight constructor arguments map one to one onto public fields, and seven of them are
	 * int, so the compiler does not check argument order.
	 */
	public static class Pid {
		public int table;
		public int duration;
		public int frameRow;
		public int sectionType;
		public int priority;
		public int version;
		public boolean cache;
		public int value;
		public Pid(int table, int duration, int frameRow, int sectionType,
				int priority, int version, boolean cache, int value) {
			this.table = table;
			this.duration = duration;
			this.frameRow = frameRow;
			this.sectionType = sectionType;
			this.priority = priority;
			this.version = version;
			this.cache = cache;
			this.value = value;
		}
	}

	public static class IpVersion {
		public static final int IpVersion_IPV4 = 0;
		public static final int IpVersion_IPV6 = 1;
	}
	
	public enum StreamType {
		StreamType_NONE,
		StreamType_DVBT_DATAGRAM,
		StreamType_DVBT_PARALLEL,
		StreamType_DVBT_SERIAL
	}
	

	/**
	 * There is no declared constructor and the fields are package-private, so a new instance
	 * starts with every int at 0 and both holder references null until code in com.jallalin
	 * assigns them.
	 */
	public static class SubchannelModulation {
		int subchannelId;
		SubchannelType subchannelType;
		int conditionalAccess;
		int subchannelSize;
		ProtectionLevel protectionLevel;
		int bitRate;
		int transmissionMode;
		int tiiPrimary;
		int tiiCombination;
	}
}
