/*
 * Shows the "Me" tab: a header with the signed-in user or a sign-in prompt, a dot for unread
 * messages, and rows that open other screens. onCreateView binds the views with ButterKnife, and
 * onDestroyView releases them. Each onResume re-reads the session through showUser, sets the
 * unread dot from Message.countUnread and posts a Counter on EventBus. showUser records isLogon,
 * and onClickAvatar uses it to open either the profile screen or the login screen. showOrigin is
 * also used by UserInfoActivity.
 */
package com.dorvalia.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.dorvalia.base.AvatarTransform;
import com.dorvalia.base.RootFragment;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.model.Message;
import com.dorvalia.comment.model.User;
import com.dorvalia.me.favorite.ChannelListActivity;
import com.dorvalia.me.message.MessageActivity;
import com.dorvalia.me.record.RecordActivity;
import com.dorvalia.mytv.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The "Me" tab: the current user (or a sign-in prompt), an unread-message dot and the rows that
 * open the account, message, settings, subscriber, recording and favourite screens.
 */
public class MeFragment extends RootFragment {
    /**
     * Same request code the comment screens use when they start LoginActivity/UserInfoActivity.
     */
    private static final int REQUEST_USER = 4;

    @BindView(R.id.feedbackId)
    LinearLayout btnFeedback;
    @BindView(R.id.messgeId)
    LinearLayout btnMessage;
    @BindView(R.id.setId)
    LinearLayout btnSetting;
    @BindView(R.id.subscriber)
    LinearLayout subscriber;
    @BindView(R.id.recorded_files)
    LinearLayout recordedFiles;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.avatar)
    ImageView avatar;
    @BindView(R.id.view_origin_icon)
    ImageView viewOriginIcon;
    /**
     * Only a dot; the unread count itself is never shown.
     */
    @BindView(R.id.message_count)
    ImageView messageCount;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound views must not be used after
     * onDestroyView.
     */
    private Unbinder unbinder;
    /**
     * Reflects the session as of the last onResume; onClickAvatar reads it.
     */
    private boolean isLogon;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
        // The dot shows for any unread count above zero. At zero it is GONE rather than INVISIBLE,
        // so it takes up no space.
        messageCount.setVisibility(Message.countUnread() > 0 ? View.VISIBLE : View.GONE);
        // The main screen's badge misses the Counter posted while another screen was on top, so
        // it is refreshed each time this tab comes back.
        EventBus.getDefault().post(new Counter());
    }

    private void showUser() {
        UserManager userManager = UserManager.getInstance();
        isLogon = userManager.restoreSession();
        User user = isLogon ? userManager.getCurrentUser() : null;
        if (user == null) {
            // A restored session with no current user counts as signed out, so tapping the header
            // opens LoginActivity rather than the profile.
            isLogon = false;
            userName.setText(R.string.login_sign_in);
            avatar.setImageResource(R.drawable.ic_mine_black_24);
            viewOriginIcon.setImageDrawable(null);
            return;
        }

        // Shows the nickname, or userName when the nickname is null or empty.
        userName.setText(TextUtils.isEmpty(user.nickName) ? user.userName : user.nickName);
        if (TextUtils.isEmpty(user.userPhotoUrl)) {
            avatar.setImageResource(R.drawable.ic_mine_black_24);
        } else {
            // The default icon shows until Glide has loaded the photo and applied AvatarTransform.
            Glide.with(this).load(user.userPhotoUrl).placeholder(R.drawable.ic_mine_black_24).transform(new AvatarTransform(getActivity())).into(avatar);
        }
        showOrigin(viewOriginIcon, user.origin);
    }

    /**
     * Badge of the service the account comes from; none for the app's own account server.
     */
    static void showOrigin(ImageView view, String origin) {
        android.content.Context ctx = view.getContext();
        // Each branch compares the origin with a string resource. The app's own name gets the
        // guest badge, and an unmatched or null origin clears the icon.
        if (ctx.getString(R.string.app_name).equals(origin)) {
            view.setImageResource(R.drawable.origin_guest);
        } else if (ctx.getString(R.string.facebook).equals(origin)) {
            view.setImageResource(R.drawable.origin_facebook);
        } else if (ctx.getString(R.string.twitter).equals(origin)) {
            view.setImageResource(R.drawable.origin_twitter);
        } else if (ctx.getString(R.string.google).equals(origin)) {
            view.setImageResource(R.drawable.google_logo);
        } else {
            view.setImageDrawable(null);
        }
    }

    @OnClick(R.id.feedbackId)
    void onClickFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @OnClick(R.id.messgeId)
    void onClickMessage() {
        startActivity(new Intent(getActivity(), MessageActivity.class));
    }

    @OnClick(R.id.setId)
    void onClickSetting() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @OnClick(R.id.subscriber)
    void onClickSubscriber() {
        startActivity(new Intent(getActivity(), VipActivity.class));
    }

    @OnClick(R.id.recorded_files)
    void onClickRecordedFiles() {
        startActivity(new Intent(getActivity(), RecordActivity.class));
    }

    @OnClick(R.id.channel_favorite_list)
    void onClickChannelFavoriteList() {
        startActivity(new Intent(getActivity(), ChannelListActivity.class));
    }

    @OnClick(R.id.current_user)
    void onClickAvatar() {
        // Chooses the profile screen or the login screen from the session state recorded at the
        // last resume.
        Class<?> target = isLogon ? UserInfoActivity.class : LoginActivity.class;
        // Whatever result comes back, onResume refreshes the header when this tab returns.
        startActivityForResult(new Intent(getActivity(), target), REQUEST_USER);
    }
}
