/*
 * Drives the account API through the Retrofit client against the stub servers that the rule starts
 * for each test. One test registers, updates the profile with the returned access token and logs
 * in again, expecting status 1000 and the new profile back. The other test expects a distinct
 * status for each bad request.
 */
package com.dorvalia.api;

import static org.junit.Assert.assertEquals;

import com.dorvalia.api.account.AccountApi;
import com.dorvalia.api.model.LoginRequest;
import com.dorvalia.api.model.RegisterRequest;
import com.dorvalia.api.model.RegisterResponse;
import com.dorvalia.api.model.SendCodeRequest;
import com.dorvalia.api.model.UpdateUserInfoRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServers;

/** The app's Retrofit account client against the account service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountServiceStandInTest {
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	private final AccountApi api = RetrofitClient.createService(AccountApi.class);

	/** The service's sign: MD5 of name [+ password] + "ph", upper-case hex, as UserManager makes it. */
	private static String sign(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			// Masking to 0-255 and %02X give exactly two upper-case hex digits per byte, 32
			// characters for the 16-byte MD5.
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	@Test
	public void profileUpdateChangesWhatLoginReturns() throws Exception {
		RegisterResponse made = api.register(new RegisterRequest("ann@example.com", "pw1", null, "serial", "imei",
				sign("ann@example.compw1ph"), "serial")).execute().body();
		assertEquals(1000, made.getStatus());

		assertEquals(1000, api.updateUserInfo(new UpdateUserInfoRequest("ann@example.com", "Annie", 1, "1990-02-03",
				"Cagayan", made.getAccessToken())).execute().body().getStatus());

		RegisterResponse in = api.login(new LoginRequest("ann@example.com", "pw1", sign("ann@example.compw1ph")))
				.execute().body();
		assertEquals(1000, in.getStatus());
		assertEquals("Annie", in.getNickName());
		// Sex is sent as the int 1 and comes back as the string "1"; the birth date comes back
		// with a midnight time appended.
		assertEquals("1", in.getSex());
		assertEquals("1990-02-03 00:00:00", in.getBirthDate());
		assertEquals("Cagayan", in.getProvince());
	}

	@Test
	public void wrongSignMissingFieldAndStaleTokenGetTheirStatus() throws Exception {
		// Signed over the name alone without the "ph" suffix, so the sign is rejected with 1002;
		// the login below has no password and gets 1007, and the update carries a token never
		// issued and gets 1008.
		assertEquals(1002, api.sendCode(new SendCodeRequest("ann@example.com", sign("ann@example.com"))).execute()
				.body().getStatus());
		assertEquals(1007, api.login(new LoginRequest("ann@example.com", null, sign("ann@example.comph")))
				.execute().body().getStatus());
		assertEquals(1008, api.updateUserInfo(new UpdateUserInfoRequest("ann@example.com", "A", 0, "", "", "nope"))
				.execute().body().getStatus());
	}
}
