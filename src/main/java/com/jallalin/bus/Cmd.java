/*
 * Drives a USB device through two bulk endpoints using small framed request and reply packets.
 * initial must succeed first: it reads the allowed vendor and product pairs from an XML resource,
 * finds a matching attached device, picks its endpoints and opens the connection. Each request
 * method builds a frame in an int buffer: a length byte, two command bytes from buildCommand, a
 * sequence byte and then the payload. addChecksum appends a 16-bit checksum and busTx sends the
 * frame. Most requests then read a fixed-size reply with busRx, which removeChecksum verifies and
 * strips before the payload bytes are copied out. The public request methods are all synchronized,
 * so they use the shared sequence counter and connection one call at a time. Every method returns
 * a long status, where 0 means success.
 */
package com.jallalin.bus;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one device connection and its endpoints. The request methods only work after initial has
 * returned 0, because connection and the two request endpoints stay null until then.
 */
public class Cmd {
	
	/**
	 * Timeout in milliseconds for each bulkTransfer. A transfer that does not complete in time
	 * returns a short or negative count, which busRx and busTx report as their error codes.
	 */
	private final int TIMEOUT = 500;
	/**
	 * Largest whole frame, counting the length byte and the checksum. For example, a read reply of
	 * length+5 bytes is refused above 63, so a single read returns at most 58 data bytes.
	 */
	private final int MAIL_BOX_SIZE = 63;
	
	/* Bus Configuration */
	public static final int Bus_MAX_WRITE_SIZE				=	254;
	/**
	 * The reply checks against this value allow length+5 up to 255, which is always looser than
	 * the 63-byte mailbox check that follows them.
	 */
	public static final int Bus_MAX_READ_SIZE				=	254;
			
	/* Command */
	public static final int Command_REG_DEMOD_READ		=	0x00;
	public static final int Command_REG_DEMOD_WRITE		=	0x01;
	public static final int	Command_REG_TUNER_READ		=	0x02;
	public static final int Command_REG_TUNER_WRITE		=	0x03;
	public static final int	Command_REG_EEPROM_READ		=	0x04;
	public static final int Command_REG_EEPROM_WRITE	=	0x05;
	public static final int Command_DATA_READ			=	0x06;
			
	/**
	 * This group and the ones below reuse values from earlier groups. For example, UART_READ and
	 * REG_EEPROM_READ are both 0x04, and SHORT_REG_DEMOD_READ and REG_TUNER_READ are both 0x02, so
	 * a code alone does not identify its group.
	 */
	public static final int Command_UART_READ			=	0x04;
	public static final int Command_UART_WRITE			=	0x05;
	public static final int Command_UART_SET_BAUDRATE	=	0x06;
	public static final int Command_UART_RESET			=	0x07;
			
	public static final int Command_VAR_READ			=	0x08;
	public static final int Command_VAR_WRITE			=	0x09;
			
	public static final int Command_SHORT_REG_DEMOD_READ	=	0x02;
	public static final int Command_SHORT_REG_DEMOD_WRITE	=	0x03;
	public static final int Command_SHORT_REG_TUNER_READ	=	0x04;
	public static final int Command_SHORT_REG_TUNER_WRITE	=	0x05;
			
	public static final int Command_PLATFORM_GET		=	0x0A;
	public static final int Command_PLATFORM_SET		=	0x0B;
			
	public static final int Command_IP_CACHE			=	0x0D;
	public static final int Command_IP_ADD				=	0x0E;
	public static final int Command_IP_REMOVE			=	0x0F;
	public static final int Command_PID_ADD				=	0x10;
	public static final int Command_PID_REMOVE			=	0x11;
	public static final int Command_SIPSI_GET			=	0x12;
	public static final int Command_SIPSI_MPE_RESET		=	0x13;
			
	public static final int Command_H_PID_ADD			=	0x15;
	public static final int	Command_H_PID_REMOVE		=	0x16;
			
	public static final int Command_ABORT				=	0x17;
	public static final int Command_IR_GET				=	0x18;
	public static final int Command_IR_SET				=	0x19;
			
	public static final int Command_QUERYINFO			=	0x22;
			
	/**
	 * BOOT and REBOOT share the value 0x23; reboot sends this code.
	 */
	public static final int Command_BOOT				= 	0x23;
	public static final int Command_REBOOT				=	0x23;
	public static final int Command_FW_DOWNLOAD			=	0x21;
	public static final int Command_FW_DOWNLOAD_BEGIN	=	0x24;
	public static final int Command_FW_DOWNLOAD_END		=	0x25;
	public static final int Command_RUN_CODE			=	0x26;
			
	public static final int Command_SCATTER_READ		=	0x28;
	public static final int Command_SCATTER_WRITE		=	0x29;
	public static final int Command_GENERIC_READ		=	0x2A;
	public static final int Command_GENERIC_WRITE		=	0x2B;
			
	public static final int Command_SERVICES_GET		=	0x83;
			
	public static final int Command_COMPONENT_ADD		=	0x86;
	public static final int Command_COMPONENT_REMOVE	=	0x87;
	public static final int Command_FIG_ADD				=	0x88;
	public static final int Command_FIG_REMOVE			=	0x89;
	
	/**
	 * Taken by initial from endpoint indexes 0 and 1 of interface 0. All request and reply traffic
	 * passes through these two endpoints.
	 */
	private UsbEndpoint epRead, epWrite;
	/**
	 * Public for use outside this class; initial sets it from endpoint index 2 when the interface
	 * has one.
	 */
	public  UsbEndpoint ep4TSRead;
	public  UsbEndpoint ep5TSRead;
	/**
	 * Set only by initial, and kept only after the interface has been claimed; otherwise it is
	 * closed and reset to null.
	 */
	public  UsbDeviceConnection connection;
	private static final String TAG = "Samba";
	/**
	 * Written into byte 3 of every request frame and then incremented. busTx keeps only the low 8
	 * bits, so the value on the wire wraps from 255 to 0 while the int keeps growing.
	 */
	private int sequence = 0;   

	/**
	 * One vendor and product pair read from the XML resource; initial compares attached devices
	 * against a list of these.
	 */
	private class ID {
		public int vid, pid;
		
		public ID(int vid, int pid) {
			this.vid = vid;
			this.pid = pid;
		}
	}
	
	/**
	 * The frame occupies buffer[1..size-1], and buffer[0] is reserved for the length. The method
	 * adds those bytes as big-endian 16-bit words, takes the bitwise complement of the low 16
	 * bits, and appends it as two bytes. Example for reboot with sequence 0: the frame is 00 23 00
	 * with size 4, the sum is 0x0023 and the complement is 0xFFDC. The result is 05 00 23 00 FF
	 * DC, and size becomes 6.
	 */
	private long addChecksum(int[] size, int[] buffer) {
		long tempValue = 0;
		boolean odd =false;

		// An odd payload count leaves one byte without a partner after the word loop.
		odd = ((size[0] - 1)%2) > 0;

		for(int index = 0;index < ((size[0] - 1) / 2); index++) {
			// Each entry is masked, so unmasked values such as command>>8 or a sequence above 255
			// add only their low byte.
			tempValue += ((buffer[index*2 + 1] << 8) & 0xFF00) + (buffer[index * 2 + 2] & 0xFF);
		}

		if (odd) {
			// The unpaired last byte counts as a high byte with a zero low byte.
			tempValue += (buffer[size[0] - 1] << 8) & 0xFF00;
		}

		tempValue = (~tempValue) & 0xFFFF;
		buffer[size[0]] = (int) ((tempValue & 0xFF00) >> 8);	//checksum high byte
		buffer[size[0] + 1] = (int) (tempValue & 0xFF);			//checksum low byte
        // The length byte counts every byte that follows it, checksum included: the old size minus
        // 1, plus 2.
        buffer[0] = size[0] + 1;
		size[0] += 2; 

		// Always returns 0, so the status checks callers make after it never return early.
		return 0;
	}
	
	/**
	 * number and id are added at the same bit position, above the 8-bit command field. For
	 * example, command 0x00 with number 1 and id 2 gives 0x3000, which is sent as bytes 0x30 and
	 * 0x00.
	 */
	private int buildCommand(int command, int number, int id) {
		return command + (number << 12) + (id << 12);
	}
	
	/**
	 * Reads exactly size bytes into buffer. Any other count, including a timeout, gives 0x03000400
	 * and leaves buffer unchanged.
	 */
	private long busRx(int size, int[] buffer) {
		int retValue;
		
		byte[] tmpBuffer = new byte[size];
		retValue = connection.bulkTransfer(epRead, tmpBuffer, size, TIMEOUT);
		
        if(retValue != size) {
        	Log.d(TAG, "butRx error = 0x" + Long.toHexString(0x03000400L));
            return 0x03000400L;
        }
        
        for(int i=0;i<size;i++)
			buffer[i] = tmpBuffer[i];

		return 0;
	}
	
	private long busRxData(int size, int[] buffer){
		return 0;
	}
	
	/**
	 * The narrowing cast keeps only the low 8 bits of each entry, which is why callers can leave
	 * unmasked ints in the frame. A short write returns 0x03000200.
	 */
	private long busTx(int size, int[] buffer) {
		int retValue;
		
		byte[] tmpBuffer = new byte[size];
		for(int i=0;i<size;i++)
			tmpBuffer[i] = (byte)buffer[i];
		
		retValue = connection.bulkTransfer(epWrite, tmpBuffer, size, TIMEOUT);
		
		if (retValue != size){
			Log.d(TAG, "butTx error = 0x" + Long.toHexString(0x03000200L));
			return 0x03000200L;
		}
		
		return 0;
	}
	
	/**
	 * Reply layout: length byte, two header bytes, payload, and two checksum bytes, where
	 * buffer[2] is a status byte. The checksum covers buffer[1..size-3]. Example with length 4:
	 * size is 9, buffer[1..6] form three words and buffer[7..8] are compared. The payload is then
	 * at buffer[3..6] and size becomes 7.
	 */
	private long removeChecksum(int[] size, int[] buffer) {
		long tempValue = 0;
		long tempReceive = 0;
		boolean odd = false;
		
		// size-3 is the number of covered bytes; an odd count pads the last one like addChecksum
		// does.
		odd = ((size[0] - 3) % 2) > 0;

		for (int index = 0; index < ((size[0] - 3) / 2); index++) {
			tempValue += ((buffer[index * 2 + 1] << 8) & 0xFF00) + (buffer[index * 2 + 2] & 0xFF);
		}

		if(odd) {
			tempValue += (buffer[size[0] - 3] << 8) & 0xFF00;
		}

		tempValue = (~tempValue) & 0xFFFF;
		// The received checksum is the last two bytes, high byte first.
		tempReceive = (((buffer[size[0] - 2] << 8) & 0xFF00) + (buffer[size[0] - 1] & 0xFF));

		if(tempValue != tempReceive) {
			// A mismatch returns 54 before the status byte is looked at, so callers copy no
			// payload.
			return 54;
		}

		// a non-zero status byte in the reply becomes the error code
		tempValue = 0;
		// The status byte is masked, since busRx sign-extends values of 0x80 and above.
		if((buffer[2] & 0xFF)>0) {
			// A device status of 0x05 therefore yields 0x01000005; a zero status leaves the result
			// 0.
			tempValue |= 0x01000000;
			tempValue |= buffer[2] & 0xFF;
		}

		// After stripping, buffer[0] holds the covered byte count and size[0] excludes the
		// checksum.
		buffer[0] = size[0] - 3;
		size[0] -= 2;

		return tempValue;
	}
	
	/**
	 * Returns 0 once a listed device is opened and its interface 0 is claimed. It returns
	 * 0x06000001 when no USB device is attached at all or one entry is null, and 0x06000002 when
	 * attached devices exist but none could be opened.
	 */
	public long initial(UsbManager usbManager, Context context, int resId) {
		int productId, vendorId, xmlProductId, xmlVendorId;
		String string;
		ArrayList<ID> list = new ArrayList<ID>();
		
		XmlResourceParser xmlResourceParser = context.getResources().getXml(resId);
		try {
			// Walks the parser events and keeps one ID per usb-device start tag; other tags are
			// ignored.
			for(xmlResourceParser.next(); xmlResourceParser.getEventType() != XmlPullParser.END_DOCUMENT; xmlResourceParser.next()) {
				if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
					string = xmlResourceParser.getName();
					if(string.equals("usb-device")) {
						AttributeSet attrSet = Xml.asAttributeSet(xmlResourceParser);
						// Attribute values go through Integer.parseInt, so they must be written as
						// decimal numbers.
						xmlVendorId = Integer.parseInt(attrSet.getAttributeValue(null, "vendor-id"));
						xmlProductId = Integer.parseInt(attrSet.getAttributeValue(null, "product-id"));
						
						list.add(new ID(xmlVendorId, xmlProductId));
						
						Log.v(TAG, "support vendorId = 0x" + Integer.toHexString(xmlVendorId)
								+ ", productId = 0x" + Integer.toHexString(xmlProductId));
					}
				}
			}
		} catch (XmlPullParserException e) {
			// On a parse error the list keeps the entries read so far, and the device search below
			// still runs with them.
			Log.v(TAG, e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.v(TAG, e.toString());
			e.printStackTrace();
		} finally {
			// The parser is closed on every path before the device search begins.
			xmlResourceParser.close();
		}

		UsbDevice usbDevice;
		UsbInterface usbInterface;
		Iterator<UsbDevice> iterator = usbManager.getDeviceList().values().iterator();
		// An empty device map skips straight to the else branch and its 0x06000001 result.
		if(iterator.hasNext()) {
			for(; iterator.hasNext();) {
				usbDevice = (UsbDevice)iterator.next();
				if(usbDevice == null) {
					Log.v(TAG, "Device is null");
					return 0x06000001L;
				}
				
				vendorId = usbDevice.getVendorId();
				productId = usbDevice.getProductId();
				
				Log.v(TAG, "device vendorId = 0x" + Integer.toHexString(vendorId)
						+ ", productId = 0x" + Integer.toHexString(productId));
					
				// Each device is compared with every listed pair, and a match attempts an open. A
				// duplicate pair only matters if the first attempt failed.
				for(int index = 0; index < list.size(); index++) {
					if(vendorId == list.get(index).vid && productId == list.get(index).pid) {
						Log.v(TAG, "Device is found");
						
						// Only interface 0 is used, and its endpoints are assigned by index rather
						// than by direction.
						usbInterface = usbDevice.getInterface(0);
						for(int j = 0;j< usbInterface.getEndpointCount();j++){
							UsbEndpoint ep = usbInterface.getEndpoint(j);
							
							Log.v(TAG,"EP(" + j + ")"
									+ ", addr = 0x" + Integer.toHexString(ep.getAddress())
									+ ", attr = " + ep.getAttributes()
									+ ", dir = " + ep.getDirection()
									+ ", num = " + ep.getEndpointNumber()
									+ ", intval = " + ep.getInterval()
									+ ", maxSize =" + ep.getMaxPacketSize());

							if(j==0){
								epRead = usbInterface.getEndpoint(j);
							}
							else if(j==1){
								epWrite= usbInterface.getEndpoint(j);
							}
							else if (j==2){
								ep4TSRead = usbInterface.getEndpoint(j);
							}
						}
						
						// Passing true to claimInterface lets Android detach any kernel driver
						// that holds the interface.
						connection = usbManager.openDevice(usbDevice);
						if ((connection!= null) && connection.claimInterface(usbInterface, true))
							return 0;
						// A failed open or claim releases the connection and the search goes on
						// with later entries and devices.
						if (connection != null) {
							connection.close();
							connection = null;
						}
					}
				}
			}
			Log.v(TAG, "Either PID or VID is wrong");
			return 0x06000002L;
		}else  {
			string = "This Android device does not meet the system requirements";
		}
		
		Log.v(TAG, string);
		return 0x06000001L;
	}
	
	/**
	 * Sends rData in frames of 57 data bytes each, with no reply read between frames. Example for
	 * length 130: two full frames carry rData[0..113], then a final frame carries the 16-byte
	 * remainder rData[114..129]. Each frame uses the next sequence value. Returns the first error,
	 * or 0 when every frame was sent or length is 0.
	 */
	public synchronized long loadFirmware(int length, int[] rData) {
		int offset = 0;
		int retries = 0;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		long status = 0;
		// 57 is MAIL_BOX_SIZE less 6: one length byte, three header bytes and two checksum bytes.
		int winPartitions = length / (MAIL_BOX_SIZE - 6);
		int residual = length % (MAIL_BOX_SIZE - 6);
		
		int command = buildCommand(Command_FW_DOWNLOAD , 0, 0);		
		for( int loop = 0;loop < winPartitions; loop++) {
			// Each frame is rebuilt from index 1, because buffer[0] is written by addChecksum.
			offset=0; 						// for B/C  
			
			// Command 
			buffer[offset + 0 + 1] = command >> 8;
			buffer[offset + 1 + 1] = command;
			buffer[offset + 2 + 1] = sequence++;
				
		  	// Data 
			for( int i = 0;i < MAIL_BOX_SIZE- 6; i++) {
				buffer[offset + 3 + 1 + i] = rData[i + loop * (MAIL_BOX_SIZE - 6)];
			}
			// 61 is 1 + 3 + 57, which grows to 63, exactly MAIL_BOX_SIZE, once the checksum is
			// added.
			size[0] = 61;
				
			status = addChecksum(size, buffer);
			if(status > 0) return status;
			
			// Tx 
			retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
			retries = size[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
			offset = 0;
			for(int maxPacket = 1;maxPacket <= retries; maxPacket++) {
		  		if(size[0] > Bus_MAX_WRITE_SIZE)
					status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
				else
					status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
				
				if(status > 0) 
					return status;
		  		
				// Advancing by a full chunk and shrinking size keeps the next chunk starting where
				// the previous one ended.
				offset  += Bus_MAX_WRITE_SIZE ;
				size[0] -= Bus_MAX_WRITE_SIZE ;
			}
	 	}
		
	 	if( residual > 0)  {
			offset  = 0;
			
			// Command 
			buffer[offset + 0 + 1] = command >> 8;
			buffer[offset + 1 + 1] = command;
			buffer[offset + 2 + 1] = sequence++;

		  	// Data 
			for( int i = 0;i < residual ; i++) {
				buffer[offset + 3 + 1 + i] = rData[i + winPartitions * (MAIL_BOX_SIZE - 6)];
			}
			
		  	// The remainder frame is residual + 4 bytes before the checksum, for example 20 for 16
		  	// bytes, which becomes 22 after it.
		  	size[0] = residual + 4;
			status = addChecksum(size, buffer);
			if(status > 0) return status;
			
			// Tx 
			retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
			retries = size[0] /  Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
			offset = 0;
			for(int maxPacket = 1;maxPacket <= retries; maxPacket++) {
		  		if(size[0] > Bus_MAX_WRITE_SIZE)
					status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
				else
					status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
				
				if(status > 0) 
					return status;
		  		
				offset  += Bus_MAX_WRITE_SIZE ;
				size[0] -= Bus_MAX_WRITE_SIZE ;
			}
	  	}	 
		
		return status;
	}
	
	/**
	 * The request carries length, chip, mode and a 16-bit page number, and the reply carries
	 * length data bytes. Returns 57 for a length above 58, 54 on a checksum mismatch, and
	 * 0x01000000 or the device status for a non-zero status byte.
	 */
	public synchronized long readEepromValues(int deviceAddr, int chip, int pageNum, int mode, int length, int[] rData) {
		int offset, retries;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		long status = 0;
		
		// A zero length returns success without any bus traffic or sequence use.
		if(length==0)	return 0;
		
		// receive packet 
		if((length + 5)  > Bus_MAX_READ_SIZE + 1)   					
			return 57;
	  	
		// This check limits length to 58, so the 63-byte reply always fits.
		if((length + 5) > MAIL_BOX_SIZE) 
			return 57;

		offset = 0;
		// deviceAddr goes into the command above bit 12 through buildCommand.
		int command = buildCommand(Command_REG_EEPROM_READ, 0, deviceAddr);
		
		// Command // for B/C  // Sequence 
		buffer[offset + 0 + 1] = command >> 8;
		buffer[offset + 1 + 1] = command;
		buffer[offset + 2 + 1] = sequence++;

		// Data 
		buffer[offset + 3 + 1] = length; 								// Size
		buffer[offset + 4 + 1] = chip;									// Chip Slave address 
		buffer[offset + 5 + 1] = mode;
		// busTx drops the bits above the low 8, so this byte carries only bits 8 to 15 of the page
		// number.
		buffer[offset + 6 + 1] = pageNum >> 8;							// Page Number high byte
		buffer[offset + 7 + 1] = pageNum;								// Page Number low byte
		
		
		// 9 covers the length byte, three header bytes and five data bytes.
		size[0] =9;
			
		status = addChecksum(size, buffer);
		if(status > 0) 
			return status;

		// Tx
		retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
		retries = size[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
		offset = 0;
		for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
			if(size[0] > Bus_MAX_WRITE_SIZE)
				status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
			else
				status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
	  		if(status > 0) 
	  			return status;
	  		
	  		offset  += Bus_MAX_WRITE_SIZE ;
			size[0] -= Bus_MAX_WRITE_SIZE ;
	 	}
		
		// Rx 
	  	size[0] =(length + 5); 
	  	// The reply is the length byte, two header bytes, the data and two checksum bytes, which
	  	// is length + 5.
	  	status = busRx(size[0], buffer);
	  	if(status > 0) 
	  		return status;

	  	// Remove Checksum 
	  	status = removeChecksum(size, buffer);
	  	if(status > 0) 
	  		return status;

	  	offset = 0;
	  	for(int maxPacket = 0; maxPacket < length; maxPacket++) {
	  		// Bytes are masked with 0xFF, so values of 0x80 and above come back unsigned.
	  		rData[offset++] = buffer[maxPacket + 3] & 0xFF;
	  	}
			 
		return status;
	}
	
	/**
	 * Reads length bytes of register data starting at the 32-bit address start. Unlike
	 * readEepromValues, a zero length is an error (57) here. Sizes above 4 return 67, and lengths
	 * above 58 return 57.
	 */
	public synchronized long readRegisters(int deviceAddr, int mode, int start, int size, int length, int[] rData) {
		int offset, retries;
		int[] buffer = new int[255];
		int[] packetSize = new int[1];
		
		long status;
		
		if(length==0)	return 57;
		if(size>4)return 67;

		
		// receive packet 
		if((length + 5)  > Bus_MAX_READ_SIZE + 1)   					
			return 57;
	  	
		if((length + 5) > MAIL_BOX_SIZE) 
			return 57;

		offset = 0;
		// mode is passed as buildCommand's number, so it shares the bits above bit 12 with
		// deviceAddr.
		int command = buildCommand(Command_REG_DEMOD_READ, mode, deviceAddr); 

		// Command // for B/C  // Sequence  
		buffer[offset + 0 + 1] = command >> 8;
		buffer[offset + 1 + 1] = command;
		buffer[offset + 2 + 1] = sequence++;

		// Data 
		buffer[offset + 3 + 1] = length;
		buffer[offset + 4 + 1] = size;
		// The address goes out big-endian, starting with its highest byte.
		buffer[offset + 5 + 1] = (start >> 24) & 0xFF; // Register Offset H  
		buffer[offset + 6 + 1] = (start >> 16) & 0xFF; // Register Offset M  
		buffer[offset + 7 + 1] = (start >> 8) & 0xFF;  // Register Offset L  
		buffer[offset + 8 + 1] = (start) & 0xFF;   
		// 10 covers the length byte, three header bytes, length, size and four address bytes.
		packetSize[0] =10;
		
		status = addChecksum(packetSize, buffer);
		if(status > 0) 
			return status;

		// Tx 
		retries = packetSize[0] % (Bus_MAX_WRITE_SIZE + 1);
		retries = packetSize[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
		offset = 0;
		for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
			if(packetSize[0] > Bus_MAX_WRITE_SIZE)
				status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
			else
				status = busTx(packetSize[0], Arrays.copyOfRange(buffer, offset, offset+packetSize[0]));
	  		if(status > 0) 
	  			return status;
	  		
	  		offset  += Bus_MAX_WRITE_SIZE ;
			packetSize[0] -= Bus_MAX_WRITE_SIZE ;
	 	}
		
		// Rx 
	  	packetSize[0] =(length + 5);
	  	// Like the EEPROM read, this expects exactly length + 5 reply bytes; busRx returns
	  	// 0x03000400 for any other count.
	  	status = busRx(packetSize[0], buffer);
	  	if(status > 0) 
	  		return status;

	  	// Remove Checksum 
	  	status = removeChecksum(packetSize, buffer);
	  	if(status > 0) 
	  		return status;

	  	offset = 0;
	  	for(int maxPacket = 0; maxPacket < length; maxPacket++) {
	  		rData[offset++] = buffer[maxPacket + 3] & 0xFF;
	  	}
			 
		return status;
	}
	
	/**
	 * Sends the reboot frame and reads no reply, so a 0 result only means the write completed.
	 */
	public synchronized long reboot(int id) {
		long status;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		int command = buildCommand(Command_REBOOT , 0, id);   

		// Command  / for B/C   / // Sequence 
		buffer[0 + 1] = command >> 8;
		buffer[1 + 1] = command;
		buffer[2 + 1] = sequence++;
 
		size[0] = 4;	
	  		
		status = addChecksum(size, buffer);
		if(status > 0) return (status);

		// Passing the whole buffer works because busTx sends only its first size entries.
		status = busTx(size[0], buffer);
		if(status > 0) return (status);
		
		return status;
	}
	
	/**
	 * Sends a data-read request with a 24-bit length and a 24-bit offset. A zero length returns 0
	 * before any frame is sent.
	 */
	public synchronized long receiveData(int offset, int length, int[] rData){
		int position;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		long status = 0;
		
		if(length==0)return 0;
		position = 0;
		
		int command = buildCommand(Command_DATA_READ , 0, 0);   

		// Command // for B/C  // Sequence  
		buffer[position + 0 + 1] = command >> 8;
		buffer[position + 1 + 1] = command;
		buffer[position + 2 + 1] = sequence++;
		
		// Data 
		buffer[position + 3 + 1] = (length >> 16) & 0xFF; // Size  
		buffer[position + 4 + 1] = (length >> 8) & 0xFF;  // Size 
		buffer[position + 5 + 1] = (length) & 0xFF;   	  // Size
		buffer[position + 6 + 1] = (offset >> 16) & 0xFF; // Offset  
		buffer[position + 7 + 1] = (offset >> 8) & 0xFF;  // Offset  
		buffer[position + 8 + 1] = (offset) & 0xFF;   	  // Offset  
		// 10 covers the length byte, three header bytes and the six data bytes.
		size[0] = 10;
		status = addChecksum(size, buffer);
		if(status > 0) return status;

		// Tx
		status = busTx(size[0], buffer);
		if(status > 0) return status;
		

		// Rx  
	  	status = busRxData(length, rData);
		return status;
	}
		
	/**
	 * Sends command with txDataSize bytes from txData and reads back rxBufSize bytes into rxBuf.
	 * txDataSize may be at most 57 and rxBufSize at most 58; larger values return 57 before
	 * anything is sent.
	 */
	public synchronized long sendCommand(int command, int id, int number, int txDataSize, int[] txData, int rxBufSize, int[] rxBuf) {
		int offset, retries;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		long status = 0;
		
		// 6 covers the length byte, three header bytes and the checksum, so txDataSize is at most
		// 57.
		if(txDataSize+6 > MAIL_BOX_SIZE) 
			return 57;

		// receive packet
		if((rxBufSize + 5)   > Bus_MAX_READ_SIZE + 1)
			return 57;

		if((rxBufSize + 5) > MAIL_BOX_SIZE) 
			return 57;
		
		// With no payload the frame is just the header, so size is 4 and becomes 6 after the
		// checksum.
		if(txDataSize == 0) {
			offset = 0;
			// The command parameter is overwritten with the value combined with number and id.
			command = buildCommand(command, number, id);

			// Command  / for B/C    // Sequence
			buffer[offset + 0 + 1] = command >> 8;
			buffer[offset + 1 + 1] = command;
			buffer[offset + 2 + 1] = sequence++;

			size[0] = 4;
			status = addChecksum(size, buffer);
			if(status > 0) 
				return status;

			// Tx
			retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
			retries = size[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
			offset = 0;
			for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
					if(size[0] > Bus_MAX_WRITE_SIZE)
						status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
					else
						status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
			  		if(status > 0) 
			  			return status;
			  		
			  		offset  += Bus_MAX_WRITE_SIZE ;
					size[0] -= Bus_MAX_WRITE_SIZE ;
			 	}
		} else	{
			offset = 0;
			command = buildCommand(command, number, id);

			// Command  /for B/C     
			buffer[offset + 0 + 1] = command >> 8;
			buffer[offset + 1 + 1] = command;
			buffer[offset + 2 + 1] = sequence++;

			for( int i = 0;i < txDataSize ; i++) {
				// txData is copied unmasked; busTx later keeps only the low byte of each entry.
				buffer[offset + 3 + 1 + i] = txData[i];
			}
		  	
			// The total is the length byte and three header bytes plus the payload.
			size[0] = txDataSize + 4; // Total size // B/C 

			status = addChecksum(size, buffer);
			if(status > 0) 
				return status;

			// Tx
			retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
			retries = size[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
			offset = 0;
			for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
				if(size[0] > Bus_MAX_WRITE_SIZE)
					status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
				else
					status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
		  		if(status > 0) 
		  			return status;
		  		
		  		offset  += Bus_MAX_WRITE_SIZE ;
				size[0] -= Bus_MAX_WRITE_SIZE ;
		 	}
		}
		
		// Rx  
	  	size[0] = (rxBufSize + 5);                   
	  	// With rxBufSize 0 the reply is 5 bytes: the length byte, two header bytes and the
	  	// checksum, so only the status is checked.
	  	status = busRx(size[0], buffer);
	  	if(status > 0) 
	  		return status;

	  	// Remove Checksum 
	  	status = removeChecksum(size, buffer);
	  	if(status > 0) 
	  		return status;
	  	
		// Only rxBufSize bytes are copied, so a zero rxBufSize leaves rxBuf untouched and it may
		// be empty.
		if(rxBufSize > 0) {
			offset = 0;
			for(int maxPacket = 0 ;maxPacket < rxBufSize; maxPacket++) {
				rxBuf[offset++] = buffer[maxPacket + 3] & 0xFF;
			}
		}

		// At this point status is the 0 that removeChecksum returned.
		return status;
	}
	
	/**
	 * Writes length bytes from wData to the given chip, mode and page, then checks a 5-byte status
	 * reply. A zero length returns 0 without sending.
	 */
	public synchronized long writeEepromValues(int deviceAddr, int chip, int pageNum, int mode, int length, int[] wData) {
		int offset, retries;
		int[] buffer = new int[255];
		int[] size = new int[1];
		
		long status = 0;
		
		if(length==0)	return 0;

		// receive packet // + 3 + 2   
		if((length + 11)> MAIL_BOX_SIZE) 
			return 57;

		// The check just above limits length to 52, because the frame is 9 + length bytes plus 2
		// checksum bytes.
		offset = 0;
		int command = buildCommand(Command_REG_EEPROM_WRITE, 0, deviceAddr);

		// Command // for B/C  // Sequence 
		buffer[offset + 0 + 1] = command >> 8;
		buffer[offset + 1 + 1] = command;
		buffer[offset + 2 + 1] = sequence++;
	  		
		// Data 
		buffer[offset + 3 + 1] = length;             		// Size
		buffer[offset + 4 + 1] = chip;			  			// Chip Slave address 
		buffer[offset + 5 + 1] = mode;
		buffer[offset + 6 + 1] = pageNum >> 8;				// Page Number high byte
		buffer[offset + 7 + 1] = pageNum;					// Page Number low byte

		// Tx data 
	  	for( int i = 0;i < length ; i++) {
			// Data follows the five parameter bytes, from buffer[9] on.
			buffer[offset + 8 + 1 + i] = wData[i]; 
		}

 		// The frame is 9 + length bytes, which becomes 11 + length after the checksum and at most
 		// 63.
 		size[0] = 9 + length;
		status = addChecksum(size, buffer);
		if(status > 0) return status;

		// Tx
		retries = size[0] % (Bus_MAX_WRITE_SIZE + 1);
		retries = size[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
		offset = 0;
		for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
			if(size[0] > Bus_MAX_WRITE_SIZE)
				status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
			else
				status = busTx(size[0], Arrays.copyOfRange(buffer, offset, offset+size[0]));
	  		if(status > 0) 
	  			return status;
	  		
	  		offset  += Bus_MAX_WRITE_SIZE ;
			size[0] -= Bus_MAX_WRITE_SIZE ;
	 	}
		
	  	// Rx  
	  	size[0] = 5;
	  	// The 5-byte reply carries no data; removeChecksum returns its status as 0 or 0x01000000
	  	// plus the status byte.
	  	status = busRx(size[0], buffer);
	  	if(status > 0) 
	  		return status;

		// Remove Checksum
	 	status = removeChecksum(size, buffer);
		if(status > 0) 
			return status;
		
		return status;
	}
	
	/**
	 * Writes length bytes from wData starting at the 32-bit register address start, then checks a
	 * 5-byte status reply. A zero length returns 57, a size above 4 returns 67, and a length above
	 * 51 returns 57.
	 */
	public synchronized long writeRegisters(int deviceAddr, int mode, int start, int size, int length, int[] wData) {
		int offset, retries;
		int[] buffer = new int[255];
		int[] packetSize = new int[1];
		
		long status;
		
		if(length==0)	return 57;
		if(size>4)		return 67;
	
		// receive packet  // + 3 + 2   
		if((length + 12)> MAIL_BOX_SIZE)
			return 57;

		offset = 0;
		// As in readRegisters, mode and deviceAddr both enter the command through buildCommand.
		int command = buildCommand(Command_REG_DEMOD_WRITE, mode, deviceAddr);    

		// Command  // for B/C  // Sequence 
 
		buffer[offset + 0 + 1] = command >> 8;
		buffer[offset + 1 + 1] = command;				
		buffer[offset + 2 + 1] = sequence++;			
	
		buffer[offset + 3 + 1] = length;              // Size
		buffer[offset + 4 + 1] = size;				  // Size
		// These shifts are not masked, but busTx keeps only the low 8 bits of each entry, so the
		// wire bytes match the masked ones readRegisters sends.
		buffer[offset + 5 + 1] = (start >> 24);       // Register Offset                  
		buffer[offset + 6 + 1] = (start >> 16);       // Register Offset H                  
		buffer[offset + 7 + 1] = (start >> 8);        // Register Offset L
		buffer[offset + 8 + 1] = (start);

		for( int i = 0;i < length ; i++) {
			// Data follows the six parameter bytes, from buffer[10] on.
			buffer[offset + 9  + i + 1] = wData[i];
	  	}
			
 		// 10 + length grows to 12 + length with the checksum, so the check at the top limits
 		// length to 51.
 		packetSize[0] = length + 10;
		status = addChecksum(packetSize, buffer);
		if(status > 0) return status;

		// Tx 
		retries = packetSize[0] % (Bus_MAX_WRITE_SIZE + 1);
		retries = packetSize[0] / Bus_MAX_WRITE_SIZE + (retries > 0 ? 1 : 0);
		offset = 0;
		for(int maxPacket = 1; maxPacket <= retries; maxPacket++) {
			if(packetSize[0] > Bus_MAX_WRITE_SIZE)
				status = busTx(Bus_MAX_WRITE_SIZE, Arrays.copyOfRange(buffer, offset, offset+Bus_MAX_WRITE_SIZE));
			else
				status = busTx(packetSize[0], Arrays.copyOfRange(buffer, offset, offset+packetSize[0]));
	  		if(status > 0) 
	  			return status;
	  		
	  		offset  += Bus_MAX_WRITE_SIZE ;
			packetSize[0] -= Bus_MAX_WRITE_SIZE ;
	 	}

	  	// Rx  
	  	packetSize[0] = 5;		
	  	// Only a status reply comes back; its checksum and status byte decide the result.
	  	status = busRx(packetSize[0], buffer);
	  	if(status > 0) 
	  		return status;

	  	// Remove Checksum
	  	status = removeChecksum(packetSize, buffer);
		if(status > 0) 
			return status;
	  	
		return status;	

	}

}
