/*
 * Shows one post with its replies below a video area and lets a logged-in user reply to it or like
 * it. The post, its list index and the comment type arrive as intent extras. Tapping the header
 * opens EmojiActivity, and its returned text is sent through CommentManager.sendReply; the like
 * button calls praise. Successful changes set updateFlag. finish() then returns the post and index
 * with result code 1 if that flag is set or the reply count has changed since start. Tapping the
 * video area closes the screen.
 */
package com.dorvalia.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.emoji.EmojiActivity;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;
import com.dorvalia.comment.view.RepliesView;
import com.dorvalia.me.LoginActivity;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.BaseActivity;
import melrarix.hyperplayer.PlayerNative;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReplyActivity extends BaseActivity {

	private static final String TAG = "ReplyActivity";
	/**
	 * Extra keys used both to receive the post and to return it in the result.
	 */
	public static final String KEY_POST_OBJ = "key_obj_post";

	public static final String KEY_POST_INDEX = "key_index_post";

	public static final String KEY_POST_TYPE = "key_type_post";

	/**
	 * Request code for the EmojiActivity reply editor.
	 */
	public static final int ACTIVITY_COMMENT_EDIT = 2;

	private Context ct;
	private CommentManager mWallManager;

	private RepliesView repliesView;
	private Post mPost;
	private User currentUser;

	private int mCommentType;
	private int mIndexx;
	/**
	 * Reply count at start, compared in finish() to detect replies added while this screen was
	 * open.
	 */
	private int mPreReplyCnt;
	/**
	 * Set after a successful reply or like, or a 405 like error, so that finish() reports the post
	 * as changed.
	 */
	private boolean updateFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_repies);

		View vv = findViewById(R.id.video);
		ViewGroup.LayoutParams lp = vv.getLayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		lp.height = PlayerNative.getVideoHeight(dm.widthPixels);
		vv.setLayoutParams(lp);

		ct = this;
		mWallManager = CommentManager.getInstance(this);
		Intent intent = getIntent();
		// The index defaults to 0 and the type to 1 when absent. The post extra must be present,
		// because its replies are read at once.
		mIndexx = intent.getIntExtra(KEY_POST_INDEX, 0);
		mCommentType = intent.getIntExtra(KEY_POST_TYPE, 1);
		mPost = (Post) intent.getSerializableExtra(KEY_POST_OBJ);
		mPreReplyCnt = mPost.replies.size();

		Logger.logInfo("ListViewFragment", "onActivityResult index:" + mIndexx + " post id:" + mPost.postId + " size:" + mPreReplyCnt);
		repliesView = (RepliesView) findViewById(R.id.view_replies);
		repliesView.setWallManager(mCommentType, mPost);

		PostHeaderView headerView = new PostHeaderView(this);
		headerView.setData(mPost);
		repliesView.setHeaderView(headerView);
		vv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the editor's result with code 1 is sent; the text is read from
		// "key_comment_content".
		if (requestCode == ACTIVITY_COMMENT_EDIT && resultCode == 1) {
			sendComment(data.getStringExtra("key_comment_content"));
		}
	}

	@Override
	public void finish() {
		// A result is only set when something changed; otherwise the caller gets the default
		// result.
		if (updateFlag || mPost.replies.size() != mPreReplyCnt) {
			Intent res = new Intent();
			Bundle out = new Bundle();
			out.putSerializable(KEY_POST_OBJ, mPost);
			out.putInt(KEY_POST_INDEX, mIndexx);
			res.putExtras(out);
			setResult(1, res);
		}
		super.finish();
	}

	private void sendComment(String content) {

		// Empty text is dropped without a request; sendReply escapes the content for the JSON body.
		if (content.length() > 0) {
			// The wall id and post id from the post select where the reply goes.
			mWallManager.sendReply(mCommentType, mPost.wallId, content, mPost.postId, new CommentManager.PostListCallback() {
				@Override
				public void onError(int error) {
					Toast toast = null;
					// Error -1 shows the network-error message; any other code is formatted into
					// the post_error string.
					if (error == -1) {
						toast = Toast.makeText(getApplicationContext(), getString(R.string.post_net_error),
								Toast.LENGTH_SHORT);
					} else {
						String errorMsg = String.format(getString(R.string.post_error), error);
						toast = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
					}
					toast.show();
				}

				@Override
				public void onSuccess(List<Post> posts, int type) {
					// The reply list is refreshed from the returned posts, which changes
					// replies.size() for the check in finish().
					updateFlag = true;
					repliesView.updateItemReplies(posts);
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.post_successfully, Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
	}

	/**
	 * Inner, non-static view, so it shares the activity's mPost, ct, mWallManager and updateFlag.
	 */
	public class PostHeaderView extends RelativeLayout {

		private ImageView userIcon, likeIcon;
		private TextView userName, timestamp, content, likeCount;
		private View likeButton;

		public PostHeaderView(Context context) {
			super(context);

			inflate(getContext(), R.layout.view_reply_post, this);

			userIcon = (ImageView) findViewById(R.id.view_post_user_icon);
			userName = (TextView) findViewById(R.id.view_post_user_name);
			timestamp = (TextView) findViewById(R.id.view_post_timestamp);
			content = (TextView) findViewById(R.id.view_post_user_content);
			likeCount = (TextView) findViewById(R.id.view_post_like_text);
			likeIcon = (ImageView) findViewById(R.id.view_post_like_image);
			likeButton = findViewById(R.id.btnLike);
			content.setAutoLinkMask(Linkify.WEB_URLS);
			content.setMovementMethod(LinkMovementMethod.getInstance());

			// A logged-in user gets the reply editor, hinted with the post owner's name and
			// started for a result. Otherwise a toast is shown and the login screen opens.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = UserManager.getInstance().getCurrentUser();
					if (user != null) {
						Intent intent = new Intent(getContext(), EmojiActivity.class);
						intent.putExtra("key_reply_hint", "Reply " + mPost.owner.userName);
						ReplyActivity.this.startActivityForResult(intent, ReplyActivity.ACTIVITY_COMMENT_EDIT);
					} else {
						Toast.makeText(ct, R.string.login_first, Toast.LENGTH_SHORT).show();
						Intent launchIntent = new Intent();
						launchIntent.setClass(ct, LoginActivity.class);
						ct.startActivity(launchIntent);
					}

				}
			});
		}

		/**
		 * true shows ic_like and false shows ic_unlike.
		 */
		private void setLikeBtnStatus(boolean liked) {
			if (liked) {
				likeIcon.setImageResource(R.drawable.ic_like);
			} else {
				likeIcon.setImageResource(R.drawable.ic_unlike);

			}
		}

		public void setData(final Post post) {

			userName.setText(post.owner.userName);
			if (post.isHot()) {
				// setCompoundDrawables uses the drawable's bounds, so they are set to its minimum
				// size first.
				Drawable drawable = getResources().getDrawable(R.drawable.hot_icon);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				userName.setCompoundDrawables(drawable, null, null, null);
			} else {
				userName.setCompoundDrawables(null, null, null , null);
			}
			// A non-empty photo URL is loaded through ImageLoader with user_unkown as placeholder;
			// a null or empty one shows user_default.
			if (null != post.owner.userPhotoUrl && post.owner.userPhotoUrl.length() > 0) {
				ImageLoader.getInstance(ct).displayImage(post.owner.userPhotoUrl, userIcon,
						R.drawable.user_unkown, true);
			} else {
				userIcon.setImageResource(R.drawable.user_default);
			}
			Calendar current = Calendar.getInstance();
			long delta = current.getTimeInMillis() - post.createdAt;
			// A creation time later than the device clock gets an absolute date instead of a
			// relative one.
			if (delta < 0) {
				current.setTimeInMillis(post.createdAt);
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd 'at' hh:mma", Locale.ENGLISH);
				dateFormat.setTimeZone(TimeZone.getDefault());
				timestamp.setText(dateFormat.format(current.getTime()));
			} else {
				// Examples: 3 minutes gives just_now, 30 minutes gives "30" plus xx_minutes_ago,
				// 1h59m gives one_hour_ago, 5 hours gives "5" plus xx_hours_ago, and 24 hours or
				// more gives a date such as "March 05 at 02:30PM".
				long sec = delta / 1000;
				long hour = sec / 3600;
				if (hour < 24) {
					if (hour > 1) {
						timestamp.setText(hour + ct.getString(R.string.xx_hours_ago));
					} else if (hour == 1) {
						timestamp.setText(ct.getString(R.string.one_hour_ago));
					} else {
						long min = sec / 60;
						if (min < 5) {
							timestamp.setText(R.string.just_now);
						} else {
							timestamp.setText(min + ct.getString(R.string.xx_minutes_ago));
						}
					}
				} else {
					current.setTimeInMillis(post.createdAt);
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd 'at' hh:mma", Locale.ENGLISH);
					dateFormat.setTimeZone(TimeZone.getDefault());
					timestamp.setText(dateFormat.format(current.getTime()));
				}
			}

			// Counts above 1000 are shown in thousands, truncated by integer division. For
			// example, 12345 / 100 = 123, then 12.3, giving "12.3k"; 1050 gives 1.0 and "1k";
			// exactly 1000 shows "1000".
			if (post.likeCount > 1000) {
				double dis = (double) (post.likeCount / 100) / (double) 10;
				DecimalFormat DmFormat = new java.text.DecimalFormat("#.#k");
				likeCount.setText(DmFormat.format(dis));
			} else {
				likeCount.setText(post.likeCount + "");
			}

			// The value of isNotLiked() is passed to setLikeBtnStatus unchanged, so true shows
			// ic_like.
			final boolean liked = post.isNotLiked();
			setLikeBtnStatus(liked);

			likeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// check if the user is logged in
					User currentUser = UserManager.getInstance().getCurrentUser();

					if (currentUser == null) {
						Intent intent = new Intent();
						intent.setClass(ct, LoginActivity.class);
						ct.startActivity(intent);
					} else if (post.isNotLiked()) {
						Toast.makeText(ct, R.string.has_liked, Toast.LENGTH_SHORT).show();
					} else {
						// The button stays disabled during the request, and both callbacks
						// re-enable it.
						likeButton.setEnabled(false);
						mWallManager.praise(mCommentType, post.wallId, currentUser, null, post.postId,
								new CommentManager.VoteCallback() {
									@Override
									public void onSuccess() {
										// Updates the post locally, then calls setData(post) to
										// redraw the header and reinstall this listener, and
										// finally flips the icon relative to the value captured
										// before the request.
										post.likeCount++;
										post.likeCurrentUser = 0;
										post.release();
										setData(post);
										setLikeBtnStatus(!liked);
										likeButton.setEnabled(true);
										updateFlag = true;
									}

									@Override
									public void onError(int error) {
										likeButton.setEnabled(true);
										// A 405 gets the same local state change as success except
										// that the like count is not incremented.
										if (error == 405) {
											Toast.makeText(ct, R.string.has_liked, Toast.LENGTH_SHORT).show();
											post.likeCurrentUser = 0;
											post.release();
											setLikeBtnStatus(!liked);
											updateFlag = true;
										} else {
											Toast toast = null;
											if (error == -1) {
												toast = Toast.makeText(ct,
														ct.getString(R.string.praise_net_error), Toast.LENGTH_SHORT);
											} else {
												String errorMsg = String.format(ct.getString(R.string.praise_error), error);
												toast = Toast.makeText(ct, errorMsg, Toast.LENGTH_SHORT);
											}
											toast.show();
										}
									}
								});
					}

				}
			});
			// Content is rendered as HTML with web links made clickable; null or empty content
			// leaves the text view unchanged.
			if (null != post.content && post.content.length() > 0) {
				Spanned ans = Html.fromHtml(post.content);
				content.setText(ans);
			}
		}
	}
}
