package stubs.server;

/*
 * Stand-in for the account (sign-in) service, https://account-service.example:8090/user_manager/ (client: Retrofit
 * com.dorvalia.api.account.AccountApi via RetrofitClient, called by com.dorvalia.comment.controller.UserManager).
 *
 * POST account/<call> with a JSON body; the answer is always HTTP 200 with a JSON body holding "status" (1000 = ok), and
 * for logins and registration every user field as a string ("" when unset), as UserManager reads them without null checks.
 * sign = uppercase hex MD5 of userName [+ passWord] + "ph".
 *   sendCode        userName, sign                          1000 code made (shown by lastCode and, in main(), printed as
 *                                                           the mail would carry it); 1015 a code sent less than a minute
 *                                                           ago still stands; 1001 no such user
 *   forgetPassword  userName, passWord, verificCode, sign   1000 password changed; 1003 no code pending or it expired
 *                                                           (10 min); 1006 wrong code; 1001 no such user
 *   userRegistered  callerType, softName, userName, passWord, sign, ... -> user fields; 1005 exists
 *   commonUserLogin userName, passWord, sign                -> user fields; 1001 no such user, 1004 wrong password
 *   thirdUserLogin  callerType, softName, userId, ...       -> user fields (the account is made on first login)
 *   updateUserInfo  userName, accessToken, [nickName, sex, country, birthDate, province] -> 1000, and later logins return
 *                                                           the new values (a field left out keeps its value); 1008
 *                                                           token not that user's
 * Any call: 1002 wrong sign, 1007 missing field or not JSON.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServers.Request;
import stubs.server.StubServers.Response;

public class AccountServer {
	static final String BASE = "/user_manager/account/";
	static final long CODE_RESEND_MS = 60 * 1000;
	static final long CODE_VALID_MS = 10 * 60 * 1000;

	static class Account {
		String userId;
		String userName;
		String password;
		String nickName = "";
		String sex = "0";
		String birthDate = "";
		String province = "";
		String country = "PH";
		String imageUrl = "";
	}

	static class Code {
		String code;
		long sentAt;
	}

	private final Map<String, Account> byName = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;

	/** The verification code last sent to this user name (null if none is pending). */
	public synchronized String lastCode(String userName) {
		Code c = codes.get(userName);
		return c == null ? null : c.code;
	}

	public synchronized Response handle(Request req) {
		if (!req.path.startsWith(BASE) || !"POST".equals(req.method)) {
			return Response.status(404);
		}
		JsonObject in;
		try {
			JsonElement e = JsonParser.parseString(req.bodyText());
			if (!e.isJsonObject()) {
				return status(1007);
			}
			in = e.getAsJsonObject();
		} catch (RuntimeException e) {
			return status(1007);
		}
		switch (req.path.substring(BASE.length())) {
			case "sendCode":
				return sendCode(in);
			case "forgetPassword":
				return forgetPassword(in);
			case "userRegistered":
				return register(in);
			case "commonUserLogin":
				return login(in);
			case "thirdUserLogin":
				return thirdLogin(in);
			case "updateUserInfo":
				return update(in);
			default:
				return Response.status(404);
		}
	}

	static String sign(String text) {
		return StubServers.md5Hex(text.getBytes(StandardCharsets.UTF_8)).toUpperCase();
	}

	/** Whether the request's sign is that of these fields with the app's salt. */
	private static boolean signed(JsonObject in, String fields) {
		return sign(fields + "ph").equals(str(in, "sign"));
	}

	private static String str(JsonObject in, String key) {
		JsonElement e = in.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static boolean has(JsonObject in, String... keys) {
		for (String k : keys) {
			if (str(in, k) == null) {
				return false;
			}
		}
		return true;
	}

	private static Response status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return Response.json(o);
	}

	private Response sendCode(JsonObject in) {
		if (!has(in, "userName", "sign")) {
			return status(1007);
		}
		String name = str(in, "userName");
		if (!signed(in, name)) {
			return status(1002);
		}
		if (!byName.containsKey(name)) {
			return status(1001);
		}
		long now = System.currentTimeMillis();
		Code pending = codes.get(name);
		if (pending != null && now - pending.sentAt < CODE_RESEND_MS) {
			return status(1015);
		}
		Code c = new Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.sentAt = now;
		codes.put(name, c);
		if (StubServers.verbose) {
			System.out.println("account service: mail to " + name + ": your code is " + c.code);
		}
		return status(1000);
	}

	private Response forgetPassword(JsonObject in) {
		if (!has(in, "userName", "passWord", "verificCode", "sign")) {
			return status(1007);
		}
		String name = str(in, "userName");
		String password = str(in, "passWord");
		if (!signed(in, name + password)) {
			return status(1002);
		}
		Account a = byName.get(name);
		if (a == null) {
			return status(1001);
		}
		Code c = codes.get(name);
		if (c == null || System.currentTimeMillis() - c.sentAt > CODE_VALID_MS) {
			codes.remove(name);
			return status(1003);
		}
		if (!c.code.equals(str(in, "verificCode"))) {
			return status(1006);
		}
		codes.remove(name);
		a.password = password;
		return status(1000);
	}

	private Response register(JsonObject in) {
		if (!has(in, "callerType", "softName", "userName", "passWord", "sign")) {
			return status(1007);
		}
		String name = str(in, "userName");
		String password = str(in, "passWord");
		if (!signed(in, name + password)) {
			return status(1002);
		}
		if (byName.containsKey(name)) {
			return status(1005);
		}
		Account a = new Account();
		a.userId = "U" + (nextId++);
		a.userName = name;
		a.password = password;
		byName.put(name, a);
		return userFields(a);
	}

	private Response login(JsonObject in) {
		if (!has(in, "userName", "passWord", "sign")) {
			return status(1007);
		}
		String name = str(in, "userName");
		String password = str(in, "passWord");
		if (!signed(in, name + password)) {
			return status(1002);
		}
		Account a = byName.get(name);
		if (a == null) {
			return status(1001);
		}
		if (!a.password.equals(password)) {
			return status(1004);
		}
		return userFields(a);
	}

	private Response thirdLogin(JsonObject in) {
		if (!has(in, "callerType", "softName", "userId") || str(in, "userId").isEmpty()) {
			return status(1007);
		}
		String name = str(in, "callerType") + ":" + str(in, "userId");
		Account a = byName.get(name);
		if (a == null) {
			a = new Account();
			a.userId = "U" + (nextId++);
			a.userName = name;
			a.password = "";
			byName.put(name, a);
		}
		return userFields(a);
	}

	private Response update(JsonObject in) {
		if (!has(in, "userName", "accessToken")) {
			return status(1007);
		}
		Account a = tokens.get(str(in, "accessToken"));
		if (a == null || !a.userName.equals(str(in, "userName"))) {
			return status(1008);
		}
		// A field the request leaves out (Gson drops nulls) keeps its value.
		if (has(in, "nickName")) {
			a.nickName = str(in, "nickName");
		}
		if (has(in, "sex")) {
			a.sex = str(in, "sex");
		}
		if (has(in, "country")) {
			a.country = str(in, "country");
		}
		if (has(in, "birthDate")) {
			a.birthDate = str(in, "birthDate").replace(" 00:00:00", "");
		}
		if (has(in, "province")) {
			a.province = str(in, "province");
		}
		return status(1000);
	}

	/** status 1000 and the account's fields, with a new access token. */
	private Response userFields(Account a) {
		byte[] t = new byte[16];
		random.nextBytes(t);
		String token = StubServers.hex(t);
		tokens.put(token, a);
		JsonObject o = new JsonObject();
		o.addProperty("status", 1000);
		o.addProperty("accessToken", token);
		o.addProperty("userId", a.userId);
		o.addProperty("userName", a.userName);
		o.addProperty("nickName", a.nickName);
		o.addProperty("sex", a.sex);
		o.addProperty("country", a.country);
		o.addProperty("birthDate", a.birthDate.isEmpty() ? "" : a.birthDate + " 00:00:00");
		o.addProperty("province", a.province);
		o.addProperty("imageUrl", a.imageUrl);
		return Response.json(o);
	}
}
