/*
 * Shows the posts of one wall in a ListView inside a SwipeRefreshLayout. The list has a header
 * frame for a topic view and a footer holding a spinner and an error text. setWallManager creates
 * the adapter, and setWallId, setOnItemCommentClickListener and every load use it, so it must run
 * first. A pull or a new wall id loads page 1 and replaces the list; coming to rest at the bottom
 * loads the next page while fewer posts are held than the total. Replies that arrive for a wall no
 * longer shown are ignored. addPost and the update methods change mPosts and the adapter together.
 */
package com.dorvalia.comment.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.adapter.PostListAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Post;
import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh list of the posts of one wall (a live channel, obj 1, or a hot topic, obj 2),
 * paged from CommentManager 10 at a time; setWallManager must run before the wall id is set.
 */
public class WallView extends SwipeRefreshLayout {

    private Context context;
    private CommentManager mWallManager;
    private int mCommentType;
    private String mWallId;
    private ListView mListView;
    private PostListAdapter mAdapter;
    private List<Post> mPosts;
    /**
     * The total from the last page reply, raised by addPost. The next page is loaded only while
     * mPosts.size() is below it.
     */
    private int mTotal;
    /**
     * The last page loaded successfully; 0 before any page has loaded or after the wall is
     * cleared.
     */
    private int mPage;
    /**
     * True from the start of a request until its reply for the current wall arrives, so repeated
     * scrolls to the bottom do not ask for a page twice.
     */
    private boolean mLoading;
    private boolean isListViewScrollBottom = false;
    /**
     * The post index where addPost last inserted; smoothScrollToNew scrolls to it.
     */
    private int mNewIndex;
    private FrameLayout headerView;
    private RelativeLayout footer;
    private ProgressBar mPb;
    private TextView mTipText;

    public WallView(Context context) {
        super(context);
        init(context);
    }

    public WallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        mPosts = new ArrayList<Post>();
        mListView = new ListView(context);
        addView(mListView);
        mListView.setDivider(null);
        headerView = new FrameLayout(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // The header frame is added before any adapter is set, as older Android versions require;
        // views passed to setHeaderView go inside this fixed frame.
        mListView.addHeaderView(headerView);

        footer = new RelativeLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 72)));
        mPb = new ProgressBar(context);
        mPb.setVisibility(View.GONE);
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(context, 50),
                DeviceUtils.dpToPx(context, 50));
        pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.addView(mPb, pbParams);
        mTipText = new TextView(context);
        mTipText.setTextSize(16);
        mTipText.setGravity(Gravity.CENTER);
        mTipText.setTextColor(Color.BLACK);
        mTipText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(context, 50));
        tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.addView(mTipText, tipParams);
        mListView.addFooterView(footer);

        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no wall id has nothing to load, so the refresh spinner is stopped at
                // once.
                if (mWallId != null) {
                    initWallData();
                } else {
                    setRefreshing(false);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row, the footer included, is on screen. For example, first
                // row 5 with 8 rows visible gives 13, which equals a total of 13 rows, header and
                // footer counted.
                isListViewScrollBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: with 20 of 35 posts held and mPage 2, coming to rest at the bottom asks
                // for page 3.
                if (scrollState == SCROLL_STATE_IDLE && isListViewScrollBottom
                        && mWallId != null && !mLoading && mPosts.size() < mTotal) {
                    loadPage(mPage + 1);
                }
            }
        });
    }

    public void setWallManager(Fragment fragment, CommentManager manager, int obj) {
        mWallManager = manager;
        mCommentType = obj;
        mAdapter = new PostListAdapter(context, fragment, mListView, obj);
        // mWallId is usually still null at this point; setWallId passes the real id later.
        mAdapter.setSource(mWallId);
        mListView.setAdapter(mAdapter);
    }

    public void setOnItemCommentClickListener(PostListAdapter.PostClickListener listener) {
        mAdapter.setClickListener(listener);
    }

    public String getWallId() {
        return mWallId;
    }

    /** A new wall id clears the list and loads its first page; null just clears it. */
    public void setWallId(String wallId) {
        mWallId = wallId;
        mAdapter.setSource(wallId);
        // A null id clears the list, counts and footer at once and sends no request.
        if (wallId == null) {
            mPosts.clear();
            mTotal = 0;
            mPage = 0;
            mAdapter.setPosts(mPosts, mTotal);
            mPb.setVisibility(View.GONE);
            mTipText.setVisibility(View.GONE);
        } else {
            initWallData();
        }
    }

    public void setHeaderView(View view) {
        headerView.removeAllViews();
        headerView.addView(view);
    }

    public void removeHeaderView(View view) {
        headerView.removeView(view);
    }

    /** Reloads the wall from page 1. */
    public void initWallData() {
        if (mWallId == null) {
            return;
        }
        loadPage(1);
    }

    private void loadPage(final int page) {
        // The id is captured when the request is sent. If setWallId changes mWallId before the
        // reply arrives, the reply no longer matches and is dropped.
        final String wallId = mWallId;
        mLoading = true;
        mTipText.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);
        mWallManager.loadPosts(mCommentType, wallId, page, new CommentManager.PostListCallback() {
            @Override
            public void onSuccess(List<Post> posts, int total) {
                if (!wallId.equals(mWallId)) {
                    return;
                }
                mLoading = false;
                setRefreshing(false);
                mPb.setVisibility(View.GONE);
                // Page 1 replaces the list, as on a refresh or a new wall; later pages are
                // appended.
                if (page == 1) {
                    mPosts.clear();
                }
                mPosts.addAll(posts);
                mPage = page;
                mTotal = total;
                mAdapter.setPosts(mPosts, mTotal);
                Logger.logInfo("WallView", "wall " + wallId + " page " + page + ": " + mPosts.size() + " of " + total);
            }

            @Override
            public void onError(int errorCode) {
                if (!wallId.equals(mWallId)) {
                    return;
                }
                mLoading = false;
                setRefreshing(false);
                mPb.setVisibility(View.GONE);
                // An error code of -1 gets the network-error text; any other code is formatted
                // into the general error text.
                String msg = errorCode == -1 ? context.getString(R.string.get_replies_net_error)
                        : String.format(context.getString(R.string.get_replies_error), errorCode);
                mTipText.setText(msg);
                mTipText.setVisibility(View.VISIBLE);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Puts new posts of the current user at the top of the new comments, after the hot ones. */
    public void addPost(List<Post> posts) {
        int index = 0;
        // The new posts go after the leading hot posts. With two hot posts first, they are
        // inserted at index 2 and mNewIndex becomes 2.
        while (index < mPosts.size() && mPosts.get(index).isHot()) {
            index++;
        }
        mPosts.addAll(index, posts);
        // The size and the total grow by the same count, so the test for loading more pages gives
        // the same result as before.
        mTotal += posts.size();
        mNewIndex = index;
        mAdapter.setPosts(mPosts, mTotal);
    }

    public void smoothScrollToNew() {
        // List positions count header rows, so the header count is added to the post index.
        mListView.smoothScrollToPosition(mNewIndex + mListView.getHeaderViewsCount());
    }

    public void updateItemReplies(int index, List<Post> posts) {
        // index is a post index in the adapter. The new replies go in front of the ones already
        // held, and commentCount grows by the same amount.
        Post post = mAdapter.getPost(index);
        post.replies.addAll(0, posts);
        post.commentCount += posts.size();
        post.release();
        updateItem(index, post);
    }

    public void updateItem(int index, Post post) {
        // index must already exist in mPosts; set throws IndexOutOfBoundsException otherwise.
        mPosts.set(index, post);
        mAdapter.replacePost(index, post);
    }

    /** After a logout nothing is known to be liked by the current user. */
    public void clearUserInfo() {
        for (Post post : mPosts) {
            // A value of 1 means the user may like the post, so after a logout every post shows as
            // not liked. release follows each change, as Post expects.
            post.likeCurrentUser = 1;
            post.release();
        }
        mAdapter.notifyDataSetChanged();
    }
}
