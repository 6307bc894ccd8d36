/*
 * Holds the protocol's constant tables (version, message types, request methods, response codes,
 * option numbers, content formats) and the name maps used when printing messages. It also provides
 * static helpers for message ids, random tokens and query-string parsing. SCPMessage reads these
 * constants when it encodes and decodes. The createMessage methods only forward to SCPMessage
 * constructors. The message-id counter is a single static field shared by every message built in
 * the process.
 */
package lme.SCP;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SCP {
	// Version
	public final static int VERSION = 1;
	
	// message type
	public final static int MT_CON = 0x00;
	public final static int MT_NON = 0x01;
	public final static int MT_ACK = 0x02;
	public final static int MT_RESET = 0x03;
	public final static int MT_INVALID = -1;
		
	// empty message
	public final static int EMPTY_MSG = 0x00;
	
	// method
	public final static int REQ_GET = 0x01;
	public final static int REQ_POST = 0x02;
	public final static int REQ_PUT = 0x03;
	public final static int REQ_DELETE = 0x04;
		
	// response
	public final static int RES_CREATED = 0x01 << 6 | 0x01; //65
	public final static int RES_DELETED = 0x01 << 6 | 0x02; //66
	public final static int RES_VALID = 0x01 << 6 | 0x03; //67
	public final static int RES_CHANGED = 0x01 << 6 | 0x04; //68
	public final static int RES_CONTENT = 0x01 << 6 | 0x05; //69
	
	public final static int RES_BAD_REQUEST = 0x02 << 6 | 0x00; //128
	public final static int RES_UNAUTHORIZED = 0x02 << 6 | 0x01; //129
	public final static int RES_BAD_OPTION = 0x02 << 6 | 0x02; //130
	public final static int RES_FORBIDDEN = 0x02 << 6 | 0x03; //131	
	public final static int RES_NOT_FOUND = 0x02 << 6 | 0x04; //132
	public final static int RES_NOT_ALLOWED = 0x02 << 6 | 0x05;//133
	public final static int RES_NOT_ACCEPT = 0x02 << 6 | 0x06; //134
	
	// option numbers
	public final static int OPT_IF_MATCH = 0x01;
	public final static int OPT_URI_HOST = 0x03;
	public final static int OPT_ETAG = 0x04;
	public final static int OPT_IF_NONE_MATCH = 0x05;
	public final static int OPT_URI_PORT = 0x07;
	public final static int OPT_LOCATION_PATH = 0x08;
	public final static int OPT_URI_PATH = 0x0B;
	public final static int OPT_CONTENT_FORMAT = 0x0C;
	public final static int OPT_MAX_AGE = 0x0E;
	public final static int OPT_URI_QUERY = 0x0F;
	public final static int OPT_ACCEPT = 0x11;
	public final static int OPT_LOCATION_QUERY = 0x14;
	
	public final static int OPT_PROXY_URI = 0X23;
	public final static int OPT_PROXY_SCHEME = 0X27;
		
	// Content Type
	public final static int CONTENT_NULL = 0;
	public final static int CONTENT_TEXT = 1;
	public final static int CONTENT_QUERY = 2;
	
	/**
	 * Maps message type numbers to labels for SCPMessage.printHeader; decode yields only 0 to 3
	 * from its 2-bit field.
	 */
	public final static HashMap<Integer, String> typeName = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(MT_INVALID, "INVALID");
			put(MT_CON, "CON");
			put(MT_NON, "NON");
			put(MT_ACK, "ACK");
			put(MT_RESET, "RESET");
		}
	};
	
	/**
	 * Used by printString methods; an option number missing here makes get return null, which
	 * string concatenation prints as "null".
	 */
	public static final Map<Integer, String> optionName = new HashMap<Integer, String>() {
		private static final long serialVersionUID = 2L;
		{
			put(OPT_URI_PORT, "URI_PORT");	
			put(OPT_URI_HOST, "URI_HOST");
			put(OPT_URI_PATH, "URI_PATH");
			put(OPT_CONTENT_FORMAT, "CONTENT_FORMAT");
			put(OPT_URI_QUERY, "URI_QUERY");
			put(OPT_LOCATION_PATH, "LOCATION_PATH");
			put(OPT_PROXY_URI, "PROXY_URI");
		}
	};
	
	private static int messageId = 0;
	/**
	 * Increments before returning, so the first id is 1, and the mask wraps 0xffff back to 0.
	 */
	public static int genMessageId() {
		messageId = (messageId + 1) & 0xffff;
		
		return messageId;
	}
	
	/**
	 * tokenLen chooses the bound: 2 gives 65535, 3 gives 16777215, and 4 gives (1<<31)-1, which
	 * overflows to Integer.MAX_VALUE; any other length gives 255. nextInt(bound) returns 0 to
	 * bound-1, so for length 2 the token lies in 0 to 65534.
	 */
	public static int genToken(int tokenLen) {
		int token = 0;
		int maxToken;
		
		if(tokenLen == 2) {
			maxToken = (1<<16) - 1;
		}
		else if(tokenLen == 3) {
			maxToken = (1<<24) - 1;
		}
		else if(tokenLen == 4) {
			maxToken = (1<<31) - 1;
		}
		else {
			maxToken = (1<<8) - 1;
		}
		
		Random rand = new Random();
		token = rand.nextInt(maxToken);
		
		return token;
	}
	
	/**
	 * Returns null for a null query. Pairs are split on '&' and then at the first '=', and both
	 * parts are URL-decoded as UTF-8. A pair without '=' maps to "", and a repeated key keeps its
	 * last value; for example "a=1&b&a=2" gives {a=2, b=""}.
	 */
	static public Map<String,String> parseQuery(String query) throws UnsupportedEncodingException  {
		Map<String, String> map = null;
		String key;
		String value;
		
		if(query == null) {
			return null;
		}
		map = new HashMap<String,String>();
		String[] kvPairs = query.split("&");
		int distance;
		for(String pair : kvPairs) {
			distance = pair.indexOf("=");
			
			// No value query
			if(distance == -1) {
				key = URLDecoder.decode(pair, "UTF-8");
			    map.put(key, "");
			}
			else {
				key = URLDecoder.decode(pair.substring(0, distance), "UTF-8");
				value = URLDecoder.decode(pair.substring(distance + 1), "UTF-8");
			    map.put(key, value);	
			}
		}
		
		return map;
	}
	
	/**
	 * A URI without a query yields null through the overload above.
	 */
	static public Map<String, String> parseQuery(URI uri) throws UnsupportedEncodingException {
		return SCP.parseQuery(uri.getQuery());
	}
	
	/**
	 * Uses no instance state; both overloads just run the matching SCPMessage constructor, and any
	 * exception it throws propagates.
	 */
	public SCPMessage createMessage(int mType, int method, String uri, int cb, byte[] content) throws URISyntaxException{
	   return new SCPMessage(mType, method, uri, cb, content);
	}
	
	public SCPMessage createMessage(byte[] buf, int bufLength) throws SCPException{
		return new SCPMessage(buf, bufLength);
	}
}
