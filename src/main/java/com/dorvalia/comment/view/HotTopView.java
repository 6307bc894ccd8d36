package com.dorvalia.comment.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dorvalia.comment.adapter.HotListAdapter;
import com.dorvalia.comment.adapter.VoteAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.model.Hot;

import java.util.Collections;

/**
 * Header of a hot topic's wall: the topic drawn as its row in the hot list (title, description,
 * photos, like and comment counts), with the same like button, then its vote options, if any.
 */
public class HotTopView extends FrameLayout {
    private final Hot mHot;
    private final HotListAdapter mAdapter;
    private final LinearLayout mColumn;
    private View mItemView;

    /** context must be the Activity: the like button of a guest starts the login screen from it. */
    public HotTopView(Context context, Hot hot) {
        super(context);
        mHot = hot;
        mColumn = new LinearLayout(context);
        mColumn.setOrientation(LinearLayout.VERTICAL);
        addView(mColumn);
        mAdapter = new HotListAdapter(context, CommentManager.getInstance(context));
        mAdapter.setSource(hot.hotId);
        mAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        mAdapter.setHots(Collections.singletonList(hot));
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                bind();
            }
        });
        bind();
        if (!hot.votes.isEmpty()) {
            final VoteAdapter votes = new VoteAdapter(context);
            votes.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    bindVotes(votes);
                }
            });
            votes.setVotes(hot.votes);
        }
    }

    private void bind() {
        View view = mAdapter.getView(0, mItemView, mColumn);
        if (view != mItemView) {
            mColumn.removeView(mItemView);
            mColumn.addView(view, 0);
            mItemView = view;
        }
    }

    /** The vote options, one row each below the topic's row. */
    private void bindVotes(VoteAdapter votes) {
        for (int i = 0; i < votes.getCount(); i++) {
            View row = i + 1 < mColumn.getChildCount() ? mColumn.getChildAt(i + 1) : null;
            View view = votes.getView(i, row, mColumn);
            if (view != row) {
                mColumn.addView(view);
            }
        }
    }

    /** 1 after a login, 0 after a logout (then nothing is known to be liked by the current user). */
    public void updateLikeState(int state) {
        if (state == 0) {
            mHot.likeCurrentUser = 1;
            mHot.release();
        }
        mAdapter.notifyDataSetChanged();
    }
}
