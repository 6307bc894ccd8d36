/*
 * Shows the replies to one post as a pull-to-refresh list, paging further replies in from
 * CommentManager as the user scrolls to the bottom. setWallManager must be called first: it sets
 * mPost, mWallManager and the adapter that the scroll listener, the refresh listener and
 * initWallData all use. The adapter and mPost.replies share one list, so loading, clearing and
 * prepending replies all change that list and then call notifyDataSetChanged. mPage is the last
 * page asked for; it is raised before each request and lowered again if the request fails.
 */
package com.dorvalia.comment.view;

import android.content.Context;
import android.graphics.Color;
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

import com.dorvalia.comment.ReplyActivity;
import com.dorvalia.comment.adapter.ReplyListAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.log.DeviceUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Post;
import com.dorvalia.mytv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class RepliesView extends SwipeRefreshLayout implements Observer {

    private Post mPost;
    /**
     * Passed unchanged to every loadPostsFromReply call; set only by setWallManager.
     */
    private int mCommentType;
    private TextView mTipText;
    private List<Post> mReplies;
    private ProgressBar mPb;
    /**
     * Last page requested; 0 means nothing loaded yet.
     */
    private int mPage;
    private android.widget.ListView mListView;
    private ReplyListAdapter mReplyListAdapter;

    private Context context;
    private CommentManager mWallManager;
    /**
     * Written by onScroll and read when scrolling stops, so the load decision uses the last scroll
     * position.
     */
    private boolean isListViewScrollBottom = false;
    /**
     * Footer holding the progress bar and tip text; it is added while loading and removed once
     * every reply is present.
     */
    private RelativeLayout footer;
    private FrameLayout headerView;
    private Map<String, Integer> postIdIndexMap;

    public RepliesView(Context context) {
        super(context);
        init(context);
    }

    public RepliesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds the list with a header frame and a footer, and sets the scroll and refresh listeners;
     * the actual reply list and manager arrive later in setWallManager.
     */
    private void init(Context context) {
        this.context = context;
        mPage = 0;
        mReplies = new ArrayList<Post>();
        setOnRefreshListener(mOnRefreshListener);
        mListView = new ListView(this.context);
        addView(mListView);
        mListView.setDivider(null);
        headerView = new FrameLayout(this.context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView
                .LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The header stays at list position 0, so the first reply sits at position 1.
        mListView.addHeaderView(headerView);

        footer = new RelativeLayout(this.context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(this.context, 72)));
        mPb = new ProgressBar(this.context);
        mPb.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl_pb_params = new RelativeLayout.LayoutParams(DeviceUtils
                .dpToPx(this.context, 50), DeviceUtils.dpToPx(this.context, 50));
        rl_pb_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.addView(mPb, rl_pb_params);
        mTipText = new TextView(this.context);
        mTipText.setTextSize(16);
        mTipText.setGravity(Gravity.CENTER);
        mTipText.setTextColor(Color.BLACK);
        mTipText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl_tips_params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(this.context, 50));
        rl_tips_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        footer.addView(mTipText, rl_tips_params);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {
                // totalItemCount includes the header and footer, so with first 5, visible 6 and
                // total 11 the flag is true because the last row is on screen.
                isListViewScrollBottom = (firstVisibleItem + visibleItemCount ==
                        totalItemCount);

            }

            @Override
            public void onScrollStateChanged(AbsListView view, final int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (isListViewScrollBottom) {
                        // All replies loaded: hide the loading footer
                        if (mReplies.size() >= mPost.commentCount) {
                            if (mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(footer);
                            }
                            return;
                        }
                        mTipText.setVisibility(View.GONE);
                        mPb.setVisibility(View.VISIBLE);

                        if (mListView.getFooterViewsCount() == 0) {
                            mListView.addFooterView(footer);
                        }
                        // The pre-increment requests the next page; with mPage at 2 it asks for
                        // page 3, and onError puts it back to 2 so the same page is requested on
                        // the next scroll.
                        mWallManager.loadPostsFromReply(mCommentType,  mPost.wallId, ++mPage,
                                mPost.postId,
                                new CommentManager.PostListCallback() {
                            @Override
                            public void onError(int errorCode) {
                                mPage--;
                                Toast error_toast = null;
                                // An error code of -1 gets the network message; any other code is
                                // formatted into the general error string.
                                if (errorCode == -1) {
                                    error_toast = Toast.makeText(context, context.getString(R.string
                                                    .get_replies_net_error),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    error_toast = Toast.makeText(context, String.format(context
                                                    .getString(R.string.get_replies_error),
                                            errorCode), Toast.LENGTH_SHORT);
                                }
                                error_toast.show();
                                mPb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(List<Post> posts, int totalNumber) {
                                mPb.setVisibility(View.GONE);
                                // A first page replaces the list instead of appending to it.
                                if (mPage == 1) {
                                    mReplies.clear();
                                }
                                mReplies.addAll(posts);
                                mReplyListAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    private OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.logError("mWallManager.OnRefreshListener", "onRefresh");
            // Refreshing reloads from page 1 only when the manager reports a live id; otherwise
            // the spinner is simply stopped.
            if (mWallManager.getLiveId() != null) {
                initWallData(mPost);
            } else {
                setRefreshing(false);
            }
        }
    };

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Restarts paging: mPage goes to 0 and is raised to 1 for the request, so onSuccess clears the
     * old replies before adding the new ones, and the refresh spinner stops on either outcome.
     */
    public void initWallData(Post post) {
        mPage = 0;
        postIdIndexMap = new HashMap<String, Integer>();
        mTipText.setVisibility(View.GONE);
        mPb.setVisibility(View.VISIBLE);
        // The footer may have been removed once all replies had loaded, so it is added back to
        // show the progress bar.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(footer);
        }
        mWallManager.loadPostsFromReply(mCommentType, post.wallId, ++mPage, post.postId,
                new CommentManager.PostListCallback() {
            @Override
            public void onError(int errorCode) {
                setRefreshing(false);
                mPage--;
                Toast error_toast = null;
                if (errorCode == -1) {
                    error_toast = Toast.makeText(context, context.getString(R.string
                                    .get_replies_net_error),
                            Toast.LENGTH_SHORT);
                } else {
                    error_toast = Toast.makeText(context, String.format(context
                                    .getString(R.string.get_replies_error),
                            errorCode), Toast.LENGTH_SHORT);
                }
                error_toast.show();
                mPb.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(List<Post> posts, int totalNumber) {
                setRefreshing(false);
                if (mPage == 1) {
                    mReplies.clear();
                }
                mReplies.addAll(posts);
                mReplyListAdapter.notifyDataSetChanged();
                mPb.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The given view is placed inside the fixed header frame rather than replacing it.
     */
    public void setHeaderView(ReplyActivity.PostHeaderView headerView){
        this.headerView.addView(headerView);
    }

    /**
     * Binds the view to one post and must run before any scrolling or refresh. The post's own
     * reply list becomes the adapter data, and a first load starts only if fewer replies are held
     * than commentCount.
     */
    public void setWallManager(int commentType, Post post) {
        mCommentType = commentType;
        // Registered as an observer here and again in onAttachedToWindow; onDetachedFromWindow
        // removes it.
        mWallManager = CommentManager.getInstance(context);
        mWallManager.addObserver(this);
        mPost = post;
        mReplies = post.replies;
        mReplyListAdapter = new ReplyListAdapter(context, mReplies);
        mListView.setAdapter(mReplyListAdapter);
        if(mReplies.size()<mPost.commentCount) {
            initWallData(mPost);
        }

    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mWallManager != null) {
            mWallManager.addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the observer on detach drops the manager's reference to a view that is no
        // longer shown.
        if (mWallManager != null) {
            mWallManager.deleteObserver(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Prepends newly posted replies and raises commentCount by the same number, so the
     * size-versus-count check in the scroll listener stays in step. For example, 10 of 25 loaded
     * plus 2 new gives 12 of 27.
     */
    public void updateItemReplies(List<Post> posts) {
        mPost.replies.addAll(0,posts);
        mPost.commentCount+= posts.size();
        mPost.release();
        mReplyListAdapter.notifyDataSetChanged();
        // The 500 ms delay lets the list lay out the new rows before it takes focus and jumps to
        // position 0, the header.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                mListView.setSelection(0);
            }
        },500);
    }
}
