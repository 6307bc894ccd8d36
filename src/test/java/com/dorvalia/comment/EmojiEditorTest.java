/*
 * Checks the EmojiActivity comment editor's length rules at both edges: an empty comment and one
 * of 501 characters are each refused with a toast and leave the screen open, while 500 characters
 * finish it with result code 1 and the text under "key_comment_content".
 */
package com.dorvalia.comment;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dorvalia.comment.emoji.EmojiActivity;
import com.dorvalia.mytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment editor: 1 to 500 characters go back to the caller, anything else is refused with a toast. */
@RunWith(RobolectricTestRunner.class)
public class EmojiEditorTest {
	@Test
	public void emptyOrTooLongCommentIsRefused() {
		// The hint shown in the edit field comes from the "key_reply_hint" extra.
		Intent start = new Intent().putExtra("key_reply_hint", "Reply Ann");
		EmojiActivity editor = Robolectric.buildActivity(EmojiActivity.class, start).setup().get();
		EditText edit = (EditText) editor.findViewById(R.id.emojicons_edit);
		assertEquals("Reply Ann", edit.getHint().toString());

		editor.findViewById(R.id.post_comment).performClick();
		assertEquals(editor.getString(R.string.comment_content_text_null), ShadowToast.getTextOfLatestToast());
		// A refused comment leaves the editor open so the user can correct it.
		assertFalse(editor.isFinishing());

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 501; i++) text.append('x');
		edit.setText(text);
		shadowOf(Looper.getMainLooper()).idle(); // the click debouncer re-enables on the next loop
		editor.findViewById(R.id.post_comment).performClick();
		assertEquals(editor.getString(R.string.comment_content_text_too_long), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());

		// Dropping one character gives exactly 500, the longest accepted length.
		edit.setText(text.substring(1));
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.post_comment).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(1, shadowOf(editor).getResultCode());
		assertEquals(500, shadowOf(editor).getResultIntent().getStringExtra("key_comment_content").length());
	}
}
