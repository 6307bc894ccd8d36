package com.melronia.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class DataQueue 
{	
	private BlockingQueue<DataBlock> dataQueue = null;
	private int maxSize = 0;
	private int count = 0;
	
	public DataQueue( int size )
	{
		maxSize = size;
		dataQueue = new LinkedBlockingQueue<DataBlock>(maxSize);
		count = 0;
	}
	
	public void clear()
	{
		dataQueue.clear();
	}
	
	public boolean isEmpty()
	{
		return dataQueue.isEmpty();
	}
	
	public void putData( byte[] buf, int offset, int size ) throws InterruptedException
	{
		DataBlock d = new DataBlock(buf,offset,size);
		// Blocks while the queue already holds maxSize blocks.
		dataQueue.put(d);
		synchronized( this ) { count++; }
	}
	
	public void putData( byte[] buf, int size, boolean copy ) throws InterruptedException
	{
		DataBlock d = new DataBlock(buf,size,copy);
		dataQueue.put(d);
		synchronized( this ) { count++; }
	}
	
	/**
	 * Returns null instead of blocking when nothing has been put. count is guarded by the object
	 * lock, so a queued block is reserved before it is taken.
	 */
	public DataBlock takeData() throws InterruptedException
	{
		synchronized( this )
		{
			if( count == 0 )
			{
				return null;
			}
			count--;
		}

		DataBlock d = dataQueue.take();
		return d;
	}
}
