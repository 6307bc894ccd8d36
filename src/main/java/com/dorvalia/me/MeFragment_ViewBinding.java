/*
 * Connects a MeFragment to the views of its inflated layout. The constructor finds each required
 * view by id under the given root, stores most of them in the fragment's fields, and sends clicks
 * on seven of them to the fragment's handler methods. The clickable views are also kept in private
 * fields so that unbind can detach their listeners. unbind clears the fragment's references and
 * the listeners, then drops the target so that a second call fails.
 */
package com.dorvalia.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorvalia.mytv.R;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  /**
   * Held until unbind; a null value marks the binding as already cleared, which unbind checks
   * first.
   */
  protected T target;

  /**
   * Each of these seven views is kept only so unbind can remove its listener, including the two
   * views the fragment keeps no field for.
   */
  private View viewFeedback;

  private View viewMessage;

  private View viewSetting;

  private View viewSubscriber;

  private View viewRecordedFiles;

  private View viewChannelFavoriteList;

  private View viewCurrentUser;

  public MeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description in its message when the id is absent, so a
    // layout missing any of these views fails here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.feedbackId, "field 'btnFeedback' and method 'onClickFeedback'");
    // castView fails the same way if the found view is not a LinearLayout.
    target.btnFeedback = Utils.castView(view, R.id.feedbackId, "field 'btnFeedback'", LinearLayout.class);
    viewFeedback = view;
    // The debouncing listener ignores further clicks that arrive before it re-enables itself on a
    // later pass of the main thread, so a fast double tap reaches onClickFeedback once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.messgeId, "field 'btnMessage' and method 'onClickMessage'");
    target.btnMessage = Utils.castView(view, R.id.messgeId, "field 'btnMessage'", LinearLayout.class);
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickMessage();
      }
    });
    view = Utils.findRequiredView(source, R.id.setId, "field 'btnSetting' and method 'onClickSetting'");
    target.btnSetting = Utils.castView(view, R.id.setId, "field 'btnSetting'", LinearLayout.class);
    viewSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscriber, "field 'subscriber' and method 'onClickSubscriber'");
    target.subscriber = Utils.castView(view, R.id.subscriber, "field 'subscriber'", LinearLayout.class);
    viewSubscriber = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubscriber();
      }
    });
    view = Utils.findRequiredView(source, R.id.recorded_files, "field 'recordedFiles' and method 'onClickRecordedFiles'");
    target.recordedFiles = Utils.castView(view, R.id.recorded_files, "field 'recordedFiles'", LinearLayout.class);
    viewRecordedFiles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRecordedFiles();
      }
    });
    // These four views are bound for display only and get no listener, so unbind just nulls their
    // fields.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.viewOriginIcon = Utils.findRequiredViewAsType(source, R.id.view_origin_icon, "field 'viewOriginIcon'", ImageView.class);
    target.messageCount = Utils.findRequiredViewAsType(source, R.id.message_count, "field 'messageCount'", ImageView.class);
    // Only a listener is attached here; the fragment has no field for this view.
    view = Utils.findRequiredView(source, R.id.channel_favorite_list, "method 'onClickChannelFavoriteList'");
    viewChannelFavoriteList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickChannelFavoriteList();
      }
    });
    view = Utils.findRequiredView(source, R.id.current_user, "method 'onClickAvatar'");
    viewCurrentUser = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAvatar();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here before any field or listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnFeedback = null;
    target.btnMessage = null;
    target.btnSetting = null;
    target.subscriber = null;
    target.recordedFiles = null;
    target.userName = null;
    target.avatar = null;
    target.viewOriginIcon = null;
    target.messageCount = null;

    // Removing each listener stops the views from calling into the fragment through the captured
    // target after unbinding.
    viewFeedback.setOnClickListener(null);
    viewFeedback = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewSetting.setOnClickListener(null);
    viewSetting = null;
    viewSubscriber.setOnClickListener(null);
    viewSubscriber = null;
    viewRecordedFiles.setOnClickListener(null);
    viewRecordedFiles = null;
    viewChannelFavoriteList.setOnClickListener(null);
    viewChannelFavoriteList = null;
    viewCurrentUser.setOnClickListener(null);
    viewCurrentUser = null;

    // Clearing the target last is what makes any later unbind call hit the check above.
    this.target = null;
  }
}
