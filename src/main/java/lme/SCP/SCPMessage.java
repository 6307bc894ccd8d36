/*
 * Models one protocol message: header fields, options keyed by option number and an optional
 * payload. It decodes from bytes and encodes back using the layout drawn below. The building
 * constructors take a fresh id from SCP.genMessageId and a random two-byte token, and split a URI
 * string into host, port, path and query options. getBytes sizes the whole array before filling
 * it, so each SCPOption's getSize must agree with its getBytes. Getters, setters and the print
 * methods read the same fields.
 */
package lme.SCP;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/*
 *   0                   1                   2                   3
     0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   |Ver| T |  TKL  |      Code     |          MessageID            |
   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   | Option Delta  | Option Length |   Option Value
   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   |1 1 1 1 1 1 1 1|    Payload    |
   +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

public class SCPMessage {
	private static final String TAG = "SCPMessage";
	public long ltag = 0;	 // Large tag(64 bit)
	
	// header
	private int version = SCP.VERSION; // 2 bit
	public int mtype = SCP.MT_CON;	// 2 bit  // message types
	public int method = SCP.REQ_PUT; // 8 bit
	/**
	 * Set only by the URI-taking constructor; decode leaves it "".
	 */
	public String cri = "";
	public int cformat = SCP.CONTENT_TEXT;
	/**
	 * Null means no payload, and getBytes then writes no 0xff marker.
	 */
	private byte[] mContent = null;
	private int mId = 0;
	private int mToken = 0;
	private int tokenLength = 2; // 4 bit
	
	// options
	private Map<Integer, SCPOption> optionList = new HashMap<Integer, SCPOption>();
	
	/**
	 * Needs at least 4 header bytes. It then reads the token, then options until a 0xff byte or
	 * the end of data, then everything after the marker as payload. Only the first bufLength bytes
	 * of buf are read.
	 */
	private void decode(byte[] buf, int bufLength) throws SCPException {
		Log.i(TAG, "decode start" + bufLength);
		int index = 0;
		
		if(bufLength - index < 4) {
			throw new SCPException(SCPException.ERROR, "No enough data for SCP header.");
		}
		
		// MT and TKL field;
		int b = buf[index] & 0xff;
		// For example, a first byte of 0x52 (0101 0010) gives version 1, type 1 (NON) and token
		// length 2.
		this.version = (b & 0xc0) >> 6; // 1100 0000
		this.mtype = (b & 0x30) >> 4;  // 0011 0000
		this.tokenLength = b & 0x0f;   // 0000 1111 
		
		// Method field;
		b = buf[index + 1] & 0xff;
		this.method = b;
		
		// MessageId field;
		this.mId = (buf[index + 2] & 0xff) << 8;
		this.mId += (buf[index + 3] & 0xff);
		
		// token field;
		if (this.tokenLength > 0 && this.tokenLength + index + 4 <= bufLength) {
			this.mToken = 0;
			for(int tI = 0;tI < this.tokenLength; tI++) {
				// Token bytes are read big-endian: 0x12 then 0x34 give 0x1234.
				this.mToken <<= 8;
				this.mToken |= (buf[index + 4 + tI] & 0xff); 
			}
		}
		
		index += 4 + this.tokenLength;
		
		// option field
		int optionNum = 0;
		// The option header byte holds the delta in its high nibble and the length in its low
		// nibble; the values 13 and 14 mean one or two extension bytes follow.
		while(index < bufLength) {
			b = buf[index] & 0xff;

			// payload marker
			if (b == 0xff)
						break;

			// detect option delta and length
			int optDelta = (b >> 4) & 0x0000000f;
			int optLength = b & 0x0000000f;
			int optDeltaLen = 0;
			int optLengthLen = 0;
			
			if(optDelta == 13) {
				optDeltaLen = 1;
				requireOptionBytes(index + 1 + optDeltaLen, bufLength);
				// The value is 13 plus the extension byte; for example, an extension of 2 gives
				// delta 15.
				optDelta = 13 + (buf[index + 1] & 0xff);
			}
			else if(optDelta == 14) {
				optDeltaLen = 2;
				requireOptionBytes(index + 1 + optDeltaLen, bufLength);
				// The value is 269 plus a two-byte extension stored low byte first, matching what
				// SCPOption.getBytes writes.
				optDelta = 269 + (buf[index + 1] & 0xff) + ((buf[index + 2] & 0xff) << 8);
			}
			
			// Deltas accumulate into absolute option numbers: deltas 3 then 8 give options 3
			// (URI_HOST) and 11 (URI_PATH).
			optionNum += optDelta;
			
			if(optLength == 13) {
				optLengthLen = 1;
				requireOptionBytes(index + 1 + optDeltaLen + optLengthLen, bufLength);
				optLength = 13 + (buf[index + 1 + optDeltaLen] & 0xff);
			}
			else if(optLength == 14) {
				optLengthLen = 2;
				requireOptionBytes(index + 1 + optDeltaLen + optLengthLen, bufLength);
				optLength = 269 + (buf[index + 1 + optDeltaLen] & 0xff) + ((buf[index + 2 + optDeltaLen] & 0xff) << 8);
			}
			
			// Checks that the value bytes lie within bufLength before SCPOption copies them, so
			// truncated input raises SCPException instead of reading past the data.
			requireOptionBytes(index + 1 + optDeltaLen + optLengthLen + optLength, bufLength);
			
			SCPOption option = new SCPOption(optionNum, buf, (index + 1 + optDeltaLen + optLengthLen), optLength);
			this.optionList.put(optionNum, option);
			
			index += 1 + optDeltaLen + optLengthLen + optLength; 
			
			Log.i(TAG, "decode i" + index);
		}
		
		//payload field
		Log.i(TAG, "buf" + (index < buf.length ? buf[index] : -1) + "i:" + index);
		// A payload is read only after the 0xff marker; a marker with nothing after it leaves
		// mContent null.
		if(index < bufLength && (buf[index] & 0xff) == 0xff) {
			index += 1;
			int contentLen = bufLength - index;
			
			if(contentLen > 0) {
				Log.i(TAG, "mContent\n");
				this.mContent = new byte[contentLen];
				System.arraycopy(buf, index, this.mContent, 0, contentLen);
			}
		}
	}
	
	/**
	 * end is one past the last byte that must be present.
	 */
	private static void requireOptionBytes(int end, int bufLength) throws SCPException {
		if(end > bufLength) {
			throw new SCPException(SCPException.ERROR, "No enough data for SCP option.");
		}
	}
	
	/**
	 * Writes the token big-endian into bytes 4 onward, so token 0x1234 with length 2 gives
	 * bytes[4]=0x12 and bytes[5]=0x34, matching decode.
	 */
	private byte[] getHeaderBytes() {
		int len = getHeaderSize();
		if(len == SCP.EMPTY_MSG) {
			return null;
		}
		
		byte[] bytes = new byte[len];
		
		// MT, TKL, CODE, MESSAGE ID;
		bytes[0] = (byte)((this.version << 6) | (this.mtype << 4) | this.tokenLength);
		bytes[1] = (byte) this.method;
		bytes[2] = (byte) (this.mId >> 8);
		bytes[3] = (byte) (this.mId & 0xff);
		
		int token = this.mToken;
		for(int tI = tokenLength - 1; tI >= 0; tI--) {
			bytes[4 + tI] = (byte) (token & 0xff);
			token = token >> 8;
		}
		
		return bytes;
	}
	
	private int getHeaderSize() {
		return 4 + this.tokenLength;
	}
	
	private byte[] getOptionBytes() {
		int len = getOptionSize();
		if(len == SCP.EMPTY_MSG) {
			return null;
		}
		
		byte[] bytes = new byte[len];
		
		// The TreeMap orders options by ascending number, so each delta from prevOptionNum is zero
		// or positive. An option numbered 0 returns null and is skipped without moving
		// prevOptionNum, just as getSize counts it as 0.
		Map<Integer, SCPOption> sortedOptionList = new TreeMap<Integer, SCPOption>();
		sortedOptionList.putAll(optionList);
		
		int pos = 0;
		int prevOptionNum = 0;
		for(Map.Entry<Integer, SCPOption> entry:sortedOptionList.entrySet()) {
			SCPOption option = entry.getValue();
			
			byte[] opt_bufs = option.getBytes(prevOptionNum);
			
			if(opt_bufs != null) {
				System.arraycopy(opt_bufs, 0, bytes, pos, opt_bufs.length);
				prevOptionNum = option.opt_number;
				pos += opt_bufs.length;
			}
		}
		
		return bytes;
	}
	
	/**
	 * Must walk the options in the same order, with the same previous-number rule, as
	 * getOptionBytes, or the array getBytes allocates would not match what gets copied into it.
	 */
	private int getOptionSize() {
		int len = 0;
		
		if(this.optionList.isEmpty()) {
			return SCP.EMPTY_MSG;
		}
		
		Map<Integer, SCPOption> sortedOptionList = new TreeMap<Integer, SCPOption>();
		sortedOptionList.putAll(this.optionList);
		
		int prevOptionNum = 0;
		for(Map.Entry<Integer, SCPOption> entry : sortedOptionList.entrySet()) {
			SCPOption option = entry.getValue();
			if(option != null) {
				len += option.getSize(prevOptionNum);
				prevOptionNum = option.opt_number;
			}
		}
		
		return len;
	}
	
	/**
	 * Host, port, path and query come from java.net.URI. A hierarchical URI with no path gives ""
	 * here, which still adds a URI_PATH option with a zero-length value. The query goes through
	 * putOption's '&'-joining rule.
	 */
	private void putUri(String uriString) throws URISyntaxException {
		URI uri = new URI(uriString);
		if(uri.getHost() != null) {
			this.putOption(SCP.OPT_URI_HOST, uri.getHost());
		}
		
		if(uri.getPort() != -1) {
			this.putOption(SCP.OPT_URI_PORT, Integer.toString(uri.getPort()));
		}
		
		if(uri.getPath() != null) {
			this.putOption(SCP.OPT_URI_PATH, uri.getPath());
		}
		
		if(uri.getQuery() != null) {
			this.putOption(SCP.OPT_URI_QUERY, uri.getQuery());
		}
		
	}
	
	public SCPMessage(int mType, int method) {
		this.mtype = mType;
		this.method = method;
		this.mId = SCP.genMessageId();
		this.mToken = SCP.genToken(2);
		this.tokenLength = 2;
	}
	
	public SCPMessage(byte[] buf) throws SCPException {
		decode(buf, buf.length);
	}
	
	public SCPMessage(byte[] buf, int bufLength) throws SCPException {
		decode(buf, bufLength);
	}
	
	/**
	 * The content is copied, so later changes to the caller's array do not reach the message.
	 */
	public SCPMessage(int mType, int method, String uriString, int contentFormat, byte[] content) throws URISyntaxException {
		this.mtype = mType;
		this.method = method;
		this.cri = uriString.substring(0);
		this.cformat = contentFormat;
		this.mId = SCP.genMessageId();
		this.mToken = SCP.genToken(2);
		this.tokenLength = 2;
		
		putUri(uriString);
		
		if(content != null) {
			this.mContent = new byte[content.length];
			System.arraycopy(content, 0, this.mContent, 0, content.length);
		}
	}
	
	public boolean checkMethod(int method) {
		return this.method == method;
	}
	
	/**
	 * The output is the header, then the sorted options, then 0xff and the payload. A non-null but
	 * empty payload still adds the marker byte. For example, a 2-byte token, a URI_PATH "a" option
	 * (2 bytes) and a 3-byte payload give 6+2+1+3 = 12 bytes.
	 */
	public byte[] getBytes() {
		if(this.mtype == SCP.MT_INVALID) {
			return null;
		}
		
		int len = getHeaderSize() + getOptionSize();
		if(this.mContent != null) {
			len = len + 1;
			len = len + this.mContent.length;
		} 
		
		byte[] ret = new byte[len];
		byte[] buf;
		int pos = 0;
		
		buf = getHeaderBytes();
		System.arraycopy(buf, 0, ret, pos, getHeaderSize());
		pos = pos + getHeaderSize();
		
		// Skipped when no options are present, because getOptionBytes then returns null.
		if(!this.optionList.isEmpty()) {
			buf = getOptionBytes();
			System.arraycopy(buf, 0, ret, pos, buf.length);
			pos += buf.length;
		}
		
		if(this.mContent != null) {
			ret[pos] = (byte) 0xff;
			System.arraycopy(this.mContent, 0, ret, pos + 1, this.mContent.length);
		}
		
		return ret;
	}
	
	public byte[] getContent() {
		return this.mContent;
	}
	
	public int getContentLength() {
		if(this.mContent == null) {
			return 0;
		}
		else {
			return this.mContent.length;
		}
	}
	
	public int getId() {
		return this.mId;
	}
	
	/**
	 * Returns null for a missing option and for an option with no value bytes; otherwise it
	 * decodes the value as gb2312.
	 */
	public String getOption(int key) {
		SCPOption option = this.optionList.get(key);
		if(option == null) {
			return null;
		}
		return option.getValue();
	}
	
	/**
	 * Parses the URI_QUERY option on each call. A missing key gives null, a key without '=' gives
	 * "", and a repeated key gives its last value.
	 */
	public String getQuery(String key) {
		String queryString = null;
		String value = null;
		
		queryString = getOption(SCP.OPT_URI_QUERY);
		if(queryString == null) {
			return null;
		}
		
		try {
			Map<String, String> query = SCP.parseQuery(getOption(SCP.OPT_URI_QUERY));
			if(query == null) {
				return null;
			}
			value = query.get(key);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		

		return value;
	}
	
	public int getToken() {
		return this.mToken;
	}
	
	
	public int getType() {
		return this.mtype;
	}
	
	
	public String printHeader() {
		if(this.mtype == SCP.MT_INVALID) {
			return null;
		}
		
		String output = "";
		String temp;
		
		temp = SCP.typeName.get(this.mtype);
		output = output + temp;
		
		// method code
	    int codeClass = (this.method >> 5) & 0xff;
		int code = this.method & 0x1f;
		temp = "/" + codeClass + "." + code + " ";
		
		output = output + temp;
		
		// message id
		temp = "[" + String.format("0x%04x", this.mId) + "]";
		output = output + temp + "\n";
		
		// token
		temp = "TOKEN " + "[" + String.format("0x%04x", this.mToken) + "]"; 
		output = output + temp + "\n";
		
		return output;
	}
	
	
	/**
	 * Options are printed in ascending number order, and the payload is decoded as gb2312; if that
	 * charset is unavailable, the content line is left out.
	 */
	public String printString() {
		if(this.mtype == SCP.MT_INVALID) {
			return null;
		}
		
		String output = printHeader();
		
		// options
		if(!optionList.isEmpty()) {
			String temp;

			Map<Integer, SCPOption> sortedOptionList = new TreeMap<Integer, SCPOption>();
			sortedOptionList.putAll(optionList);
			for(Map.Entry<Integer, SCPOption> entry : sortedOptionList.entrySet()) {
				SCPOption option = entry.getValue();
				temp = SCP.optionName.get(option.opt_number) + "=" + option.getValue() + "\n";
				output = output + temp;
			}
		}
		
		// content
		if(this.mContent == null) {
			String temp = "CONTENT[null]\n"; 
			output = output + temp;
		}
		else {
			try {
				String temp = "CONTENT[" + new String(this.mContent, "gb2312") + "]" + "\n"; 
				output = output + temp;
			} catch (UnsupportedEncodingException e) {
			}
		}
		
		return output;
	}
	
	/**
	 * For URI_QUERY, a new value is appended to the existing one with '&', so "a=1" then "b=2"
	 * gives "a=1&b=2"; any other key replaces the earlier option with that number.
	 */
	public void putOption(int key, String value) {
		if(key == SCP.OPT_URI_QUERY && getOption(SCP.OPT_URI_QUERY) != null) {
			value = getOption(SCP.OPT_URI_QUERY) + "&" + value;
			this.optionList.put(key, new SCPOption(key, value));
		}
		else {
			this.optionList.put(key, new SCPOption(key, value));
		}
	}
	
	/**
	 * content must not be null, since its length is read; the bytes are copied.
	 */
	public void setContent(byte[] content) {
		this.mContent = new byte[content.length];
		System.arraycopy(content, 0, this.mContent, 0, content.length);
	}
	
	public void setId(int id) {
		// Stored as given; getHeaderBytes writes only the low 16 bits.
		this.mId = id;
	}
	
	public void setToken(int token) {
		this.mToken = token;
	}
}
