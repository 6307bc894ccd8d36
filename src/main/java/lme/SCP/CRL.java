/*
 * Models a resource locator as a directory path plus a name. The name can be built from four
 * numeric ids packed into six bytes and converted to text by NumberUtil.bytesToHex, and the static
 * getters unpack the same byte positions from such a name. fullCRL joins path and name back into
 * one string.
 */
package lme.SCP;

import com.melronia.util.NumberUtil;
import com.melronia.util.Util;

public class CRL {
	public String path = "";
	public String name = "";
	
	
	public CRL(String path, int domain_id, int device_id, int ape_id, int cluster_item_id) {
		// Byte layout: 0-1 hold domain_id big-endian, 2-3 hold device_id, 4 holds ape_id and 5
		// holds cluster_item_id; bits above 16 (or 8) are dropped, so domain_id 0x1234 gives bytes
		// 0x12, 0x34.
		byte[] cBuf = new byte[6];
		
		cBuf[0] = (byte)(domain_id >> 8);
		cBuf[1] = (byte)(domain_id & 0xff);
		cBuf[2] = (byte)(device_id >> 8);
		cBuf[3] = (byte)(device_id & 0xff);
		cBuf[4] = (byte)(ape_id & 0xff);
		cBuf[5] = (byte)(cluster_item_id & 0xff);
		
		this.name = NumberUtil.bytesToHex("", cBuf);
		
		// A null or empty path leaves path as "".
		if(path != null && path.length() > 0) {
			this.path = path.substring(0);
		}
	}
	
	public CRL(String path, String name) {
		this.path = path.substring(0);
		this.name = name.substring(0);
	}
	
	public CRL(String crl) throws SCPException {
		int distance;
		
		if(crl == null || crl.length() == 0) {
			throw new SCPException(SCPException.ERROR, "CRL string is null");
		}
		
		// When a '/' is found, path keeps everything up to and including it and name gets the
		// rest, so fullCRL rebuilds the input string; without a '/', the whole string is the name
		// and path stays "".
		distance = Util.IndexOfLast(crl, '/');
		if(distance == -1) {
			name = crl.substring(0);
		}
		else {
			this.path = crl.substring(0, distance + 1);
			name = crl.substring(distance + 1);
		}
	}
	
	public String fullCRL() {
		return path + name;
	}
	
	/**
	 * Reads bytes 0 and 1 of the parsed name as a big-endian value, mirroring the constructor's
	 * packing; returns -1 when Util.hexStringToBytes gives null.
	 */
	static public int getDomainId(String crl) {
		byte[] bytes = Util.hexStringToBytes(crl);
		
		if(bytes == null) {
			return -1;
		}
		int domainId =  (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
		
		return domainId;
	}
	
    static public int getDevId(String crl){
        byte[] bytes = Util.hexStringToBytes(crl);

        if(bytes == null) {
            return -1;
        }
        int devId =  (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);

        return devId;
    }

	/**
	 * Byte 4 is masked to an unsigned value from 0 to 255.
	 */
	static public int getApeId(String crl) {
		byte[] bytes = Util.hexStringToBytes(crl);
		
		if(bytes == null) {
			return -1;
		}
		int apeId =  bytes[4] & 0xff;
		
		return apeId;
	}
	
	static public int getCItemId(String crl) {
		byte[] bytes = Util.hexStringToBytes(crl);
		
		if(bytes == null) {
			return -1;
		}
		int cItemId =  bytes[5] & 0xff;
		
		return cItemId;
	}
}
