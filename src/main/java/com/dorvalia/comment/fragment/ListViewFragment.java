/*
 * Hosts a comment wall for one comment type, with a bottom comment bar, a user avatar button and
 * an optional header view. Writing goes through EmojiActivity: showSendDialog records the target
 * post and hides the bar, the result comes back through onActivityResult to sendComment, and
 * hideSendDialog restores the bar afterwards. The login and user info screens open when no user is
 * logged in or when the avatar is tapped. checkUser refreshes the wall, the avatar and the
 * header's like state when the current user changes. The header and wall id may be set before the
 * view exists; initCommentView applies them.
 */
package com.dorvalia.comment.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvalia.comment.adapter.PostListAdapter;
import com.dorvalia.comment.cache.ImageLoader;
import com.dorvalia.comment.controller.CommentManager;
import com.dorvalia.comment.controller.UserManager;
import com.dorvalia.comment.emoji.EmojiActivity;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.comment.model.Post;
import com.dorvalia.comment.model.User;
import com.dorvalia.comment.view.HotTopView;
import com.dorvalia.comment.view.WallView;
import com.dorvalia.me.LoginActivity;
import com.dorvalia.me.UserInfoActivity;
import com.dorvalia.mytv.R;

import java.util.List;

public class ListViewFragment extends BaseFragment {
    private static final String TAG = "ListViewFragment";
    /**
     * Request codes for startActivityForResult. onActivityResult acts on ACTIVITY_COMMENT_EDIT and
     * ACTIVITY_REPLY, and hides the send state for every code.
     */
    public static final int ACTIVITY_COMMENT_EDIT = 2;
    public static final int ACTIVITY_USER = 3;
    public static final int ACTIVITY_LOGIN = 4;
    public static final int ACTIVITY_REPLY = 5;
    private static final String KEY_FRAGMENT_TYPE = "fragment_type";
    private Context attachedContext;
    private WallView mWallView;
    private HotTopView mTopView;
    private View mHeaderView;
    private CommentManager mCommentManager;
    private UserManager.Listener mUserListener;
    private String mWallId;
    /**
     * Target of the next send: "0" posts a new top-level comment, and any other value is the
     * parent being replied to.
     */
    private String mPostId;
    private ImageView mUserBtn;
    private User preUser;
    private EditText mContentEdit;
    private TextView mSendBtn;
    private int mType;
    private View mCommentBar;
    private EditText mCommentEt;
    private Dialog mSendDialog;
    /**
     * Position of the post being replied to, used to update its replies after a send.
     */
    private int mItemIndex;
    private int mCommentType;

    private void initCommentView(View view) {
        // A recreated view gets a new WallView, so the header is first detached from the old one,
        // since an Android view can have only one parent.
        if(mHeaderView != null && mWallView != null){
            mWallView.removeHeaderView(mHeaderView);
        }
        mWallView = (WallView) view.findViewById(R.id.comment_view);
        // Needs the arguments set by newInstance; getArguments() is null for a fragment built any
        // other way.
        mCommentType = getArguments().getInt(KEY_FRAGMENT_TYPE);
        mWallView.setWallManager(this, mCommentManager, mCommentType);
        mWallView.setOnItemCommentClickListener(new PostListAdapter.PostClickListener(){
            @Override
            public void onPostClick(int index, String parentId, String name) {
                if (UserManager.getInstance().getCurrentUser() != null) {
                    mItemIndex = index;
                    showSendDialog(parentId, "Reply " + name);
                } else {
                    Toast.makeText(attachedContext,R.string.login_first, Toast.LENGTH_SHORT).show();
                    login();
                }
            }
        });
        Logger.logInfo(TAG, "init header:" + hashCode());
        setHeaderView(mHeaderView);
        mWallView.setWallId(mWallId);
        mCommentBar = view.findViewById(R.id.comment_bar);
        mUserBtn = (ImageView) view.findViewById(R.id.comment_bar_avatar);
        preUser  = UserManager.getInstance().getCurrentUser();
        if (preUser != null) {
            // A user whose origin differs from this app's name gets a remote photo, with the
            // unknown-user drawable as a placeholder. Users from this app get the default
            // drawable.
            if (!getString(R.string.app_name).equals(preUser.origin)) {
                ImageLoader.with(attachedContext).load(preUser.userPhotoUrl, mUserBtn, R.drawable.user_unkown,true);

            } else {
                mUserBtn.setImageResource(R.drawable.user_default);
            }
        } else {
            mUserBtn.setImageResource(R.drawable.user_unkown);
        }
        mUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserManager.getInstance().getCurrentUser() != null) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UserInfoActivity.class);
                    // Uses the same request code as login, so its result only leads to
                    // hideSendDialog.
                    startActivityForResult(intent, ACTIVITY_LOGIN);
                }
                else {
                    login();
                }
            }
        });
        mCommentEt = (EditText)view.findViewById(R.id.comment_bar_edit);
        mCommentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focusing the comment bar opens the editor for a top-level comment.
                if (hasFocus)
                {
                    if (UserManager.getInstance().getCurrentUser() != null){
                        showSendDialog("0","");
                    } else {
                        Toast.makeText(attachedContext,R.string.login_first, Toast.LENGTH_SHORT).show();
                        login();
                        // Dropping focus lets the next tap fire this listener again.
                        mCommentEt.clearFocus();
                    }
                }
            }
        });
    }

    private void login() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoginActivity.class);
        startActivityForResult(intent, ACTIVITY_LOGIN);
    }

    /**
     * The comment type travels in the arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static ListViewFragment newInstance(int mCommentType){
        ListViewFragment fragment = new ListViewFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FRAGMENT_TYPE, mCommentType);
        fragment.setArguments(args);
        return fragment;
    }

    private void sendComment(String content){
        if (content.length() <= 0){
            Toast.makeText(attachedContext, R.string.comment_content_text_null, Toast.LENGTH_SHORT).show();
        } else {
            // mPostId and mItemIndex are read when the response arrives, so they reflect the
            // latest showSendDialog call at that moment.
            mCommentManager.sendReply(mCommentType,mWallView.getWallId(), content, mPostId, new CommentManager.PostListCallback() {
                @Override
                public void onSuccess(List<Post> newPosts,int pageCount) {
                    // A top-level post is appended and scrolled into view; a reply updates the
                    // replies of the item at mItemIndex.
                    if ("0".equals(mPostId)) {
                        mWallView.addPost(newPosts);
                        mWallView.smoothScrollToNew();
                    } else {
                        mWallView.updateItemReplies(mItemIndex, newPosts);
                    }
                    Toast.makeText(attachedContext, R.string.post_successfully,Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int errorCode) {
                    Toast toast;
                    // A code of -1 gets the network-error message; any other code is formatted
                    // into the post_error text.
                    if(errorCode == -1)
                        toast = Toast.makeText(attachedContext, getString(R.string.post_net_error), Toast.LENGTH_SHORT);
                    else
                        toast =Toast.makeText(attachedContext, String.format(getString(R.string.post_error), errorCode), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }
    @Override
    public void checkUser(Context context){
        super.checkUser(context);
        User user = UserManager.getInstance().getCurrentUser();
        // Views are null-checked because this can run before onCreateView or after the view is
        // gone; users are compared by reference.
        if (preUser != user) {
            preUser = user;
            if (user != null) {
                if (mWallView != null) {
                    mWallView.initWallData();
                }
                if (mUserBtn != null) {
                    if (context.getString(R.string.app_name).equals(user.origin)) {
                        mUserBtn.setImageResource(R.drawable.user_default);
                    } else {
                        ImageLoader.with(attachedContext).load(user.userPhotoUrl, mUserBtn, R.drawable.user_unkown,true);
                    }
                }
                // The header is assumed to be a HotTopView. Its like state is set to 1 on login
                // and 0 on logout.
                if (mHeaderView != null) {
                    ((HotTopView) mHeaderView).updateLikeState(1);
                }
            } else {
                if (mUserBtn != null) {
                    mUserBtn.setImageResource(R.drawable.user_unkown);
                }
                if (mWallView != null) {
                    mWallView.clearUserInfo();
                }
                if (mHeaderView != null) {
                    ((HotTopView) mHeaderView).updateLikeState(0);
                }
            }
        }
    }
    public HotTopView getTopView() {
        return mTopView;
    }

    public void hideSendDialog(){
        Log.d(TAG, "hideSendDialog: ");
        // getContext() must be non-null, so this works only while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEt.getWindowToken(), 0); //隐藏键盘
        // Without focus, the next tap on the field opens the editor again.
        mCommentEt.clearFocus();
        mCommentBar.setVisibility(View.VISIBLE);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo(TAG,"onActivityResult requestCode"+requestCode+" resultCode:"+resultCode);
        if (requestCode == ACTIVITY_COMMENT_EDIT) {
            if(resultCode == 1){
                // data must be non-null and carry the content whenever resultCode is 1.
                sendComment(data.getStringExtra("key_comment_content"));
            }
        } else if (requestCode == ACTIVITY_REPLY)  {
            if(resultCode == 1){
                Post post = (Post)data.getSerializableExtra("key_obj_post");
                // A missing index falls back to the first item.
                int position = data.getIntExtra("key_index_post",0);
                mWallView.updateItem(position,post);
            }
        }
        // Runs for every result, including cancelled edits, so the bar always comes back and the
        // field loses focus.
        hideSendDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;

        Logger.logInfo(TAG, "context:"+attachedContext);
        mCommentManager = CommentManager.getInstance(attachedContext);
        mUserListener = new UserManager.Listener() {
        };
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, null);
        initCommentView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        if(mHeaderView != null) {
            // Detached here so the same header can be added to the WallView of a later view.
            mWallView.removeHeaderView(mHeaderView);
        }
        Logger.logInfo(TAG, "onDestroyView removeHeaderView:" + hashCode());
        super.onDestroyView();
    }

    public void setHeaderView(View headerView){
        Logger.logInfo(TAG, "setHeaderView");
        // The header is remembered even when the wall view does not exist yet; initCommentView
        // applies it then.
        if(mWallView != null && headerView != null){
            mWallView.setHeaderView(headerView);
        }
        mHeaderView = headerView;
    }

    @Override
    public void setOnFragmentChangeListener(OnFragmentChangeListener onFragmentChangeListener) {
        Logger.logInfo("Fragment","listener");
        super.setOnFragmentChangeListener(onFragmentChangeListener);
    }

    public void setWallId(String wallId) {
        if(mWallView != null){
            mWallView.setWallId(wallId);
        }
        // Kept for initCommentView, which passes it to the next WallView.
        mWallId = wallId;
    }

    public void showSendDialog(String postId,String hint) {
        mPostId = postId;
        // The bar stays hidden while the editor is open; hideSendDialog shows it again.
        mCommentBar.setVisibility(View.GONE);

        Intent intent =new Intent(getContext(), EmojiActivity.class);
        intent.putExtra("key_reply_hint",hint);
        startActivityForResult(intent, ListViewFragment.ACTIVITY_COMMENT_EDIT);
    }
    public void update(){
        // Clears the wall id on both the fragment and its wall view.
        setWallId(null);
    }
}
