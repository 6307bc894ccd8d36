package com.dorvalia.comment.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dorvalia.comment.adapter.HotListAdapter;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.model.Hot;

import java.util.Collections;

/**
 * Header of a hot topic's wall: the topic drawn as its row in the hot list (title, description,
 * photos, like and comment counts), with the same like button.
 */
public class HotTopView extends FrameLayout {
    private final Hot mHot;
    private final HotListAdapter mAdapter;
    private View mItemView;

    /** context must be the Activity: the like button of a guest starts the login screen from it. */
    public HotTopView(Context context, Hot hot) {
        super(context);
        mHot = hot;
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
    }

    private void bind() {
        View view = mAdapter.getView(0, mItemView, this);
        if (view != mItemView) {
            removeAllViews();
            addView(view);
            mItemView = view;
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
