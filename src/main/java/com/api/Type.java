/*
 * Holds shared value types; FrequencyTable pairs a channel number with a frequency in public int
 * fields set by its constructor.
 */
package com.api;

public class Type
{
	/*============================================


			Common Type Definition


	==============================================*/
	public static class FrequencyTable
	{
		public int channel = 0;
		public int frequency = 0;

		public FrequencyTable(int channel, int frequency)
		{
			this.channel = channel;
			this.frequency = frequency;
		}
	}

}
