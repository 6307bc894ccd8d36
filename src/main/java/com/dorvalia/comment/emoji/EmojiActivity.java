/*
 * Comment-input screen in which the soft keyboard and an emoji panel take turns below an
 * EmojiconEditText, above a fill_view sized to the video height. ButterKnife-bound clicks all go
 * to onClick. Tapping the text switches to the keyboard, and the emoji icon toggles between panel
 * and keyboard. Posting returns the text with result code 1 under KEY_COMMENT_CONTENT, while
 * tapping fill_view just closes. During each swap the container is pinned with weight 0 and a
 * fixed height, and 200 ms later it is released by restoring weight 1, so it keeps a steady size
 * while the keyboard opens or closes.
 */
package com.dorvalia.comment.emoji;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvalia.comment.emoji.keyboard.EmotionLayoutHelper;
import com.dorvalia.comment.emoji.keyboard.KeyboardUtils;
import com.dorvalia.comment.log.Logger;
import com.dorvalia.mytv.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import melrarix.hyperplayer.MediaPlayerActivity;
import melrarix.hyperplayer.PlayerNative;

/**
 * 表情评论窗，处理键盘与表情区域的弹出、收起以及大小变化
 */

public class EmojiActivity extends AppCompatActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Fragment tag; after recreation the fragment is looked up by this tag instead of being added
     * again.
     */
    private final static String EMOTIONFRAGEMTAG = "EmotionFragemnt";

    /**
     * Intent extra the caller sets to supply the input hint.
     */
    public final static String KEY_REPLY_HINT = "key_reply_hint";

    /**
     * Result extra that carries the posted comment text back to the caller.
     */
    public final static String KEY_COMMENT_CONTENT = "key_comment_content";

    private EmojiconsFragment emojiconsFragment;

    // 过渡动画
    private final LayoutTransition transitioner = new LayoutTransition();
    // 表情键盘高度(像素)
    private int emotionHeight;

    /**
     * Fields are filled by EmojiActivity_ViewBinding, which assigns them directly, so they cannot
     * be private.
     */
    @BindView(R.id.emojicons_edit)
    EmojiconEditText editEmojicon;
    @BindView(R.id.emojicons_container)
    RelativeLayout emojiconsContainer;
    @BindView(R.id.emojicons_layout)
    RelativeLayout emojiconsLayout;
    @BindView(R.id.emojicons_icon)
    ImageView emojiconsIcon;
    @BindView(R.id.post_comment)
    TextView postComment;
    @BindView(R.id.fill_view)
    View backView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_main);

        // Must run after setContentView, because binding looks the views up in the inflated
        // layout, and before any bound field is used.
        ButterKnife.bind(this);

        ((ViewGroup) emojiconsLayout.getParent()).setLayoutTransition(transitioner);

        ViewGroup.LayoutParams backViewParams = backView.getLayoutParams();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);


        // The blank area above the input takes the height PlayerNative.getVideoHeight returns for
        // the screen width in pixels.
        backViewParams.height = PlayerNative.getVideoHeight(dm.widthPixels);
        backView.setLayoutParams(backViewParams);

        final String replyHint = getIntent().getStringExtra(KEY_REPLY_HINT);
        editEmojicon.setHint(replyHint);

        // 初始化EmojiconsFragment
        if (savedInstanceState == null) {
            // Added only on first creation; on recreation the fragment manager has already
            // restored the fragment.
            emojiconsFragment = EmojiconsFragment.newInstance(false);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.emojicons_layout, emojiconsFragment, EMOTIONFRAGEMTAG).commit();
        } else {
            emojiconsFragment = (EmojiconsFragment) getSupportFragmentManager().findFragmentByTag(EMOTIONFRAGEMTAG);
        }

        // Resize mode lets the keyboard shrink the window rather than cover the input. The
        // keyboard opens at once, and the container weight is restored 200 ms later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtils.showKeyboard(editEmojicon);
        editEmojicon.postDelayed(new Runnable() {
            @Override
            public void run() {
                unlockContainerHeightDelayed(); // 延迟200ms执行
            }
        }, 200);
    }

    /**
     * Handles the four clickable views wired by the binding class.
     */
    @OnClick({R.id.emojicons_icon, R.id.emojicons_edit, R.id.post_comment, R.id.fill_view})
    void onClick(View v) {
        switch (v.getId()) {

            // 用户点击“编辑区域”将表情区域关闭，显示键盘
            case R.id.emojicons_edit:
                // hideEmotionView acts only while the panel is shown; otherwise only the icon is
                // reset.
                hideEmotionView(true);
                emojiconsIcon.setImageResource(R.drawable.ic_emoji);
                break;
            // 用户点击“表情”(展开)
            case R.id.emojicons_icon:
                if (emojiconsLayout.isShown()) { // 当前显示表情区域，则切换至键盘显示
                    hideEmotionView(true);
                    emojiconsIcon.setImageResource(R.drawable.ic_emoji);
                } else { // 当前显示键盘，则切换至显示表情区域
                    // The swap is animated only if the keyboard is currently up; otherwise the
                    // transition duration is 0.
                    showEmotionView(KeyboardUtils.isKeyboardShown(EmojiActivity.this)); // 若当前键盘是显示状态，切换时显示过渡动画
                    emojiconsIcon.setImageResource(R.drawable.ic_keyboard);
                }
                break;

            // 发送评论
            case R.id.post_comment:
                final Editable editable = editEmojicon.getEditableText();
                final String inputComment = editable.toString();
                // String length counts UTF-16 units, so an emoji outside the basic plane counts as
                // two toward the 500 limit. For example, 499 letters plus one such emoji gives 501
                // and is rejected.
                if (inputComment.length() > 500) { // 评论最多500字
                    Toast.makeText(EmojiActivity.this, R.string.comment_content_text_too_long, Toast.LENGTH_SHORT).show();
                } else if (inputComment.length() > 0) {
                    Logger.logInfo("EmojiActivity", "comment:" + editable.toString());
                    Intent intent = new Intent();
                    intent.putExtra(KEY_COMMENT_CONTENT, editable.toString());
                    // Result code 1 with the text under KEY_COMMENT_CONTENT, read by the caller.
                    setResult(1, intent);
                    KeyboardUtils.hideKeyboard(editEmojicon);
                    EmojiActivity.this.finish();
                } else { // 无输入，提示用户
                    Toast.makeText(EmojiActivity.this, R.string.comment_content_text_null, Toast.LENGTH_SHORT).show();
                }
                break;

            // Closes without calling setResult, so the caller receives the default cancelled
            // result.
            case R.id.fill_view:
                KeyboardUtils.hideKeyboard(editEmojicon);
                EmojiActivity.this.finish();
                break;
            default:
                break;
        }

    }

    // 恢复容器权重，解除固定高度
    public void unlockContainerHeightDelayed() {
        ((LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams()).weight = 1.0F;
    }


    /**
     @function 点击表情按钮将表情区域弹出时，需要隐藏键盘（设置表情区域弹出的大小、位置）
    @param animation 是否使用弹出的动画
    */
    private void showEmotionView(boolean animation) {
        // 动画的渐变时间长度
        transitioner.setDuration(animation ? 200 : 0);
        // 准备表情布局
        EmotionLayoutHelper.prepare(this);
        // 返回键盘的高度
        emotionHeight = KeyboardUtils.getKeyboardHeight(EmojiActivity.this);
        // 隐藏键盘，并将表情区域设置为键盘高度
        KeyboardUtils.hideKeyboard(editEmojicon);
        // The panel takes the keyboard height measured just before the keyboard is hidden, so the
        // panel fills the same space.
        emojiconsLayout.getLayoutParams().height = emotionHeight;
        emojiconsLayout.setVisibility(View.VISIBLE);
        // 显示表情区域时始终隐藏键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 固定容器高度
        lockContainerHeight(emojiconsContainer.getHeight());
    }


    /**
     * Weight 0 makes the parent LinearLayout use the fixed height instead of sharing out spare
     * space; unlockContainerHeightDelayed undoes this by setting weight back to 1.
     */
    private void lockContainerHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emojiconsContainer.getLayoutParams();
        params.height = height;
        params.weight = 0.0F;
    }


    /**
     @function 开启键盘、隐藏表情布局
    @param showKeyboard 是否显示键盘
    */
    private void hideEmotionView(boolean showKeyboard) {
        // 仅在表情区域显示时处理
        if (emojiconsLayout.isShown()) {
            // Keyboard path: pin the container at the panel's top edge, which is the space left
            // above the panel, then show the keyboard and release the pin 200 ms later.
            if (showKeyboard) { // 表情区域切换至键盘
                // 固定容器大小，后续将通过过渡动画平滑切换
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)emojiconsContainer.getLayoutParams();
                layoutParams.height = emojiconsLayout.getTop();
                layoutParams.weight = 0.0F;
                // 隐藏表情区域
                emojiconsLayout.setVisibility(View.GONE);
                // 键盘弹出时调整布局大小
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 显示键盘
                KeyboardUtils.showKeyboard(editEmojicon);
                // 200ms后取消容器固定高度
                editEmojicon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockContainerHeightDelayed();
                    }
                }, 200L);
            } else {
                // No-keyboard path: hide the panel and release the container at once, since no
                // keyboard will resize the window.
                emojiconsLayout.setVisibility(View.GONE);
                // 键盘弹出时调整布局大小
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // 释放固定高度
                unlockContainerHeightDelayed();
            }
        }
    }

    /**
     * If the shared player flag says playback is stopped, playback is resumed when this screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 播放器处于停止状态时恢复播放
        if(MediaPlayerActivity.isStop){
            MediaPlayerActivity.resume();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Deletes from the edit text through the emoji library's backspace helper.
        EmojiconsFragment.backspace(editEmojicon);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the edit text through the library's input helper.
        EmojiconsFragment.input(editEmojicon, emojicon);
    }
}
