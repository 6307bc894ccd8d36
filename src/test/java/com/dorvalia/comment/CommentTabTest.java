/*
 * Drives the comment tab inside a bare FragmentActivity against the comment server run by the
 * StubServers rule, with a channel playing and a user saved as current before each test. Helpers
 * find a child wall fragment by its "fragment_type" argument (1 is the live wall, 2 the topic wall
 * in these tests), unwrap the header-wrapped list adapter to reach the PostListAdapter, and answer
 * the EmojiActivity editor by feeding a result back into the activity. Server work finishes off
 * the main thread, so every check on loaded data goes through waitFor, which idles the main looper
 * until the condition holds. Each test opens a fresh tab, acts through views or CommentManager
 * calls, then checks adapter state, rendered rows, toasts and what the server recorded.
 */
package com.dorvalia.comment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvalia.channel.ChannelSelectedEvent;
import com.dorvalia.comment.adapter.HotListAdapter;
import com.dorvalia.comment.adapter.PostListAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.emoji.EmojiActivity;
import com.dorvalia.comment.fragment.HotListFragment;
import com.dorvalia.comment.fragment.ListViewFragment;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;
import com.dorvalia.comment.view.HotTopView;
import com.dorvalia.comment.view.WallView;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.CommentChannelFixture;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The comment tab (MainFragment) against the comment server stand-in, with a channel playing and a user logged in. */
@RunWith(RobolectricTestRunner.class)
public class CommentTabTest {
	/**
	 * JUnit applies this rule around each test; the tests seed and inspect the comment server
	 * through StubServers.comment().
	 */
	@Rule
	public StubServers.Rule servers = new StubServers.Rule();

	/**
	 * Set by openTab, or directly in the handshake test; receives the editor and reply screens'
	 * results.
	 */
	private FragmentActivity activity;
	private MainFragment tab;
	/**
	 * Holds the current user as read back from UserManager, not the object built in setUp; the
	 * like test passes it to praise as the voter.
	 */
	private User user;

	@Before
	public void setUp() {
		// Dropping the singleton makes the next getInstance build a new manager for this test's
		// activity instead of reusing one made in an earlier test.
		CommentManager.instance = null;
		// The live wall is looked up on the server as "533_5" throughout, which is the id the
		// tests expect this playing channel to map to.
		CommentChannelFixture.play(533000, 5, "News");
		user = new User();
		user.userId = "u-ann";
		user.userName = "ann@example.com";
		user.nickName = "Ann";
		user.origin = "gameone";
		user.userPhotoUrl = "";
		UserManager.getInstance().saveUser(user);
		// Re-reading after saveUser hands the tests the same current-user object that the app code
		// gets from UserManager.
		user = UserManager.getInstance().getCurrentUser();
	}

	/**
	 * Checks the condition before sleeping, so it returns at once if it already holds; otherwise
	 * it idles the main looper so callbacks posted by worker threads run, and fails after 15
	 * seconds.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void openTab() {
		// setup() takes the activity through create, start and resume before the tab is added.
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab = MainFragment.newInstance();
		// commitNow attaches the tab synchronously, so its child fragment manager exists as soon
		// as this returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
	}

	/**
	 * Returns null while no matching child has a view yet; waitFor lambdas treat that as "not
	 * ready" rather than failing.
	 */
	private ListViewFragment wall(int type) {
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (f instanceof ListViewFragment && f.getArguments().getInt("fragment_type") == type && f.getView() != null) {
				return (ListViewFragment) f;
			}
		}
		return null;
	}

	/**
	 * Looks only at direct children, so it fits views whose ListView is a direct child; anything
	 * else throws instead of returning null.
	 */
	private static ListView listOf(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ListView) return (ListView) group.getChildAt(i);
		}
		throw new AssertionError("no list");
	}

	/**
	 * The wall's list carries header views, so its adapter is a HeaderViewListAdapter; the wrapped
	 * PostListAdapter's positions count posts only, without the headers.
	 */
	private static PostListAdapter posts(WallView wallView) {
		return (PostListAdapter) ((HeaderViewListAdapter) listOf(wallView).getAdapter()).getWrappedAdapter();
	}

	private WallView liveWallLoaded() throws Exception {
		// Both parts are needed: the wall fragment's view appears before the server has answered
		// with the wall id.
		waitFor("live wall id", () -> wall(1) != null
				&& ((WallView) wall(1).getView().findViewById(R.id.comment_view)).getWallId() != null);
		return (WallView) wall(1).getView().findViewById(R.id.comment_view);
	}

	/** Answers the comment editor that the fragment started, as EmojiActivity does on "send". */
	private void answerEditor(String text) {
		// This call consumes the recorded start, so each call answers the next editor launch
		// exactly once.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EmojiActivity.class.getName(), started.intent.getComponent().getClassName());
		// Result code 1 with the text under "key_comment_content" is what the fragment reads back
		// as a finished comment.
		shadowOf(activity).receiveResult(started.intent, 1, new Intent().putExtra("key_comment_content", text));
	}

	private int indexOf(PostListAdapter adapter, String content) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (content.equals(adapter.getPost(i).content)) return i;
		}
		// -1 means not shown yet, which postComment's wait treats as still pending.
		return -1;
	}

	private void postComment(WallView live, String text) throws Exception {
		View edit = wall(1).getView().findViewById(R.id.comment_bar_edit);
		// The comment bar opens the editor when it gains focus; calling its focus listener
		// directly triggers that without real focus handling.
		edit.getOnFocusChangeListener().onFocusChange(edit, true);
		answerEditor(text);
		// Returns only once the server round trip has put the new post into the live adapter.
		waitFor("posted", () -> indexOf(posts(live), text) >= 0);
	}

	@Test
	public void commentPostedShowsOnLiveWall() throws Exception {
		openTab();
		WallView live = liveWallLoaded();
		// The live wall must carry the id the server assigned to live id "533_5".
		assertEquals(StubServers.comment().wallOf("533_5"), live.getWallId());

		postComment(live, "Great match!");
		assertEquals(activity.getString(R.string.post_successfully), ShadowToast.getTextOfLatestToast());

		// Reloading from the server proves the post was stored there, not just added locally; the
		// owner name must be the user's nickname.
		live.initWallData();
		waitFor("reloaded", () -> posts(live).getCount() == 1 && "Ann".equals(posts(live).getPost(0).owner.userName));
		// A null convertView makes the adapter inflate a new row, so the check sees exactly what
		// the adapter renders now.
		View row = posts(live).getView(0, null, listOf(live));
		assertEquals("Great match!", ((TextView) row.findViewById(R.id.view_post_user_content)).getText().toString());
	}

	@Test
	public void replyShowsUnderPostWithCountRaised() throws Exception {
		openTab();
		WallView live = liveWallLoaded();
		postComment(live, "Who scores next?");
		int index = indexOf(posts(live), "Who scores next?");

		// Tapping a post row opens the editor as a reply to that post.
		posts(live).getView(index, null, listOf(live)).performClick();
		answerEditor("Number 9");
		// The reply updates the same Post in place, so its commentCount rises from 0 to 1 without
		// a reload.
		waitFor("reply", () -> posts(live).getPost(index).commentCount == 1);

		Post post = posts(live).getPost(index);
		assertEquals("Number 9", post.replies.get(0).content);
		View row = posts(live).getView(index, null, listOf(live));
		ViewGroup replies = (ViewGroup) row.findViewById(R.id.view_post_reply);
		assertEquals(View.VISIBLE, replies.getVisibility());
		// Inline replies render as nickname, a colon, then the text.
		assertEquals("Ann:Number 9", ((TextView) replies.getChildAt(0)).getText().toString());

		live.initWallData();
		// After a reload the server-side count must also read 1 and the reply must not appear as a
		// separate top-level post.
		waitFor("reloaded", () -> posts(live).getCount() == 1 && posts(live).getPost(0).commentCount == 1);
	}

	@Test
	public void likeCountsOnceThenHasLiked() throws Exception {
		openTab();
		WallView live = liveWallLoaded();
		// A second post is needed for the case where the like happens outside this list.
		postComment(live, "Like me");
		postComment(live, "Liked elsewhere");
		ListView list = listOf(live);
		int a = indexOf(posts(live), "Like me");

		posts(live).getView(a, null, list).findViewById(R.id.btnLike).performClick();
		waitFor("liked", () -> posts(live).getPost(a).likeCount == 1);
		// isNotLiked is true once the current user has liked, the same rule ModelRulesTest checks
		// with can_like 0.
		assertTrue(posts(live).getPost(a).isNotLiked());
		// Clearing toasts makes the next assertion see only the toast from the second tap.
		ShadowToast.reset();
		posts(live).getView(a, null, list).findViewById(R.id.btnLike).performClick();
		assertEquals(activity.getString(R.string.has_liked), ShadowToast.getTextOfLatestToast());
		// A second tap on an already liked post shows has_liked and leaves the count at 1.
		assertEquals(1, posts(live).getPost(a).likeCount);

		// Liked from another screen (as ReplyActivity's header does) while this row still offers the like: the server says 405.
		Post b = posts(live).getPost(indexOf(posts(live), "Liked elsewhere"));
		// A one-element array lets the anonymous callback write the outcome; 0 means no answer
		// yet.
		final int[] state = {0};
		// Liking through CommentManager directly leaves the adapter's Post b still offering the
		// like, as if it had been liked from another screen.
		CommentManager.getInstance(activity).praise(1, live.getWallId(), user, null, b.postId, new CommentManager.VoteCallback() {
			public void onSuccess() { state[0] = 200; }
			public void onError(int code) { state[0] = code; }
		});
		waitFor("praise", () -> state[0] == 200);
		ShadowToast.reset();
		posts(live).getView(indexOf(posts(live), "Liked elsewhere"), null, list).findViewById(R.id.btnLike).performClick();
		// When the server refuses the repeat like, the row's Post is switched to liked and keeps
		// likeCount 0, with the same has_liked toast as a local refusal.
		waitFor("405", () -> b.likeCurrentUser == 0);
		assertEquals(activity.getString(R.string.has_liked), ShadowToast.getTextOfLatestToast());
		assertEquals(0, b.likeCount);
	}

	/** The hot list, once it holds count topics. */
	private ListView hotList(int count) throws Exception {
		// One-element holder so the lambda can hand the found list back out.
		ListView[] list = new ListView[1];
		waitFor("hot list", () -> {
			for (Fragment f : tab.getChildFragmentManager().getFragments()) {
				if (f instanceof HotListFragment && f.getView() != null) {
					list[0] = (ListView) f.getView().findViewById(R.id.comment_hot_listview);
					// Holds only once the adapter has exactly count items, so a partly loaded page
					// keeps waiting.
					return list[0].getAdapter() != null && list[0].getAdapter().getCount() == count;
				}
			}
			return false;
		});
		return list[0];
	}

	/** Taps a topic of the hot list; returns the header of the topic wall that opens. */
	private ViewGroup openTopic(ListView list, int position) throws Exception {
		// The topic id is read before the tap so the wait can match the wall that opens to this
		// topic.
		String id = ((HotListAdapter) list.getAdapter()).getHot(position).hotId;
		list.getAdapter().getView(position, null, list).performClick();
		waitFor("topic wall", () -> wall(2) != null
				&& id.equals(((WallView) wall(2).getView().findViewById(R.id.comment_view)).getWallId()));
		// The pager is taken as the tab view's first child; the assertion checks it switched to
		// the topic wall page.
		ViewPager pager = (ViewPager) ((ViewGroup) tab.getView()).getChildAt(0);
		assertEquals(wall(2), ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()));
		WallView topicWall = (WallView) wall(2).getView().findViewById(R.id.comment_view);
		// Position 0 of the header-wrapped adapter is the topic header view, returned for the
		// caller to inspect.
		return (ViewGroup) ((HeaderViewListAdapter) listOf(topicWall).getAdapter()).getView(0, null, listOf(topicWall));
	}

	@Test
	public void hotTopicsPageInAndOpenTheirWall() throws Exception {
		String wallId = StubServers.comment().wallOf("533_5");
		String last = null;
		// Twelve topics with the first page showing ten means a second page must bring in exactly
		// two more.
		for (int i = 1; i <= 12; i++) {
			last = StubServers.comment().addHotTopic(wallId, "Topic " + i, "About " + i, "");
		}
		openTab();
		ListView list = hotList(10);
		// ListView has no getter for its scroll listener, so it is read from AbsListView's private
		// field.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 4 plus 6 visible equals the total of 10, meaning the last row is on
		// screen; going idle afterwards is what triggers the next page.
		scroll.onScroll(list, 4, 6, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("page 2", () -> list.getAdapter().getCount() == 12);

		// The topic added last must land at index 11, so the second page is appended in server
		// order.
		assertEquals(last, ((HotListAdapter) list.getAdapter()).getHot(11).hotId);
		ViewGroup header = openTopic(list, 11);
		assertTrue(header.getChildAt(0) instanceof HotTopView);
		assertEquals("Topic 12", ((TextView) header.findViewById(R.id.hot_item_title)).getText().toString());
	}

	@Test
	public void topicVoteCountsOnceAndAGuestIsAskedToSignIn() throws Exception {
		StubServers.comment().addHotTopic(StubServers.comment().wallOf("533_5"), "Final", "Who wins?", "", "Reds", "Blues");
		openTab();
		ListView list = hotList(1);
		String reds = ((HotListAdapter) list.getAdapter()).getHot(0).votes.get(0).optId;
		// Drills from the topic header through its first child to the vote column; the three
		// children hold the first option at 1 and the second at 2.
		ViewGroup column = (ViewGroup) ((ViewGroup) openTopic(list, 0).getChildAt(0)).getChildAt(0);
		assertEquals(3, column.getChildCount());
		View option = column.getChildAt(1);
		assertEquals("Reds", ((TextView) option.findViewById(R.id.vot_item_title)).getText().toString());
		TextView count = (TextView) option.findViewById(R.id.vot_item_vote_count);
		assertEquals("0", count.getText().toString());

		option.findViewById(R.id.vot_item_vote).performClick();
		// The count shown for the option must go from "0" to "1" once the server accepts the vote.
		waitFor("vote", () -> "1".equals(count.getText().toString()));
		assertEquals(activity.getString(R.string.voted_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServers.comment().voteCount(reds));
		// A second vote on the same topic is refused with has_voted and no server call is needed
		// to show it.
		option.findViewById(R.id.vot_item_vote).performClick();
		assertEquals(activity.getString(R.string.has_voted), ShadowToast.getTextOfLatestToast());

		UserManager.getInstance().logout();
		// After logout, voting the other option asks to sign in and the server count for the first
		// option stays at 1.
		column.getChildAt(2).findViewById(R.id.vot_item_vote).performClick();
		assertEquals(activity.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServers.comment().voteCount(reds));
	}

	@Test
	public void replyScreenRepliesAndHandsThePostBack() throws Exception {
		openTab();
		WallView live = liveWallLoaded();
		postComment(live, "Thread");
		String postId = posts(live).getPost(indexOf(posts(live), "Thread")).postId;
		final int[] sent = {0};
		// Replies are sent one at a time, each waited for, so the server ends up with exactly four
		// replies to the post.
		for (int i = 1; i <= 4; i++) {
			CommentManager.getInstance(activity).sendReply(1, live.getWallId(), "r" + i, postId, new CommentManager.PostListCallback() {
				public void onSuccess(java.util.List<Post> posts, int total) { sent[0]++; }
				public void onError(int code) { fail("reply " + code); }
			});
			final int want = i;
			waitFor("reply " + i, () -> sent[0] == want);
		}
		live.initWallData();
		waitFor("reloaded", () -> posts(live).getCount() == 1 && posts(live).getPost(0).commentCount == 4);

		// With four replies the row shows its "more" link, which opens ReplyActivity for the post.
		View more = posts(live).getView(0, null, listOf(live)).findViewById(R.id.view_reply_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		ReplyActivity replies = Robolectric.buildActivity(ReplyActivity.class, open.intent).setup().get();

		ListView list = listOf((ViewGroup) replies.findViewById(R.id.view_replies));
		// The adapter count includes header views, so at least four replies plus the headers must
		// be present.
		waitFor("replies", () -> list.getAdapter().getCount() >= 4 + list.getHeaderViewsCount());
		ViewGroup header = (ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
		ShadowToast.reset();
		// The header's first child opens the editor for a new reply; the typed text carries quotes
		// and a slash to test they round-trip as written.
		header.getChildAt(0).performClick();
		ShadowActivity.IntentForResult editor = shadowOf(replies).getNextStartedActivityForResult();
		String typed = "Ann answers \"in the thread\" / ok";
		shadowOf(replies).receiveResult(editor.intent, 1, new Intent().putExtra("key_comment_content", typed));
		// Snapshot of the post as handed to the reply screen, used later to check the wall keeps
		// the same postId.
		Post post = (Post) open.intent.getSerializableExtra("key_obj_post");
		waitFor("r5", () -> activity.getString(R.string.post_successfully).equals(ShadowToast.getTextOfLatestToast()));
		// the header's like shows the new count
		TextView likes = (TextView) header.findViewById(R.id.view_post_like_text);
		header.findViewById(R.id.btnLike).performClick();
		// The header's like count text must show "1" after the tap.
		waitFor("like", () -> "1".equals(likes.getText().toString()));

		replies.finish();
		// Finishing the reply screen returns result code 1 with the updated post under
		// "key_obj_post".
		assertEquals(1, shadowOf(replies).getResultCode());
		Intent result = shadowOf(replies).getResultIntent();
		Post back = (Post) result.getSerializableExtra("key_obj_post");
		// Four earlier replies plus the one sent here give commentCount 5, with the newest reply
		// first.
		assertEquals(5, back.commentCount);
		assertEquals(typed, back.replies.get(0).content);
		// Passing the result back to the tab's activity must update the wall row in place to count
		// 5 for the same post.
		shadowOf(activity).receiveResult(open.intent, 1, result);
		assertEquals(5, posts(live).getPost(0).commentCount);
		assertEquals(post.postId, posts(live).getPost(0).postId);
	}

	@Test
	public void handshakeReportsTheDevice() throws Exception {
		// Initialising CommentService sends the device handshake; the server records it under the
		// device's IMEI.
		com.dorvalia.comment.controller.CommentService.getInstance().initialize(activity = Robolectric.setupActivity(FragmentActivity.class));
		String imei = melrarix.hyperplayer.DeviceUtil.getImei(activity);
		waitFor("init/", () -> StubServers.comment().device(imei) != null);
		// The recorded "app" field must match the app's R.string.app value.
		assertEquals(activity.getString(R.string.app), StubServers.comment().device(imei).get("app"));
	}

	@Test
	public void newChannelMovesTheLiveWall() throws Exception {
		openTab();
		WallView live = liveWallLoaded();
		String next = StubServers.comment().wallOf("602_7");
		// Posting a ChannelSelectedEvent on the default EventBus must move the live wall to the
		// wall for "602_7" and change the manager's live id.
		EventBus.getDefault().post(new ChannelSelectedEvent("602_7", 7));
		waitFor("new live wall", () -> next.equals(live.getWallId()));
		assertEquals("602_7", CommentManager.getInstance(activity).getLiveId());
	}
}
