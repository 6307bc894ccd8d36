/*
 * Checks that buildQuery sorts the parameters by key, joins them as key=value with & and appends
 * the sign as the last parameter.
 */
package com.dorvalia.base;

import com.dorvalia.comment.controller.CommentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The comment server checks the query's sign: values in key order, HMAC-SHA1 with the sign key. */
@RunWith(RobolectricTestRunner.class)
public class CommentApiSignTest {
	@Test
	public void queryIsSortedEncodedAndSigned() {
		// HashMap gives no defined order, so the sorted order in the expected string must come
		// from buildQuery itself.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", "u1");
		params.put("reply_id", "0");
		params.put("page", 1);
		params.put("obj_id", "c1");
		params.put("obj", 1);
		params.put("limit", 10);
		assertEquals("limit=10&obj=1&obj_id=c1&page=1&reply_id=0&uid=u1&sign=dc62fd29cc324ac4a754330ebf47be10729117a3",
				CommentService.getInstance().buildQuery(params));
	}
}
