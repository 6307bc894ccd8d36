/*
 * Hosts the comment panel and keeps its live id in step with the channel being played. The
 * fragment stays registered with EventBus from onCreate to onDestroy, which is longer than its
 * view exists (onCreateView to onDestroyView), so the event and result handlers check commentView
 * for null. When the view is created, the live id is taken from the player before the panel builds
 * its pages. A later ChannelSelectedEvent replaces that id and sends the panel back to the live
 * wall.
 */
package com.dorvalia.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorvalia.base.RootFragment;
import com.dorvalia.channel.ChannelSelectedEvent;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.view.CommentView;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.MediaPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The comment tab of the main screen: the comment panel of the channel playing. The comment live id
 * follows the tuned channel; the panel returns to the live wall on a new channel and rechecks the
 * user when the tab comes back (after login or logout screens).
 */
public class MainFragment extends RootFragment {
    CommentView commentView;
    private Unbinder unbinder;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_main, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The live id must be set before setup, because setup loads the live wall for whatever id
        // CommentManager holds at that moment.
        CommentManager.getInstance(getActivity()).setLiveId(MediaPlayerActivity.getCurrentChannelId());
        commentView.setup(getChildFragmentManager());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        commentView.checkCurrentUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is Activity.RESULT_CANCELED, so a login or logout screen that is
        // backed out of leaves the panel as it is.
        if (resultCode != 0 && commentView != null) {
            commentView.checkCurrentUser();
        }
    }

    /**
     * Runs on the main thread because it touches views. The fragment can receive this event after
     * its view is gone, so the panel is reset only while it exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelSelected(ChannelSelectedEvent event) {
        CommentManager.getInstance(getActivity()).setLiveId(event.getChannelId());
        if (commentView != null) {
            commentView.resetToLive();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching the fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
