/*
 * Holds a byte array and its valid length; the first constructor always copies a slice.
 */
package com.melronia.util;

public class DataBlock
{
	public int size = 0;
	public byte[] buffer = null;
	
	public Object TAG = null;
	
	public DataBlock( byte[] data,int offset,int count )
	{
		size = count;
		buffer = new byte[size];
		System.arraycopy( data, offset, buffer, 0, count);
	}
	
	/**
	 * When spared is false the caller's array is kept, so later writes to it show through.
	 */
	public DataBlock( byte[] data,int count, boolean spared )
	{
		if( spared == true )
		{
			size = count;
			buffer = new byte[size];
			System.arraycopy( data, 0, buffer, 0, count);
		}
		else
		{
			buffer = data;
			size = count;
		}		
	}
}
