package com.api;

/**
 * Holds fixed channel-to-frequency tables, with frequencies in kHz.
 */
public class Frequency
{
	/**
	 * Lists channels 13 to 62 in ascending order, one entry per channel and 50 entries in total.
	 * Adjacent entries are 6000 kHz apart. Each value follows frequency = 473143 + (channel - 13)
	 * * 6000; for example, CH20 gives 473143 + 7 * 6000 = 515143. The array itself is final, but
	 * its elements can still be replaced by callers.
	 */
	public final static Type.FrequencyTable[] Japan = new Type.FrequencyTable[] {
		new Type.FrequencyTable(13, 473143), // Japan CH13
		new Type.FrequencyTable(14, 479143), // Japan CH14
		new Type.FrequencyTable(15, 485143), // Japan CH15
		new Type.FrequencyTable(16, 491143), // Japan CH16
		new Type.FrequencyTable(17, 497143), // Japan CH17
		new Type.FrequencyTable(18, 503143), // Japan CH18
		new Type.FrequencyTable(19, 509143), // Japan CH19
		new Type.FrequencyTable(20, 515143), // Japan CH20
		new Type.FrequencyTable(21, 521143), // Japan CH21
		new Type.FrequencyTable(22, 527143), // Japan CH22
		new Type.FrequencyTable(23, 533143), // Japan CH23
		new Type.FrequencyTable(24, 539143), // Japan CH24
		new Type.FrequencyTable(25, 545143), // Japan CH25
		new Type.FrequencyTable(26, 551143), // Japan CH26
		new Type.FrequencyTable(27, 557143), // Japan CH27
		new Type.FrequencyTable(28, 563143), // Japan CH28
		new Type.FrequencyTable(29, 569143), // Japan CH29
		new Type.FrequencyTable(30, 575143), // Japan CH30
		new Type.FrequencyTable(31, 581143), // Japan CH31
		new Type.FrequencyTable(32, 587143), // Japan CH32
		new Type.FrequencyTable(33, 593143), // Japan CH33
		new Type.FrequencyTable(34, 599143), // Japan CH34
		new Type.FrequencyTable(35, 605143), // Japan CH35
		new Type.FrequencyTable(36, 611143), // Japan CH36
		new Type.FrequencyTable(37, 617143), // Japan CH37
		new Type.FrequencyTable(38, 623143), // Japan CH38
		new Type.FrequencyTable(39, 629143), // Japan CH39
		new Type.FrequencyTable(40, 635143), // Japan CH40
		new Type.FrequencyTable(41, 641143), // Japan CH41
		new Type.FrequencyTable(42, 647143), // Japan CH42
		new Type.FrequencyTable(43, 653143), // Japan CH43
		new Type.FrequencyTable(44, 659143), // Japan CH44
		new Type.FrequencyTable(45, 665143), // Japan CH45
		new Type.FrequencyTable(46, 671143), // Japan CH46
		new Type.FrequencyTable(47, 677143), // Japan CH47
		new Type.FrequencyTable(48, 683143), // Japan CH48
		new Type.FrequencyTable(49, 689143), // Japan CH49
		new Type.FrequencyTable(50, 695143), // Japan CH50
		new Type.FrequencyTable(51, 701143), // Japan CH51
		new Type.FrequencyTable(52, 707143), // Japan CH52
		new Type.FrequencyTable(53, 713143), // Japan CH53
		new Type.FrequencyTable(54, 719143), // Japan CH54
		new Type.FrequencyTable(55, 725143), // Japan CH55
		new Type.FrequencyTable(56, 731143), // Japan CH56
		new Type.FrequencyTable(57, 737143), // Japan CH57
		new Type.FrequencyTable(58, 743143), // Japan CH58
		new Type.FrequencyTable(59, 749143), // Japan CH59
		new Type.FrequencyTable(60, 755143), // Japan CH60
		new Type.FrequencyTable(61, 761143), // Japan CH61
		new Type.FrequencyTable(62, 767143), // Japan CH62
	};

	/**
	 * These display strings run parallel to the Japan array by index: JapanString[i] describes
	 * Japan[i]. Both arrays must keep the same length and order. The text is "CHnn,", then a tab,
	 * then the frequency in kHz.
	 */
	public final static String[] JapanString = new String[] {
		"CH13,\t473143 kHz", // Japan CH13
		"CH14,\t479143 kHz", // Japan CH14
		"CH15,\t485143 kHz", // Japan CH15
		"CH16,\t491143 kHz", // Japan CH16
		"CH17,\t497143 kHz", // Japan CH17
		"CH18,\t503143 kHz", // Japan CH18
		"CH19,\t509143 kHz", // Japan CH19
		"CH20,\t515143 kHz", // Japan CH20
		"CH21,\t521143 kHz", // Japan CH21
		"CH22,\t527143 kHz", // Japan CH22
		"CH23,\t533143 kHz", // Japan CH23
		"CH24,\t539143 kHz", // Japan CH24
		"CH25,\t545143 kHz", // Japan CH25
		"CH26,\t551143 kHz", // Japan CH26
		"CH27,\t557143 kHz", // Japan CH27
		"CH28,\t563143 kHz", // Japan CH28
		"CH29,\t569143 kHz", // Japan CH29
		"CH30,\t575143 kHz", // Japan CH30
		"CH31,\t581143 kHz", // Japan CH31
		"CH32,\t587143 kHz", // Japan CH32
		"CH33,\t593143 kHz", // Japan CH33
		"CH34,\t599143 kHz", // Japan CH34
		"CH35,\t605143 kHz", // Japan CH35
		"CH36,\t611143 kHz", // Japan CH36
		"CH37,\t617143 kHz", // Japan CH37
		"CH38,\t623143 kHz", // Japan CH38
		"CH39,\t629143 kHz", // Japan CH39
		"CH40,\t635143 kHz", // Japan CH40
		"CH41,\t641143 kHz", // Japan CH41
		"CH42,\t647143 kHz", // Japan CH42
		"CH43,\t653143 kHz", // Japan CH43
		"CH44,\t659143 kHz", // Japan CH44
		"CH45,\t665143 kHz", // Japan CH45
		"CH46,\t671143 kHz", // Japan CH46
		"CH47,\t677143 kHz", // Japan CH47
		"CH48,\t683143 kHz", // Japan CH48
		"CH49,\t689143 kHz", // Japan CH49
		"CH50,\t695143 kHz", // Japan CH50
		"CH51,\t701143 kHz", // Japan CH51
		"CH52,\t707143 kHz", // Japan CH52
		"CH53,\t713143 kHz", // Japan CH53
		"CH54,\t719143 kHz", // Japan CH54
		"CH55,\t725143 kHz", // Japan CH55
		"CH56,\t731143 kHz", // Japan CH56
		"CH57,\t737143 kHz", // Japan CH57
		"CH58,\t743143 kHz", // Japan CH58
		"CH59,\t749143 kHz", // Japan CH59
		"CH60,\t755143 kHz", // Japan CH60
		"CH61,\t761143 kHz", // Japan CH61
		"CH62,\t767143 kHz", // Japan CH62
	};
}
